// Stand-in for the messaging toolkit's logger: a thin wrapper over java.util.logging named after
// the calling class.
package xsul;

import java.util.logging.Level;
import java.util.logging.Logger;

public class MLogger {
    private final Logger logger;

    private MLogger(String name) {
        logger = Logger.getLogger(name);
    }

    /** A logger named after the class that calls this. */
    public static MLogger getLogger() {
        return new MLogger(StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE)
                .getCallerClass().getName());
    }

    public boolean isFinestEnabled() {
        return logger.isLoggable(Level.FINEST);
    }

    public void finest(String message) {
        logger.finest(message);
    }

    public void fine(String message) {
        logger.fine(message);
    }

    public void config(String message) {
        logger.config(message);
    }

    public void info(String message) {
        logger.info(message);
    }

    public void warning(String message, Throwable cause) {
        logger.log(Level.WARNING, message, cause);
    }

    public void severe(String message, Throwable cause) {
        logger.log(Level.SEVERE, message, cause);
    }
}
