/*
 * Shows the users list in select mode inside this screen's container, records the screen through
 * trackScreen, and closes when the header back button is pressed.
 */
package com.velteza.routeoptimizer.ui.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;

import com.velteza.routeoptimizer.R;
import com.velteza.routeoptimizer.data.User;
import com.velteza.routeoptimizer.ui.fragments.UsersFragment;

public class SelectUserActivity extends BaseActivity {

    private User user;

    private Button backButton;

    @Override
    public void onCreate(Bundle savedState) {

        super.onCreate(savedState);

        setContentView(R.layout.activity_select_user);

        initFragments();

        trackScreen();

        initUI();

        setButtonListener();
    }

    private void initUI() {
        this.backButton = (Button) findViewById(R.id.select_user_header_back_button);
    }

    private void setButtonListener() {
        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SelectUserActivity.this.finish();
            }
        });
    }

    private void initFragments() {

        Bundle bundle = new Bundle();
        // The flag is stored as a Serializable Boolean under INTENT_KEY_IS_SELECT_MODE_ON, so
        // UsersFragment must read it with that key.
        bundle.putSerializable("INTENT_KEY_IS_SELECT_MODE_ON", true);

        UsersFragment usersFragment = new UsersFragment();
        usersFragment.setArguments(bundle);

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // Because replace removes any fragment already in the container, a recreated activity ends
        // up with one list rather than a second copy.
        fragmentTransaction.replace(R.id.select_user_fragment_container, usersFragment);
        fragmentTransaction.commit();
    }

}
