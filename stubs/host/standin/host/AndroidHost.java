/* Stand-in for Android's part in running the app under Robolectric, which leaves it to the caller:
 * it runs the works the screens hand WorkService (one at a time, as the service's worker thread
 * would, with the intent parcelled as on its way to a service), lets the main looper's due and
 * delayed tasks run, creates each activity the app starts and hands a finished activity's result
 * to the activity that asked for it. Used by the start command (StartApp) and by tests.
 *
 * API: grantRequestedPermissions(), launch(activityClass[, intent]), settle([maxMillis]),
 * follow(), top(), runService(class, intent) for another intent service, otherServices() (the
 * started services it did not run). AsyncTasks run at once on the caller's thread. */
package standin.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;

import com.velteza.routeoptimizer.lib.service.WorkService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public final class AndroidHost {

    /** An activity the host created, with the one that started it for a result (requestCode >= 0). */
    private static final class Screen {
        final ActivityController<? extends Activity> controller;
        final Screen caller;
        final int requestCode;
        final Intent intent;

        Screen(ActivityController<? extends Activity> controller, Screen caller, int requestCode, Intent intent) {
            this.controller = controller;
            this.caller = caller;
            this.requestCode = requestCode;
            this.intent = intent;
        }
    }

    private static final List<Screen> screens = new ArrayList<>();
    private static final List<Intent> otherServices = new ArrayList<>();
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
        ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent).setup();
        screens.add(new Screen(controller, null, -1, intent));
        launched = controller.get();
        settle();
        return controller.get();
    }

    /** Closes every screen the host holds, as Android does when the app's task ends. */
    public static void closeAll() {
        for (int i = screens.size() - 1; i >= 0; i--) {
            try {
                screens.get(i).controller.pause().stop().destroy();
            } catch (RuntimeException e) {
                // a screen the app already tore down
            }
        }
        screens.clear();
        otherServices.clear();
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

    /** Runs due tasks and works, letting up to 3 s of delayed tasks come due. */
    public static void settle() {
        settle(3000);
    }

    /**
     * Runs the main looper's due tasks and the works handed to WorkService until none is left,
     * letting the clock move on to delayed tasks due within maxMillis from now.
     */
    public static void settle(long maxMillis) {
        long end = SystemClock.uptimeMillis() + maxMillis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (runStartedWorks()) {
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
                Class<? extends Activity> activityClass = activityClassOf(started.intent);
                if (activityClass != null) {
                    Screen caller = topScreen();
                    screens.add(new Screen(Robolectric.buildActivity(activityClass, started.intent).setup(),
                            caller, started.requestCode, started.intent));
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
    public static Activity top() {
        Screen screen = topScreen();
        return screen == null ? null : screen.controller.get();
    }

    /** Intents of started services the host does not run (all but WorkService). */
    public static List<Intent> otherServices() {
        return otherServices;
    }

    private static Screen topScreen() {
        for (int i = screens.size() - 1; i >= 0; i--) {
            if (!screens.get(i).controller.get().isFinishing()) {
                return screens.get(i);
            }
        }
        return null;
    }

    private static void finish(Screen screen) {
        screens.remove(screen);
        ShadowActivity finished = shadowOf(screen.controller.get());
        if (screen.requestCode >= 0 && screen.caller != null && screens.contains(screen.caller)) {
            shadowOf(screen.caller.controller.get()).receiveResult(screen.intent,
                    finished.getResultCode(), finished.getResultIntent());
        }
        screen.controller.pause().stop().destroy();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClassOf(Intent intent) {
        if (intent.getComponent() == null) {
            return null;
        }
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /** Runs the next started WorkService intent; returns false when there was none. */
    private static boolean runStartedWorks() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Intent intent;
        while ((intent = app.getNextStartedService()) != null) {
            if (intent.getComponent() != null
                    && WorkService.class.getName().equals(intent.getComponent().getClassName())) {
                runService(WorkService.class, intent);
                return true;
            }
            otherServices.add(intent);
        }
        return false;
    }

    /**
     * Runs one start of an intent service as its worker thread would, with the intent parcelled
     * as on its way to a service.
     */
    public static <T extends IntentService> void runService(Class<T> serviceClass, Intent intent) {
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent delivered = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        ServiceController<T> service = Robolectric.buildService(serviceClass, delivered).create();
        try {
            Method onHandleIntent = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
            onHandleIntent.setAccessible(true);
            onHandleIntent.invoke(service.get(), delivered);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        } finally {
            service.destroy();
        }
    }
}
