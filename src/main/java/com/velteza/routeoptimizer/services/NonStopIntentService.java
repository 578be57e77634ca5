package com.velteza.routeoptimizer.services;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

/**
 * An intent service that keeps running: start intents are handled in turn on one worker thread,
 * and the service never stops itself, so alarms and receivers that restart it find it alive.
 */
public abstract class NonStopIntentService extends Service {

    private final String name;

    private Looper serviceLooper;
    private Handler serviceHandler;

    public NonStopIntentService(String name) {
        this.name = name;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        HandlerThread thread = new HandlerThread("NonStopIntentService[" + name + "]");
        thread.start();
        serviceLooper = thread.getLooper();
        serviceHandler = new IntentHandler(serviceLooper);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        serviceHandler.sendMessage(serviceHandler.obtainMessage(startId, intent));
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        serviceLooper.quit();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Runs on the worker thread, one intent at a time.
     */
    protected abstract void onHandleIntent(Intent intent);

    private final class IntentHandler extends Handler {

        IntentHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            onHandleIntent((Intent) msg.obj);
        }
    }
}
