package wsmg.xdir;

import java.io.IOException;
import java.security.cert.X509Certificate;

import org.exolab.jms.util.CommandLine;
import org.globus.gsi.GlobusCredential;
import org.globus.gsi.GlobusCredentialException;
import org.globus.gsi.TrustedCertificates;

import soaprmi.RemoteException;

import wsmg.NotificationHandler;
import wsmg.WsntClientAPI;

import xdrs.XDirectoryService;

import xdrs_util.XmlNodeUtil;

import xsul.MLogger;
import xsul.XsulException;
import xsul.processor.DynamicInfosetProcessorException;

public class XdirClient {
    private static final MLogger logger = MLogger.getLogger();

    boolean QUIET = false;

    /**
     * No code in this class changes it, so getXdrsStartpoint always takes the credential path.
     */
    boolean secure = true;

    boolean xdrs_internal_test = System.getProperty("xdrs_internal_test") != null;

    /**
     * key and cert come only from system properties; when both are unset the default credential is
     * used.
     */
    String key = System.getProperty("xdrs_key");

    String cert = System.getProperty("xdrs_cert");

    String internalServerPort;

    public static void main(String[] args) throws DynamicInfosetProcessorException, IOException
    {
        CommandLine cmdline = new CommandLine(args);
         XDirectoryService directoryService = null;
        XdirClient xdirClient = new XdirClient();

         // Integer.parseInt rejects a non-numeric port with an unchecked NumberFormatException
         // that escapes main.
         int port = Integer.parseInt(cmdline
                                         .value("port", "19999"));

          String location = cmdline.value("xdirLocation", "http://localhost:1847");
           WsntClientAPI client = new WsntClientAPI();  
    
               try
               {
                             // The proxy must exist before the handler is created, because the
                             // handler stores every notification through it.
                             directoryService = xdirClient.getXdrsStartpoint(location);

               }catch(RemoteException ex)
                      {
                        ex.printStackTrace();
                        return;
                      }catch(GlobusCredentialException ex)
                             {
                          ex.printStackTrace();
                          return;
                             }catch(XsulException ex)
                                    {
                                                  ex.printStackTrace();
                                                  return;
        }  
                             NotificationHandler handler = new XDirNotificationHandler(directoryService);
                        // The consumer service receives only the port and the handler, and the
                        // handler already holds the proxy obtained above.
                        client.startConsumerService(port,handler);
    }

    private XDirectoryService getXdrsStartpoint(String location) throws XsulException,  GlobusCredentialException,
            RemoteException
    {

        XDirectoryService directoryService;

        // A plain proxy is built when unsecured. Otherwise the proxy gets a credential plus the
        // trusted CA certificates from the default CoG properties, the same construction
        // BaseClient uses.
        if (!secure)
        {
            directoryService = XmlNodeUtil.getDirectoryServiceProxy(location);
        }
        else
        {

            GlobusCredential cred;
            if (key == null && cert == null)
            {
                msg("using default CoG credential");
                cred = GlobusCredential.getDefaultCredential();
            }
            else
            {
                msg("using certificate " + cert + " and key " + key);
                cred = new GlobusCredential(cert, key);
            }
            logger.config("cred=" + cred);
            msg("using globus credential with DN=" + cred.getSubject());

            TrustedCertificates tc = TrustedCertificates
                    .load(org.globus.common.CoGProperties.getDefault().getCaCertLocations());
            // A null certificate set aborts with XsulException, which main catches by printing it
            // and returning.
            if (tc == null)
            {
                throw new XsulException(getPrefix()
                        + " can not be started "
                        + "as trusted certificates were not found");
            }
            X509Certificate[] trustedCerts = tc.getCertificates();
            msg("list of trusted of certifcates");
            for (int i = 0; i < trustedCerts.length; i++)
            {
                X509Certificate tcert = trustedCerts[i];
                msg("trusted cert " + i + "=" + tcert.getSubjectDN());
            }

            directoryService = XmlNodeUtil.getDirectoryServiceProxy(location, cred, trustedCerts);
            msg("*****using directory service " + location + " with credential "
                        + cred.getIssuer());
        }
        return directoryService;
    }

    private void msg(String msg)
    {
        // QUIET is never set here, so every message reaches stderr with the prefix from getPrefix.
        if (!QUIET)
            System.err.println(getPrefix() + msg);
    }

    public String getPrefix()
    {
        return "VerySimple WS_Notification Client: ";
    }

}
