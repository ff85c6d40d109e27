/*
 * Horizontal, non-reversed list whose smoothScrollToPosition builds its own LinearSmoothScroller.
 * That scroller multiplies the milliseconds-per-pixel speed by factor. With a factor of 2 each
 * pixel takes twice as long, so a 500-pixel scroll lasts twice its default time.
 */
package net.jalvitro.steampowers.mixed;

import android.content.Context;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Horizontal list whose smooth scrolls run factor times slower than the default.
 */
public class VariableScrollSpeedLinearLayoutManager extends LinearLayoutManager {

    private final float factor;

    public VariableScrollSpeedLinearLayoutManager(Context context, float factor) {
        super(context, HORIZONTAL, false);
        this.factor = factor;
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        LinearSmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // The value is not checked: a factor above 1 slows scrolls and one below 1 speeds
                // them up.
                return super.calculateSpeedPerPixel(displayMetrics) * factor;
            }
        };
        // The target is set before startSmoothScroll, which starts the scroller moving towards it.
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }
}
