/*
 * Runs a command-line demo against an XDRS directory service and hands the connected proxy to a
 * subclass. run calls processArgs, which fills the shared fields (location, security flag, key,
 * cert, internal port) and may start an in-process server. It then calls getXdrsStartpoint, which
 * reads those fields to build a plain or credential-secured proxy, and finally the subclass's
 * doWork. getXdrsStartpoint depends on the fields set during parsing, so the two must run in that
 * order. Subclasses supply the message prefix and the work, and may extend argument handling
 * through unknownArg.
 */
package wsmg.xdir;

import java.security.cert.X509Certificate;

import org.globus.gsi.GlobusCredential;
import org.globus.gsi.GlobusCredentialException;
import org.globus.gsi.TrustedCertificates;

import soaprmi.RemoteException;

import xdrs.XDirectoryService;

import xdrs_impl.Run;

import xdrs_util.XmlNodeUtil;

import xsul.MLogger;
import xsul.XsulException;

/** base class for demos of XDRS some of which can start their own internal xdrs for demonstration
 *  purposes.
 */
public abstract class BaseClient {
   private static final MLogger logger = MLogger.getLogger();

   /**
    * When true, msg prints nothing. It is set by --quiet and does not affect usage or error
    * output.
    */
   boolean QUIET = false;
   /**
    * run assigns this before calling doWork, so subclasses may rely on it only from doWork.
    */
   XDirectoryService directoryService;
   /**
    * Defaults to secure. --unsecure turns it off, which selects the plain proxy and the unsecured
    * in-process server.
    */
   boolean secure = true;

   /**
    * The property's presence alone enables this, whatever its value. It makes processArgs start an
    * in-process server and lifts the requirement for a location URL.
    */
   boolean xdrs_internal_test = System.getProperty("xdrs_internal_test") != null;
   String key = System.getProperty("xdrs_key");
   String cert = System.getProperty("xdrs_cert");
   String location;
   String internalServerPort;

   public abstract String getPrefix();
   public abstract void doWork() throws Exception;

   /**
    * Any exception from parsing, connecting or doWork is printed, and the JVM exits with status 1.
    */
   public void run(String[] args) {
       try {
           msg("starting ...");
           processArgs(args);
           msg("will try to connect to " + location + " with " +
                   (secure ? "" : "no ") + "security");
           directoryService = getXdrsStartpoint();
           doWork();
       } catch(Exception ex) {
           ex.printStackTrace();
           System.err.println(getPrefix() + "client execution failed");
           System.exit(1);
       }
   }

    public void msg(String msg) {
       if(!QUIET) System.err.println(getPrefix()+msg);
   }


    /**
     * Prints the optional error to stderr and the usage to stdout, then exits with status 2, so it
     * never returns to the caller.
     */
    public void usage(String msg) {
       if(msg != null) System.err.println("ERROR: " + msg + "\n");

           System.out.println(getUsage());
           System.exit(2);
   }

    public String getUsage() {
       String USAGE = "usage: java "+getClass().getName()
               +" http://service.location OPTIONS \n"
               +"[--cert certificate_corresponsding_to_key "
               +"--key unencrypted_private_key]\n"
               +"[--port NNNN] \t port on which to start INTERNAL service\n"
               +"[--quiet] \t do not print anything unless it is error\n"
               +"[--unsecure] \t do not use security when accessing service\n"
               +"";
       return USAGE;
   }


    /** when overriding method must *always* return valid count value */
    public int unknownArg(String[] args, int argsCount) throws Exception {
       // The returned index is the last one consumed, and processArgs adds one after it. Returning
       // argsCount unchanged therefore skips only this argument, and an override that reads one
       // value must return argsCount + 1.
       msg("skipping unknown argument " + args[argsCount]);
       return argsCount;
   }

    // passed argument is put with command line arguments that passed main()
   public void processArgs(String[] args) throws Exception
   {
       //just do simple loop
       for (int argsCount = 0; argsCount < args.length; ++argsCount) {
           // Options are matched in order, and a repeated option keeps its last value. --key,
           // --cert and --port each consume the following argument as their value.
           String arg = args[argsCount];

           // handle options
           if (arg.startsWith("http://")) {
               location = arg;
           } else if(args[argsCount].equals("--quiet")) {
               QUIET = true;
           }
           else if(args[argsCount].equals("--unsecure")) {
               secure = false;
           }
           else if(args[argsCount].equals("--key")) {
               ++argsCount;
               key = args[argsCount];
           }
           else if(args[argsCount].equals("--cert")) {
               ++argsCount;
               cert = args[argsCount];
           } else
               if(arg.equals("--port")) {
                   ++argsCount;
                   internalServerPort = args[argsCount];
               }
               // unknown command line option
               else {
                   // Unknown options are delegated, so subclasses can consume extra values by
                   // moving the index.
                   argsCount = unknownArg(args, argsCount);
               }
       }
       // validation of parameters
       if(xdrs_internal_test) {
           if(internalServerPort != null) {
               msg("launching in-process internal XDRS on port "
                       +internalServerPort);
               // The port from the command line is passed to Run, but the port Run reports
               // afterwards replaces it.
               if(secure) Run.main(new String[] { "--port", internalServerPort });
               else Run.main(new String[] {
                   "--port", internalServerPort , "--unsecure" });
               msg("warning: when running internal tests TCP port is " +
                       "automatically set!");
               // For example, --port 5000 with the property set starts Run with "--port 5000", and
               // internalServerPort then becomes whatever Run.getServerPort returns.
               internalServerPort = "" + Run.getServerPort();
           } else {
               msg("launching in-process internal XDRS");
               if(secure) Run.main(new String[] { });
               else Run.main(new String[] {  "--unsecure" });
               internalServerPort = "" + Run.getServerPort();
           }
       } else {
           // Without the internal-test property a location URL is mandatory. This exception is
           // caught by run, which ends with status 1.
           if(location == null) {
               throw new RuntimeException("URL with service location is required");
           }
       }

       if(key == null) key = System.getProperty("xdrs_key");
       if(cert == null) cert = System.getProperty("xdrs_cert");
       // A key and cert must be given together; one alone ends the program through usage.
       if(key != null || cert != null) {
           if(key == null || cert == null) {
               usage(getPrefix()+" both certificate and key must be set");
           }
           msg("will use key="+key+" and cert="+cert+" instead of default proxy");
       }

       // Holds here because one of the branches above either set internalServerPort or required
       // location.
       assert(internalServerPort != null || location != null);
       if(location == null && internalServerPort != null) {
           location = "http://localhost:"+internalServerPort;
       }
   }




    public XDirectoryService getXdrsStartpoint()
           throws XsulException, GlobusCredentialException, RemoteException {
       XDirectoryService directoryService;

       // Unsecured access needs only the location.
       if (!secure) {
           directoryService = XmlNodeUtil.getDirectoryServiceProxy(location);
       } else {

           GlobusCredential cred;
           // Without a key and cert the default credential is used; otherwise a credential is
           // built from the cert and key files.
           if (key == null && cert == null) {
               msg("using default CoG credential");
               cred = GlobusCredential.getDefaultCredential();
           }
           else {
               msg("using certificate " + cert + " and key " + key);
               cred = new GlobusCredential(cert, key);
           }
           logger.config("cred=" + cred);
           msg("using globus credential with DN=" + cred.getSubject());

           // Trusted CA certificates come from the locations in the default CoG properties. A null
           // result stops with XsulException, which run treats as a failure.
           TrustedCertificates tc = TrustedCertificates.load(org.globus.common.CoGProperties.getDefault().getCaCertLocations());
           if (tc == null) {
               throw new XsulException(getPrefix() + " can not be started "
                       + "as trusted certificates were not found");
           }
           X509Certificate[] trustedCerts = tc.getCertificates();
           msg("list of trusted of certifcates");
           for (int i = 0; i < trustedCerts.length; i++) {
               X509Certificate tcert = trustedCerts[i];
               msg("trusted cert " + i + "=" + tcert.getSubjectDN());
           }

           // The secured proxy is built from the same location plus the credential and every
           // trusted certificate listed above.
           directoryService = XmlNodeUtil.getDirectoryServiceProxy(location, cred, trustedCerts);
           msg ("using directory service " + location + " with credential " + cred.getIssuer());
       }
       return directoryService;
   }


}
