/*
 * Prints the app's start as text instead of asserting anything. The optional system property
 * "section" becomes the "d.fragment" launch extra. The hello screen is printed after create and
 * start, before postCreate and resume run. The test then resumes the activity and polls the main
 * looper every 50 ms, at most 600 times (about 30 s), until the hello screen has been replaced. It
 * prints the name of the fragment the app lands on, its texts, and then the drawer tip.
 */
package com.d.imptools;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start in its host, Robolectric: `mvn -q test -Dtest=StartApp [-Dsection=NAME]`.
 * Prints the hello screen, then the screen the app lands on, as visible texts. NAME is passed as
 * the "d.fragment" launch extra.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        if (System.getProperty("section") != null) intent.putExtra("d.fragment", System.getProperty("section"));
        // Only create and start run here, so the first print shows the hello screen as it is
        // before resume.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).create().start();
        MainActivity activity = controller.get();
        System.out.println("== hello screen");
        print(activity.findViewById(R.id.main_fragment));
        controller.postCreate(null).resume().visible();
        // If the hello screen is still shown after the last try, the loop ends without failing and
        // prints it as the landing screen.
        for (int i = 0; i < 600 && current(activity) instanceof HelloScreenFragment; i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
        shadowOf(getMainLooper()).idle();
        System.out.println("== " + current(activity).getClass().getSimpleName());
        print(activity.findViewById(R.id.main_fragment));
        System.out.println("== drawer header");
        print(activity.findViewById(R.id.drawer_text_pulse));
    }

    private static Fragment current(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_fragment);
    }

    /**
     * Skips hidden views and everything under them, and prints only texts that are not empty, one
     * per line in tree order.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println(((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
    }
}
