// Stand-in for the media library's Util, which no registry here serves: the two members the
// subtitle decoder calls.
package util;

import java.util.Arrays;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

public final class Util {
    private Util() {
    }

    public static int constrainValue(int value, int min, int max) {
        return Math.max(min, Math.min(value, max));
    }

    /**
     * Inflates the zlib stream left in input into output, which then holds the result from
     * position 0. False when the data is not a whole zlib stream.
     */
    public static boolean inflate(ParsableByteArray input, ParsableByteArray output, Inflater inflater) {
        if (input.bytesLeft() <= 0) {
            return false;
        }
        byte[] inflated = output.getData();
        if (inflated.length < input.bytesLeft()) {
            inflated = new byte[input.bytesLeft() * 2];
        }
        // A null inflater throws here, whereas the library's inflate makes its own Inflater when
        // given null.
        inflater.setInput(input.getData(), input.getPosition(), input.bytesLeft());
        try {
            int size = 0;
            while (!inflater.finished()) {
                if (inflater.needsInput() || inflater.needsDictionary()) {
                    return false;
                }
                if (size == inflated.length) {
                    inflated = Arrays.copyOf(inflated, inflated.length * 2);
                }
                size += inflater.inflate(inflated, size, inflated.length - size);
            }
            output.reset(inflated, size);
            return true;
        } catch (DataFormatException e) {
            return false;
        } finally {
            inflater.reset();
        }
    }
}
