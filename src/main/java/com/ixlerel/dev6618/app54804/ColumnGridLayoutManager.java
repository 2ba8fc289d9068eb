/*
 * Picks a GridLayoutManager column count from the attached RecyclerView's width so that each
 * column stays close to a reference width. Each attach starts from the constructor's count, and if
 * the view has no width yet a one-shot layout listener repeats the computation once it does. The
 * view is held weakly and dropped on detach, after which the computation falls back to the count
 * it is given.
 */
package com.ixlerel.dev6618.app54804;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

public class ColumnGridLayoutManager extends GridLayoutManager {

    /**
     * Keeps the last value passed to setSpanCount. The constructor's count is kept separately and
     * used as the starting count for each computation.
     */
    protected int spanCount;
    protected WeakReference<RecyclerView> recyclerViewRef;
    private final int baseSpanCount;

    public ColumnGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
        recyclerViewRef = new WeakReference<>(null);
        baseSpanCount = spanCount;
    }

    /**
     * Returns defaultCount unchanged when no view is attached, when the view has no width yet, or
     * when adaptive columns are off.
     */
    protected final int computeSpanCount(int defaultCount) {
        RecyclerView recyclerView = recyclerViewRef.get();
        if (recyclerView == null) {
            return defaultCount;
        }
        // Width 0 means no layout has happened yet; the listener recomputes after layout, and the
        // default is used until then.
        if (recyclerView.getWidth() == 0) {
            recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new SpanCountListener(recyclerView));
            return defaultCount;
        }
        Context context = recyclerView.getContext();
        if (ThemeUtils.useAdaptiveColumns(context)) {
            int recyclerViewWidth = recyclerView.getWidth();
            // The target column width is the reference width split into defaultCount columns, e.g.
            // 720 / 2 = 360.
            int idealColumnWidth = ThemeUtils.getReferenceWidth(context) / defaultCount;
            // find optimum column count
            int optOffset = 0, optimum = defaultCount, optDiff = Integer.MAX_VALUE, lastDiff = Integer.MAX_VALUE;
            // Tries defaultCount up to defaultCount + 8 and stops once the gap grows, so the
            // result is never below defaultCount. Example: width 1080, ideal 360, defaultCount 2:
            // 2 gives 540 (gap 180), 3 gives 360 (gap 0, optimum), 4 gives 270 (gap 90 > 0, stop),
            // so 3 is returned.
            for (final int offsetMax = 9; optOffset < offsetMax; ++optOffset) {
                final int current = defaultCount + optOffset;
                final int diff = Math.abs(recyclerViewWidth / current - idealColumnWidth);
                if (diff < optDiff) {
                    optDiff = diff;
                    optimum = current;
                } else if (diff > lastDiff) {
                    break;
                }
                lastDiff = diff;
            }
            return optimum;
        } else {
            recyclerView.getWidth();
        }

        return defaultCount;
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        recyclerViewRef = new WeakReference<>(view);
        // Each attach starts from the constructor's count, not from the last computed one.
        setSpanCount(computeSpanCount(baseSpanCount));
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(view, recycler);
        recyclerViewRef = new WeakReference<>(null);
    }

    @Override
    public void setSpanCount(int spanCount) {
        super.setSpanCount(spanCount);
        this.spanCount = spanCount;
    }

    protected final class SpanCountListener implements ViewTreeObserver.OnGlobalLayoutListener {
        private RecyclerView recyclerView;

        public SpanCountListener(RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
        }

        @Override
        public final void onGlobalLayout() {
            // Removes itself first so it runs once per registration; removeGlobalOnLayoutListener
            // is used below Jelly Bean, where removeOnGlobalLayoutListener is not available. It
            // then recomputes from the constructor's count and applies it to the view's layout
            // manager.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                this.recyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            } else {
                this.recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }

            ((GridLayoutManager) this.recyclerView.getLayoutManager()).setSpanCount(computeSpanCount(baseSpanCount));
        }
    }
}
