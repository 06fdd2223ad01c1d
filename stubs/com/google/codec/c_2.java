// Stand-in for the missing immutable byte-string class that com.google.codec.e writes as a
// length-delimited field (e.java:136-141, 249-287). Only the members e calls.
package com.google.codec;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public final class c_2 {
    private final byte[] bytes;

    public c_2(byte[] bytes) {
        this.bytes = bytes;
    }

    /** Number of bytes held. */
    public int a() {
        return bytes.length;
    }

    /** Copies length bytes from sourceOffset into target at targetOffset. */
    public void a(byte[] target, int sourceOffset, int targetOffset, int length) {
        System.arraycopy(bytes, sourceOffset, target, targetOffset, length);
    }

    /** A fresh stream over all the bytes. */
    public InputStream c() {
        return new ByteArrayInputStream(bytes);
    }
}
