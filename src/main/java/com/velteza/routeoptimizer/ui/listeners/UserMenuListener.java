package com.velteza.routeoptimizer.ui.listeners;

import com.velteza.routeoptimizer.data.User;

/**
 * Receives the actions of a team list row (UsersAdapter's add, edit, remove and call icons).
 */
public interface UserMenuListener {
    void onAddUserClicked(User selectedUser);

    void onModifyUserClicked(User selectedUser);

    void onRemoveUserClicked(User selectedUser);

    void onCallUserClicked(User selectedUser);
}
