/*
 * Shows one stored note read-only. onCreate first reads the note id from the intent extras and
 * loads the Note from the DBAdapter, then initUi fills the type label, the text and an optional
 * image, so getExtras must run before initUi. An image attachment is downloaded when the note has
 * an upload URL, and onOkHandler then shows it from the returned local path. Without an upload
 * URL, the image is decoded straight from the note's file URL. The attachment layout is hidden in
 * every branch; only the image view changes visibility.
 */
package com.velteza.routeoptimizer.ui.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velteza.routeoptimizer.R;
import com.velteza.routeoptimizer.data.DBAdapter;
import com.velteza.routeoptimizer.data.Note;
import com.velteza.routeoptimizer.lib.service.responsedata.DownloadImageResponseData;
import com.velteza.routeoptimizer.lib.service.responses.ServerResponse;
import com.velteza.routeoptimizer.lib.service.work.Work;
import com.velteza.routeoptimizer.utils.AppUtils;
import com.velteza.routeoptimizer.utils.BitmapUtils;

import java.util.TreeMap;

public class NotePreviewActivity extends BaseActivity {

    private LinearLayout lnrAttachment;
    private ImageView imgContent;
    /**
     * Stays 0 when the intent has no extras, and that 0 is still passed to getNoteById.
     */
    private long noteDatabaseId = 0;
    private Note note;
    private TextView txtContent;
    private TextView txtType;
    /**
     * Maps each activity type key to its display label; configureNoteType fills it from the
     * notes_options array.
     */
    private TreeMap<String, String> noteOptionsMap = new TreeMap<String, String>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.note_preview_activity);

        // Tablets follow the sensor between both landscape directions; phones are locked to
        // portrait.
        if (AppUtils.isTablet(this)) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        getExtras();
        initUi();
        trackScreen();
    }

    private void initUi() {
        txtContent = (TextView) findViewById(R.id.note_preview_activity_content);
        txtType = (TextView) findViewById(R.id.note_preview_activity_type);
        imgContent = (ImageView) findViewById(R.id.note_preview_activity_image);
        lnrAttachment = (LinearLayout) findViewById(R.id.note_preview_activity_attachment_layout);
        // The label map must be filled before the type text is looked up. An activity type that is
        // not among the 21 keys yields null, which leaves the type line blank.
        configureNoteType();

        // With no note found, all views keep their layout defaults.
        if (note != null) {
            txtType.setText(noteOptionsMap.get(note.getActivityType()));
            txtContent.setText(note.getTextContent());

            String uploadPathOrUrl;

            // The upload URL wins over the file URL; for example, an empty upload URL and a file
            // URL ending in .png choose the file URL.
            if (TextUtils.isEmpty(note.getUploadUrl())) {
                uploadPathOrUrl = note.getFileUrl();
            } else {
                uploadPathOrUrl = note.getUploadUrl();
            }

            if (TextUtils.isEmpty(uploadPathOrUrl)) {
                lnrAttachment.setVisibility(View.GONE);
            } else {
                String fileType = AppUtils.checkUploadedFileType(uploadPathOrUrl);

                // The type is compared ignoring case, so png and PNG both count as images; any
                // other type shows no image.
                if (fileType.equalsIgnoreCase("JPG") || fileType.equalsIgnoreCase("JPEG")
                        || fileType.equalsIgnoreCase("GIF") || fileType.equalsIgnoreCase("PNG")) {

                    lnrAttachment.setVisibility(View.GONE);

                    // The upload URL is checked again here because the type check above may have
                    // used either URL.
                    if (!TextUtils.isEmpty(note.getUploadUrl())) {
                        imgContent.setVisibility(View.VISIBLE);
                        // The image arrives later: onOkHandler receives the download response and
                        // draws it.
                        doWork(Work.WORK_DOWNLOAD_IMAGE, note, true);
                    } else {
                        if (!TextUtils.isEmpty(note.getFileUrl()))
                        {
                            imgContent.setVisibility(View.VISIBLE);
                            // Here the file URL is treated as a local path and decoded at once.
                            showBitmap(note.getFileUrl());
                        }
                        else imgContent.setVisibility(View.GONE);
                    }

                } else {
                    lnrAttachment.setVisibility(View.GONE);
                }
            }
        }
    }

    private void getExtras() {
        Intent intent = this.getIntent();
        Bundle extra = intent.getExtras();
        if (extra != null) {
            noteDatabaseId = extra.getLong(NotesActivity.EXTRAS_NOTE_ID, 0);
        }

        note = DBAdapter.getInstance(this).getNoteById(noteDatabaseId);
    }

    @Override
    protected void initGui() {

    }

    @Override
    protected void initValues() {

    }

    @Override
    protected void initListeners() {

    }

    /**
     * Maps activity type keys to labels by array position. notes_options needs its 21 entries
     * in this order, or the lookup throws ArrayIndexOutOfBoundsException.
     */
    private void configureNoteType() {
        String[] notesOptions = getResources().getStringArray(R.array.notes_options);

        noteOptionsMap.put("pickup", notesOptions[0]);
        noteOptionsMap.put("dropoff", notesOptions[1]);
        noteOptionsMap.put("noanswer", notesOptions[2]);
        noteOptionsMap.put("notfound", notesOptions[3]);
        noteOptionsMap.put("notpaid", notesOptions[4]);
        noteOptionsMap.put("paid", notesOptions[5]);
        noteOptionsMap.put("wrongdelivery", notesOptions[6]);
        noteOptionsMap.put("wrongaddressrecipient", notesOptions[7]);
        noteOptionsMap.put("notpresent", notesOptions[8]);
        noteOptionsMap.put("service_rendered", notesOptions[9]);
        noteOptionsMap.put("parts_missing", notesOptions[10]);
        noteOptionsMap.put("follow_up", notesOptions[11]);
        noteOptionsMap.put("left_information", notesOptions[12]);
        noteOptionsMap.put("spoke_with_decision_maker", notesOptions[13]);
        noteOptionsMap.put("spoke_with_decision_influencer", notesOptions[14]);
        noteOptionsMap.put("competitive_account", notesOptions[15]);
        noteOptionsMap.put("scheduled_follow_up_meeting", notesOptions[16]);
        noteOptionsMap.put("scheduled_lunch", notesOptions[17]);
        noteOptionsMap.put("scheduled_product_demo", notesOptions[18]);
        noteOptionsMap.put("scheduled_clinical_demo", notesOptions[19]);
        noteOptionsMap.put("no_opportunity", notesOptions[20]);
    }

    @Override
    public void onOkHandler(ServerResponse response) {
        // Only the image download is handled; responses for other work ids are ignored.
        if (response.getWorkID() == Work.WORK_DOWNLOAD_IMAGE) {
            if (response.getData() != null) {
                DownloadImageResponseData downloadImageResponseData = (DownloadImageResponseData) response.getData();
                // Path and name are joined with no separator added, so a path of /files/ and a
                // name of a.png give /files/a.png.
                String imagePath = downloadImageResponseData.getPath() + downloadImageResponseData.getName();
                showBitmap(imagePath);
            }
        }

    }

    private void showBitmap(String imagePath)
    {
        showProgress();
        // Decodes the image scaled to the display size, on the calling thread, between
        // showProgress and dismissProgress.
        Bitmap b = BitmapUtils.optimizeLocalBitmap(imagePath, AppUtils.getDisplaySize(this).x, AppUtils.getDisplaySize(this).y);
        imgContent.setImageBitmap(b);
        dismissProgress();
    }
}
