/*
 * Builds an editable form from a stop's custom fields, checks it and saves the edit.
 * populateCustomDataFields fills customDataLinearLayout with a label and an EditText for each
 * editable field and records the values it showed. extractCustomDataMapFromUI reads the EditTexts
 * back by their tags. saveCustomData compares the two maps, merges the changes into the stop's
 * full JSON, queues the request for SendCustomDataService and updates the route in DataProvider.
 * Subclasses must set currentAddressId and customDataLinearLayout before populating, and every
 * lookup finds the stop again in the current route by that id.
 */
package com.velteza.routeoptimizer.ui.activities;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velteza.routeoptimizer.R;
import com.velteza.routeoptimizer.data.Address;
import com.velteza.routeoptimizer.data.DBAdapter;
import com.velteza.routeoptimizer.data.DataProvider;
import com.velteza.routeoptimizer.data.Route;
import com.velteza.routeoptimizer.lib.service.requestdata.EditCustomDataRequestData;
import com.velteza.routeoptimizer.services.customdata.SendCustomDataService;
import com.velteza.routeoptimizer.utils.TimeUtil;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Base of the screens that edit a stop's custom data (NoteAddActivity, CustomDataEditActivity).
 * The stop's custom fields JSON ({"name": "value", ...}) gives one text field each, except the
 * read-only names of Address. The fields config JSON ({"name": {"required": true}, ...}) marks
 * the fields that may not be left empty. A save queues the edit (work 49) and applies it locally.
 */
public abstract class CustomDataEditBaseActivity extends BaseActivity {

    /**
     * Server id of the edited stop, matched against Address.getAddressID in the current route.
     * With no match the form is empty and the request carries a null stop name.
     */
    protected long currentAddressId;
    protected LinearLayout customDataLinearLayout;

    /**
     * The values shown when the fields were built; the edit counts as modified once they differ.
     */
    private Map<String, String> shownCustomDataMap = new LinkedHashMap<>();

    /**
     * True when the fields are headed by the "Custom Data" title.
     */
    protected abstract boolean isCustomDataHeaderVisible();

    /**
     * Called once the custom data is saved, or had nothing to save.
     */
    protected void onCustomDataSavedSuccessfully() {
    }

    // ------------------------------------------------------
    // Fields
    //-------------------------------------------------------

    protected void populateCustomDataFields() {
        // Rebuilding from scratch keeps the views and shownCustomDataMap in step, so calling this
        // again does not duplicate fields.
        customDataLinearLayout.removeAllViews();
        shownCustomDataMap.clear();

        JsonObject customFields = parseObject(getCurrentAddressCustomFields());
        for (Map.Entry<String, JsonElement> field : customFields.entrySet()) {
            // The key is lowercased before the lookup, so the array's entries are compared with
            // lowercase keys. The original key is kept for the label, the tag and the saved JSON.
            if (!Arrays.asList(Address.READ_ONLY_CUSTOM_DATA_FIELD_ARRAY).contains(field.getKey().toLowerCase())) {
                JsonElement value = field.getValue();
                // A primitive keeps its text (5 becomes "5", true becomes "true"), a JSON null
                // shows as an empty field, and an object or array is shown as its JSON text.
                shownCustomDataMap.put(field.getKey(), value.isJsonPrimitive() ? value.getAsString()
                        : value.isJsonNull() ? "" : value.toString());
            }
        }

        if (isCustomDataHeaderVisible() && !shownCustomDataMap.isEmpty()) {
            TextView header = new TextView(this);
            header.setText(R.string.custom_data);
            header.setTextColor(getResources().getColor(R.color.active_text_or_icon));
            customDataLinearLayout.addView(header);
        }

        for (Map.Entry<String, String> field : shownCustomDataMap.entrySet()) {
            TextView label = new TextView(this);
            label.setText(isRequiredField(field.getKey()) ? field.getKey() + " *" : field.getKey());
            label.setTextColor(getResources().getColor(R.color.light_text));
            customDataLinearLayout.addView(label);

            EditText editText = new EditText(this);
            // The tag is the field name that extractCustomDataMapFromUI reads back; it is the only
            // link between a view and its key.
            editText.setTag(field.getKey());
            editText.setText(field.getValue());
            editText.setTextColor(getResources().getColor(R.color.normal_text_or_icon));
            customDataLinearLayout.addView(editText);
        }
    }

    protected Map<String, String> extractCustomDataMapFromUI() {
        Map<String, String> customDataMap = new LinkedHashMap<>();
        for (int i = 0; i < customDataLinearLayout.getChildCount(); i++) {
            // Only the value fields are EditTexts. The header and labels are plain TextViews, so
            // they are skipped.
            if (customDataLinearLayout.getChildAt(i) instanceof EditText) {
                EditText editText = (EditText) customDataLinearLayout.getChildAt(i);
                customDataMap.put((String) editText.getTag(), editText.getText().toString());
            }
        }
        return customDataMap;
    }

    protected boolean areAllRequiredFieldsCompleted(Map<String, String> customDataMap) {
        for (Map.Entry<String, String> field : customDataMap.entrySet()) {
            // The value is trimmed, so one made only of spaces counts as empty; a field that is
            // not required may stay blank.
            if (isRequiredField(field.getKey()) && TextUtils.isEmpty(field.getValue().trim())) {
                return false;
            }
        }
        return true;
    }

    protected void showRequiredCustomFieldsWarningToast() {
        Toast.makeText(this, R.string.custom_data_required_fields_warning, Toast.LENGTH_LONG).show();
    }

    protected boolean wasCustomDataModified() {
        // Map equality ignores order, so this is true only when a value or the set of names
        // differs.
        return !shownCustomDataMap.equals(extractCustomDataMapFromUI());
    }

    // ------------------------------------------------------
    // Saving
    //-------------------------------------------------------

    /**
     * A changed edit is kept in the temporary table, applied to the stop and sent by
     * SendCustomDataService; the read-only fields go along unchanged.
     */
    protected void saveCustomData() {
        Map<String, String> customDataMap = extractCustomDataMapFromUI();
        // This is checked before the modified test, so an unchanged form whose required field was
        // already empty still shows the warning and is not saved.
        if (!areAllRequiredFieldsCompleted(customDataMap)) {
            showRequiredCustomFieldsWarningToast();
            return;
        }

        if (wasCustomDataModified()) {
            // Starting from the stop's full JSON keeps the read-only fields. Each edited value is
            // written as a string, so a stored number 5 goes out as "5".
            JsonObject customFields = parseObject(getCurrentAddressCustomFields());
            for (Map.Entry<String, String> field : customDataMap.entrySet()) {
                customFields.addProperty(field.getKey(), field.getValue());
            }

            Route route = DataProvider.getInstance().getCurrentRoute();
            Address address = getCurrentAddress();
            EditCustomDataRequestData requestData = new EditCustomDataRequestData();
            requestData.setRouteId(route.getRouteId());
            requestData.setRouteName(DataProvider.getInstance().getCurrentRouteName());
            requestData.setDestinationId(currentAddressId);
            requestData.setDestinationName(address == null ? null : address.getName());
            requestData.setCustomDataMap(customDataMap);
            requestData.setCustomDataJson(customFields.toString());
            requestData.setLocalDeviceTime(TimeUtil.getCurrentTimeInSeconds());

            // The request is stored before the service starts, so the service has a queued edit to
            // send. The stop's JSON is updated in memory at once, without waiting for the server.
            DBAdapter.getInstance(this).saveTemporaryCustomData(requestData);
            DataProvider.getInstance().updateCustomDataForAddress(currentAddressId, customFields.toString());
            startService(new Intent(this, SendCustomDataService.class));

            // Makes the saved values the new baseline, so a second save with no further change
            // goes straight to the callback.
            shownCustomDataMap = customDataMap;
        }
        onCustomDataSavedSuccessfully();
    }

    // ------------------------------------------------------
    // Helpers
    //-------------------------------------------------------

    private Address getCurrentAddress() {
        Route route = DataProvider.getInstance().getCurrentRoute();
        if (route != null && route.getAddresses() != null) {
            for (Address address : route.getAddresses()) {
                if (address.getAddressID() == currentAddressId) {
                    return address;
                }
            }
        }
        return null;
    }

    private String getCurrentAddressCustomFields() {
        Address address = getCurrentAddress();
        return address == null ? null : address.getCustomFields();
    }

    private boolean isRequiredField(String name) {
        Address address = getCurrentAddress();
        // Without a stop or a config, parseObject yields an empty object and no field is required.
        // A field counts as required only when its config is an object whose "required" is true.
        JsonElement config = parseObject(address == null ? null : address.getCustomFieldsConfig()).get(name);
        return config != null && config.isJsonObject() && config.getAsJsonObject().has("required")
                && config.getAsJsonObject().get("required").getAsBoolean();
    }

    private static JsonObject parseObject(String json) {
        // Null or empty text becomes "{}". Valid JSON that is not an object, such as an array,
        // gives an empty object.
        JsonElement element = JsonParser.parseString(TextUtils.isEmpty(json) ? "{}" : json);
        return element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
    }
}
