package wsmg.wsntviewapp;

import java.awt.BorderLayout;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.exolab.jms.util.CommandLine;

import wsmg.WsntClientAPI;

/**
 * Window of the notification viewer: each received message is appended, whole, to a text area
 * */
public class NotificationViewerFrame extends JFrame{

	private final JTextArea messages=new JTextArea(30,100);

	public NotificationViewerFrame(){
		super("WS-Notification viewer");
		messages.setEditable(false);
		messages.setLineWrap(true);
		getContentPane().add(new JScrollPane(messages),BorderLayout.CENTER);
		setDefaultCloseOperation(EXIT_ON_CLOSE);
		pack();
	}

	/**
	 * Shows one received message; may be called from any thread
	 * */
	public void addWholeMessage(String message){
		SwingUtilities.invokeLater(()->messages.append(message+"\n\n"));
	}

	public String getMessagesText(){
		return messages.getText();
	}

	/**
	 * Starts a consumer service whose messages go to this window; returns the port it listens on
	 * */
	public int startConsumer(int port){
		return new WsntClientAPI().startConsumerService(port,new WsntViewerNotificationHandler(this));
	}

	public static void main(String[] args){
		CommandLine cmdline=new CommandLine(args);
		int port=Integer.parseInt(cmdline.value("port","19999"));
		NotificationViewerFrame frame=new NotificationViewerFrame();
		frame.setVisible(true);
		System.out.println("Listen Port="+frame.startConsumer(port));
	}
}
