/*
 * Runs the login screen. Submit checks for a connection and non-empty fields, then sends
 * WORK_AUTHENTICATION. When that succeeds, the entered email and password are saved to settings
 * and WORK_VALIDATION starts. Register opens the registration screen for a result and forwards
 * where this screen was launched from, and a successful registration also closes this screen. The
 * continue link asks for confirmation and then calls sendValidationRequest(true) without
 * credentials.
 */
package com.velteza.routeoptimizer.ui.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.velteza.routeoptimizer.R;
import com.velteza.routeoptimizer.lib.service.requestdata.AuthenticationRequestData;
import com.velteza.routeoptimizer.lib.service.responses.ServerResponse;
import com.velteza.routeoptimizer.lib.service.work.Work;
import com.velteza.routeoptimizer.utils.AppUsageStatisticsUtils;
import com.velteza.routeoptimizer.utils.AppUtils;
import com.velteza.routeoptimizer.utils.MyLog;
import com.velteza.routeoptimizer.views.button.ButtonWithIcon;

public class LoginActivity extends AbstractValidationActivity {

	/**
	 * This is matched in onActivityResult to recognise the result coming back from registration.
	 */
	private final int REQUEST_CODE_REGISTER = 100;
	/**
	 * This extra is read here and forwarded to registration. Its values 1 and 2 mark the launch
	 * point, and 0 means it was absent.
	 */
	public static final String EXTRA_STARTED_FROM = "extraStartedFrom";
	public static final int EXTRA_STARTED_FROM_SPLASH = 1;
	public static final int EXTRA_STARTED_FROM_MORE = 2;

	private static final String EMAIL_PATTERN = "^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";

	private EditText editEmail;
	private EditText editPass;
	private ButtonWithIcon btnSubmit;
	private TextView txtContinue;
	private ButtonWithIcon btnRegister;
	
	private int launchedFrom = 0;

	/**
	 * These base-class hooks are left empty because all setup runs from onCreate through initUi.
	 */
	@Override
	protected void initGui() {
	}

	@Override
	protected void initValues() {
	}

	@Override
	protected void initListeners() {
	}

	@Override
	public void onCreate(Bundle savedState) {
		super.onCreate(savedState);
		setContentView(R.layout.login_activity);
		// These run after setContentView because they look up views in the inflated layout.
		setForgotYourPasswordLink();
		getExtra();
		initUi();
		trackScreen();
	}
	
	private void getExtra() {
		Bundle extras = getIntent().getExtras();
		if(extras != null) {
			// getInt returns 0 when the key is missing, so launchedFrom stays 0 in that case.
			launchedFrom = extras.getInt(EXTRA_STARTED_FROM);
		}
	}
	
	private void initUi() {
		editEmail = (EditText) findViewById(R.id.login_activity_email_edit);
		editPass = (EditText) findViewById(R.id.login_activity_password_edit);
		btnSubmit = (ButtonWithIcon) findViewById(R.id.login_activity_submit);
		btnRegister = (ButtonWithIcon) findViewById(R.id.login_activity_register);
		txtContinue = (TextView) this.findViewById(R.id.login_activity_continue);

		btnSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a connection only a toast is shown, and the fields are not checked.
				if (AppUtils.isInternetConnected(LoginActivity.this)) {
					String email = editEmail.getText().toString();
					String password = editPass.getText().toString();
					// The three error branches cover each combination with an empty field. For
					// example, email "" with password "x" takes the second branch and flashes only
					// the email field. The & operator evaluates both sides, which makes no
					// difference for these plain comparisons.
					if (email.length() == 0 & password.length() == 0) {
						// Error
						Toast.makeText(LoginActivity.this,
								R.string.error_email_and_password_empty,
								Toast.LENGTH_SHORT).show();
						activateAlphaAnimation(editEmail);
						activateAlphaAnimation(editPass);
					} else if (email.length() == 0 & password.length() != 0) {
						// Error
						Toast.makeText(LoginActivity.this,
								R.string.error_email_empty, Toast.LENGTH_SHORT)
								.show();
						activateAlphaAnimation(editEmail);
					} else if (email.length() != 0 & password.length() == 0) {
						// Error
						Toast.makeText(LoginActivity.this,
								R.string.error_password_empty,
								Toast.LENGTH_SHORT).show();
						activateAlphaAnimation(editPass);
					} else {
	      	// The request is built only when both fields are non-empty, and the email format is
	      	// not checked first.
	      	AuthenticationRequestData authenticationRequestData = new AuthenticationRequestData();
	      	authenticationRequestData.setPassword(password);
	      	authenticationRequestData.setEmail(email);
	      	MyLog.info(TAG, "WORK_AUTHENTICATION started");
					doWork(Work.WORK_AUTHENTICATION, authenticationRequestData, true);
					}
				} else {
					// Error
					Toast.makeText(LoginActivity.this, R.string.error_internet,
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		btnRegister.setOnClickListener(new View.OnClickListener() {
			// On REGISTER Button
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(
						LoginActivity.this,
						RegistrationNativeActivity.class);
				// The launch point is passed on so registration knows where login was opened from.
				intent.putExtra(EXTRA_STARTED_FROM, launchedFrom);
				startActivityForResult(intent, REQUEST_CODE_REGISTER);
			}
		});

		txtContinue.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showWarningDialogue();
			}
		});

		// The soft keyboard is kept hidden when the screen opens, until the user taps a field.
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		replaceAppNameInTextView(R.id.login_welcome_title);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE_REGISTER) {
			if (resultCode == RESULT_OK) {
				// Only RESULT_OK from registration closes login, and any other result leaves this
				// screen open.
				finish();
			}
		}
	}

	private void showWarningDialogue() {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				LoginActivity.this);
		builder.setMessage(R.string.login_activity_ContunueMessage);
		builder.setPositiveButton(R.string.ksBtnContinue,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Choosing continue skips authentication and asks the base class to
						// validate directly. Cancel has an empty handler, so the dialog just
						// closes.
						sendValidationRequest(true);
					}
				});
		builder.setNegativeButton(R.string.ksBtnCancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		final AlertDialog dialog = builder.create();
		dialog.show();

	}

	public void activateAlphaAnimation(View view) {
		// The alpha goes from 1.0 to 0.6 in 60 ms and repeats twice in reverse, giving three
		// passes (fade, restore, fade) over about 180 ms as a brief flicker on the field.
		Animation anim = new AlphaAnimation(1.0f, 0.6f);
		anim.setDuration(60);
		anim.setRepeatCount(2);
		anim.setRepeatMode(Animation.REVERSE);

		view.setAnimation(anim);
		view.startAnimation(anim);
	}

  @Override
  public void onOkHandler(ServerResponse response) {
    // Only the authentication result is handled here, and every other work result goes to the base
    // class.
    if (response.getWorkID() == Work.WORK_AUTHENTICATION) {
      MyLog.info(TAG, "WORK_AUTHENTICATION finished");
      // The email and password are read from the fields when the response arrives and are stored
      // under these settings keys.
      settings.putString("device_email", editEmail.getText().toString());
      settings.putString("keyUserAccountPassword", editPass.getText().toString());

      MyLog.info(TAG, "WORK_VALIDATION started");
      // Validation is chained after authentication, so a successful login always triggers a
      // validation request.
      doWork(Work.WORK_VALIDATION, true);

      AppUsageStatisticsUtils.recordEvent("Sign In");

    } else {
      super.onOkHandler(response);
    }
  }

	private void setForgotYourPasswordLink() {
		TextView forgotYourPasswordTextView = (TextView) findViewById(R.id.forgot_your_password_text_view);
		// LinkMovementMethod makes the links in this text view respond to taps.
		forgotYourPasswordTextView.setMovementMethod(LinkMovementMethod.getInstance());
	}
}
