package com.d.imptools.utilities;

import android.graphics.Rect;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.d.imptools.AppTestBase;
import com.d.imptools.R;


import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Tabs, drags, restarts and the app's own save threads for the utilities tests.
 */
public abstract class UtilitiesTestBase extends AppTestBase {

    /** Taps a tab of the utilities page and lets the pager settle and lay its pages out. */
    protected void openTab(int position) {
        ((TabLayout) activity.findViewById(R.id.TabLayout_tabs)).getTabAt(position).select();
        idleFor(1000);
    }

    /** Drags the first row of a DragLinearLayout by its handle down past the second row. */
    protected static void dragFirstDown(ViewGroup list) {
        View handle = list.getChildAt(0).findViewById(R.id.imageView_icon_drag);
        Rect rect = new Rect();
        handle.getDrawingRect(rect);
        list.offsetDescendantRectToMyCoords(handle, rect);
        float x = rect.centerX(), y = rect.centerY(), height = list.getChildAt(1).getHeight();
        touch(list, MotionEvent.ACTION_DOWN, x, y);
        touch(list, MotionEvent.ACTION_MOVE, x, y + height / 4);
        touch(list, MotionEvent.ACTION_MOVE, x, y + height);
        touch(list, MotionEvent.ACTION_UP, x, y + height);
        idle();
    }

    protected static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** A tap on a SeekBar at a fraction of its width, as a finger does. */
    protected static void tapBar(View bar, float fraction) {
        touch(bar, MotionEvent.ACTION_DOWN, bar.getWidth() * fraction, bar.getHeight() / 2f);
        touch(bar, MotionEvent.ACTION_UP, bar.getWidth() * fraction, bar.getHeight() / 2f);
        idle();
    }

    /** Each row's shown texts joined, in list order. */
    protected static List<String> rows(ViewGroup list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            StringBuilder row = new StringBuilder();
            for (String text : texts(list.getChildAt(i))) row.append(text);
            rows.add(row.toString());
        }
        return rows;
    }

    protected static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
