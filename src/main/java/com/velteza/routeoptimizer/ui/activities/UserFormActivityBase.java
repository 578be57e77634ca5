package com.velteza.routeoptimizer.ui.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.velteza.routeoptimizer.R;
import com.velteza.routeoptimizer.data.User;
import com.velteza.routeoptimizer.lib.service.requestdata.AddEditSubUserRequestData;
import com.velteza.routeoptimizer.lib.service.responses.ServerResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This is the base class for user form activities. It contains most of the necessary code for
 * creating the user form views and handling user interaction with the created views.
 */
public abstract class UserFormActivityBase extends BaseActivity {
    /**
     * Key of the serialized User extra that initValues reads from the starting intent.
     */
    public static final String INTENT_KEY_USER = "INTENT_KEY_USER";

    /**
     * Every role string in these arrays must be a key of userRoleMap, or populateUserTypeSpinner
     * fails when unboxing a missing resource ID.
     */
    protected String[] ACCOUNT_OWNER_SUBUSERS = {"SUB_ACCOUNT_ADMIN", "SUB_ACCOUNT_REGIONAL_MANAGER",
            "SUB_ACCOUNT_DISPATCHER", "SUB_ACCOUNT_PLANNER", "SUB_ACCOUNT_DRIVER", "SUB_ACCOUNT_ANALYST"};

    protected String[] ADMINISTRATOR_SUBUSERS = {"SUB_ACCOUNT_REGIONAL_MANAGER",
            "SUB_ACCOUNT_DISPATCHER", "SUB_ACCOUNT_PLANNER", "SUB_ACCOUNT_DRIVER", "SUB_ACCOUNT_ANALYST"};

    protected String[] ROUTE_PLANNER_SUBUSERS = {"SUB_ACCOUNT_DRIVER"};

    protected String[] DISPATCHER_SUBUSERS = {"SUB_ACCOUNT_PLANNER", "SUB_ACCOUNT_DRIVER", "SUB_ACCOUNT_ANALYST"};

    protected String[] REGIONAL_MANAGER_SUBUSERS = {"SUB_ACCOUNT_DISPATCHER", "SUB_ACCOUNT_PLANNER", "SUB_ACCOUNT_DRIVER",
            "SUB_ACCOUNT_ANALYST"};

    protected String[] ANALYST_SUBUSERS = {"SUB_ACCOUNT_ANALYST"};

    protected String[] GPS4ME_ACCOUNT_OWNER_SUBUSERS = {"SUB_ACCOUNT_DRIVER"};

    protected User user;

    /**
     * Maps server role names to the string resource IDs shown in the user type spinner.
     */
    protected Map<String, Integer> userRoleMap = new HashMap<>();

    // UI element variables.
    private TextView titleTextView;
    private Button backButton;
    private Button doneButton;
    protected EditText firstNameEditText;
    protected EditText lastNameEditText;
    protected EditText emailEditText;
    protected EditText phoneEditText;
    protected EditText passwordEditText;
    protected EditText confirmPasswordEditText;
    protected Spinner userTypeSpinner;
    protected CheckBox readOnlyCheckBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_edit_user);
        // The order matters: the role map must be filled before the spinner is populated, and the
        // views must be bound before the spinner, listeners and fields are touched. populateFields
        // runs last so subclasses can select spinner items once the adapter is set.
        initializeUserRoleMap();
        initUI();
        populateUserTypeSpinner();
        setListeners();
        populateFields();
    }

    @Override
    protected void initValues() {
        // getExtras() returns null when the intent has no extras, so callers must always pass
        // INTENT_KEY_USER.
        user = (User) getIntent().getExtras().getSerializable(INTENT_KEY_USER);
    }

    protected abstract int getTitleStringResourceId();

    /**
     * Spinner positions index straight into this array, so each call must return the same roles in
     * the same order.
     */
    protected abstract String[] getPossibleMemberTypeArray();

    /**
     * Decides whether back navigation asks to save first or closes at once.
     */
    protected abstract boolean wasUserDataModified();

    /**
     * Called both from the done button and from the "Yes" choice of the save warning dialog.
     */
    protected abstract void saveUser();

    private void initUI() {
        titleTextView = (TextView) findViewById(R.id.add_edit_user_title_text_view);
        backButton = (Button) findViewById(R.id.add_edit_user_back_button);
        doneButton = (Button) findViewById(R.id.add_edit_user_done_button);
        firstNameEditText = (EditText) findViewById(R.id.add_edit_user_first_name_edit_text);
        lastNameEditText = (EditText) findViewById(R.id.add_edit_user_last_name_edit_text);
        emailEditText = (EditText) findViewById(R.id.add_edit_user_email_edit_text);
        phoneEditText = (EditText) findViewById(R.id.add_edit_user_phone_edit_text);
        passwordEditText = (EditText) findViewById(R.id.add_edit_user_password_edit_text);
        confirmPasswordEditText = (EditText) findViewById(R.id.add_edit_user_confirm_password_edit_text);
        userTypeSpinner = (Spinner) findViewById(R.id.add_edit_user_user_type_spinner);
        readOnlyCheckBox = (CheckBox) findViewById(R.id.add_edit_user_read_only_checkbox);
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
                saveUser();
            }
        });
    }

    /**
     * This function handles what happens when back button is pressed. If current user data
     * was modified it shows an user data save warning screen.
     */
    private void handleBackNavigation() {
        boolean wasCustomDataModified = wasUserDataModified();
        if (wasCustomDataModified) {
            showUserDataSaveWarning();
        } else {
            finish();
        }
    }

    /**
     * This function shows a user data save warning dialog.
     */
    private void showUserDataSaveWarning() {
        // The dialog is built on a wrapper context so it uses MyTheme rather than the activity
        // theme.
        ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(this, R.style.MyTheme);
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(contextThemeWrapper);
        alertBuilder.setTitle(R.string.warning);
        alertBuilder.setMessage(R.string.user_save_warning);

        // "Yes" button.
        alertBuilder.setPositiveButton(R.string.ksBtnYes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                saveUser();
            }
        });

        // "No" button.
        alertBuilder.setNegativeButton(R.string.ksBtnNo, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });

        // "Cancel" button.
        alertBuilder.setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
            // An empty handler still dismisses the dialog, leaving the activity and the form as
            // they are.
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        // The back key also dismisses the dialog without saving or closing the activity.
        alertBuilder.setCancelable(true);
        alertBuilder.show(); // display dialog
    }

    /**
     * Subclasses overriding this must call super, or the title is never set.
     */
    protected void populateFields() {
        titleTextView.setText(getTitleStringResourceId());
    }

    /**
     * Gathers the user data written into form to a request data object, which can be used as a
     * request body in a request to create new sub-user or edit a existing subuser.
     *
     * @return Request data object which includes user info from the form.
     */
    protected AddEditSubUserRequestData gatherSubUserRequestData() {
        AddEditSubUserRequestData addEditNewSubUserRequestData = new AddEditSubUserRequestData();
        addEditNewSubUserRequestData.setFirstName(firstNameEditText.getText().toString());
        addEditNewSubUserRequestData.setLastName(lastNameEditText.getText().toString());
        addEditNewSubUserRequestData.setEmail(emailEditText.getText().toString());
        addEditNewSubUserRequestData.setPhone(phoneEditText.getText().toString());
        String password = passwordEditText.getText().toString();
        // An empty password field is sent as null rather than as an empty string.
        if (TextUtils.isEmpty(password)) {
            password = null;
        }
        addEditNewSubUserRequestData.setPassword(password);
        // The read-only flag is sent as a string.
        addEditNewSubUserRequestData.setReadOnlyUser(String.valueOf(readOnlyCheckBox.isChecked()));

        String possibleMemberTypes[] = getPossibleMemberTypeArray();
        // The selected position maps back to a role through the same array that built the spinner
        // items. If the array is empty, the position is -1 and the lookup throws.
        String userRole = possibleMemberTypes[userTypeSpinner.getSelectedItemPosition()];
        addEditNewSubUserRequestData.setUserRole(userRole);

        return addEditNewSubUserRequestData;
    }

    @Override
    public void onOkHandler(ServerResponse serverResponse) {
        // Success is reported to the starting activity before this one closes.
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Checks the validity of the password and confirm password text views to be equal and not empty.
     *
     * @return True if the text of the views are equal and not empty. False otherwise.
     */
    protected boolean isPasswordConfirmedCorrectly() {
        String password = passwordEditText.getText().toString();
        String confirmPassword = confirmPasswordEditText.getText().toString();

        // This is false when both fields are empty, and also when only one is filled, for example
        // "abc" against "".
        return !arePasswordFieldsLeftEmpty() && password.equals(confirmPassword);
    }

    /**
     * Check validity of the password field and confirm password field to be both empty.
     *
     * @return True if both of them are empty. False otherwise.
     */
    private boolean arePasswordFieldsLeftEmpty() {
        String password = passwordEditText.getText().toString();
        String confirmPassword = confirmPasswordEditText.getText().toString();
        // This is true only when both are empty; a single empty field returns false here.
        return (TextUtils.isEmpty(password) && TextUtils.isEmpty(confirmPassword));
    }

    /**
     * Initializes the user roles map to provide access to the user roles and their
     * representative string resource ID's.
     */
    private void initializeUserRoleMap() {
        // put overwrites existing keys, so running this again adds no duplicates.
        if (userRoleMap == null) {
            userRoleMap = new HashMap<>();
        }
        userRoleMap.put("SUB_ACCOUNT_ANALYST", R.string.analyst);
        userRoleMap.put("PRIMARY_ACCOUNT", R.string.account_owner);
        userRoleMap.put("SUB_ACCOUNT_ADMIN", R.string.administrator);
        userRoleMap.put("SUB_ACCOUNT_CUSTOMER_SERVICE", R.string.customer_service);
        userRoleMap.put("SUB_ACCOUNT_DISPATCHER", R.string.dispatcher);
        userRoleMap.put("SUB_ACCOUNT_DRIVER", R.string.driver);
        userRoleMap.put("SUB_ACCOUNT_REGIONAL_MANAGER", R.string.regional_manager);
        userRoleMap.put("SUB_ACCOUNT_VENDOR", R.string.vendor);
        userRoleMap.put("SUB_ACCOUNT_PLANNER", R.string.route_planner);
    }

    /**
     * Populates a pre-created user type spinner by generating an array adapter from the array list
     * of possible user types for this user.
     */
    private void populateUserTypeSpinner() {
        List<String> spinnerItemList = new ArrayList<>();
        String possibleMemberTypes[] = getPossibleMemberTypeArray();
        for (int i = 0; i < possibleMemberTypes.length; i++) {
            String memberType = possibleMemberTypes[i];
            // An unknown role makes get return null, and unboxing it throws.
            String memberTypeDescription = getString(userRoleMap.get(memberType));
            spinnerItemList.add(memberTypeDescription);
        }

        // Create an ArrayAdapter using a simple spinner layout and the spinner item list.
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
                spinnerItemList);
        // Set layout to use when the list of choices appears.
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        userTypeSpinner.setAdapter(spinnerAdapter);
    }

    /**
     * Notifies the user by showing a proper warning message  to be sure that user gives correct
     * info about entering the passwords.
     */
    protected void handlePasswordAndConfirmPasswordFields() {
        // Only meaningful after isPasswordConfirmedCorrectly returned false: a failure that is not
        // "both empty" is treated as a mismatch.
        if (arePasswordFieldsLeftEmpty()) {
            Toast.makeText(this, R.string.error_password_empty, Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this, R.string.password_not_confirmed_correctly, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Get the possible subuser roles for the super user.
     *
     * @param superUserMemberType Super user's role.
     *
     * @return Possible subuser roles for the super user.
     */
    protected String[] getPossibleSubuserMemberTypeArray(String superUserMemberType) {
        // By default use the subuser types of an account owner.
        String[] possibleMemberTypeArray = ACCOUNT_OWNER_SUBUSERS;

        // A null role throws here. Each listed role yields its own list. Any other role, for
        // example "SUB_ACCOUNT_DRIVER" or "SUB_ACCOUNT_VENDOR", keeps ACCOUNT_OWNER_SUBUSERS.
        switch (superUserMemberType) {
        case "PRIMARY_ACCOUNT":
            possibleMemberTypeArray = ACCOUNT_OWNER_SUBUSERS;
            break;
        case "SUB_ACCOUNT_ADMIN":
            possibleMemberTypeArray = ADMINISTRATOR_SUBUSERS;
            break;
        case "SUB_ACCOUNT_REGIONAL_MANAGER":
            possibleMemberTypeArray = REGIONAL_MANAGER_SUBUSERS;
            break;
        case "SUB_ACCOUNT_PLANNER":
            possibleMemberTypeArray = ROUTE_PLANNER_SUBUSERS;
            break;
        case "SUB_ACCOUNT_DISPATCHER":
            possibleMemberTypeArray = DISPATCHER_SUBUSERS;
            break;
        case "SUB_ACCOUNT_ANALYST":
            possibleMemberTypeArray = ANALYST_SUBUSERS;
            break;
        }

        return possibleMemberTypeArray;
    }
}
