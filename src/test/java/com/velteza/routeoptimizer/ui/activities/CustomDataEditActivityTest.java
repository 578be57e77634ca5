/*
 * Edits the custom data of stop 1 on route "2001". Before any screen opens, setup writes two
 * fields into the backend's copy of that stop, then opens the driver's stops and picks the
 * edit-custom-data menu item for the same stop. One test changes the editable field, taps done,
 * and parses the JSON the backend now holds. The other test changes a field, taps back, and
 * answers the warning with its negative button; it then checks that the stored JSON is exactly the
 * original string.
 */
package com.velteza.routeoptimizer.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velteza.routeoptimizer.AppFlow;
import com.velteza.routeoptimizer.R;
import com.velteza.routeoptimizer.data.DBAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.backend.Store;
import standin.host.AndroidHost;

/**
 * Custom data of a stop: an edited field reaches the backend (work 49) with the read-only
 * fields unchanged; leaving with changes asks first.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomDataEditActivityTest {

    /**
     * The backend's own stop object; the tests seed its customFields and read them back after each
     * flow.
     */
    private Store.Stop stop;
    private MainTabActivity main;
    private CustomDataEditActivity edit;

    @Before
    public void openCustomDataOfAStop() {
        stop = AppFlow.backend().store().routes.get("2001").stops.get(1);
        // Written before the stops screen opens, so the edit screen shows these values; gate_code
        // appears as 1234 below.
        stop.customFields = "{\"gate_code\":\"1234\",\"instructions\":\"Ring twice\"}";
        main = AppFlow.openDriversStops();
        // Item 1 of the stops list matches stops.get(1) above.
        edit = (CustomDataEditActivity) AppFlow.pickStopMenuItem(main, 1, AppFlow.MENU_EDIT_CUSTOM_DATA);
    }

    @Test
    public void editedFieldReachesTheBackend() {
        View fields = edit.findViewById(R.id.custom_data_container_linear_layout);
        // Fields are found by view tag equal to their JSON key; instructions has no view, while
        // gate_code gets an EditText.
        assertNull(fields.findViewWithTag("instructions"));
        EditText gateCode = (EditText) fields.findViewWithTag("gate_code");
        assertEquals("1234", gateCode.getText().toString());

        gateCode.setText("4321");
        edit.findViewById(R.id.edit_custom_data_done_button).performClick();
        assertSame(main, AndroidHost.follow());

        // After done, gate_code holds the new value and instructions keeps its old one.
        JsonObject sent = JsonParser.parseString(stop.customFields).getAsJsonObject();
        assertEquals("4321", sent.get("gate_code").getAsString());
        assertEquals("Ring twice", sent.get("instructions").getAsString());
        // The local temporary queue is empty, so no custom data is left waiting to be sent.
        assertTrue(DBAdapter.getInstance(main).isTemporaryCustomDataQueueEmpty());
    }

    @Test
    public void leavingWithChangesAsksAndNoDiscardsThem() {
        ((EditText) edit.findViewById(R.id.custom_data_container_linear_layout).findViewWithTag("gate_code")).setText("9");
        edit.findViewById(R.id.edit_custom_data_back_button).performClick();
        AndroidHost.settle();
        AlertDialog warning = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(warning.isShowing());

        // The negative button leaves without saving: main comes back, and the backend string is
        // unchanged character for character.
        warning.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertSame(main, AndroidHost.follow());
        assertEquals("{\"gate_code\":\"1234\",\"instructions\":\"Ring twice\"}", stop.customFields);
    }
}
