/*
 * Static helpers that read and write the signed-in account's stored state, mostly from the
 * "settingsUserAccount" settings. There are also a re-optimization counter in
 * "statisticsPreferences" and the distance unit in "settingsUserPreferences". Most accessors build
 * a fresh Settings object on the application instance per call, so nothing is cached and each
 * value is read at call time. Plan and role checks are derived from two stored values: the numeric
 * user type and the member-type string. logOut and resetAccountData tear a session down across
 * preferences, the database, background services and static UI state. The remaining-routes count
 * is recomputed from the max, planned and re-optimization counts.
 */
package com.velteza.routeoptimizer.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Patterns;

import com.velteza.routeoptimizer.application.RouteForMeApplication;
import com.velteza.routeoptimizer.billing.util.Purchase;
import com.velteza.routeoptimizer.data.DBAdapter;
import com.velteza.routeoptimizer.data.DataProvider;
import com.velteza.routeoptimizer.data.Route;
import com.velteza.routeoptimizer.geofence.GeofenceProcessor;
import com.velteza.routeoptimizer.services.ImageEraserService;
import com.velteza.routeoptimizer.services.current_location.SendCurrentLocationService;
import com.velteza.routeoptimizer.services.customdata.SendCustomDataService;
import com.velteza.routeoptimizer.services.markaddress.MarkAddressAsVisitedDepartedService;
import com.velteza.routeoptimizer.services.notes.SendNoteServiceDeferred;
import com.velteza.routeoptimizer.services.pusher_notification.PusherNotificationService;
import com.velteza.routeoptimizer.ui.activities.AddDestinationActivity;
import com.velteza.routeoptimizer.ui.fragments.MyRoutesFragment;
import com.velteza.routeoptimizer.ui.fragments.UsersFragment;

import java.util.regex.Pattern;

import org.json.JSONException;

public class AccountUtils {

    /**
     * Stored value of keyUserAccountValidatedBy that marks an account as not activated. It is
     * compared case-sensitively.
     */
    private static final String VALIDATED_BY_NONE = "NONE";

    /**
     * Every plan predicate below compares this number to fixed values. The default of 0 when unset
     * matches none of them, so all plan checks are false and getNextPlanIdToUpgrade falls back to
     * 117.
     */
    public static int getUserType() {
        Settings settings = new Settings(RouteForMeApplication.getInstance(), "settingsUserAccount");

        return settings.getInt("keyUserAccountTypeId", 0);
    }

    public static boolean isUserActivated() {
        final Settings settings = new Settings(RouteForMeApplication.getInstance(), "settingsUserAccount");

        // A missing key yields the empty-string default. That is not equal to "NONE", so an
        // account with no stored validation counts as activated; only exactly "NONE" means not
        // activated.
        final String val = settings.getString("keyUserAccountValidatedBy", "");

        return !VALIDATED_BY_NONE.equals(val);
    }

    public static boolean isLoggedIn() {
        final Settings settings = new Settings(RouteForMeApplication.getInstance(), "settingsUserAccount");

        // logOut writes false here, and a cleared file also reads as the default false.
        return settings.getBoolean("keyUserAccountLoginStatus", false);
    }

    public static long getGeofenceEnteredTimeThresholdInMiliseconds() {
        final Settings settings = new Settings(RouteForMeApplication.getInstance(), "settingsUserAccount");
        // Falls back to 60000 ms, one minute, when nothing is stored.
        return settings.getLong("KEY_GEOFENCE_ENTERED_TIME_THRESHOLD", 60000L);
    }

    /**
     * Returns speed threshold in kilometers per hour.
     */
    public static double getGeofenceSpeedThresholdInKmph() {
        // The stored threshold is in the user's preferred unit and is converted on read. Example:
        // preferred unit "MI" with 10 stored returns 10 × 1.60934 = 16.0934 km/h; with "KM"
        // stored, the value is returned as is.
        final Settings settings = new Settings(RouteForMeApplication.getInstance(), "settingsUserAccount");

        final String preferredUnit = settings.getString("KEY_PREFERRED_UNITS", "MI");

        // Case-insensitive comparison. Any value other than "KM", including the default "MI", is
        // treated as miles, and the default threshold is chosen to match that unit.
        boolean isPreferredUnitKm = "KM".equalsIgnoreCase(preferredUnit);

        // read value in users preferred units first
        final float speedLimitInPreferredUnit = settings.getFloat(
                "KEY_GEOFENCE_TRIGGER_SPEED_THRESHOLD_IN_PREFERRED_UNIT",
                isPreferredUnitKm ?
                        (float) GeofenceProcessor.DEFAULT_GEOFENCE_SPEED_THRESHOLD_IN_KMPH :
                        (float) GeofenceProcessor.DEFAULT_GEOFENCE_SPEED_THRESHOLD_IN_MPH
        );

        // convert to kmph if needed
        return isPreferredUnitKm ? speedLimitInPreferredUnit : speedLimitInPreferredUnit * 1.60934d;
    }

    public static boolean isReadOnlyUser() {
        final Settings settings = new Settings(RouteForMeApplication.getInstance(), "settingsUserAccount");
        return settings.getBoolean("keyUserAccountReadonly", false);
    }

    /**
     * Reads the value stored by setUsersRoutesCount or refreshNumberOfRemainingRoutes. It is false
     * when unset (0) and also for a stored negative value.
     */
    public static boolean isUserHasRoutes() {
        return getUserRoutesCount() > 0;
    }

    /**
     * Writes the count directly without clamping, unlike refreshNumberOfRemainingRoutes, which
     * never stores below zero.
     */
    public static void setUsersRoutesCount(int val) {
        final Settings settings = new Settings(RouteForMeApplication.getInstance(), "settingsUserAccount");
        settings.putInt("keyUserAccountRoutesRemain", val);
    }

    public static int getUserRoutesCount() {
        final Settings settings = new Settings(RouteForMeApplication.getInstance(), "settingsUserAccount");
        return settings.getInt("keyUserAccountRoutesRemain", 0);
    }

    /**
     * The monthly and yearly flags are separate keys, so both can be true at the same time.
     */
    public static void setMonthlySubscrActive(boolean active) {
        final Settings settings = new Settings(RouteForMeApplication.getInstance(), "settingsUserAccount");
        settings.putBoolean("KEY_USER_HAS_MONTHLY_SUBSCRIPTION", active);
    }

    public static void setYearlySubscrActive(boolean active) {
        final Settings settings = new Settings(RouteForMeApplication.getInstance(), "settingsUserAccount");
        settings.putBoolean("KEY_USER_HAS_YEARLY_SUBSCRIPTION", active);
    }

    /**
     * 0 when no member id is stored, for example after logOut deletes it.
     */
    public static long getMemberID() {
        final Settings settings = new Settings(RouteForMeApplication.getInstance(), "settingsUserAccount");
        return settings.getLong("keyUserAccountMemberId", 0L);
    }

    public static String getMemberType() {
        Settings settings = new Settings(RouteForMeApplication.getInstance(), "settingsUserAccount");

        // Defaults to "PRIMARY_ACCOUNT" when unset. A cleared account therefore passes
        // isPrimaryAccount and isUserAllowedToSeeTeamTab.
        return settings.getString("keyUserAccountMemberType", "PRIMARY_ACCOUNT");
    }

    public static int getPurchaseStatus() {
        final Settings settings = new Settings(RouteForMeApplication.getInstance(), "settingsUserAccount");
        return settings.getInt("KEY_PURCHASE_STATUS", 0);
    }

    public static void setPurchaseStatus(int status) {
        final Settings settings = new Settings(RouteForMeApplication.getInstance(), "settingsUserAccount");
        settings.putInt("KEY_PURCHASE_STATUS", status);
    }

    /**
     * Writes each Purchase field under its own key. The purchase must be non-null, or the first
     * getter call throws NullPointerException.
     */
    public static void saveLastPurchase(Purchase purchase) {
        final Settings settings = new Settings(RouteForMeApplication.getInstance(), "settingsUserAccount");
        settings.putString("KEY_PURCHASE_DATA_DEVELOPER_PAYLOAD", purchase.getDeveloperPayload());
        settings.putString("KEY_PURCHASE_DATA_ITEM_TYPE", purchase.getItemType());
        settings.putString("KEY_PURCHASE_DATA_ORDER_ID", purchase.getOrderId());
        settings.putBoolean("KEY_PURCHASE_DATA_IS_AUTO_RENEWING", purchase.isAutoRenewing());
        settings.putInt("KEY_PURCHASE_DATA_PURCHASE_STATE", purchase.getPurchaseState());
        settings.putString("KEY_PURCHASE_DATA_SKU", purchase.getSku());
        settings.putString("KEY_PURCHASE_DATA_TOKEN", purchase.getToken());
        settings.putLong("KEY_PURCHASE_PURCHASE_TIME", purchase.getPurchaseTime());
        settings.putString("KEY_PURCHASE_SIGNATURE", purchase.getSignature());
        settings.putString("KEY_PURCHASE_ORIGINAL_JSON", purchase.getOriginalJson());
    }

    public static Purchase getLastPurchase() {
        final Settings settings = new Settings(RouteForMeApplication.getInstance(), "settingsUserAccount");
        // Only the original JSON, item type and signature are read back. The Purchase is rebuilt
        // from these three, not from the separately stored fields.
        final String originalJson = settings.getString("KEY_PURCHASE_ORIGINAL_JSON", "");
        final String itemType = settings.getString("KEY_PURCHASE_DATA_ITEM_TYPE", "");
        final String signature = settings.getString("KEY_PURCHASE_SIGNATURE", "");

        Purchase purchase = null;

        // Returns null when the Purchase constructor throws JSONException on the stored data.
        try {
            purchase = new Purchase(itemType, originalJson, signature);
        } catch (JSONException e) {
            // DO NOTHING, RETURN NULL
        }

        return purchase;
    }

    public static void logOut(Context ctx) {
        // Does nothing unless the login flag is set, so a second call is a no-op.
        if (isLoggedIn()) {
            final Settings settings = new Settings(ctx, "settingsUserAccount");

            settings.deleteKey("device_email");
            settings.deleteKey("keyUserAccountSessionId");
            settings.deleteKey("keyUserAccountApiKey");
            settings.deleteKey("keyUserAccountTypeAlias");
            settings.deleteKey("keyUserAccountTypeId");
            settings.deleteKey("keyUserAccountMaxStopsPerRoute");
            settings.deleteKey("keyUserAccountMaxRoutes");
            settings.deleteKey("keyUserAccountRoutesPlanned");
            settings.deleteKey("keyUserAccountMemberId");
            settings.deleteKey("keyUsrAccountHelpWasShown");

            // resetAccountData runs after this write and clears the whole "settingsUserAccount"
            // file. isLoggedIn then reads its default false.
            settings.putBoolean("keyUserAccountLoginStatus", false);

            resetAccountData();
            // After account data is reset, schedule state and stored geofence address ids are also
            // reset, so nothing from the old session is kept.
            ScheduleManager.reset();
            GeofenceProcessor.getInstance().resetGeofenceAddressIds();
        }
    }

    public static String getAccountTypeAlias() {
        Settings settings = new Settings(RouteForMeApplication.getInstance(), "settingsUserAccount");

        // Returns an empty string when no alias is stored.
        return settings.getString("keyUserAccountTypeAlias", "");
    }

    /**
     * Get first google email from device accounts
     */
    public static String getUserAccount() {
        // Returns the first account in the array order from AccountManager whose name matches the
        // email pattern and whose type is exactly "com.google".
        Pattern emailPattern = Patterns.EMAIL_ADDRESS;
        // Depending on platform version and granted permissions, this array may be empty, which
        // leads to the null return.
        Account[] accounts = AccountManager.get(RouteForMeApplication.getInstance()).getAccounts();
        for (Account account : accounts) {
            if (emailPattern.matcher(account.name).matches()) {
                String possibleEmail = account.name;
                if (account.type.equals("com.google")) {
                    return possibleEmail;
                }
            }
        }
        return null;
    }

    public static void setUserGetMyRoutes(boolean gotIt) {
        new Settings(RouteForMeApplication.getInstance(), "settingsUserAccount").putBoolean("KEY_IS_USER_GET_MY_ROUTES", gotIt);
    }

    public static void setPusherSocketID(String socketID) {
        new Settings(RouteForMeApplication.getInstance(), "settingsUserAccount").putString("KEY_PUSHER_SOCKET_ID", socketID);
    }

    public static String getPusherSocketID() {
        return new Settings(RouteForMeApplication.getInstance(), "settingsUserAccount").getString("KEY_PUSHER_SOCKET_ID", null);
    }


    public static void setLocalLocationTrackingPeriod(String locationTrackingPeriod) {
        new Settings(RouteForMeApplication.getInstance(), "settingsUserAccount").putString("KEY_LOCAL_SETTINGS_LOCATION_TRACKING_PERIOD", locationTrackingPeriod);
    }

    /**
     * Returns "lastknown" when no local tracking period has been set.
     */
    public static String getLocalLocationTrackingPeriod() {
        return new Settings(RouteForMeApplication.getInstance(), "settingsUserAccount").getString(
                "KEY_LOCAL_SETTINGS_LOCATION_TRACKING_PERIOD", "lastknown"
        );
    }

    public static void resetAccountData() {
        // This clears only "settingsUserAccount". The re-optimization counter in
        // "statisticsPreferences" and the distance unit in "settingsUserPreferences" survive a
        // reset.
        Context c = RouteForMeApplication.getInstance();
        // Clear account
        SharedPreferences accountPref = c.getSharedPreferences("settingsUserAccount", Context.MODE_PRIVATE);
        SharedPreferences.Editor accEditor = accountPref.edit();
        accEditor.clear();
        // commit writes synchronously, so the cleared state is on disk before the database is
        // cleared and services are stopped.
        accEditor.commit();

        DBAdapter.getInstance(c).clearData();

        // Stops the five background senders and listeners that would otherwise keep acting for the
        // old account.
        c.stopService(new Intent(c, PusherNotificationService.class));
        c.stopService(new Intent(c, SendCurrentLocationService.class));
        c.stopService(new Intent(c, MarkAddressAsVisitedDepartedService.class));
        c.stopService(new Intent(c, SendNoteServiceDeferred.class));
        c.stopService(new Intent(c, SendCustomDataService.class));
        // Image cleanup is started as a service rather than stopped, so erasing continues in the
        // background after reset.
        c.startService(new Intent(c, ImageEraserService.class));
        // Static UI caches are cleared, and the current route is replaced with a new empty Route,
        // so screens opened afterwards show no data from the previous account.
        UsersFragment.clearUserData();
        MyRoutesFragment.clearListData();
        DataProvider.getInstance().setCurrentRoute(new Route());
        MapUtils.reset();
        AddDestinationActivity.reset();
    }

    /**
     * @return true if user is a Driver
     */
    public static boolean isAccountSubUserDriver() {
        // All four role checks compare the stored member type case-insensitively against one fixed
        // string.
        String memberType = getMemberType();

        return "SUB_ACCOUNT_DRIVER".equalsIgnoreCase(memberType);
    }

    /**
     * @return true if user is a primary account
     */
    public static boolean isPrimaryAccount() {
        String memberType = getMemberType();

        return "PRIMARY_ACCOUNT".equalsIgnoreCase(memberType);
    }


    /**
     * @return true if user is an Administrator
     */
    public static boolean isAdministrator() {
        String memberType = getMemberType();

        return "SUB_ACCOUNT_ADMIN".equalsIgnoreCase(memberType);
    }

    /**
     * @return true if user is a Route Planner
     */
    public static boolean isRoutePlanner() {
        String memberType = getMemberType();

        return "SUB_ACCOUNT_PLANNER".equalsIgnoreCase(memberType);
    }


    public static String getMemberFirstName() {
        final Settings settings = new Settings(RouteForMeApplication.getInstance(), "settingsUserAccount");
        return settings.getString("keyUserAccountMemberFirstName", "");
    }

    public static int getMaxSubUsersCount() {
        final Settings settings = new Settings(RouteForMeApplication.getInstance(), "settingsUserAccount");

        return settings.getInt("keyUserAccountMaxSubuserCount", 0);
    }

    public static String getMemberEmail() {
        final Settings settings = new Settings(RouteForMeApplication.getInstance(), "settingsUserAccount");

        return settings.getString("keyUserAccountMemberEmail", "");
    }


    public static boolean isLastPaymentDeviceAndroid() {
        final Settings settings = new Settings(RouteForMeApplication.getInstance(), "settingsUserAccount");
        // When unset, the default "web" makes this false; only "android_phone" or "android_tablet"
        // gives true.
        final String paymentDevice = settings.getString("keyLastKnownPaymentDeviceType", "web");

        return "android_phone".equalsIgnoreCase(paymentDevice) || "android_tablet".equalsIgnoreCase(paymentDevice);
    }

    public static boolean isUserAllowedToSeeTeamTab() {
        String memberType = getMemberType();

        // True for four member types: primary, admin, dispatcher and regional manager. Because the
        // member type defaults to primary, an unset member type also passes.
        return "PRIMARY_ACCOUNT"
                .equalsIgnoreCase(memberType) || "SUB_ACCOUNT_ADMIN"
                .equalsIgnoreCase(memberType) || "SUB_ACCOUNT_DISPATCHER"
                .equalsIgnoreCase(memberType) || "SUB_ACCOUNT_REGIONAL_MANAGER"
                .equalsIgnoreCase(memberType);

    }

    public static boolean isUserAllowedToAddTeamMembers() {
        // Requires a limit above 1. Example: a max sub-user count of 1 returns false even for a
        // primary account.
        return isUserAllowedToSeeTeamTab() && AccountUtils.getMaxSubUsersCount() > 1;
    }

    public static boolean isAccountCancelled() {
        final int userType = getUserType();
        // Each plan predicate reads the user type fresh and compares it with one fixed number, so
        // results follow the latest stored value.
        return 14 == userType;
    }

    /**
     * @return {@code true} if has a Team Plan
     */
    public static boolean hasTeamPlan() {
        final int userType = getUserType();
        return 27 == userType;
    }

    /**
     * @return {@code true} if has a free mobile plan
     */
    public static boolean hasMobileFreePlan() {
        final int userType = getUserType();
        return 30 == userType;
    }

    public static boolean hasMobileUnlimitedMonthlyPlan() {
        final int userType = getUserType();
        return 117 == userType;
    }

    public static boolean hasMobileUnlimitedYearlyPlan() {
        final int userType = getUserType();

        return 118 == userType;
    }

    public static boolean canUserUpgrade() {

        final int userType = getUserType();

        // True for user types 14, 30, 117, 118 and 124; any other type, including the default 0,
        // returns false.
        return userType == 30 ||
                userType == 14 ||
                userType == 30 ||
                userType == 117 ||
                userType == 118 ||
                userType == 124;
    }

    public static int getNextPlanIdToUpgrade() {
        // 117 is also the result for any type not listed in the switch, including 0.
        int nextPlanToUpgrade = 117;

        final int userType = getUserType();

        // Trace: types 14 or 30 give 117, types 117 or 118 give 124, and type 124 gives 27. For
        // example, a stored 118 returns 124.
        switch (userType) {
            case 14:
            case 30:
                nextPlanToUpgrade = 117;
                break;
            case 117:
            case 118:
                nextPlanToUpgrade = 124;
                break;
            case 124:
                nextPlanToUpgrade = 27;
                break;
        }

        return nextPlanToUpgrade;
    }

    public static int getDistanceUnit() {
        // Reads from "settingsUserPreferences", a separate file that resetAccountData does not
        // clear. The default is 0 when unset.
        return new Settings(RouteForMeApplication.getInstance(), "settingsUserPreferences")
                .getInt("keySettingsDisntnceUnit", 0);
    }

    public static boolean hasIndependentProfessionalPlanOrAbove() {
        // True for type 124 or any multi-user type: 27, 26, 127, 126 or 24.
        return hasIndependentProfessionalPlan() || hasMultiUserPlan();
    }

    public static boolean hasIndependentProfessionalPlan() {
        int userType = getUserType();
        return userType == 124;
    }

    public static boolean hasMultiUserPlan() {
        final int userType = getUserType();
        // Covers the type hasTeamPlan checks (27) plus the four types accepted by
        // hasBusinessOrEnterprisePlan.
        return userType == 27 ||
                userType == 26 ||
                userType == 127 ||
                userType == 126 ||
                userType == 24;
    }

    public static boolean hasBusinessOrEnterprisePlan() {
        final int userType = getUserType();
        return userType == 26 ||
                userType == 127 ||
                userType == 126 ||
                userType == 24;
    }

    public static String getDeviceId() {
        final Settings s = new Settings(RouteForMeApplication.getInstance(), "settingsUserAccount");
        final String deviceID = s.getString("device_id", "");

        // A missing or empty id is reported as the literal "NO_DEVICE_ID", so callers never
        // receive an empty string.
        return TextUtils.isEmpty(deviceID) ? "NO_DEVICE_ID" : deviceID;
    }

    public static int getNumberOfReoptimizations() {
        // Stored in "statisticsPreferences", so the count survives logOut and resetAccountData.
        final Settings s = new Settings(RouteForMeApplication.getInstance(), "statisticsPreferences");
        return s.getInt("keyNumberOfReoptimizations", 0);
    }

    public static int incrementNumberOfReoptimizations() {
        final Settings s = new Settings(RouteForMeApplication.getInstance(), "statisticsPreferences");

        // Read-modify-write: a stored 3 becomes 4, which is written back and returned.
        int numberOfOptimizations = getNumberOfReoptimizations();

        numberOfOptimizations++;

        s.putInt("keyNumberOfReoptimizations", numberOfOptimizations);

        // Asks the application for a backup after each change, so the new count is included.
        RouteForMeApplication.getInstance().requestBackup();

        return numberOfOptimizations;
    }

    public static void resetNumberOfReoptimizations() {
        final Settings s = new Settings(RouteForMeApplication.getInstance(), "statisticsPreferences");
        s.putInt("keyNumberOfReoptimizations", 0);
        // The reset also triggers a backup, so the zero is saved just like an increment.
        RouteForMeApplication.getInstance().requestBackup();
    }


    /**
     * Stores the number of remaining routes: max routes minus planned routes
     * minus re-optimizations, never below zero.
     */
    public static void refreshNumberOfRemainingRoutes() {
        final Settings s = new Settings(RouteForMeApplication.getInstance(), "settingsUserAccount");

        // Example: max 10, planned 7 and 5 re-optimizations give 10 − 7 − 5 = −2, which is clamped
        // to 0 and stored.
        final int maxRoutes = s.getInt("keyUserAccountMaxRoutes", 0);

        final int plannedRoutes = s.getInt("keyUserAccountRoutesPlanned", 0);

        final int numberOfReoptimizations = getNumberOfReoptimizations();

        int remainingRoutes = maxRoutes - plannedRoutes - numberOfReoptimizations;

        if (remainingRoutes < 0) {
            remainingRoutes = 0;
        }

        // Stores the result under the same key getUserRoutesCount and isUserHasRoutes read. Any
        // value set earlier through setUsersRoutesCount is overwritten.
        s.putInt("keyUserAccountRoutesRemain", remainingRoutes);
    }
}
