/*
 * Captures a signature drawn on a gesture overlay and saves it as a PNG with a random UUID name.
 * The file goes in a velteza folder under the app's external files directory. The absolute path
 * goes back to the caller under KEY_SIGNATURE_IMAGE_FILE_PATH. initListeners uses the buttons
 * found in initGui, so initGui must run first.
 */
package com.velteza.routeoptimizer.ui.activities;

import android.content.Intent;
import android.gesture.GestureOverlayView;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Button;

import com.velteza.routeoptimizer.R;
import com.velteza.routeoptimizer.utils.MyLog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.UUID;

public class NoteSignatureActivity extends BaseActivity {
    protected static final String KEY_SIGNATURE_IMAGE_FILE_PATH = "KEY_SIGNATURE_IMAGE_FILE_PATH";
    private static final String TAG = NoteSignatureActivity.class.getSimpleName();
    private GestureOverlayView gestureView;
    private Button clearButton;
    private Button doneButton;

    @Override
    protected void initGui() {
        setContentView(R.layout.activity_note_signature);
        doneButton = (Button) findViewById(R.id.note_signature_done_button);
        clearButton = (Button) findViewById(R.id.note_signature_clear_button);
        gestureView = (GestureOverlayView) findViewById(R.id.note_signature_pad);
    }

    @Override
    protected void initValues() {
    }

    @Override
    protected void initListeners() {
        doneButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                saveSignature();
            }
        });
        clearButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Stops any running fade before clearing, and clear(true) then fades the strokes
                // out.
                gestureView.cancelClearAnimation();
                gestureView.clear(true);
            }
        });

    }

    private void openAddNote() {

    }

    public void saveSignature() {
        try {

            // The drawing cache must be enabled before getDrawingCache returns the drawn strokes.
            gestureView.setDrawingCacheEnabled(true);

            Bitmap signature = Bitmap.createBitmap(gestureView.getDrawingCache());

            String folderName = getExternalFilesDir(null) + File.separator + "velteza";
            File folder = new File(folderName);

            // mkdir creates only this last folder level.
            if (!folder.exists()) folder.mkdir();

            File file = new File(folder, "signature" + UUID.randomUUID() + ".png");
            file.createNewFile();

            FileOutputStream fileOutputStream = new FileOutputStream(file);
            try {
                // PNG is lossless, so the quality value of 100 has no effect.
                signature.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);

                fileOutputStream.flush();
            } finally {
                fileOutputStream.close();
            }

            // The starting intent is reused as the result data.
            Intent data = getIntent();
            data.putExtra(KEY_SIGNATURE_IMAGE_FILE_PATH, file.getAbsolutePath());
            setResult(RESULT_OK, data);

        } catch (Exception e) {
            setResult(RESULT_CANCELED);
            if (e != null) {
                MyLog.error(TAG, e.getMessage());
            }
        }
        finish();
    }
}
