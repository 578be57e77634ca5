/*
 * Lets the user edit the custom data fields of one address, using the field building and saving of
 * CustomDataEditBaseActivity. onCreate finds the container and buttons, wires them, reads the
 * address ID, reloads the current route from the database and only then fills the fields, because
 * filling needs the container and the ID. Leaving through either back path asks to save when
 * something changed, and a successful save closes the screen.
 */
package com.velteza.routeoptimizer.ui.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.velteza.routeoptimizer.R;
import com.velteza.routeoptimizer.data.DataProvider;

public class CustomDataEditActivity extends CustomDataEditBaseActivity{

    private Button doneButton;
    private Button backButton;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_custom_edit);
		this.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        initUI();
        setListeners();
        getExtras();
        // Reloaded right before filling, so the fields are filled from the route as stored in the
        // database.
        DataProvider.getInstance().reloadCurrentRouteFromDB();
        populateCustomDataFields();
    }

    @Override
    public void onBackPressed() {
        handleBackNavigation();
    }

    private void initUI() {
        customDataLinearLayout = (LinearLayout) findViewById(R.id.custom_data_container_linear_layout);
        doneButton = (Button) findViewById(R.id.edit_custom_data_done_button);
        backButton = (Button) findViewById(R.id.edit_custom_data_back_button);
	}

    private void setListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                handleBackNavigation();
            }
        });

        doneButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                saveCustomData();
            }
        });
    }

    private void getExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // A missing addressId gives -1; with no extras at all, currentAddressId keeps the base
            // class value.
            currentAddressId = extras.getLong("addressId", -1);
        }
    }

    /**
     * Closes at once when nothing changed; otherwise the warning dialog decides what happens.
     */
    private void handleBackNavigation() {
        boolean wasCustomDataModified = wasCustomDataModified();
        if (wasCustomDataModified) {
            showCustomDataSaveWarning();
        } else {
            finish();
        }
    }

    /**
     * Yes saves and leaves closing to onCustomDataSavedSuccessfully. No closes without saving.
     * Cancel, or dismissing the cancelable dialog, keeps the user editing.
     */
    private void showCustomDataSaveWarning() {
        ContextThemeWrapper ctw = new ContextThemeWrapper(
                this, R.style.MyTheme);
        AlertDialog.Builder builder = new AlertDialog.Builder(ctw);
        builder.setTitle(R.string.warning);
        builder.setMessage(R.string.custom_data_edit_warning);
        builder.setPositiveButton(R.string.ksBtnYes,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        saveCustomData();
                    }
                });
        builder.setNegativeButton(R.string.ksBtnNo,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
        builder.setNeutralButton(R.string.cancel,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        builder.setCancelable(true);
        builder.show();
    }

    @Override
    protected boolean isCustomDataHeaderVisible() {
        return false;
    }

    @Override
    protected void onCustomDataSavedSuccessfully() {
        super.onCustomDataSavedSuccessfully();
        finish();
    }
}
