// Stand-in for the messaging toolkit's WS-Addressing RelatesTo header value.
package xsul.ws_addressing;

import java.net.URI;

public class WsaRelatesTo {
    private final URI relationship;

    public WsaRelatesTo(URI relationship) {
        this.relationship = relationship;
    }

    URI getRelationship() {
        return relationship;
    }
}
