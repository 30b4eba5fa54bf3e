package com.galdetix.android.checkpoints.simplemjpegview;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the JPEG frames of a camera's multipart/x-mixed-replace HTTP body. The part headers
 * before each frame are skipped; a Content-Length among them gives the frame's size, otherwise
 * the frame runs to the JPEG end marker. End of stream and read timeouts surface as IOException.
 */
public class MjpegInputStream extends DataInputStream {

    private static final int HEADER_MAX_LENGTH = 10000;
    private static final int FRAME_MAX_LENGTH = 4000000;
    private static final Pattern CONTENT_LENGTH =
            Pattern.compile("content-length\\s*:\\s*(\\d+)", Pattern.CASE_INSENSITIVE);

    public MjpegInputStream(InputStream in) {
        super(new BufferedInputStream(in));
    }

    /**
     * @return the next frame's JPEG bytes, from its start marker FF D8 on
     */
    public byte[] readMjpegFrame() throws IOException {
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        int previous = -1;
        int current;
        while ((current = readByte(this)) != 0xD8 || previous != 0xFF) {
            if (previous >= 0) {
                header.write(previous);
            }
            if (header.size() > HEADER_MAX_LENGTH) {
                throw new IOException("No JPEG frame in the stream");
            }
            previous = current;
        }
        int length = contentLength(header.toString(StandardCharsets.ISO_8859_1.name()));
        if (length > 2 && length <= FRAME_MAX_LENGTH) {
            byte[] frame = new byte[length];
            frame[0] = (byte) 0xFF;
            frame[1] = (byte) 0xD8;
            readFully(frame, 2, length - 2);
            return frame;
        }
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        frame.write(0xFF);
        frame.write(0xD8);
        do {
            if (frame.size() > FRAME_MAX_LENGTH) {
                throw new IOException("JPEG frame too long");
            }
            previous = current;
            current = readByte(this);
            frame.write(current);
        } while (previous != 0xFF || current != 0xD9);
        return frame.toByteArray();
    }

    private static int readByte(InputStream in) throws IOException {
        int value = in.read();
        if (value < 0) {
            throw new EOFException("End of MJPEG stream");
        }
        return value;
    }

    private static int contentLength(String headers) {
        Matcher matcher = CONTENT_LENGTH.matcher(headers);
        int length = -1;
        while (matcher.find()) {
            try {
                length = Integer.parseInt(matcher.group(1));
            } catch (NumberFormatException e) {
                length = -1;
            }
        }
        return length;
    }
}
