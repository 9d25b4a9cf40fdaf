package subtitle;

import android.graphics.Bitmap;
import java.io.ByteArrayOutputStream;
import java.util.zip.DeflaterOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import parser.SubtitleDecoder;
import parser.SubtitleEvent;
import text.Cue;

/**
 * Decodes one display set in the decoder's segment format, plain and zlib-compressed, and prints
 * its cues. Run with: mvn -q test -Dtest=DvbSubtitleExample
 */
@RunWith(RobolectricTestRunner.class)
public class DvbSubtitleExample {

    /** A segment: type byte, 16-bit length, payload. */
    static byte[] segment(int type, int... payload) {
        byte[] segment = new byte[3 + payload.length];
        segment[0] = (byte) type;
        segment[1] = (byte) (payload.length >> 8);
        segment[2] = (byte) payload.length;
        for (int i = 0; i < payload.length; i++) {
            segment[3 + i] = (byte) payload[i];
        }
        return segment;
    }

    /** A page segment: page size, eleven unread bytes, the region's place. */
    static byte[] page(int width, int height, int regionX, int regionY) {
        return segment(22, width >> 8, width, height >> 8, height, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                regionX >> 8, regionX, regionY >> 8, regionY);
    }

    /** An object segment whose data fragment holds the size and all the pixel codes. */
    static byte[] object(int width, int height, int... pixelCodes) {
        int[] payload = new int[11 + pixelCodes.length];
        int dataLength = pixelCodes.length + 4;
        int[] header = {0, 0, 0, 0x80, dataLength >> 16, dataLength >> 8, dataLength, width >> 8, width, height >> 8, height};
        System.arraycopy(header, 0, payload, 0, 11);
        System.arraycopy(pixelCodes, 0, payload, 11, pixelCodes.length);
        return segment(21, payload);
    }

    static byte[] join(byte[]... segments) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] segment : segments) {
            out.writeBytes(segment);
        }
        return out.toByteArray();
    }

    static byte[] zlib(byte[] data) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (DeflaterOutputStream deflater = new DeflaterOutputStream(out)) {
            deflater.write(data);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        return out.toByteArray();
    }

    /**
     * An 8 by 2 object on a 720 by 576 page at (100, 400). Colours 1, 2, 3 are white, red and blue
     * in YCbCr; the first row is white, red and a run of six blue, the second a run of eight of
     * colour 0, which no entry sets, so transparent.
     */
    static byte[] displaySet() {
        return join(
                segment(20, 0, 0, 1, 235, 128, 128, 255, 2, 81, 240, 90, 255, 3, 41, 110, 240, 255),
                page(720, 576, 100, 400),
                object(8, 2, 1, 2, 0, 0x80 | 6, 3, 0, 8),
                segment(128));
    }

    @Test
    public void run() {
        DvbSubtitleDecoder decoder = new DvbSubtitleDecoder();
        byte[] plain = displaySet();
        byte[] compressed = zlib(plain);
        decoder.decode(plain, 0, plain.length, new SubtitleDecoder.DecodeOptions(), event -> print("plain", event));
        decoder.decode(compressed, 0, compressed.length, new SubtitleDecoder.DecodeOptions(), event -> print("zlib", event));
    }

    private static void print(String input, SubtitleEvent event) {
        System.out.println(input + ": " + event.cues.size() + " cue(s)");
        for (Cue cue : event.cues) {
            Bitmap bitmap = cue.bitmap;
            System.out.printf("  position %.4f, line %.4f, size %.4f, bitmap height %.4f, bitmap %dx%d%n",
                    cue.position, cue.line, cue.size, cue.bitmapHeight, bitmap.getWidth(), bitmap.getHeight());
            System.out.printf("  pixels (0,0) %08X, (1,0) %08X, (7,0) %08X, (0,1) %08X%n",
                    bitmap.getPixel(0, 0), bitmap.getPixel(1, 0), bitmap.getPixel(7, 0), bitmap.getPixel(0, 1));
        }
    }
}
