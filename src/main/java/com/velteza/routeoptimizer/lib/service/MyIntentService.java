package com.velteza.routeoptimizer.lib.service;

import android.app.IntentService;

/**
 * Base of the app's intent services: each start intent is handled in turn on one worker thread,
 * and the service stops itself once no intent is left.
 */
public abstract class MyIntentService extends IntentService {

    public MyIntentService(String name) {
        super(name);
    }
}
