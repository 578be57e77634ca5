/* Stand-in for Android's part in running the app under Robolectric, which leaves it to the caller:
 * it runs the services the app starts (the works handed to WorkService and each other start, one
 * at a time on the caller's thread as the service's worker thread would, with the intent parcelled
 * as on its way to a service; an IntentService is made for each start, any other service once and
 * kept until the app's task ends), sends the alarms that come due as the clock moves, lets the main
 * looper's due and delayed tasks run, creates each activity the app starts (pausing and stopping
 * the one it covers), hands a finished activity's result to the activity that asked for it and
 * brings the one below back (restarted and resumed), and holds the connectivity broadcast that
 * Android keeps (sticky) for receivers registered later, sending it again as the network changes.
 * Used by the start command (StartApp) and by tests.
 *
 * API: grantRequestedPermissions(), setOnline(online), launch(activityClass[, intent]),
 * settle([maxMillis]), follow(), runService(class, intent), closeAll(). AsyncTasks run at once on
 * the caller's thread. */
package standin.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class AndroidHost {

    /**
     * An activity the host created, with the one that started it for a result (requestCode >= 0),
     * and whether it is in the foreground (resumed) or covered by another (stopped).
     */
    private static final class Screen {
        final ActivityController<? extends Activity> controller;
        final Screen caller;
        final int requestCode;
        final Intent intent;
        boolean resumed = true;
        boolean stopped;

        Screen(ActivityController<? extends Activity> controller, Screen caller, int requestCode, Intent intent) {
            this.controller = controller;
            this.caller = caller;
            this.requestCode = requestCode;
            this.intent = intent;
        }
    }

    private static final List<Screen> screens = new ArrayList<>();
    /** The running services that stay (all but intent services), by class. */
    private static final Map<Class<?>, ServiceController<? extends Service>> services = new LinkedHashMap<>();
    private static Activity launched;

    private AndroidHost() {
    }

    /** Starts the app's screen as the launcher would, and lets it run until it waits. */
    public static <T extends Activity> T launch(Class<T> activityClass) {
        return launch(activityClass, new Intent(RuntimeEnvironment.getApplication(), activityClass));
    }

    public static <T extends Activity> T launch(Class<T> activityClass, Intent intent) {
        closeAll();
        // AsyncTasks run at once, so that settle() sees what they post.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ShadowAlarmManager.setAutoSchedule(true);
        sendConnectivity();
        ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent).setup();
        screens.add(new Screen(controller, null, -1, intent));
        launched = controller.get();
        settle();
        return controller.get();
    }

    /** Closes every screen and service the host holds, as Android does when the app's task ends. */
    public static void closeAll() {
        for (int i = screens.size() - 1; i >= 0; i--) {
            try {
                close(screens.get(i));
            } catch (RuntimeException e) {
                // a screen the app already tore down
            }
        }
        screens.clear();
        for (ServiceController<? extends Service> service : services.values()) {
            service.destroy();
        }
        services.clear();
    }

    /** The user accepts every permission prompt of the app (the permissions its manifest asks). */
    public static void grantRequestedPermissions() {
        Application app = RuntimeEnvironment.getApplication();
        try {
            shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                    PackageManager.GET_PERMISSIONS).requestedPermissions);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The device's network goes up or down; Android sends, and keeps, its connectivity broadcast. */
    public static void setOnline(boolean online) {
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        shadowOf(connectivity).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.CONNECTED) : null);
        sendConnectivity();
    }

    /** The sticky connectivity broadcast for the network as it is now. */
    private static void sendConnectivity() {
        Application app = RuntimeEnvironment.getApplication();
        NetworkInfo network = app.getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, network == null || !network.isConnected()));
    }

    /** Runs due tasks and services, letting up to 3 s of delayed tasks come due. */
    public static void settle() {
        settle(3000);
    }

    /**
     * Runs the main looper's due tasks and the started services until none is left, letting the
     * clock move on to delayed tasks due within maxMillis from now.
     */
    public static void settle(long maxMillis) {
        long end = SystemClock.uptimeMillis() + maxMillis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (runStartedService()) {
                continue;
            }
            Duration next = shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime();
            if (next.toMillis() == 0 || next.toMillis() > end) {
                return;
            }
            // At least 1 ms, so a task held back (behind a sync barrier) cannot stall the loop.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(1, next.toMillis() - SystemClock.uptimeMillis())));
        }
    }

    /**
     * Creates the activities the app has started since the last call, hands the results of the
     * finished ones to their callers and destroys them; returns the activity on top, or null.
     */
    public static Activity follow() {
        // Started activities are kept app-wide; any activity's shadow hands them out.
        ShadowActivity launcher = shadowOf(launched);
        boolean changed = true;
        while (changed) {
            changed = false;
            settle();
            IntentForResult started = launcher.getNextStartedActivityForResult();
            if (started != null) {
                changed = true;
                Class<? extends Activity> activityClass = classOf(started.intent, Activity.class);
                if (activityClass != null) {
                    Screen caller = topScreen();
                    if (caller != null) {
                        background(caller, false);
                    }
                    screens.add(new Screen(Robolectric.buildActivity(activityClass, started.intent).setup(),
                            caller, started.requestCode, started.intent));
                    if (caller != null) {
                        background(caller, true);
                    }
                }
            }
            for (Screen screen : new ArrayList<>(screens)) {
                if (screen.controller.get().isFinishing()) {
                    changed = true;
                    finish(screen);
                }
            }
        }
        return top();
    }

    /** The activity on top of the host's stack, or null. */
    private static Activity top() {
        Screen screen = topScreen();
        return screen == null ? null : screen.controller.get();
    }

    private static Screen topScreen() {
        for (int i = screens.size() - 1; i >= 0; i--) {
            if (!screens.get(i).controller.get().isFinishing()) {
                return screens.get(i);
            }
        }
        return null;
    }

    /**
     * Closes a finished screen; the screen below it, when it comes back to the foreground, is
     * restarted, gets the result it asked for, and is resumed.
     */
    private static void finish(Screen screen) {
        screens.remove(screen);
        background(screen, false);
        Screen below = topScreen();
        boolean returning = below != null && !below.resumed;
        if (returning && below.stopped) {
            below.controller.restart();
            below.stopped = false;
        }
        ShadowActivity finished = shadowOf(screen.controller.get());
        if (screen.requestCode >= 0 && screen.caller != null && screens.contains(screen.caller)) {
            shadowOf(screen.caller.controller.get()).receiveResult(screen.intent,
                    finished.getResultCode(), finished.getResultIntent());
        }
        if (returning) {
            below.controller.resume();
            below.resumed = true;
        }
        close(screen);
    }

    /** Pauses a screen another one covers, and stops it once that one shows. */
    private static void background(Screen screen, boolean stop) {
        if (screen.resumed) {
            screen.controller.pause();
            screen.resumed = false;
        }
        if (stop && !screen.stopped) {
            screen.controller.stop();
            screen.stopped = true;
        }
    }

    private static void close(Screen screen) {
        background(screen, true);
        screen.controller.destroy();
    }

    /** The app's class of the given kind an explicit intent names, or null. */
    private static <T> Class<? extends T> classOf(Intent intent, Class<T> kind) {
        if (intent.getComponent() == null) {
            return null;
        }
        try {
            return Class.forName(intent.getComponent().getClassName()).asSubclass(kind);
        } catch (ClassNotFoundException | ClassCastException e) {
            return null;
        }
    }

    /** Runs the next start of a service; returns false when there was none. */
    private static boolean runStartedService() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        if (intent == null) {
            return false;
        }
        Class<? extends Service> serviceClass = classOf(intent, Service.class);
        if (serviceClass == null) {
            return true;
        }
        if (IntentService.class.isAssignableFrom(serviceClass)) {
            runService(serviceClass.asSubclass(IntentService.class), intent);
            return true;
        }
        ServiceController<? extends Service> service = services.get(serviceClass);
        if (service == null) {
            service = Robolectric.buildService(serviceClass, intent).create();
            services.put(serviceClass, service);
        }
        Intent delivered = parcelled(intent);
        Method onHandleIntent = method(serviceClass, "onHandleIntent");
        if (onHandleIntent == null) {
            service.get().onStartCommand(delivered, 0, 0);
        } else {
            invoke(onHandleIntent, service.get(), delivered);
        }
        return true;
    }

    /**
     * Runs one start of an intent service as its worker thread would, with the intent parcelled
     * as on its way to a service.
     */
    public static <T extends IntentService> void runService(Class<T> serviceClass, Intent intent) {
        Intent delivered = parcelled(intent);
        ServiceController<T> service = Robolectric.buildService(serviceClass, delivered).create();
        try {
            invoke(method(serviceClass, "onHandleIntent"), service.get(), delivered);
        } finally {
            service.destroy();
        }
    }

    private static Intent parcelled(Intent intent) {
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent delivered = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return delivered;
    }

    /** The handler of one intent a service declares (intent services have one), or null. */
    private static Method method(Class<?> serviceClass, String name) {
        for (Class<?> c = serviceClass; c != Service.class; c = c.getSuperclass()) {
            try {
                Method method = c.getDeclaredMethod(name, Intent.class);
                method.setAccessible(true);
                return method;
            } catch (NoSuchMethodException e) {
                // declared higher up
            }
        }
        return null;
    }

    private static void invoke(Method method, Object target, Intent intent) {
        try {
            method.invoke(target, intent);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
