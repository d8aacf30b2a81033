/*
 * Turns pages with a main-looper Handler whose single message, what 0, turns one page and then
 * posts itself again. The loop runs until stopAutoScroll or detaching removes the pending message.
 * Touch handling pauses the loop while a finger is down and resumes it on release, and can react
 * to drags past the first or last page. The autoScroll flag survives detaching, so reattaching
 * resumes the loop.
 */
package com.jallelor.modou.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * A ViewPager that turns its pages by itself every interval once startAutoScroll is called.
 */
public class AutoSwipeViewPager extends ViewPager {

    /** Directions for setDirection. */
    public static final int LEFT = 0;
    public static final int RIGHT = 1;
    /** What a swipe past the first or last page does, for setSlideBorderMode. */
    public static final int SLIDE_BORDER_MODE_NONE = 0;
    public static final int SLIDE_BORDER_MODE_CYCLE = 1;
    public static final int SLIDE_BORDER_MODE_TO_PARENT = 2;

    /**
     * Milliseconds between turns, read each time the next turn is posted, so a new interval
     * applies after the pending turn fires.
     */
    private long interval = 1500;
    private int direction = RIGHT;
    private boolean cycle = true;
    private boolean stopScrollWhenTouch = true;
    private int slideBorderMode = SLIDE_BORDER_MODE_NONE;
    private boolean borderAnimation = true;
    private boolean autoScroll;
    /**
     * Set only when a touch paused a running loop, so releasing a touch never starts a loop that
     * was not running.
     */
    private boolean stoppedByTouch;
    private float downX;
    /**
     * Field initialisers run after the super constructor, so getContext already returns the
     * context here.
     */
    private final int touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();

    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            scrollOnce();
            // Posts again even when scrollOnce turned nothing, such as with one page or at an end
            // with cycle off, so the loop keeps ticking.
            sendEmptyMessageDelayed(0, interval);
        }
    };

    public AutoSwipeViewPager(Context context) {
        super(context);
    }

    public AutoSwipeViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startAutoScroll() {
        autoScroll = true;
        // Clearing first keeps repeated starts from stacking several loops that would turn pages
        // faster than interval.
        handler.removeMessages(0);
        handler.sendEmptyMessageDelayed(0, interval);
    }

    public void stopAutoScroll() {
        autoScroll = false;
        handler.removeMessages(0);
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    /** LEFT or RIGHT. */
    public void setDirection(int direction) {
        this.direction = direction;
    }

    /** Whether auto scrolling wraps around from the last page to the first (or back). */
    public void setCycle(boolean cycle) {
        this.cycle = cycle;
    }

    public void setStopScrollWhenTouch(boolean stopScrollWhenTouch) {
        this.stopScrollWhenTouch = stopScrollWhenTouch;
    }

    /** One of the SLIDE_BORDER_MODE_ constants. */
    public void setSlideBorderMode(int slideBorderMode) {
        this.slideBorderMode = slideBorderMode;
    }

    /** Whether wrapping around from one end to the other is animated. */
    public void setBorderAnimation(boolean borderAnimation) {
        this.borderAnimation = borderAnimation;
    }

    private void scrollOnce() {
        int count = getAdapter() == null ? 0 : getAdapter().getCount();
        if (count <= 1) return;
        int next = getCurrentItem() + (direction == LEFT ? -1 : 1);
        // With 5 pages, RIGHT and current 4, next is 5 == count: cycle wraps to 0, animated as
        // borderAnimation says, and otherwise the pager stays on 4.
        if (next < 0) {
            if (cycle) setCurrentItem(count - 1, borderAnimation);
        } else if (next == count) {
            if (cycle) setCurrentItem(0, borderAnimation);
        } else {
            // Ordinary one-page steps are always animated.
            setCurrentItem(next, true);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (stopScrollWhenTouch) {
            if (action == MotionEvent.ACTION_DOWN && autoScroll) {
                stoppedByTouch = true;
                // stopAutoScroll clears autoScroll, so only stoppedByTouch remembers that the loop
                // must resume.
                stopAutoScroll();
            } else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && stoppedByTouch) {
                stoppedByTouch = false;
                // The first turn after release comes a full interval later.
                startAutoScroll();
            }
        }
        if (slideBorderMode != SLIDE_BORDER_MODE_NONE) {
            // downX anchors the whole gesture; each move is compared with it, and touchSlop
            // ignores small jitters.
            if (action == MotionEvent.ACTION_DOWN) downX = ev.getX();
            int count = getAdapter() == null ? 0 : getAdapter().getCount();
            int current = getCurrentItem();
            if (action == MotionEvent.ACTION_MOVE && count > 1
                    && ((current == 0 && ev.getX() > downX + touchSlop) || (current == count - 1 && ev.getX() < downX - touchSlop))) {
                if (slideBorderMode == SLIDE_BORDER_MODE_TO_PARENT) {
                    // Lets the parent intercept again, so a drag past either end can go to an
                    // enclosing scrolling view.
                    getParent().requestDisallowInterceptTouchEvent(false);
                } else {
                    // Jumps to the opposite end: with 4 pages, 0 goes to 3 and 3 goes to 0.
                    setCurrentItem(count - current - 1, borderAnimation);
                }
            }
        }
        // The event always reaches ViewPager as well, which does the normal paging.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts only if a loop was running when the view was detached.
        if (autoScroll) startAutoScroll();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Only the pending message is dropped; autoScroll stays set for onAttachedToWindow.
        handler.removeMessages(0);
        super.onDetachedFromWindow();
    }
}
