/*
 * Reads a tint color or color state list from the TintableImageView styleable attributes and
 * applies it to the image as a color filter. Both constructors go through loadAttributes, which
 * stores tintList and then calls applyTint. drawableStateChanged recomputes the color so stateful
 * tints follow pressed or focused states. setTintList replaces the list and mode at runtime, and a
 * null list clears the filter.
 */
package com.ixlerel.dev6618.app54804;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.TintTypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

public class TintableImageView extends ImageView {

    /**
     * Null means no tint. applyTint, drawableStateChanged and setTintList all read it.
     */
    private ColorStateList tintList;
    private PorterDuff.Mode tintMode = PorterDuff.Mode.SRC_IN;

    public TintableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadAttributes(context, attrs, 0);
    }

    public TintableImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadAttributes(context, attrs, defStyleAttr);
    }

    private void applyTint() {
        if (tintList != null) {
            // Picks the color for the current drawable state, with 0 (transparent) as the default
            // when no state matches.
            int color = tintList.getColorForState(getDrawableState(), 0);
            setColorFilter(color, tintMode);
        }
    }

    private void loadAttributes(Context context, AttributeSet attrs, int defStyle) {
        if (context != null) {
            try {
                // If a resource is missing, the exception is swallowed and tintList keeps whatever
                // it held before.
                TintTypedArray array = TintTypedArray.obtainStyledAttributes(context, attrs,
                        R.styleable.TintableImageView, defStyle, 0);
                // A referenced resource is resolved through AppCompatResources; otherwise a
                // literal color value is read directly.
                int tintColorResourceId = array.getResourceId(0, 0);

                tintList = tintColorResourceId != 0
                        ? AppCompatResources.getColorStateList(context, tintColorResourceId)
                        : array.getColorStateList(0);

                array.recycle();

                // apply tint
                applyTint();

            } catch (Resources.NotFoundException ignored) {
            }
        }
    }

    public final void setTintList(ColorStateList tintList, PorterDuff.Mode tintMode) {
        this.tintList = tintList;
        this.tintMode = tintMode;

        if (this.tintList != null) {
            int color = tintList.getColorForState(getDrawableState(), 0);
            super.setColorFilter(color, tintMode);
            invalidate();
        } else {
            super.clearColorFilter();
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();

        // Only stateful lists need recomputing, because a single color was already applied once.
        if (this.tintList != null && this.tintList.isStateful()) {
            applyTint();
        }
    }
}
