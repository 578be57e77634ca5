package com.velteza.routeoptimizer.lib.service;

import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.Parcel;
import android.support.v4.content.LocalBroadcastManager;

import com.velteza.routeoptimizer.lib.service.requestdata.AbstractRequestData;
import com.velteza.routeoptimizer.lib.service.requestdata.AuthenticationRequestData;
import com.velteza.routeoptimizer.lib.service.responses.AbstractServerResponse;
import com.velteza.routeoptimizer.lib.service.work.GenericWork;
import com.velteza.routeoptimizer.lib.service.work.Work;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Hands a work to WorkService the way BaseActivity.doWork does (the intent is parcelled, as it is
 * on its way to a service) and returns the reply WorkService broadcasts for it.
 */
final class WorkRunner {

    private WorkRunner() {
    }

    static AbstractServerResponse run(int workId, AbstractRequestData data) {
        Work work = new GenericWork(workId);
        work.setData(data);
        Context app = RuntimeEnvironment.getApplication();
        final AbstractServerResponse[] reply = new AbstractServerResponse[1];
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                reply[0] = (AbstractServerResponse) intent.getSerializableExtra(WorkService.DATA);
            }
        };
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, new IntentFilter(work.getAction()));
        try {
            Intent intent = new Intent(app, WorkService.class);
            intent.putExtra(WorkService.DATA, work);
            intent.setAction(work.getAction());
            Parcel parcel = Parcel.obtain();
            intent.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            Intent delivered = Intent.CREATOR.createFromParcel(parcel);
            parcel.recycle();
            Robolectric.buildService(WorkService.class, delivered).create().get().onHandleIntent(delivered);
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            LocalBroadcastManager.getInstance(app).unregisterReceiver(receiver);
        }
        return reply[0];
    }

    static AbstractServerResponse signIn(String email, String password) {
        AuthenticationRequestData credentials = new AuthenticationRequestData();
        credentials.setEmail(email);
        credentials.setPassword(password);
        return run(2, credentials);
    }
}
