// Stand-in for the media library's shared parts of its subtitle decoders, which no registry here
// serves.
package parser;

import java.util.ArrayList;
import java.util.List;

public final class SubtitleDecoders {
    private SubtitleDecoders() {
    }

    /** Nothing to reset: decode starts each display set afresh. */
    public static void reset(SubtitleDecoder decoder) {
    }

    /** Decodes the data and gathers every event it gives. */
    public static DecodedSubtitle decodeToSubtitle(SubtitleDecoder decoder, byte[] data, int offset, int length) {
        List<SubtitleEvent> events = new ArrayList<>();
        decoder.decode(data, offset, length, new SubtitleDecoder.DecodeOptions(), events::add);
        return new DecodedSubtitle(events);
    }
}
