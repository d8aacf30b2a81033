/*
 * Clips the ImageView's drawing to a circle fitted into the padded content area; the path is
 * rebuilt only when the size changes.
 */
package com.jallelor.modou.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * An ImageView whose content is cropped to fill a circle (avatars).
 */
public class CircleImageView extends AppCompatImageView {

    private final Path circle = new Path();

    public CircleImageView(Context context) {
        this(context, null);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Set after super has read the layout attributes, so a scaleType from XML is overridden;
        // center crop fills the square the circle sits in.
        setScaleType(ScaleType.CENTER_CROP);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float cw = w - getPaddingLeft() - getPaddingRight(), ch = h - getPaddingTop() - getPaddingBottom();
        circle.reset();
        // Centred in the content box with radius half its smaller side: 100 by 80 with no padding
        // gives centre (50, 40) and radius 40.
        circle.addCircle(getPaddingLeft() + cw / 2, getPaddingTop() + ch / 2, Math.min(cw, ch) / 2, Path.Direction.CW);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Saving and restoring keeps the clip from affecting anything drawn after the image.
        int save = canvas.save();
        canvas.clipPath(circle);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
