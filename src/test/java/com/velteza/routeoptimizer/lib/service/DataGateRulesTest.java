package com.velteza.routeoptimizer.lib.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.velteza.routeoptimizer.data.Note;
import com.velteza.routeoptimizer.lib.service.responses.AbstractServerResponse;
import com.velteza.routeoptimizer.lib.service.responses.AbstractServerResponse.Statuses;
import com.velteza.routeoptimizer.utils.BitmapUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import standin.backend.BackendServer;

/**
 * What a reply becomes: no network, an error body, and a status outside 2xx.
 */
@RunWith(RobolectricTestRunner.class)
public class DataGateRulesTest {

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
    public void offlineWorkAnswersNoInternetWithoutCallingTheServer() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);

        assertEquals(Statuses.NO_INET, WorkRunner.signIn("owner@example.com", "owner-pass").getStatus());
        assertTrue(backend.store().sessions.isEmpty());
    }

    @Test
    public void errorBodyBecomesAnErrorWithTheServersMessage() {
        WorkRunner.signIn("owner@example.com", "owner-pass");
        backend.store().sessions.clear();

        AbstractServerResponse reply = WorkRunner.run(1, null);

        assertEquals(Statuses.ERROR, reply.getStatus());
        assertEquals("The session is not valid", reply.getMessage());
    }

    @Test
    public void replyOutside2xxIsAServerErrorAndSavesNoImage() {
        Note note = new Note();
        note.setUploadUrl(backend.baseUrl() + "uploads/404.jpg");

        AbstractServerResponse reply = WorkRunner.run(26, note);

        assertEquals(Statuses.ERROR, reply.getStatus());
        assertEquals("Server error", reply.getMessage());
        assertFalse(new File(BitmapUtils.getCapturedImagePath(), "404.jpg").exists());
    }
}
