/*
 * A horizontally scrolling row. During down and move events it scrolls normally and notifies the
 * listener. On up or cancel it snaps either fully open to the delete view's width or back to
 * closed, and reports onVisible or onGone. While disabled it refuses all touches.
 */
package com.calrovik.kabala.android.transfer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

/**
 * A row that slides left to reveal its delete text. Its child holds the screen-wide
 * lay_container followed by the delete view.
 */
public class SlidingDeleteView extends HorizontalScrollView {

    public interface OnDeleteViewStateChangedListener {
        void onVisible();

        void onGone();

        void onDownOrMove();
    }

    private boolean enable = true;
    private OnDeleteViewStateChangedListener listener = null;

    public SlidingDeleteView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public void setOnDeleteViewStateChangedListener(OnDeleteViewStateChangedListener listener) {
        this.listener = listener;
    }

    public void setDeleteViewGone() {
        // onGone is reported even when the row is already closed.
        smoothScrollTo(0, 0);
        if (listener != null) {
            listener.onGone();
        }
    }

    private int getDeleteViewWidth() {
        ViewGroup row = (ViewGroup) getChildAt(0);
        // This is the width of the last child inside the single content child. It is 0 before
        // layout.
        return row.getChildAt(row.getChildCount() - 1).getWidth();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!enable) {
            // Returning false declines the gesture, so the row does not scroll.
            return false;
        }
        int action = ev.getAction();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            if (listener != null) {
                listener.onDownOrMove();
            }
            return super.onTouchEvent(ev);
        }
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // 滑过删除按钮一半时展开，否则收起
            if (getScrollX() >= getDeleteViewWidth() / 2) {
                // Using half the width: with a 200-pixel delete view, scrollX 100 opens to 200,
                // and 99 closes.
                smoothScrollTo(getDeleteViewWidth(), 0);
                if (listener != null) {
                    listener.onVisible();
                }
            } else {
                setDeleteViewGone();
            }
            // The up event is consumed without calling super, so the scroll view does not start a
            // fling that would undo the snap.
            return true;
        }
        return super.onTouchEvent(ev);
    }
}
