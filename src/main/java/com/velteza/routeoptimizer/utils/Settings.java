/*
 * Wraps one named SharedPreferences file, opened in private mode, with typed put and get methods
 * plus helpers for string sets, key removal and clearing. The constants are the strings other code
 * passes in as a file name or as a key. A Settings built for one file never sees values written
 * through another. Every write opens its own editor and calls commit, which writes synchronously,
 * so each put is a separate write and several puts are not applied together. Getters return the
 * supplied default when the key is absent.
 */
package com.velteza.routeoptimizer.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

public class Settings {
    /**
     * These strings are the identifiers under which data is stored on the device. Changing any
     * value, however small, leaves previously saved data under the old name unreachable.
     */
    public static final String STATISTICS_PREFERENCES = "statisticsPreferences";
    public static final String GEOFENCE_PREFERENCES = "geofencePrefrerences";
    public static final String GEOFENCE_ENTERED_TIMESTAMP_PREFERENCES = "geofenceEnteredTimestampPreferences";
    public static final String KEY_USER_HAS_MONTHLY_SUBSCRIPTION = "KEY_USER_HAS_MONTHLY_SUBSCRIPTION";
    public static final String KEY_USER_HAS_YEARLY_SUBSCRIPTION = "KEY_USER_HAS_YEARLY_SUBSCRIPTION";

    public static final String KEY_TAB_CURRENT_SET = "keyTabCurrentSet";

    public static final String SETTINGS_USER_ACCOUNT = "settingsUserAccount";
    /**
     * The stored key is "device_email", which does not follow the constant's name. Any code that
     * reads this preference by a literal string must use that exact value.
     */
    public static final String KEY_USER_ACCOUNT_EMAIL = "device_email";
    public static final String KEY_USER_ACCOUNT_PASSWORD = "keyUserAccountPassword";
    public static final String KEY_USER_ACCOUNT_SESSION_ID = "keyUserAccountSessionId";
    public static final String KEY_USER_ACCOUNT_SESSION_GUID = "keyUserAccountSessionGuid";
    public static final String KEY_USER_ACCOUNT_TYPE_ID = "keyUserAccountTypeId";
    public static final String KEY_USER_ACCOUNT_TYPE_ALIAS = "keyUserAccountTypeAlias";
    public static final String KEY_USER_ACCOUNT_IS_TRIAL = "keyUserAccountIsTrial";
    public static final String KEY_USER_ACCOUNT_MAX_STOPS_PER_ROUTE = "keyUserAccountMaxStopsPerRoute";
    public static final String KEY_USER_ACCOUNT_MAX_ROUTES = "keyUserAccountMaxRoutes";
    public static final String KEY_USER_ACCOUNT_ROUTES_PLANNED = "keyUserAccountRoutesPlanned";
    public static final String KEY_USER_ACCOUNT_REMAINING_ROUTES = "keyUserAccountRoutesRemain";
    public static final String KEY_USER_ACCOUNT_LOGIN_STATUS = "keyUserAccountLoginStatus";
    public static final String KEY_USER_ACCOUNT_HELP_WAS_SHOWN = "keyUsrAccountHelpWasShown";
    public static final String KEY_USER_ACCOUNT_LOCATION_TRACKING_PERIOD = "keyUserAccountLocationTrackingPeriod";
    public static final String KEY_USER_ACCOUNT_LAST_KNOWN_PAYMENT_DEVICE_TYPE = "keyLastKnownPaymentDeviceType";
    public static final String KEY_USER_ACCOUNT_VALIDATED_BY = "keyUserAccountValidatedBy";
    public static final String KEY_USER_ACCOUNT_API_KEY = "keyUserAccountApiKey";
    public static final String KEY_USER_ACCOUNT_READONLY = "keyUserAccountReadonly";
    public static final String KEY_USER_ACCOUNT_MEMBER_ID = "keyUserAccountMemberId";
    public static final String KEY_USER_ACCOUNT_MEMBER_FIRST_NAME = "keyUserAccountMemberFirstName";
    public static final String KEY_USER_ACCOUNT_MEMBER_LAST_NAME = "keyUserAccountMemberLastName";
    public static final String KEY_USER_ACCOUNT_MEMBER_EMAIL = "keyUserAccountMemberEmail";
    public static final String KEY_USER_ACCOUNT_MEMBER_TYPE = "keyUserAccountMemberType";
    public static final String KEY_USER_ACCOUNT_MAX_SUBUSERS_COUNT = "keyUserAccountMaxSubuserCount";

    public static final String SETTINGS_USER_PREFERENCES = "settingsUserPreferences";
    public static final String KEY_SETTINGS_DISTANCE_UNIT = "keySettingsDisntnceUnit";
    public static final String KEY_SETTINGS_MAP_TYPE = "KEY_SETTINGS_MAP_TYPE";
    public static final String KEY_SETTINGS_LONGPRESS = "keySettingsLongPress";
    public static final String KEY_SETTINGS_LASTSTOP = "keySettingsLastStop";
    public static final String KEY_SETTINGS_ROUNTRIP = "keySettingsRountrip";
    public static final String KEY_SETTINGS_OPTIMIZATION_FOR = "keySettingsOptimizationFor";
    public static final String KEY_SETTINGS_TRAVEL_MODE = "keySettingsTravelMode";
    public static final String KEY_SETTINGS_AVOID = "keySettingsAvoid";
    public static final String KEY_SETTINGS_OPTIMIZATION_ENABLED = "keySettingsOptimizationEnabled";
    public static final String KEY_DEVICE_ID = "device_id";
    public static final String KEY_LOCAL_SETTINGS_LOCATION_TRACKING_PERIOD = "KEY_LOCAL_SETTINGS_LOCATION_TRACKING_PERIOD";

    public static final String KEY_PREFERRED_UNITS = "KEY_PREFERRED_UNITS";
    public static final String KEY_LAST_USED_OCR_DOCUMENT_TYPE = "KEY_LAST_USED_OCR_DOCUMENT_TYPE";
    public static final String KEY_PUSHER_SOCKET_ID = "KEY_PUSHER_SOCKET_ID";

    public static final String KEY_GEOFENCE_TRIGGER_SPEED_THRESHOLD_IN_PREFERRED_UNIT = "KEY_GEOFENCE_TRIGGER_SPEED_THRESHOLD_IN_PREFERRED_UNIT";
    public static final String KEY_GEOFENCE_ENTERED_TIME_THRESHOLD = "KEY_GEOFENCE_ENTERED_TIME_THRESHOLD";

    public static final String KEY_EXITED_GEOFENCE_ADDRESSES = "KEY_EXITED_GEOFENCE_ADDRESSES";

    public static final String KEY_NUMBER_OF_REOPTIMIZATIONS = "keyNumberOfReoptimizations";

    public static final String KEY_ENTERED_GEOFENCE_ADDRESSES = "KEY_ENTERED_GEOFENCE_ADDRESSES";

    public static final String KEY_ENTERED_GEOFENCE_ADDRESS_WHILE_APP_IN_BACKGROUND = "KEY_ENTERED_GEOFENCE_ADDRESS_WHILE_APP_IN_BACKGROUND";

    public static final String KEY_LAST_GEOFENCE_ADDRESS_WITH_MANDATORY_NOTE = "KEY_LAST_GEOFENCE_ADDRESS_WITH_MANDATORY_NOTE";

    public static final String KEY_USER_UPDATE_CHANNEL_NAME = "KEY_USER_UPDATE_CHANNEL_NAME";

    public static final String KEY_PURCHASE_STATUS = "KEY_PURCHASE_STATUS";

    public static final String KEY_PURCHASE_ORIGINAL_JSON = "KEY_PURCHASE_ORIGINAL_JSON";

    public static final String KEY_PURCHASE_PURCHASE_TIME = "KEY_PURCHASE_PURCHASE_TIME";

    public static final String KEY_IS_USER_GET_MY_ROUTES = "KEY_IS_USER_GET_MY_ROUTES";

    public static final String KEY_PURCHASE_DATA_ITEM_TYPE = "KEY_PURCHASE_DATA_ITEM_TYPE";
    public static final String KEY_PURCHASE_DATA_ORDER_ID = "KEY_PURCHASE_DATA_ORDER_ID";
    public static final String KEY_PURCHASE_DATA_PURCHASE_STATE = "KEY_PURCHASE_DATA_PURCHASE_STATE";
    public static final String KEY_PURCHASE_DATA_SKU = "KEY_PURCHASE_DATA_SKU";
    public static final String KEY_PURCHASE_DATA_IS_AUTO_RENEWING = "KEY_PURCHASE_DATA_IS_AUTO_RENEWING";
    public static final String KEY_PURCHASE_DATA_TOKEN = "KEY_PURCHASE_DATA_TOKEN";
    public static final String KEY_PURCHASE_DATA_DEVELOPER_PAYLOAD = "KEY_PURCHASE_DATA_DEVELOPER_PAYLOAD";
    public static final String KEY_PURCHASE_SIGNATURE = "KEY_PURCHASE_SIGNATURE";

    public static final String KEY_CACHED_ZIP_CODE = "KEY_CHACHED_ZIP_CODE";

    /**
     * Set once in the constructor, and every method delegates to it. The put methods skip the
     * write when it is null, while the getters, hasKey and the set, delete and clear helpers call
     * it directly.
     */
    private SharedPreferences settings;

    /**
     * settingsConstant names the preference file, so two instances built with the same name read
     * and write the same stored values. MODE_PRIVATE keeps the file readable only by this app.
     */
    public Settings(Context context, String settingsConstant) {
        settings = context.getSharedPreferences(settingsConstant, Context.MODE_PRIVATE);
    }

    public boolean hasKey(String key) {
        return settings.contains(key);
    }

    /**
     * Checks hasKey first, so no commit happens when the key is absent. deleteStringSet performs
     * the same removal without that check.
     */
    public void deleteKey(String key) {
        if (hasKey(key)) {
            settings.edit().remove(key).commit();
        }
    }

    /**
     * commit() blocks until the value is written, and its boolean result is ignored, so a failed
     * write is not reported to the caller. The other put methods behave the same way.
     */
    public void putString(String key, String value) {
        if (settings != null) {
            settings.edit().putString(key, value).commit();
        }
    }

    public void putInt(String key, int value) {
        if (settings != null) {
            settings.edit().putInt(key, value).commit();
        }
    }

    public void putBoolean(String key, boolean value) {
        if (settings != null) {
            settings.edit().putBoolean(key, value).commit();
        }
    }

    public void putFloat(String key, float value) {
        if (settings != null) {
            settings.edit().putFloat(key, value).commit();
        }
    }

    public void putLong(String key, long value) {
        if (settings != null) {
            settings.edit().putLong(key, value).commit();
        }
    }

    /**
     * Returns defValue only when the key is absent. If the key holds a value of another type,
     * SharedPreferences throws ClassCastException.
     */
    public int getInt(String key, int defValue) {
        return settings.getInt(key, defValue);
    }

    public String getString(String key, String defValue) {
        return settings.getString(key, defValue);
    }

    /**
     * defValue is unboxed to a primitive boolean for the SharedPreferences call, so passing null
     * throws NullPointerException; the result is boxed back to Boolean.
     */
    public Boolean getBoolean(String key, Boolean defValue) {
        return settings.getBoolean(key, defValue);
    }

    /**
     * Unboxes defValue in the same way as getBoolean, so a null default throws
     * NullPointerException here and in getLong.
     */
    public Float getFloat(String key, Float defValue) {
        return settings.getFloat(key, defValue);
    }

    public Long getLong(String key, Long defValue) {
        return settings.getLong(key, defValue);
    }

    /**
     * Replaces the whole set stored under the key. Pass a new set rather than the one getStringSet
     * returned, because SharedPreferences may keep the instance it handed out and edits made to it
     * are not guaranteed to be saved.
     */
    public void updateStringSet(String stringSetKey, Set<String> stringSet) {
        settings.edit().putStringSet(stringSetKey, stringSet).commit();
    }

    /**
     * When nothing is stored, a new empty HashSet is returned, so a missing key never yields null.
     */
    public Set<String> getStringSet(String stringSetKey) {
        return settings.getStringSet(stringSetKey, new HashSet<String>());
    }

    public void deleteStringSet(String stringSetKey) {
        settings.edit().remove(stringSetKey).commit();
    }

    /**
     * Removes every key in this instance's file only; other preference files are untouched.
     */
    public void clear() {
        settings.edit().clear().commit();
    }
}
