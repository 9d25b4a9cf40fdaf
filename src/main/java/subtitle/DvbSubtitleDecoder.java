/*
 * Decodes one packet of segmented subtitle data into bitmap cues. decode optionally zlib-inflates
 * the bytes, then reads segments made of a type byte and a 16-bit length; palette, object and page
 * segments fill the shared SegmentState, and a type 128 segment turns what has been gathered into
 * a Cue and clears it. The byte buffers and the Inflater are reused across calls, while
 * SegmentState is reset at the start of every decode, so nothing parsed in one packet reaches the
 * next. All cues found in one call reach the consumer as a single SubtitleEvent.
 */
package subtitle;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.zip.Inflater;

import text.Cue;
import parser.SubtitleEvent;
import parser.DecodedSubtitle;
import parser.SubtitleDecoders;
import parser.SubtitleDecoder;

import util.Util;
import util.SubtitleConsumer;
import util.ParsableByteArray;

public final class DvbSubtitleDecoder implements SubtitleDecoder {

    public final ParsableByteArray buffer = new ParsableByteArray();
    public final ParsableByteArray inflatedBuffer = new ParsableByteArray();
    public final SegmentState segmentState = new SegmentState();
    /**
     * Created on the first compressed packet and reused for later ones.
     */
    public Inflater inflater;

    @Override
    public void reset() {
        SubtitleDecoders.reset(this);
    }

    @Override
    public void decode(byte[] data, int offset, int length, SubtitleDecoder.DecodeOptions options, SubtitleConsumer consumer) {
        // The limit is offset + length, so bytes after the given range are never read, and reading
        // starts at offset.
        buffer.reset(data, offset + length);
        buffer.setPosition(offset);
        maybeInflate(buffer);
        // The palette array is not cleared here, but hasClut drops to false, so a new palette
        // segment must arrive before an end segment can yield a cue.
        this.segmentState.reset();
        ArrayList cues = new ArrayList<>();
        // Three bytes is the smallest segment header, a type byte plus a 16-bit length; fewer
        // means no further segment can start.
        while (buffer.bytesLeft() >= 3) {
            Cue cue = parseSegment(buffer, this.segmentState);
            if (cue != null) {
                cues.add(cue);
            }
        }
        consumer.accept(new SubtitleEvent(cues, -9223372036854775807L, -9223372036854775807L));
    }

    @Override
    public DecodedSubtitle decodeToSubtitle(byte[] data, int offset, int length) {
        return SubtitleDecoders.decodeToSubtitle(this, data, offset, length);
    }

    @Override
    public int getTrackType() {
        return 2;
    }

    public final void maybeInflate(ParsableByteArray parsableByteArray) {
        // 0x78 marks zlib-compressed data
        if (parsableByteArray.bytesLeft() > 0 && parsableByteArray.peekUnsignedByte() == 120) {
            if (this.inflater == null) {
                this.inflater = new Inflater();
            }
            // On failure the buffer is left untouched and parsed as uncompressed data; on success
            // it is repointed at the inflated bytes.
            if (Util.inflate(parsableByteArray, this.inflatedBuffer, this.inflater)) {
                parsableByteArray.reset(this.inflatedBuffer.getData(), this.inflatedBuffer.limit());
            }
        }
    }

    /**
     * Always leaves the position at the segment end, so a parser that reads less, or skips a short
     * segment, does not throw the stream out of step. Example: type 20 with length 12 hands 12
     * body bytes to parseClut and moves past them. A length running past the limit jumps to the
     * limit and returns null, which ends decode's loop; unknown types are skipped whole.
     */
    public static Cue parseSegment(ParsableByteArray data, SegmentState segmentState) {
        int limit = data.limit();
        int segmentType = data.readUnsignedByte();
        int segmentLength = data.readUnsignedShort();
        int segmentEnd = data.getPosition() + segmentLength;
        Cue cue = null;
        if (segmentEnd > limit) {
            data.setPosition(limit);
            return null;
        }
        switch (segmentType) {
            case 20:
                SegmentState.parseClutSegment(segmentState, data, segmentLength);
                break;
            case 21:
                SegmentState.parseObjectSegment(segmentState, data, segmentLength);
                break;
            case 22:
                SegmentState.parsePageSegment(segmentState, data, segmentLength);
                break;
            case 128:
                // Only the end segment yields a cue; clearing afterwards lets a second page in the
                // same packet start empty.
                cue = segmentState.buildCue();
                segmentState.reset();
                break;
        }
        data.setPosition(segmentEnd);
        return cue;
    }

    public static final class SegmentState {
        public final ParsableByteArray objectBuffer = new ParsableByteArray();
        public final int[] palette = new int[256];
        public int pageWidth;
        public int pageHeight;
        public int regionX;
        public int regionY;
        public int objectWidth;
        public int objectHeight;
        public boolean hasClut;

        public static void parseClutSegment(SegmentState segmentState, ParsableByteArray data, int length) {
            segmentState.parseClut(data, length);
        }

        public static void parseObjectSegment(SegmentState segmentState, ParsableByteArray data, int dataLength) {
            segmentState.parseObject(data, dataLength);
        }

        public static void parsePageSegment(SegmentState segmentState, ParsableByteArray data, int dataSize) {
            segmentState.parsePage(data, dataSize);
        }

        public void reset() {
            this.pageWidth = 0;
            this.pageHeight = 0;
            this.regionX = 0;
            this.regionY = 0;
            this.objectWidth = 0;
            this.objectHeight = 0;
            this.objectBuffer.reset(0);
            this.hasClut = false;
        }

        public Cue buildCue() {
            // No cue is built when page or object size is missing, the object bytes are not fully
            // received (position short of limit), or no palette has arrived since the last reset.
            if (this.pageWidth == 0 || this.pageHeight == 0 || this.objectWidth == 0 || this.objectHeight == 0 || this.objectBuffer.limit() == 0 || this.objectBuffer.getPosition() != this.objectBuffer.limit() || !this.hasClut) {
                return null;
            }
            this.objectBuffer.setPosition(0);
            // Computed as a long because both sizes are 16-bit: 65535 x 65535 is about 4.29
            // billion, above Integer.MAX_VALUE, and gives null rather than an overflowed array
            // size.
            long pixelCount = (long) this.objectWidth * this.objectHeight;
            if (pixelCount > Integer.MAX_VALUE) {
                return null;
            }
            int[] argbBitmapData = new int[(int) pixelCount];
            int argbBitmapDataIndex = 0;
            while (argbBitmapDataIndex < argbBitmapData.length && this.objectBuffer.bytesLeft() > 0) {
                // A nonzero byte is one pixel of that palette entry; a zero byte is followed by a
                // flag byte, where 0 adds nothing, bit 0x40 selects a 14-bit run length over a
                // 6-bit one, and bit 0x80 reads an explicit palette index instead of using entry
                // 0. Example: 00 8A 07 gives 10 pixels of palette[7], and 00 0A gives 10 of
                // palette[0].
                int colorIndex = this.objectBuffer.readUnsignedByte();
                if (colorIndex != 0) {
                    argbBitmapData[argbBitmapDataIndex++] = this.palette[colorIndex];
                } else {
                    int colorFlagIdx = this.objectBuffer.readUnsignedByte();
                    if (colorFlagIdx != 0) {
                        int runLength;
                        if ((colorFlagIdx & 64) == 0) {
                            runLength = colorFlagIdx & 63;
                        } else {
                            runLength = ((colorFlagIdx & 63) << 8) | this.objectBuffer.readUnsignedByte();
                        }
                        int runColor;
                        if ((colorFlagIdx & 128) == 0) {
                            runColor = this.palette[0];
                        } else {
                            runColor = this.palette[this.objectBuffer.readUnsignedByte()];
                        }
                        // Runs are clipped at the bitmap's end; pixels never reached keep the
                        // array's default 0.
                        int runEnd = Math.min(argbBitmapDataIndex + runLength, argbBitmapData.length);
                        Arrays.fill(argbBitmapData, argbBitmapDataIndex, runEnd, runColor);
                        argbBitmapDataIndex = runEnd;
                    }
                }
            }
            // The cue below scales by the page: regionX 360 on a 720-wide page gives position 0.5.
            Bitmap bitmap = Bitmap.createBitmap(argbBitmapData, this.objectWidth, this.objectHeight, Bitmap.Config.ARGB_8888);
            // Position and size are given as fractions of the page dimensions
            return new Cue.CueBuilder().setBitmap(bitmap).setPosition((float) this.regionX / this.pageWidth).setPositionAnchor(0).setLine((float) this.regionY / this.pageHeight, 0).setLineAnchor(0).setSize((float) this.objectWidth / this.pageWidth).setBitmapHeight((float) this.objectHeight / this.pageHeight).build();
        }

        /**
         * A fourth header byte with bit 0x80 starts a new object: a 24-bit length covering the 4
         * size bytes plus pixel data, then width and height, and objectBuffer is sized to the
         * pixel data; otherwise the bytes continue the current object. Example: length 104 sizes
         * the buffer to 100, a 61-byte segment copies 61 - 11 = 50 bytes, and a 54-byte
         * continuation copies the other 50.
         */
        public final void parseObject(ParsableByteArray data, int i) {
            if (i < 4) {
                return;
            }
            data.skipBytes(3);
            boolean hasDataFragment = (data.readUnsignedByte() & 128) != 0;
            int remainingBytes = i - 4;
            if (hasDataFragment) {
                if (remainingBytes < 7) {
                    return;
                }
                int dataLength = data.readUnsignedInt24();
                if (dataLength < 4) {
                    return;
                }
                this.objectWidth = data.readUnsignedShort();
                this.objectHeight = data.readUnsignedShort();
                this.objectBuffer.reset(dataLength - 4);
                remainingBytes = i - 11;
            }
            int positionAfterHeader = this.objectBuffer.getPosition();
            int bufferLimit = this.objectBuffer.limit();
            // The buffer's position records how much has arrived, which buildCue compares with the
            // limit; bytes beyond its room are skipped by parseSegment.
            if (positionAfterHeader < bufferLimit && remainingBytes > 0) {
                int bytesRead = Math.min(remainingBytes, bufferLimit - positionAfterHeader);
                data.readBytes(this.objectBuffer.getData(), positionAfterHeader, bytesRead);
                this.objectBuffer.setPosition(positionAfterHeader + bytesRead);
            }
        }

        public final void parsePage(ParsableByteArray pageData, int i) {
            // Needs 19 bytes: width, height, 11 skipped bytes, then region x and y; a shorter
            // segment leaves earlier values in place.
            if (i < 19) {
                return;
            }
            this.pageWidth = pageData.readUnsignedShort();
            this.pageHeight = pageData.readUnsignedShort();
            pageData.skipBytes(11);
            this.regionX = pageData.readUnsignedShort();
            this.regionY = pageData.readUnsignedShort();
        }

        public final void parseClut(ParsableByteArray clutData, int i) {
            // Accepts only 2 header bytes plus whole 5-byte entries: 12 bytes hold 12 / 5 = 2
            // entries. Zeroing first makes unlisted indexes 0.
            if (i % 5 != 2) {
                return;
            }
            clutData.skipBytes(2);
            Arrays.fill(this.palette, 0);

            int remainingData = i / 5;
            for (int offset = 0; offset < remainingData; offset++) {
                int clutEntryId = clutData.readUnsignedByte();
                int y = clutData.readUnsignedByte();
                int cr = clutData.readUnsignedByte();
                int cb = clutData.readUnsignedByte();
                int t = clutData.readUnsignedByte();
                // This next block is used to convert the YCbCr colour data to RGB colour data
                int r = (int) (y + (cr - 128) * 1.402d);
                int g = (int) (y - (cb - 128) * 0.34414d - (cr - 128) * 0.71414d);
                int b = (int) (y + (cb - 128) * 1.772d);
                // Clamping keeps each channel to one byte: y 255 with cr 255 gives r of about 433,
                // stored as 255. t becomes the alpha byte unchanged.
                this.palette[clutEntryId] = t << 24 | Util.constrainValue(r, 0, 255) << 16 | Util.constrainValue(g, 0, 255) << 8 | Util.constrainValue(b, 0, 255);
            }
            this.hasClut = true;
        }
    }
}
