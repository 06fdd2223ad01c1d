// Stand-in for the missing exception that com.google.codec.e throws when its flat buffer is full
// and it has no stream to flush to (e.java:150-157).
package com.google.codec;

import java.io.IOException;

public class f extends IOException {
}
