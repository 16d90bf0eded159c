package com.d.imptools.utilities;

import android.support.design.widget.TabLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.d.imptools.AppTestBase;
import com.d.imptools.R;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Tabs, drags, restarts and the app's own save threads for the utilities tests.
 */
public abstract class UtilitiesTestBase extends AppTestBase {

    protected void click(int id) {
        activity.findViewById(id).performClick();
        // Idles so that work posted by the click runs before the caller asserts.
        idle();
    }

    /** Taps a tab of the utilities page and lets the pager settle and lay its pages out. */
    protected void openTab(int position) {
        ((TabLayout) activity.findViewById(R.id.TabLayout_tabs)).getTabAt(position).select();
        // One second of looper time lets the pager's scroll finish.
        idleFor(1000);
    }

    /** A tap on a SeekBar at a fraction of its width, as a finger does. */
    protected static void tapBar(View bar, float fraction) {
        // DOWN and UP land on the same point. A fraction of 0 hits the left edge and 1 the right,
        // and half the height keeps the touch inside the bar.
        touch(bar, MotionEvent.ACTION_DOWN, bar.getWidth() * fraction, bar.getHeight() / 2f);
        touch(bar, MotionEvent.ACTION_UP, bar.getWidth() * fraction, bar.getHeight() / 2f);
        idle();
    }

    /** Each row's shown texts joined, in list order. */
    protected static List<String> rows(ViewGroup list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            StringBuilder row = new StringBuilder();
            // A row's texts are joined with no separator.
            for (String text : texts(list.getChildAt(i))) row.append(text);
            rows.add(row.toString());
        }
        return rows;
    }

    /**
     * With the app's file of that name made a folder, so that writing it fails: the app is
     * started, a tab's list dragged, and the toast the save thread leaves is returned.
     */
    protected String toastOfAFailedSave(String file, int tab, int listId) throws Exception {
        // A folder under the file's name makes opening it for writing fail. It is made before
        // start, so it is there before any save.
        new File(RuntimeEnvironment.getApplication().getFilesDir(), file).mkdirs();
        start();
        openTab(tab);
        dragFirstDown((ViewGroup) activity.findViewById(listId));
        // The save runs on an app thread. Wait for it, then idle so its toast, posted to the main
        // looper, is shown.
        awaitAppThreads();
        idle();
        // With no toast this returns "null", which fails the caller's comparison.
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    /** A field of owner's class or of a class it extends. */
    protected static Object field(Object owner, String name) throws Exception {
        // Searches from the runtime class upward, so a subclass field hides a superclass field of
        // the same name.
        for (Class<?> type = owner.getClass(); type != null; type = type.getSuperclass())
            for (Field field : type.getDeclaredFields())
                if (field.getName().equals(name)) {
                    // Needed to read private fields.
                    field.setAccessible(true);
                    return field.get(owner);
                }
        throw new NoSuchFieldException(name);
    }
}
