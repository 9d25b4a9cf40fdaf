package subtitle;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static subtitle.DvbSubtitleExample.displaySet;
import static subtitle.DvbSubtitleExample.join;
import static subtitle.DvbSubtitleExample.object;
import static subtitle.DvbSubtitleExample.page;
import static subtitle.DvbSubtitleExample.segment;
import static subtitle.DvbSubtitleExample.zlib;

import android.graphics.Bitmap;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import parser.DecodedSubtitle;
import parser.SubtitleDecoder;
import parser.SubtitleEvent;
import text.Cue;

@RunWith(RobolectricTestRunner.class)
public class DvbSubtitleDecoderTest {
    private final DvbSubtitleDecoder decoder = new DvbSubtitleDecoder();

    private List<Cue> decode(byte[] data) {
        List<SubtitleEvent> events = new ArrayList<>();
        decoder.decode(data, 0, data.length, new SubtitleDecoder.DecodeOptions(), events::add);
        assertEquals(1, events.size());
        return events.get(0).cues;
    }

    private static int[] pixels(Cue cue) {
        Bitmap bitmap = cue.bitmap;
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return pixels;
    }

    private static void assertDisplaySetCue(List<Cue> cues) {
        assertEquals(1, cues.size());
        Cue cue = cues.get(0);
        assertEquals(100f / 720, cue.position, 1e-6);
        assertEquals(400f / 576, cue.line, 1e-6);
        assertEquals(8f / 720, cue.size, 1e-6);
        assertEquals(2f / 576, cue.bitmapHeight, 1e-6);
        int white = 0xFFEBEBEB, red = 0xFFEE0E0D, blue = 0xFF0F0FEF;
        assertArrayEquals(new int[]{white, red, blue, blue, blue, blue, blue, blue, 0, 0, 0, 0, 0, 0, 0, 0}, pixels(cue));
    }

    @Test
    public void decodesADisplaySetToABitmapCue() {
        assertDisplaySetCue(decode(displaySet()));
    }

    @Test
    public void decodesAZlibCompressedDisplaySet() {
        assertDisplaySetCue(decode(zlib(displaySet())));
    }

    @Test
    public void decodeToSubtitleGathersTheEventsAfterAReset() {
        decoder.reset();
        byte[] data = join(new byte[]{9}, displaySet());

        DecodedSubtitle subtitle = decoder.decodeToSubtitle(data, 1, data.length - 1);

        assertEquals(1, subtitle.events.size());
        assertDisplaySetCue(subtitle.events.get(0).cues);
        assertEquals(2, decoder.getTrackType());
    }

    @Test
    public void incompleteOrMalformedSegmentsGiveNoCue() {
        byte[] clut = segment(20, 0, 0, 1, 235, 128, 128, 255);
        byte[] page = page(720, 576, 0, 0);
        byte[] object = object(1, 1, 1);
        byte[] end = segment(128);

        // A segment longer than the data ends parsing before the end segment.
        byte[] tooLong = segment(21, 0, 0, 0);
        tooLong[2] = 100;
        assertEquals(0, decode(join(clut, page, object, tooLong, end)).size());
        // The object's data fragment announces two more bytes than arrive.
        byte[] partialObject = object(1, 1, 1);
        partialObject[9] += 2;
        assertEquals(0, decode(join(clut, page, partialObject, end)).size());
        // A CLUT segment whose length is not 2 plus whole entries is ignored, so no colours are set.
        assertEquals(0, decode(join(segment(20, 0, 0, 1, 235, 128, 128), page, object, end)).size());
        assertEquals(1, decode(join(clut, page, object, end)).size());
    }

    @Test
    public void runsStopAtTheBitmapEndAndColoursAreClamped() {
        byte[] data = join(
                segment(20, 0, 0, 1, 255, 255, 255, 255, 2, 0, 0, 0, 255),
                page(720, 576, 0, 0),
                object(3, 1, 1, 0, 0x80 | 20, 2),
                segment(128));

        // Y 255 with Cr and Cb 255 overflows red and blue; Y 0 with Cr and Cb 0 underflows them.
        assertArrayEquals(new int[]{0xFFFF78FF, 0xFF008700, 0xFF008700}, pixels(decode(data).get(0)));
    }
}
