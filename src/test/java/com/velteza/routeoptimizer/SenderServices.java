package com.velteza.routeoptimizer;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.velteza.routeoptimizer.services.AbstractService;
import com.velteza.routeoptimizer.services.NonStopIntentService;
import com.velteza.routeoptimizer.services.current_location.SendCurrentLocationService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import standin.host.AndroidHost;

/**
 * Does Android's part for the app's queue senders (AbstractService: notes 41, custom data 49,
 * custom activities 50, visited/departed marks), which AndroidHost leaves aside: one instance per
 * class, created at its first start; each start and each alarm that comes due runs one
 * performAction on the caller's thread, and the works it hands WorkService are run by
 * AndroidHost.settle(), whose replies reach the service's receiver. The location service the main
 * screen starts is created (it makes the location manager), not run.
 */
public final class SenderServices {

    private static final Map<Class<?>, Service> services = new HashMap<>();

    private SenderServices() {
    }

    /** Runs the senders started so far, and those their alarms start, until none is left. */
    public static void run() {
        boolean ran = true;
        while (ran) {
            ran = false;
            AndroidHost.settle();
            for (Iterator<Intent> it = AndroidHost.otherServices().iterator(); it.hasNext(); ) {
                Intent intent = it.next();
                Class<?> serviceClass = serviceClass(intent);
                if (serviceClass == SendCurrentLocationService.class) {
                    it.remove();
                    service(serviceClass);
                } else if (serviceClass != null && AbstractService.class.isAssignableFrom(serviceClass)) {
                    it.remove();
                    perform(service(serviceClass), intent);
                    ran = true;
                    break;
                }
            }
            ran |= fireDueAlarms();
        }
    }

    /** Destroys the senders created, as Android does when the app's process ends. */
    public static void reset() {
        for (Service service : services.values()) {
            service.onDestroy();
        }
        services.clear();
        AndroidHost.otherServices().clear();
    }

    private static Service service(Class<?> serviceClass) {
        Service service = services.get(serviceClass);
        if (service == null) {
            service = (Service) Robolectric.buildService(serviceClass.asSubclass(Service.class)).create().get();
            services.put(serviceClass, service);
        }
        return service;
    }

    private static void perform(Service service, Intent intent) {
        try {
            Method onHandleIntent = NonStopIntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
            onHandleIntent.setAccessible(true);
            onHandleIntent.invoke(service, intent);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        AndroidHost.settle();
    }

    /** Sends the senders' alarms that are due now; true when one was. */
    private static boolean fireDueAlarms() {
        AlarmManager alarmManager = (AlarmManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
            Class<?> serviceClass = serviceClass(shadowOf(alarm.operation).getSavedIntent());
            if (alarm.triggerAtTime <= SystemClock.elapsedRealtime() && serviceClass != null
                    && serviceClass != SendCurrentLocationService.class) {
                alarmManager.cancel(alarm.operation);
                try {
                    alarm.operation.send();
                } catch (PendingIntent.CanceledException e) {
                    throw new IllegalStateException(e);
                }
                AndroidHost.settle();
                return true;
            }
        }
        return false;
    }

    private static Class<?> serviceClass(Intent intent) {
        if (intent == null || intent.getComponent() == null) {
            return null;
        }
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            return null;
        }
    }
}
