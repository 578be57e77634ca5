/*
 * Specializes the shared user form for creating a sub-user. It sets the title, treats the form as
 * modified once any field holds data, and offers only the member types allowed under the current
 * user's type.
 */
package com.velteza.routeoptimizer.ui.activities;

import com.velteza.routeoptimizer.R;
import com.velteza.routeoptimizer.data.User;
import com.velteza.routeoptimizer.lib.service.requestdata.AddEditSubUserRequestData;
import com.velteza.routeoptimizer.lib.service.work.Work;

public class AddUserActivity extends UserFormActivityBase {

    @Override
    protected int getTitleStringResourceId() {
        return R.string.add_sub_user;
    }

    @Override
    protected boolean wasUserDataModified() {
        final AddEditSubUserRequestData userToBeAddedData = gatherSubUserRequestData();
        final User userToBeAdded = userToBeAddedData.toUser();
        return !userToBeAdded.isEmpty();
    }

    @Override
    protected void saveUser() {
        // A confirmed password sends the form as new-sub-user work, with the current user as owner
        // and a progress indicator. Otherwise the password fields are handled and nothing is sent.
        if(isPasswordConfirmedCorrectly()) {
            final AddEditSubUserRequestData newSubUserRequestData = gatherSubUserRequestData();
            newSubUserRequestData.setOwnerMemberId(user.getMemberId());
            doWork(Work.WORK_ADD_NEW_SUB_USER, newSubUserRequestData, true);
        }

        else {
            handlePasswordAndConfirmPasswordFields();
        }
    }

    @Override
    protected String[] getPossibleMemberTypeArray() {
        return getPossibleSubuserMemberTypeArray(user.getMemberType());
    }
}
