/*
 * Encodes integer fields as base-128 varints into a caller-supplied byte array, and offers static
 * methods that predict how many bytes each write will take so callers can size buffers or length
 * prefixes first. Each write emits a tag built from n.a(field, wireType) and then the payload
 * through writeRawByte, which advances position up to limit. The output field is null in every
 * instance, so filling the array makes refreshBuffer throw f rather than write anything. Size
 * methods pair with writers: c with a(int, int), d with b(int, int), and b(int, c_2) and b(int, k)
 * with the matching a overloads.
 */
package com.google.codec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class e
    {
        /**
         * Destination array; bytes are stored from position up to, but never past, limit.
         */
        private final byte buffer[];
        /**
         * Index of the next byte to store.
         */
        private int position;
        private final OutputStream output = null;
        /**
         * Exclusive end index, fixed at offset plus length by the constructor.
         */
        private final int limit;
        /**
         * Three message strings filled by the static initializer and used for the exceptions
         * thrown by a() and a(int, c_2).
         */
        private static final String e[];

        /**
         * Fills e slot by slot: each encoded literal becomes a char array, each character is XORed
         * with a key picked by its index modulo 5, and the interned result is stored. The state
         * moves from -1 to 0 to 1, so the slots fill in the order 0, 1, 2, and the array is
         * assigned to e only after the last slot.
         */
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
                // checkEnd alternates the two steps: when true the index is compared with length,
                // when false one more character is decoded, until every character is done.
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
                            // keyIndex % 5 cycles through five keys, so characters 0 and 5 share a
                            // key, 1 and 6 the next, and so on.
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

        /**
         * Negative ints cost 10 bytes because a(int, int) writes them sign-extended as 64-bit
         * varints; non-negative values take 1 to 5 bytes, so a(-1) is 10 and a(127) is 1.
         */
        public static int a(int value)
        {
            return value < 0 ? 10 : computeRawVarint32Size(value);
        }

        /**
         * Counts 7-bit groups: each mask tests for any set bit above the next 7-bit boundary. 127
         * needs 1 byte; 300 needs 2, because bit 8 trips the first mask but nothing is set at or
         * above bit 14. Any value with the sign bit set, which is every negative long, needs 10.
         */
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
            // Nine bytes carry 63 bits, so only the sign bit forces a tenth.
            return (0x8000000000000000L & value) != 0L ? 10 : 9;
        }

        public static e a(byte bytes[], int offset, int length)
        {
            return new e(bytes, 0, length);
        }

        /**
         * The array is kept by reference; position and limit bound the writable window inside it.
         */
        private e(byte bytes[], int offset, int length)
        {
            buffer = bytes;
            position = offset;
            limit = offset + length;
        }

        /**
         * Size of a length-delimited field: tag, then the varint of data.a(), then data.a() bytes.
         * With a 1-byte tag and data.a() of 200 that is 1 + 2 + 200 = 203.
         */
        public static int b(int field, c_2 data)
        {
            int tagSize = computeTagSize(field);
            int lengthSize = computeRawVarint32Size(data.a());
            return tagSize + (lengthSize + data.a());
        }

        /**
         * Same layout as the c_2 overload, with message.O() as the body size; O() is called once
         * and reused for both terms.
         */
        public static int b(int field, k message)
        {
            int tagSize = computeTagSize(field);
            int size = message.O();
            return tagSize + (size + computeRawVarint32Size(size));
        }

        private void refreshBuffer()
            throws IOException
        {
            // output is null in every instance, so reaching the end of the array raises f.
            if(output == null)
                throw new f();
            output.write(buffer, 0, position);
            position = 0;
        }

        private void writeRawByte(int value)
            throws IOException
        {
            // Checked before the store, so a byte that would land at limit first goes through
            // refreshBuffer.
            if(position == limit)
                refreshBuffer();
            buffer[position++] = (byte)value;
        }

        private void writeRawVarint64(long value)
            throws IOException
        {
            // Emits the low 7 bits per byte with 0x80 set while higher bits remain; the unsigned
            // shift ends a negative value after 10 bytes. For 300 the bytes are 0xAC then 0x02.
            do
            {
                if((value & 0xffffffffffffff80L) == 0L)
                {
                    writeRawByte((int)value);
                    return;
                }
                writeRawByte((int)value & 0x7f | 0x80);
                value >>>= 7;
            } while(true);
        }

        private void writeRawVarint32(int value)
            throws IOException
        {
            // 32-bit form of the same loop; the unsigned shift ends a negative int after 5 bytes,
            // matching computeRawVarint32Size.
            do
            {
                if((value & 0xffffff80) == 0)
                {
                    writeRawByte(value);
                    return;
                }
                writeRawByte(value & 0x7f | 0x80);
                value >>>= 7;
            } while(true);
        }

        /**
         * Returns 5 for any value using the top four bits, negatives included, which is the length
         * writeRawVarint32 produces for them.
         */
        private static int computeRawVarint32Size(int value)
        {
            if((value & 0xffffff80) == 0)
                return 1;
            if((value & 0xffffc000) == 0)
                return 2;
            if((0xffe00000 & value) == 0)
                return 3;
            return (value & 0xf0000000) != 0 ? 5 : 4;
        }

        private void writeTag(int field, int wireType)
            throws IOException
        {
            // The tag value from n.a is written with the 32-bit varint writer.
            writeRawVarint32(n.a(field, wireType));
        }

        /**
         * Space left before limit; the exception branch applies only when an output stream is set.
         */
        public final int a()
        {
            if(output != null)
                throw new UnsupportedOperationException(e[0]);
            else
                return limit - position;
        }

        private static int computeTagSize(int field)
        {
            // Sizes the tag with wire type 0 for every field, including the length-delimited sizes
            // computed in b.
            return computeRawVarint32Size(n.a(field, 0));
        }

        /**
         * Pairs with b(int, int): both treat the value as 32 bits, so a negative costs 5 bytes
         * here.
         */
        public static int d(int field, int value)
        {
            return computeTagSize(field) + computeRawVarint32Size(value);
        }

        public final void a(int field, int value)
            throws IOException
        {
            writeTag(field, 0);
            // Negative ints go through the 64-bit writer so they are sign-extended to 10 bytes, as
            // a(int) predicts.
            if(value >= 0)
                writeRawVarint32(value);
            else
                writeRawVarint64((long)value);
        }

        public final void a(int field, long value)
            throws IOException
        {
            writeTag(field, 0);
            writeRawVarint64(value);
        }

        public final void a(int field, c_2 data)
            throws IOException
        {
            // Wire type 2 marks a length-prefixed payload; the prefix is the varint of data.a(),
            // and that same count of bytes follows.
            writeTag(field, 2);
            writeRawVarint32(data.a());
            int size = data.a();
            // Fast path: the whole payload fits between position and limit, so it goes straight
            // into the array and position moves by size.
            if(limit - position >= size)
            {
                data.a(buffer, 0, position, size);
                position = size + position;
            } else
            {
                // Otherwise the array is filled to limit, and the rest runs only if refreshBuffer
                // returns; with no output stream it throws f.
                int written = limit - position;
                data.a(buffer, 0, position, written);
                int sourceOffset = 0 + written;
                int remaining = size - written;
                position = limit;
                refreshBuffer();
                if(remaining <= limit)
                {
                    data.a(buffer, sourceOffset, 0, remaining);
                    position = remaining;
                } else
                {
                    InputStream inputstream = data.c();
                    if((long)sourceOffset != inputstream.skip(sourceOffset))
                        throw new IllegalStateException(e[2]);
                    while(remaining > 0) 
                    {
                        int chunk = Math.min(remaining, limit);
                        int read = inputstream.read(buffer, 0, chunk);
                        if(chunk != read)
                            throw new IllegalStateException(e[1]);
                        output.write(buffer, 0, read);
                        remaining -= read;
                    }
                }
            }
        }

        public final void a(int field, k message)
            throws IOException
        {
            // The length prefix comes from message.O(), the same value b(int, k) counts, and the
            // body is written by passing this encoder to message.a.
            writeTag(field, 2);
            writeRawVarint32(message.O());
            message.a(this);
        }

        /**
         * Pairs with a(int, int): negatives count as 10 bytes.
         */
        public static int c(int field, int value)
        {
            return computeTagSize(field) + a(value);
        }

        public final void b(int field, int value)
            throws IOException
        {
            // Unlike a(int, int), a negative value here goes through the 32-bit writer and takes 5
            // bytes, matching d.
            writeTag(field, 0);
            writeRawVarint32(value);
        }

    }
