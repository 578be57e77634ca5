/*
 * Turns a work id and its request data into a single HTTP request and returns the reply body held
 * in memory. sendRequest checks connectivity first. buildCall then picks the method, endpoint and
 * parameters for the work id. The nested Call collects query values, form fields, a JSON string or
 * a file, then encodes the body and runs the exchange in execute. Every request except the image
 * download is started through call(...), so the session values always come first in the query and
 * the work-specific ones follow. The singleton holds only a Gson instance, and each Call is built
 * and executed within one sendRequest.
 */
package com.velteza.routeoptimizer.lib.service;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velteza.routeoptimizer.R;
import com.velteza.routeoptimizer.application.RouteForMeApplication;
import com.velteza.routeoptimizer.billing.util.Purchase;
import com.velteza.routeoptimizer.data.Address;
import com.velteza.routeoptimizer.data.AddressBookContact;
import com.velteza.routeoptimizer.data.DataProvider;
import com.velteza.routeoptimizer.data.Note;
import com.velteza.routeoptimizer.data.Route;
import com.velteza.routeoptimizer.lib.service.requestdata.AbstractRequestData;
import com.velteza.routeoptimizer.lib.service.requestdata.ActivityStreamRequestData;
import com.velteza.routeoptimizer.lib.service.requestdata.AddEditSubUserRequestData;
import com.velteza.routeoptimizer.lib.service.requestdata.AssignUserToRouteRequestData;
import com.velteza.routeoptimizer.lib.service.requestdata.AuthenticationRequestData;
import com.velteza.routeoptimizer.lib.service.requestdata.BulkGeocodingRequestData;
import com.velteza.routeoptimizer.lib.service.requestdata.DeleteRouteRequestData;
import com.velteza.routeoptimizer.lib.service.requestdata.DuplicateRouteRequestData;
import com.velteza.routeoptimizer.lib.service.requestdata.EditAddressRequestData;
import com.velteza.routeoptimizer.lib.service.requestdata.EditCustomDataRequestData;
import com.velteza.routeoptimizer.lib.service.requestdata.EditRouteStartEndTimeRequestData;
import com.velteza.routeoptimizer.lib.service.requestdata.FindAddressRequestData;
import com.velteza.routeoptimizer.lib.service.requestdata.GetAddressByZipCodeAndHouseNumberRequestData;
import com.velteza.routeoptimizer.lib.service.requestdata.GetAddressByZipCodeRequestData;
import com.velteza.routeoptimizer.lib.service.requestdata.GetAddressesByOCRRequestData;
import com.velteza.routeoptimizer.lib.service.requestdata.GetLastKnownLocationRequestData;
import com.velteza.routeoptimizer.lib.service.requestdata.GetMyRoutesRequestData;
import com.velteza.routeoptimizer.lib.service.requestdata.GetRouteByIdRequestData;
import com.velteza.routeoptimizer.lib.service.requestdata.MarkDestinationRequestData;
import com.velteza.routeoptimizer.lib.service.requestdata.MoveAddressRequestData;
import com.velteza.routeoptimizer.lib.service.requestdata.MoveUserRequestData;
import com.velteza.routeoptimizer.lib.service.requestdata.OptimizeAddressRequestData;
import com.velteza.routeoptimizer.lib.service.requestdata.PreviewUploadedAddressesFileRequestData;
import com.velteza.routeoptimizer.lib.service.requestdata.PurchaseNotificationRequestData;
import com.velteza.routeoptimizer.lib.service.requestdata.RecomputeDirectionsRequestData;
import com.velteza.routeoptimizer.lib.service.requestdata.RegistrationRequestData;
import com.velteza.routeoptimizer.lib.service.requestdata.RemoveUserRequestData;
import com.velteza.routeoptimizer.lib.service.requestdata.SendCurrentLocationRequestData;
import com.velteza.routeoptimizer.lib.service.requestdata.UploadAddressesRequestData;
import com.velteza.routeoptimizer.lib.service.requestdata.postcontent.PreviewUploadedFilePostContent;
import com.velteza.routeoptimizer.lib.service.work.Work;
import com.velteza.routeoptimizer.utils.AccountUtils;
import com.velteza.routeoptimizer.utils.AppGeneralDataUtil;
import com.velteza.routeoptimizer.utils.InternetUtils;
import com.velteza.routeoptimizer.utils.ServerUrlUtil;
import com.velteza.routeoptimizer.utils.Settings;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

/**
 * Sends one work's request to the server and hands back the reply body. Every request carries the
 * signed-in member, session, API key and device in its query; the work decides method, path and
 * the rest. Runs on the WorkService thread.
 */
public class DataGate {

    // ------------------------------------------------------
    // Private static members
    //-------------------------------------------------------

    private static final int CONNECT_TIMEOUT_MS = 15000;
    /**
     * Both timeouts are in milliseconds: up to 15 s to open the connection and 60 s to wait on
     * each blocking read of the reply.
     */
    private static final int READ_TIMEOUT_MS = 60000;

    /**
     * Created lazily and holds no per-request state, so one instance serves every work.
     */
    private static DataGate instance;

    private final Gson gson = new Gson();

    // ------------------------------------------------------
    // Public methods
    //-------------------------------------------------------

    public static synchronized DataGate getInstance() {
        // The method's synchronized lock guards the null check, so concurrent first calls still
        // share one instance.
        if (instance == null) {
            instance = new DataGate();
        }
        return instance;
    }

    /**
     * Returns the whole reply body, or null when the work has no endpoint or the server answers
     * outside 2xx. Throws UnknownHostException when the device is offline.
     */
    public InputStream sendRequest(int workId, AbstractRequestData data) throws Exception {
        // Connectivity is checked before any request is built. An offline device therefore throws
        // even for a work id that has no endpoint and would otherwise return null.
        if (!InternetUtils.isOnline()) {
            throw new UnknownHostException("No internet connection");
        }
        // A null Call means the work id matched no case. Nothing is sent, and the caller gets
        // null, the same value as a non-2xx reply.
        Call call = buildCall(workId, data);
        return call == null ? null : call.execute();
    }

    // ------------------------------------------------------
    // Private methods
    //-------------------------------------------------------

    private Call buildCall(int workId, AbstractRequestData data) throws Exception {
        // Each case casts data to the request type its work id expects, so another type throws
        // ClassCastException before anything is sent. Work ids that share a case read the same
        // type, for example the three route-by-id works all read GetRouteByIdRequestData.
        switch (workId) {
            case Work.WORK_VERIFY_DEVICE_LICENSE:
                // No fields are added, so body() sends an empty POST body of length 0 with the
                // form Content-Type. The server gets only the session query values.
                return call("POST", ServerUrlUtil.REQUEST_VERIFY_DEVICE);
            case Work.WORK_VALIDATION:
                return call("GET", ServerUrlUtil.REQUEST_VALIDATE_SESSION);
            case Work.WORK_AUTHENTICATION: {
                AuthenticationRequestData d = (AuthenticationRequestData) data;
                // The credentials travel as form fields in the request body, not in the URL, next
                // to the session values that call adds to the query.
                return call("POST", ServerUrlUtil.REQUEST_AUTHENTICATION)
                        .field("email", d.getEmail()).field("password", d.getPassword());
            }
            case Work.WORK_REGISTRATION: {
                RegistrationRequestData d = (RegistrationRequestData) data;
                // The app names go as the single string getAppsNamesString returns. Any field
                // whose getter returns null is left out of the form rather than sent empty.
                return call("POST", ServerUrlUtil.REQUEST_REGISTRATION)
                        .field("industry", d.getIndustry())
                        .field("first_name", d.getStrFirstName())
                        .field("last_name", d.getStrLastName())
                        .field("email", d.getStrEmail())
                        .field("password", d.getStrPass())
                        .field("password_confirm", d.getStrPassConf())
                        .field("business_member_type", d.getBusinessMemberType())
                        .field("apps", d.getAppsNamesString());
            }
            case Work.WORK_FIND_ADDRESS:
                // The geocoder path has no ServerUrlUtil request id, so urlOf joins it to the live
                // or stage base. The address is URL-encoded into the query.
                return call("GET", urlOf(R.string.url_geocoder))
                        .query("address", ((FindAddressRequestData) data).getAddress());
            case Work.WORK_PURCHASE_NOTIFICATION: {
                PurchaseNotificationRequestData d = (PurchaseNotificationRequestData) data;
                Purchase p = d.getPurchase();
                // field turns each purchase value into text with String.valueOf. A null getter
                // result drops that field instead of sending it.
                return call("POST", ServerUrlUtil.REQUEST_USER_LICENSE)
                        .field("subscription_term", d.getSubscriptionTerm())
                        .field("order_id", p.getOrderId())
                        .field("sku", p.getSku())
                        .field("token", p.getToken())
                        .field("purchase_time", p.getPurchaseTime())
                        .field("receipt", p.getOriginalJson())
                        .field("signature", p.getSignature());
            }
            case Work.WORK_GET_ROUTE_BY_ID:
            case Work.WORK_GET_ROUTE_BY_ID_PUSHER:
            case Work.WORK_GET_ROUTE_INFO: {
                GetRouteByIdRequestData d = (GetRouteByIdRequestData) data;
                // directions=1 is always sent. Travel mode 0 maps to Driving and every other value
                // to Walking, so 1 and 2 both give travel_mode=Walking.
                return call("GET", ServerUrlUtil.REQUEST_ROUTE_V4)
                        .query("route_id", d.getRouteID())
                        .query("directions", 1)
                        .query("travel_mode", d.getTravelMode() == 0 ? "Driving" : "Walking");
            }
            case Work.WORK_SEND_CURRENT_LOCATION: {
                SendCurrentLocationRequestData d = (SendCurrentLocationRequestData) data;
                return call("POST", ServerUrlUtil.REQUEST_SEND_CURRENT_LOCATION)
                        .field("route_id", d.getRouteID())
                        .field("lat", d.getDevLat()).field("lng", d.getDevLon())
                        .field("speed", d.getDevSpeed()).field("course", d.getDevCourse())
                        .field("accuracy", d.getAccuracy()).field("altitude", d.getAltitude())
                        .field("timestamp", d.getTimestamp());
            }
            case Work.WORK_OPTIMIZE_ADDRESS_V4:
                // Optimize and reoptimize share one endpoint and differ only in method. Gson
                // serializes the whole request data object as the JSON body.
                return call("POST", ServerUrlUtil.REQUEST_OPTIMIZATION_PROBLEM_V4).json(gson.toJson(data));
            case Work.WORK_REOPTIMIZE_ROUTE:
                return call("PUT", ServerUrlUtil.REQUEST_OPTIMIZATION_PROBLEM_V4).json(gson.toJson(data));
            case Work.WORK_GET_MY_ROUTES:
            case Work.WORK_GET_MY_ROUTES_SEARCH: {
                GetMyRoutesRequestData d = (GetMyRoutesRequestData) data;
                // query skips a null search key. The plain listing and the search then send the
                // same URL apart from the query parameter.
                return call("GET", ServerUrlUtil.REQUEST_ROUTE_V4)
                        .query("limit", d.getLimit()).query("offset", d.getOffset())
                        .query("query", d.getSearchKey());
            }
            case Work.WORK_ADD_ADDRESS: {
                JsonObject body = new JsonObject();
                // The body has the form {"addresses": [...]}, built from the request's address
                // list. The route id, though, comes from DataProvider's current route and not from
                // the request data, so a current route must be set.
                body.add("addresses", gson.toJsonTree(((OptimizeAddressRequestData) data).getAddresses()));
                return call("PUT", ServerUrlUtil.REQUEST_ROUTE_V4)
                        .query("route_id", currentRoute().getRouteId()).json(body.toString());
            }
            case Work.WORK_MARK_DESTINATION_VISITED_DEFERRED:
                // mark builds the shared PUT form, and the visited flag is added last, after
                // timestamp. The LinkedHashMap keeps that insertion order in the encoded form.
                return mark(ServerUrlUtil.REQUEST_MARK_ADDRESS_VISITED, (MarkDestinationRequestData) data)
                        .field("is_visited", ((MarkDestinationRequestData) data).getVisited());
            case Work.WORK_MARK_ADDRESS_DEPARTED_DEFERRED:
                // Same form as the visited mark, on the departed endpoint, with is_departed as the
                // last field.
                return mark(ServerUrlUtil.REQUEST_MARK_ADDRESS_DEPARTED, (MarkDestinationRequestData) data)
                        .field("is_departed", ((MarkDestinationRequestData) data).getDeparted());
            case Work.WORK_DELETE_ADDRESS: {
                // Only the first address of the list is deleted. An empty list throws
                // IndexOutOfBoundsException here, before any request. The route id again comes
                // from the current route.
                Address address = ((OptimizeAddressRequestData) data).getAddresses().get(0);
                return call("DELETE", ServerUrlUtil.REQUEST_ADDRESS_V4)
                        .query("route_id", currentRoute().getRouteId())
                        .query("route_destination_id", address.getAddressID());
            }
            case Work.WORK_DELETE_ROUTE:
                return call("DELETE", ServerUrlUtil.REQUEST_ROUTE_V4)
                        .query("route_id", ((DeleteRouteRequestData) data).getRouteID());
            case Work.WORK_ADD_ADDRESS_BOOK_CONTACT:
                // Passing AddressBookContact.class makes Gson write data through that declared
                // type's adapter, not through data's runtime class.
                return call("POST", ServerUrlUtil.REQUEST_ADD_ADDRESS_BOOK_CONTACT)
                        .json(gson.toJson(data, AddressBookContact.class));
            case Work.WORK_EDIT_ADDRESS_BOOK_CONTACT:
                return call("PUT", ServerUrlUtil.REQUEST_EDIT_ADDRESS_BOOK_CONTACT)
                        .json(gson.toJson(data, AddressBookContact.class));
            case Work.WORK_DOWNLOAD_IMAGE:
                // An absolute URL of the note's upload; no session values go with it.
                return new Call("GET", ((Note) data).getUploadUrl());
            case Work.WORK_MOVE_ADDRESS: {
                MoveAddressRequestData d = (MoveAddressRequestData) data;
                // The member's stored travel mode is sent, not one from the request. The departure
                // flag is sent as 1 or 0.
                return call("PUT", ServerUrlUtil.REQUEST_MOVE_ADDRESS)
                        .field("route_id", d.getRouteID())
                        .field("route_destination_id", d.getFromDestinationID())
                        .field("to_route_destination_id", d.getToDestinationID())
                        .field("from_sequence_no", d.getFromSequenceNumber())
                        .field("to_sequence_no", d.getToSequenceNumber())
                        .field("is_departure_moved", d.isDepartureAddressMoved() ? 1 : 0)
                        .field("travel_mode", AppGeneralDataUtil.getTravelMode());
            }
            case Work.WORK_RENAME_ROUTE: {
                // The rename applies to the current route, which holds the new name.
                Route route = currentRoute();
                return call("PUT", ServerUrlUtil.REQUEST_RENAME_ROUTE)
                        .field("route_id", route.getRouteId()).field("route_name", route.getRouteName());
            }
            case Work.WORK_EDIT_ADDRESS: {
                EditAddressRequestData d = (EditAddressRequestData) data;
                JsonObject body = new JsonObject();
                // The route and destination ids go in the query, while the edited values form the
                // JSON body.
                body.addProperty("address", d.getDestinationName());
                body.addProperty("alias", d.getDestinationAlias());
                body.addProperty("lat", d.getLat());
                body.addProperty("lng", d.getLng());
                body.addProperty("priority", d.getPriority());
                body.addProperty("destination_time", d.getDestinationTime());
                return call("PUT", ServerUrlUtil.REQUEST_EDIT_ADDRESS)
                        .query("route_id", d.getRouteId()).query("route_destination_id", d.getDestinationId())
                        .json(body.toString());
            }
            case Work.WORK_EDIT_ROUTE_START_END_TIME: {
                EditRouteStartEndTimeRequestData d = (EditRouteStartEndTimeRequestData) data;
                return call("PUT", ServerUrlUtil.REQUEST_EDIT_ROUTE_START_END_TIME)
                        .field("route_id", d.getRouteId())
                        .field("route_time", d.getStartTime()).field("route_date", d.getStartDate());
            }
            case Work.WORK_ADD_LOST_NOTE: {
                Note d = (Note) data;
                // The note is always sent as multipart form data, so each field becomes its own
                // part. is_signature is sent as 1 or 0.
                Call c = call("POST", ServerUrlUtil.REQUEST_ADD_NOTE)
                        .field("route_id", d.getRouteId())
                        .field("route_destination_id", d.getAddressId())
                        .field("activity_type", d.getActivityType())
                        .field("contents", d.getTextContent())
                        .field("dev_lat", d.getDeviceLatitude()).field("dev_lng", d.getDeviceLongitude())
                        .field("device_local_time", d.getDeviceLocalTime())
                        .field("is_signature", d.isSignatureNote() ? 1 : 0);
                File image = d.getImageFile();
                // The image is attached only when the note has a file that exists as a regular
                // file. Otherwise multipart() keeps the same format with text parts only.
                return image != null && image.isFile() ? c.file(image, "image/jpeg") : c.multipart();
            }
            case Work.WORK_GET_ADDRESS_BY_ZIP_CODE:
            case Work.WORK_GET_ADDRESS_BY_ZIP_CODE_AND_HOUSE_NUMBER: {
                GetAddressByZipCodeRequestData d = (GetAddressByZipCodeRequestData) data;
                // Both zip code works read GetAddressByZipCodeRequestData and differ only in
                // endpoint and in the extra housenumber parameter.
                Call c = call("GET", workId == Work.WORK_GET_ADDRESS_BY_ZIP_CODE ? ServerUrlUtil.REQUEST_ADDRESSES_BY_ZIP_CODE
                        : ServerUrlUtil.REQUEST_ADDRESSES_BY_ZIP_CODE_AND_HOUSE_NUMBER)
                        .query("zipcode", d.getZipCode()).query("offset", d.getOffset()).query("limit", d.getLimit());
                // The house-number work casts to the subclass and appends its value last, giving
                // for example ...&zipcode=1011&offset=0&limit=20&housenumber=5.
                return workId == Work.WORK_GET_ADDRESS_BY_ZIP_CODE ? c
                        : c.query("housenumber", ((GetAddressByZipCodeAndHouseNumberRequestData) d).getHouseNumber());
            }
            case Work.WORK_UPLOAD_FILE_FOR_OCR_FEDEX_PARSING:
            case Work.WORK_UPLOAD_FILE_FOR_OCR_AMAZON_PARSING: {
                GetAddressesByOCRRequestData d = (GetAddressesByOCRRequestData) data;
                // urlOf builds the carrier-specific OCR path. parsing_type becomes a text part
                // ahead of the manifest file part, which carries the content type the caller gave.
                return call("POST", urlOf(workId == Work.WORK_UPLOAD_FILE_FOR_OCR_FEDEX_PARSING ? R.string.url_ocr_fedex : R.string.url_ocr_amazon))
                        .field("parsing_type", d.getParsingType())
                        .file(d.getAddressManifestFile(), d.getContentType());
            }
            case Work.WORK_BULK_ADDRESS_GEOCODING: {
                JsonObject body = new JsonObject();
                // The body has the form {"addresses": [...]}, built from the request's item list
                // and sent as JSON.
                body.add("addresses", gson.toJsonTree(((BulkGeocodingRequestData) data).getAddressItemList()));
                return call("POST", ServerUrlUtil.REQUEST_BULK_GEOCODING).json(body.toString());
            }
            case Work.WORK_GET_ACTIVITY_STREAM: {
                ActivityStreamRequestData d = (ActivityStreamRequestData) data;
                // A null value among route id, limit, offset and query is left out of the URL.
                return call("GET", ServerUrlUtil.REQUEST_ACTIVITY_STREAM)
                        .query("route_id", d.getRouteId()).query("limit", d.getLimit())
                        .query("offset", d.getOffset()).query("query", d.getQuery());
            }
            case Work.WORK_DUPLICATE_ROUTE:
                return call("POST", ServerUrlUtil.REQUEST_DUPLICATE_ROUTE)
                        .field("route_id", ((DuplicateRouteRequestData) data).getRouteId());
            case Work.WORK_EDIT_CUSTOM_DATA: {
                EditCustomDataRequestData d = (EditCustomDataRequestData) data;
                JsonObject body = new JsonObject();
                // A raw JSON string takes precedence and is parsed into a tree, so it nests as an
                // object rather than a quoted string. A malformed string makes the parser throw
                // before anything is sent. Otherwise the map is serialized.
                body.add("custom_fields", d.getCustomDataJson() != null
                        ? JsonParser.parseString(d.getCustomDataJson()) : gson.toJsonTree(d.getCustomDataMap()));
                return call("PUT", ServerUrlUtil.REQUEST_CUSTOM_DATA_EDIT)
                        .query("route_id", d.getRouteId()).query("route_destination_id", d.getDestinationId())
                        .json(body.toString());
            }
            case Work.WORK_ADD_CUSTOM_ACTIVITY:
                return call("POST", ServerUrlUtil.REQUEST_ADD_CUSTOM_ACTIVITY).json(gson.toJson(data));
            case Work.WORK_GET_USER_LIST:
                // Only the session values go out, as a GET with no body.
                return call("GET", ServerUrlUtil.REQUEST_GET_USER_LIST);
            case Work.WORK_ADD_NEW_SUB_USER:
                // Adding and editing a member send the same JSON from subUserJson and differ only
                // in method and endpoint.
                return call("POST", ServerUrlUtil.REQUEST_ADD_NEW_SUB_USER).json(subUserJson((AddEditSubUserRequestData) data));
            case Work.WORK_EDIT_USER:
                return call("PUT", ServerUrlUtil.REQUEST_EDIT_USER).json(subUserJson((AddEditSubUserRequestData) data));
            case Work.WORK_REMOVE_USER:
                // A DELETE with query values only. The form has no fields, so body() returns null
                // and no body is written.
                return call("DELETE", ServerUrlUtil.REQUEST_REMOVE_USER)
                        .query("team_member_id", ((RemoveUserRequestData) data).getMemberId());
            case Work.WORK_MOVE_SUB_USER: {
                MoveUserRequestData d = (MoveUserRequestData) data;
                return call("PUT", ServerUrlUtil.REQUEST_MOVE_SUB_USER)
                        .field("team_member_id", d.getMemberId()).field("owner_member_id", d.getOwnerMemberId());
            }
            case Work.WORK_GET_LAST_KNOWN_POSITIONS_FOR_TEAM_MEMBER: {
                GetLastKnownLocationRequestData d = (GetLastKnownLocationRequestData) data;
                return call("GET", ServerUrlUtil.REQUEST_GET_LAST_KNOWN_LOCATION)
                        .query("team_member_id", d.getMemberId()).query("period", d.getPeriod());
            }
            case Work.WORK_ASSIGN_USER_TO_ROUTE: {
                AssignUserToRouteRequestData d = (AssignUserToRouteRequestData) data;
                return call("PUT", ServerUrlUtil.REQUEST_ASSIGN_USER_TO_ROUTE)
                        .field("route_id", d.getRouteId()).field("team_member_id", d.getMemberId());
            }
            case Work.WORK_GET_LAST_SUBSCRIPTION:
                return call("GET", ServerUrlUtil.REQUEST_GET_LAST_SUBSCRIPTION);
            case Work.WORK_UPLOAD_ROUTE_ADDRESSES_FILE:
                // The file at this path is read only when execute builds the body. A missing file
                // makes that read throw there, and the exception comes out of sendRequest.
                return call("POST", ServerUrlUtil.REQUEST_UPLOAD_ROUTE_ADDRESSES)
                        .file(new File(((UploadAddressesRequestData) data).getFilePath()), "application/octet-stream");
            case Work.WORK_PREVIEW_UPLOADED_CSV_XLS_FILE: {
                PreviewUploadedAddressesFileRequestData d = (PreviewUploadedAddressesFileRequestData) data;
                PreviewUploadedFilePostContent body = new PreviewUploadedFilePostContent();
                body.setValidColumnsMap(d.getValidColumns());
                // The upload options go in the query, with the depot flag as 1 or 0. The JSON body
                // holds only the column map, wrapped in PreviewUploadedFilePostContent.
                return call("POST", ServerUrlUtil.REQUEST_PREVIEW_UPLOADED_ADDRESSES_FILE)
                        .query("upload_id", d.getUploadId()).query("sheet", d.getSheet())
                        .query("limit", d.getLimit()).query("encoding_id", d.getEncodingId())
                        .query("first_as_depot", d.isSetFirstAddressAsDepot() ? 1 : 0)
                        .json(gson.toJson(body));
            }
            // A PUT with query values and no fields, so body() sends an empty body of length 0.
            // lock_last is sent as 1 or 0.
            case Work.WORK_RECOMPUTE_DIRECTIONS:
                // Directions are recomputed with the member's current route preferences.
                return call("PUT", ServerUrlUtil.REQUEST_ROUTE_V4)
                        .query("route_id", ((RecomputeDirectionsRequestData) data).getRouteId())
                        .query("recompute_directions", 1)
                        .query("travel_mode", AppGeneralDataUtil.getTravelMode())
                        .query("distance_unit", AppGeneralDataUtil.getDistanceUnit())
                        .query("optimize", AppGeneralDataUtil.getOptimizedFor())
                        .query("avoid", AppGeneralDataUtil.getAvoid())
                        .query("lock_last", AppGeneralDataUtil.getLastStop() ? 1 : 0);
            default:
                // An unknown work id builds nothing, and sendRequest passes this on as a null
                // reply.
                return null;
        }
    }

    /**
     * The shared form for the visited and departed marks: ids, device position, speed and time of
     * the mark. The caller adds its own flag after these fields.
     */
    private Call mark(int requestId, MarkDestinationRequestData d) {
        return call("PUT", requestId)
                .field("route_id", d.getRouteID())
                .field("route_destination_id", d.getAddressID())
                .field("lat", d.getDevLat()).field("lng", d.getDevLon()).field("speed", d.getDevSpeed())
                .field("timestamp", d.getDevTime());
    }

    /**
     * Keys are written exactly as given here, including the upper-case owner and read-only keys.
     * Both the add and the edit work use this body.
     */
    private String subUserJson(AddEditSubUserRequestData d) {
        JsonObject body = new JsonObject();
        body.addProperty("member_id", d.getMemberId());
        body.addProperty("OWNER_MEMBER_ID", d.getOwnerMemberId());
        body.addProperty("member_first_name", d.getFirstName());
        body.addProperty("member_last_name", d.getLastName());
        body.addProperty("member_email", d.getEmail());
        body.addProperty("member_phone", d.getPhone());
        body.addProperty("member_type", d.getUserRole());
        body.addProperty("READONLY_USER", d.getReadOnlyUser());
        body.addProperty("password", d.getPassword());
        return body.toString();
    }

    /**
     * The cases that use this call a getter on the result directly, so those works need a current
     * route set in DataProvider.
     */
    private static Route currentRoute() {
        return DataProvider.getInstance().getCurrentRoute();
    }

    /**
     * A path that ServerUrlUtil has no request id for, on the same base it uses.
     */
    private static String urlOf(int pathResId) {
        RouteForMeApplication app = RouteForMeApplication.getInstance();
        // ServerUrlUtil.isLiveServer picks the base. When it is true, the result is the live base
        // followed by the path resource's text.
        return app.getString(ServerUrlUtil.isLiveServer ? R.string.url_main_live : R.string.url_main_stage)
                + app.getString(pathResId);
    }

    /**
     * A request to a ServerUrlUtil request id, or to a URL, with the session values in its query.
     */
    private static Call call(String method, int requestId) {
        // Resolves the request id to a URL through ServerUrlUtil, then adds the session query
        // values.
        return call(method, ServerUrlUtil.getRequestUrl(requestId));
    }

    private static Call call(String method, String url) {
        // The session ids come from the user-account settings, with an empty string when none is
        // stored. query skips only null, so those keys are then sent with empty values.
        Settings account = new Settings(RouteForMeApplication.getInstance(), "settingsUserAccount");
        // These values open every query, so work-specific parameters always follow them. Any of
        // them that is null is left out.
        return new Call(method, url)
                .query("member_id", AppGeneralDataUtil.getMemberID())
                .query("session_guid", account.getString("keyUserAccountSessionGuid", ""))
                .query("session_id", account.getString("keyUserAccountSessionId", ""))
                .query("api_key", AppGeneralDataUtil.getApiKey())
                .query("device_id", AccountUtils.getDeviceId())
                .query("device_type", AppGeneralDataUtil.getDeviceType())
                .query("socket_id", AccountUtils.getPusherSocketID());
    }

    // ------------------------------------------------------
    // Private classes
    //-------------------------------------------------------

    /**
     * One HTTP exchange: query values, then a form, JSON or multipart body.
     */
    private static final class Call {
        /**
         * Separates the multipart parts. Field values and file bytes are written without escaping,
         * so neither may contain this delimiter.
         */
        private static final String BOUNDARY = "----DataGateBoundary7MA4YWxkTrZu0gW";

        private final String method;
        private final StringBuilder url;
        /**
         * Insertion-ordered, so form and multipart bodies list fields in the order the builder
         * added them. Adding a name twice keeps its first position but the last value.
         */
        private final Map<String, String> fields = new LinkedHashMap<String, String>();
        private String json;
        private File file;
        private String fileType;
        private boolean multipart;

        Call(String method, String url) {
            this.method = method;
            this.url = new StringBuilder(url);
        }

        /**
         * Appends name=value to the URL, with '?' before the first parameter and '&' before each
         * later one, and URL-encodes only the value. For example, query("limit", 10) then
         * query("offset", 0) on /route gives /route?limit=10&offset=0. A null value is skipped.
         */
        Call query(String name, Object value) {
            if (value != null) {
                url.append(url.indexOf("?") < 0 ? '?' : '&').append(name).append('=').append(encode(value));
            }
            return this;
        }

        /**
         * A null value is skipped. Other values are stored as String.valueOf, so 12.5 becomes
         * "12.5" and true becomes "true".
         */
        Call field(String name, Object value) {
            if (value != null) {
                fields.put(name, String.valueOf(value));
            }
            return this;
        }

        Call json(String json) {
            this.json = json;
            return this;
        }

        /**
         * Setting a file switches the call to multipart. The file itself is read only when execute
         * builds the body.
         */
        Call file(File file, String contentType) {
            this.file = file;
            this.fileType = contentType;
            return multipart();
        }

        /**
         * Once set, multipart takes precedence over any JSON body in both body() and
         * contentType().
         */
        Call multipart() {
            multipart = true;
            return this;
        }

        /**
         * The body is built before the connection opens, so a failing file read throws without any
         * connection being made.
         */
        InputStream execute() throws Exception {
            byte[] body = body();
            HttpURLConnection connection = (HttpURLConnection) new URL(url.toString()).openConnection();
            try {
                connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
                connection.setReadTimeout(READ_TIMEOUT_MS);
                connection.setRequestMethod(method);
                connection.setRequestProperty("Accept", "application/json");
                // Output is enabled only when a body exists. GET and DELETE without fields send
                // none.
                if (body != null) {
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", contentType());
                    // Fixed-length streaming sends Content-Length and streams the bytes without
                    // the connection buffering them again.
                    connection.setFixedLengthStreamingMode(body.length);
                    OutputStream out = connection.getOutputStream();
                    out.write(body);
                    out.close();
                }
                // Writing the body must come first. This call then waits for the status line.
                int code = connection.getResponseCode();
                // Any status outside 200–299 yields null. Neither the status code nor the error
                // body is passed on.
                if (code < 200 || code > 299) {
                    return null;
                }
                InputStream in = connection.getInputStream();
                try {
                    // The reply is copied whole into memory so it stays readable after the outer
                    // finally disconnects. A large reply is therefore held in full.
                    return new ByteArrayInputStream(IOUtils.toByteArray(in));
                } finally {
                    in.close();
                }
            } finally {
                // Runs on every path, including the non-2xx return and thrown exceptions, so the
                // connection is always released.
                connection.disconnect();
            }
        }

        private String contentType() {
            // Must follow the same precedence as body(): multipart, then JSON, then form. A POST
            // or PUT with neither fields nor JSON still gets the form type for its empty body.
            if (multipart) {
                return "multipart/form-data; boundary=" + BOUNDARY;
            }
            return json != null ? "application/json; charset=UTF-8" : "application/x-www-form-urlencoded; charset=UTF-8";
        }

        /**
         * Returns null only for a request that is neither POST nor PUT and has no multipart flag,
         * no JSON and no fields. That null tells execute to write no body.
         */
        private byte[] body() throws Exception {
            if (multipart) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                // Each field becomes a part with CRLF line ends, and its value is written raw in
                // UTF-8 rather than URL-encoded.
                for (Map.Entry<String, String> f : fields.entrySet()) {
                    out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + f.getKey()
                            + "\"\r\n\r\n" + f.getValue() + "\r\n").getBytes("UTF-8"));
                }
                // The file part always has the part name file, with the file's own name as
                // filename. Its bytes are read whole into memory.
                if (file != null) {
                    out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\""
                            + file.getName() + "\"\r\nContent-Type: " + fileType + "\r\n\r\n").getBytes("UTF-8"));
                    out.write(FileUtils.readFileToByteArray(file));
                    out.write("\r\n".getBytes("UTF-8"));
                }
                // The closing delimiter ends with two dashes. With no fields and no file, the body
                // is this line alone, as for a note without image or text.
                out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
                return out.toByteArray();
            }
            if (json != null) {
                return json.getBytes("UTF-8");
            }
            if (fields.isEmpty()) {
                // A POST or PUT without fields sends an empty body of length 0. Any other method
                // sends none.
                return "POST".equals(method) || "PUT".equals(method) ? new byte[0] : null;
            }
            StringBuilder form = new StringBuilder();
            for (Map.Entry<String, String> f : fields.entrySet()) {
                // Pairs are joined with & and only values are encoded, so route_name "My route"
                // becomes route_name=My+route.
                form.append(form.length() == 0 ? "" : "&").append(f.getKey()).append('=').append(encode(f.getValue()));
            }
            return form.toString().getBytes("UTF-8");
        }

        /**
         * Uses URLEncoder's form encoding, so a space becomes '+'. Value is turned into text with
         * String.valueOf first.
         */
        private static String encode(Object value) {
            try {
                return URLEncoder.encode(String.valueOf(value), "UTF-8");
            } catch (java.io.UnsupportedEncodingException e) {
                // Every Java platform must support UTF-8, so this branch does not occur; it only
                // wraps the checked exception.
                throw new IllegalStateException(e);
            }
        }
    }
}
