/*
 * Renders users as list rows, indenting each by its hierarchy level and showing a role, a drag
 * grabber and add, edit, remove and call buttons. What shows depends on the user's role and on two
 * mode flags fixed at construction. Rows are recycled through a view holder kept in the view tag.
 * Each bind rewires the click handlers so they report the row's current user to the
 * UserMenuListener. Select mode hides the grabber and all four action buttons, and either search
 * or select mode drops the indentation.
 */
package com.velteza.routeoptimizer.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velteza.routeoptimizer.R;
import com.velteza.routeoptimizer.data.User;
import com.velteza.routeoptimizer.ui.listeners.AlphaTouchListener;
import com.velteza.routeoptimizer.ui.listeners.UserMenuListener;

import java.util.List;

public class UsersAdapter extends ArrayAdapter<User> {

    private LayoutInflater layoutInflater;
    /**
     * getLevelIndicator repeats this string once per level.
     */
    private static final String LEVEL_INDICATOR_IN_USER_HIERARCHY = "\t\t";
    private UserMenuListener userMenuListener;

    private boolean isSearchModeOn;

    private boolean isSelectModeOn;

    /**
     * userMenuListener is called in every click handler without a null check, so it must not be
     * null.
     */
    public UsersAdapter(Context context,
                        List<User> users,
                        UserMenuListener userMenuListener,
                        boolean isSearchModeOn,
                        boolean isSelectModeOn) {
        super(context, R.layout.user_list_item, users);
        layoutInflater = LayoutInflater.from(getContext());
        this.userMenuListener = userMenuListener;
        this.isSearchModeOn = isSearchModeOn;
        this.isSelectModeOn = isSelectModeOn;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        UserItemViewHolder userItemViewHolder;
        // Views are looked up only when a row is first inflated. Recycled rows get the holder back
        // from the tag and skip the findViewById calls.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.user_list_item, parent, false);
            userItemViewHolder = new UserItemViewHolder();
            userItemViewHolder.userRoleImageView = (ImageView) convertView.findViewById(R.id.user_role_image_view);
            userItemViewHolder.userNameTextView = (TextView) convertView.findViewById(R.id.user_name_text_view);
            userItemViewHolder.userRoleTextView = (TextView) convertView.findViewById(R.id.user_role_text_view);
            userItemViewHolder.grabber = (ImageView) convertView.findViewById(R.id.user_list_item_grabber);
            userItemViewHolder.levelIndicatorTextView = (TextView) convertView.findViewById(R.id.level_indicator_text_view);
            userItemViewHolder.userAddImageView = (ImageView) convertView.findViewById(R.id.user_list_item_add_user_image_view);
            userItemViewHolder.userEditImageView = (ImageView) convertView.findViewById(R.id.user_list_item_edit_user_image_view);
            userItemViewHolder.userRemoveImageView = (ImageView) convertView.findViewById(R.id.user_list_item_remove_user_image_view);
            userItemViewHolder.userCallImageView = (ImageView) convertView.findViewById(R.id.user_list_item_call_user_image_view);

            convertView.setTag(userItemViewHolder);
        } else {
            userItemViewHolder = (UserItemViewHolder) convertView.getTag();
        }
        final User user = getItem(position);
        userItemViewHolder.levelIndicatorTextView.setText(getLevelIndicator(user.getLevel()));
        userItemViewHolder.userNameTextView.setText(user.getName());
        String userRole;
        Integer userRoleStringResourceId = user.getUserRoleStringResourceId();
        // Role text and icon are optional, and a null resource id hides the view. Because rows are
        // recycled, both branches must set the visibility.
        if (userRoleStringResourceId != null) {
            userRole = getContext().getString(userRoleStringResourceId);
            userItemViewHolder.userRoleTextView.setVisibility(View.VISIBLE);
            userItemViewHolder.userRoleTextView.setText(userRole);
        } else {
            userItemViewHolder.userRoleTextView.setVisibility(View.GONE);
        }
        Integer userRoleDrawableResourceId = user.getUserRoleDrawableResourceId();
        if (userRoleDrawableResourceId != null) {
            userItemViewHolder.userRoleImageView.setImageResource(userRoleDrawableResourceId);
            userItemViewHolder.userRoleImageView.setVisibility(View.VISIBLE);
        } else {
            userItemViewHolder.userRoleImageView.setVisibility(View.GONE);
        }
        // Account owners and administrators never get a grabber, and no one does in select mode.
        // INVISIBLE rather than GONE keeps the grabber's space in the row.
        userItemViewHolder.grabber.setVisibility(!user.isAccountOwner() && !user.isAdministrator() && !isSelectModeOn ? View.VISIBLE : View.INVISIBLE);

        // One listener instance is shared by this row's four buttons, and a new one is made on
        // every bind.
        AlphaTouchListener alphaTouchListener = new AlphaTouchListener(1.0f, 0.5f);
        userItemViewHolder.userRemoveImageView.setOnTouchListener(alphaTouchListener);
        userItemViewHolder.userEditImageView.setOnTouchListener(alphaTouchListener);
        userItemViewHolder.userAddImageView.setOnTouchListener(alphaTouchListener);
        userItemViewHolder.userCallImageView.setOnTouchListener(alphaTouchListener);


        // Outside select mode, add is hidden for drivers, remove for the account owner and call
        // for users without a phone number, while edit is shown. Example: a driver who is not the
        // owner and has a phone number gets remove, edit and call but no add.
        userItemViewHolder.userAddImageView.setVisibility(!user.isDriver() && !isSelectModeOn ? View.VISIBLE : View.GONE);
        userItemViewHolder.userRemoveImageView.setVisibility(!user.isAccountOwner() && !isSelectModeOn ? View.VISIBLE : View.GONE);
        userItemViewHolder.userEditImageView.setVisibility(isSelectModeOn ? View.GONE : View.VISIBLE);
        userItemViewHolder.userCallImageView.setVisibility(user.hasPhoneNumber() && !isSelectModeOn ? View.VISIBLE : View.GONE);

        // Handlers are replaced on every bind and capture the final user, so a recycled row
        // reports the user it now shows, not the one it showed before.
        userItemViewHolder.userRemoveImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userMenuListener.onRemoveUserClicked(user);
            }
        });

        userItemViewHolder.userEditImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userMenuListener.onModifyUserClicked(user);
            }
        });

        userItemViewHolder.userAddImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userMenuListener.onAddUserClicked(user);
            }
        });

        userItemViewHolder.userCallImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userMenuListener.onCallUserClicked(user);
            }
        });
        return convertView;
    }

    /**
     * Holds one row's views. It is created once per inflated row and kept as that row's tag.
     */
    private class UserItemViewHolder {
        private TextView levelIndicatorTextView;
        private ImageView userRoleImageView;
        private TextView userNameTextView;
        private TextView userRoleTextView;
        private ImageView grabber;
        private ImageView userAddImageView;
        private ImageView userEditImageView;
        private ImageView userRemoveImageView;
        private ImageView userCallImageView;
    }

    /**
     * In search or select mode this returns an empty string, so rows are shown without
     * indentation. Otherwise it returns level copies of the two-tab string. Example: level 2 gives
     * four tabs, and level 0 or a negative level gives an empty string because the loop never
     * runs.
     */
    private String getLevelIndicator(int level) {
        StringBuilder indicatorBuilder = new StringBuilder();
        if (isSearchModeOn || isSelectModeOn) {
            return indicatorBuilder.toString();
        }
        for (int i = 0; i < level; i++) {
            indicatorBuilder.append(LEVEL_INDICATOR_IN_USER_HIERARCHY);
        }
        return indicatorBuilder.toString();
    }
}
