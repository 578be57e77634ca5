/*
 * Runs one serialized Workable per incoming intent on the MyIntentService worker and broadcasts
 * the result. The intent's DATA extra is cast to Workable and executed. The returned or fallback
 * response goes back under DATA in a new intent whose action is the work's action, and
 * LocalBroadcastManager delivers it only to receivers registered in this app's process.
 */
package com.velteza.routeoptimizer.lib.service;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.velteza.routeoptimizer.lib.service.responses.AbstractServerResponse;
import com.velteza.routeoptimizer.lib.service.responses.ServerResponse;
import com.velteza.routeoptimizer.lib.service.work.Workable;

import java.net.UnknownHostException;
import java.util.concurrent.TimeoutException;

public class WorkService extends MyIntentService {

    // ------------------------------------------------------
    // Public static const members
    //-------------------------------------------------------

    public static final String DATA = "DATA";

    public static final String TAG = WorkService.class.getSimpleName();

    // ------------------------------------------------------
    // Constructors
    //-------------------------------------------------------

    public WorkService() {
        super("Service");
    }

    // ------------------------------------------------------
    // Protected methods
    //-------------------------------------------------------

    @Override
    protected void onHandleIntent(Intent intent) {

        // A missing extra gives null and takes the else branch; an extra of another type throws
        // ClassCastException here.
        final Workable work = (Workable) intent.getSerializableExtra(DATA);

        Intent actionIntent;
        AbstractServerResponse responseData;

        if (work != null) {
            actionIntent = new Intent(work.getAction());
            try {
                responseData = work.execute();
            } catch (UnknownHostException e) {
                // An unresolved host is reported as no internet, so listeners can tell it apart
                // from server errors.
                responseData = ServerResponse.buildNoInternetResponse();
            } catch (TimeoutException e) {
                responseData = ServerResponse.buildServerErrorResponse();
            } catch (Exception e) {
                responseData = ServerResponse.buildServerErrorResponse();
                // Only this branch sets the action on the response itself; the other failures
                // carry the action only on the intent.
                responseData.setAction(work.getAction());

                if (null != e) {
                    Log.e(TAG, "Work service error:", e);
                }
            }
        } else {
            // With no work there is no action to address, so the error goes out on an intent with
            // no action.
            actionIntent = new Intent();
            responseData = ServerResponse.buildServerErrorResponse();
        }

        actionIntent.putExtra(DATA, responseData);
        LocalBroadcastManager.getInstance(this).sendBroadcast(actionIntent);
    }
}
