package com.velteza.routeoptimizer;

public final class BuildConfig {
  public static final boolean DEBUG = false;

  public static final String APPLICATION_ID = "com.gps4me";

  public static final String BUILD_TYPE = "release";

  public static final String FLAVOR = "gps4Me";

  public static final int VERSION_CODE = 7;

  public static final String VERSION_NAME = "1.0.4";

  public static final  boolean IS_MY_ROUTES_SCREEN_VISIBLE= false;
  public static final  boolean IS_RECENTS_SCREEN_VISIBLE = false;
  public static final  boolean IS_ADDRESS_BOOK_SCREEN_VISIBLE = false;
  public static final  boolean IS_ACTIVITY_FEED_SCREEN_VISIBLE = false;
  public static final  boolean IS_AGENDA_SCREEN_VISIBLE = false;
  public static final  boolean IS_TEAM_SCREEN_VISIBLE = true;

  public static final  boolean IS_STOPS_SCREEN_VISIBLE= false;
  public static final  boolean IS_MAP_SCREEN_VISIBLE = false;
  public static final  boolean IS_DIRECTIONS_SCREEN_VISIBLE = false;

  public static final  boolean IS_SETTINGS_SCREEN_VISIBLE= true;
  public static final  boolean IS_PURCHASE_ENABLED= false;
  public static final  boolean IS_HELP_SCREEN_VISIBLE = false;
  public static final  boolean IS_NEWS_SCREEN_VISIBLE = false;

  public static final  boolean IS_GPS4ME_APP = true;

  public static final  boolean IS_TELEMATICS_CONNECTIONS_SCREEN_VISIBLE = false;
  public static final  boolean IS_TELEMATICS_VEHICLES_SCREEN_VISIBLE = false;

  public static final  boolean IS_VELTEZA_APP = !IS_GPS4ME_APP;
  public static final  boolean IS_TELEMATICS4ME_APP = false;

  public static final boolean IS_THREE_DOT_MENU_VISIBLE = false;

  public static final boolean IS_PURCHASE_SCREEN_VISIBLE = false;

  public static final boolean IS_GPS4ME_MAP_VISIBLE = IS_GPS4ME_APP;
  public static final boolean IS_TELEMATICS_MAP_VISIBLE = IS_TELEMATICS4ME_APP;
}
