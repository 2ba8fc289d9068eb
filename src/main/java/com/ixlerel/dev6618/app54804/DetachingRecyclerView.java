/*
 * A RecyclerView that lets go of its adapter each time it is detached from its window. The three
 * constructors only pass their arguments on to the matching RecyclerView constructors.
 */
package com.ixlerel.dev6618.app54804;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class DetachingRecyclerView extends RecyclerView {
    public DetachingRecyclerView(Context context) {
        super(context);
    }

    public DetachingRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DetachingRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The superclass detach runs first. Only then is the adapter swapped for null, with its
     * existing views removed and recycled.
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // drop the adapter so its item views are released together with this view
        swapAdapter(null, true);
    }
}
