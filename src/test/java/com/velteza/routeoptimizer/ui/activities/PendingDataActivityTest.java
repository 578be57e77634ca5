/*
 * One test of a note made offline: it must not reach the server, must be the single entry in
 * PendingDataActivity's list with its text in the description, and after the network returns and
 * "Synchronize All" is pressed it must be on the server, gone from the list, and the progress
 * dialog closed. AndroidHost.setOnline switches the network the app sees, and the order of online
 * and offline steps is what the test checks.
 */
package com.velteza.routeoptimizer.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.velteza.routeoptimizer.AppFlow;
import com.velteza.routeoptimizer.R;
import com.velteza.routeoptimizer.data.DataProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.host.AndroidHost;

/**
 * Pending data: a note made offline waits in the pending list, and "Synchronize All"
 * sends it once the network is back.
 */
@RunWith(RobolectricTestRunner.class)
public class PendingDataActivityTest {

    @Test
    public void noteMadeOfflineIsPendingAndGoesOutOnSynchronizeAll() throws Exception {
        MainTabActivity main = AppFlow.openDriversStops();
        // The network goes off before the note screen opens, so sending the note can only queue
        // it.
        AndroidHost.setOnline(false);
        NoteAddActivity noteAdd = (NoteAddActivity) AppFlow.pickStopMenuItem(main, 2, AppFlow.MENU_ADD_NOTE);
        long stopId = DataProvider.getInstance().getCurrentAddress().getAddressID();
        ((EditText) noteAdd.findViewById(R.id.inflater_note_dialog_edit)).setText("Gate was locked");
        noteAdd.findViewById(R.id.inflater_note_dialog_done).performClick();
        AndroidHost.follow();
        // Nothing may reach the server while offline.
        assertTrue(AppFlow.serverStop(stopId).notes.isEmpty());

        // The pending screen is started from the main screen with an explicit intent and followed
        // to get the instance.
        main.startActivity(new Intent(main, PendingDataActivity.class));
        PendingDataActivity pending = (PendingDataActivity) AndroidHost.follow();
        ListView pendingList = (ListView) pending.findViewById(R.id.pending_data_list_view);
        assertEquals(1, pendingList.getCount());
        assertTrue(((TextView) pendingList.getAdapter().getView(0, null, pendingList)
                .findViewById(R.id.pending_data_description_text_view)).getText().toString().contains("Gate was locked"));

        // The network must be back before the button is pressed, or synchronizing would queue the
        // note again.
        AndroidHost.setOnline(true);
        pending.findViewById(R.id.synchronize_all_button).performClick();
        AndroidHost.settle();

        assertEquals("Gate was locked", AppFlow.serverStop(stopId).notes.get(0).contents);
        // The same list view is read again, so its adapter must have been refreshed after the
        // send.
        assertEquals(0, pendingList.getCount());
        // The latest dialog is the synchronizing progress dialog, which must be closed once
        // sending ends.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
