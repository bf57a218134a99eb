/*
 * Turns a five-field cron expression typed into a text box into a plain-English explanation, and
 * shows a banner ad. At start and on every text change, readAndValidateCronExpression checks each
 * field against its range through validateStr and its helpers. On success it builds the
 * explanation with the build*Str methods; on failure the validator has already written that
 * field's hint into the same hint view. The hint view thus holds either the explanation or the
 * latest error, and the copy button copies it along with the expression. The lifecycle methods
 * forward pause, resume and destroy to the ad view.
 */
package com.ixrimex.cron;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MainActivity extends AppCompatActivity {

    /**
     * Assigned at the end of onCreate; the lifecycle methods test it for null before use.
     */
    private AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        // Listeners go on before the first validation, so every later edit re-runs the same check,
        // including the reset button's setText.
        addListenersToCronExpressionTextBox();
        addListenersToResetButton();
        addListenersToCopyButton();

        // Runs once so the hint matches whatever text the box starts with, before any edit fires
        // the watcher.
        readAndValidateCronExpression();

        // The completion callback is empty, and the ad request below is issued straight away
        // rather than from it.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {}
            });
        mAdView = this.findViewById(R.id.adView);
        mAdView.loadAd(new AdRequest.Builder().build());
    }

    private void addListenersToCopyButton() {
        final Button buttonCopy = findViewById(R.id.buttonCopy);
        final EditText editTextCronExpression = findViewById(R.id.editTextCronExpression);
        final TextView textViewFirstHint = findViewById(R.id.textViewFirstHint);
        final Activity activity = this;
        buttonCopy.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        // Only an empty box skips copying; a box holding only spaces is still
                        // copied. The copied hint is whatever the last validation left there, so
                        // for invalid input it is the error hint rather than an explanation.
                        if (editTextCronExpression.getText().length() != 0) {
                            String text = editTextCronExpression.getText() + "\n" + textViewFirstHint.getText();

                            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                            ClipData clip = ClipData.newPlainText("all directions", text);
                            clipboard.setPrimaryClip(clip);
                            Toast.makeText(activity, activity.getBaseContext().getString(R.string.copied), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
        );
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mAdView != null) {
            mAdView.resume();
        }
    }

    @Override
    public void onPause() {
        // The ad is paused before the activity's own pause, while onResume resumes it after the
        // activity's own resume.
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
    }

    private void addListenersToCronExpressionTextBox() {
        ((EditText) findViewById(R.id.editTextCronExpression)).addTextChangedListener(
                new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Fires on every character change, so validation and the explanation are
                        // redone per keystroke; setText from the reset button also lands here.
                        readAndValidateCronExpression();
                    }

                    @Override
                    public void afterTextChanged(Editable s) {}
                }
        );
    }

    private void addListenersToResetButton() {
        // Setting the text triggers the watcher, so the hint is recomputed for the initial
        // expression without a direct call.
        findViewById(R.id.buttonReset).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((EditText) findViewById(R.id.editTextCronExpression)).setText(R.string.initial_cron_expression);
                    }
                }
        );
    }

    private void readAndValidateCronExpression() {
        // Leading spaces are dropped here, once for both the validator and the explanation.
        String cronExpression = ((EditText) findViewById(R.id.editTextCronExpression)).getText().toString().replaceFirst("^ +", "");
        // On failure nothing is set here, because validateCronExpression has already written the
        // matching error hint.
        if (validateCronExpression(cronExpression)) {
            String cronExpressionDetail = cronExpressionDetailBuilder(cronExpression);
            ((TextView) findViewById(R.id.textViewFirstHint)).setText(cronExpressionDetail);
        }
    }

    private boolean validateCronExpression(String cronExpression) {
        TextView textViewFirstHint = findViewById(R.id.textViewFirstHint);
        // Splitting on runs of spaces lets fields be separated by several spaces. Tabs are not
        // separators.
        String[] parts = cronExpression.split("[ ]+");
        // String.split drops trailing empty strings, so trailing spaces still give five parts; a
        // leading space would give an empty first part, which is why the caller strips leading
        // spaces. "0 9 * * 1 " yields five parts, while "0 9 * *" yields four and shows the
        // field-count error.
        if (parts.length != 5) {
            textViewFirstHint.setText(R.string.err_invalid_number_of_cron);
            return false;
        }
        String minute = parts[0];
        String hour = parts[1];
        String dayOfMonth = parts[2];
        String month = parts[3];
        String dayOfWeek = parts[4];
        // Fields are checked in order, and only the first failing one sets its hint. The ranges
        // are minute 0-59, hour 0-23, day of month 1-31, month 1-12 and day of week 0-6.
        if (!validateStr(minute, 0, 59)) {
            textViewFirstHint.setText(R.string.minute_hint);
            return false;
        }
        if (!validateStr(hour, 0, 23)) {
            textViewFirstHint.setText(R.string.hour_hint);
            return false;
        }
        if (!validateStr(dayOfMonth, 1, 31)) {
            textViewFirstHint.setText(R.string.day_of_month_hint);
            return false;
        }
        if (!validateStr(month, 1, 12)) {
            textViewFirstHint.setText(R.string.month_hint);
            return false;
        }
        if (!validateStr(dayOfWeek, 0, 6)) {
            textViewFirstHint.setText(R.string.day_of_week_hint);
            return false;
        }
        return true;
    }

    private boolean validateStr(String stringToValidate, int min, int max) {
        // Branch order decides the form: an exact "*" first, then any comma list, then a dash
        // range, then a slash step, else a single number.
        if (stringToValidate.equals("*")) {
            return true;
        } else if (stringToValidate.contains(",")) {
            return validateStrCommaParts(stringToValidate.split(","), min, max);
        } else if (stringToValidate.contains("-")) {
            return validateStrWithDash(stringToValidate, min, max);
        } else if (stringToValidate.contains("/")) {
            return validateStrWithSlash(stringToValidate, min, max);
        }
        return validateStrAsANumber(stringToValidate, min, max);
    }

    private boolean validateStrAsANumber(String stringToValidate, int min, int max) {
        boolean valid = true;
        try {
            // Integer.parseInt rejects empty strings, spaces and non-digits with
            // NumberFormatException, which is turned into false; a well-formed value outside
            // min..max, such as 60 for minutes, also gives false.
            int number = Integer.parseInt(stringToValidate);
            valid = (number >= min && number <= max && valid);
        } catch (NumberFormatException nfe) {
            valid = false;
        }
        return valid;
    }

    private boolean validateStrCommaParts(String[] stringsToValidate, int min, int max) {
        boolean valid = true;
        for (String str : stringsToValidate) {
            // Within a list, slash is tested before dash. An element "*" reaches the number check
            // and fails.
            if (str.contains("/")) {
                valid = validateStrWithSlash(str, min, max);
            } else if (str.contains("-")) {
                valid = validateStrWithDash(str, min, max);
            } else if (str.length() == 0 || stringsToValidate.length < 2) {
                valid = false;
            } else {
                valid = validateStrAsANumber(str, min, max);
            }

            // Stops at the first invalid element, so the returned value reflects that element.
            if (!valid) {
                break;
            }
        }
        return valid;
    }

    private boolean validateStrWithDash(String stringToValidate, int min, int max) {
        String[] parts = stringToValidate.split("-");
        // Needs exactly two in-range bounds, with the start not above the end. "9-17" passes and
        // "17-9" fails; "-5" has an empty first bound, and "5-" splits to one part. Short-circuit
        // && means the parseInt calls run only after both bounds have been validated.
        return (parts.length == 2
                && validateStrAsANumber(parts[0], min, max)
                && validateStrAsANumber(parts[1], min, max)
                && Integer.parseInt(parts[0]) <= Integer.parseInt(parts[1]));
    }

    private boolean validateStrWithSlash(String stringToValidate, int min, int max) {
        String[] parts = stringToValidate.split("/");
        return (parts.length == 2 && parts[0].equals("*") && validateStrAsANumber(parts[1], 1, max));
    }

    private String cronExpressionDetailBuilder(String cronExpression) {
        // Called only after validation succeeded, so the same split yields exactly five parts.
        String[] parts = cronExpression.split("[ ]+");
        String minute = parts[0];
        String hour = parts[1];
        String dayOfMonth = parts[2];
        String month = parts[3];
        String dayOfWeek = parts[4];

        // Lines come out as minute, hour, day of month, day of week, then month. The minute and
        // hour builders both receive both fields, because a pair of plain numbers is shown as one
        // clock time.
        String buffer = buildMinuteStr(minute, hour);
        buffer += "\n" + buildHourStr(minute, hour);
        buffer += "\n" + buildDayOfMonthStr(dayOfMonth);
        buffer += "\n" + buildDayOfWeekStr(dayOfWeek);
        buffer += "\n" + buildMonthStr(month);

        // The pieces carry loose spaces, which this cleanup fixes. Each double-space pass halves a
        // run, so two passes cover runs of up to four spaces. Then spaces before commas and after
        // newlines go, and every later line is indented two spaces. For minutes "1,15,30", "minute
        // 1st ,  15th  and  30th " becomes "minute 1st, 15th and 30th ".
        return buffer.replace("  ", " ").replace("  ", " ").replace(" ,", ",").replace("\n ", "\n").replace("\n", "\n  ");
    }

    private String buildMonthStr(String monthExpression) {
        String middleStr;
        String buffer = monthExpression + " = ";
        // Example: "3" gives "3 =  of 3rd month (March) ", cleaned later to "3 = of 3rd month
        // (March) ".
        if (monthExpression.equals("*")) {
            middleStr = " of  every month ";
        } else if (monthExpression.contains(",")) {
            middleStr = " of " + buildStrCommaParts(monthExpression.split(","), "month");
        } else if (monthExpression.contains("-")) {
            middleStr = " of " + buildStrWithDash(monthExpression, "month");
        } else if (monthExpression.contains("/")) {
            middleStr = " of " + buildStrWithSlash(monthExpression, "month");
        } else {
            middleStr = " of " + addStNdRdTh(monthExpression) + " month" + getMonthName(monthExpression);
        }
        return buffer + middleStr;

    }

    private String buildDayOfWeekStr(String dayOfWeekExpression) {
        String middleStr;
        String buffer = dayOfWeekExpression + " = ";
        // The "*" and plain cases end with ", ". For example, "1" gives "1 = 1st day of week
        // (Monday) , ", and the cleanup removes its " ,".
        if (dayOfWeekExpression.equals("*")) {
            middleStr = " every day of week, ";
        } else if (dayOfWeekExpression.contains(",")) {
            middleStr = "" + buildStrCommaParts(dayOfWeekExpression.split(","), "day of week");
        } else if (dayOfWeekExpression.contains("-")) {
            middleStr = "" + buildStrWithDash(dayOfWeekExpression, "day of week");
        } else if (dayOfWeekExpression.contains("/")) {
            middleStr = "" + buildStrWithSlash(dayOfWeekExpression, "day of week");
        } else {
            middleStr = addStNdRdTh(dayOfWeekExpression) + " day of week" + getDayOfWeekName(dayOfWeekExpression) + ", ";
        }
        return buffer + middleStr;
    }

    private String buildDayOfMonthStr(String dayOfMonthExpression) {
        String middleStr;
        String buffer = dayOfMonthExpression + " = ";
        if (dayOfMonthExpression.equals("*")) {
            middleStr = " on  every day of month, ";
        } else if (dayOfMonthExpression.contains(",")) {
            // The interval text starts with a space, so getUnitNameIfAny matches neither "month"
            // nor "day of week" and no names are appended for days of month.
            middleStr = " on " + buildStrCommaParts(dayOfMonthExpression.split(","), " day of month");
        } else if (dayOfMonthExpression.contains("-")) {
            middleStr = " on " + buildStrWithDash(dayOfMonthExpression, " day of month");
        } else if (dayOfMonthExpression.contains("/")) {
            middleStr = " on " + buildStrWithSlash(dayOfMonthExpression, " day of month");
        } else {
            middleStr = " on " + addStNdRdTh(dayOfMonthExpression) + " day of month";
        }
        return buffer + middleStr;
    }

    private String buildHourStr(String minuteExpression, String hourExpression) {
        String middleStr;
        String buffer = hourExpression + " = ";
        if (hourExpression.equals("*")) {
            middleStr = " of every hour ";
        } else if (hourExpression.contains(",")) {
            middleStr = " past " + buildStrCommaParts(hourExpression.split(","), "hour");
        } else if (hourExpression.contains("-")) {
            middleStr = "" + buildStrWithDash(hourExpression, "hour");
        } else if (hourExpression.contains("/")) {
            middleStr = "" + buildStrWithSlash(hourExpression, "hour");
        } else if (!minuteExpression.contains("*") && !minuteExpression.contains(",") && !minuteExpression.contains("-") && !minuteExpression.contains("/")) {
            middleStr = "" + hourExpression + ":" + ((minuteExpression.length() == 1) ? "0" : "") + minuteExpression;
            // The label covers both fields because buildMinuteStr returned only "At" in this case.
            buffer = minuteExpression + " " + hourExpression + " = ";
        } else {
            middleStr = " past hour " + hourExpression;
        }

        return buffer + middleStr;
    }

    private String buildMinuteStr(String minuteExpression, String hourExpression) {
        String middleStr = "";
        boolean timeInCompactForm = false;
        if (minuteExpression.equals("*")) {
            middleStr += "every minute ";
        } else if (minuteExpression.contains(",")) {
            middleStr += "" + buildStrCommaParts(minuteExpression.split(","), "minute");
        } else if (minuteExpression.contains("-")) {
            middleStr += "" + buildStrWithDash(minuteExpression, "minute");
        } else if (minuteExpression.contains("/")) {
            middleStr += "" + buildStrWithSlash(minuteExpression, "minute");
        } else if (!hourExpression.contains(",") && !hourExpression.contains("-") && !hourExpression.contains("/") && !hourExpression.contains("*")) {
            timeInCompactForm = true;
        } else {
            middleStr += "minute " + minuteExpression;
        }

        String buffer;
        if (timeInCompactForm) {
            buffer = "At";
        } else {
            buffer = "At \n" + minuteExpression + " = ";
        }

        return buffer + middleStr;
    }

    private String buildStrCommaParts(String[] commaParts, String intervalPart) {
        // The result starts with the interval name, followed by the elements. For example, months
        // "1,6" give "month 1st  (January)  and  6th  (June) " before cleanup.
        String buffer = intervalPart + "";
        int counter = 0;
        for (String p : commaParts) {
            counter++;
            // No separator precedes the first element. " and " precedes the last element, and ", "
            // separates the ones in between.
            if (counter == 1) ; // do nothing
            else if (counter == commaParts.length)
                buffer += " and ";
            else
                buffer += ", ";
            if (p.contains("-")) {
                buffer += buildStrWithDash(p, intervalPart);
            } else if (p.contains("/")) {
                buffer += buildStrWithSlash(p, intervalPart);
            } else
                buffer += " " + addStNdRdTh(p) + " " + getUnitNameIfAny(p, intervalPart);
        }
        return buffer;
    }

    private String buildStrWithDash(String expression, String intervalPart) {
        final String[] parts = expression.split("-");
        // Both bounds are printed as given, each followed by a name only for months and days of
        // week. For example, hours "9-17" give " every hour from 9 through 17 ".
        return " every " + intervalPart + " from " + parts[0] + getUnitNameIfAny(parts[0], intervalPart) + " through " + parts[1] + " " + getUnitNameIfAny(parts[1], intervalPart);
    }

    private String buildStrWithSlash(String expression, String intervalPart) {
        final String[] parts = expression.split("/");
        String buffer = "every " + addStNdRdTh(parts[1]) + " ";
        buffer += intervalPart + ", ";
        return buffer;
    }

    private String addStNdRdTh(String str) {
        String buffer;
        // A last digit of 1, 2 or 3 takes "st", "nd" or "rd", except in 11, 12 and 13; the rest get "th".
        if (str.endsWith("1") && !str.endsWith("11"))
            buffer = str + "st";
        else if (str.endsWith("2") && !str.endsWith("12"))
            buffer = str + "nd";
        else if (str.endsWith("3") && !str.endsWith("13"))
            buffer = str + "rd";
        else
            buffer = str + "th";
        return buffer;
    }

    private String getUnitNameIfAny(String number, String intervalPart) {
        // Names are added only for these two exact interval texts; any other interval, including "
        // day of month", gets an empty string.
        String buffer = "";
        if (intervalPart.equals("month")) {
            buffer += "" + getMonthName(number);
        } else if (intervalPart.equals("day of week")) {
            buffer += "" + getDayOfWeekName(number);
        }
        return buffer;
    }

    private String getDayOfWeekName(String dayOfWeekNumber) {
        String buffer = " ";
        // Validation limits this to 0..6, so the default branch stands for 6. The name is wrapped
        // as " (Name) ", and the cleanup later collapses the extra spaces.
        switch (Integer.parseInt(dayOfWeekNumber)) {
            case 0:
                buffer += "(Sunday";
                break;
            case 1:
                buffer += "(Monday";
                break;
            case 2:
                buffer += "(Tuesday";
                break;
            case 3:
                buffer += "(Wednesday";
                break;
            case 4:
                buffer += "(Thursday";
                break;
            case 5:
                buffer += "(Friday";
                break;
            default:
                buffer += "(Saturday";
                break;
        }
        return buffer + ") ";
    }

    private String getMonthName(String monthNumber) {
        String buffer = " ";
        // Validation limits months to 1..12, so the default branch stands for 12.
        switch (Integer.parseInt(monthNumber)) {
            case 1:
                buffer += "(January";
                break;
            case 2:
                buffer += "(February";
                break;
            case 3:
                buffer += "(March";
                break;
            case 4:
                buffer += "(April";
                break;
            case 5:
                buffer += "(May";
                break;
            case 6:
                buffer += "(June";
                break;
            case 7:
                buffer += "(July";
                break;
            case 8:
                buffer += "(August";
                break;
            case 9:
                buffer += "(September";
                break;
            case 10:
                buffer += "(October";
                break;
            case 11:
                buffer += "(November";
                break;
            default:
                buffer += "(December";
                break;
        }
        return buffer + ") ";
    }
}
