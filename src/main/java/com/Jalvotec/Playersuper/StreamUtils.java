package com.Jalvotec.Playersuper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamUtils {

    // Pipe input stream to output stream
    public static void copyStream(InputStream in, OutputStream out) throws IOException {
        // Copies in 1 KB chunks until end of stream. An error stops the copy and is thrown to the
        // caller, and neither stream is closed here.
        byte[] buf = new byte[1024];
        while (true) {
            int read = in.read(buf, 0, buf.length);
            if (read == -1)
                break;
            out.write(buf, 0, read);
        }
    }

}
