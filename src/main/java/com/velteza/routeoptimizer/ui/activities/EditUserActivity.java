/*
 * Edits an existing user through the form supplied by UserFormActivityBase. It fills the fields
 * from the loaded user, locks the email field and selects the matching role in the spinner. Change
 * detection turns the current field values into a User and compares it with the original. Saving
 * sends WORK_EDIT_USER with the user's member id, but only when the password and its confirmation
 * match.
 */
package com.velteza.routeoptimizer.ui.activities;

import android.widget.EditText;

import com.velteza.routeoptimizer.R;
import com.velteza.routeoptimizer.data.User;
import com.velteza.routeoptimizer.lib.service.requestdata.AddEditSubUserRequestData;
import com.velteza.routeoptimizer.lib.service.work.Work;
import com.velteza.routeoptimizer.utils.AccountUtils;

public class EditUserActivity extends UserFormActivityBase {

	@Override
	protected int getTitleStringResourceId() {
		return R.string.modify_user;
	}

	@Override
	protected boolean wasUserDataModified() {
		AddEditSubUserRequestData addEditUserRequestData = gatherSubUserRequestData();
		User modifiedUser = addEditUserRequestData.toUser();
		// The result depends entirely on User.equals, so a field that equals ignores never counts
		// as a change.
		return !modifiedUser.equals(user);
	}

	@Override
	protected void populateFields() {
		super.populateFields();
		populateEditText(firstNameEditText, user.getFirstName());
		populateEditText(lastNameEditText, user.getLastName());
		populateEditText(emailEditText, user.getEmail());
		populateEditText(phoneEditText, user.getPhoneNumber());
		// The password fields start blank, so an untouched pair counts as confirmed because an
		// empty string equals an empty string.
		populateEditText(passwordEditText, "");
		populateEditText(confirmPasswordEditText, "");
		// The email cannot be edited here, so the request always carries the email the user was
		// loaded with.
		emailEditText.setEnabled(false);
		readOnlyCheckBox.setChecked(user.isReadOnlyUser());
		setStateOfUserRoleSpinner();
	}

	private void populateEditText(EditText editText, String content) {
		editText.setText(content == null ? "" : content);
	}

	private void setStateOfUserRoleSpinner() {
		String[] possibleMemberTypes = getPossibleMemberTypeArray();
		String selectedUserMemberType = user.getMemberType();

		// Index 0 is the fallback when nothing matches. For example, a null member type fails
		// every equalsIgnoreCase check and leaves the first entry selected.
		int memberTypeIndex = 0;
		for (int i = 0; i < possibleMemberTypes.length; i++) {
			if (possibleMemberTypes[i]
					.equalsIgnoreCase(selectedUserMemberType)) {
				memberTypeIndex = i;
				break;
			}
		}

		userTypeSpinner.setSelection(memberTypeIndex);
	}

	@Override
	protected void saveUser() {
		if (isPasswordConfirmedCorrectly()) {
			AddEditSubUserRequestData addEditSubUserRequestData = gatherSubUserRequestData();
			// The member id is copied from the loaded user so the edit targets that existing
			// account.
			addEditSubUserRequestData.setMemberId(user.getMemberId());
			doWork(Work.WORK_EDIT_USER, addEditSubUserRequestData, true);
		} else {
			handlePasswordAndConfirmPasswordFields();
		}
	}

	@Override
	protected boolean isPasswordConfirmedCorrectly() {
		String password = passwordEditText.getText().toString();
		String confirmPassword = confirmPasswordEditText.getText().toString();

		// This is an exact, case-sensitive comparison with no trimming, so "abc" and "abc " do not
		// match.
		return password.equals(confirmPassword);
	}

	@Override
	protected String[] getPossibleMemberTypeArray() {
		String loggedInUserMemberType = AccountUtils.getMemberType();
		String editedUserMemberType = user.getMemberType();

		// A primary account gets a one-entry list, so its role cannot be changed. Other users get
		// the sub-user roles that the logged-in user's type allows. Putting the constant first
		// means a null member type yields false instead of throwing.
		return "PRIMARY_ACCOUNT".equals(editedUserMemberType) ? new String[] { "PRIMARY_ACCOUNT" }
				: getPossibleSubuserMemberTypeArray(loggedInUserMemberType);
	}
}
