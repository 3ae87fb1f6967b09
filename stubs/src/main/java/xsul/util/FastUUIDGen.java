// Stand-in for the messaging toolkit's UUID generator.
package xsul.util;

import java.util.UUID;

public class FastUUIDGen {
    public static String nextUUID() {
        return UUID.randomUUID().toString();
    }
}
