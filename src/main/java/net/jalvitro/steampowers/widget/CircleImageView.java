/*
 * Each draw clips the canvas to a centred circle whose diameter is the shorter side, lets
 * NetworkImageView draw the image, then restores the canvas. A 200 by 100 view gets a circle of
 * radius 50 centred at (100, 50).
 */
package net.jalvitro.steampowers.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

/**
 * A NetworkImageView drawn inside the largest circle that fits its bounds.
 */
public class CircleImageView extends NetworkImageView {

    /**
     * One Path reused on every draw, so onDraw allocates nothing; it is reset before each use.
     */
    private final Path clip = new Path();

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(), h = getHeight();
        clip.reset();
        clip.addCircle(w / 2, h / 2, Math.min(w, h) / 2, Path.Direction.CW);
        // save and restore bracket the clip so it does not carry over into later drawing on the
        // same canvas.
        canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restore();
    }
}
