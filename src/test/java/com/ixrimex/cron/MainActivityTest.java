/*
 * Drives MainActivity under Robolectric by setting text in the cron field and reading the hint
 * view the activity fills in, checking both explanations and error messages. Each test gets a
 * fresh activity from the @Before method. The helpers type, assertExplains and assertRejected all
 * go through the same two views. The hint is read right after setText with no wait, so the tests
 * rely on the activity updating it synchronously. Other tests tap the reset and copy buttons and
 * step the lifecycle with the banner view in place.
 */
package com.ixrimex.cron;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void startApp() {
        // setup() carries the activity through create, start and resume, so its views and initial
        // expression are in place before any test reads them.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    private TextView field() {
        return activity.findViewById(R.id.editTextCronExpression);
    }

    private String hint() {
        return ((TextView) activity.findViewById(R.id.textViewFirstHint)).getText().toString();
    }

    /**
     * Returns the hint as it stands straight after setText, so the value reflects the new
     * expression only if the activity reacts to the text change synchronously.
     */
    private String type(String expression) {
        field().setText(expression);
        return hint();
    }

    /**
     * An accepted expression is recognized by a hint beginning with "At". Each given line only has
     * to appear somewhere in it, and passing no lines checks acceptance alone. The whole hint is
     * the failure message.
     */
    private void assertExplains(String expression, String... lines) {
        String hint = type(expression);
        assertTrue(hint, hint.startsWith("At"));
        for (String line : lines) {
            assertTrue(hint, hint.contains(line));
        }
    }

    /**
     * A rejection replaces the entire hint with one string resource, so equality with that
     * resource tells which check failed.
     */
    private void assertRejected(String expression, int hintId) {
        assertEquals(expression, activity.getString(hintId), type(expression));
    }

    @Test
    public void startShowsTheInitialExpressionExplained() {
        assertEquals(activity.getString(R.string.initial_cron_expression), field().getText().toString());
        assertTrue(hint(), hint().contains("*/5 = every 5th minute"));
    }

    @Test
    public void typedExpressionIsExplained() {
        assertExplains("30 14 * * 1-5", "30 14 = 14:30",
                "* = on every day of month", "1-5 = every day of week from 1 (Monday) through 5 (Friday)");
    }

    @Test
    public void invalidExpressionShowsTheFirstFailingFieldOrTheFieldCount() {
        // Both 61 and 99 are out of range, yet the minute hint is expected, because the first
        // failing field from the left decides the message.
        assertRejected("61 99 * * *", R.string.minute_hint);
        // Four fields instead of five give the field-count error rather than any per-field hint.
        assertRejected("* * * *", R.string.err_invalid_number_of_cron);
    }

    @Test
    public void resetRestoresTheInitialExpressionAndItsExplanation() {
        String initialHint = hint();
        // 61 is one past the minute range, so reset starts from a rejected expression.
        type("61 * * * *");
        activity.findViewById(R.id.buttonReset).performClick();
        assertEquals(activity.getString(R.string.initial_cron_expression), field().getText().toString());
        assertEquals(initialHint, hint());
    }

    @Test
    public void copyPutsExpressionAndHintOnTheClipboardUnlessTheFieldIsEmpty() {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // With an empty field the copy click must neither set a clip nor show a toast.
        type("");
        activity.findViewById(R.id.buttonCopy).performClick();
        assertFalse(clipboard.hasPrimaryClip());
        assertEquals(0, ShadowToast.shownToastCount());

        String hint = type("0 0 1 1 0");
        activity.findViewById(R.id.buttonCopy).performClick();
        // The clip holds the expression, a newline, then the hint exactly as displayed.
        assertEquals("0 0 1 1 0\n" + hint, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(activity.getString(R.string.copied), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bannerGoesThroughPauseResumeAndDestroy() {
        assertTrue(activity.findViewById(R.id.adView) instanceof AdView);
        // No assertion follows; the test passes as long as the lifecycle calls with the ad view
        // present throw nothing.
        controller.pause().resume().pause().stop().destroy();
    }

    @Test
    public void eachFieldAcceptsItsRangeEdgesAndRejectsWhatLiesOutside() {
        // These are the low edges and then the high edges of each field: minute 0-59, hour 0-23,
        // day of month 1-31, month 1-12, day of week 0-6.
        assertExplains("0 0 1 1 0");
        assertExplains("59 23 31 12 6");
        assertRejected("60 * * * *", R.string.minute_hint);
        assertRejected("* 24 * * *", R.string.hour_hint);
        assertRejected("* * 0 * *", R.string.day_of_month_hint);
        assertRejected("* * 32 * *", R.string.day_of_month_hint);
        assertRejected("* * * 13 *", R.string.month_hint);
        assertRejected("* * * 0 *", R.string.month_hint);
        assertRejected("* * * * 7", R.string.day_of_week_hint);
    }

    @Test
    public void rangeStepAndListFormsAndTheirRejections() {
        assertExplains("1,5-10,*/15 */2 * * *", "minute 1st, every minute from 5 through 10",
                "every 15th minute", "*/2 = every 2nd hour");
        // A missing range end, a descending range, an empty list item and a step on a plain number
        // are each rejected.
        assertRejected("5- * * * *", R.string.minute_hint);
        assertRejected("9-3 * * * *", R.string.minute_hint);
        assertRejected(",5 * * * *", R.string.minute_hint);
        assertRejected("5/2 * * * *", R.string.minute_hint);
    }

    @Test
    public void singleMinuteAndHourShareOneCompactLine() {
        // A single minute with a single hour becomes one clock time, with the minute padded to two
        // digits (9:05). Once the hour is a range, each field is explained on its own.
        assertExplains("5 9 * * *", "5 9 = 9:05");
        assertExplains("5 9-17 * * *", "5 = minute 5", "9-17 = every hour from 9 through 17");
    }

    @Test
    public void monthsAndWeekdaysAreNamed() {
        assertExplains("* * * 1-12 0-6", "from 1 (January) through 12 (December)",
                "from 0 (Sunday) through 6 (Saturday)");
    }

    @Test
    public void leadingSpacesAreIgnored() {
        assertEquals(type("0 0 21 * *"), type("  0 0 21 * *"));
    }

    @Test
    public void ordinalsFollowTheLastDigitExceptTheTeens() {
        // 21, 22 and 23 take st, nd and rd from their last digit, while 11 takes th.
        assertExplains("0 0 21 * *", "on 21st day of month");
        assertExplains("0 0 22 * *", "on 22nd day of month");
        assertExplains("0 0 23 * *", "on 23rd day of month");
        assertExplains("0 0 11 * *", "on 11th day of month");
    }
}
