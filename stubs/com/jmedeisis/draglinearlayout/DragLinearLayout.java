/*
 * Stand-in for com.jmedeisis.draglinearlayout.DragLinearLayout, a drag-to-reorder list that no
 * registry serves. Written from this app's calls: a vertical LinearLayout whose draggable children
 * follow the finger by their handle and swap places with a neighbour they pass.
 */
package com.jmedeisis.draglinearlayout;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.HashMap;
import java.util.Map;

public class DragLinearLayout extends LinearLayout {

    public interface OnViewSwapListener {
        void onSwap(View firstView, int firstPosition, View secondView, int secondPosition);
    }

    private final Map<View, View> handles = new HashMap<>();
    private final int touchSlop;
    private OnViewSwapListener swapListener;
    private ScrollView containerScrollView;
    private View candidate, dragged;
    private float downY, shift;

    public DragLinearLayout(Context context) {
        this(context, null);
    }

    public DragLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public void setOrientation(int orientation) {
        if (orientation != VERTICAL) throw new IllegalArgumentException("DragLinearLayout must be VERTICAL.");
        super.setOrientation(orientation);
    }

    public void setOnViewSwapListener(OnViewSwapListener swapListener) {
        this.swapListener = swapListener;
    }

    public void setContainerScrollView(ScrollView containerScrollView) {
        this.containerScrollView = containerScrollView;
    }

    public void addDragView(View child, View dragHandle) {
        addView(child);
        setViewDraggable(child, dragHandle);
    }

    public void setViewDraggable(View child, View dragHandle) {
        handles.put(child, dragHandle);
    }

    public void removeDragView(View child) {
        handles.remove(child);
        removeView(child);
    }

    /**
     * A press on a handle makes its child the candidate and claims the gesture from the parents
     * (a scroll container would otherwise take the move); the drag starts once the finger has moved
     * past the touch slop, so a plain tap on the handle still reaches it.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                candidate = childUnderHandle(event.getX(), event.getY());
                downY = event.getY();
                if (candidate != null) getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            case MotionEvent.ACTION_MOVE:
                if (candidate != null && Math.abs(event.getY() - downY) > touchSlop) {
                    startDrag();
                    return true;
                }
                return false;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                candidate = null;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                candidate = childUnderHandle(event.getX(), event.getY());
                downY = event.getY();
                return candidate != null;
            case MotionEvent.ACTION_MOVE:
                if (dragged == null && candidate != null && Math.abs(event.getY() - downY) > touchSlop) startDrag();
                if (dragged != null) onDrag(event.getY());
                return dragged != null || candidate != null;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean handled = dragged != null || candidate != null;
                // The child snaps back at once, whereas the real layout animates the drop.
                if (dragged != null) dragged.setTranslationY(0);
                dragged = candidate = null;
                return handled;
        }
        return false;
    }

    private View childUnderHandle(float x, float y) {
        Rect rect = new Rect();
        for (Map.Entry<View, View> entry : handles.entrySet()) {
            View handle = entry.getValue();
            if (entry.getKey().getParent() != this || handle.getVisibility() != VISIBLE) continue;
            handle.getDrawingRect(rect);
            offsetDescendantRectToMyCoords(handle, rect);
            if (rect.contains((int) x, (int) y)) return entry.getKey();
        }
        return null;
    }

    private void startDrag() {
        dragged = candidate;
        shift = 0;
    }

    /**
     * The dragged child swaps with a neighbour once it has moved past half of that neighbour's
     * height; it keeps following the finger from its new place.
     */
    private void onDrag(float y) {
        float offset = y - downY;
        int index = indexOfChild(dragged);
        if (offset - shift > 0 && index + 1 < getChildCount()) {
            View next = getChildAt(index + 1);
            if (offset - shift > next.getHeight() / 2f) {
                shift += next.getHeight();
                swap(index, index + 1);
            }
        } else if (offset - shift < 0 && index > 0) {
            View previous = getChildAt(index - 1);
            if (shift - offset > previous.getHeight() / 2f) {
                shift -= previous.getHeight();
                swap(index - 1, index);
            }
        }
        dragged.setTranslationY(offset - shift);
        scrollContainer();
    }

    private void swap(int firstPosition, int secondPosition) {
        View first = getChildAt(firstPosition), second = getChildAt(secondPosition);
        removeViewAt(secondPosition);
        // The neighbour jumps to its new place, whereas the real layout animates it there.
        addView(second, firstPosition);
        if (swapListener != null) swapListener.onSwap(first, firstPosition, second, secondPosition);
    }

    /**
     * Scrolls the container while the dragged child nears its top or bottom edge.
     */
    private void scrollContainer() {
        if (containerScrollView == null) return;
        Rect rect = new Rect();
        dragged.getDrawingRect(rect);
        rect.offset(0, (int) dragged.getTranslationY());
        containerScrollView.offsetDescendantRectToMyCoords(dragged, rect);
        int edge = containerScrollView.getHeight() / 8, visibleTop = containerScrollView.getScrollY();
        if (rect.top < visibleTop + edge) containerScrollView.smoothScrollBy(0, -edge);
        else if (rect.bottom > visibleTop + containerScrollView.getHeight() - edge) containerScrollView.smoothScrollBy(0, edge);
    }
}
