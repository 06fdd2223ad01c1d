// Stand-in for the missing wire-format helper that com.google.codec.e uses to build field tags
// (e.java:208-212, 222-225). Only the member e calls.
package com.google.codec;

public final class n {

    /** The tag of a field: its number in the high bits, the wire type in the low three. */
    public static int a(int fieldNumber, int wireType) {
        return (fieldNumber << 3) | wireType;
    }
}
