package wsmg;

/**
 * Version of the WS-Eventing / WS-Notification spec and of this implementation.
 */
public class WsmgVersion {

  private static final String SPEC_VERSION = "1.0";
  private static final String IMPLEMENTATION_VERSION = SPEC_VERSION + ".0";

  public static String getSpecVersion() {
    return SPEC_VERSION;
  }

  public static String getImplementationVersion() {
    return IMPLEMENTATION_VERSION;
  }

  /**
   * Ends the process when the client asks for a spec version this implementation does not serve.
   */
  public static void requireVersionOrExit(String version) {
    if (!SPEC_VERSION.equals(version)) {
      System.err.println("ERROR: WS-Messenger spec version " + version + " required, " + SPEC_VERSION + " found");
      System.exit(1);
    }
  }
}
