/*
 * Tests the rate-this-app prompt through MainActivity's private members. takeTimer reads and
 * cancels the private "timer" field that rateCallerCheck sets. prompt calls the private
 * dialogPopup directly, so no test waits 30 s. The preferences firstLogin, firstLoginDate
 * (dd-MM-yyyy) and rateCallerCalled decide whether the timer is scheduled. The tests walk every
 * answer of the first dialog and of the "Rate this app" dialog, and the dates on which a prompt is
 * due.
 */
package com.garvedor.crapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.Timer;

public class RatingTest extends AppTestBase {

    /** True when rateCaller's 30 s Timer is pending; cancels it as onPause does. */
    private static boolean takeTimer(MainActivity activity) throws Exception {
        // getDeclaredField throws NoSuchFieldException if the field is renamed, which fails every
        // test that uses this helper.
        Field field = MainActivity.class.getDeclaredField("timer");
        field.setAccessible(true);
        Timer timer = (Timer) field.get(activity);
        if (timer != null) {
            // Cancelling stops the task from opening a dialog in the middle of later steps.
            timer.cancel();
            field.set(activity, null);
        }
        // Reports whether a timer was pending before this call. A second call returns false unless
        // rateCallerCheck ran again in between.
        return timer != null;
    }

    /** What the Timer's task runs on the UI thread (the test thread here) after 30 s. */
    private static AlertDialog prompt(MainActivity activity) throws Exception {
        Method popup = MainActivity.class.getDeclaredMethod("dialogPopup");
        popup.setAccessible(true);
        popup.invoke(activity);
        // getLatestAlertDialog returns the most recently created AlertDialog, which here is the
        // one dialogPopup just built.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static AlertDialog answer(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // step lets the click's follow-up run, so a dialog the click opens becomes the latest one
        // before it is read.
        step();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void promptComesOnceDueAndItsAnswersDoWhatTheySay() throws Exception {
        // A first login two days back makes the prompt due, so the start must leave a timer
        // pending.
        SyncTest.prefs().edit().putBoolean("firstLogin", true)
                .putString("firstLoginDate", SyncTest.date(Calendar.DATE, -2)).commit();
        MainActivity activity = SyncTest.startSynced(this);
        assertTrue(takeTimer(activity));
        AlertDialog enjoying = prompt(activity);
        assertEquals("Are you enjoying this app?", shadowOf(enjoying).getMessage().toString());
        for (int stop : new int[] {AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL}) {
            // The flag is reset before each answer, so the assertion sees only what that button
            // wrote.
            SyncTest.prefs().edit().putBoolean("rateCallerCalled", false).commit();
            answer(prompt(activity), stop);
            assertTrue(SyncTest.prefs().getBoolean("rateCallerCalled", false));
        }

        AlertDialog rate = answer(prompt(activity), AlertDialog.BUTTON_POSITIVE);
        assertEquals("Rate this app", shadowOf(rate).getTitle().toString());
        answer(rate, AlertDialog.BUTTON_POSITIVE);
        // The positive button of the rate dialog starts an activity on the market details URI of
        // the app's package.
        assertEquals(Uri.parse("market://details?id=com.garvedor.crapps"),
                shadowOf(activity).getNextStartedActivity().getData());

        // The neutral button of the rate dialog opens a chooser. The mail intent it offers sits in
        // the chooser's EXTRA_INTENT extra.
        answer(answer(prompt(activity), AlertDialog.BUTTON_POSITIVE), AlertDialog.BUTTON_NEUTRAL);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("info@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Phone model: " + Build.MODEL + "\n"));

        answer(answer(prompt(activity), AlertDialog.BUTTON_POSITIVE), AlertDialog.BUTTON_NEGATIVE);
        // After the rate dialog's negative answer and onSafe, firstLoginDate is today and
        // rateCallerCalled is false.
        activity.onSafe();
        assertEquals(SyncTest.date(Calendar.DATE, 0), SyncTest.prefs().getString("firstLoginDate", null));
        assertFalse(SyncTest.prefs().getBoolean("rateCallerCalled", true));
        // With that state rateCallerCheck schedules no timer.
        activity.rateCallerCheck();
        assertFalse(takeTimer(activity));
    }

    @Test
    public void rateCallerCheckSchedulesOnTheDatesItNames() throws Exception {
        MainActivity activity = SyncTest.startSynced(this);
        assertFalse(takeTimer(activity));
        // Committing the activity's editor writes firstLoginDate as today, which the next line
        // checks.
        activity.getSharedPrefsEditor().commit();
        assertEquals(SyncTest.date(Calendar.DATE, 0), SyncTest.prefs().getString("firstLoginDate", null));
        // Each case is {field, amount, expected}. For example {DATE, -2, true} moves
        // firstLoginDate back two days and expects a pending timer, while {DATE, 0, false} expects
        // none.
        Object[][] cases = {{Calendar.DATE, 0, false}, {Calendar.DATE, -2, true}, {Calendar.MONTH, -1, true},
                {Calendar.YEAR, -1, true}};
        for (Object[] c : cases) {
            SyncTest.prefs().edit().putString("firstLoginDate", SyncTest.date((Integer) c[0], (Integer) c[1])).commit();
            activity.rateCallerCheck();
            // The case is used as the failure message so a failing date can be seen.
            assertEquals(java.util.Arrays.toString(c), c[2], takeTimer(activity));
        }
        // Once rateCallerCalled is true, none of the dates schedules the prompt.
        SyncTest.prefs().edit().putBoolean("rateCallerCalled", true).commit();
        activity.rateCallerCheck();
        assertFalse(takeTimer(activity));
    }

    @Test
    public void aSecondStartOnTheFirstDayShowsNoPrompt() throws Exception {
        // the first start's automatic sync writes the saved preferences back
        MainActivity second = MapTest.startAfterSync();
        // A firstLoginDate of today means the second start is not due for a prompt.
        assertEquals(SyncTest.date(Calendar.DATE, 0), SyncTest.prefs().getString("firstLoginDate", null));
        assertFalse(takeTimer(second));
    }
}
