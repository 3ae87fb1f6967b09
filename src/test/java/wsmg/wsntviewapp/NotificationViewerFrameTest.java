package wsmg.wsntviewapp;

import static org.junit.Assert.assertTrue;

import javax.swing.SwingUtilities;

import org.junit.Test;

import wsmg.WsntClientAPI;

/**
 * A WSNT notification sent to the viewer's consumer shows up, whole, in the window's text
 * (needs a display; run under xvfb-run where there is none)
 * */
public class NotificationViewerFrameTest{

	@Test
	public void showsReceivedNotification() throws Exception{
		NotificationViewerFrame frame=new NotificationViewerFrame();
		try{
			int port=frame.startConsumer(0);
			new WsntClientAPI().publish("localhost:"+port,"T","<hello>viewer</hello>");
			SwingUtilities.invokeAndWait(()->{});
			String text=frame.getMessagesText();
			assertTrue(text,text.contains("<hello>viewer</hello>"));
			assertTrue(text,text.contains("NotificationMessage"));
			assertTrue(text,text.contains(">T</"));
		}finally{
			frame.dispose();
		}
	}
}
