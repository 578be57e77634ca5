/*
 * Defines the subscription plan codes, splits them into mobile and business groups, and gives
 * display prices and external help, contact and store pages.
 */
package com.velteza.routeoptimizer.constants;

public class SubscriptionPlanConstants {
	
	public static final String CANCEL_SUBSCRIPTION_INFO_URL = "http://support.app.example/help.php?id=manual6:tutorial1:chapter6";
	public static final String CONTACT_US_PAGE_URL = "http://www.app.example/contact.php";
	public static final String MANAGE_SUBSCRIPTIONS_URL = "https://play.google.com/store/account";

	public static final int SUBSCRIPTION_MOBILE_FREE = 0;
	public static final int SUBSCRIPTION_MOBILE_UNLIMITED_MONTHLY = 1;
	public static final int SUBSCRIPTION_MOBILE_UNLIMITED_YEARLY = 2;
	
	/**
	 * The codes jump from 2 to 4, and 3 appears in neither array. Check membership through the
	 * arrays, not by numeric range.
	 */
	public static final int SUBSCRIPTION_PRO = 4;
	public static final int SUBSCRIPTION_TEAM = 5;
	public static final int SUBSCRIPTION_BUSINESS = 6;
	public static final int SUBSCRIPTION_ENTERPRISE = 7;
	public static final int MOBILE_SUBSCRIPTION_ARRAY[] = new int[] {SUBSCRIPTION_MOBILE_FREE,SUBSCRIPTION_MOBILE_UNLIMITED_MONTHLY,SUBSCRIPTION_MOBILE_UNLIMITED_YEARLY};
	public static final int BUSINESS_SUBSCRIPTION_ARRAY[] = new int[] {SUBSCRIPTION_PRO,SUBSCRIPTION_TEAM,SUBSCRIPTION_BUSINESS,SUBSCRIPTION_ENTERPRISE};
	
	/**
	 * Prices are strings meant for display. PRICE_ENTERPRISE is a percentage, so parsing all of
	 * them as numbers fails on that one.
	 */
	public static final String PRICE_MOBILE_UNLIMITED_MONTHLY = "9.99";
	public static final String PRICE_MOBILE_UNLIMITED_YEARLY = "79.99";
	public static final String PRICE_INDEPENDENT_PROFESSIONAL = "99.99";
	public static final String PRICE_TEAM = "249.99";
	public static final String PRICE_BUSINESS = "999.99";
	public static final String PRICE_ENTERPRISE = "25%";
	
}
