package com.google.codec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class e
    {
        private final byte a[];
        private int c;
        private final OutputStream d = null;
        private final int b;
        private static final String e[];

        static 
        {
            String table[] = new String[3];
            String result[] = table;
            String encoded = "";
            int state = -1;
            int slot = 0;
decode:
            while(true)
            {
                char chars[] = encoded.toCharArray();
                int length = chars.length;
                int index = 0;
                boolean checkEnd = length > 1;
                while(true)
                {
                    if(!checkEnd)
                    {
                        int keyIndex = index;
                        char target[] = chars;
                        while(true)
                        {
                            char ch = target[index];
                            int key;
                            switch(keyIndex % 5)
                            {
                            case 0:
                                key = 101;
                                break;
                            case 1:
                                key = 87;
                                break;
                            case 2:
                                key = 119;
                                break;
                            case 3:
                                key = 68;
                                break;
                            default:
                                key = 59;
                                break;
                            }
                            target[index] = (char)(key ^ ch);
                            index = keyIndex + 1;
                            if(length != 0)
                                break;
                            target = chars;
                            keyIndex = index;
                            index = length;
                        }
                        checkEnd = true;
                        continue;
                    }
                    if(length <= index)
                    {
                        String value = (new String(chars)).intern();
                        switch(state)
                        {
                        case 0:
                            table[slot] = value;
                            slot = 2;
                            table = result;
                            encoded = "";
                            state = 1;
                            continue decode;
                        case 1:
                            table[slot] = value;
                            e = result;
                            break decode;
                        default:
                            table[slot] = value;
                            encoded = "";
                            slot = 1;
                            table = result;
                            state = 0;
                            continue decode;
                        }
                    }
                    checkEnd = false;
                }
            }
        }

        public static int a(int value)
        {
            return value < 0 ? 10 : e(value);
        }

        public static int a(long value)
        {
            if((0xffffffffffffff80L & value) == 0L)
                return 1;
            if((0xffffffffffffc000L & value) == 0L)
                return 2;
            if((0xffffffffffe00000L & value) == 0L)
                return 3;
            if((0xfffffffff0000000L & value) == 0L)
                return 4;
            if((0xfffffff800000000L & value) == 0L)
                return 5;
            if((0xfffffc0000000000L & value) == 0L)
                return 6;
            if((0xfffe000000000000L & value) == 0L)
                return 7;
            if((0xff00000000000000L & value) == 0L)
                return 8;
            return (0x8000000000000000L & value) != 0L ? 10 : 9;
        }

        public static e a(byte bytes[], int offset, int length)
        {
            return new e(bytes, 0, length);
        }

        private e(byte bytes[], int offset, int length)
        {
            a = bytes;
            c = offset;
            b = offset + length;
        }

        public static int b(int field, c_2 data)
        {
            int tagSize = c(field);
            int lengthSize = e(data.a());
            return tagSize + (lengthSize + data.a());
        }

        public static int b(int field, k message)
        {
            int tagSize = c(field);
            int size = message.O();
            return tagSize + (size + e(size));
        }

        private void b()
            throws IOException
        {
            if(d == null)
                throw new f();
            d.write(a, 0, c);
            c = 0;
        }

        private void b(int value)
            throws IOException
        {
            if(c == b)
                b();
            a[c++] = (byte)value;
        }

        private void b(long value)
            throws IOException
        {
            do
            {
                if((value & 0xffffffffffffff80L) == 0L)
                {
                    b((int)value);
                    return;
                }
                b((int)value & 0x7f | 0x80);
                value >>>= 7;
            } while(true);
        }

        private void d(int value)
            throws IOException
        {
            do
            {
                if((value & 0xffffff80) == 0)
                {
                    b(value);
                    return;
                }
                b(value & 0x7f | 0x80);
                value >>>= 7;
            } while(true);
        }

        private static int e(int value)
        {
            if((value & 0xffffff80) == 0)
                return 1;
            if((value & 0xffffc000) == 0)
                return 2;
            if((0xffe00000 & value) == 0)
                return 3;
            return (value & 0xf0000000) != 0 ? 5 : 4;
        }

        private void e(int field, int wireType)
            throws IOException
        {
            d(n.a(field, wireType));
        }

        public final int a()
        {
            if(d != null)
                throw new UnsupportedOperationException(e[0]);
            else
                return b - c;
        }

        private static int c(int field)
        {
            return e(n.a(field, 0));
        }

        public static int d(int field, int value)
        {
            return c(field) + e(value);
        }

        public final void a(int field, int value)
            throws IOException
        {
            e(field, 0);
            if(value >= 0)
                d(value);
            else
                b((long)value);
        }

        public final void a(int field, long value)
            throws IOException
        {
            e(field, 0);
            b(value);
        }

        public final void a(int field, c_2 data)
            throws IOException
        {
            e(field, 2);
            d(data.a());
            int size = data.a();
            if(b - c >= size)
            {
                data.a(a, 0, c, size);
                c = size + c;
            } else
            {
                int written = b - c;
                data.a(a, 0, c, written);
                int sourceOffset = 0 + written;
                int remaining = size - written;
                c = b;
                b();
                if(remaining <= b)
                {
                    data.a(a, sourceOffset, 0, remaining);
                    c = remaining;
                } else
                {
                    InputStream inputstream = data.c();
                    if((long)sourceOffset != inputstream.skip(sourceOffset))
                        throw new IllegalStateException(e[2]);
                    while(remaining > 0) 
                    {
                        int chunk = Math.min(remaining, b);
                        int read = inputstream.read(a, 0, chunk);
                        if(chunk != read)
                            throw new IllegalStateException(e[1]);
                        d.write(a, 0, read);
                        remaining -= read;
                    }
                }
            }
        }

        public final void a(int field, k message)
            throws IOException
        {
            e(field, 2);
            d(message.O());
            message.a(this);
        }

        public static int c(int field, int value)
        {
            return c(field) + a(value);
        }

        public final void b(int field, int value)
            throws IOException
        {
            e(field, 0);
            d(value);
        }

    }
