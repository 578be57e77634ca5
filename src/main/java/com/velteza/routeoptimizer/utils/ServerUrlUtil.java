/*
 * Turns an integer request ID into the full URL of the matching server call. Each ID constant
 * below is passed to getRequestUrl, whose switch appends a path string read from the application's
 * string resources to one of two base URLs held in static fields. Those base URLs are read once,
 * when the class initializes, and isLiveServer picks the main one; only the two zip-code lookups
 * use the street-address base instead. An ID with no case produces an empty string rather than an
 * error.
 */
package com.velteza.routeoptimizer.utils;

import com.velteza.routeoptimizer.R;
import com.velteza.routeoptimizer.application.RouteForMeApplication;

public class ServerUrlUtil {
    /**
     * Request IDs are plain int constants used as switch labels in getRequestUrl. Each value must
     * stay unique, because two equal case labels would not compile. A new ID needs its own case
     * below, or it resolves to an empty URL. Callers pass these numbers in, so changing an
     * existing value changes which URL each of those callers gets.
     */
    public final static int REQUEST_AUTHENTICATION                                  = 1;
    public final static int REQUEST_REGISTRATION                                    = 2;
    public final static int REQUEST_VALIDATE_SESSION                                = 3;
    public final static int REQUEST_MARK_ADDRESS_VISITED                            = 4;
    public final static int REQUEST_VIEW_ROUTE                                      = 5;
    public final static int REQUEST_RENAME_ROUTE                                    = 6;
    /**
     * No constant here takes the value 7, so getRequestUrl(7) matches no case and returns an empty
     * string.
     */
    public final static int REQUEST_REMOVE_ROUTE_ADDRESS                            = 8;
    public final static int REQUEST_UPDATE_ROUTE_DESTINATION                        = 9;
    /**
     * No constant takes 10 either; the numbering goes from 9 straight to 11.
     */
    public final static int REQUEST_VERIFY_DEVICE                                   = 11;
    public final static int REQUEST_ADD_NOTE                                        = 12;
    public final static int REQUEST_USER_LICENSE                                    = 13;
    public final static int REQUEST_ROUTE_V3                                        = 14;
    public final static int REQUEST_LOGOUT                                          = 15;
    public final static int REQUEST_SEND_CURRENT_LOCATION                           = 16;
    public final static int REQUEST_ROUTE_V4                                        = 17;
    public final static int REQUEST_VIEW_ROUTES                                     = 18;
    public final static int REQUEST_ADDRESS_V4                                      = 19;
    public final static int REQUEST_OPTIMIZATION_PROBLEM_V4                         = 20;
    public final static int REQUEST_GET_ADDRESS_BOOK_CONTACTS                       = 21;
    public final static int REQUEST_ADD_ADDRESS_BOOK_CONTACT                        = 22;
    public final static int REQUEST_EDIT_ADDRESS_BOOK_CONTACT                       = 23;
    public final static int REQUEST_DELETE_ADDRESS_BOOK_CONTACT                     = 24;
    public final static int REQUEST_LINK_ROUTES                                     = 25;
    public final static int REQUEST_DELETE_ROUTE_V3                                 = 26;
    public final static int REQUEST_MOVE_ADDRESS                                    = 27;
    public final static int REQUEST_DELETE_NOTE                                     = 28;
    public final static int REQUEST_CONNECT_PUSHER                                  = 29;
    public final static int REQUEST_MARK_ADDRESS_DEPARTED                           = 30;
    public final static int REQUEST_EDIT_ADDRESS                                    = 31;
    public final static int REQUEST_EDIT_ROUTE_START_END_TIME                       = 32;
    public final static int REQUEST_ADDRESSES_BY_ZIP_CODE                           = 33;
    public final static int REQUEST_ADDRESSES_BY_ZIP_CODE_AND_HOUSE_NUMBER          = 34;
    public final static int REQUEST_EXPIRE_SESSION                                  = 35;
    public final static int REQUEST_BULK_GEOCODING                                  = 36;
    public final static int REQUEST_ACTIVITY_STREAM                                 = 37;
    public final static int REQUEST_DUPLICATE_ROUTE                                 = 38;
    public final static int REQUEST_CUSTOM_DATA_EDIT                                = 39;
    public final static int REQUEST_ADD_CUSTOM_ACTIVITY                             = 40;
    public final static int REQUEST_GET_USER_LIST                                   = 41;
    public final static int REQUEST_ADD_NEW_SUB_USER                                = 42;
    public final static int REQUEST_EDIT_USER                                       = 43;
    public final static int REQUEST_REMOVE_USER                                     = 44;
    public final static int REQUEST_MOVE_SUB_USER                                   = 45;
    public final static int REQUEST_GET_LAST_KNOWN_LOCATION                         = 46;
    public final static int REQUEST_ASSIGN_USER_TO_ROUTE                            = 47;
    public final static int REQUEST_GET_LAST_POSITIONS_FOR_TEAM                     = 48;
    public final static int REQUEST_GET_LAST_SUBSCRIPTION                           = 49;
    public final static int REQUEST_SHARE_ROUTE                                     = 50;
    public final static int REQUEST_UPLOAD_ROUTE_ADDRESSES                          = 51;
    public final static int REQUEST_PREVIEW_UPLOADED_ADDRESSES_FILE                 = 52;


    /**
     * Selects between the url_main_live and url_main_stage resources when urlMain is initialized.
     * Static initializers run in textual order, so this field already holds true when urlMain
     * reads it. Assigning it after the class has loaded leaves urlMain unchanged, because nothing
     * here recomputes urlMain.
     */
    public static boolean isLiveServer = true;

    /**
     * Base URL for every request except the two zip-code lookups. It is computed in the static
     * initializer, which calls RouteForMeApplication.getInstance(), so the application instance
     * must be available when the class first initializes. That happens on the first call to
     * getRequestUrl or the first access to isLiveServer. Reading the int ID constants does not
     * trigger it, since they are compile-time constants that are inlined.
     */
    private static String urlMain = isLiveServer ? RouteForMeApplication.getInstance().getString(R.string.url_main_live) : RouteForMeApplication.getInstance().getString(R.string.url_main_stage);
    /**
     * Separate base for the zip-code address lookups. It is also read once at class initialization
     * and does not depend on isLiveServer.
     */
    private static final String STREET_ADDRESS_API_MAIN_URL = RouteForMeApplication.getInstance().getString(R.string.url_main_street_address_api);

    /**
     * Builds the URL by concatenating a base URL with a path resource chosen by requestID. For
     * example, REQUEST_LOGOUT (15) yields urlMain followed by the url_logout string. The path
     * resource is looked up on every call, not cached.
     */
    public static String getRequestUrl(final int requestID) {
        // Stays empty when requestID matches no case, such as 0, 7, 10 or any value above 52.
        // Callers then receive "" rather than an exception.
        String requestUrl = "";

        // Every case ends in a break, so no case falls into the next one. A case added without a
        // break would have requestUrl overwritten by the following case's URL.
        switch (requestID) {
            case REQUEST_AUTHENTICATION:
                requestUrl = urlMain + RouteForMeApplication.getInstance().getString(R.string.url_authentication);
                break;
            case REQUEST_REGISTRATION:
                requestUrl = urlMain + RouteForMeApplication.getInstance().getString(R.string.url_registration);
                break;
            case REQUEST_VALIDATE_SESSION:
                requestUrl = urlMain + RouteForMeApplication.getInstance().getString(R.string.url_validate_session);
                break;
            case REQUEST_MARK_ADDRESS_VISITED:
                requestUrl = urlMain + RouteForMeApplication.getInstance().getString(R.string.url_mark_address_visited);
                break;
            case REQUEST_VIEW_ROUTE:
                requestUrl = urlMain + RouteForMeApplication.getInstance().getString(R.string.url_view_route);
                break;
            case REQUEST_RENAME_ROUTE:
                requestUrl = urlMain + RouteForMeApplication.getInstance().getString(R.string.url_rename_route);
                break;
            case REQUEST_REMOVE_ROUTE_ADDRESS:
                requestUrl = urlMain + RouteForMeApplication.getInstance().getString(R.string.url_remove_route_address);
                break;
            case REQUEST_UPDATE_ROUTE_DESTINATION:
                requestUrl = urlMain + RouteForMeApplication.getInstance().getString(R.string.url_update_route_destination);
                break;
            case REQUEST_VERIFY_DEVICE:
                requestUrl = urlMain + RouteForMeApplication.getInstance().getString(R.string.url_verify_device);
                break;
            case REQUEST_ADD_NOTE:
                requestUrl = urlMain + RouteForMeApplication.getInstance().getString(R.string.url_add_note);
                break;
            case REQUEST_USER_LICENSE:
                requestUrl = urlMain + RouteForMeApplication.getInstance().getString(R.string.url_user_license);
                break;
            case REQUEST_ROUTE_V3:
                requestUrl = urlMain + RouteForMeApplication.getInstance().getString(R.string.url_route_v3);
                break;
            case REQUEST_LOGOUT:
                requestUrl = urlMain + RouteForMeApplication.getInstance().getString(R.string.url_logout);
                break;
            case REQUEST_SEND_CURRENT_LOCATION:
                requestUrl = urlMain + RouteForMeApplication.getInstance().getString(R.string.url_current_location);
                break;
            case REQUEST_ROUTE_V4:
                requestUrl = urlMain + RouteForMeApplication.getInstance().getString(R.string.url_route_v4);
                break;
            case REQUEST_VIEW_ROUTES:
                requestUrl = urlMain + RouteForMeApplication.getInstance().getString(R.string.url_view_routes);
                break;
            case REQUEST_ADDRESS_V4:
                requestUrl = urlMain + RouteForMeApplication.getInstance().getString(R.string.url_address_v4);
                break;
            case REQUEST_OPTIMIZATION_PROBLEM_V4:
                requestUrl = urlMain + RouteForMeApplication.getInstance().getString(R.string.url_optimization_problem);
                break;

            case REQUEST_GET_ADDRESS_BOOK_CONTACTS:
                requestUrl = urlMain + RouteForMeApplication.getInstance().getString(R.string.url_get_address_book_contacts);
                break;
            case REQUEST_ADD_ADDRESS_BOOK_CONTACT:
                requestUrl = urlMain + RouteForMeApplication.getInstance().getString(R.string.url_add_address_book_contact);
                break;
            case REQUEST_EDIT_ADDRESS_BOOK_CONTACT:
                requestUrl = urlMain + RouteForMeApplication.getInstance().getString(R.string.url_edit_address_book_contact);
                break;
            case REQUEST_DELETE_ADDRESS_BOOK_CONTACT:
                requestUrl = urlMain + RouteForMeApplication.getInstance().getString(R.string.url_delete_address_book_contact);
                break;
            case REQUEST_LINK_ROUTES:
                requestUrl = urlMain + RouteForMeApplication.getInstance().getString(R.string.url_link_routes);
                break;
            case REQUEST_DELETE_ROUTE_V3:
                requestUrl = urlMain + RouteForMeApplication.getInstance().getString(R.string.url_delete_route_v3);
                break;
            case REQUEST_MOVE_ADDRESS:
                requestUrl = urlMain + RouteForMeApplication.getInstance().getString(R.string.url_move_address);
                break;
            case REQUEST_DELETE_NOTE:
                requestUrl = urlMain + RouteForMeApplication.getInstance().getString(R.string.url_delete_note);
                break;
            case REQUEST_CONNECT_PUSHER:
                requestUrl = urlMain + RouteForMeApplication.getInstance().getString(R.string.url_connect_pusher);
                break;
            case REQUEST_MARK_ADDRESS_DEPARTED:
                requestUrl = urlMain + RouteForMeApplication.getInstance().getString(R.string.url_departed_address);
                break;
            case REQUEST_EDIT_ADDRESS:
                requestUrl = urlMain + RouteForMeApplication.getInstance().getString(R.string.url_edit_address);
                break;
            case REQUEST_EDIT_ROUTE_START_END_TIME:
                requestUrl = urlMain + RouteForMeApplication.getInstance().getString(R.string.url_edit_route_start_end_time);
                break;
            // This case and the next use STREET_ADDRESS_API_MAIN_URL as the base, so their result
            // does not follow urlMain or isLiveServer.
            case REQUEST_ADDRESSES_BY_ZIP_CODE:
                requestUrl = STREET_ADDRESS_API_MAIN_URL + RouteForMeApplication.getInstance().getString(R.string.url_find_addresses_by_zip_code);
            break;
            case REQUEST_ADDRESSES_BY_ZIP_CODE_AND_HOUSE_NUMBER:
                requestUrl = STREET_ADDRESS_API_MAIN_URL + RouteForMeApplication.getInstance().getString(R.string.url_find_addresses_by_zip_code_and_house_number);
            break;
            case REQUEST_EXPIRE_SESSION:
                // Uses the same url_logout path as REQUEST_LOGOUT, so the two IDs produce
                // identical URLs and cannot be told apart from the URL alone.
                requestUrl = urlMain + RouteForMeApplication.getInstance().getString(R.string.url_logout);
            break;
            case REQUEST_BULK_GEOCODING:
                requestUrl = urlMain + RouteForMeApplication.getInstance().getString(R.string.url_bulk_geocoding);
            break;
            case REQUEST_ACTIVITY_STREAM:
                requestUrl = urlMain + RouteForMeApplication.getInstance().getString(R.string.url_activity_stream);
            break;
            case REQUEST_DUPLICATE_ROUTE:
                requestUrl = urlMain + RouteForMeApplication.getInstance().getString(R.string.url_duplicate_route);
            break;
            case REQUEST_CUSTOM_DATA_EDIT:
                // Reuses the url_edit_address path, so REQUEST_CUSTOM_DATA_EDIT and
                // REQUEST_EDIT_ADDRESS return the same URL.
                requestUrl = urlMain + RouteForMeApplication.getInstance().getString(R.string.url_edit_address);
            break;
            case REQUEST_ADD_CUSTOM_ACTIVITY:
                requestUrl = urlMain + RouteForMeApplication.getInstance().getString(R.string.url_add_custom_activity);
            break;
            case REQUEST_GET_USER_LIST:
                requestUrl = urlMain + RouteForMeApplication.getInstance().getString(R.string.url_get_users);
            break;
            case REQUEST_ADD_NEW_SUB_USER:
                requestUrl = urlMain + RouteForMeApplication.getInstance().getString(R.string.url_add_new_sub_user);
            break;
            case REQUEST_EDIT_USER:
                requestUrl = urlMain + RouteForMeApplication.getInstance().getString(R.string.url_edit_user);
            break;
            case REQUEST_REMOVE_USER:
                requestUrl = urlMain + RouteForMeApplication.getInstance().getString(R.string.url_remove_user);
            break;
            case REQUEST_MOVE_SUB_USER:
                requestUrl = urlMain + RouteForMeApplication.getInstance().getString(R.string.url_move_sub_user);
            break;
            case REQUEST_GET_LAST_KNOWN_LOCATION:
                requestUrl = urlMain + RouteForMeApplication.getInstance().getString(R.string.url_last_known_location);
            break;
            case REQUEST_ASSIGN_USER_TO_ROUTE:
                requestUrl = urlMain + RouteForMeApplication.getInstance().getString(R.string.url_assign_user_to_route);
            break;
            case REQUEST_GET_LAST_POSITIONS_FOR_TEAM:
                requestUrl = urlMain + RouteForMeApplication.getInstance().getString(R.string.url_get_team_coordinates);
            break;
            case REQUEST_GET_LAST_SUBSCRIPTION:
                requestUrl = urlMain + RouteForMeApplication.getInstance().getString(R.string.url_get_last_subscription);
            break;
            case REQUEST_SHARE_ROUTE:
                requestUrl = urlMain + RouteForMeApplication.getInstance().getString(R.string.url_share_route);
            break;
            case REQUEST_UPLOAD_ROUTE_ADDRESSES:
                requestUrl = urlMain + RouteForMeApplication.getInstance().getString(R.string.url_upload_route_addresses_file);
            break;
            case REQUEST_PREVIEW_UPLOADED_ADDRESSES_FILE:
                requestUrl = urlMain + RouteForMeApplication.getInstance().getString(R.string.url_preview_uploaded_csv_xls_file);
            break;
        }

        // The base and path are joined with no separator added. Each path resource must therefore
        // carry whatever slash or query prefix joins it to its base.
        return requestUrl;
    }
}
