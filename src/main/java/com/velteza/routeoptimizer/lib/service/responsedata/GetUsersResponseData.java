package com.velteza.routeoptimizer.lib.service.responsedata;

import com.velteza.routeoptimizer.data.User;

import java.util.ArrayList;
import java.util.List;

/**
 * The members of the team. The list is empty until the reply's list is set.
 */
public class GetUsersResponseData implements AbstractResponseData {

    private static final long serialVersionUID = -2271553094624880357L;

    private List<User> userList = new ArrayList<User>();

    public List<User> getUserList() {
        return userList;
    }

    public void setUserList(List<User> userList) {
        this.userList = userList;
    }
}
