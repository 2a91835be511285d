/*
 * Holds Sprite, a bitmap object for the game surface. A sprite scales its resource image once,
 * renders the image, border and title into a cache bitmap in refresh, and draws that cache at its
 * position. contains tests touches against the same rectangle. attachTo passes in the scene's draw
 * and touch lists, and addButton puts child sprites into both.
 */
package com.jalbevex.numbermatchinggame;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.jalbevex.numbermatchinggame.Helpers.ActionHandler;
import com.jalbevex.numbermatchinggame.Helpers.ActionListener;
import com.jalbevex.numbermatchinggame.Helpers.ArgumentBundle;
import com.jalbevex.numbermatchinggame.Helpers.Cursor;
import com.jalbevex.numbermatchinggame.Helpers.LocalizedText;

public class SpriteScene {
    /**
     * A bitmap drawn at its position, with an optional border and title lines, kept in a cached
     * bitmap that is rebuilt while dirty.
     */
    public static class Sprite {
        /** Drawing order (higher is drawn later) and hit-test order (lower is tested first). */
        public int spriteZ, touchZ;
        /** Where the title's first line starts, inside the sprite. */
        public int posX, posY;
        public LocalizedText title;
        /**
         * Starts true. setBorder sets it and update clears it, while refresh neither reads nor
         * clears it.
         */
        public boolean dirty = true;
        public ActionHandler downHandler, upHandler;
        private Bitmap image, cache;
        private int x, y;
        private final int width, height;
        private float borderWidth;
        private int borderColor;
        private boolean done;
        private ArgumentBundle<Sprite> spriteList, touchList;

        public Sprite(int resId, int width, int height) {
            this.width = width;
            this.height = height;
            Bitmap source = BitmapFactory.decodeResource(AppState.getInstance().resources, resId);
            // Scaled to exactly width by height, whatever the source's aspect ratio, with
            // filtering to smooth the scaled pixels.
            image = Bitmap.createScaledBitmap(source, width, height, true);
        }

        /** Remembers the scene's lists for its buttons and puts itself in the hit-test list. */
        public void attachTo(ArgumentBundle<Sprite> spriteList, ArgumentBundle<Sprite> touchList) {
            this.spriteList = spriteList;
            this.touchList = touchList;
            // Only the hit-test list gains this sprite, so the caller adds it to the draw list
            // itself.
            touchList.add(this);
        }

        public void setBorder(float width, int color) {
            borderWidth = width;
            borderColor = color;
            dirty = true;
        }

        /** A child drawn above this sprite and, with the default touchZ 0, hit-tested first. */
        public Sprite addButton(int resId, int width, int height) {
            Sprite button = new Sprite(resId, width, height);
            // One above the parent, so the button is drawn over it.
            button.spriteZ = spriteZ + 1;
            // attachTo must have run on this sprite first, since the button shares its lists.
            button.attachTo(spriteList, touchList);
            spriteList.add(button);
            return button;
        }

        public void setPosition(int x, int y) {
            this.x = x;
            // Position matters only in drawCached and contains, so moving needs no rebuild and
            // does not set dirty.
            this.y = y;
        }

        public int getWidth() {
            return width;
        }

        /** A tap (the touch's release) runs the listener. */
        public void setOnTap(ActionListener listener) {
            // Replaces any earlier tap handler and leaves downHandler as it is.
            upHandler = new ActionHandler();
            upHandler.listener = listener;
        }

        public boolean contains(int touchX, int touchY) {
            // The range is half-open on the right and bottom: at x 10 and width 100, touchX 10 to
            // 109 hits and 110 misses.
            return touchX >= x && touchX < x + width && touchY >= y && touchY < y + height;
        }

        public void update() {
            dirty = false;
        }

        /** Rebuilds the cached bitmap: the image, the border and the title lines. */
        public void refresh() {
            cache = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(cache);
            canvas.drawBitmap(image, 0, 0, null);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            if (borderWidth > 0) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(borderWidth);
                paint.setColor(borderColor);
                // The stroke is centred on the rectangle's edge, so insetting by half keeps it
                // inside the bitmap: a border of 4 runs from 2 to width - 2.
                float half = borderWidth / 2;
                canvas.drawRect(half, half, width - half, height - half, paint);
            }
            if (title != null) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(Color.BLACK);
                // Text size follows the sprite's height, so a sprite 680 pixels tall gets 20-pixel
                // text.
                paint.setTextSize(height / 34.0F);
                Cursor line = new Cursor();
                for (String text; (text = title.next(line)) != null; )
                    canvas.drawText(text, posX, posY + (line.index - 1) * paint.getFontSpacing(), paint);
            }
        }

        public void drawCached(Canvas canvas) {
            // refresh must have run first, since cache is null until then.
            canvas.drawBitmap(cache, x, y, null);
        }

        /** A frame with nothing changed draws the cache as it stands. */
        public void draw(Canvas canvas) {
            drawCached(canvas);
        }

        public boolean isDone() {
            return done;
        }

        public void release() {
            // Sets done before recycling, so isDone reports the release. Afterwards neither draw
            // nor refresh may run, because the bitmaps are recycled.
            done = true;
            image.recycle();
            if (cache != null)
                cache.recycle();
        }
    }
}
