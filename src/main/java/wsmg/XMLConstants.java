package wsmg;

/**
 * Marks classes that work with the messenger's XML messages.
 */
public interface XMLConstants {
}
