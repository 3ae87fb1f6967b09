// Stands in for soaprmi.soaprpc.SoapClientFault (a SOAP fault blamed on the client).
package soaprmi.soaprpc;

import soaprmi.RemoteException;

public class SoapClientFault extends RemoteException {
    public SoapClientFault(String message) {
        super(message);
    }
}
