package com.velteza.routeoptimizer.ui.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.velteza.routeoptimizer.R;
import com.velteza.routeoptimizer.data.User;
import com.velteza.routeoptimizer.ui.fragments.UserMapFragment;
import com.velteza.routeoptimizer.ui.listeners.AlphaTouchListener;

/**
 * Shows the given user on a map.
 */
public class UserMapActivity extends BaseActivity {
    // Intent extra constants.
    public static final String INTENT_KEY_USER = "INTENT_KEY_USER";

    // Header elements.
    private Button backButton;
    private Button doneButton;
    private TextView userNameTextView;
    private TextView userRoleTextView;

    // User given to this activity through the starting activity intent.
    private User user;

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        setContentView(R.layout.activity_user_map);
        // The user must be loaded before the fragment and the header use it.
        initData();
        initFragments();
        trackScreen();
        initUI();
        setHeaderTexts();
        setButtonListener();
    }

    /**
     * Extracts the user data passed to this activity in it's starting intent.
     */
    private void initData() {
        // This is null when the extra is absent, and setHeaderTexts then throws.
        user = (User) getIntent().getSerializableExtra(INTENT_KEY_USER);
    }

    /**
     * Inits the UI elements of this activity.
     */
    private void initUI() {
        backButton = (Button) findViewById(R.id.user_map_header_back_button);
        doneButton = (Button) findViewById(R.id.user_map_header_done_button);
        userNameTextView = (TextView) findViewById(R.id.user_map_header_title_text_view);
        userRoleTextView = (TextView) findViewById(R.id.user_map_header_user_role_text_view);
    }

    /**
     * Sets the listeners for the back and done buttons.
     */
    private void setButtonListener() {
        backButton.setOnTouchListener(new AlphaTouchListener());
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Do nothing.
            }
        });
    }

    /**
     * Sets the header values. (The texts of the user name and user role text views.)
     */
    private void setHeaderTexts() {
        userNameTextView.setText(user.getName());
        userRoleTextView.setText(user.getUserRoleStringResourceId());
    }

    /**
     * Initializes the user map fragment with user data provided through the starting intent.
     */
    private void initFragments() {
        // Add the user map fragment with the user data.
        Bundle bundle = new Bundle();
        // The fragment receives the user under the same key the activity was started with.
        bundle.putSerializable(UserMapActivity.INTENT_KEY_USER, user);
        UserMapFragment mapFragment = new UserMapFragment();
        mapFragment.setArguments(bundle);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // replace removes any fragment already in the container, including one the system restored
        // after recreation, so only one map fragment is shown.
        transaction.replace(R.id.map_container, mapFragment);
        transaction.commit();
    }
}
