// Stand-in for the media library's Cue, which no registry here serves: a bitmap cue, with its
// position, line and size as fractions of the page.
package text;

import android.graphics.Bitmap;

public final class Cue {
    public final Bitmap bitmap;
    public final float position;
    public final int positionAnchor;
    public final float line;
    public final int lineType;
    public final int lineAnchor;
    public final float size;
    public final float bitmapHeight;

    private Cue(CueBuilder builder) {
        bitmap = builder.bitmap;
        position = builder.position;
        positionAnchor = builder.positionAnchor;
        line = builder.line;
        lineType = builder.lineType;
        lineAnchor = builder.lineAnchor;
        size = builder.size;
        bitmapHeight = builder.bitmapHeight;
    }

    public static final class CueBuilder {
        /**
         * Unset fields stay 0 here, where the library's builder starts them at its unset markers,
         * so an unset line or size reads as 0.
         */
        private Bitmap bitmap;
        private float position;
        private int positionAnchor;
        private float line;
        private int lineType;
        private int lineAnchor;
        private float size;
        private float bitmapHeight;

        public CueBuilder setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
            return this;
        }

        public CueBuilder setPosition(float position) {
            this.position = position;
            return this;
        }

        public CueBuilder setPositionAnchor(int positionAnchor) {
            this.positionAnchor = positionAnchor;
            return this;
        }

        public CueBuilder setLine(float line, int lineType) {
            this.line = line;
            this.lineType = lineType;
            return this;
        }

        public CueBuilder setLineAnchor(int lineAnchor) {
            this.lineAnchor = lineAnchor;
            return this;
        }

        public CueBuilder setSize(float size) {
            this.size = size;
            return this;
        }

        public CueBuilder setBitmapHeight(float bitmapHeight) {
            this.bitmapHeight = bitmapHeight;
            return this;
        }

        public Cue build() {
            // Builds a cue even with no bitmap, where the library requires text or a bitmap.
            return new Cue(this);
        }
    }
}
