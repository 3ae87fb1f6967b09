// Stands in for soaprmi.RemoteException (the remote call failure of the SOAP RMI library).
package soaprmi;

public class RemoteException extends Exception {
    public RemoteException(String message) {
        super(message);
    }

    public RemoteException(String message, Throwable cause) {
        super(message, cause);
    }
}
