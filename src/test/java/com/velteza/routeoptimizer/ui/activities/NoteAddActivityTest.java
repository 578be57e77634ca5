/*
 * Tests that add notes to a stop through the stop menu of the driver's stops screen and then read
 * them back from the backend store and from the app's notes and preview screens. A note with text,
 * a type and a photo must arrive with the typed contents and an upload whose bytes the preview
 * later downloads into the captured-image folder. An empty note must raise a toast and store
 * nothing, and a signature drawn on NoteSignatureActivity must arrive as a SIGNATURE upload. The
 * takePhoto and sign helpers act in place of the camera app and the finger, and backendNote
 * requires exactly one note on the stop.
 */
package com.velteza.routeoptimizer.ui.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.gesture.GestureOverlayView;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.velteza.routeoptimizer.AppFlow;
import com.velteza.routeoptimizer.R;
import com.velteza.routeoptimizer.data.DBAdapter;
import com.velteza.routeoptimizer.data.DataProvider;
import com.velteza.routeoptimizer.utils.BitmapUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import standin.backend.Store;
import standin.host.AndroidHost;

/**
 * Notes from a stop's menu: a note with text and a photo goes to the backend (work 41)
 * and comes back in the stop's notes list (6) and its preview, whose image is fetched (26); an
 * empty note is refused; a signature note.
 */
@RunWith(RobolectricTestRunner.class)
public class NoteAddActivityTest {

    /**
     * Opened again for each test by openStops(), so a note from one test never shows up in
     * another.
     */
    private MainTabActivity main;

    @Before
    public void openStops() {
        main = AppFlow.openDriversStops();
    }

    @Test
    public void noteWithTextAndPhotoReachesTheBackendAndIsListedAndPreviewed() throws Exception {
        // Picking from the stop's menu also makes that stop the current address, which the next
        // line reads to find the stop on the server.
        NoteAddActivity noteAdd = (NoteAddActivity) AppFlow.pickStopMenuItem(main, 1, AppFlow.MENU_ADD_NOTE);
        long stopId = DataProvider.getInstance().getCurrentAddress().getAddressID();
        ((EditText) noteAdd.findViewById(R.id.inflater_note_dialog_edit)).setText("Left at the back door");
        ((Spinner) noteAdd.findViewById(R.id.inflater_note_dialog_options)).setSelection(12);
        // The photo is written into the file the note screen asked the camera to fill, before the
        // done button is pressed.
        takePhoto(noteAdd);
        noteAdd.findViewById(R.id.inflater_note_dialog_done).performClick();
        // The note screen must finish and hand control back to the same main screen instance.
        assertSame(main, AndroidHost.follow());

        Store.Note sent = backendNote(stopId);
        assertEquals("Left at the back door", sent.contents);
        // Spinner entry 12 must be sent as this activity type.
        assertEquals("left_information", sent.activityType);
        assertEquals("ANY_FILE", sent.uploadType);
        // The note refers to its upload by id; the bytes are kept to compare with what the preview
        // later downloads.
        byte[] photo = AppFlow.backend().store().uploads.get(sent.uploadId).data;
        assertTrue(photo.length > 0);

        NotesActivity notes = (NotesActivity) AppFlow.pickStopMenuItem(main, 1, AppFlow.MENU_SHOW_NOTES);
        // The notes list loads from the server on refresh, so the note sent above shows up only
        // after the pull.
        AppFlow.pullToRefresh((SwipeRefreshLayout) notes.findViewById(R.id.swipe_refresh_layout));
        ListView noteList = (ListView) notes.findViewById(R.id.notes_activity_list);
        assertEquals(1, noteList.getCount());
        assertEquals("Left at the back door", ((TextView) noteList.getAdapter().getView(0, null, noteList)
                .findViewById(R.id.inflater_note_title)).getText().toString());

        noteList.performItemClick(null, 0, 0);
        NotePreviewActivity preview = (NotePreviewActivity) AndroidHost.follow();
        assertEquals("Left at the back door", text(preview, R.id.note_preview_activity_content));
        assertEquals("Left Information", text(preview, R.id.note_preview_activity_type));
        // The preview saves the fetched image under the captured-image path as
        // <uploadId>.<uploadExtension>; comparing bytes proves it is the uploaded photo and not a
        // fresh camera file.
        File fetched = new File(BitmapUtils.getCapturedImagePath(), sent.uploadId + "." + sent.uploadExtension);
        assertArrayEquals(photo, Files.readAllBytes(fetched.toPath()));
        assertNotNull(((ImageView) preview.findViewById(R.id.note_preview_activity_image)).getDrawable());
    }

    @Test
    public void emptyNoteIsRefused() {
        NoteAddActivity noteAdd = (NoteAddActivity) AppFlow.pickStopMenuItem(main, 1, AppFlow.MENU_ADD_NOTE);
        noteAdd.findViewById(R.id.inflater_note_dialog_done).performClick();
        AndroidHost.settle();

        // The done button must be refused with the missing-data toast, leaving the screen open.
        assertEquals(noteAdd.getString(R.string.note_missing_data_warning), ShadowToast.getTextOfLatestToast());
        assertFalse(noteAdd.isFinishing());
        // No temporary note may be stored locally for later sending.
        assertTrue(DBAdapter.getInstance(noteAdd).getTempNotes().isEmpty());
    }

    @Test
    public void signatureNoteReachesTheBackendAsASignature() {
        NoteAddActivity noteAdd = (NoteAddActivity) AppFlow.pickStopMenuItem(main, 1, AppFlow.MENU_ADD_NOTE);
        long stopId = DataProvider.getInstance().getCurrentAddress().getAddressID();
        // The signature button starts NoteSignatureActivity, which follow() returns.
        noteAdd.findViewById(R.id.inflater_note_dialog_signature).performClick();
        NoteSignatureActivity signature = (NoteSignatureActivity) AndroidHost.follow();
        sign((GestureOverlayView) signature.findViewById(R.id.note_signature_pad));
        signature.findViewById(R.id.note_signature_done_button).performClick();
        // Confirming the signature must return to the same note screen, where done then sends the
        // note.
        assertSame(noteAdd, AndroidHost.follow());

        noteAdd.findViewById(R.id.inflater_note_dialog_done).performClick();
        // follow() runs the sending and leaves the note screen; the activity it returns is not
        // needed.
        AndroidHost.follow();

        Store.Note sent = backendNote(stopId);
        assertEquals("SIGNATURE", sent.uploadType);
        assertTrue(AppFlow.backend().store().uploads.get(sent.uploadId).data.length > 0);
    }

    // ------------------------------------------------------

    /** Plays the camera app: it writes a photo into the file the note screen hands it. */
    private static void takePhoto(NoteAddActivity noteAdd) throws Exception {
        noteAdd.findViewById(R.id.inflater_note_dialog_camera).performClick();
        AndroidHost.settle();
        // The camera intent must be taken before the file is written, because the click is what
        // picks the target file name.
        ShadowActivity.IntentForResult camera = shadowOf(noteAdd).getNextStartedActivityForResult();
        try (FileOutputStream out = new FileOutputStream(BitmapUtils.getLastPhotoFullPath())) {
            // A 40 x 30 bitmap compressed as JPEG at quality 90 gives a small file whose bytes are
            // not empty.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The result comes back with an empty Intent, so the note screen has to read the photo
        // from the file it chose, not from the result data.
        shadowOf(noteAdd).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        AndroidHost.settle();
    }

    /** A stroke across the pad. */
    private static void sign(GestureOverlayView pad) {
        long t = SystemClock.uptimeMillis();
        // The stroke starts at (10, 10) on the pad.
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        for (int i = 1; i <= 10; i++) {
            // Step i moves 15 px right and 8 px down every 10 ms, so i = 10 reaches (160, 90) at t
            // + 100.
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 10 + i * 15, 10 + i * 8, 0));
        }
        // The stroke ends where the last move stopped, at (160, 90), 20 ms after it.
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 160, 90, 0));
    }

    private Store.Note backendNote(long stopId) {
        Store.Stop stop = AppFlow.serverStop(stopId);
        // Exactly one note is required, so a duplicate or a note left over from an earlier send
        // fails the test.
        assertEquals(1, stop.notes.size());
        return stop.notes.get(0);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
