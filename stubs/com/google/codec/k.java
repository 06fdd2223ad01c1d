// Stand-in for the missing message type that com.google.codec.e writes as a nested field
// (e.java:143-148, 289-295). Only the members e calls.
package com.google.codec;

import java.io.IOException;

public interface k {

    /** Size in bytes of the message once written. */
    int O();

    /** Writes the message's fields to out. */
    void a(e out) throws IOException;
}
