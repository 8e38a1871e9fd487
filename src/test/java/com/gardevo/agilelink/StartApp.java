package com.gardevo.agilelink;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mitenia.aaml.AylaCloudStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * Starts the app (not a test: run it with `mvn -B test -Dtest=StartApp`): MainActivity signs in to
 * the stand-in service, and what the first screen shows is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        AylaCloudStandIn.reset();
        MainActivity app = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs queued and delayed main-thread work due within one second, so results posted after
        // setup reach the views before they are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        System.out.println("== " + app.getSupportActionBar().getTitle() + " ==");
        print(app.getWindow().getDecorView());
        // Null when no dialog was ever created; a dismissed one is skipped by the isShowing check.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog ==");
            print(dialog.getWindow().getDecorView());
        }
    }

    /**
     * Depth-first walk of the view tree.
     */
    private static void print(View view) {
        // INVISIBLE and GONE both stop the walk, so nothing under a hidden parent is printed.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
