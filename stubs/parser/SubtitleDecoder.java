// Stand-in for the media library's subtitle decoder interface, which no registry here serves.
package parser;

import util.SubtitleConsumer;

public interface SubtitleDecoder {
    void reset();

    void decode(byte[] data, int offset, int length, DecodeOptions options, SubtitleConsumer consumer);

    DecodedSubtitle decodeToSubtitle(byte[] data, int offset, int length);

    int getTrackType();

    /** How to decode; this decoder always gives every cue, so it holds nothing. */
    final class DecodeOptions {
    }
}
