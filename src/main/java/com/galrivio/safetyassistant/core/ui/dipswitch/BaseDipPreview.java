/*
 * Draws DIP switches as a Drawable layered over the ImageView's picture, or as its only picture
 * when the view has none. setDipValue, select and setKeyEnabled store per-key state and invalidate
 * that layer. draw then asks the definition which key owns each switch position and whether the
 * stored value turns that switch on. Subclasses give the blocks and may move, resize or mark the
 * rows.
 */
package com.galrivio.safetyassistant.core.ui.dipswitch;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.widget.ImageView;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;

/**
 * Draws the switch blocks of a preview over the image of its ImageView: one row of switches per
 * block, each switch with its knob up (on) or down (off).
 */
public abstract class BaseDipPreview implements DipPreview {

    protected final DipSwitchDefinition definition;
    private final DipPreviewFactory factory;
    /**
     * Last value set per key; a key never set draws all its switches off.
     */
    private final Map<DipSwitchKey, Integer> values = new EnumMap<>(DipSwitchKey.class);
    private final Set<DipSwitchKey> disabled = EnumSet.noneOf(DipSwitchKey.class);
    private boolean interactive = true;
    protected final Drawable switches = new SwitchesDrawable();

    protected BaseDipPreview(ImageView imageView, DipPreviewFactory factory, DipSwitchDefinition definition) {
        this.factory = factory;
        this.definition = definition;
        Drawable image = imageView.getDrawable();
        // The image must already be on the view; a later setImageDrawable on the view would drop
        // the switches layer.
        imageView.setImageDrawable(image == null ? switches : new LayerDrawable(new Drawable[]{image, switches}));
    }

    /**
     * The blocks shown, from top to bottom.
     */
    protected abstract DipSwitchKey.Block[] getBlocks();

    /**
     * Share of the image's height the switch rows take.
     */
    protected float getSwitchesHeight() {
        return 0.5f;
    }

    /**
     * Share of the image's height above the switch rows: by default they are centered.
     */
    protected float getSwitchesTop() {
        // With the default height of 0.5, the rows start at 0.25 of the image height.
        return (1 - getSwitchesHeight()) / 2;
    }

    /**
     * Whether the switch is marked.
     */
    protected boolean isMarked(DipSwitchKey.Block block, int switchIndex) {
        return false;
    }

    /**
     * A preview that is not interactive shows every key enabled.
     */
    public void setInteractive(boolean interactive) {
        this.interactive = interactive;
        switches.invalidateSelf();
    }

    @Override
    public void setDipValue(DipSwitchKey key, int dipValue) {
        values.put(key, dipValue);
        switches.invalidateSelf();
    }

    @Override
    public void select(DipSwitchKey key, int dipValue) {
        // Picking an option is shown exactly like a set value.
        setDipValue(key, dipValue);
    }

    @Override
    public void setKeyEnabled(DipSwitchKey key, boolean enabled) {
        if (enabled) {
            disabled.remove(key);
        } else {
            disabled.add(key);
        }
        switches.invalidateSelf();
    }

    private class SwitchesDrawable extends Drawable {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        @Override
        public void draw(Canvas canvas) {
            Rect bounds = getBounds();
            DipSwitchKey.Block[] blocks = getBlocks();
            // Every block gets an equal row: with two blocks and the default half height, each row
            // takes a quarter of the image.
            float rowHeight = bounds.height() * getSwitchesHeight() / blocks.length;
            float top = bounds.top + bounds.height() * getSwitchesTop();
            for (DipSwitchKey.Block block : blocks) {
                // Every switch gets an equal share of the row: 8 switches across 400 px give 50 px
                // slots.
                float width = (float) bounds.width() / block.getSwitchCount();
                for (int i = 0; i < block.getSwitchCount(); i++) {
                    DipSwitchKey key = definition.getKeyAt(block, i);
                    // A switch is on only when a key owns the position, that key has a value and
                    // the definition says the value turns switch i on.
                    boolean on = key != null && values.containsKey(key) && definition.isOn(key, values.get(key), i);
                    // The slot is inset by 20% of the switch width on each side and 10% of the row
                    // height top and bottom: switch 0 with 50 px width spans 10 to 40 px.
                    RectF slot = new RectF(bounds.left + width * (i + 0.2f), top + rowHeight * 0.1f, bounds.left + width * (i + 0.8f), top + rowHeight * 0.9f);
                    // Positions without a key are always faded; disabled keys are faded only while
                    // the preview is interactive.
                    int alpha = key == null || (interactive && disabled.contains(key)) ? 90 : 255;
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(Color.WHITE);
                    paint.setAlpha(alpha);
                    canvas.drawRect(slot, paint);
                    paint.setColor(key == null ? Color.GRAY : factory.getSwitchColor());
                    paint.setAlpha(alpha);
                    float half = slot.height() / 2;
                    // The colored knob fills the upper half of the slot when on and the lower half
                    // when off.
                    canvas.drawRect(slot.left, on ? slot.top : slot.top + half, slot.right, on ? slot.top + half : slot.bottom, paint);
                    if (isMarked(block, i)) {
                        paint.setStyle(Paint.Style.STROKE);
                        paint.setStrokeWidth(4f);
                        paint.setColor(Color.RED);
                        canvas.drawRect(slot, paint);
                    }
                }
                // Moves down one row for the next block.
                top += rowHeight;
            }
        }

        /**
         * The layer ignores outside alpha and color filters; its transparency comes only from each
         * key's state.
         */
        @Override
        public void setAlpha(int alpha) {
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
