/*
 * Lets the user write a note for one route address and save it together with the address's custom
 * data fields. A note holds free text of up to 1000 characters, an activity type chosen in a
 * spinner, and an optional image from the gallery, the camera or a signature screen. onCreate
 * reads the intent extras, stops a second geofence launch for the same address, wires the views
 * and fills the custom data fields. Picker and capture results come back through onActivityResult,
 * which sets the current image or video path and shows a preview. Saving builds a Note from the
 * screen state in getCurrentNote, stores it through DBAdapter, may mark the address as visited and
 * departed, starts SendNoteServiceDeferred and posts a message to CustomHandler, which closes the
 * screen. When the screen is opened from a geofence, the note and the required custom fields must
 * be complete before saving.
 */
package com.velteza.routeoptimizer.ui.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.velteza.routeoptimizer.R;
import com.velteza.routeoptimizer.application.RouteForMeApplication;
import com.velteza.routeoptimizer.data.Address;
import com.velteza.routeoptimizer.data.DBAdapter;
import com.velteza.routeoptimizer.data.DataProvider;
import com.velteza.routeoptimizer.data.Note;
import com.velteza.routeoptimizer.data.Route;
import com.velteza.routeoptimizer.geofence.GeofenceProcessor;
import com.velteza.routeoptimizer.lib.service.responsedata.NoteAddedResponseData;
import com.velteza.routeoptimizer.lib.service.responses.ServerResponse;
import com.velteza.routeoptimizer.lib.service.work.Work;
import com.velteza.routeoptimizer.services.notes.SendNoteServiceDeferred;
import com.velteza.routeoptimizer.services.pusher_notification.PusherNotificationService;
import com.velteza.routeoptimizer.utils.AccountUtils;
import com.velteza.routeoptimizer.utils.AppUsageStatisticsUtils;
import com.velteza.routeoptimizer.utils.AppUtils;
import com.velteza.routeoptimizer.utils.BitmapUtils;
import com.velteza.routeoptimizer.utils.Formatters;
import com.velteza.routeoptimizer.utils.MarkAddressAsDepartedHandler;
import com.velteza.routeoptimizer.utils.MarkAddressAsVisitedHandler;
import com.velteza.routeoptimizer.utils.MyLog;
import com.velteza.routeoptimizer.utils.TextUtil;
import com.velteza.routeoptimizer.utils.VLLocationManager;
import com.velteza.routeoptimizer.views.button.ButtonWithIcon;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

/**
 * currentAddressId, customDataLinearLayout and the custom data helpers are inherited from
 * CustomDataEditBaseActivity. The three init hooks below stay empty, and initUi does the view
 * setup instead.
 */
public class NoteAddActivity extends CustomDataEditBaseActivity {

    // =================================================================================================================
    // Constants
    static final String TAG = NoteAddActivity.class.getSimpleName();
    // =================================================================================================================
        
    public static final int REQUEST_SELECT_IMAGE_OR_VIDEO_FROM_GALLERY = 300;
    /**
     * The request codes are passed to startActivityForResult and matched in onActivityResult, so
     * all three must stay distinct.
     */
    public static final int REQUEST_TAKE_IMAGE_FROM_CAMERA = 301;
    public static final int REQUEST_TAKE_SIGNATURE = 302;
    /**
     * These are the message codes posted to CustomHandler. Both codes end by finishing the screen.
     */
    private static final int SAVE_NOTE_FAILED = 0;
    private static final int SAVE_NOTE_SUCCESS = 1;

    /**
     * These activity types, together with an attached image, let
     * markAddressAsVisitedDepartedIfNecessary mark the address.
     */
    private static final String PICKUP_OCCURED_NOTE_TYPE = "pickup";
    private static final String DROP_OFF_NOTE_TYPE = "dropoff";

    private static final int LOCAL_NOTE_SERVER_ID = -1;

    // =================================================================================================================
    // Intent Keys
    public static final String INTENT_KEY_OPENED_FROM_GEOFENCE = "INTENT_KEY_OPENED_FROM_GEOFENCE";
    /**
     * Both flags are read in getExtras and default to false when the extra is absent.
     */
    public static final String INTENT_KEY_OPENED_FROM_GEOFENCE_NOTIFICATION = "INTENT_KEY_OPENED_FROM_GEOFENCE_NOTIFICATION";
    // =================================================================================================================
    // init data
    private final int maxSymbols = 1000;

    /**
     * Mirrors the EditText content and is refreshed on every text change, so getCurrentNote can
     * read it without touching the view.
     */
    private String currentText = "";
    /**
     * Set by a gallery, camera or signature result. previewPhoto sets it to null when the picture
     * has to be loaded through the intent data instead of a local path.
     */
    String currentImagePath = "";

    /**
     * Filled on a background thread by loadDestinationName. It stays null if the id is -1 or the
     * lookup has not finished, so getCurrentNote passes it through TextUtil.getNonNullText.
     */
    private String destinationName;
    /**
     * Set only for gallery picks whose URI contains "/video". previewVideo plays it.
     */
    private String currentVideoPath = "";
    /**
     * Holds the spinner position and is used as the key into noteOptionsMap. The default 0 maps to
     * "pickup".
     */
    private int currentNoteOption = 0;

    // =================================================================================================================
    // Helper fields
    private boolean isOpenedFromGeofence;
    private boolean isOpenedFromGeofenceNotification;
    /**
     * Reset to false at the start of every activity result, including cancelled ones. It becomes
     * true only after a successful signature result.
     */
    private boolean isEsignatureNote;
    /**
     * This is static, so it outlives each screen instance. It holds the address id of the last
     * geofence launch, and 0 means none yet. Within this class it is set in
     * closeScreenIfItIsDuplicatedDueToGeofence and cleared in onDestroy by the screen that set it.
     */
    private static long lastOpenedAddressIdDueToGeofence = 0;
    /**
     * True only on the screen instance that wrote lastOpenedAddressIdDueToGeofence, so a duplicate
     * screen closing does not clear the id.
     */
    private boolean isRecordedGeofenceScreen = false;

    // =================================================================================================================
    // Views
    private RelativeLayout headerRelativeLayout;
    private ScrollView mainScrollView;
    private TextView txtCounter;
    private EditText editNote;
    private ButtonWithIcon takeImage;
    private ButtonWithIcon capturePhoto;
    private ButtonWithIcon signatureButton;
    private Button doneBtn;
    private Button backBtn;
    private ImageView photoPreview;
    private VideoView videoPreview;
    private Spinner spinnerOptions;
    // =================================================================================================================
    // Other fields
    File currentImageFile;
    private ProgressDialog progress;
    /**
     * The handler is created while the activity is constructed on the main thread, so
     * handleMessage runs on the UI thread and may touch views.
     */
    private CustomHandler handler = new CustomHandler();
    /**
     * Maps spinner positions to the activity type strings stored in the note. It is filled in
     * initSpinnerOptions.
     */
    private TreeMap<Integer, String> noteOptionsMap = new TreeMap<>();
    private MarkAddressAsVisitedHandler markAddressAsVisitedHandler = new MarkAddressAsVisitedHandler();
    private MarkAddressAsDepartedHandler markAddressAsDepartedHandler = new MarkAddressAsDepartedHandler();
    /**
     * The keyboard listener keeps the last seen keyboard state and the amount the scroll view was
     * shrunk by. That stored amount lets the scroll view grow back by exactly the same pixels when
     * the keyboard hides.
     */
    private boolean isKeyboardHidden = true;
    private int reduceHeight = 0;

    // =================================================================================================================
    // Overridden Methods

    @Override
    protected void initGui() {
        // Do nothing here - this class uses custom layout.
    }

    @Override
    protected void initValues() {
        // Do nothing here - this class uses custom layout.
    }

    @Override
    protected void initListeners() {
        // Do nothing here - this class uses custom layout.
    }


    /**
     * The order of steps matters here. getExtras must run before loadDestinationName and the
     * geofence checks because they read currentAddressId and the opened-from flags. initUi must
     * run before populateCustomDataFields, which needs customDataLinearLayout.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The request-code-13 branch of onRequestPermissionsResult finishes the screen if a later
        // check of this permission still fails.
        this.checkReadWriteExternalStoragePermission(true);

        setContentView(R.layout.inflater_note_dialog);

        this.isEsignatureNote = false;

        this.getExtras();

        loadDestinationName();

        // finish() does not return from onCreate, so the remaining setup still runs on a duplicate
        // screen before the system closes it.
        closeScreenIfItIsDuplicatedDueToGeofence();

        this.resetBackgroundGeofenceEventIfNecessary();

        initUi();

        trackScreen();

        // Reloading the route from the database lets getCurrentNote and the address marking see
        // data that background geofence handling may have changed. The geofence notification is
        // cancelled because this screen now answers it.
        if (this.isOpenedFromGeofence) {
            DataProvider.getInstance().reloadCurrentRouteFromDB();
            cancelGeofenceNotification();
        }

        populateCustomDataFields();

        // Full screen and keep-screen-on are applied only when the user may not leave the screen
        // without adding a note.
        setFullScreenModeIfNecessary();
        setKeepScreenOnIfNecessary();
    }

    
    @Override
    protected void onDestroy() {
        // The static id is cleared only by the screen that recorded it, and only while it still
        // holds this address. A duplicate screen that finished early leaves it in place.
        if (isRecordedGeofenceScreen && lastOpenedAddressIdDueToGeofence == currentAddressId) {
            lastOpenedAddressIdDueToGeofence = 0;
        }
        super.onDestroy();
    }

    private void getExtras() {
        Bundle extras = this.getIntent().getExtras();
        if(null != extras) {
            // A missing id becomes -1, which loadDestinationName skips. When there are no extras
            // at all, every field keeps its initial value.
            this.currentAddressId = extras.getLong("addressId", -1);
            this.isOpenedFromGeofence = extras.getBoolean(INTENT_KEY_OPENED_FROM_GEOFENCE, false);
            this.isOpenedFromGeofenceNotification = extras.getBoolean(INTENT_KEY_OPENED_FROM_GEOFENCE_NOTIFICATION, false);
        }
    }


    /**
     * Handles only notification launches, and only when the application's pending geofence address
     * id matches this screen's id as a string (for example, id 42 must match "42"). Otherwise the
     * pending event is left unhandled.
     */
    private void resetBackgroundGeofenceEventIfNecessary() {


        if (this.isOpenedFromGeofenceNotification) {
            String addressId = RouteForMeApplication.getInstance().getGeofenceTriggeredAddressId();
            if (addressId == null || ! addressId.equals(String.valueOf(this.currentAddressId))) {
                return;
            }
            RouteForMeApplication.getInstance().markBackgroundGeofenceEventAsHandled();
        }
    }


    public void initUi() {

        // get UI references
        headerRelativeLayout = (RelativeLayout) findViewById(R.id.note_add_header_relative_layout);
        mainScrollView = (ScrollView) findViewById(R.id.note_add_scroll_view);
        customDataLinearLayout = (LinearLayout) findViewById(R.id.note_custom_data_container_linear_layout);
        txtCounter = (TextView) findViewById(R.id.inflater_note_dialog_symbol_counter);
        editNote = (EditText) findViewById(R.id.inflater_note_dialog_edit);
        takeImage = (ButtonWithIcon) findViewById(R.id.inflater_note_dialog_gallery);
        capturePhoto = (ButtonWithIcon) findViewById(R.id.inflater_note_dialog_camera);
        signatureButton = (ButtonWithIcon) findViewById(R.id.inflater_note_dialog_signature);
        doneBtn = (Button) findViewById(R.id.inflater_note_dialog_done);
        backBtn = (Button) findViewById(R.id.inflater_note_dialog_back);
        photoPreview = (ImageView) findViewById(R.id.inflater_note_dialog_photo_preview);
        videoPreview = (VideoView) findViewById(R.id.inflater_note_dialog_video_preview);
        spinnerOptions = (Spinner) findViewById(R.id.inflater_note_dialog_options);


        if (!AppUtils.isCameraAvailable(this)) {
            capturePhoto.setEnabled(false);
        }

        initSpinnerOptions();

        capturePhoto.setEnabled(AppUtils.isCameraAvailable(this));

        // The counter shows the characters left. LengthFilter caps input at maxSymbols, so the
        // counter cannot drop below zero; for example, 250 typed characters show 750.
        txtCounter.setText(String.valueOf(maxSymbols));
        editNote.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxSymbols)});
        editNote.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                currentText = editNote.getText().toString();
                txtCounter.setText(String.valueOf(maxSymbols - currentText.length()));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        takeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AppUsageStatisticsUtils.recordEvent("Choose Picture from Gallery for Note");

                Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
                photoPickerIntent.setType("image/*");
                startActivityForResult(photoPickerIntent, REQUEST_SELECT_IMAGE_OR_VIDEO_FROM_GALLERY);

            }
        });

        capturePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Capture starts only when the permission check passes. Otherwise the
                // request-code-15 branch of onRequestPermissionsResult retries it after the user
                // answers.
                if (checkCaptureImagePermission(true)) handleCaptureImageClick();
            }
        });

        backBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                handleBackNavigation();
            }

        });

        doneBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                saveNoteAndCustomData();
            }

        });

        setSignatureButtonClickListener();

        setKeyboardListener();

    }

    /**
     * Creates the capture folder if needed and an empty file named by BitmapUtils.getPictureName.
     * It then passes that file as a FileProvider content URI in EXTRA_OUTPUT so the camera app
     * writes the photo there. onActivityResult later reads the photo from
     * BitmapUtils.getLastPhotoFullPath, not from this local variable.
     */
    private void handleCaptureImageClick() {

        AppUsageStatisticsUtils.recordEvent("Take Picture for Note");

        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        File folder = new File(BitmapUtils.getCapturedImagePath());
        if (!folder.exists()) {
            folder.mkdirs();
        }

        // ---

        File file = null;

        try {
            file = new File(BitmapUtils.getCapturedImagePath() + "/" + BitmapUtils.getPictureName());
            Log.i(TAG, "Preparing image file: " + file);
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // ---

        Uri outputFileUri = FileProvider.getUriForFile(this, "com.gps4me.provider",file);

        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
        startActivityForResult(takePictureIntent, REQUEST_TAKE_IMAGE_FROM_CAMERA);
    }

    /**
     * For geofence launches, an incomplete note or a missing required custom field stops the save
     * with a toast. For other launches, saveNote shows its own toast on an incomplete note, and
     * saveCustomData still runs in that case.
     */
    private void saveNoteAndCustomData() {

        Note note = getCurrentNote();

        if (isOpenedFromGeofence && ! note.isNoteComplete()) {
            showNoteDataMissingWarning();
            return;
        }

        if (isOpenedFromGeofence) {
            Map<String, String> customDataMap = extractCustomDataMapFromUI();
            boolean isCustomDataValid = areAllRequiredFieldsCompleted(customDataMap);
            if (!isCustomDataValid) {
                showRequiredCustomFieldsWarningToast();
                return;
            }
        }

        saveNote();
        saveCustomData();

    }

    /**
     * Started after each local save, so the note is sent by the service rather than by this
     * screen.
     */
    private void startNoteSenderService(){
        Intent intentAlarm = new Intent(this, SendNoteServiceDeferred.class);
        startService(intentAlarm);
    }

    private void setSignatureButtonClickListener() {
        signatureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUsageStatisticsUtils.recordEvent("Note Signature");
                openSignatureScreen();
            }
        });
    }

    /**
     * The result returns under REQUEST_TAKE_SIGNATURE with the image path in the
     * KEY_SIGNATURE_IMAGE_FILE_PATH extra.
     */
    private void openSignatureScreen() {
        Intent signatureIntent = new Intent(this, NoteSignatureActivity.class);
        startActivityForResult(signatureIntent, REQUEST_TAKE_SIGNATURE);
    }

    /**
     * Only WORK_ADD_NOTE responses are handled. A server id of -1 posts a failure. Any other id
     * rebuilds the note from the current screen state, stores it with that id and may mark the
     * address, then posts a success.
     */
    @Override
    public void onOkHandler(ServerResponse data) {

        switch (data.getWorkID()) {
            case Work.WORK_ADD_NOTE:
                NoteAddedResponseData noteAddedResponseData = (NoteAddedResponseData) data.getData();
                MyLog.info(TAG, "Note id from the server: " + noteAddedResponseData.getNoteServerId());
                    long noteId = noteAddedResponseData.getNoteServerId();
                    if (noteId != -1) {
                        Note note = getCurrentNote();
                        note.setId(noteId);
                        DBAdapter.getInstance(this).addNote(note);
                        markAddressAsVisitedDepartedIfNecessary(note);
                        handler.sendEmptyMessage(SAVE_NOTE_SUCCESS);
                    } else {
                        handler.sendEmptyMessage(SAVE_NOTE_FAILED);
                    }
                break;
        }

    }

    /**
     * The map keys are spinner positions, so the entries must follow the order of
     * R.array.notes_options. Adding or reordering an array item needs the same change here.
     */
    private void initSpinnerOptions() {
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.notes_options, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        noteOptionsMap.put(0, PICKUP_OCCURED_NOTE_TYPE); // item order in the list
        noteOptionsMap.put(1, DROP_OFF_NOTE_TYPE);
        noteOptionsMap.put(2, "noanswer");
        noteOptionsMap.put(3, "notfound");
        noteOptionsMap.put(4, "notpaid");
        noteOptionsMap.put(5, "paid");
        noteOptionsMap.put(6, "wrongdelivery");
        noteOptionsMap.put(7, "wrongaddressrecipient");
        noteOptionsMap.put(8, "notpresent");
        noteOptionsMap.put(9, "service_rendered");
        noteOptionsMap.put(10, "parts_missing");
        noteOptionsMap.put(11, "follow_up");
        noteOptionsMap.put(12, "left_information");
        noteOptionsMap.put(13, "spoke_with_decision_maker");
        noteOptionsMap.put(14, "spoke_with_decision_influencer");
        noteOptionsMap.put(15, "competitive_account");
        noteOptionsMap.put(16, "scheduled_follow_up_meeting");
        noteOptionsMap.put(17, "scheduled_lunch");
        noteOptionsMap.put(18, "scheduled_product_demo");
        noteOptionsMap.put(19, "scheduled_clinical_demo");
        noteOptionsMap.put(20, "no_opportunity");

        // The map is filled even when the spinner is missing. In that case currentNoteOption stays
        // 0 and every note gets "pickup".
        if (spinnerOptions != null) {
            spinnerOptions.setAdapter(adapter);
            spinnerOptions.setOnItemSelectedListener(
                    new AdapterView.OnItemSelectedListener() {
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            currentNoteOption = position;
                        }

                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                    });
        }
    }

    /**
     * Builds a fresh Note from the screen state on each call, so back navigation, saving and the
     * server response each see the values at that moment. The current route is dereferenced
     * directly, so a route must be loaded. The latitude and longitude stay unset when no location
     * is known.
     */
    private Note getCurrentNote() {

        Route route = DataProvider.getInstance().getCurrentRoute();
        String rid = route.getRouteId();

        String routeName = DataProvider.getInstance().getCurrentRouteName();
        // createInstance runs before getInstance so the location manager exists even if no other
        // code has created it yet.
        VLLocationManager.createInstance(RouteForMeApplication.getInstance());
        Location location = VLLocationManager.getInstance().getCurLocation();
        Note note = new Note();
        note.setRouteId(rid);
        note.setAddressId(currentAddressId);
        note.setContent(currentText);
        note.setActivityType(noteOptionsMap.get(currentNoteOption));
        note.setImageFile(currentImageFile);
        note.setFileUrl(currentImagePath);

        if (location != null) {
            note.setDeviceLatitude(String.valueOf(location.getLatitude()));
            note.setDeviceLongitude(String.valueOf(location.getLongitude()));
        }
        note.setDeviceLocalTime(Formatters.getFormattedCurrentTime());
        // An id of -1 marks a note that has no server id yet. onOkHandler replaces it with the id
        // returned by the server.
        note.setId(-1);
        note.setSignatureNote(isEsignatureNote);
        note.setRouteName(routeName);
        note.setDestinationName(TextUtil.getNonNullText(destinationName));

        return note;
    }

    /**
     * Marks the address only when all of these hold: the note has an image, its type is pickup or
     * dropoff, the current address is the note's address, and the address sequence is not "0".
     * Each of visited and departed is marked only if not already set; for example, a visited but
     * not departed address gets only the departed mark. The method returns true when either mark
     * was attempted, even if the handler reported failure, and returns false with a toast when
     * there is no location.
     */
    private boolean markAddressAsVisitedDepartedIfNecessary(Note note) {
        boolean isMarkPerformed = false;

        if ((note != null)
                && (note.hasImage())
                && ((PICKUP_OCCURED_NOTE_TYPE.equals(note.getActivityType())) || (DROP_OFF_NOTE_TYPE.equals(note.getActivityType())))) {

            Address address = DataProvider.getInstance().getCurrentAddress();
            if ((address != null) && (address.getAddressID() == note.getAddressId()) && (!"0".equals(address.getSequence()))) {
                Location location = VLLocationManager.getInstance().getCurLocation();
                if (location == null) {
                    Toast.makeText(this, R.string.error_no_location_found_mark_as_visited_departed, Toast.LENGTH_LONG).show();
                    isMarkPerformed = false;
                } else {
                    boolean isAddressVisited = address.isVisited();
                    boolean isAddressDeparted = address.isDeparted();
                    if (!isAddressVisited) {
                        if (markAddressAsVisitedHandler.mark(address, this, null, location)) {
                            Toast.makeText(this, R.string.your_address_has_been_marked_as_visited, Toast.LENGTH_LONG).show();
                        }
                        isMarkPerformed = true;
                    }
                    if (!isAddressDeparted) {
                        if (markAddressAsDepartedHandler.mark(address, this, null, location)) {
                            Toast.makeText(this, R.string.your_address_has_been_marked_as_departed, Toast.LENGTH_LONG).show();
                        }
                        isMarkPerformed = true;
                    }
                }
            }
        }

        return isMarkPerformed;
    }

    /**
     * Clearing the signature flag first means only a successful signature result can leave it
     * true.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        this.isEsignatureNote = false;

        // Gallery selection result
        if (requestCode == REQUEST_SELECT_IMAGE_OR_VIDEO_FROM_GALLERY && resultCode == RESULT_OK) {
            Uri selectedMedia = data.getData();
            if (selectedMedia != null) {
                // Video is detected only by the "/video" substring in the URI text.
                boolean isVideo = (selectedMedia.toString()).contains("/video");

                String[] filePathColumn = {MediaStore.MediaColumns.DATA};

                // Asks the content resolver for the DATA column to get a file path. The finally
                // block closes the cursor even if reading it throws.
                Cursor imageCursor = this.getContentResolver().query(selectedMedia, filePathColumn, null, null, null);
                String mediaPath = null;
                if (imageCursor != null) {
                    try {
                        if (imageCursor.moveToFirst()) {
                            int columnIndex = imageCursor.getColumnIndex(filePathColumn[0]);
                            if (columnIndex != -1) {
                                mediaPath = imageCursor.getString(columnIndex);
                            }
                        }
                    } finally {
                        imageCursor.close();
                    }
                }
                // previewPhoto falls back to loading through the intent data when decoding this
                // string as a local file returns null.
                if (mediaPath == null) {
                    // Without a file path the picked item is read through its URI.
                    mediaPath = selectedMedia.toString();
                }

                if (isVideo) {
                    this.currentVideoPath = mediaPath;
                    previewVideo(data);

                } else {
                    currentImagePath = mediaPath;
                    previewPhoto(data);
                }
            }
        }

        // Camera capture result
        if (requestCode == REQUEST_TAKE_IMAGE_FROM_CAMERA && resultCode == RESULT_OK) {
            // The media scan broadcast makes the new photo visible to gallery apps.
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);

            this.currentImagePath = BitmapUtils.getLastPhotoFullPath();
            File f = new File(this.currentImagePath);
            Uri contentUri = Uri.fromFile(f);
            mediaScanIntent.setData(contentUri);
            this.sendBroadcast(mediaScanIntent);

            // The photo is scaled to the display size before preview to limit memory use.
            Bitmap bitmap = BitmapUtils.optimizeLocalBitmap(BitmapUtils.getLastPhotoFullPath(),
                    AppUtils.getDisplaySize(this).x, AppUtils.getDisplaySize(this).y);

            if (bitmap != null) {
                photoPreview.setImageBitmap(bitmap);
            } else {
                Toast.makeText(this, R.string.error_preview_photo, Toast.LENGTH_LONG).show();
            }
        }

        // Signature drawing result
        if (requestCode == REQUEST_TAKE_SIGNATURE && resultCode == RESULT_OK) {
            this.isEsignatureNote = true;
            currentImagePath = data.getStringExtra("KEY_SIGNATURE_IMAGE_FILE_PATH");
            previewPhoto(data);
        }
    }

    public void onBackPressed() {
        handleBackNavigation();
    }

    /**
     * Tries to decode currentImagePath first. If that returns null, it loads the bitmap through
     * the intent data, sets the path to null and writes the bitmap to currentImageFile in the
     * background, so the note then carries a file instead of a path.
     */
    private void previewPhoto(Intent data) {
        photoPreview.setVisibility(View.VISIBLE);
        videoPreview.setVisibility(View.GONE);

        Bitmap bitmap = BitmapUtils.optimizeLocalBitmap(currentImagePath,
                AppUtils.getDisplaySize(this).x, AppUtils.getDisplaySize(this).y);

        if (bitmap == null) // web images
        {
            bitmap = BitmapUtils.optimizeBitmapFromWeb(this, data,
                    AppUtils.getDisplaySize(this).x, AppUtils.getDisplaySize(this).y);

            currentImagePath = null;

            if (bitmap != null) {
                updateCurrentImageFile(bitmap);
            }
        }

        if (bitmap != null) {
            photoPreview.setImageBitmap(bitmap);
        }
        else {
            Toast.makeText(this, R.string.error_preview_photo, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * setZOrderOnTop places the video surface above the window so it is not hidden behind other
     * views.
     */
    private void previewVideo(Intent data) {
        photoPreview.setVisibility(View.GONE);
        videoPreview.setVisibility(View.VISIBLE);
        videoPreview.setMediaController(new MediaController(this));

        videoPreview.setVideoPath(currentVideoPath);
        videoPreview.requestFocus();
        videoPreview.start();
        videoPreview.setZOrderOnTop(true);
    }

    /**
     * currentImageFile stays unchanged until the background task finishes writing the bitmap.
     */
    private void updateCurrentImageFile(final Bitmap bitmap) {
        new AsyncTask<Object, Object, Object>() {

            @Override
            protected Object doInBackground(Object... params) {
                // create a file from bitmap
                currentImageFile = BitmapUtils.saveBitmapToFile(bitmap, "/image_old");
                return null;
            }

            @Override
            protected void onPostExecute(Object result) {
            }
        }.execute();
    }

    // =================================================================================================================
    // Warnings
    private void showNoteSaveWarning() {
        // Yes runs the full save, No closes the screen without saving, and Cancel keeps the user
        // on the screen.
        Context contextThemeWrapper = new ContextThemeWrapper(this, R.style.MyTheme);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(contextThemeWrapper);
        alertDialogBuilder.setTitle(R.string.warning);
        alertDialogBuilder.setMessage(R.string.note_save_warning);
        alertDialogBuilder.setPositiveButton(R.string.ksBtnYes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                saveNoteAndCustomData();
            }
        });

        alertDialogBuilder.setNegativeButton(R.string.ksBtnNo, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                finish();
            }
        });

        alertDialogBuilder.setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // do nothing
            }
        });

        alertDialogBuilder.setCancelable(true);
        alertDialogBuilder.show();
    }

    /**
     * The dialog offers only OK, so the user stays on the screen to add the note.
     */
    private void showMandatoryNoteAddWarning() {
        Context contextThemeWrapper = new ContextThemeWrapper(this, R.style.MyTheme);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(contextThemeWrapper);
        alertDialogBuilder.setTitle(R.string.warning);
        alertDialogBuilder.setMessage(R.string.mandatory_note_warning);
        alertDialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // do nothing
            }
        });

        alertDialogBuilder.setCancelable(true);
        alertDialogBuilder.show();
    }

    // =================================================================================================================
    // Dialogs
    private void handleBackNavigation() {
        if (isUserBlockedToExitScreenWithoutAddingNote()) {
            showMandatoryNoteAddWarning();
        } else {
            Note note = getCurrentNote();
            if (note.isNoteComplete()) {
                showNoteSaveWarning();
            } else {
                finish();
            }
        }
    }


    /**
     * Stores the note locally and, when it is complete, posts SAVE_NOTE_SUCCESS, which finishes
     * the screen. The returned completeness is ignored by the caller here.
     */
    private boolean saveNote() {

        Note note = getCurrentNote();
        boolean isNoteComplete = note.isNoteComplete();
        if (isNoteComplete) {
            DBAdapter.getInstance(this).addNote(note);
            markAddressAsVisitedDepartedIfNecessary(note);
            handler.sendEmptyMessage(SAVE_NOTE_SUCCESS);
            startNoteSenderService();
            AppUsageStatisticsUtils.recordEvent("Add Note");
        } else {
            showNoteDataMissingWarning();
        }
        return isNoteComplete;
    }


    private void showNoteDataMissingWarning() {
        Toast.makeText(this, R.string.note_missing_data_warning, Toast.LENGTH_LONG).show();
    }


    /**
     * Blocking applies only when both hold: the screen came from a geofence and AccountUtils
     * reports a sub-user driver account.
     */
    private boolean isUserBlockedToExitScreenWithoutAddingNote() {
        return (this.isOpenedFromGeofence && AccountUtils.isAccountSubUserDriver());
    }

    private void setFullScreenModeIfNecessary() {
        if (isUserBlockedToExitScreenWithoutAddingNote()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    private void setKeepScreenOnIfNecessary() {
        if (isUserBlockedToExitScreenWithoutAddingNote()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Called only from the success branch of CustomHandler, so the mandatory-note alarm keeps
     * running until a note is saved.
     */
    private void stopGeofenceAlarmIfNecessary(){
        GeofenceProcessor.getInstance().pauseAlarmAboutMandatoryNote();
    }


    @Override
    protected boolean isCustomDataHeaderVisible() {
        return true;
    }


    /**
     * On each layout pass, the listener compares the visible frame height with the root view
     * height, and a ratio above 0.8 counts as keyboard hidden. For example, a root of 2000 px with
     * 1200 px visible gives 0.6, so the keyboard counts as shown and the scroll view shrinks by
     * 800 px. When the keyboard hides, it grows back by the stored 800 px. The animation runs only
     * when the state changes.
     */
    private void setKeyboardListener() {

        final View activityRootView = getWindow().getDecorView();
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                activityRootView.getWindowVisibleDisplayFrame(r);

                int screenVisibleHeight = r.bottom - r.top;
                int screenHeight = activityRootView.getHeight();

                double keypadHeightRatio = (double) screenVisibleHeight / screenHeight;

                // 0.8 ratio is perhaps enough to determine keypad height.
                boolean isKeyboardHiddenTemp = false;
                if (keypadHeightRatio > 0.8)
                    isKeyboardHiddenTemp = true;

                int height = mainScrollView.getMeasuredHeight();

                int toHeight = 0;
                if (isKeyboardHiddenTemp != isKeyboardHidden) {

                    isKeyboardHidden = isKeyboardHiddenTemp;
                    if (isKeyboardHidden == false) {
                        reduceHeight = screenHeight - screenVisibleHeight;
                        toHeight = height - reduceHeight;

                    } else {
                        toHeight = height + reduceHeight;

                    }

                    final ShowAnimation showAnimation = new ShowAnimation(mainScrollView, toHeight, height);

                    showAnimation.setDuration(400);
                    showAnimation.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {

                            // After the scroll view grows back, it scrolls to the top.
                            if (showAnimation != null && showAnimation.isScrollViewExpanding()) {
                                mainScrollView.smoothScrollTo(0, 0);
                            }
                        }
                    });

                    mainScrollView.startAnimation(showAnimation);

                }
            }

        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Request code 15 retries the capture once the permission check passes.
        if (requestCode == 15) {
            if (checkCaptureImagePermission(false)) handleCaptureImageClick();
        }

        // Request code 13 closes the screen if the storage permission is still missing.
        if (requestCode == 13) {
            if (!checkReadWriteExternalStoragePermission(false)) finish();
        }
    }

    private void cancelGeofenceNotification() {
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE))
                .cancel(PusherNotificationService.GEOFENCE_NOTIFICATION_ID);
    }


    /**
     * Because the id is static, a second geofence launch for the same address finishes at once
     * instead of stacking another screen. A first launch records the address and marks this
     * instance as the one that must clear it.
     */
    private void closeScreenIfItIsDuplicatedDueToGeofence() {

        if (isOpenedFromGeofence) {
            if ((lastOpenedAddressIdDueToGeofence != 0) && (lastOpenedAddressIdDueToGeofence == currentAddressId)) {
                lastOpenedAddressIdDueToGeofence = currentAddressId;
                finish();
                return;
            }
            lastOpenedAddressIdDueToGeofence = currentAddressId;
            isRecordedGeofenceScreen = true;
        }
    }

    /**
     * The database lookup runs on a separate thread, and its result is written straight into
     * destinationName.
     */
    private void loadDestinationName() {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                if (currentAddressId != -1) {
                    destinationName = DBAdapter.getInstance(NoteAddActivity.this).getDestinationNameById(String.valueOf(currentAddressId));
                }
            }
        });
        t.start();
    }

    // =================================================================================================================
    // Animation

    private class ShowAnimation extends Animation {

        private View view;
        private int originalHeight;
        private int heightDifference;

        /**
         * Stores the start height and the signed change. applyTransformation interpolates between
         * them; for example, going from 1500 to 700 gives a change of -800, so the view is 1100 px
         * at the halfway point.
         */
        public ShowAnimation(View view, int toHeight, int fromHeight) {
            this.view = view;
            this.originalHeight = fromHeight;
            this.heightDifference = toHeight - fromHeight;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {

            // The header is pinned to the top on every frame while the scroll view height changes.
            headerRelativeLayout.setTop(0);
            // size change
            view.getLayoutParams().height = (int) (originalHeight + (heightDifference * interpolatedTime));
            view.requestLayout();
        }

        public void initialize(int width, int height, int parentWidth, int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
        }

        /**
         * Returning true tells the animation framework that this animation changes the view's
         * size.
         */
        public boolean willChangeBounds() {
            return true;
        }

        /**
         * A positive change means the view is growing back, which happens when the keyboard hides.
         */
        public boolean isScrollViewExpanding() {
            return heightDifference > 0;
        }
    }

    // =================================================================================================================

    @SuppressLint("HandlerLeak")
    private class CustomHandler extends Handler {

        /**
         * Dismisses the progress dialog if it is showing, then finishes the screen for both codes.
         * Success also pauses the geofence alarm and returns RESULT_OK, while failure returns
         * RESULT_CANCELED.
         */
        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);

            if (progress != null && progress.isShowing()) {
                progress.dismiss();
            }

            switch (msg.what) {
                case SAVE_NOTE_SUCCESS:
                    stopGeofenceAlarmIfNecessary();
                    Toast.makeText(NoteAddActivity.this, getString(R.string.ksMsgNoteAdded), Toast.LENGTH_LONG).show();
                    NoteAddActivity.this.setResult(Activity.RESULT_OK);
                    NoteAddActivity.this.finish();
                    break;

                case SAVE_NOTE_FAILED:
                    Toast.makeText(NoteAddActivity.this, getString(R.string.ksMsgNoteAddError), Toast.LENGTH_LONG).show();
                    NoteAddActivity.this.setResult(Activity.RESULT_CANCELED);
                    NoteAddActivity.this.finish();
                    break;
            }
        }
    }

}
