/*
 * Sends app usage events to Google Analytics through the application's app tracker. Each event is
 * a display string constant, and a static table maps it to a category string. Every sending method
 * first looks that category up and sends nothing when the event is not in the table, so a constant
 * becomes reportable only after it is also registered in the static block. The recordEvent
 * overloads share one private sender that can attach an optional label and value. The user-detail,
 * purchase and optimization methods instead build a "->"-joined label from account details and
 * extra data.
 */
package com.velteza.routeoptimizer.utils;

import android.util.Log;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.velteza.routeoptimizer.application.RouteForMeApplication;
import com.velteza.routeoptimizer.data.Route;

import java.util.HashMap;
import java.util.Map;

/**
 * アプリの使用状況の統計情報を記録するユーティリティクラス.
 * アプリのトラッカーを利用して、カテゴリが登録されているイベントをGoogle Analyticsに送信する.
 */
public class AppUsageStatisticsUtils {
	/**
	 * Event names. The string value itself is sent as the hit's action and is also the key into
	 * eventCategoryMap. Changing a value therefore changes what appears in the reports and which
	 * mapping entry is matched. Callers passing a literal that equals one of these values are
	 * treated the same as callers passing the constant.
	 */
	public static final String EVENT_SHOW_NOTES_FROM_LIST_ITEM_ICON_TAP = "Show Notes from Note Icon Tap";
	public static final String EVENT_MARK_DESTINATION_AS_DEPARTED_FROM_AGENDA = "Mark as Departed Checkbox Tap from Agenda";
	public static final String EVENT_MARK_DESTINATION_AS_VISITED_FROM_AGENDA = "Mark as Visited Checkbox Tap from Agenda";
    public static final String EVENT_ADD_DESTINATION_BY_MAP_TOUCH = "Add Destination by Map Touch";
    public static final String EVENT_ADD_DESTIONATION_BY_IMPORT = "Add Destination By Import";
    public static final String EVENT_DUPLICATE_ROUTE = "Duplicate Route";
    public static final String EVENT_SWAP_DESTINATIONS_ON_AGENDA_LIST = "Swap Destinations on Agenda List";
    public static final String EVENT_CHANGE_ROUTE_START_TIME = "Chagne Route Start Time";
	public static final String EVENT_BACKUP_APP_DATA = "Backup User Data";
	public static final String EVENT_RESTORE_APP_DATA = "Restore User Data";
	public static final String EVENT_CLEAR_USER_DATA_AND_SIGN_OUT = "Clear User Data and Sign Out";
	public static final String EVENT_PURCHASE_SCREEN_OPENED_FROM_SETTINGS = "Purchase Screen Opened from Settings";
	public static final String EVENT_FAILED_REGISTRATION = "Failed Registration";
	public static final String EVENT_SUCCESSFUL_REGISTRATION = "Successful Registration";
	public static final String EVENT_NOTE_TAKE_PICTURE = "Take Picture for Note";
	public static final String EVENT_NOTE_CHOOSE_PICTURE_FROM_GALLERY = "Choose Picture from Gallery for Note";
	public static final String EVENT_NOTE_SIGNATURE = "Note Signature";
	public static final String EVENT_EMAIL_SUPPORT = "Email Support Opened";
	public static final String EVENT_LIVE_CHAT_OPENED = "Live Chat Opened";
	public static final String EVENT_FAQ_OPENED = "FAQ Opened";
	public static final String EVENT_NEWS_MENU_CLICKED = "News Menu Clicked";
	public static final String EVENT_ASSIGN_USER_TO_ROUTE = "Assign User to Route";
	public static final String EVENT_CANCEL_INVITATION = "Cancel Invitation Sending";
	public static final String EVENT_SEND_INVITATION = "Send Invitation";
	public static final String EVENT_RATE_APP_REMIND_BUTTON = "Rate App Remind Me Later Button";
	public static final String EVENT_RATE_APP_NO_THANKS_BUTTON = "Rate App No Thanks Button";
	public static final String EVENT_RATE_APP_RATE_BUTTON = "Rate App Rate Velteza Button";
	public static final String EVENT_MONTHLY_MOBILE_SUBSCRIPTION_SUCCESS = "Monthly Subscription";
	public static final String EVENT_YEARLY_MOBILE_SUBSCRIPTION_SUCCESS = "Yearly Subscription";
    public static final String EVENT_MONTHLY_MOBILE_SUBSCRIPTION_FAILED = "Monthly Subscription Failed";
	public static final String EVENT_YEARLY_MOBILE_SUBSCRIPTION_FAILED = "Yearly Subscription Failed";
	public static final String EVENT_PICK_ADDRESS_FROM_PHONE_CONTACTS = "Pick Address from Phone Contacts";
	public static final String EVENT_PICK_ADDRESS_OF_CURRENT_LOCATION = "Pick Address of Current Location";
	public static final String EVENT_MARK_DESTINATION_AS_VISITED_FROM_MAP_DIALOG = "Mark as Visited Checkbox Tap from Map Dialog";
	public static final String EVENT_MARK_DESTINATION_AS_DEPARTED_FROM_MAP_DIALOG = "Mark as Departed Checkbox Tap from Map Dialog";
	public static final String EVENT_SHOW_NOTES_FROM_CONTEXT_MENU = "Show Notes from Context Menu";
	public static final String EVENT_ADD_DESTINATION_BY_SEARCH = "Add Destination by Search";
	public static final String EVENT_ADD_DESTINATION_BY_RAPID_ENTRY = "Add Destination by Rapid Entry";
	public static final String EVENT_ADD_DESTINATION_FROM_ADDRESS_BOOK = "Add Destination from Address Book";
	public static final String EVENT_DELETE_DESTINATION = "Delete Address";
	public static final String EVENT_EDIT_DESTINATION = "Edit Address";
	public static final String EVENT_ADD_NOTE = "Add Note";
	public static final String EVENT_OPTIMIZE_ROUTE = "Optimize Route";
	public static final String EVENT_RENAME_ROUTE = "Rename Route";
	public static final String EVENT_DELETE_ROUTE = "Delete Route";
	public static final String EVENT_CREATE_ROUTE = "Create New Route";
	public static final String EVENT_SHARE_ROUTE = "Share Route";
	public static final String EVENT_PRO_SUBSCRIPTION_SUCCESS = "Pro Subscription";
	public static final String EVENT_TEAM_SUBSCRIPTION_SUCCESS = "Team Subscription";
	public static final String EVENT_PURCHASE_SCREEN_OPENED_FROM_MENU_DRAWER = "Purchase Screen Opened from Menu Drawer";
	public static final String EVENT_PRO_SUBSCRIPTION_FAILED = "Pro Subscription Failed";
	public static final String EVENT_TEAM_SUBSCRIPTION_FAILED = "Team Subscription Failed";
	public static final String EVENT_SIGN_IN = "Sign In";
	public static final String EVENT_SIGN_OUT = "Sign Out";
    public static final String EVENT_SUSPICIOUS_MOBILE_FREE_OPTIMIZATION = "Suspicious Mobile Free Optimization";
	public static final String EVENT_ADD_ADDRESS_BOOK_CONTACT = "Add Address Book Contact";
	public static final String EVENT_EDIT_ADDRESS_BOOK_CONTACT = "Edit Address Book Contact";
	public static final String EVENT_VIEW_ADDRESS_BOOK_CONTACT = "View Address Book Contact";
	public static final String EVENT_SHOW_ADDRESS_BOOK_MAP = "Show Address Book Map";
	public static final String EVENT_ADDRESS_BOOK_SEARCH = "Search Address Book Contact";
	public static final String EVENT_ROUTE_SEARCH = "Search Route";
	public static final String EVENT_CANCEL_SUBSCRIPTION_INFO_OPENED = "Cancel Subscription Info Opened";
    public static final String EVENT_MONTHLY_SUBSCRIBE_NOW_BUTTON_CLICKED = "Subscribe Now (Monthly) Button Clicked";
    public static final String EVENT_YEARLY_SUBSCRIBE_NOW_BUTTON_CLICKED = "Subscribe Now (Yearly) Button Clicked";
    public static final String EVENT_PRO_SUBSCRIBE_NOW_BUTTON_CLICKED = "Subscribe Now (Pro) Button Clicked";
    public static final String EVENT_TEAM_SUBSCRIBE_NOW_BUTTON_CLICKED = "Subscribe Now (Team) Button Clicked";
    public static final String EVENT_BUSINESS_SUBSCRIBE_NOW_BUTTON_CLICKED = "Subscribe Now (Business) Button Clicked";
	public static final String EVENT_RESTORE_MOBILE_SUBSCRIPTION_BUTTON_CLICKED = "Restore Mobile Subscription Button Clicked";
    public static final String EVENT_SUBSCRIBE_BUTTON_CLICKED_ON_TOUR_VIEW = "Subscribe Button Clicked On Tour View";
    public static final String EVENT_LEARN_ABOUT_BUSINESS_ACCOUNTS_BUTTON_CLICKED = "Learn About Business Accounts Clicked";
    public static final String EVENT_LEARN_ABOUT_TEAM_ACCOUNT_BUTTON_CLICKED = "Learn About Team Account Button Clicked";
    public static final String EVENT_LEARN_ABOUT_ENTERPRISE_ACCOUNT_BUTTON_CLICKED = "Learn About Enterprise Button Clicked";
	public static final String EVENT_INCORRECT_MOBILE_YEARLY_SUBSCRIPTION_WITHOUT_SAVED_SUBSCRIPTION = "Incorrect Unsaved Mobile Yearly Subscription";
	public static final String EVENT_INCORRECT_MOBILE_YEARLY_SUBSCRIPTION_CANCELLED = "Incorrect Mobile Yearly Subscription Cancelled";
	public static final String EVENT_INCORRECT_MOBILE_MONTHLY_SUBSCRIPTION_WITHOUT_SAVED_SUBSCRIPTION = "Incorrect Unsaved Mobile Monthly Subscription";
	public static final String EVENT_INCORRECT_MOBILE_MONTHLY_SUBSCRIPTION_CANCELLED = "Incorrect Mobile Monthly Subscription Cancelled";
	public static final String EVENT_EXPIRED_SUBSCRIPTION_CANCELLED = "Expired Subscription Cancelled";
	public static final String EVENT_CONTACT_US_BUTTON_CLICKED = "Contact Us Button Clicked";
    public static final String EVENT_PURCHASE_SCREEN_OPENED_FROM_COUNTER_MENU = "Purchase Screen Opened from Counter Menu";
    public static final String EVENT_SHOW_NO_MORE_ROUTES_UPGRADE_POPUP = "Show No More Routes Upgrade Popup";
    public static final String EVENT_SHOW_UPSELLING_POPUP_GPS_TRACKING_MENU = "Show Upselling Popup GPS Tracking From Menu Click";
    public static final String EVENT_SHOW_UPSELLING_POPUP_GPS_TRACKING_USER_ITEM_CLICK = "Show Upselling Popup GPS Tracking User Item Click";
    public static final String EVENT_SHOW_UPSELLING_POPUP_UPLOAD_XLS_CSV_BUTTON_CLICK = "Show Upselling Popup Upload XLS CSV Button CLICK";
    public static final String EVENT_SHOW_UPSELLING_POPUP_IMPORT_GOOGLE_DRIVE_BUTTON_CLICK = "Show Upselling Popup Import Google Drive Button Click";
    public static final String EVENT_SHOW_UPSELLING_POPUP_IMPORT_DROPBOX_CLICK = "Show Upselling Popup Import Dropbox Click";
    public static final String EVENT_UPSELLING_POPUP_UPGRADE_BUTTON_CLICK = "Upselling Popup Upgrade Button Click";
	/**
	 * Deep-link events, registered under EVENT_CATEGORY_DEEP_LINK.
	 */
	public static final String EVENT_DEEP_LINK_OPEN_ROUTE = "Open Route";
	public static final String EVENT_DEEP_LINK_UPGRADE_APP = "Upgrade App";
	/**
	 * Category names, used only as values in eventCategoryMap and sent as the hit's category.
	 * Several events share each category, for example every subscription and upsell event maps to
	 * "Purchase".
	 */
	public static final String EVENT_CATEGORY_DESTINATION = "Destination";
	public static final String EVENT_CATEGORY_NOTE = "Note";
	public static final String EVENT_CATEGORY_ROUTE = "Route";
	public static final String EVENT_CATEGORY_PURCHASE = "Purchase";
	public static final String EVENT_CATEGORY_ADDRESS_BOOK = "Address Book";
	public static final String EVENT_CATEGORY_USER_STATE = "User State";
	public static final String EVENT_CATEGORY_RATE = "Rate App";
	public static final String EVENT_CATEGORY_INVITATION = "Invitation";
	public static final String EVENT_CATEGORY_NEWS = "News";
	public static final String EVENT_CATEGORY_HELP = "Help";
	public static final String EVENT_CATEGORY_DEEP_LINK = "Deep Linking";
	public static final String EVENT_CATEGORY_TEAM = "Team";
	public static final String EVENT_CATEGORY_LOCATION_TRACKING = "Location Tracking";
	/**
	 * Team events use upper-case underscore strings rather than spaced phrases, and the action is
	 * sent exactly as written, so the reports show "ADD_TEAM_MEMBER" verbatim.
	 */
	public static final String EVENT_TEAM_ADD_TEAM_MEMBER = "ADD_TEAM_MEMBER";
	public static final String EVENT_TEAM_EDIT_TEAM_MEMBER = "EDIT_TEAM_MEMBER";
	public static final String EVENT_TEAM_REMOVE_TEAM_MEMBER = "REMOVE_TEAM_MEMBER";
	public static final String EVENT_TEAM_CALL_TEAM_MEMBER = "CALL_TEAM_MEMBER";
	/**
	 * Location tracking events, registered under EVENT_CATEGORY_LOCATION_TRACKING in the last
	 * group of the static block.
	 */
	public static final String EVENT_LOCATION_TRACKING_SELECT_TRACKING_PERIOD = "Select Tracking Period";
	public static final String EVENT_LOCATION_TRACKING_CLICK_TEAM_MEMBER_MARKER_ON_TEAM_MAP = "Click Team Member Marker On Team Map";
	public static final String EVENT_LOCATION_TRACKING_CLICK_DOT_MARKER_ON_LOCATION_HISTORY_MAP = "Click Dot Marker On Location History Map";
    public static final String EVENT_SWAP_DESTINATIONS_ON_DESTINATIONS_LIST = "Swap Desitnations on Destinations List";
    public static final String EVENT_REMOVE_ALL_DESTINATIONS = "Remove All Destinations";
    public static final String EVENT_RECOMPUTE_DIRECTIONS_CONFIRM_BUTTON_CLICK = "Recompute Directions Confirm Button Click";

    /**
     * Log tag, used only by the warning that recordOptimizationEvent writes when building or
     * sending its hit throws.
     */
    private static final String TAG = AppUsageStatisticsUtils.class.getSimpleName();

    /**
     * Event name to category lookup. It is written only in the static block below and only read by
     * the sending methods. A missing key makes every sender silently drop the event, with no log
     * or exception.
     */
    private static final Map<String, String> eventCategoryMap;
    static {
        // Filled during class initialization, so the table is complete before any static method of
        // this class can run.
        eventCategoryMap = new HashMap<>();

        // Entries are grouped by category. A later put with the same key would replace the earlier
        // category, so each event should appear once.
        eventCategoryMap.put(EVENT_ADD_DESTINATION_BY_SEARCH,EVENT_CATEGORY_DESTINATION);
        eventCategoryMap.put(EVENT_ADD_DESTINATION_BY_RAPID_ENTRY,EVENT_CATEGORY_DESTINATION);
        eventCategoryMap.put(EVENT_ADD_DESTINATION_FROM_ADDRESS_BOOK,EVENT_CATEGORY_DESTINATION);
		eventCategoryMap.put(EVENT_ADD_DESTINATION_BY_MAP_TOUCH,EVENT_CATEGORY_DESTINATION);
        eventCategoryMap.put(EVENT_ADD_DESTIONATION_BY_IMPORT,EVENT_CATEGORY_DESTINATION);
        eventCategoryMap.put(EVENT_PICK_ADDRESS_FROM_PHONE_CONTACTS, EVENT_CATEGORY_DESTINATION);
        eventCategoryMap.put(EVENT_PICK_ADDRESS_OF_CURRENT_LOCATION, EVENT_CATEGORY_DESTINATION);
        eventCategoryMap.put(EVENT_EDIT_DESTINATION, EVENT_CATEGORY_DESTINATION);
        eventCategoryMap.put(EVENT_DELETE_DESTINATION, EVENT_CATEGORY_DESTINATION);
        eventCategoryMap.put(EVENT_MARK_DESTINATION_AS_VISITED_FROM_AGENDA, EVENT_CATEGORY_DESTINATION);
        eventCategoryMap.put(EVENT_MARK_DESTINATION_AS_DEPARTED_FROM_AGENDA, EVENT_CATEGORY_DESTINATION);
        eventCategoryMap.put(EVENT_MARK_DESTINATION_AS_VISITED_FROM_MAP_DIALOG, EVENT_CATEGORY_DESTINATION);
        eventCategoryMap.put(EVENT_MARK_DESTINATION_AS_DEPARTED_FROM_MAP_DIALOG, EVENT_CATEGORY_DESTINATION);
		eventCategoryMap.put(EVENT_SWAP_DESTINATIONS_ON_DESTINATIONS_LIST, EVENT_CATEGORY_DESTINATION);
		eventCategoryMap.put(EVENT_SWAP_DESTINATIONS_ON_AGENDA_LIST, EVENT_CATEGORY_DESTINATION);
        eventCategoryMap.put(EVENT_REMOVE_ALL_DESTINATIONS, EVENT_CATEGORY_DESTINATION);

		// Note events: viewing notes and attaching pictures or signatures.
		eventCategoryMap.put(EVENT_SHOW_NOTES_FROM_LIST_ITEM_ICON_TAP, EVENT_CATEGORY_NOTE);
		eventCategoryMap.put(EVENT_SHOW_NOTES_FROM_CONTEXT_MENU, EVENT_CATEGORY_NOTE);
		eventCategoryMap.put(EVENT_ADD_NOTE, EVENT_CATEGORY_NOTE);
		eventCategoryMap.put(EVENT_NOTE_TAKE_PICTURE, EVENT_CATEGORY_NOTE);
		eventCategoryMap.put(EVENT_NOTE_CHOOSE_PICTURE_FROM_GALLERY, EVENT_CATEGORY_NOTE);
		eventCategoryMap.put(EVENT_NOTE_SIGNATURE, EVENT_CATEGORY_NOTE);

		// Route events. EVENT_OPTIMIZE_ROUTE must stay registered here, because
		// recordOptimizationEvent looks up its category through this table like the other senders.
		eventCategoryMap.put(EVENT_CREATE_ROUTE, EVENT_CATEGORY_ROUTE);
		eventCategoryMap.put(EVENT_SHARE_ROUTE, EVENT_CATEGORY_ROUTE);
		eventCategoryMap.put(EVENT_OPTIMIZE_ROUTE, EVENT_CATEGORY_ROUTE);
		eventCategoryMap.put(EVENT_ROUTE_SEARCH, EVENT_CATEGORY_ROUTE);
		eventCategoryMap.put(EVENT_RENAME_ROUTE, EVENT_CATEGORY_ROUTE);
		eventCategoryMap.put(EVENT_DELETE_ROUTE, EVENT_CATEGORY_ROUTE);
		eventCategoryMap.put(EVENT_CHANGE_ROUTE_START_TIME, EVENT_CATEGORY_ROUTE);
        eventCategoryMap.put(EVENT_DUPLICATE_ROUTE, EVENT_CATEGORY_ROUTE);
		eventCategoryMap.put(EVENT_ASSIGN_USER_TO_ROUTE, EVENT_CATEGORY_ROUTE);
        eventCategoryMap.put(EVENT_SUSPICIOUS_MOBILE_FREE_OPTIMIZATION, EVENT_CATEGORY_ROUTE);
        eventCategoryMap.put(EVENT_RECOMPUTE_DIRECTIONS_CONFIRM_BUTTON_CLICK, EVENT_CATEGORY_ROUTE);

        // Address book events.
        eventCategoryMap.put(EVENT_ADD_ADDRESS_BOOK_CONTACT, EVENT_CATEGORY_ADDRESS_BOOK);
        eventCategoryMap.put(EVENT_EDIT_ADDRESS_BOOK_CONTACT, EVENT_CATEGORY_ADDRESS_BOOK);
        eventCategoryMap.put(EVENT_VIEW_ADDRESS_BOOK_CONTACT, EVENT_CATEGORY_ADDRESS_BOOK);
        eventCategoryMap.put(EVENT_SHOW_ADDRESS_BOOK_MAP, EVENT_CATEGORY_ADDRESS_BOOK);
        eventCategoryMap.put(EVENT_ADDRESS_BOOK_SEARCH, EVENT_CATEGORY_ADDRESS_BOOK);

		// Account lifecycle and data backup/restore events.
		eventCategoryMap.put(EVENT_SIGN_IN, EVENT_CATEGORY_USER_STATE);
		eventCategoryMap.put(EVENT_SIGN_OUT, EVENT_CATEGORY_USER_STATE);
		eventCategoryMap.put(EVENT_SUCCESSFUL_REGISTRATION, EVENT_CATEGORY_USER_STATE);
		eventCategoryMap.put(EVENT_FAILED_REGISTRATION, EVENT_CATEGORY_USER_STATE);
		eventCategoryMap.put(EVENT_BACKUP_APP_DATA, EVENT_CATEGORY_USER_STATE);
		eventCategoryMap.put(EVENT_RESTORE_APP_DATA, EVENT_CATEGORY_USER_STATE);
		eventCategoryMap.put(EVENT_CLEAR_USER_DATA_AND_SIGN_OUT, EVENT_CATEGORY_USER_STATE);

        // The purchase category spans the most groups: how the purchase screen was opened,
        // subscribe button clicks, purchase results, cancellation and restore actions, and upsell
        // popups.
        eventCategoryMap.put(EVENT_PURCHASE_SCREEN_OPENED_FROM_SETTINGS, EVENT_CATEGORY_PURCHASE);
        eventCategoryMap.put(EVENT_PURCHASE_SCREEN_OPENED_FROM_MENU_DRAWER, EVENT_CATEGORY_PURCHASE);
        eventCategoryMap.put(EVENT_PURCHASE_SCREEN_OPENED_FROM_COUNTER_MENU, EVENT_CATEGORY_PURCHASE);

        eventCategoryMap.put(EVENT_MONTHLY_SUBSCRIBE_NOW_BUTTON_CLICKED, EVENT_CATEGORY_PURCHASE);
        eventCategoryMap.put(EVENT_YEARLY_SUBSCRIBE_NOW_BUTTON_CLICKED, EVENT_CATEGORY_PURCHASE);
        eventCategoryMap.put(EVENT_PRO_SUBSCRIBE_NOW_BUTTON_CLICKED, EVENT_CATEGORY_PURCHASE);
        eventCategoryMap.put(EVENT_TEAM_SUBSCRIBE_NOW_BUTTON_CLICKED, EVENT_CATEGORY_PURCHASE);
        eventCategoryMap.put(EVENT_BUSINESS_SUBSCRIBE_NOW_BUTTON_CLICKED, EVENT_CATEGORY_PURCHASE);

        // Subscription success and failure events. recordPurchaseEventWithUserDetails can append
        // an order id to their label.
        eventCategoryMap.put(EVENT_MONTHLY_MOBILE_SUBSCRIPTION_SUCCESS, EVENT_CATEGORY_PURCHASE);
        eventCategoryMap.put(EVENT_YEARLY_MOBILE_SUBSCRIPTION_SUCCESS, EVENT_CATEGORY_PURCHASE);
        eventCategoryMap.put(EVENT_PRO_SUBSCRIPTION_SUCCESS, EVENT_CATEGORY_PURCHASE);
        eventCategoryMap.put(EVENT_TEAM_SUBSCRIPTION_SUCCESS, EVENT_CATEGORY_PURCHASE);

        eventCategoryMap.put(EVENT_MONTHLY_MOBILE_SUBSCRIPTION_FAILED, EVENT_CATEGORY_PURCHASE);
        eventCategoryMap.put(EVENT_YEARLY_MOBILE_SUBSCRIPTION_FAILED, EVENT_CATEGORY_PURCHASE);
        eventCategoryMap.put(EVENT_PRO_SUBSCRIPTION_FAILED, EVENT_CATEGORY_PURCHASE);
        eventCategoryMap.put(EVENT_TEAM_SUBSCRIPTION_FAILED, EVENT_CATEGORY_PURCHASE);

		eventCategoryMap.put(EVENT_CANCEL_SUBSCRIPTION_INFO_OPENED, EVENT_CATEGORY_PURCHASE);
		eventCategoryMap.put(EVENT_RESTORE_MOBILE_SUBSCRIPTION_BUTTON_CLICKED, EVENT_CATEGORY_PURCHASE);

        eventCategoryMap.put(EVENT_SUBSCRIBE_BUTTON_CLICKED_ON_TOUR_VIEW, EVENT_CATEGORY_PURCHASE);
		eventCategoryMap.put(EVENT_LEARN_ABOUT_BUSINESS_ACCOUNTS_BUTTON_CLICKED, EVENT_CATEGORY_PURCHASE);
		eventCategoryMap.put(EVENT_LEARN_ABOUT_ENTERPRISE_ACCOUNT_BUTTON_CLICKED, EVENT_CATEGORY_PURCHASE);
		eventCategoryMap.put(EVENT_LEARN_ABOUT_TEAM_ACCOUNT_BUTTON_CLICKED, EVENT_CATEGORY_PURCHASE);

        // Events for subscription states detected as inconsistent or expired, plus the contact
        // button, all still reported under "Purchase".
        eventCategoryMap.put(EVENT_INCORRECT_MOBILE_YEARLY_SUBSCRIPTION_CANCELLED, EVENT_CATEGORY_PURCHASE);
		eventCategoryMap.put(EVENT_INCORRECT_MOBILE_MONTHLY_SUBSCRIPTION_CANCELLED, EVENT_CATEGORY_PURCHASE);
		eventCategoryMap.put(EVENT_EXPIRED_SUBSCRIPTION_CANCELLED, EVENT_CATEGORY_PURCHASE);
		eventCategoryMap.put(EVENT_CONTACT_US_BUTTON_CLICKED, EVENT_CATEGORY_PURCHASE);
		eventCategoryMap.put(EVENT_INCORRECT_MOBILE_MONTHLY_SUBSCRIPTION_WITHOUT_SAVED_SUBSCRIPTION, EVENT_CATEGORY_PURCHASE);
		eventCategoryMap.put(EVENT_INCORRECT_MOBILE_YEARLY_SUBSCRIPTION_WITHOUT_SAVED_SUBSCRIPTION, EVENT_CATEGORY_PURCHASE);

		eventCategoryMap.put(EVENT_SHOW_NO_MORE_ROUTES_UPGRADE_POPUP, EVENT_CATEGORY_PURCHASE);
        eventCategoryMap.put(EVENT_SHOW_UPSELLING_POPUP_GPS_TRACKING_MENU, EVENT_CATEGORY_PURCHASE);
        eventCategoryMap.put(EVENT_SHOW_UPSELLING_POPUP_GPS_TRACKING_USER_ITEM_CLICK, EVENT_CATEGORY_PURCHASE);
        eventCategoryMap.put(EVENT_SHOW_UPSELLING_POPUP_UPLOAD_XLS_CSV_BUTTON_CLICK, EVENT_CATEGORY_PURCHASE);
        eventCategoryMap.put(EVENT_SHOW_UPSELLING_POPUP_IMPORT_GOOGLE_DRIVE_BUTTON_CLICK, EVENT_CATEGORY_PURCHASE);
        eventCategoryMap.put(EVENT_SHOW_UPSELLING_POPUP_IMPORT_DROPBOX_CLICK, EVENT_CATEGORY_PURCHASE);
        eventCategoryMap.put(EVENT_UPSELLING_POPUP_UPGRADE_BUTTON_CLICK, EVENT_CATEGORY_PURCHASE);

		// Responses to the rate-the-app prompt.
		eventCategoryMap.put(EVENT_RATE_APP_RATE_BUTTON, EVENT_CATEGORY_RATE);
		eventCategoryMap.put(EVENT_RATE_APP_NO_THANKS_BUTTON, EVENT_CATEGORY_RATE);
		eventCategoryMap.put(EVENT_RATE_APP_REMIND_BUTTON, EVENT_CATEGORY_RATE);

		// Invitation, news and help events each get their own small category.
		eventCategoryMap.put(EVENT_SEND_INVITATION, EVENT_CATEGORY_INVITATION);
		eventCategoryMap.put(EVENT_CANCEL_INVITATION, EVENT_CATEGORY_INVITATION);

		eventCategoryMap.put(EVENT_NEWS_MENU_CLICKED, EVENT_CATEGORY_NEWS);

		eventCategoryMap.put(EVENT_FAQ_OPENED, EVENT_CATEGORY_HELP);
		eventCategoryMap.put(EVENT_LIVE_CHAT_OPENED, EVENT_CATEGORY_HELP);
		eventCategoryMap.put(EVENT_EMAIL_SUPPORT, EVENT_CATEGORY_HELP);

		eventCategoryMap.put(EVENT_DEEP_LINK_OPEN_ROUTE, EVENT_CATEGORY_DEEP_LINK);
		eventCategoryMap.put(EVENT_DEEP_LINK_UPGRADE_APP, EVENT_CATEGORY_DEEP_LINK);

		// Team member management events.
		eventCategoryMap.put(EVENT_TEAM_ADD_TEAM_MEMBER, EVENT_CATEGORY_TEAM);
		eventCategoryMap.put(EVENT_TEAM_EDIT_TEAM_MEMBER, EVENT_CATEGORY_TEAM);
		eventCategoryMap.put(EVENT_TEAM_REMOVE_TEAM_MEMBER, EVENT_CATEGORY_TEAM);
		eventCategoryMap.put(EVENT_TEAM_CALL_TEAM_MEMBER, EVENT_CATEGORY_TEAM);

		eventCategoryMap.put(EVENT_LOCATION_TRACKING_CLICK_DOT_MARKER_ON_LOCATION_HISTORY_MAP, EVENT_CATEGORY_LOCATION_TRACKING);
		eventCategoryMap.put(EVENT_LOCATION_TRACKING_CLICK_TEAM_MEMBER_MARKER_ON_TEAM_MAP, EVENT_CATEGORY_LOCATION_TRACKING);
		eventCategoryMap.put(EVENT_LOCATION_TRACKING_SELECT_TRACKING_PERIOD, EVENT_CATEGORY_LOCATION_TRACKING);
	}

	/**
	 * Sends the event with its category and action only. A null label makes the shared sender skip
	 * both the label and the value.
	 */
	public static void recordEvent(String eventName) {
		// 0L is passed only to satisfy the signature; it is never sent because the label is null.
		recordEventOnGoogleAnalytics(eventName, null, 0L);
	}

	/**
	 * Sends a label and value alongside the event. If eventLabel is null, eventValue is dropped.
	 * If the label is present, the value is sent even when it is 0, for example ("Share Route",
	 * "email", 0) sends value 0.
	 */
	public static void recordEvent(String eventName, String eventLabel, long eventValue){
		recordEventOnGoogleAnalytics(eventName, eventLabel, eventValue);
	}

	public static void recordEventWithUserDetails(String eventName) {
		// A null name is ignored before the lookup and sends nothing.
		if (eventName != null) {
			// Unregistered names return null here and the method returns without sending.
			String category = eventCategoryMap.get(eventName);
			if (category != null) {
				// The tracker is fetched on each call rather than cached in this class.
				Tracker tracker = RouteForMeApplication.getInstance().getTracker(RouteForMeApplication.TrackerName.APP_TRACKER);
				// The label is built by string concatenation, so a null email or alias appears as
				// the text "null" instead of failing.
				tracker.send(new HitBuilders.EventBuilder()
						.setCategory(category)
						.setAction(eventName)
						.setLabel(AccountUtils.getMemberEmail() + "->" + AccountUtils.getAccountTypeAlias())
						.build());
			}
		}
	}

	public static void recordPurchaseEventWithUserDetails(String eventName, String orderId) {
		if (eventName != null) {
			String category = eventCategoryMap.get(eventName);
			if (category != null) {
				Tracker tracker = RouteForMeApplication.getInstance().getTracker(RouteForMeApplication.TrackerName.APP_TRACKER);
				// The caller picks the event, so this method is not limited to purchase-category
				// names; any registered event gets the order id label.
				tracker.send(new HitBuilders.EventBuilder()
						.setCategory(category)
						.setAction(eventName)
						.setLabel(AccountUtils.getMemberEmail() + "->" + AccountUtils.getAccountTypeAlias() + "->" + orderId)
						.build());
			}
		}
	}

	/**
	 * Shared sender behind both recordEvent overloads. It does nothing for a null or unregistered
	 * name. When a name is found, the label decides which of two hit shapes is built.
	 */
	private static void recordEventOnGoogleAnalytics(String eventName, String eventLabel, long eventValue) {
		if (eventName != null) {
			String category = eventCategoryMap.get(eventName);
			if (category != null) {
				Tracker tracker = RouteForMeApplication.getInstance().getTracker(RouteForMeApplication.TrackerName.APP_TRACKER);
				// Without a label, only category and action are set. The value is deliberately not
				// set, so a caller's value is discarded whenever the label is null.
				if (eventLabel == null) {
					tracker.send(new HitBuilders.EventBuilder()
							.setCategory(category)
							.setAction(eventName)
							.build());
				} else {
					// With a label, the value is always attached, including the 0 that the
					// one-argument overload never reaches this branch with.
					tracker.send(new HitBuilders.EventBuilder()
							.setCategory(category)
							.setAction(eventName)
							.setLabel(eventLabel)
							.setValue(eventValue)
							.build());
				}
			}
		}
	}

	public static void recordOptimizationEvent(boolean reoptimize, Route currentRoute) {
		try {
			// The category still comes from the table, so removing EVENT_OPTIMIZE_ROUTE from the
			// static block would silently stop these hits.
			String category = eventCategoryMap.get(EVENT_OPTIMIZE_ROUTE);
			if (category != null) {
				Tracker tracker = RouteForMeApplication.getInstance().getTracker(RouteForMeApplication.TrackerName.APP_TRACKER);
				// The flag is concatenated as "true" or "false".
				// currentRoute.getRouteTrackingData() is called while the label is built, so a
				// null route throws here and the hit is not sent.
				tracker.send(new HitBuilders.EventBuilder()
						.setCategory(category)
						.setAction(EVENT_OPTIMIZE_ROUTE)
						.setLabel(AccountUtils.getMemberEmail() + "->" + AccountUtils.getAccountTypeAlias() +
								"->Reoptimize=" + reoptimize + "->" + currentRoute.getRouteTrackingData() +
								"->DeviceId=" + AccountUtils.getDeviceId())
						.build());
			}
		} catch (Exception exception) {
			// Only the exception message is logged, at warning level; the stack trace is not kept.
			if (exception != null) {
				Log.w(TAG, "Record optimization exception: " + exception.getMessage());
			}
		}
	}
}
