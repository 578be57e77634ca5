/*
 * Shared constants declared in an interface, where every field is implicitly public static final.
 * So the k-prefixed flags and limits, written without those modifiers, are constants too. The
 * groups cover feature flags, route limits, tab identifiers, preference keys, travel, map, unit
 * and avoid codes, device and member type strings, account type codes, and location-tracking
 * period keys. All of these are plain ints or strings, so nothing ties a value to the group it
 * belongs to.
 */
package com.velteza.routeoptimizer.constants;

public interface RMConstants {
	/**
	 * These are compile-time constants even without the modifiers. Classes that read them compile
	 * the value in, so changing one requires recompiling those classes.
	 */
	public boolean kIsInAmazon = false;
	public boolean kLogEvents = false;
	public boolean kUseCredits = false;
	/**
	 * The free limit of 5 matches the end of the first range (0–5) in RMCreditsPlanManager, and
	 * the paid limit of 500 matches the end of its last range.
	 */
	public int kMaxFreeDestinationsInFreeRoute = 5;
	public int kMaxPaidDestsPerRoute = 500;
	public static final int MAX_NUMBER_OF_FREE_ROUTES = 10;

	/**
	 * Tab ids run from 0 to 17 without gaps. Any int is accepted wherever a tab type is expected,
	 * including values outside this range.
	 */
	public static final int TAB_TYPE_PURCHASES = 0;
	public static final int TAB_TYPE_MY_ROUTES = 1;
	public static final int TAB_TYPE_DESTINATIONS = 2;
	public static final int TAB_TYPE_MAP = 3;
	public static final int TAB_TYPE_DIRECTIONS = 4;
	public static final int TAB_TYPE_AGENDA = 5;
	public static final int TAB_TYPE_ADDRESS_BOOK = 6;
	public static final int TAB_TYPE_RECENTS = 7;
	public static final int TAB_TYPE_ACTIVITY_FEED = 8;
	public static final int TAB_TYPE_GPS4ME_USERS_MAP = 9;
	public static final int TAB_TYPE_TEAM = 10;
	public static final int TAB_TYPE_SETTINGS = 11;
	public static final int TAB_TYPE_NEWS = 12;
	
	public static final int TAB_TYPE_TELEMATICS_CONNECTIONS = 13;
	public static final int TAB_TYPE_TELEMATICS_VEHICLES = 14;
	public static final int TAB_TYPE_TELEMATICS_MAP = 15;

	public static final int TAB_TYPE_HELP = 16;
	public static final int TAB_TYPE_SIGN_OUT = 17;

	public static final String TAB_TAG_MY_ROUTES = "MyRoutes";

	public static final String LATITUDE = "LATITUDE";
	public static final String LONGITUDE = "LONGITUDE";
	
	public static final String UNIT_KM = "KM";
	public static final String UNIT_MI = "MI";
	
	public static final String PREFERENCE_OPTIMIZATION = "optimization";
	public static final String PREFERENCE_ROUNDTRIP = "roundtrip";
	public static final String PREFERENCE_LOCKLAST = "locklast";
	public static final String PREFERENCE_TRAVELMODE = "travelMode";
	
	public static final int TRAVEL_MODE_DRIVING = 0;
	public static final int TRAVEL_MODE_WALKING = 1;
	/**
	 * TRAVEL_MODE_ARRIVED shares the int space of the two travel modes, so code that switches on
	 * the mode must handle 2 as well.
	 */
	public static final int TRAVEL_MODE_ARRIVED = 2;
	
	public static final int MAP_TYPE_NORMAL = 0;
	public static final int MAP_TYPE_SATELLITE = 1;
	public static final int MAP_TYPE_HYBRID = 2;
	public static final int MAP_TYPE_TERRAIN = 3;

	/**
	 * These are int codes, while UNIT_KM and UNIT_MI above are strings, so the two sets are
	 * separate encodings of the same units.
	 */
	public static final int DISTANCE_UNIT_MILES = 0;
	public static final int DISTANCE_UNIT_KILOMETERS = 1;	
	
	public static final int AVOID_HIGHWAYS = 0;
	public static final int AVOID_MINIMIZE_HIGHWAYS = 1;
	public static final int AVOID_TOLLS = 2;
	public static final int AVOID_MINIMIZE_TOLLS = 3;
	public static final int AVOID_NO_RESTRICTIONS = 4;

	public static final String NO_DEVICE_ID = "NO_DEVICE_ID";
	
	public static final String DEVICE_TYPE_ANDROID_PHONE = "android_phone";
	public static final String DEVICE_TYPE_ANDROID_TABLET = "android_tablet";
	public static final String DEVICE_TYPE_WEB = "web";
	
	public static final int OPTIMIZATION_FOR_DISTANCE = 0;
	public static final int OPTIMIZATION_FOR_TIME = 1;
	public static final int OPTIMIZATION_FOR_TIME_WITH_TRAFFIC = 2;
	
	public static final int NEXT_POSITIONS = 1;
	
	public static final int ACCOUNT_TYPE_FREE_TRIAL = 1;
	public static final int ACCOUNT_TYPE_TRIAL = 13;
	public static final int ACCOUNT_TYPE_CANCELLED = 14;
	public static final int ACCOUNT_TYPE_MOBILE_FREE = 30;
	/**
	 * Besides the four named codes, the array holds the literals 117, 118, 27 and 124. These equal
	 * ACCOUNT_TYPE_ANDROID_MONTHLY, ACCOUNT_TYPE_ANDROID_YEARLY, ACCOUNT_TYPE_TEAM and
	 * ACCOUNT_TYPE_PRO below, so changing one of those constants does not change this array.
	 */
	public static final int[] ACCOUNT_TYPES_FOR_CHECKING = new int[]{ACCOUNT_TYPE_FREE_TRIAL,ACCOUNT_TYPE_TRIAL,ACCOUNT_TYPE_CANCELLED,ACCOUNT_TYPE_MOBILE_FREE,117,118,27,124};
	public static final int ACCOUNT_TYPE_SECOND_ENTERPRISE = 24;
	public static final int ACCOUNT_TYPE_FIRST_BUSINESS = 26;
	public static final int ACCOUNT_TYPE_TEAM = 27;
	public static final int ACCOUNT_TYPE_PRO = 124;
	public static final int ACCOUNT_TYPE_IPHONE_MONTHLY = 119;
	public static final int ACCOUNT_TYPE_IPHONE_YEARLY = 120;
	public static final int ACCOUNT_TYPE_IPAD_MONTHLY = 121;
	public static final int ACCOUNT_TYPE_IPAD_YEARLY = 122;
	public static final int ACCOUNT_TYPE_FIRST_ENTERPRISE = 126;
	public static final int ACCOUNT_TYPE_SECOND_BUSINESS = 127;
	/**
	 * This shares 126 with ACCOUNT_TYPE_FIRST_ENTERPRISE, so the two cannot be told apart by
	 * value, and a switch that uses both as case labels will not compile.
	 */
	public static final int ACCOUNT_TYPE_ENTERPRISE_PRIMARY_ACCOUNT = 126;
	public static final int ACCOUNT_TYPE_ANDROID_MONTHLY = 117;
	public static final int ACCOUNT_TYPE_ANDROID_YEARLY = 118;

	public static final String MEMBER_TYPE_PRIMARY_ACCOUNT = "PRIMARY_ACCOUNT";
	public static final String MEMBER_TYPE_REGIONAL_MANAGER = "SUB_ACCOUNT_REGIONAL_MANAGER";
	public static final String MEMBER_TYPE_SUB_ACCOUNT_DISPATCHER = "SUB_ACCOUNT_DISPATCHER";
	public static final String MEMBER_TYPE_SUB_ACCOUNT_DRIVER = "SUB_ACCOUNT_DRIVER";
	public static final String MEMBER_TYPE_SUB_ACCOUNT_ADMIN = "SUB_ACCOUNT_ADMIN";
	/**
	 * Holds the same string as MEMBER_TYPE_REGIONAL_MANAGER. Note also that ROUTE_PLANNER's value
	 * is SUB_ACCOUNT_PLANNER, not a string built from its name.
	 */
	public static final String MEMBER_TYPE_SUB_ACCOUNT_REGIONAL_MANAGER = "SUB_ACCOUNT_REGIONAL_MANAGER";
	public static final String MEMBER_TYPE_SUB_ACCOUNT_ROUTE_PLANNER = "SUB_ACCOUNT_PLANNER";
	
	public static final int OCR_FEDEX_MANIFEST = 0;
	public static final int OCR_AMAZON_ADDRESS_LABEL = 1;
	
	/**
	 * Period keys are lowercase strings, so compare them with equals rather than by reference.
	 */
	public static final String LOCATION_TRACKING_PERIOD_TODAY = "today";
	public static final String LOCATION_TRACKING_PERIOD_YESTERDAY = "yesterday";
	public static final String LOCATION_TRACKING_PERIOD_LAST_KNOWN = "lastknown";
	public static final String LOCATION_TRACKING_PERIOD_7_DAYS = "7days";
	public static final String LOCATION_TRACKING_PERIOD_14_DAYS = "14days";
	public static final String LOCATION_TRACKING_PERIOD_THIS_MONTH = "thismonth";
	public static final String LOCATION_TRACKING_PERIOD_30_DAYS = "30days";
	public static final String LOCATION_TRACKING_PERIOD_60_DAYS = "60days";
	public static final String LOCATION_TRACKING_PERIOD_90_DAYS = "90days";
	public static final String LOCATION_TRACKING_PERIOD_ALL_TIME = "all_time";
}
