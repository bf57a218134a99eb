/*
 * Runs MainActivity interactively under Robolectric. main runs the test method through JUnitCore,
 * prints any failure traces and exits with 0 or 1. The test method sets up the activity and reads
 * standard input line by line; each line either types into the field or taps a button. The field
 * and hint are printed after every line. At end of input the activity is paused, stopped and
 * destroyed.
 */
package com.ixrimex.cron;

import android.content.ClipboardManager;
import android.content.Context;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * The app's start (see README.md): Robolectric, the app's host here, launches MainActivity, and a
 * person uses its one screen from a terminal. Each line of standard input is typed into the cron
 * field; "reset" and "copy" tap those buttons. Run by its main, not by surefire.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    public static void main(String[] args) {
        // Going through JUnitCore lets RobolectricTestRunner provide the Android environment that
        // the activity and its views need.
        Result result = JUnitCore.runClasses(Start.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // Exits with 1 when run failed, for example on an IOException from standard input.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws IOException {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        TextView field = activity.findViewById(R.id.editTextCronExpression);
        printScreen(activity);
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = input.readLine()) != null; ) {
            // Comparing the toast count before and after a copy tells whether the click did
            // anything. An unchanged count means nothing was copied, as happens with an empty
            // field.
            int toastsBefore = ShadowToast.shownToastCount();
            if (line.equals("reset")) {
                activity.findViewById(R.id.buttonReset).performClick();
            } else if (line.equals("copy")) {
                activity.findViewById(R.id.buttonCopy).performClick();
            } else {
                field.setText(line);
            }
            printScreen(activity);
            if (line.equals("copy") && ShadowToast.shownToastCount() == toastsBefore) {
                System.out.println("(nothing was copied)");
            } else if (line.equals("copy")) {
                ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                // This branch is reached only after a toast appeared, so a primary clip is
                // expected to exist.
                System.out.println("[clipboard] " + clipboard.getPrimaryClip().getItemAt(0).getText());
                System.out.println("[toast] " + ShadowToast.getTextOfLatestToast());
            }
        }
        // Reached only once standard input is closed.
        controller.pause().stop().destroy();
    }

    /**
     * Looks both views up afresh each time, so the printout shows what the activity wrote after
     * the latest action.
     */
    private static void printScreen(MainActivity activity) {
        System.out.println();
        System.out.println("[cron field] " + ((TextView) activity.findViewById(R.id.editTextCronExpression)).getText());
        System.out.println("[hint] " + ((TextView) activity.findViewById(R.id.textViewFirstHint)).getText());
    }
}
