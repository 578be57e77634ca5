package com.velteza.routeoptimizer.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The custom fields of an address, read from its custom fields JSON. Custom field values are
 * text, so flags arrive as "true", "1" or "yes" (a JSON boolean or number is read as its text).
 */
public class CustomData implements Serializable {

    private static final long serialVersionUID = -1922722525049926581L;

    @SerializedName("custom_trigger_open_notes_dialog")
    private String openNotesDialog;

    /**
     * True when the address asks for the notes screen once its geofence is entered.
     */
    public boolean shouldOpenNotesPopup() {
        if (openNotesDialog == null) {
            return false;
        }
        String value = openNotesDialog.trim();
        return "true".equalsIgnoreCase(value) || "1".equals(value) || "yes".equalsIgnoreCase(value);
    }
}
