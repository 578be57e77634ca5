/*
 * Collects a new account's industry, names, email, password and business role, checks them
 * locally, and sends them as a registration request. The submit listener runs its checks in a
 * fixed order and stops at the first failure with a toast, so only a fully valid form reaches
 * doWork. Server replies arrive in onOkHandler, which chains the work items. A successful
 * registration starts an authentication with the same email and password, and a successful
 * authentication stores those credentials in settings and starts a validation. Errors for work ID
 * 3 are handled here, and every other response goes to the superclass.
 */
package com.velteza.routeoptimizer.ui.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import com.velteza.routeoptimizer.R;
import com.velteza.routeoptimizer.lib.service.requestdata.AuthenticationRequestData;
import com.velteza.routeoptimizer.lib.service.requestdata.RegistrationRequestData;
import com.velteza.routeoptimizer.lib.service.responses.AbstractServerResponse;
import com.velteza.routeoptimizer.lib.service.responses.ServerResponse;
import com.velteza.routeoptimizer.lib.service.work.Work;
import com.velteza.routeoptimizer.utils.AppUsageStatisticsUtils;
import com.velteza.routeoptimizer.utils.MyLog;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegistrationNativeActivity extends AbstractValidationActivity {

    /**
     * Indexed by the position of the checked radio button among the children of
     * role_radio_button_group. The group's buttons must therefore be direct children in this
     * order, and a fourth button would index past the array.
     */
    public static final String[] BUSINESS_MEMBER_TYPE_ARRAY = {
            "BUSINESS_OWNER_OPERATOR",
            "BUSINESS_EMPLOYEE",
            "INDIVIDUAL",
    };

    private Spinner industries;
    private EditText firstName, lastName, email, password, passwordConfirm;

    private String industry, strFirstName, strLastName, strEmail, strPass, strPassConf;
    private String selectedBusinessMemberType;

    private Button btnSubmit;

    private ArrayList<String> appsNames;

    /**
     * Stays 0 when the intent carries no extras.
     */
    private int launchedFrom = 0;

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);

        saveDeviceId();

        getExtras();
    }

    private void getExtras() {

        Bundle extras = getIntent().getExtras();

	    if (extras != null) {
		    // Bundle.getInt returns 0 for a missing key, which matches the field's default.
		    launchedFrom = extras.getInt("extraStartedFrom");
	    }

    }

	@Override
	protected void initGui() {

		setContentView(R.layout.registration_native_activity);

		industries = (Spinner) findViewById(R.id.registration_native_industry);
		firstName = (EditText) findViewById(R.id.registration_native_first_name);
		lastName = (EditText) findViewById(R.id.registration_native_last_name);
		email = (EditText) findViewById(R.id.registration_native_email);
		password = (EditText) findViewById(R.id.registration_native_password);
		passwordConfirm = (EditText) findViewById(R.id.registration_native_password_confirm);
		btnSubmit = (Button) findViewById(R.id.registration_native_submit);

		replaceAppNameInTextView(R.id.register_how_will_use_app_text_view);
		replaceAppNameInTextView(R.id.radio_non_business_use);
	}

	@Override
	protected void initValues() {

	}

	@Override
	protected void initListeners() {

		btnSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The value array is indexed by the spinner position, so R.array.industryvalues
				// needs an entry for every spinner row. Position 0 is read here but rejected
				// further down.
				String[] selectedIndustriesArray = getResources().getStringArray(R.array.industryvalues);
				industry = selectedIndustriesArray[industries.getSelectedItemPosition()];

				strFirstName = firstName.getText().toString();
				strLastName = lastName.getText().toString();
				strEmail = email.getText().toString();
				strPass = password.getText().toString();
				strPassConf = passwordConfirm.getText().toString();

				// Any character other than an ASCII letter or a space counts as special. "Anne
				// Marie" passes, while "Anne-Marie" or "José" fails because of the hyphen or the
				// accented letter.
				Pattern p = Pattern.compile("[^a-zA-Z ]", Pattern.CASE_INSENSITIVE);
				Matcher m = p.matcher(strFirstName);
				boolean firstNameHasSpecialChars = m.find();
				Matcher ml = p.matcher(strLastName);
				boolean lastNameHasSpecialChars = ml.find();

				// Checks run in this order, and only the first failing one is reported: empty
				// fields, special characters in names, password mismatch, missing role, password
				// length, then industry.
				if (TextUtils.isEmpty(strFirstName) ||
						TextUtils.isEmpty(strLastName) ||
						TextUtils.isEmpty(strEmail) ||
						TextUtils.isEmpty(strPass) ||
						TextUtils.isEmpty(strPassConf)) {
					Toast.makeText(RegistrationNativeActivity.this, R.string.error_fill_all_fields, Toast.LENGTH_LONG).show();
				} else if (firstNameHasSpecialChars || lastNameHasSpecialChars) {
					Toast.makeText(RegistrationNativeActivity.this, R.string.firstLastNameSpecialCharacter, Toast.LENGTH_LONG).show();
				} else if (!strPass.equals(strPassConf)) {

					// Both password fields blink, so the user sees which pair disagrees.
					activateAlphaAnimation(password);
					activateAlphaAnimation(passwordConfirm);

					Toast.makeText(RegistrationNativeActivity.this, R.string.error_password_not_match, Toast.LENGTH_LONG).show();
				} else {

					int selectedMemberTypeIndex = getSelectedRoleRadioButtonIndex();

					// getSelectedRoleRadioButtonIndex yields -1 when no role is checked.
					if (selectedMemberTypeIndex < 0) {
						Toast.makeText(RegistrationNativeActivity.this, R.string.please_select_your_business_member_type, Toast.LENGTH_LONG)
								.show();
					} else {

						selectedBusinessMemberType = BUSINESS_MEMBER_TYPE_ARRAY[selectedMemberTypeIndex];

						// Only the password's length is checked, because the confirmation is known
						// to equal it by this point. Five characters fail and six pass.
						if (strPass.length() < 6) {
							Toast.makeText(RegistrationNativeActivity.this, R.string.passwordTooShort, Toast.LENGTH_LONG).show();
						} else if (industries.getSelectedItemPosition() == 0) {
							activateAlphaAnimation(industries);
							Toast.makeText(RegistrationNativeActivity.this, R.string.error_industry_invalid, Toast.LENGTH_LONG).show();
						} else {

							RegistrationRequestData registrationRequestData = new RegistrationRequestData(industry, strFirstName, strLastName,
									strEmail, strPass, strPassConf, selectedBusinessMemberType, appsNames);
							doWork(Work.WORK_REGISTRATION, registrationRequestData, true);
						}
					}
				}
			}
		});
	}

    private void activateAlphaAnimation(View view) {

        // Fades from full to 60% opacity in 60 ms, then plays back and forward once more (repeat
        // count 2 with REVERSE), giving a blink of about 180 ms.
        Animation alphaAnimation = new AlphaAnimation(1.0f, 0.6f);

        alphaAnimation.setDuration(60);
        alphaAnimation.setRepeatCount(2);
        alphaAnimation.setRepeatMode(Animation.REVERSE);

        view.setAnimation(alphaAnimation);
        view.startAnimation(alphaAnimation);
    }

    @Override
    public void onOkHandler(ServerResponse serverResponse) {
        switch (serverResponse.getWorkID()) {
            case Work.WORK_AUTHENTICATION:
                MyLog.info(TAG, "WORK_AUTHENTICATION finished");
                // The credentials are read back from the input fields rather than the str fields,
                // so they reflect what the fields hold when the reply arrives.
                settings.putString("device_email", email.getText().toString());
                settings.putString("keyUserAccountPassword", password.getText().toString());

                MyLog.info(TAG, "WORK_VALIDATION started");
                // Validation starts only after authentication succeeds, which makes registration,
                // authentication and validation a sequential chain.
                doWork(Work.WORK_VALIDATION, true);
                break;
            case Work.WORK_REGISTRATION:
                // Registered: LoginActivity, which waits for this result, closes with this screen.
                setResult(RESULT_OK);
                // Signs in straight away with the email and password just registered, read from
                // the same input fields.
                AuthenticationRequestData authenticationRequestData = new AuthenticationRequestData();
                authenticationRequestData.setPassword(password.getText().toString());
                authenticationRequestData.setEmail(email.getText().toString());
                MyLog.info(TAG, "WORK_AUTHENTICATION started");
                doWork(Work.WORK_AUTHENTICATION, authenticationRequestData, true);
                Toast.makeText(this, R.string.registration_successful, Toast.LENGTH_LONG).show();
                AppUsageStatisticsUtils.recordEvent("Successful Registration");
                break;
            default:
                super.onOkHandler(serverResponse);
                break;
        }
    }

    @Override
    public void onErrorHandler(AbstractServerResponse serverResponse) {
        // Only work ID 3 gets this handling. The server's message is shown if present, and the
        // failure is recorded with the entered email. A null message becomes an empty string, so
        // the event label reads "email->".
        if (serverResponse.getWorkID().intValue() == 3) {
            String message = serverResponse.getMessage();
            if (message != null) {
                Toast.makeText(this, message, Toast.LENGTH_LONG).show();
            } else {
                message = "";
            }
            AppUsageStatisticsUtils.recordEvent("Failed Registration", strEmail + "->" + message, 0L);
        } else {
            super.onErrorHandler(serverResponse);
        }
    }

    /*
     * Utility methods
     */

    private int getSelectedRoleRadioButtonIndex() {
        // getCheckedRadioButtonId returns -1 when nothing is checked. findViewById then returns
        // null and indexOfChild(null) gives -1, so the caller sees -1 for no selection and
        // otherwise the button's position among the group's children.
        RadioGroup roleRadioButtonGroup = (RadioGroup) findViewById(R.id.role_radio_button_group);
        int radioButtonID = roleRadioButtonGroup.getCheckedRadioButtonId();
        View radioButton = roleRadioButtonGroup.findViewById(radioButtonID);
        return roleRadioButtonGroup.indexOfChild(radioButton);
    }
}
