package wsmg.demo;

/**
 * Configuration for the demos, e.g. whether demo messages are built with XmlElement.
 */
public class DemoConfig {

    /**
     * A compile-time constant, so classes that read it inline its value when compiled.
     */
    public static final boolean useXmlElementDemoMessage = true;

}
