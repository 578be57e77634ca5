package com.velteza.routeoptimizer.lib.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.velteza.routeoptimizer.data.User;
import com.velteza.routeoptimizer.lib.service.requestdata.AddEditSubUserRequestData;
import com.velteza.routeoptimizer.lib.service.requestdata.GetMyRoutesRequestData;
import com.velteza.routeoptimizer.lib.service.responsedata.GetUsersResponseData;
import com.velteza.routeoptimizer.lib.service.responsedata.v4.optimization_problems.OptimizationProblemRoute;
import com.velteza.routeoptimizer.lib.service.responsedata.v4.optimization_problems.ProblemsData;
import com.velteza.routeoptimizer.lib.service.responses.AbstractServerResponse;
import com.velteza.routeoptimizer.lib.service.responses.AbstractServerResponse.Statuses;
import com.velteza.routeoptimizer.lib.service.responses.ServerResponse;
import com.velteza.routeoptimizer.utils.AccountUtils;
import com.velteza.routeoptimizer.utils.Settings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.backend.BackendServer;

/**
 * Sign-in, the route list and a team change, each through WorkService, DataGate and Parser
 * against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkJobsTest {

    private BackendServer backend;

    @Before
    public void startBackend() throws Exception {
        backend = new BackendServer().start();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    @Test
    public void signInWithTheRightPasswordOpensASessionThatValidates() {
        assertEquals(Statuses.OK, WorkRunner.signIn("owner@example.com", "owner-pass").getStatus());
        Settings account = new Settings(RuntimeEnvironment.getApplication(), "settingsUserAccount");
        assertEquals(1001L, AccountUtils.getMemberID());
        assertTrue(AccountUtils.isLoggedIn());

        assertEquals(Statuses.OK, WorkRunner.run(1, null).getStatus());
        assertEquals("PRIMARY_ACCOUNT", AccountUtils.getMemberType());
        assertEquals("updates-1001", account.getString("KEY_USER_UPDATE_CHANNEL_NAME", ""));
    }

    @Test
    public void signInWithAWrongPasswordIsRefused() {
        AbstractServerResponse reply = WorkRunner.signIn("owner@example.com", "not-the-password");

        assertEquals(Statuses.ERROR, reply.getStatus());
        assertEquals("Wrong e-mail or password", reply.getMessage());
        assertFalse(AccountUtils.isLoggedIn());
    }

    @Test
    public void routeListComesInPagesNewestFirstAndBySearch() {
        WorkRunner.signIn("owner@example.com", "owner-pass");

        assertEquals(Arrays.asList("Morning deliveries", "Office supplies"), routeNames(12, 0, null));
        assertEquals(Arrays.asList("Chatham visit"), routeNames(12, 2, null));
        assertEquals(Arrays.asList("Morning deliveries"), routeNames(38, 0, "oak ave"));
    }

    private static List<String> routeNames(int workId, int offset, String searchKey) {
        GetMyRoutesRequestData request = new GetMyRoutesRequestData();
        request.setLimit(2);
        request.setOffset(offset);
        request.setSearchKey(searchKey);
        AbstractServerResponse reply = WorkRunner.run(workId, request);
        List<String> names = new ArrayList<String>();
        for (OptimizationProblemRoute route : ((ProblemsData) ((ServerResponse) reply).getData()).getRoutes()) {
            names.add(route.getParameters().getRoute_name());
        }
        return names;
    }

    @Test
    public void addedSubUserJoinsTheTeamUnderTheChosenOwner() {
        WorkRunner.signIn("owner@example.com", "owner-pass");
        AddEditSubUserRequestData form = new AddEditSubUserRequestData();
        form.setFirstName("Nina");
        form.setLastName("North");
        form.setEmail("nina@example.com");
        form.setPassword("nina-pass");
        form.setReadOnlyUser("false");
        form.setUserRole(User.MEMBER_TYPE_DRIVER);
        form.setOwnerMemberId("1002");

        assertEquals(Statuses.OK, WorkRunner.run(53, form).getStatus());

        User added = null;
        ServerResponse team = (ServerResponse) WorkRunner.run(52, null);
        for (User user : ((GetUsersResponseData) team.getData()).getUserList()) {
            if ("nina@example.com".equals(user.getEmail())) {
                added = user;
            }
        }
        assertNotNull(added);
        assertEquals("1002", added.getOwnerMemberId());
        assertEquals(2, added.getLevel());
        assertTrue(added.isDriver());
    }
}
