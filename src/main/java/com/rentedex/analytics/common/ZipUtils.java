/*
 * Converts strings to and from gzip bytes; encryptAnalyticsFile uses it to shrink the JSON before
 * AES encryption. Both compress and readStream use the platform default charset, so decompress
 * reproduces the text only when both ends share that charset.
 */
package com.rentedex.analytics.common;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class ZipUtils {
    public static byte[] compress(String str) {
        if(str == null) {
            return null;
        }

        // Empty input yields an empty array rather than a gzip stream, and decompress cannot read
        // such an array because it expects a gzip header.
        if(str.length() == 0) {
            return str.getBytes();
        }

        ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();

        try {
            GZIPOutputStream gOutputStream = new GZIPOutputStream(byteOutputStream);
            gOutputStream.write(str.getBytes());
            // close writes the gzip trailer, so the buffer is read only after it; reading earlier
            // would give truncated output.
            gOutputStream.close();

            return byteOutputStream.toByteArray();
        } catch(Throwable err) {
            throw sneakyThrow(err);
        }
    }

    public static String decompress(byte[] compressed) throws IOException {
        ByteArrayInputStream byteInputStream = new ByteArrayInputStream(compressed);

        return readStream(new GZIPInputStream(byteInputStream));
    }

    public static String readStream(InputStream is) {
        // The \\A delimiter matches only at the start of input, so next() returns the whole stream
        // as one token, and an empty stream gives "".
        Scanner s = new Scanner(is).useDelimiter("\\A");

        return s.hasNext() ? s.next() : "";
    }

    // Rethrows any throwable, checked ones included, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
