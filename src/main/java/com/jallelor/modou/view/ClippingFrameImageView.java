/*
 * Acts as a movable, resizable crop rectangle. Touch handling turns drags into a Rect stored in
 * frame, and the layout override applies that Rect on every later layout pass so the parent cannot
 * undo the user's placement. Resizing keeps the top-left corner fixed and changes width, deriving
 * height from the maximum's ratio. onDraw adds an outline and a corner handle over the image
 * content.
 */
package com.jallelor.modou.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The crop frame laid over the preview image in the same parent. Its starting size comes from
 * its (blank) bitmap. Dragging inside moves it; dragging the lower right corner resizes it,
 * keeping the ratio of setMaxWH and no larger than that. It always stays inside its parent, so
 * getLeft, getTop, getWidth and getHeight give the crop rectangle in preview pixels.
 */
public class ClippingFrameImageView extends AppCompatImageView {

    private final float density = getResources().getDisplayMetrics().density;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The touch zone for resizing is this 24dp square at the lower right; the drawn handle has
     * half its side.
     */
    private final int handleSize = (int) (24 * density);
    /** Where the user has put the frame; null until first touched, so the parent places it. */
    private Rect frame;
    private int maxWidth, maxHeight;
    private float lastX, lastY;
    private boolean resizing;

    public ClippingFrameImageView(Context context) {
        this(context, null);
    }

    public ClippingFrameImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
    }

    /** The largest frame allowed, which also sets the frame's width to height ratio. */
    public void setMaxWH(int width, int height) {
        maxWidth = width;
        maxHeight = height;
    }

    @Override
    public void layout(int l, int t, int r, int b) {
        if (frame != null) {
            // Once the user has moved or resized the frame, the bounds the parent proposes are
            // ignored.
            super.layout(frame.left, frame.top, frame.right, frame.bottom);
        } else {
            super.layout(l, t, r, b);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen coordinates are kept because the view moves under the finger, and
                // view-local coordinates would shift with each move.
                lastX = event.getRawX();
                lastY = event.getRawY();
                // The handle test uses view-local coordinates: the touch must be within handleSize
                // of both the right and the bottom edge.
                resizing = event.getX() > getWidth() - handleSize && event.getY() > getHeight() - handleSize;
                // Consuming DOWN is what makes the view receive the MOVE events that follow.
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - lastX, dy = event.getRawY() - lastY;
                lastX = event.getRawX();
                lastY = event.getRawY();
                View parent = (View) getParent();
                int l = getLeft(), t = getTop(), w = getWidth(), h = getHeight();
                if (resizing && maxWidth > 0 && maxHeight > 0) {
                    float ratio = (float) maxWidth / maxHeight;
                    // dy is converted to width units through the ratio, and the larger move wins:
                    // with a 400 by 300 maximum (ratio 1.33), dx 30 and dy 10 give 13.3, so w
                    // grows by 30.
                    float grow = Math.abs(dx) > Math.abs(dy * ratio) ? dx : dy * ratio;
                    // Largest width that fits maxWidth, the room to the parent's right edge, and
                    // the room to its bottom edge in width units; for l 100 and t 50 in a 600 by
                    // 500 parent: min(400, 500, 600) = 400.
                    int most = (int) Math.min(Math.min(maxWidth, parent.getWidth() - l), (parent.getHeight() - t) * ratio);
                    // Clamped between a quarter of maxWidth (capped at most) and most, so 200 + 30
                    // gives 230 and h becomes 172.
                    w = Math.max(Math.min((int) (w + grow), most), Math.min(maxWidth / 4, most));
                    h = (int) (w / ratio);
                } else {
                    // Reached also when setMaxWH was never called, so a corner drag then moves the
                    // frame. The frame stays inside the parent, and one wider than the parent is
                    // pinned at 0.
                    l = Math.max(0, Math.min((int) (l + dx), parent.getWidth() - w));
                    t = Math.max(0, Math.min((int) (t + dy), parent.getHeight() - h));
                }
                // Stored before layout is called, so the override lays out exactly this rect.
                frame = new Rect(l, t, l + w, t + h);
                layout(l, t, l + w, t + h);
                invalidate();
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth(), h = getHeight();
        float stroke = 2 * density;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        // Inset by half the stroke so the whole outline lies inside the view rather than half of
        // it past the bounds.
        canvas.drawRect(stroke / 2, stroke / 2, w - stroke / 2, h - stroke / 2, paint);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(w - handleSize / 2f, h - handleSize / 2f, w, h, paint);
    }
}
