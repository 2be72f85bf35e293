/*
 * Walks the app's start-up under Robolectric, one screen per loop pass, for at most three screens.
 * Each pass prints the current activity's class name and its texts. It then moves the main looper
 * forward four seconds and reads the intent the activity started. That intent, extras included, is
 * used to build and set up the next activity. The loop stops early once a screen has started
 * nothing.
 */
package com.calrovik.kabala.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * Starts the app as Android would: the launcher, SplashActivity, then each screen it hands on to,
 * printing the screen and its visible text. Run by the README's start command, not by the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        for (int screen = 0; screen < 3 && activity != null; screen++) {
            System.out.println("== screen: " + activity.getClass().getSimpleName());
            printText(activity.getWindow().getDecorView());
            // The main looper is paused under Robolectric, so work a screen posts with a delay
            // runs only here, and only if the delay is four seconds or less.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
            Intent next = shadowOf(activity).getNextStartedActivity();
            // The next class is looked up by the name in the intent's component, and the same
            // intent is passed on so that the new screen receives it.
            activity = next == null ? null : (Activity) Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
    }

    private static void printText(View view) {
        // isShown also needs every ancestor to be visible, so text inside hidden containers is
        // skipped, and so are empty texts.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printText(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
