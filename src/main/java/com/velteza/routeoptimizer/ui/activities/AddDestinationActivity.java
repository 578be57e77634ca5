/*
 * Lets the user add destinations to the current route from four tabs: typed search with delayed
 * autocomplete, a file of addresses uploaded from the device, Google Drive or Dropbox, a zip code,
 * house number and street drill-down, and OCR of a PDF or picture. Each tab is a small state
 * machine whose set...TabState method shows and hides that tab's views. Server calls go through
 * doWork with a Work id, and their results come back through onOkHandler and onErrorHandler, which
 * dispatch on the work id and the static currentTabId. The upload and scan tabs share one chain:
 * parse or preview, authenticate, open a socket.io connection, request bulk geocoding, send the
 * returned problem id, then count streamed "address" events until the total is reached. Adding
 * goes to the server when the route has an id, and otherwise straight into the route held by
 * DataProvider.
 */
package com.velteza.routeoptimizer.ui.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dropbox.chooser.android.DbxChooser;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.location.LocationServices;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.json.gson.GsonFactory;
import com.ipaulpro.afilechooser.utils.FileUtils;
import com.velteza.routeoptimizer.R;
import com.velteza.routeoptimizer.adapters.GeocodedAddressAdapter;
import com.velteza.routeoptimizer.data.Address;
import com.velteza.routeoptimizer.data.AddressList;
import com.velteza.routeoptimizer.data.DataProvider;
import com.velteza.routeoptimizer.data.GeocodedAddressItems;
import com.velteza.routeoptimizer.data.Route;
import com.velteza.routeoptimizer.data.StreetAddress;
import com.velteza.routeoptimizer.data.ocr.OCRAmazonAddress;
import com.velteza.routeoptimizer.data.ocr.OCRFedexAddress;
import com.velteza.routeoptimizer.lib.service.Parser;
import com.velteza.routeoptimizer.lib.service.requestdata.AuthenticationRequestData;
import com.velteza.routeoptimizer.lib.service.requestdata.BulkGeocodingRequestData;
import com.velteza.routeoptimizer.lib.service.requestdata.FindAddressRequestData;
import com.velteza.routeoptimizer.lib.service.requestdata.GetAddressByZipCodeAndHouseNumberRequestData;
import com.velteza.routeoptimizer.lib.service.requestdata.GetAddressByZipCodeRequestData;
import com.velteza.routeoptimizer.lib.service.requestdata.GetAddressesByOCRRequestData;
import com.velteza.routeoptimizer.lib.service.requestdata.OptimizeAddressRequestData;
import com.velteza.routeoptimizer.lib.service.requestdata.PreviewUploadedAddressesFileRequestData;
import com.velteza.routeoptimizer.lib.service.requestdata.UploadAddressesRequestData;
import com.velteza.routeoptimizer.lib.service.responsedata.AmazonOCRReaderResponseData;
import com.velteza.routeoptimizer.lib.service.responsedata.BulkGeocodeResponseData;
import com.velteza.routeoptimizer.lib.service.responsedata.FedexOCRReaderResponseData;
import com.velteza.routeoptimizer.lib.service.responsedata.FindAddressResponseData;
import com.velteza.routeoptimizer.lib.service.responsedata.PreviewUploadedAddressesResponseData;
import com.velteza.routeoptimizer.lib.service.responsedata.StreetAddressResponseData;
import com.velteza.routeoptimizer.lib.service.responsedata.UploadAddressesFileResponseData;
import com.velteza.routeoptimizer.lib.service.responses.AbstractServerResponse;
import com.velteza.routeoptimizer.lib.service.responses.ServerResponse;
import com.velteza.routeoptimizer.lib.service.work.Work;
import com.velteza.routeoptimizer.listeners.FileDownloadListener;
import com.velteza.routeoptimizer.utils.AccountUtils;
import com.velteza.routeoptimizer.utils.AppUsageStatisticsUtils;
import com.velteza.routeoptimizer.utils.AppUtils;
import com.velteza.routeoptimizer.utils.BitmapUtils;
import com.velteza.routeoptimizer.utils.MapUtils;
import com.velteza.routeoptimizer.utils.Settings;
import com.velteza.routeoptimizer.utils.VLLocationManager;
import com.velteza.routeoptimizer.utils.WebSocketUtils;
import com.velteza.routeoptimizer.views.button.ButtonWithIcon;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.io.File;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements the Play services connection callbacks for both GoogleApiClient instances, location
 * and Drive, so each callback has to tell the flows apart itself. FileDownloadListener receives
 * the result of a Google Drive file download.
 */
public class AddDestinationActivity extends DestinationBaseActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, FileDownloadListener {

    private static final String TAG = AddDestinationActivity.class.getSimpleName();

    /**
     * Debounce delay for the search tab. Each keystroke cancels the pending search and re-posts
     * it, so only text left unchanged for 500 ms reaches the server.
     */
    private static final int SEARCH_DELAY_FOR_AUTOCOMPLETE_IN_MS = 500;
    /**
     * Tab ids are compared against the static currentTabId in selectTab and in every
     * server-response handler, so each id must stay unique.
     */
    private static final int TAB_SEARCH = 0;
    private static final int TAB_UPLOAD = 1;
    private static final int TAB_ZIP_CODE = 2;
    private static final int TAB_SCAN = 3;
    /**
     * onActivityResult dispatches every activity request code below on a single switch, so all of
     * them must stay distinct, including the 96x codes.
     */
    private static final int SEARCH_TAB_PICK_CONTACT_FROM_ADDRESS_BOOK_REQUEST = 0;
    private static final String SEARCH_TAB_ADDRESS_EDIT_TEXT_TAG = "SEARCH_TAB_ADDRESS_EDIT_TEXT_TAG";
    /**
     * The search tab has two states: typing with a result list, and one address chosen, with the
     * alias field and save buttons shown.
     */
    private static final int SEARCH_TAB_STATE_ENTER_ADDRESS = 0;
    private static final int SEARCH_TAB_STATE_ADDRESS_SELECTED = 1;
    private static final int UPLOAD_TAB_STATE_UPLOAD_ADDRESS = 0;
    private static final int UPLOAD_TAB_STATE_SHOW_GEOCODED_ADDRESSES = 1;
    /**
     * Upper bound sent as the limit when street names for a zip code and house number are
     * requested.
     */
    private static final int MAX_NUMBER_OF_RETURNED_STREETS = 300;
    /**
     * The zip code tab runs ENTER_ZIP_CODE, then ENTER_HOUSE_NUMBER, then SHOW_STREETS, and then
     * either ADDRESS_SELECTED directly or SHOW_MULTIPLE_ADDRESSES first when a street geocodes to
     * several results.
     */
    private static final int ZIP_CODE_TAB_STATE_ENTER_ZIP_CODE = 0;
    private static final int ZIP_CODE_TAB_STATE_ENTER_HOUSE_NUMBER = 1;
    private static final int ZIP_CODE_TAB_STATE_SHOW_STREETS = 2;
    private static final int ZIP_CODE_TAB_STATE_SHOW_MULTIPLE_ADDRESSES = 3;
    private static final int ZIP_CODE_TAB_STATE_ADDRESS_SELECTED = 4;
    /**
     * The scan tab goes from file selection either to a list of scanned addresses (document type
     * 0) or to a single geocoded address, with a picker in SELECT_ADDRESS when there are several
     * candidates (document type 1).
     */
    private static final int SCAN_TAB_STATE_SELECT_FILE = 0;
    private static final int SCAN_TAB_STATE_SHOW_SCANNED_ADDRESS_LIST = 1;
    private static final int SCAN_TAB_STATE_SELECT_ADDRESS = 2;
    private static final int SCAN_TAB_STATE_ADDRESS_SELECTED = 3;
    private static final int SCAN_TAB_PDF_CHOOSER_REQUEST = 1;
    private static final int SCAN_TAB_SELECT_PICTURE_FORM_GALLERY_REQUEST = 2;
    private static final int SCAN_TAB_TAKE_PICTURE_REQUEST = 3;
    private static final int RESOLVE_CONNECTION_REQUEST_CODE = 966;
    private static final int GOOGLE_DRIVE_FILE_SELECTOR_REQUEST_CODE = 965;
    private static final int DROPBOX_FILE_SELECTOR_REQUEST_CODE = 968;
    private static final String DROPBOX_APP_KEY = "YOUR_DROPBOX_APP_KEY";
    private static final int GOOGLE_DRIVE_AUTHORIZATION_REQUEST_CODE = 967;
    private static final int COMPLETE_AUTHORIZATION_REQUEST_CODE = 969;
    /**
     * Row limit passed to the preview request after an address file is uploaded; rows beyond it
     * are not part of the preview.
     */
    public static final int UPLOAD_ADDRESSES_LIMIT = 500;
    private static final int UPLOAD_TAB_SELECT_FILE_REQUEST = 4;
    private static final String DOWNLOAD_TEMPLATE_FILE_URL = "http://samples.example/static/samples/1-single-depot.csv";
    /**
     * Weight sums for the tab strip: four when the zip code and scan tabs are shown, two when only
     * search and upload remain.
     */
    public static final int TAB_LAYOUT_WEIGHT_SUM_USA = 4;
    public static final int TAB_LAYOUT_WEIGHT_SUM_NON_USA = 2;
    /**
     * Static, so the last selected tab survives this activity being recreated or opened again;
     * reset() sets it back to the search tab.
     */
    private static int currentTabId = 0;

    private ProgressBar progressLoading;
    private Button scanTabUploadPDFButton;
    private Button scanTabTakePictureButton;
    private Button scanTabSelectFromGalleryButton;
    /**
     * Handler and runnable form the search debounce; searchRunnable always holds the most recent
     * posted search so it can be removed before a new one or in onDestroy.
     */
    private Handler searchHandler;
    private Runnable searchRunnable;
    private EditText searchTabAddressEditText;
    private EditText searchTabAliasEditText;
    /**
     * Current state of each multi-step tab; scanTabState is read by the geocoded-list click
     * handler, and zipCodeTabState by showKeyboard and the find-address response.
     */
    private int zipCodeTabState = ZIP_CODE_TAB_STATE_ENTER_ZIP_CODE;
    private int scanTabState = SCAN_TAB_STATE_SELECT_FILE;
    private int uploadTabState = UPLOAD_TAB_STATE_UPLOAD_ADDRESS;
    private ArrayAdapter<Address> searchTabAddressArrayAdapter;
    private List<Address> searchTabAddressList;
    private ListView searchTabAddressListView;
    private GoogleApiClient locationClient;
    /**
     * Reference point for filtering search results; only when both are non-zero does a search-tab
     * response keep only the first address within 0.1 degrees, and both are reset to zero after
     * that single use.
     */
    private double mLat;
    private double mLong;
    /**
     * The single address the add buttons act on; it is set by a list click or by a one-result
     * response on the search, zip code and scan tabs, and the alias is copied into it just before
     * adding.
     */
    private Address currentDestination;
    /**
     * Socket used for streamed bulk geocoding results; it is reused while connected and replaced
     * otherwise.
     */
    private Socket geocodeSocketIO;
    /**
     * Addresses parsed by document type 0 OCR, kept from the OCR response until the geocode socket
     * connects and bulkGeocodeAddressesForCurrentTab sends them.
     */
    private List<OCRFedexAddress> ocrFedexAddressList;
    private LinearLayout searchTabContentLinearLayout;
    private LinearLayout uploadTabContentLinearLayout;
    private LinearLayout zipCodeTabContentLinearLayout;
    private LinearLayout scanTabContentLinearLayout;
    private TextView downloadTemplateTextView;
    private RelativeLayout scanTabRelativeLayout;
    private RelativeLayout uploadTabRelativeLayout;
    private RelativeLayout searchTabRelativeLayout;
    private RelativeLayout zipCodeTabRelativeLayout;
    private View searchTabIndicatorView;
    private View uploadTabIndicatorView;
    private View zipCodeTabIndicatorView;
    private View scanTabIndicatorView;
    private TextView searchAddressTabTextView;
    private TextView uploadTabTextView;
    private TextView zipCodeAddressTabTextView;
    private TextView scanTabTextView;
    private LinearLayout searchTabAddDestinationLinearLayout;
    private ButtonWithIcon searchTabAddAddressAndCloseButton;
    private ButtonWithIcon searchTabAddAddressAndNewButton;
    private ButtonWithIcon searchTabPickContactAddressButton;
    private ButtonWithIcon searchTabPickCurrentLocationButton;
    private ButtonWithIcon searchTabBackToAddressSelectionButton;
    private Settings userPreferenceSettings;
    private EditText zipCodeEditText;
    private EditText houseNumberEditText;
    private TextView zipCodeTextView;
    private TextView houseNumberTextView;
    private TextView streetTextView;
    private ListView zipCodeTabStreetAddressListView;
    private ListView zipCodeTabGeocodedAddressListView;
    private ArrayAdapter<StreetAddress> zipCodeStreetAddressArrayAdapter;
    private ArrayAdapter<Address> zipCodeTabGeocodedAddressArrayAdapter;
    private ArrayList<StreetAddress> zipCodeTabStreetAddressList;
    private List<Address> zipCodeTabGeocodedAddressList;
    private ButtonWithIcon backToStreetListButton;
    private TextView zipCodeTabDestinationTextView;
    private EditText zipCodeTabDestinationEditText;
    private EditText zipCodeTabAliasEditText;
    private TextView zipCodeTabAliasTextView;
    private ButtonWithIcon zipCodeTabAddAddressAndNewButton;
    private ButtonWithIcon zipCodeTabAddAddressAndCloseButton;
    private ButtonWithIcon confirmZipCodeButton;
    private ButtonWithIcon confirmHouseNumberButton;
    private ButtonWithIcon uploadLocalAddressesButton;
    private ButtonWithIcon importAddressesFromGoogleDrive;
    private ButtonWithIcon importAddressesFromDropbox;
    private LinearLayout uploadTabUploadAddressFileLinearLayout;
    private LinearLayout uploadTabGeocodedAddressesLinearLayout;
    private ProgressDialog loadingAddressesProgressDialog;
    private LinearLayout scanTabFileSelectorLinearLayout;
    private LinearLayout scanTabShowAddressesLinearLayout;
    private LinearLayout scanTabSaveAddressesButtonsLinearLayout;
    private ListView scanTabScannedAddressListView;
    private ListView scanTabGeocodedAddressListView;
    private ButtonWithIcon scanTabSaveAndNewButton;
    private ButtonWithIcon scanTabSaveAndCloseButton;
    private List<Address> scanTabScannedAddressList;
    private ArrayAdapter<Address> scanTabScannedAddressArrayAdapter;
    private ArrayAdapter<Address> scanTabGeocodedAddressArrayAdapter;
    private List<Address> scanTabGeocodedAddressList;
    private ButtonWithIcon scanTabBackToFileSelectionButton;
    /**
     * Set by the handleAdd... methods and read by the on...AddedSuccessfully methods, possibly
     * only after a server round trip, to decide between finishing with RESULT_OK and resetting the
     * tabs.
     */
    private boolean shouldCloseAfterAddingAddress;
    /**
     * Last text typed by the user into the search field; text set by the code while the field is
     * tagged does not overwrite it, so going back from a chosen address restores the query.
     */
    private String lastSearchKey = "";
    /**
     * Written by the current-location thread and by the search-tab proximity filter, and read on
     * the UI thread to fill the result list.
     */
    private Address resultAddress;
    private LinearLayout scanTabSelectAddressLinearLayout;
    private EditText scanTabDestinationEditText;
    private EditText scanTabAliasEditText;
    private ProgressDialog scanningFileProgressDialog;
    /**
     * Turns each socket "address" payload into an AddressList of candidate addresses.
     */
    private Parser parser = new Parser();
    private ListView uploadTabGeocodedAddressesListView;
    private GeocodedAddressAdapter uploadTabGeocodedAddressAdapter;
    private GeocodedAddressItems uploadTabGeocodedAddressItems;
    private ButtonWithIcon uploadTabSaveAndNewButton;
    private ButtonWithIcon uploadTabSaveAndCloseButton;
    private ButtonWithIcon uploadTabBackToFileSelectionButton;
    private ProgressDialog uploadingAddressesProgressDialog;
    /**
     * Preview of an uploaded file, kept from the preview response until the socket connects and
     * the rows are sent for bulk geocoding.
     */
    private PreviewUploadedAddressesResponseData previewUploadedAddressesResponseData;
    private GoogleApiClient googleDriveClient;
    /**
     * Set when the Drive picker is wanted but the Drive client is not connected yet; onConnected
     * opens the picker only while this is true, then clears it.
     */
    private boolean isConnectingToGoogleDriveApi;
    /**
     * Kept so the download can be retried with the same file after the user completes Drive
     * authorization.
     */
    private DriveId selectedGoogleFileDriveId;
    /**
     * Remember which upload-tab button asked for storage or account permission, so the permission
     * result can resume the right flow.
     */
    private boolean isRequestingReadWriteAccessForUpload;
    private boolean isRequestingReadWriteAccessForGoogleDriveImport;
    private boolean isRequestingGetAccountAccessForGoogleDriveImport;
    private boolean isRequestingReadWriteAccessForDropbox;
    private boolean isRequestingGetAccountAccessForDropboxImport;
    /**
     * Count of "address" events received in the current bulk geocoding run; the scan and upload
     * tabs each compare theirs against the matching total taken from the bulk geocode response.
     */
    private int scanTabAddressCounter;
    private int totalNumberOfOCRAddresses;
    private int totalNumberOfUploadedAddresses;
    private int uploadTabAddressCounter;
    /**
     * Last file sent for OCR, so an empty result from one document type can be retried on the same
     * file with the other type.
     */
    private File lastSelectedFileForOcrPasring;
    /**
     * Destination file handed to the camera; the picture is read back from it when the capture
     * result arrives.
     */
    private File scanTabPictureFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The debounce handler and the preferences are created first so they exist before any view
        // listener can use them.
        searchHandler = new Handler();
        userPreferenceSettings = new Settings(this, "settingsUserPreferences");
        setContentView(R.layout.adddestination);

        super.onCreate(savedInstanceState);

        // setupTabStates uses views from initGui and adapters from initValues, so it has to run
        // after both have been called.
        setupTabStates();
        trackScreen();
    }

    /**
     * Reopens the tab that was selected last and puts all four tabs into their starting state,
     * clearing search fields and refilling the cached zip code.
     */
    private void setupTabStates() {
        selectTab(currentTabId);
        setSearchTabState(SEARCH_TAB_STATE_ENTER_ADDRESS, true);
        setZipCodeTabState(ZIP_CODE_TAB_STATE_ENTER_ZIP_CODE);
        setScanTabState(SCAN_TAB_STATE_SELECT_FILE);
        setUploadTabState(UPLOAD_TAB_STATE_UPLOAD_ADDRESS);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Drops any progress dialog that is showing, so none stays up when the activity comes back
        // while a request is still in flight.
        dismissProgressDialogs();
    }

    /**
     * The tab controller views are looked up first because setTabVisibility reads the zip code and
     * scan tab headers.
     */
    @Override
    protected void initGui() {
        initTabControllerComponents();

        setTabVisibility();

        initSearchTab();

        initUploadTab();

        initBrowseTab();

        initScanTab();

        initProgressDialogs();
    }

    /**
     * Client for the Drive Android API with file scope, used for the file picker and as the
     * connection passed to the Drive download helper; it is connected on demand and disconnected
     * in onStop.
     */
    private void setupGoogleDriveApiClient() {
        googleDriveClient = new GoogleApiClient.Builder(this)
                .addApi(Drive.API)
                .addScope(Drive.SCOPE_FILE)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
    }

    /**
     * Builds a REST Drive client with an OAuth2 credential for the account from AccountUtils and
     * the drive.file scope. A missing grant surfaces as UserRecoverableAuthIOException in
     * onDownloadFailed.
     */
    private com.google.api.services.drive.Drive getDriveService() {
        List<String> driveScopes = new ArrayList<>();
        driveScopes.add("https://www.googleapis.com/auth/drive.file");
        String userAccount = AccountUtils.getUserAccount();

        GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(this,
                driveScopes);

        credential.setSelectedAccountName(userAccount);
        com.google.api.services.drive.Drive service = new com.google.api.services.drive.Drive.Builder(AndroidHttp.newCompatibleTransport(), new GsonFactory(), credential)
                .build();
        return service;
    }

    private void initScanTab() {
        scanTabUploadPDFButton = (Button) findViewById(R.id.upload_pdf_button);
        scanTabTakePictureButton = (Button) findViewById(R.id.take_picture_button);
        scanTabSelectFromGalleryButton = (Button) findViewById(R.id.select_from_gallery_button);
        scanTabScannedAddressListView = (ListView) findViewById(R.id.scan_tab_address_list_view);
        scanTabGeocodedAddressListView = (ListView) findViewById(R.id.scan_tab_geocoded_address_list_view);
        scanTabFileSelectorLinearLayout = (LinearLayout) findViewById(R.id.scan_tab_file_selector_layout);
        scanTabShowAddressesLinearLayout = (LinearLayout) findViewById(R.id.scan_tab_show_addresses_linear_layout);
        scanTabSaveAddressesButtonsLinearLayout = (LinearLayout) findViewById(R.id.scan_tab_save_addresses_buttons_linear_layout);
        scanTabBackToFileSelectionButton = (ButtonWithIcon) findViewById(R.id.scan_tab_back_to_file_selection);
        scanTabSaveAndNewButton = (ButtonWithIcon) findViewById(R.id.scan_tab_button_save_and_add_new);
        scanTabSaveAndCloseButton = (ButtonWithIcon) findViewById(R.id.scan_tab_button_save_and_close);
        scanTabSelectAddressLinearLayout = (LinearLayout) findViewById(R.id.scan_tab_select_address_linear_layout);
        scanTabDestinationEditText = (EditText) findViewById(R.id.scan_tab_destination_edit_text);
        scanTabAliasEditText = (EditText) findViewById(R.id.scan_tab_alias_edit_text);
    }

    /**
     * Looks up the zip code tab's views.
     */
    private void initBrowseTab() {
        confirmZipCodeButton = (ButtonWithIcon) findViewById(R.id.confirm_zip_code_button);
        confirmHouseNumberButton = (ButtonWithIcon) findViewById(R.id.confirm_house_number_button);
        zipCodeTabDestinationTextView = (TextView) findViewById(R.id.zip_code_tab_destination_text_view);
        zipCodeTabDestinationEditText = (EditText) findViewById(R.id.zip_code_tab_destination_edit_text);
        zipCodeTabAliasTextView = (TextView) findViewById(R.id.zip_code_tab_alias_text_view);
        zipCodeTabAliasEditText = (EditText) findViewById(R.id.zip_code_tab_alias_edit_text);
        zipCodeTabAddAddressAndNewButton = (ButtonWithIcon) findViewById(R.id.zip_code_tab_add_address_and_new_button);
        zipCodeTabAddAddressAndCloseButton = (ButtonWithIcon) findViewById(R.id.zip_code_tab_add_address_and_close_button);
        backToStreetListButton = (ButtonWithIcon) findViewById(R.id.zip_code_tab_back_to_street_list_button);
        zipCodeTextView = (TextView) findViewById(R.id.zip_code_label_text_view);
        houseNumberTextView = (TextView) findViewById(R.id.house_number_label_text_view);
        streetTextView = (TextView) findViewById(R.id.street_label_text_view);
        zipCodeEditText = (EditText) findViewById(R.id.zip_code_edit_text);
        houseNumberEditText = (EditText) findViewById(R.id.house_number_edit_text);
        zipCodeTabStreetAddressListView = (ListView) findViewById(R.id.zip_code_tab_street_address_list_view);
        zipCodeTabGeocodedAddressListView = (ListView) findViewById(R.id.zip_code_tab_geocoded_address_list_view);
    }

    private void initSearchTab() {
        progressLoading = (ProgressBar) findViewById(R.id.progressBarLoading);
        searchTabAddressListView = (ListView) findViewById(R.id.listAddreses);
        searchTabPickContactAddressButton = (ButtonWithIcon) findViewById(R.id.buttonPickAddress);
        searchTabPickCurrentLocationButton = (ButtonWithIcon) findViewById(R.id.buttonPickCurrentLocation);
        searchTabAddressEditText = (EditText) findViewById(R.id.autoCompleteAddr);
        searchTabAddDestinationLinearLayout = (LinearLayout) findViewById(R.id.layoutAddDestination);
        searchTabAliasEditText = (EditText) findViewById(R.id.textAlias);
    }

    private void initUploadTab() {
        uploadLocalAddressesButton = (ButtonWithIcon) findViewById(R.id.upload_local_addresses_button_with_icon);
        importAddressesFromGoogleDrive = (ButtonWithIcon) findViewById(R.id.import_from_google_drive_button_with_icon);
        importAddressesFromDropbox = (ButtonWithIcon) findViewById(R.id.import_from_dropbox_button_with_icon);
        downloadTemplateTextView = (TextView) findViewById(R.id.download_template_text_view);
        uploadTabUploadAddressFileLinearLayout = (LinearLayout) findViewById(R.id.upload_addresses_linear_layout);
        uploadTabGeocodedAddressesLinearLayout = (LinearLayout) findViewById(R.id.upload_tab_geocoded_addresses_linear_layout);
        uploadTabGeocodedAddressesListView = (ListView) findViewById(R.id.upload_tab_geocoded_addresses_list_view);
        uploadTabSaveAndNewButton = (ButtonWithIcon) findViewById(R.id.upload_tab_button_save_and_add_new);
        uploadTabSaveAndCloseButton = (ButtonWithIcon) findViewById(R.id.upload_tab_button_save_and_close);
        uploadTabBackToFileSelectionButton = (ButtonWithIcon) findViewById(R.id.upload_tab_button_back_to_file_selection);
    }

    private void initTabControllerComponents() {
        searchTabRelativeLayout = (RelativeLayout) findViewById(R.id.search_address_tab_relative_layout);
        uploadTabRelativeLayout = (RelativeLayout) findViewById(R.id.upload_tab_relative_layout);
        zipCodeTabRelativeLayout = (RelativeLayout) findViewById(R.id.zip_code_address_tab_relative_layout);
        scanTabRelativeLayout = (RelativeLayout) findViewById(R.id.scan_tab_relative_layout);
        searchTabIndicatorView = findViewById(R.id.search_tab_indicator_view);
        uploadTabIndicatorView = findViewById(R.id.upload_tab_indicator_view);
        zipCodeTabIndicatorView = findViewById(R.id.zip_code_tab_indicator_view);
        scanTabIndicatorView = findViewById(R.id.ocr_tab_indicator_view);
        searchAddressTabTextView = (TextView) findViewById(R.id.search_address_tab_text_view);
        uploadTabTextView = (TextView) findViewById(R.id.upload_tab_text_view);
        zipCodeAddressTabTextView = (TextView) findViewById(R.id.zip_code_tab_text_view);
        scanTabTextView = (TextView) findViewById(R.id.scan_tab_text_view);
        searchTabContentLinearLayout = (LinearLayout) findViewById(R.id.search_address_tab_content_linear_layout);
        uploadTabContentLinearLayout = (LinearLayout) findViewById(R.id.upload_tab_content_linear_layout);
        zipCodeTabContentLinearLayout = (LinearLayout) findViewById(R.id.zip_code_tab_content_linear_layout);
        scanTabContentLinearLayout = (LinearLayout) findViewById(R.id.scan_tab_content_linear_layout);
    }

    /**
     * The loading dialog uses horizontal style so bulk geocoding can show received/total through
     * setMax and setProgress; all three dialogs are non-cancelable and are closed only by the
     * code.
     */
    private void initProgressDialogs() {
        loadingAddressesProgressDialog = new ProgressDialog(this);
        loadingAddressesProgressDialog.setTitle(R.string.ksTtlPleaseWait);
        loadingAddressesProgressDialog.setMessage(getString(R.string.loading_addresses));
        loadingAddressesProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        loadingAddressesProgressDialog.setCancelable(false);

        scanningFileProgressDialog = new ProgressDialog(this);
        scanningFileProgressDialog.setTitle(R.string.ksTtlPleaseWait);
        scanningFileProgressDialog.setMessage(getString(R.string.ocr_scan_in_progress));
        scanningFileProgressDialog.setCancelable(false);

        uploadingAddressesProgressDialog = new ProgressDialog(this);
        uploadingAddressesProgressDialog.setTitle(getString(R.string.ksTtlPleaseWait));
        uploadingAddressesProgressDialog.setMessage(getString(R.string.uploading_addresses));
        uploadingAddressesProgressDialog.setCancelable(false);
    }

    /**
     * Closes the geocode socket and drops any pending debounced search, so neither can call back
     * into this destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        closeGeoCodeSocketIO();

        searchHandler.removeCallbacks(searchRunnable);
    }

    @Override
    protected void initValues() {
        setupGoogleLocationClient();
        setupGoogleDriveApiClient();
        setupListAdapter();
    }

    /**
     * Location client, connected in onStart and disconnected in onStop; its connection callbacks
     * are the same methods the Drive client uses.
     */
    private void setupGoogleLocationClient() {
        locationClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this).addOnConnectionFailedListener(this)
                .build();
    }

    /**
     * Each adapter wraps its list directly, so handlers change the lists in place and call
     * notifyDataSetChanged, and ArrayAdapter.clear also empties the backing list.
     */
    private void setupListAdapter() {
        searchTabAddressList = new ArrayList<>();
        searchTabAddressArrayAdapter = new ArrayAdapter<Address>(this,
                android.R.layout.simple_list_item_1, searchTabAddressList);

        uploadTabGeocodedAddressItems = new GeocodedAddressItems();
        uploadTabGeocodedAddressAdapter = new GeocodedAddressAdapter(this, uploadTabGeocodedAddressItems);

        zipCodeTabStreetAddressList = new ArrayList<>();
        zipCodeStreetAddressArrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, zipCodeTabStreetAddressList);

        zipCodeTabGeocodedAddressList = new ArrayList<>();
        zipCodeTabGeocodedAddressArrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, zipCodeTabGeocodedAddressList);

        scanTabScannedAddressList = new ArrayList<>();
        scanTabScannedAddressArrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, scanTabScannedAddressList);

        scanTabGeocodedAddressList = new ArrayList<>();
        scanTabGeocodedAddressArrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, scanTabGeocodedAddressList);
    }

    @Override
    protected void initListeners() {
        setupTabNavigation();
        setupSearchTabComponents();
        setupUploadTabComponents();
        setupZipCodeTabComponents();
        setupScanTabComponents();
    }

    private void setupTabNavigation() {
        searchTabRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(TAB_SEARCH);
            }
        });

        uploadTabRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTab(TAB_UPLOAD);
            }
        });

        zipCodeTabRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(TAB_ZIP_CODE);
            }
        });

        scanTabRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(TAB_SCAN);
            }
        });
    }

    /**
     * Stores the tab in the static currentTabId, shows that tab's indicator, content and selected
     * text colour, and hides the rest; it hides the keyboard first and reopens it only on the zip
     * code tab.
     */
    private void selectTab(int tabId) {
        hideKeyboard();

        currentTabId = tabId;
        int selectedTextColor = ContextCompat.getColor(this, R.color.tab_selected_text_color);
        int unselectedTextColor = ContextCompat.getColor(this, R.color.tab_normal_text_color);

        searchTabIndicatorView.setVisibility(tabId == TAB_SEARCH ? View.VISIBLE : View.GONE);
        uploadTabIndicatorView.setVisibility(tabId == TAB_UPLOAD ? View.VISIBLE : View.GONE);
        zipCodeTabIndicatorView.setVisibility(tabId == TAB_ZIP_CODE ? View.VISIBLE : View.GONE);
        scanTabIndicatorView.setVisibility(tabId == TAB_SCAN ? View.VISIBLE : View.GONE);

        searchTabContentLinearLayout.setVisibility(tabId == TAB_SEARCH ? View.VISIBLE : View.GONE);
        uploadTabContentLinearLayout.setVisibility(tabId == TAB_UPLOAD ? View.VISIBLE : View.GONE);
        zipCodeTabContentLinearLayout.setVisibility(tabId == TAB_ZIP_CODE ? View.VISIBLE : View.GONE);
        scanTabContentLinearLayout.setVisibility(tabId == TAB_SCAN ? View.VISIBLE : View.GONE);

        searchAddressTabTextView.setTextColor(tabId == TAB_SEARCH ? selectedTextColor : unselectedTextColor);
        uploadTabTextView.setTextColor(tabId == TAB_UPLOAD ? selectedTextColor : unselectedTextColor);
        zipCodeAddressTabTextView.setTextColor(tabId == TAB_ZIP_CODE ? selectedTextColor : unselectedTextColor);
        scanTabTextView.setTextColor(tabId == TAB_SCAN ? selectedTextColor : unselectedTextColor);

        showKeyboard();
    }

    /**
     * Focuses the zip code or house number field, depending on the zip code tab's state, and asks
     * for the soft keyboard; other tabs and later zip code states get no keyboard.
     */
    private void showKeyboard() {
        if (currentTabId == TAB_ZIP_CODE) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            switch (zipCodeTabState) {
                case ZIP_CODE_TAB_STATE_ENTER_ZIP_CODE:
                    zipCodeEditText.requestFocus();
                    inputMethodManager.showSoftInput(zipCodeEditText, InputMethodManager.SHOW_IMPLICIT);
                    break;
                case ZIP_CODE_TAB_STATE_ENTER_HOUSE_NUMBER:
                    houseNumberEditText.requestFocus();
                    inputMethodManager.showSoftInput(houseNumberEditText, InputMethodManager.SHOW_IMPLICIT);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Posted through runOnUiThread because callers include socket callbacks and other non-UI
     * threads; on the UI thread it runs at once.
     */
    private void showLoadingAddressesDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingAddressesProgressDialog.show();
            }
        });
    }

    private void showFileScanningDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                scanningFileProgressDialog.show();
            }
        });
    }

    /**
     * One dialog serves both uploading and importing: the message is swapped on each call, and the
     * dialog is shown only if it is not already visible.
     */
    private void showUploadingAddressesDialog(final int messageStringResourceId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                uploadingAddressesProgressDialog.setMessage(getString(messageStringResourceId));
                if (!uploadingAddressesProgressDialog.isShowing()) {
                    uploadingAddressesProgressDialog.show();
                }
            }
        });
    }

    /**
     * Each dismissal is null-checked, so this can run even before initGui has created the dialogs.
     */
    private void dismissProgressDialogs() {
        dismissLoadingAddressesDialog();
        dismissFileScanningDialog();
        dismissImportingAddressesProgressDialog();
    }

    private void dismissFileScanningDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (scanningFileProgressDialog != null && scanningFileProgressDialog.isShowing()) {
                    scanningFileProgressDialog.dismiss();
                }
            }
        });
    }

    private void dismissLoadingAddressesDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadingAddressesProgressDialog != null && loadingAddressesProgressDialog.isShowing()) {
                    loadingAddressesProgressDialog.dismiss();
                }
            }
        });
    }

    private void dismissImportingAddressesProgressDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (uploadingAddressesProgressDialog != null && uploadingAddressesProgressDialog.isShowing()) {
                    uploadingAddressesProgressDialog.dismiss();
                }
            }
        });
    }

    private void setupSearchTabComponents() {
        searchTabPickContactAddressButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the permission is missing nothing happens here; a grant under request code
                // 14 in onRequestPermissionsResult opens the contact picker.
                if (checkReadContactsPermission()) {
                    handlePickContactAddressButtonClick();

                }
            }
        });

        searchTabAddressListView.setAdapter(searchTabAddressArrayAdapter);
        searchTabAddressListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Passing false keeps lastSearchKey, so the back button can restore the query that
                // produced this result.
                currentDestination = searchTabAddressArrayAdapter.getItem(position);
                setSearchTabState(SEARCH_TAB_STATE_ADDRESS_SELECTED, false);
            }
        });

        searchTabAddAddressAndCloseButton = (ButtonWithIcon) findViewById(R.id.button_save_and_close);
        searchTabAddAddressAndCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is added until a result has been chosen; the alias is copied from its
                // field at save time.
                if (currentDestination != null) {
                    currentDestination.setAlias(searchTabAliasEditText.getText().toString());
                    handleAddAddress(true);
                    AppUsageStatisticsUtils.recordEvent("Add Destination by Search");
                }
            }

        });
        searchTabAddAddressAndNewButton = (ButtonWithIcon) findViewById(R.id.button_save_and_add_new);
        searchTabAddAddressAndNewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentDestination != null) {
                    currentDestination.setAlias(searchTabAliasEditText.getText().toString());
                    handleAddAddress(false);

                    AppUsageStatisticsUtils.recordEvent("Add Destination by Search");
                }
            }
        });

        searchTabBackToAddressSelectionButton = (ButtonWithIcon) findViewById(R.id.button_back_to_address_selection);
        searchTabBackToAddressSelectionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSearchTabState(SEARCH_TAB_STATE_ENTER_ADDRESS, false);
            }
        });

        searchTabAddressEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String searchQuery = s.toString();

                // setSearchTabState tags the field while it writes the chosen address into it, so
                // only text typed by the user becomes lastSearchKey.
                if (searchTabAddressEditText.getTag() == null) {
                    lastSearchKey = searchQuery;
                }

                // The contact and current-location buttons show only while the field is empty.
                findViewById(R.id.pickLayout).setVisibility(searchQuery.length() > 0 ? View.GONE : View.VISIBLE);

                // Searches need at least three characters; for example "ab" hides the no-results
                // label and sends nothing, while "abc" schedules a search. A disabled field, as in
                // the address-selected state, never schedules one, so filling it with the chosen
                // address does not search again.
                if (searchQuery.length() >= 3) {

                    if (searchTabAddressEditText.isEnabled()) {
                        scheduleSearch(searchQuery);
                    }
                } else {
                    findViewById(R.id.textNoResults).setVisibility(View.GONE);
                }
            }
        });

        searchTabPickCurrentLocationButton.setOnClickListener(new PickCurrentAddresses());

    }

    private void setupUploadTabComponents() {
        uploadLocalAddressesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Upload needs a qualifying plan and then storage permission. When the permission
                // is missing, the flag records this button so a grant under request code 13
                // resumes the upload.
                if (AccountUtils.hasIndependentProfessionalPlanOrAbove()) {
                    if (checkReadWriteExternalStoragePermission(true)) {
                        openFileSelectorForUploadingAddresses();
                    } else {
                        isRequestingReadWriteAccessForUpload = true;
                    }
                } else {
                    showUpsellingPopup(4, R.string.upselling_popup_upload_pro_description);
                    AppUsageStatisticsUtils.recordEventWithUserDetails("Show Upselling Popup Upload XLS CSV Button CLICK");
                }
            }
        });

        importAddressesFromGoogleDrive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Drive import checks storage first and then account permission; the first one
                // missing sets its own flag, which the matching handler uses after the user
                // answers.
                if (AccountUtils.hasIndependentProfessionalPlanOrAbove()) {
                    if (checkReadWriteExternalStoragePermission(true)) {
                        if (checkGetAccountPermission(true)) {
                            openGoogleDriveFileSelector();
                        } else {
                            isRequestingGetAccountAccessForGoogleDriveImport = true;
                        }
                    } else {
                        isRequestingReadWriteAccessForGoogleDriveImport = true;
                    }
                } else {
                    showUpsellingPopup(4, R.string.upselling_popup_upload_pro_description);
                    AppUsageStatisticsUtils.recordEventWithUserDetails("Show Upselling Popup Import Google Drive Button Click");
                }
            }
        });

        importAddressesFromDropbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same two-step permission gate as Drive, with separate flags so the permission
                // results reopen the Dropbox chooser instead.
                if (AccountUtils.hasIndependentProfessionalPlanOrAbove()) {
                    if (checkReadWriteExternalStoragePermission(true)) {
                        if (checkGetAccountPermission(true)) {
                            openDropboxFileSelector();
                        } else {
                            isRequestingGetAccountAccessForDropboxImport = true;
                        }
                    } else {
                        isRequestingReadWriteAccessForDropbox = true;
                    }
                } else {
                    showUpsellingPopup(4, R.string.upselling_popup_upload_pro_description);
                    AppUsageStatisticsUtils.recordEventWithUserDetails("Show Upselling Popup Import Dropbox Click");
                }
            }
        });

        linkifyDownloadTemplateTextView();

        uploadTabGeocodedAddressesListView.setAdapter(uploadTabGeocodedAddressAdapter);

        // Both buttons save every geocoded upload row and differ only in whether the activity
        // closes afterwards.
        uploadTabSaveAndCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleAddMultipleAddresses(true);
                AppUsageStatisticsUtils.recordEventWithUserDetails("Add Destination By Import");
            }
        });

        uploadTabSaveAndNewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleAddMultipleAddresses(false);
                AppUsageStatisticsUtils.recordEventWithUserDetails("Add Destination By Import");
            }
        });

        uploadTabBackToFileSelectionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setUploadTabState(UPLOAD_TAB_STATE_UPLOAD_ADDRESS);
            }
        });

        // Only address groups open the chooser; other item types in the adapter are ignored on
        // click.
        uploadTabGeocodedAddressesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int postion, long id) {
                Object item = uploadTabGeocodedAddressAdapter.getItem(postion);
                if (item instanceof AddressList) {
                    AddressList addressList = (AddressList) item;
                    openUploadTabReviewContextMenu(addressList);
                }
            }
        });
    }

    /**
     * Wraps the localized label in an anchor to the template file and renders it with
     * Html.fromHtml, using the legacy flag on Android N and later; LinkMovementMethod makes the
     * link open on tap.
     */
    private void linkifyDownloadTemplateTextView() {
        downloadTemplateTextView.setClickable(true);
        downloadTemplateTextView.setMovementMethod(LinkMovementMethod.getInstance());
        String downloadTemplateText = getString(R.string.download_template);
        String text = "<a href='" + DOWNLOAD_TEMPLATE_FILE_URL + "'>" + downloadTemplateText + "</a>";
        Spanned spannedLink;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            spannedLink = Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY);
        } else {
            spannedLink = Html.fromHtml(text);
        }
        downloadTemplateTextView.setText(spannedLink);
    }

    private void openFileSelectorForUploadingAddresses() {
        Intent getContentIntent = FileUtils.createGetContentIntent();
        Intent intent = Intent.createChooser(getContentIntent, getString(R.string.select_a_file));
        startActivityForResult(intent, UPLOAD_TAB_SELECT_FILE_REQUEST);
    }

    /**
     * When Drive is connected the picker is started through its IntentSender. Otherwise the flag
     * is set and a connection is started, and onConnected calls back into this method once it
     * succeeds.
     */
    private void openGoogleDriveFileSelector() {
        if (googleDriveClient.isConnected()) {
            IntentSender intentSender = Drive.DriveApi
                    .newOpenFileActivityBuilder()
                    .build(googleDriveClient);
            try {
                startIntentSenderForResult(
                        intentSender, GOOGLE_DRIVE_FILE_SELECTOR_REQUEST_CODE, null, 0, 0, 0);
            } catch (IntentSender.SendIntentException e) {
                Log.w(TAG, e);
            }
        } else {
            isConnectingToGoogleDriveApi = true;
            googleDriveClient.connect();
        }
    }

    /**
     * Requests a FILE_CONTENT result, whose link handleSelectedDropboxFile turns into a file path
     * for upload.
     */
    private void openDropboxFileSelector() {
        DbxChooser dropboxChooser = new DbxChooser(DROPBOX_APP_KEY);
        dropboxChooser.forResultType(DbxChooser.ResultType.FILE_CONTENT).launch(this, DROPBOX_FILE_SELECTOR_REQUEST_CODE);
    }

    /**
     * resolveActivity checks that some app can pick a contact before launching; otherwise a
     * warning toast is shown. The event is recorded either way.
     */
    private void handlePickContactAddressButtonClick() {
        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        ResolveInfo resolveInfo = getPackageManager().resolveActivity(intent, 0);
        if (resolveInfo != null) {
            startActivityForResult(intent, SEARCH_TAB_PICK_CONTACT_FROM_ADDRESS_BOOK_REQUEST);
        } else {
            Toast.makeText(this, R.string.contact_location_pick_not_supported_warning, Toast.LENGTH_LONG).show();
        }

        AppUsageStatisticsUtils.recordEvent("Pick Address from Phone Contacts");
    }

    private void setupZipCodeTabComponents() {
        confirmZipCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The zip code is saved to preferences as soon as it is submitted, so
                // resetZipCodeTab can prefill it later even if the server rejects it.
                String zipCode = zipCodeEditText.getText().toString();
                if (TextUtils.isEmpty(zipCode)) {
                    Toast.makeText(AddDestinationActivity.this, R.string.zip_code_empty_warning, Toast.LENGTH_LONG).show();
                } else {

                    checkZipCode(zipCode);
                    userPreferenceSettings.putString("KEY_CHACHED_ZIP_CODE", zipCode);
                }
            }
        });

        confirmHouseNumberButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields must be non-empty; the zip code is checked first, so only one
                // warning is shown at a time.
                String zipCode = zipCodeEditText.getText().toString();
                String houseNumber = houseNumberEditText.getText().toString();

                if (TextUtils.isEmpty(zipCode)) {
                    Toast.makeText(AddDestinationActivity.this, R.string.zip_code_empty_warning, Toast.LENGTH_LONG).show();
                } else {
                    if (TextUtils.isEmpty(houseNumber)) {
                        Toast.makeText(AddDestinationActivity.this, R.string.house_number_empty_warning, Toast.LENGTH_LONG).show();

                    } else {
                        requestStreetAddresses(zipCode, houseNumber);
                    }
                }
            }
        });

        zipCodeTabStreetAddressListView.setAdapter(zipCodeStreetAddressArrayAdapter);
        zipCodeTabStreetAddressListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String zipCode = zipCodeEditText.getText().toString();
                String houseNumber = houseNumberEditText.getText().toString();
                String street = zipCodeTabStreetAddressList.get(position).getStreetName().trim();

                // Structured geocoding key: house number, street and zip code
                String geoCodeAddress = "{%" + houseNumber + "}{%" + street + "}{%" + zipCode + "}";
                // For house number "12", street " Main St " (trimmed to "Main St") and zip "1234"
                // the key is "{%12}{%Main St}{%1234}"; the response is used only while the tab is
                // still showing streets.
                findAddresses(geoCodeAddress, null, true);
            }
        });

        zipCodeTabGeocodedAddressListView.setAdapter(zipCodeTabGeocodedAddressArrayAdapter);
        zipCodeTabGeocodedAddressListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picks one of several geocoded candidates; its name fills the destination field
                // and the alias and save buttons appear.
                currentDestination = zipCodeTabGeocodedAddressList.get(position);
                zipCodeTabDestinationEditText.setText(currentDestination.getName());

                setZipCodeTabState(ZIP_CODE_TAB_STATE_ADDRESS_SELECTED);
            }
        });

        // These buttons are visible only in the address-selected state, where currentDestination
        // has already been set by a single result or a list click.
        zipCodeTabAddAddressAndNewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUsageStatisticsUtils.recordEvent("Add Destination by Rapid Entry");
                currentDestination.setAlias(zipCodeTabAliasEditText.getText().toString());
                handleAddAddress(false);
            }
        });

        zipCodeTabAddAddressAndCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUsageStatisticsUtils.recordEvent("Add Destination by Rapid Entry");
                currentDestination.setAlias(zipCodeTabAliasEditText.getText().toString());
                handleAddAddress(true);
            }
        });

        backToStreetListButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setZipCodeTabState(ZIP_CODE_TAB_STATE_SHOW_STREETS);
            }
        });
    }

    private void setupScanTabComponents() {
        scanTabUploadPDFButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkReadWriteExternalStoragePermission(true)) {
                    openPDFChooser();
                }
            }
        });

        scanTabSelectFromGalleryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkReadWriteExternalStoragePermission(true)) {
                    selectPictureFromGallery();
                }
            }
        });

        scanTabTakePictureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taking a picture needs both storage and camera permission; if either check
                // fails, nothing starts.
                if (checkReadWriteExternalStoragePermission(true) && checkCaptureImagePermission(true)) {
                    takePicture();
                }
            }
        });

        scanTabBackToFileSelectionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setScanTabState(SCAN_TAB_STATE_SELECT_FILE);
            }
        });

        scanTabSaveAndNewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleAddSingleOrMultipleAddress(false);
            }
        });

        scanTabSaveAndCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleAddSingleOrMultipleAddress(true);
            }
        });

        scanTabScannedAddressListView.setAdapter(scanTabScannedAddressArrayAdapter);
        scanTabGeocodedAddressListView.setAdapter(scanTabGeocodedAddressArrayAdapter);

        // Clicks count only while the scan tab shows its candidate list, so a stale list cannot
        // change the destination in another state.
        scanTabGeocodedAddressListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (currentTabId == TAB_SCAN && scanTabState == SCAN_TAB_STATE_SELECT_ADDRESS) {
                    currentDestination = scanTabGeocodedAddressArrayAdapter.getItem(position);
                    setScanTabState(SCAN_TAB_STATE_ADDRESS_SELECTED);
                }
            }
        });
    }

    /**
     * The last OCR document type decides the save path: type 0 saves every scanned address, type 1
     * saves the single chosen address with its alias. Any other stored value does nothing.
     */
    private void handleAddSingleOrMultipleAddress(boolean shouldCloseAfterAdding) {
        int lastUsedDocumentType = getLastUsedOCRDocumentTypeId();
        switch (lastUsedDocumentType) {
            case 0:
                handleAddMultipleAddresses(shouldCloseAfterAdding);
                break;
            case 1:
                currentDestination.setAlias(scanTabAliasEditText.getText().toString());
                handleAddAddress(shouldCloseAfterAdding);
                break;
            default:
                break;
        }
    }

    /**
     * Only the address at the end of the route is compared, by name; for example, if the route
     * ends with "A" and "A" is chosen again, a Yes/No dialog asks first, while "A" elsewhere in
     * the route is not checked. The close flag is stored before the dialog so it is ready if Yes
     * is pressed later.
     */
    private void handleAddAddress(boolean shouldCloseAfterAdding) {
        shouldCloseAfterAddingAddress = shouldCloseAfterAdding;
        String lastAddress = "";
        List<Address> addresses = DataProvider.getInstance().getCurrentRoute().getAddresses();
        if (addresses.size() > 0) {
            lastAddress = addresses.get(addresses.size() - 1).getName();
        }

        if (currentDestination.getName().equals(lastAddress)) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setMessage(getString(R.string.ksMsgAskAddressAlreadyInListAddAnyway))
                    .setTitle(getString(R.string.warning))
                    .setPositiveButton(getString(R.string.ksBtnYes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            addDestinationToRoute();
                        }
                    })
                    .setNegativeButton(getString(R.string.ksBtnNo), null);
            dialog.show();
        } else {
            addDestinationToRoute();
        }
    }

    private void handleAddMultipleAddresses(boolean shouldCloseAfterAdding) {
        shouldCloseAfterAddingAddress = shouldCloseAfterAdding;
        addMultipleDestinationsToRoute();
    }

    /**
     * A route with a server id is updated through WORK_ADD_ADDRESS and finishes in
     * handleAddAddressServerResponse; a route without one gets the address added locally and
     * finishes at once.
     */
    private void addDestinationToRoute() {
        if (DataProvider.getInstance().getCurrentRoute().getRouteId() != null) {
            OptimizeAddressRequestData data = new OptimizeAddressRequestData();
            ArrayList<Address> addresses = new ArrayList<>();
            addresses.add(currentDestination);
            data.setAddresses(addresses);
            doWork(Work.WORK_ADD_ADDRESS, data, true);
        } else {
            addAddressToDb(currentDestination);
            onAddressAddedSuccessfully();
        }
    }

    private void addMultipleDestinationsToRoute() {
        final List<Address> addressList;
        // The upload tab sends the addresses from its geocoded groups; every other tab, in
        // practice the scan tab, sends the scanned list.
        if (currentTabId == TAB_UPLOAD) {
            addressList = uploadTabGeocodedAddressItems.getAddresses();
        } else {
            addressList = scanTabScannedAddressList;
        }

        if (DataProvider.getInstance().getCurrentRoute().getRouteId() != null) {
            OptimizeAddressRequestData data = new OptimizeAddressRequestData();
            ArrayList<Address> addresses = new ArrayList<>();
            addresses.addAll(addressList);
            data.setAddresses(addresses);
            doWork(Work.WORK_ADD_ADDRESS, data, true);
        } else {
            // Local routes add the addresses in doInBackground, with the loading dialog shown in
            // onPreExecute and dismissed in onPostExecute, both on the UI thread.
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    addMultipleAddressesToDB(addressList);
                    return null;
                }

                @Override
                protected void onPreExecute() {
                    showLoadingAddressesDialog();
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    dismissLoadingAddressesDialog();
                    onMultipleAddressesAddedSuccessfully();
                }
            }.execute();
        }
    }

    private void setSearchTabState(int state, boolean resetFields) {
        switch (state) {
            case SEARCH_TAB_STATE_ENTER_ADDRESS:
                searchTabAddressEditText.setEnabled(true);
                // On reset the query, alias and results are cleared; otherwise the last typed
                // query is restored with the cursor at its end, which also re-runs the search
                // because the field is enabled first.
                if (resetFields) {
                    resetSearchTab();
                } else {
                    searchTabAddressEditText.setText(lastSearchKey);
                    searchTabAddressEditText.setSelection(searchTabAddressEditText.getText().length());
                }
                searchTabAddressEditText.requestFocus();
                openKeyboardOnSearchTabEditText();
                searchTabAddDestinationLinearLayout.setVisibility(View.GONE);
                searchTabAddressListView.setVisibility(View.VISIBLE);
                break;
            case SEARCH_TAB_STATE_ADDRESS_SELECTED:
                // The field is disabled and tagged before the address name is written, so the text
                // watcher neither schedules a search nor overwrites lastSearchKey; the tag is
                // removed again right after.
                searchTabAddressEditText.setEnabled(false);
                searchTabAddressEditText.setTag(SEARCH_TAB_ADDRESS_EDIT_TEXT_TAG);
                searchTabAddressEditText.setText(currentDestination.getName());
                searchTabAddressEditText.setSelection(searchTabAddressEditText.getText().length());
                searchTabAddressEditText.setTag(null);
                searchTabAliasEditText.requestFocus();
                searchTabAddDestinationLinearLayout.setVisibility(View.VISIBLE);
                searchTabAddressListView.setVisibility(View.GONE);
                break;

            default:
                break;
        }
    }


    private void resetSearchTab() {
        lastSearchKey = "";
        searchTabAddressEditText.getText().clear();
        searchTabAliasEditText.getText().clear();
        searchTabAddressArrayAdapter.clear();
        searchTabAddressArrayAdapter.notifyDataSetChanged();
    }

    /**
     * Focus and keyboard run 100 ms later, after the calling state change has finished updating
     * visibility.
     */
    private void openKeyboardOnSearchTabEditText() {
        searchTabAddressEditText.postDelayed(new Runnable() {
            @Override
            public void run() {
                searchTabAddressEditText.requestFocus();
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(searchTabAddressEditText, InputMethodManager.SHOW_IMPLICIT);
            }
        }, 100);
    }

    /**
     * Every state sets the visibility of all zip code widgets, so no view is left over from the
     * previous state; the new state is stored after the views are updated. ENTER_ZIP_CODE also
     * resets the fields and restores the cached zip code.
     */
    private void setZipCodeTabState(int state) {
        switch (state) {
            case ZIP_CODE_TAB_STATE_ENTER_ZIP_CODE:
                resetZipCodeTab();
                zipCodeTabDestinationTextView.setVisibility(View.GONE);
                zipCodeTabDestinationEditText.setVisibility(View.GONE);
                zipCodeTabAliasTextView.setVisibility(View.GONE);
                zipCodeTabAliasEditText.setVisibility(View.GONE);
                zipCodeTabAddAddressAndNewButton.setVisibility(View.GONE);
                zipCodeTabAddAddressAndCloseButton.setVisibility(View.GONE);

                zipCodeTextView.setVisibility(View.VISIBLE);
                zipCodeEditText.setVisibility(View.VISIBLE);
                confirmZipCodeButton.setVisibility(View.VISIBLE);

                houseNumberTextView.setVisibility(View.GONE);
                houseNumberEditText.setVisibility(View.GONE);
                confirmHouseNumberButton.setVisibility(View.GONE);

                streetTextView.setVisibility(View.GONE);
                zipCodeTabStreetAddressListView.setVisibility(View.GONE);
                zipCodeTabGeocodedAddressListView.setVisibility(View.GONE);
                backToStreetListButton.setVisibility(View.GONE);

                break;
            case ZIP_CODE_TAB_STATE_ENTER_HOUSE_NUMBER:
                zipCodeTabDestinationTextView.setVisibility(View.GONE);
                zipCodeTabDestinationEditText.setVisibility(View.GONE);
                zipCodeTabAliasTextView.setVisibility(View.GONE);
                zipCodeTabAliasEditText.setVisibility(View.GONE);
                zipCodeTabAddAddressAndNewButton.setVisibility(View.GONE);
                zipCodeTabAddAddressAndCloseButton.setVisibility(View.GONE);

                zipCodeEditText.setVisibility(View.VISIBLE);
                zipCodeTextView.setVisibility(View.VISIBLE);
                confirmZipCodeButton.setVisibility(View.GONE);

                houseNumberTextView.setVisibility(View.VISIBLE);
                houseNumberEditText.setVisibility(View.VISIBLE);
                confirmHouseNumberButton.setVisibility(View.VISIBLE);

                streetTextView.setVisibility(View.GONE);
                zipCodeTabStreetAddressListView.setVisibility(View.GONE);
                zipCodeTabGeocodedAddressListView.setVisibility(View.GONE);
                backToStreetListButton.setVisibility(View.GONE);

                break;
            case ZIP_CODE_TAB_STATE_SHOW_STREETS:
                zipCodeTabDestinationTextView.setVisibility(View.GONE);
                zipCodeTabDestinationEditText.setVisibility(View.GONE);
                zipCodeTabAliasTextView.setVisibility(View.GONE);
                zipCodeTabAliasEditText.setVisibility(View.GONE);
                zipCodeTabAddAddressAndNewButton.setVisibility(View.GONE);
                zipCodeTabAddAddressAndCloseButton.setVisibility(View.GONE);

                zipCodeEditText.setVisibility(View.VISIBLE);
                zipCodeTextView.setVisibility(View.VISIBLE);
                confirmZipCodeButton.setVisibility(View.GONE);

                houseNumberTextView.setVisibility(View.VISIBLE);
                houseNumberEditText.setVisibility(View.VISIBLE);
                confirmHouseNumberButton.setVisibility(View.VISIBLE);

                streetTextView.setVisibility(View.VISIBLE);
                zipCodeTabStreetAddressListView.setVisibility(View.VISIBLE);
                zipCodeTabGeocodedAddressListView.setVisibility(View.GONE);
                backToStreetListButton.setVisibility(View.GONE);

                break;
            case ZIP_CODE_TAB_STATE_ADDRESS_SELECTED:
                zipCodeTabDestinationTextView.setVisibility(View.VISIBLE);
                zipCodeTabDestinationTextView.setText(R.string.destination);
                zipCodeTabDestinationEditText.setVisibility(View.VISIBLE);
                zipCodeTabAliasTextView.setVisibility(View.VISIBLE);
                zipCodeTabAliasEditText.setVisibility(View.VISIBLE);
                zipCodeTabAddAddressAndNewButton.setVisibility(View.VISIBLE);
                zipCodeTabAddAddressAndCloseButton.setVisibility(View.VISIBLE);

                zipCodeEditText.setVisibility(View.GONE);
                zipCodeTextView.setVisibility(View.GONE);
                confirmZipCodeButton.setVisibility(View.GONE);

                houseNumberTextView.setVisibility(View.GONE);
                houseNumberEditText.setVisibility(View.GONE);
                confirmHouseNumberButton.setVisibility(View.GONE);

                streetTextView.setVisibility(View.GONE);
                zipCodeTabStreetAddressListView.setVisibility(View.GONE);
                zipCodeTabGeocodedAddressListView.setVisibility(View.GONE);
                backToStreetListButton.setVisibility(View.VISIBLE);
                break;
            case ZIP_CODE_TAB_STATE_SHOW_MULTIPLE_ADDRESSES:
                zipCodeTabDestinationTextView.setVisibility(View.VISIBLE);
                zipCodeTabDestinationEditText.setVisibility(View.VISIBLE);
                // In the several-candidates state the destination field shows a prompt instead of
                // an address until one is picked.
                zipCodeTabDestinationEditText.setText(R.string.select_address);
                zipCodeTabAliasTextView.setVisibility(View.GONE);
                zipCodeTabAliasEditText.setVisibility(View.GONE);
                zipCodeTabAddAddressAndNewButton.setVisibility(View.GONE);
                zipCodeTabAddAddressAndCloseButton.setVisibility(View.GONE);

                zipCodeEditText.setVisibility(View.GONE);
                zipCodeTextView.setVisibility(View.GONE);
                confirmZipCodeButton.setVisibility(View.GONE);

                houseNumberTextView.setVisibility(View.GONE);
                houseNumberEditText.setVisibility(View.GONE);
                confirmHouseNumberButton.setVisibility(View.GONE);

                streetTextView.setVisibility(View.GONE);
                zipCodeTabStreetAddressListView.setVisibility(View.GONE);
                zipCodeTabGeocodedAddressListView.setVisibility(View.VISIBLE);
                backToStreetListButton.setVisibility(View.VISIBLE);
                break;

            default:
                break;
        }
        zipCodeTabState = state;
    }

    /**
     * Entering SELECT_FILE also empties the scanned address list, so a new scan starts from
     * nothing.
     */
    private void setScanTabState(int state) {
        scanTabState = state;
        switch (state) {
            case SCAN_TAB_STATE_SELECT_FILE:
                scanTabScannedAddressList.clear();
                scanTabScannedAddressArrayAdapter.notifyDataSetChanged();
                scanTabFileSelectorLinearLayout.setVisibility(View.VISIBLE);
                scanTabShowAddressesLinearLayout.setVisibility(View.GONE);
                scanTabSelectAddressLinearLayout.setVisibility(View.GONE);
                scanTabSaveAddressesButtonsLinearLayout.setVisibility(View.GONE);
                scanTabGeocodedAddressListView.setVisibility(View.GONE);
                break;
            case SCAN_TAB_STATE_SHOW_SCANNED_ADDRESS_LIST:
                scanTabFileSelectorLinearLayout.setVisibility(View.GONE);
                scanTabShowAddressesLinearLayout.setVisibility(View.VISIBLE);
                scanTabSelectAddressLinearLayout.setVisibility(View.GONE);
                scanTabSaveAddressesButtonsLinearLayout.setVisibility(View.VISIBLE);
                scanTabGeocodedAddressListView.setVisibility(View.GONE);
                break;
            case SCAN_TAB_STATE_SELECT_ADDRESS:
                scanTabFileSelectorLinearLayout.setVisibility(View.GONE);
                scanTabShowAddressesLinearLayout.setVisibility(View.GONE);
                scanTabSelectAddressLinearLayout.setVisibility(View.VISIBLE);
                scanTabSaveAddressesButtonsLinearLayout.setVisibility(View.GONE);
                scanTabGeocodedAddressListView.setVisibility(View.VISIBLE);
                break;
            case SCAN_TAB_STATE_ADDRESS_SELECTED:
                scanTabFileSelectorLinearLayout.setVisibility(View.GONE);
                scanTabShowAddressesLinearLayout.setVisibility(View.GONE);
                scanTabSelectAddressLinearLayout.setVisibility(View.VISIBLE);
                scanTabSaveAddressesButtonsLinearLayout.setVisibility(View.VISIBLE);
                scanTabGeocodedAddressListView.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * Returning to file selection also empties the geocoded groups and resets the upload counter.
     */
    private void setUploadTabState(int state) {
        uploadTabState = state;
        switch (state) {
            case UPLOAD_TAB_STATE_UPLOAD_ADDRESS:
                uploadTabUploadAddressFileLinearLayout.setVisibility(View.VISIBLE);
                uploadTabGeocodedAddressesLinearLayout.setVisibility(View.GONE);
                resetUploadList();
                break;
            case UPLOAD_TAB_STATE_SHOW_GEOCODED_ADDRESSES:
                uploadTabUploadAddressFileLinearLayout.setVisibility(View.GONE);
                uploadTabGeocodedAddressesLinearLayout.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Refills the zip code from the cache, clears the house number, alias and street list;
     * clearing the adapter also empties zipCodeTabStreetAddressList.
     */
    private void resetZipCodeTab() {
        fillZipCodeEditTextWithCachedZipCode();
        houseNumberEditText.getText().clear();
        zipCodeTabAliasEditText.getText().clear();
        zipCodeStreetAddressArrayAdapter.clear();
        zipCodeStreetAddressArrayAdapter.notifyDataSetChanged();
    }

    private void addAddressToDb(Address address) {
        DataProvider.getInstance().getCurrentRoute().addAddressToRoute(address);
    }

    final void addMultipleAddressesToDB(List<Address> addressList) {
        DataProvider.getInstance().getCurrentRoute().addAddressesToRoute(addressList);
    }

    /**
     * The alias travels inside the request so the scan tab can read it back from
     * serverResponse.getAbstractRequestData(); showProgress is forwarded to doWork.
     */
    private void findAddresses(String addressSearchKey, String alias, boolean showProgress) {
        Log.i(TAG, "Searching after " + addressSearchKey);
        FindAddressRequestData findAddressRequestData = new FindAddressRequestData();
        findAddressRequestData.setAddress(addressSearchKey);
        findAddressRequestData.setAlias(alias);
        doWork(Work.WORK_FIND_ADDRESS, findAddressRequestData, showProgress);
    }

    /**
     * A limit of 1 is enough because the response is only checked for being empty, to decide
     * whether the zip code exists.
     */
    private void checkZipCode(String zipCode) {
        GetAddressByZipCodeRequestData requestData = new GetAddressByZipCodeRequestData();
        requestData.setOffset(0);
        requestData.setLimit(1);
        requestData.setZipCode(zipCode);
        doWork(Work.WORK_GET_ADDRESS_BY_ZIP_CODE, requestData, true);

    }

    /**
     * Asks for up to MAX_NUMBER_OF_RETURNED_STREETS streets that have this house number in this
     * zip code.
     */
    private void requestStreetAddresses(String zipCode, String houseNumber) {
        GetAddressByZipCodeAndHouseNumberRequestData requestData = new GetAddressByZipCodeAndHouseNumberRequestData();
        requestData.setZipCode(zipCode);
        requestData.setHouseNumber(houseNumber);
        requestData.setOffset(0);
        requestData.setLimit(MAX_NUMBER_OF_RETURNED_STREETS);
        doWork(Work.WORK_GET_ADDRESS_BY_ZIP_CODE_AND_HOUSE_NUMBER, requestData, true);
    }

    /**
     * Dispatches successful responses by work id. Upload and cloud import share one handler, and
     * WORK_AUTHENTICATION is the step that opens the geocode socket for the upload and scan
     * chains.
     */
    @Override
    public void onOkHandler(ServerResponse serverResponse) {
        switch (serverResponse.getWorkID()) {
            case Work.WORK_FIND_ADDRESS:
                handleFindAddressServerResponse(serverResponse);
                break;
            case Work.WORK_GET_ADDRESS_BY_ZIP_CODE_AND_HOUSE_NUMBER:
                handleGetAddressByZipCodeAndHouseNumberServerResponse(serverResponse);
                break;
            case Work.WORK_GET_ADDRESS_BY_ZIP_CODE:
                handleGetAddressByZipCodeServerResponse(serverResponse);
                break;
            case Work.WORK_ADD_ADDRESS:
                handleAddAddressServerResponse(serverResponse);
                break;
            case Work.WORK_UPLOAD_ROUTE_ADDRESSES_FILE:
            case Work.WORK_IMPORT_ADDRESS_DATA_FROM_THE_CLOUD:
                handleUploadAddressesFileServerResponse(serverResponse);
                break;
            case Work.WORK_PREVIEW_UPLOADED_CSV_XLS_FILE:
                handlePreviewUploadedAddressServerResponse(serverResponse);
                break;
            case Work.WORK_AUTHENTICATION:
                connectToBulkGeocodeWebSocket(WebSocketUtils.geocodingServiceUrl);
                break;
            case Work.WORK_BULK_ADDRESS_GEOCODING:
                handleBulkAddressGeocodingServerResponse(serverResponse);
                break;
            case Work.WORK_UPLOAD_FILE_FOR_OCR_FEDEX_PARSING:
                handleFedexOCRServerResponse(serverResponse);
                break;
            case Work.WORK_UPLOAD_FILE_FOR_OCR_AMAZON_PARSING:
                handleAmazonOCRServerResponse(serverResponse);
                break;
        }
    }

    /**
     * The same find response serves three tabs and is interpreted by the current tab, so switching
     * tabs while a request is in flight changes where its result goes.
     */
    private void handleFindAddressServerResponse(ServerResponse serverResponse) {
        FindAddressResponseData findAddressResponseData = (FindAddressResponseData) serverResponse.getData();
        switch (currentTabId) {
            case TAB_SEARCH:
                // With a reference point, the first address whose latitude and longitude each
                // differ by less than 0.1 degrees is kept. For reference 10.00, 20.00, an address
                // at 10.03, 20.06 passes (0.03 and 0.06), while one at 10.20, 20.00 fails on
                // latitude.
                if ((this.mLat != 0) && (this.mLong != 0)) {
                    List<Address> addresses = findAddressResponseData.getAddresses();
                    float dLat, dLon;
                    for (Address addr : addresses) {
                        dLat = (float) Math.abs(addr.getLatitude() - mLat);
                        dLon = (float) Math.abs(addr.getLongtitude() - mLong);

                        if ((dLat < 0.1F) && (dLon < 0.1F)) {
                            resultAddress = addr;
                            break;
                        }
                    }

                    mLat = 0;
                    mLong = 0;
                    if (resultAddress != null) {
                        ArrayList<Address> newAddresses = new ArrayList<>();
                        newAddresses.add(resultAddress);
                        showGotAddresses(newAddresses);
                    } else {
                        Toast.makeText(AddDestinationActivity.this, getString(R.string.ksFailedToGetAddressMsg), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    showGotAddresses(findAddressResponseData.getAddresses());
                }
                break;
            case TAB_ZIP_CODE:
                // Results are used only while the street list is showing: one address is selected
                // directly, several go to a picker, and none gives a toast.
                if (zipCodeTabState == ZIP_CODE_TAB_STATE_SHOW_STREETS) {
                    List<Address> addresses = findAddressResponseData.getAddresses();
                    if (addresses != null && !addresses.isEmpty()) {
                        if (addresses.size() == 1) {
                            currentDestination = addresses.get(0);
                            zipCodeTabDestinationEditText.setText(currentDestination.getName());
                            setZipCodeTabState(ZIP_CODE_TAB_STATE_ADDRESS_SELECTED);
                        } else {
                            showZipCodeGeocodedAddresses(addresses);
                            setZipCodeTabState(ZIP_CODE_TAB_STATE_SHOW_MULTIPLE_ADDRESSES);
                        }
                    } else {
                        Toast.makeText(this, getString(R.string.no_address_found_for_selected_street), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case TAB_SCAN:
                // A single match fills the destination and, when the request carried an alias such
                // as the receiver name, the alias field; several matches open the candidate list.
                List<Address> addresses = findAddressResponseData.getAddresses();
                FindAddressRequestData findAddressRequestData = (FindAddressRequestData) serverResponse.getAbstractRequestData();
                if (addresses != null && !addresses.isEmpty()) {
                    if (addresses.size() == 1) {
                        currentDestination = addresses.get(0);
                        scanTabDestinationEditText.setText(currentDestination.getName());
                        if (findAddressRequestData != null && !TextUtils.isEmpty(findAddressRequestData.getAlias())) {
                            scanTabAliasEditText.setText(findAddressRequestData.getAlias());
                        }
                        setScanTabState(SCAN_TAB_STATE_ADDRESS_SELECTED);
                    } else {
                        setScanTabState(SCAN_TAB_STATE_SELECT_ADDRESS);
                        scanTabGeocodedAddressList.clear();
                        scanTabGeocodedAddressList.addAll(addresses);
                        scanTabGeocodedAddressArrayAdapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(AddDestinationActivity.this, getString(R.string.ksFailedToGetAddressMsg), Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Document type 1 handler. When the result is empty and type 1 was the stored type, the same
     * file is retried as type 0; otherwise the scan ends with a toast. Only success stores type 1,
     * so with stored type 0 a file is tried as 0, then as 1, then given up, and each type is tried
     * at most once per file.
     */
    private void handleAmazonOCRServerResponse(ServerResponse serverResponse) {
        AmazonOCRReaderResponseData ocrReaderResponseData = (AmazonOCRReaderResponseData) serverResponse.getData();
        OCRAmazonAddress ocrAmazonAddress = ocrReaderResponseData.getOcrAmazonAddress();

        if (ocrAmazonAddress == null || ocrAmazonAddress.isEmpty()) {
            int lastUsedOCRDocumentType = getLastUsedOCRDocumentTypeId();
            if (lastUsedOCRDocumentType == 1) {
                if (lastSelectedFileForOcrPasring != null) {
                    submitFileForOCRPArsing(lastSelectedFileForOcrPasring, 0);
                }
            } else {
                Toast.makeText(this, R.string.no_address_found_in_the_selected_file, Toast.LENGTH_LONG).show();
                dismissFileScanningDialog();
            }
        } else {
            dismissFileScanningDialog();
            saveLastUsedOCRDocumentTypeId(1);
            // The full address is geocoded without a progress indicator, and the receiver name
            // rides along as the alias.
            findAddresses(ocrAmazonAddress.getFullAddress(), ocrAmazonAddress.getReceiverName(), false);
        }
    }

    /**
     * Second step of an import: previews the uploaded file by its upload id with the server's
     * default column map, encoding 0, the first sheet, the row limit, and no depot row; the
     * uploading dialog stays up meanwhile.
     */
    private void handleUploadAddressesFileServerResponse(ServerResponse serverResponse) {
        UploadAddressesFileResponseData uploadAddressesFileResponseData = (UploadAddressesFileResponseData) serverResponse.getData();
        PreviewUploadedAddressesFileRequestData previewUploadedAddressesFileRequestData = new PreviewUploadedAddressesFileRequestData(uploadAddressesFileResponseData.getUploadId());
        previewUploadedAddressesFileRequestData.setValidColumns(uploadAddressesFileResponseData.getDefaultMap());
        previewUploadedAddressesFileRequestData.setEncodingId(0);
        previewUploadedAddressesFileRequestData.setLimit(UPLOAD_ADDRESSES_LIMIT);
        previewUploadedAddressesFileRequestData.setSetFirstAddressAsDepot(false);
        previewUploadedAddressesFileRequestData.setSheet(0);
        doWork(Work.WORK_PREVIEW_UPLOADED_CSV_XLS_FILE, previewUploadedAddressesFileRequestData, false);
    }

    /**
     * The preview is kept until the geocode socket connects; authentication comes next, and its
     * success opens the socket.
     */
    private void handlePreviewUploadedAddressServerResponse(ServerResponse serverResponse) {
        previewUploadedAddressesResponseData = (PreviewUploadedAddressesResponseData) serverResponse.getData();
        authenticate();
    }

    /**
     * Swaps the tab's own progress dialog for the counting loading dialog, then sends the problem
     * id so that streamed results can start.
     */
    private void handleBulkAddressGeocodingServerResponse(ServerResponse serverResponse) {
        Log.d(TAG, "Bulk geocode response received");
        switch (currentTabId) {
            case TAB_UPLOAD:
                dismissImportingAddressesProgressDialog();
                break;
            case TAB_SCAN:
                dismissFileScanningDialog();
                break;
        }
        showLoadingAddressesDialog();
        BulkGeocodeResponseData bulkGeocodeResponseData = (BulkGeocodeResponseData) serverResponse.getData();
        sendOptimizationProblemIdToGeocodingWebSocket(bulkGeocodeResponseData);
    }

    /**
     * Document type 0 handler. An empty or missing list is retried as type 1 only when type 0 was
     * the stored type; a non-empty list stores type 0 and starts authentication, after which the
     * socket connection sends the list for bulk geocoding.
     */
    private void handleFedexOCRServerResponse(ServerResponse serverResponse) {
        FedexOCRReaderResponseData ocrReaderResponseData = (FedexOCRReaderResponseData) serverResponse.getData();
        ocrFedexAddressList = ocrReaderResponseData != null ? ocrReaderResponseData.getOCRAddressList() : null;
        if (ocrFedexAddressList == null || ocrFedexAddressList.isEmpty()) {
            int lastUsedOCRDocumentType = getLastUsedOCRDocumentTypeId();
            if (lastUsedOCRDocumentType == 0) {
                if (lastSelectedFileForOcrPasring != null) {
                    submitFileForOCRPArsing(lastSelectedFileForOcrPasring, 1);
                }
            } else {
                Toast.makeText(this, R.string.no_address_found_in_the_selected_file, Toast.LENGTH_LONG).show();
                dismissFileScanningDialog();
            }
        } else {
            saveLastUsedOCRDocumentTypeId(0);
            authenticate();
        }

    }

    /**
     * The street list is replaced before checking emptiness, so an empty answer also clears any
     * streets shown earlier.
     */
    private void handleGetAddressByZipCodeAndHouseNumberServerResponse(ServerResponse serverResponse) {
        StreetAddressResponseData streetAddressResponseData = (StreetAddressResponseData) serverResponse.getData();
        showStreetAddresses(streetAddressResponseData);
        if (streetAddressResponseData.isEmpty()) {
            Toast.makeText(this, R.string.house_number_not_found_warning, Toast.LENGTH_LONG).show();
        } else {
            setZipCodeTabState(ZIP_CODE_TAB_STATE_SHOW_STREETS);
        }
    }

    private void handleGetAddressByZipCodeServerResponse(ServerResponse serverResponse) {
        StreetAddressResponseData streetAddressResponseData = (StreetAddressResponseData) serverResponse.getData();
        if (streetAddressResponseData.isEmpty()) {
            Toast.makeText(this, R.string.zip_code_not_found_warning, Toast.LENGTH_LONG).show();
        } else {
            setZipCodeTabState(ZIP_CODE_TAB_STATE_ENTER_HOUSE_NUMBER);
        }
    }

    private void handleAddAddressServerResponse(ServerResponse serverResponse) {
        FindAddressResponseData findAddressResponseData = (FindAddressResponseData) serverResponse.getData();
        Route currentRoute = DataProvider.getInstance().getCurrentRoute();
        // The server answers with the route's whole address list, which replaces the local one
        // before the route is invalidated.
        currentRoute.setAddreses(findAddressResponseData.getAddresses());
        currentRoute.invalidate();
        // The upload tab, and on the scan tab even a single address, take the multi path. That
        // path adds nothing to recents and does not reset the search and zip code tabs.
        if (currentTabId == TAB_SCAN || currentTabId == TAB_UPLOAD) {
            onMultipleAddressesAddedSuccessfully();
        } else {
            onAddressAddedSuccessfully();
        }
    }

    /**
     * The street header is hidden when there are no streets; the list is refilled in place for the
     * adapter.
     */
    private void showStreetAddresses(StreetAddressResponseData streetAddressResponseData) {
        streetTextView.setVisibility(streetAddressResponseData.isEmpty() ? View.GONE : View.VISIBLE);
        zipCodeTabStreetAddressList.clear();
        zipCodeTabStreetAddressList.addAll(streetAddressResponseData.getStreetAddressList());
        zipCodeStreetAddressArrayAdapter.notifyDataSetChanged();
    }

    private void showZipCodeGeocodedAddresses(List<Address> addressList) {
        zipCodeTabGeocodedAddressList.clear();
        zipCodeTabGeocodedAddressList.addAll(addressList);
        zipCodeTabGeocodedAddressListView.setVisibility(View.VISIBLE);
        zipCodeTabGeocodedAddressArrayAdapter.notifyDataSetChanged();
    }

    /**
     * Errors are reported per work id; on the scan and upload tabs every progress dialog is then
     * closed, since those flows show their own dialogs rather than doWork's progress.
     */
    @Override
    public void onErrorHandler(AbstractServerResponse abstractServerResponse) {
        switch (abstractServerResponse.getWorkID()) {
            case Work.WORK_FIND_ADDRESS:
                progressLoading.setVisibility(View.GONE);
                if (currentTabId == TAB_ZIP_CODE) {
                    Toast.makeText(this, getString(R.string.no_address_found_for_selected_street), Toast.LENGTH_SHORT).show();
                }
                break;
            case Work.WORK_GET_ADDRESS_BY_ZIP_CODE:
                Toast.makeText(this, R.string.zip_code_not_found_warning, Toast.LENGTH_LONG).show();
                break;
            case Work.WORK_GET_ADDRESS_BY_ZIP_CODE_AND_HOUSE_NUMBER:
                showStreetAddresses(new StreetAddressResponseData());
                Toast.makeText(this, R.string.house_number_not_found_warning, Toast.LENGTH_LONG).show();
                break;
            case Work.WORK_UPLOAD_ROUTE_ADDRESSES_FILE:
            case Work.WORK_PREVIEW_UPLOADED_CSV_XLS_FILE:
                showFileCannotBeImportedWarning();
                break;
        }

        if (currentTabId == TAB_SCAN || currentTabId == TAB_UPLOAD) {
            dismissProgressDialogs();
        }
    }

    @Override
    public void onNoInetHandler(AbstractServerResponse abstractServerResponse) {
        super.onNoInetHandler(abstractServerResponse);
        // Same dialog cleanup as onErrorHandler for the two tabs that show their own progress
        // dialogs.
        if (currentTabId == TAB_SCAN || currentTabId == TAB_UPLOAD) {
            dismissProgressDialogs();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        locationClient.connect();
    }

    @Override
    public void onStop() {
        // Both clients are disconnected here, but only the location client is reconnected in
        // onStart; Drive reconnects on demand through openGoogleDriveFileSelector.
        locationClient.disconnect();
        googleDriveClient.disconnect();
        super.onStop();
    }

    /**
     * Clearing the adapter also empties searchTabAddressList; the no-results label shows for a
     * null or empty list.
     */
    private void showGotAddresses(List<Address> newAddresses) {
        progressLoading.setVisibility(View.GONE);

        searchTabAddressArrayAdapter.clear();
        if (newAddresses != null && newAddresses.size() > 0) {
            for (int i = 0; i < newAddresses.size(); i++) {
                searchTabAddressArrayAdapter.add(newAddresses.get(i));
            }
            findViewById(R.id.textNoResults).setVisibility(newAddresses.size() > 0 ? View.GONE : View.VISIBLE);
        } else {
            findViewById(R.id.textNoResults).setVisibility(View.VISIBLE);
        }
        searchTabAddressArrayAdapter.notifyDataSetChanged();
    }


    @Override
    protected void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        // Only RESULT_OK results are processed; those that read their Intent also need non-null
        // data.
        if (resultCode == RESULT_OK) {
            if (data != null) {
                switch (requestCode) {
                    case SEARCH_TAB_PICK_CONTACT_FROM_ADDRESS_BOOK_REQUEST:
                        obtainSelectedContactFromAddressBook(data);
                        break;
                    case SCAN_TAB_PDF_CHOOSER_REQUEST:
                        handleScanFileSelection(data, true);
                        break;
                    case SCAN_TAB_SELECT_PICTURE_FORM_GALLERY_REQUEST:
                        handleScanFileSelection(data, false);
                        break;
                    case UPLOAD_TAB_SELECT_FILE_REQUEST:
                        handleAddressesFileSelection(data);
                        break;
                    case GOOGLE_DRIVE_FILE_SELECTOR_REQUEST_CODE:
                        obtainSelectedGoogleDriveFileId(data);
                        break;
                    case DROPBOX_FILE_SELECTOR_REQUEST_CODE:
                        handleSelectedDropboxFile(data);
                        break;
                    default:
                        break;
                }
            }
            // These three results are handled whether or not data is null. A taken picture is in
            // the file the camera was given. A resolved connection
            // reconnects Drive with the flag set, so onConnected opens the picker. A completed
            // authorization retries the download with the file id kept from the first attempt.
            switch (requestCode) {
                case SCAN_TAB_TAKE_PICTURE_REQUEST:
                    handleScanFileSelection(new Intent().setData(Uri.fromFile(scanTabPictureFile)), false);
                    break;
                case RESOLVE_CONNECTION_REQUEST_CODE:
                    isConnectingToGoogleDriveApi = true;
                    googleDriveClient.connect();
                    break;
                case COMPLETE_AUTHORIZATION_REQUEST_CODE:
                    downloadGoogleDriveFile(selectedGoogleFileDriveId);
                    break;
            }
        } else {
            // If Drive authorization is declined, the import dialog shown when the file was chosen
            // is closed.
            switch (requestCode) {
                case COMPLETE_AUTHORIZATION_REQUEST_CODE:
                    dismissImportingAddressesProgressDialog();
                    break;
            }
        }
        // The superclass gets every result, including ones handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The chosen file's id is kept in selectedGoogleFileDriveId so that
     * COMPLETE_AUTHORIZATION_REQUEST_CODE can retry the download with it.
     */
    private void obtainSelectedGoogleDriveFileId(Intent data) {
        showUploadingAddressesDialog(R.string.importing_addresses);
        DriveId driveId = data.getParcelableExtra("response_drive_id");
        selectedGoogleFileDriveId = driveId;
        downloadGoogleDriveFile(driveId);
    }

    /**
     * The download helper reports back through onDownloadSuccess or onDownloadFailed on this
     * activity.
     */
    private void downloadGoogleDriveFile(DriveId driveId) {
        com.google.api.services.drive.Drive drive = getDriveService();
        com.velteza.routeoptimizer.utils.FileUtils.downloadGoogleDriveFile(googleDriveClient, driveId, drive, this, this);
    }

    private void handleSelectedDropboxFile(Intent data) {
        DbxChooser.Result result = new DbxChooser.Result(data);
        String filePath = com.ipaulpro.afilechooser.utils.FileUtils.getPath(this, result.getLink());
        // Passing false makes the progress dialog say importing rather than uploading.
        sendUploadAddressesFileRequest(filePath, false);
        Log.d(TAG, "Link to selected file: " + result.getLink());
    }

    private void obtainSelectedContactFromAddressBook(Intent data) {
        Uri result = data.getData();
        Log.i("Add Address", "Result: " + result.toString());

        String[] projection = {ContactsContract.CommonDataKinds.StructuredPostal.STREET,
                ContactsContract.CommonDataKinds.StructuredPostal.CITY,
                ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE,
                ContactsContract.CommonDataKinds.StructuredPostal.REGION,
                ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY};

        // The contact id is the last path segment of the returned URI; for example
        // ".../contacts/42" gives "42". It selects that contact's postal-address rows.
        String contactId = result.toString().substring(result.toString().lastIndexOf("/") + 1);
        String where = ContactsContract.Data.CONTACT_ID + " = ? AND "
                + ContactsContract.Data.MIMETYPE + " = ?";
        String[] whereArgs = {contactId, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE};

        Cursor cursor = getContentResolver().query(ContactsContract.Data.CONTENT_URI, projection, where, whereArgs, null);

        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            Log.i("Selected Contact", "Size: " + cursor.getCount());
            Log.i("Selected Contact", "Street: " + cursor.getString(cursor.getColumnIndex(projection[0])));
            Log.i("Selected Contact", "City: " + cursor.getString(cursor.getColumnIndex(projection[1])));
            Log.i("Selected Contact", "Postcode: " + cursor.getString(cursor.getColumnIndex(projection[2])));
            Log.i("Selected Contact", "Region: " + cursor.getString(cursor.getColumnIndex(projection[3])));
            Log.i("Selected Contact", "Country: " + cursor.getString(cursor.getColumnIndex(projection[4])));

            // Street, city and country are joined with ", ", skipping empty parts; for example
            // street "S", an empty city and country "K" give "S, K". Postcode and region are
            // logged only. Setting the text fires the watcher, which searches when the result has
            // three or more characters.
            StringBuilder addressBuilder = new StringBuilder();

            if (!TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex(projection[0])))) {
                addressBuilder.append(cursor.getString(cursor.getColumnIndex(projection[0])));
            }

            if (!TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex(projection[1])))) {
                if (addressBuilder.length() > 0) {
                    addressBuilder.append(", ");
                }
                addressBuilder.append(cursor.getString(cursor.getColumnIndex(projection[1])));
            }

            if (!TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex(projection[4])))) {
                if (addressBuilder.length() > 0) {
                    addressBuilder.append(", ");
                }
                addressBuilder.append(cursor.getString(cursor.getColumnIndex(projection[4])));
            }

            searchTabAddressEditText.setText(addressBuilder.toString());
            searchTabAddressEditText.setSelection(searchTabAddressEditText.getText().length());
            cursor.close();
        } else {
            if (cursor != null) {
                cursor.close();
            }
            // No Address available
            // Popup to inform no Address available
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setTitle(R.string.add_destination_no_address_title);
            dialog.setMessage(R.string.add_destination_no_address_message);
            dialog.show();
        }
    }

    /**
     * Records the added address in recents, then either finishes with RESULT_OK or resets the
     * search, zip code and upload tabs for the next entry; the toast is shown in both cases.
     */
    private void onAddressAddedSuccessfully() {
        DataProvider.getInstance().addAddressToRecents(currentDestination, this);

        if (shouldCloseAfterAddingAddress) {
            setResult(RESULT_OK);
            finish();
        } else {
            setSearchTabState(SEARCH_TAB_STATE_ENTER_ADDRESS, true);
            setZipCodeTabState(ZIP_CODE_TAB_STATE_ENTER_ZIP_CODE);
            setUploadTabState(UPLOAD_TAB_STATE_UPLOAD_ADDRESS);
        }

        Toast.makeText(this, R.string.address_added_successfully, Toast.LENGTH_SHORT).show();
    }

    /**
     * The multi-address path skips recents and resets only the upload and scan tabs.
     */
    final void onMultipleAddressesAddedSuccessfully() {
        if (shouldCloseAfterAddingAddress) {
            setResult(RESULT_OK);
            finish();
        } else {
            setUploadTabState(UPLOAD_TAB_STATE_UPLOAD_ADDRESS);
            setScanTabState(SCAN_TAB_STATE_SELECT_FILE);
        }

        Toast.makeText(this, R.string.addresses_added_successfully, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDownloadSuccess(String fileExtension) {
        // The downloaded file's path is derived from its extension and then uploaded like a cloud
        // import.
        String downloadedAddressesFilePath = com.velteza.routeoptimizer.utils.FileUtils.getDownloadedGoogleDriveFilePath(fileExtension);
        sendUploadAddressesFileRequest(downloadedAddressesFilePath, false);
    }

    @Override
    public void onDownloadFailed(String fileType, Exception exception) {
        // A recoverable authorization failure opens the consent screen; its OK result retries the
        // download from onActivityResult with the saved file id. Any other failure ends the import
        // with a warning.
        if (exception instanceof UserRecoverableAuthIOException) {
            UserRecoverableAuthIOException userRecoverableAuthIOException = ((UserRecoverableAuthIOException) exception);
            startActivityForResult(userRecoverableAuthIOException.getIntent(), COMPLETE_AUTHORIZATION_REQUEST_CODE);
        } else {
            dismissImportingAddressesProgressDialog();
            showFileCannotBeImportedWarning();
        }
    }

    /**
     * resultAddress is cleared first so a failed lookup shows the toast; MapUtils runs on a new
     * thread and the result is shown on the UI thread.
     */
    private void handlePickCurrentAddressClick() {
        AppUtils.hideSoftKeyboard(this);

        resultAddress = null;

        new Thread(new Runnable() {
            @Override
            public void run() {
                resultAddress = MapUtils.getCurrentLocationAddress();

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (resultAddress != null) {
                            ArrayList<Address> newAddresses = new ArrayList<>();
                            newAddresses.add(resultAddress);
                            showGotAddresses(newAddresses);
                        } else {
                            Toast.makeText(AddDestinationActivity.this, getString(R.string.ksFailedToGetAddressMsg), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }).start();
        AppUsageStatisticsUtils.recordEvent("Pick Address of Current Location");
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Failures are handled only on the upload tab, since both clients share this callback. A
        // resolvable failure goes to RESOLVE_CONNECTION_REQUEST_CODE, whose OK result reconnects
        // Drive with the picker flag set.
        if (currentTabId == TAB_UPLOAD) {
            if (connectionResult.hasResolution()) {
                try {
                    connectionResult.startResolutionForResult(this, RESOLVE_CONNECTION_REQUEST_CODE);
                } catch (IntentSender.SendIntentException e) {
                    Log.w(TAG, e);
                }
            } else {
                Dialog dialog = GooglePlayServicesUtil.getErrorDialog(connectionResult.getErrorCode(), this, 0);
                if (dialog != null) {
                    dialog.show();
                }
            }
        }
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        // Both clients report here; the tab, flag and Drive connection checks ensure only a Drive
        // connection asked for by the picker opens it.
        if (currentTabId == TAB_UPLOAD && isConnectingToGoogleDriveApi && googleDriveClient.isConnected()) {
            openGoogleDriveFileSelector();
            isConnectingToGoogleDriveApi = false;
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {

    }

    /**
     * Static, so the next instance of this activity opens on the search tab.
     */
    public static void reset() {
        currentTabId = 0;
    }

    /**
     * Outside the USA the zip code and scan tabs are hidden and the weight sum drops from 4 to 2
     * to match the two tabs left.
     */
    private void setTabVisibility() {
        boolean isUserInUSA = MapUtils.isUserInUSA();
        int visibility = isUserInUSA ? View.VISIBLE : View.GONE;

        LinearLayout tabContainerLayout = (LinearLayout) findViewById(R.id.tab_container_linear_layout);

        tabContainerLayout.setWeightSum(isUserInUSA ? TAB_LAYOUT_WEIGHT_SUM_USA : TAB_LAYOUT_WEIGHT_SUM_NON_USA);
        zipCodeTabRelativeLayout.setVisibility(visibility);
        scanTabRelativeLayout.setVisibility(visibility);
    }

    private void fillZipCodeEditTextWithCachedZipCode() {
        String cachedZipCode = userPreferenceSettings.getString("KEY_CHACHED_ZIP_CODE", "");
        zipCodeEditText.setText(cachedZipCode);
    }

    /**
     * Each call cancels the pending search and posts a new one; typing "abc" and then "abcd"
     * within 500 ms sends only "abcd". The progress bar appears when the search actually runs.
     */
    private void scheduleSearch(final String searchQuery) {
        searchHandler.removeCallbacks(searchRunnable);
        searchRunnable = new Runnable() {
            @Override
            public void run() {
                progressLoading.setVisibility(View.VISIBLE);
                findAddresses(searchQuery, null, false);
            }
        };
        searchHandler.postDelayed(searchRunnable, SEARCH_DELAY_FOR_AUTOCOMPLETE_IN_MS);
    }

    /**
     * Opens a generic file chooser; the PDF extension is enforced later in
     * handleScanFileSelection.
     */
    private void openPDFChooser() {
        Intent getContentIntent = FileUtils.createGetContentIntent();
        Intent intent = Intent.createChooser(getContentIntent, getString(R.string.select_a_file));
        startActivityForResult(intent, SCAN_TAB_PDF_CHOOSER_REQUEST);
    }

    private void selectPictureFromGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, SCAN_TAB_SELECT_PICTURE_FORM_GALLERY_REQUEST);
    }

    private void takePicture() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes the picture to this file and returns no data.
        new File(BitmapUtils.getCapturedImagePath()).mkdirs();
        scanTabPictureFile = new File(BitmapUtils.getCapturedImagePath(), BitmapUtils.getPictureName());
        // The camera receives a FileProvider content URI for the file, and its result is read back
        // from scanTabPictureFile in onActivityResult regardless of the returned data.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, "com.gps4me.provider", scanTabPictureFile));
        startActivityForResult(intent, SCAN_TAB_TAKE_PICTURE_REQUEST);
    }

    /**
     * Path resolution and upload run on a new thread, and every toast or dialog is posted to the
     * UI thread. URLs starting with "http" and non-local paths are refused. With the PDF flag only
     * paths ending in ".pdf" or ".PDF" pass, so "scan.Pdf" is refused. Accepted files go to OCR
     * with the last used document type.
     */
    private void handleScanFileSelection(final Intent data, final boolean isPDFFileSelection) {
        Thread fileSelectionHandlerThread = new Thread(new Runnable() {
            @Override
            public void run() {
                Uri uri = data.getData();
                if (uri != null) {
                    String path;
                    try {
                        path = FileUtils.getPath(AddDestinationActivity.this, uri);
                    } catch (Exception e) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(AddDestinationActivity.this, R.string.file_cannot_be_scanned, Toast.LENGTH_LONG).show();
                            }
                        });
                        return;
                    }
                    Log.d(TAG, "Selected file path: " + path);
                    if (path != null) {
                        if (path.startsWith("http")) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(AddDestinationActivity.this, R.string.selected_file_is_not_local, Toast.LENGTH_LONG).show();
                                }
                            });
                        } else if (isPDFFileSelection && !path.endsWith(".pdf") && !path.endsWith(".PDF")) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(AddDestinationActivity.this, R.string.selected_file_has_to_be_a_pdf, Toast.LENGTH_LONG).show();
                                }
                            });
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showFileScanningDialog();
                                }
                            });

                            if (FileUtils.isLocal(path)) {
                                File file = new File(path);
                                int lastUsedOCRDocumentType = getLastUsedOCRDocumentTypeId();
                                submitFileForOCRPArsing(file, lastUsedOCRDocumentType);
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(AddDestinationActivity.this, R.string.selected_file_is_not_local, Toast.LENGTH_LONG).show();
                                    }
                                });
                            }
                        }
                    }
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(AddDestinationActivity.this, R.string.file_cannot_be_scanned, Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        });
        fileSelectionHandlerThread.start();
    }

    /**
     * Resolves the chosen file on a new thread; a resolved path is uploaded as a local file, while
     * a null path or an exception shows the import warning.
     */
    private void handleAddressesFileSelection(final Intent data) {
        Thread fileSelectionHandlerThread = new Thread(new Runnable() {
            @Override
            public void run() {
                Uri uri = data.getData();
                if (uri != null) {
                    String path;
                    try {
                        path = FileUtils.getPath(AddDestinationActivity.this, uri);
                        if (path != null) {
                            sendUploadAddressesFileRequest(path, true);
                            return;
                        } else {
                            showFileCannotBeImportedWarning();
                        }
                    } catch (Exception e) {
                        showFileCannotBeImportedWarning();
                        return;
                    }
                    Log.d(TAG, "Selected addresses file path: " + path);
                }
            }
        });
        fileSelectionHandlerThread.start();
    }

    private void showFileCannotBeImportedWarning() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(AddDestinationActivity.this, R.string.file_cannot_be_imported, Toast.LENGTH_LONG).show();
            }
        });
    }

    private void sendUploadAddressesFileRequest(String filePath, boolean isLocalFileUpload) {
        showUploadingAddressesDialog(isLocalFileUpload ? R.string.uploading_addresses : R.string.importing_addresses);
        UploadAddressesRequestData uploadAddressesRequestData = new UploadAddressesRequestData(filePath);
        doWork(Work.WORK_UPLOAD_ROUTE_ADDRESSES_FILE, uploadAddressesRequestData, false);
    }

    /**
     * Records the file for the fallback retry; document type 1 uses its own work id, and every
     * other value uses the type 0 work id.
     */
    private void submitFileForOCRPArsing(File file, int documentType) {
        lastSelectedFileForOcrPasring = file;
        boolean isAmazonParsing = documentType == 1;

        String extension = getFileExtension(file.getAbsolutePath());
        GetAddressesByOCRRequestData getAddressesByOCRRequestData = new GetAddressesByOCRRequestData(file, extension, documentType);
        doWork(isAmazonParsing ? Work.WORK_UPLOAD_FILE_FOR_OCR_AMAZON_PARSING : Work.WORK_UPLOAD_FILE_FOR_OCR_FEDEX_PARSING, getAddressesByOCRRequestData, false);
    }

    /**
     * Returns the text after the last dot; "/dir/scan.jpg" gives "jpg", and a path with no dot is
     * returned whole, because lastIndexOf gives -1.
     */
    private String getFileExtension(String fileName) {
        return fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());
    }

    /**
     * Resets the scan counter and list before the request, so the socket events that follow count
     * from zero; it runs on the UI thread because it is called from the socket's connect callback.
     */
    private void bulkGeocodeOCRAddresses(final List<OCRFedexAddress> ocrAddressList) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                scanTabAddressCounter = 0;
                scanTabScannedAddressList.clear();
                BulkGeocodingRequestData bulkGeocodingRequestData = new BulkGeocodingRequestData(ocrAddressList);
                doWork(Work.WORK_BULK_ADDRESS_GEOCODING, bulkGeocodingRequestData, false);
            }
        });
    }

    /**
     * Does nothing without a stored preview; otherwise it clears the upload groups and counter and
     * asks for bulk geocoding of the previewed rows.
     */
    private void bulkGeocodeUploadedAddress() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (previewUploadedAddressesResponseData != null) {
                    resetUploadList();
                    BulkGeocodingRequestData bulkGeocodingRequestData = new BulkGeocodingRequestData(previewUploadedAddressesResponseData);
                    doWork(Work.WORK_BULK_ADDRESS_GEOCODING, bulkGeocodingRequestData, false);
                }
            }
        });
    }

    private void resetUploadList() {
        uploadTabAddressCounter = 0;
        if (uploadTabGeocodedAddressItems != null && uploadTabGeocodedAddressAdapter != null) {
            uploadTabGeocodedAddressItems.clear();
            uploadTabGeocodedAddressAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Uses the e-mail and password stored in the account settings, with empty defaults; success
     * arrives as WORK_AUTHENTICATION in onOkHandler, which opens the geocode socket.
     */
    private void authenticate() {
        Log.d(TAG, "Authenticating for bulk geocode...");
        Settings settings = new Settings(this, "settingsUserAccount");
        AuthenticationRequestData authenticationRequestData = new AuthenticationRequestData();
        authenticationRequestData.setEmail(settings.getString("device_email", ""));
        authenticationRequestData.setPassword(settings.getString("keyUserAccountPassword", ""));
        doWork(Work.WORK_AUTHENTICATION, authenticationRequestData);
    }

    /**
     * A connected socket is reused and the current tab's geocoding request is sent at once.
     * Otherwise the old socket is closed, a new one gets its handlers, and the request is sent
     * from EVENT_CONNECT. A null URL does nothing.
     */
    private void connectToBulkGeocodeWebSocket(String webSocketUrl) {
        if (webSocketUrl != null) {
            if (geocodeSocketIO != null && geocodeSocketIO.connected()) {
                Log.d(TAG, "Geocode socket already connected");
                bulkGeocodeAddressesForCurrentTab();
            } else {
                try {
                    Log.d(TAG, "Connecting to geocode service websocket");
                    closeGeoCodeSocketIO();
                    geocodeSocketIO = IO.socket(webSocketUrl);
                    geocodeSocketIO.on("address", new Emitter.Listener() {
                        @Override
                        public void call(final Object... args) {
                            try {
                                AddressList addressList = parser.parseBulkGeocodingAddressItem(args[0].toString());
                                // A row that geocodes to nothing still counts on the scan tab,
                                // so the count can reach the total.
                                Address address = addressList.isEmpty() ? null : addressList.get(0);
                                switch (currentTabId) {
                                    case TAB_SCAN:
                                        if (address != null) {
                                            scanTabScannedAddressList.add(address);
                                        }
                                        ++scanTabAddressCounter;
                                        Log.d(TAG, "Geocoded address received for scanning " + scanTabAddressCounter + "/" + totalNumberOfOCRAddresses);
                                        if (scanTabAddressCounter == totalNumberOfOCRAddresses) {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    loadingAddressesProgressDialog.setProgress(scanTabAddressCounter);
                                                    dismissLoadingAddressesDialog();
                                                    scanTabScannedAddressArrayAdapter.notifyDataSetChanged();
                                                    setScanTabState(SCAN_TAB_STATE_SHOW_SCANNED_ADDRESS_LIST);
                                                }
                                            });
                                        } else {
                                            loadingAddressesProgressDialog.setProgress(scanTabAddressCounter);
                                        }
                                        break;
                                    case TAB_UPLOAD:
                                        // On the upload tab every row adds its group, even an
                                        // empty one, so the count of groups equals the count of
                                        // rows received.
                                        uploadTabGeocodedAddressItems.addAddressGroup(addressList);
                                        ++uploadTabAddressCounter;
                                        Log.d(TAG, "Geocoded address received for uploading " + uploadTabAddressCounter + "/" + totalNumberOfUploadedAddresses);
                                        if (uploadTabAddressCounter == totalNumberOfUploadedAddresses) {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    loadingAddressesProgressDialog.setProgress(uploadTabAddressCounter);
                                                    dismissLoadingAddressesDialog();
                                                    uploadTabGeocodedAddressAdapter.notifyDataSetChanged();
                                                    setUploadTabState(UPLOAD_TAB_STATE_SHOW_GEOCODED_ADDRESSES);
                                                }
                                            });
                                        } else {
                                            loadingAddressesProgressDialog.setProgress(uploadTabAddressCounter);
                                        }
                                        break;
                                }
                            } catch (Exception e) {
                                if (e != null) {
                                    Log.w(TAG, "WebSocket data parsing problem", e);
                                }
                            }
                        }
                    });

                    geocodeSocketIO.on(io.socket.client.Socket.EVENT_CONNECT, new Emitter.Listener() {
                        @Override
                        public void call(Object... args) {
                            Log.d(TAG, "Geocode socket connected");
                            bulkGeocodeAddressesForCurrentTab();
                        }
                    });

                    // On a connection error or timeout both loading and importing dialogs are
                    // closed; no geocoding request has been sent at that point.
                    geocodeSocketIO.on(io.socket.client.Socket.EVENT_CONNECT_ERROR, new Emitter.Listener() {
                        @Override
                        public void call(Object... args) {
                            Log.w(TAG, "Geocode socket connection error");
                            dismissLoadingAddressesDialog();
                            dismissImportingAddressesProgressDialog();
                        }
                    });

                    geocodeSocketIO.on(io.socket.client.Socket.EVENT_CONNECT_TIMEOUT, new Emitter.Listener() {
                        @Override
                        public void call(Object... args) {
                            Log.w(TAG, "Geocode socket connection error");
                            dismissLoadingAddressesDialog();
                            dismissImportingAddressesProgressDialog();
                        }
                    });

                    geocodeSocketIO.connect();
                } catch (URISyntaxException uriSyntaxException) {
                    if (uriSyntaxException != null) {
                        Log.w(TAG, uriSyntaxException);
                    }
                }
            }
        }
    }

    /**
     * Chooses what to geocode by tab: the stored OCR list on the scan tab, the stored preview on
     * the upload tab; other tabs send nothing.
     */
    private void bulkGeocodeAddressesForCurrentTab() {
        switch (currentTabId) {
            case TAB_SCAN:
                bulkGeocodeOCRAddresses(ocrFedexAddressList);
                break;
            case TAB_UPLOAD:
                bulkGeocodeUploadedAddress();
                break;
            default:
                break;
        }
    }

    /**
     * The tab's total is set and the progress reset before "setopid" is sent, so the "address"
     * events that follow are counted against it. Nothing is sent when the socket is not connected.
     */
    private void sendOptimizationProblemIdToGeocodingWebSocket(BulkGeocodeResponseData bulkGeocodeResponseData) {
        if (geocodeSocketIO != null && geocodeSocketIO.connected()) {
            Log.d(TAG, "Sending optimization problem id to geocode service web socket ...");
            switch (currentTabId) {
                case TAB_SCAN:
                    totalNumberOfOCRAddresses = bulkGeocodeResponseData.getAddressCount();
                    loadingAddressesProgressDialog.setMax(totalNumberOfOCRAddresses);
                    break;
                case TAB_UPLOAD:
                    totalNumberOfUploadedAddresses = bulkGeocodeResponseData.getAddressCount();
                    loadingAddressesProgressDialog.setMax(totalNumberOfUploadedAddresses);
                    break;
            }
            loadingAddressesProgressDialog.setProgress(0);
            geocodeSocketIO.emit("setopid", bulkGeocodeResponseData.getOptimizationProblemId());
        }
    }

    private void closeGeoCodeSocketIO() {
        // A connected, connecting or reconnecting socket is disconnected and has its listeners
        // removed.
        if (geocodeSocketIO != null) {
            Log.d(TAG, "Closing geocode socket connection");
            geocodeSocketIO.disconnect();
            geocodeSocketIO.off();
        }
    }

    /**
     * Defaults to document type 0 when nothing is stored; only a successful OCR result changes it.
     */
    private int getLastUsedOCRDocumentTypeId() {
        return userPreferenceSettings.getInt("KEY_LAST_USED_OCR_DOCUMENT_TYPE", 0);
    }

    private void saveLastUsedOCRDocumentTypeId(int documentTypeId) {
        userPreferenceSettings.putInt("KEY_LAST_USED_OCR_DOCUMENT_TYPE", documentTypeId);
    }

    /**
     * Only groups with more than one candidate open a chooser; the pick is stored on the group and
     * the list is redrawn.
     */
    private void openUploadTabReviewContextMenu(final AddressList addressList) {
        if (addressList != null && addressList.size() > 1) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setTitle(getString(R.string.select_best_address));
            dialog.setItems(addressList.getItems(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int position) {
                    addressList.setSelectedAddressPosition(position);
                    uploadTabGeocodedAddressAdapter.notifyDataSetChanged();
                }
            });
            dialog.show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 12:
                // The location grant continues the current-location pick only if the full location
                // check also passes, after starting the location sending service.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && VLLocationManager.checkLocationPermission(this)) {
                    startCurrentLocationSendingService();
                    handlePickCurrentAddressClick();
                }
                break;
            case 14:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    handlePickContactAddressButtonClick();
                }
                break;
            case 13:
                // Storage and account results are acted on only on the upload tab, where the
                // pending-request flags were set.
                if (currentTabId == TAB_UPLOAD) {
                    handleReadWritePermissionOnUploadTab();
                }
                break;
            case 16:
                if (currentTabId == TAB_UPLOAD) {
                    handleGetAccountPermissionOnUploadTab();
                }
                break;
            default:
                break;
        }
    }

    /**
     * After a storage grant the pending flows resume in order: local upload, then Drive, then
     * Dropbox. Opening the Drive picker returns early, so a pending Dropbox request waits. A
     * denial clears all three storage flags but leaves the account flags.
     */
    private void handleReadWritePermissionOnUploadTab() {
        if (checkReadWriteExternalStoragePermission(false)) {
            if (isRequestingReadWriteAccessForUpload) {
                isRequestingReadWriteAccessForUpload = false;
                openFileSelectorForUploadingAddresses();
            } else {
                if (isRequestingReadWriteAccessForGoogleDriveImport) {
                    isRequestingReadWriteAccessForGoogleDriveImport = false;
                    if (checkGetAccountPermission(true)) {
                        openGoogleDriveFileSelector();
                        return;
                    } else {
                        isRequestingGetAccountAccessForGoogleDriveImport = true;
                    }
                }
                if (isRequestingReadWriteAccessForDropbox) {
                    isRequestingReadWriteAccessForDropbox = false;
                    if (checkGetAccountPermission(true)) {
                        openDropboxFileSelector();
                    } else {
                        isRequestingGetAccountAccessForDropboxImport = true;
                    }
                }
            }
        } else {
            isRequestingReadWriteAccessForUpload = false;
            isRequestingReadWriteAccessForGoogleDriveImport = false;
            isRequestingReadWriteAccessForDropbox = false;
        }
    }

    /**
     * After an account grant a pending Drive import takes precedence over Dropbox; a denial clears
     * both flags.
     */
    private void handleGetAccountPermissionOnUploadTab() {
        if (checkGetAccountPermission(false)) {
            if (isRequestingGetAccountAccessForGoogleDriveImport) {
                isRequestingGetAccountAccessForGoogleDriveImport = false;
                openGoogleDriveFileSelector();
            } else if (isRequestingGetAccountAccessForDropboxImport) {
                isRequestingGetAccountAccessForDropboxImport = false;
                openDropboxFileSelector();
            }
        } else {
            isRequestingGetAccountAccessForGoogleDriveImport = false;
            isRequestingGetAccountAccessForDropboxImport = false;
        }
    }

    /**
     * Picks the current location when location permission is held; otherwise asks for it, and case
     * 12 of onRequestPermissionsResult continues after a grant.
     */
    final class PickCurrentAddresses implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (VLLocationManager.checkLocationPermission(AddDestinationActivity.this)) {
                handlePickCurrentAddressClick();
            } else {
                requestLocationPermission();
            }
        }
    }
}
