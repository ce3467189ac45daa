/*
 * Decodes Base64 text in pieces: feed appends text, and decode takes an optional last chunk,
 * returns all bytes collected and resets the instance for reuse. Both the standard (+ /) and
 * URL-safe (- _) alphabets are accepted. Any other character, such as whitespace or a line break,
 * is skipped.
 */
package com.norratro.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class Base64Decoder {

    private byte[] bytes = new byte[3];
    private int[] quad = new int[4];
    private int quadCount = 0;
    private ByteArrayOutputStream output = null;

    private void decodeChars(CharSequence sb) {
        int padding = 0;
        int sbLen = sb.length();
        for (int i = 0; i < sbLen; ++ i) {
            char c = sb.charAt(i);
            int v = 0;
            if (c >= 'A' && c <= 'Z')
                v = c - 'A';
            else if (c >= 'a' && c <= 'z')
                v = c - 'a' + 26;
            else if (c >= '0' && c <= '9')
                v = c - '0' + 52;
            else if (c == '-' || c == '+')
                v = 62;
            else if (c == '_' || c == '/')
                v = 63;
            else if (c == '=') {
                // '=' counts as a zero digit so the group still completes, and the padding count
                // then trims the output. For example, TWE= gives digits 19, 22, 4, 0 and bytes 77,
                // 97, 0, of which only the first two are written.
                ++ padding;
            }
            else
                continue;

            quad[quadCount ++] = v;
            if (quadCount == 4) {
                bytes[0] = (byte)((quad[0] << 2) | (quad[1] >>> 4));
                bytes[1] = (byte)(((quad[1] & 0xF) << 4) | (quad[2] >>> 2));
                bytes[2] = (byte)(((quad[2] & 0x3) << 6) | quad[3]);
                // Three pads in one group leave no whole byte, so nothing is written.
                if (padding != 3)
                    output.write(bytes, 0, 3 - padding);
                quadCount = 0;
                padding = 0;
            }
        }
    }

    public void feed(String str) {
        if (output == null)
            output = new ByteArrayOutputStream();
        decodeChars(str);
    }

    public byte[] decode(String str) {
        if (str != null)
            feed(str);
        byte[] ret;
        if (output != null) {
            ret = output.toByteArray();
            try {
                output.close();
            } catch (IOException ioe) {
            }
        } else {
            ret = new byte[0];
        }
        output = null;
        // Digits of an unfinished group of fewer than four are dropped here.
        quadCount = 0;

        return ret;
    }
}
