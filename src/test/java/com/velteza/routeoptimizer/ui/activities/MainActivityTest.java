/*
 * Robolectric tests that sign the owner in through AppFlow, drive the main screen's drawer and
 * sign-out paths, and check where the app lands afterwards. AndroidHost.follow() hands back the
 * activity that a click started, and AndroidHost.settle() runs the work still pending, so
 * assertions made after either see the finished state. Every test calls AppFlow.signInOwner()
 * first; the two tests that sign out also queue a visited mark so there is pending data to warn
 * about. The scheduled-logout tests set autoLogoutTs in the backend store before signing in and
 * then read or fire the AlarmManager alarm aimed at SchedulerService.
 */
package com.velteza.routeoptimizer.ui.activities;

import static com.velteza.routeoptimizer.constants.RMConstants.TAB_TYPE_GPS4ME_USERS_MAP;
import static com.velteza.routeoptimizer.constants.RMConstants.TAB_TYPE_NEWS;
import static com.velteza.routeoptimizer.constants.RMConstants.TAB_TYPE_SETTINGS;
import static com.velteza.routeoptimizer.constants.RMConstants.TAB_TYPE_SIGN_OUT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.velteza.routeoptimizer.AppFlow;
import com.velteza.routeoptimizer.R;
import com.velteza.routeoptimizer.services.SchedulerService;
import com.velteza.routeoptimizer.utils.AccountUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import standin.host.AndroidHost;

/**
 * The main screen's drawer (its rows and the screen of each position) and sign-out: from the
 * drawer's last row with its warning, and the daily scheduled logout.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void signOutWarnsOfPendingDataThenOpensSignIn() {
        MainTabActivity main = AppFlow.signInOwner();
        // A queued visited mark counts as pending data, and that is why the sign-out warning below
        // carries the pending-data message.
        AppFlow.queueVisitedMark(main);

        AppFlow.openDrawerPosition(main, TAB_TYPE_SIGN_OUT);
        // Robolectric records the most recently shown AlertDialog, which here is the one opened by
        // the sign-out row.
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.log_out_pending_data_warning),
                shadowOf(warning).getMessage().toString());
        // Confirming the warning must finish the main screen, sign the member out and start the
        // sign-in screen; the three assertions below check each of these.
        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertTrue(AndroidHost.follow() instanceof LoginActivity);
        assertTrue(main.isFinishing());
        assertFalse(AccountUtils.isLoggedIn());
    }

    @Test
    public void cancelledSignOutKeepsTheMemberOnTheScreenHeWasOn() {
        MainTabActivity main = AppFlow.signInOwner();
        AppFlow.queueVisitedMark(main);

        AppFlow.openDrawerPosition(main, TAB_TYPE_SIGN_OUT);
        // The negative button dismisses the warning, and settle() lets any work it posted run
        // before the state is checked.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AndroidHost.settle();

        assertTrue(AccountUtils.isLoggedIn());
        // The title and the checked drawer row must still be those of the screen shown at sign-in,
        // so the tapped sign-out row must not stay selected.
        assertEquals("Team Map", main.getActionBar().getTitle().toString());
        assertTrue(((ListView) main.findViewById(R.id.left_drawer)).isItemChecked(TAB_TYPE_GPS4ME_USERS_MAP));
    }

    @Test
    public void aBroadcastWithTheLogoutActionFromOutsideTheAppLeavesTheMemberSignedIn() {
        MainTabActivity main = AppFlow.signInOwner();

        // The broadcast is sent application-wide with only the action set, and the test expects it
        // to change nothing.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(MainActivity.ACTION_LOGOUT));
        AndroidHost.settle();

        assertTrue(AccountUtils.isLoggedIn());
        assertFalse(main.isFinishing());
    }

    @Test
    public void dailyScheduledLogoutSignsOutAndOpensSignIn() throws Exception {
        // The logout time is set before sign-in so that sign-in schedules the SchedulerService
        // alarm the loop below fires.
        AppFlow.backend().store().autoLogoutTs = 0;
        MainTabActivity main = AppFlow.signInOwner();

        AlarmManager alarms = main.getSystemService(AlarmManager.class);
        // Alarms are matched by the class name of the component in the saved intent, so alarms
        // scheduled for other services are left alone.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            if (SchedulerService.class.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) {
                // Sending the PendingIntent directly does what the alarm would do when its time
                // came.
                alarm.operation.send();
            }
        }

        assertTrue(AndroidHost.follow() instanceof LoginActivity);
        assertFalse(AccountUtils.isLoggedIn());
    }

    @Test
    public void aLogoutTimeLaterTodayIsFirstDueToday() {
        Calendar now = Calendar.getInstance();
        // The logout time is in seconds since midnight, 600 s after now, wrapped into one day: at
        // 23:55:00 it is (86100 + 600) % 86400 = 300, that is 00:05 the next day.
        AppFlow.backend().store().autoLogoutTs = (now.get(Calendar.HOUR_OF_DAY) * 3600
                + now.get(Calendar.MINUTE) * 60 + now.get(Calendar.SECOND) + 600) % 86400;
        MainTabActivity main = AppFlow.signInOwner();

        long due = 0;
        AlarmManager alarms = main.getSystemService(AlarmManager.class);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            if (SchedulerService.class.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) {
                // If several SchedulerService alarms exist, the last one listed wins.
                due = alarm.getTriggerAtMs();
            }
        }

        // The alarm must fire after now and less than one day later, whether or not the logout
        // time wrapped past midnight.
        assertTrue(due > now.getTimeInMillis());
        assertTrue(due - now.getTimeInMillis() < AlarmManager.INTERVAL_DAY);
    }

    @Test
    public void drawerShowsOnlyTheRowsItsRulesLeaveAndMarksTheOpenScreen() {
        MainTabActivity main = AppFlow.signInOwner();
        ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
        ListAdapter rows = drawer.getAdapter();
        // Settings is opened first so the marked-row check below has a known row to look for.
        AppFlow.openDrawerPosition(main, TAB_TYPE_SETTINGS);

        List<Integer> shown = new ArrayList<>();
        for (int position = 0; position < rows.getCount(); position++) {
            // A row counts as shown when the view the adapter builds for it is VISIBLE; hidden
            // rows still take positions, so the positions match the TAB_TYPE constants.
            if (rows.getView(position, null, drawer).getVisibility() == View.VISIBLE) {
                shown.add(position);
            }
        }
        // Position 1 is not in the shown list, so this is a hidden row view that can be handed
        // back to the adapter for reuse.
        View hiddenRow = rows.getView(1, null, drawer);

        // An account owner on the free plan: upgrade (0) shown; My Routes, maps and the other
        // optional screens hidden.
        assertEquals(Arrays.asList(0, 2, 7, 9, 10, 11, 17), shown);
        // Passing the hidden row back as the convertView for position 2 checks that the adapter
        // sets visibility again on a reused view instead of keeping the old GONE state.
        assertEquals(View.VISIBLE, rows.getView(2, hiddenRow, drawer).getVisibility());
        int marked = main.getResources().getColor(R.color.light_blue);
        // getChildAt uses the position as the child index, which holds only while the list is
        // scrolled to the top and every row is laid out.
        assertEquals(marked, ((ColorDrawable) drawer.getChildAt(TAB_TYPE_SETTINGS).getBackground()).getColor());
        assertNotEquals(marked, ((ColorDrawable) drawer.getChildAt(TAB_TYPE_GPS4ME_USERS_MAP).getBackground()).getColor());
    }

    @Test
    public void eachDrawerPositionOpensItsScreen() {
        MainTabActivity main = AppFlow.signInOwner();
        String[] screens = main.getResources().getStringArray(R.array.index_classes);

        // Positions run from 0 up to but not including sign-out; each one's fragment class must
        // match the entry at the same index of R.array.index_classes.
        for (int position = 0; position < TAB_TYPE_SIGN_OUT; position++) {
            // News is skipped here because it starts an outside view intent instead of a screen
            // and is checked on its own below.
            if (position != TAB_TYPE_NEWS) {
                assertEquals("drawer position " + position, screens[position],
                        AppFlow.openDrawerPosition(main, position).getClass().getName());
            }
        }
        // Drains the queue of started activities so that the next read returns the intent started
        // by the news row and not an earlier one.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // screens opened above may have asked for permissions
        }
        AppFlow.openDrawerPosition(main, TAB_TYPE_NEWS);
        Intent news = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The news row opens an ACTION_VIEW intent.
        assertEquals(Intent.ACTION_VIEW, news.getAction());
    }
}
