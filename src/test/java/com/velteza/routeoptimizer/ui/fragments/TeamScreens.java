package com.velteza.routeoptimizer.ui.fragments;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.velteza.routeoptimizer.R;
import com.velteza.routeoptimizer.SplashScreenActivity;
import com.velteza.routeoptimizer.lib.service.WorkService;
import com.velteza.routeoptimizer.ui.activities.MainTabActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Plays the host's part for the team screens: runs the works the app hands to WorkService, follows
 * the activities it starts, and signs a member in from the launcher.
 */
final class TeamScreens {

    /** Every screen shown so far, closed again by closeAll. */
    private static final List<ActivityController<?>> SHOWN = new ArrayList<>();

    private TeamScreens() {
    }

    /** Runs the main looper and the started WorkService intents until nothing is left to do. */
    static void settle() {
        try {
            settleWorks();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static void settleWorks() throws ReflectiveOperationException {
        Method handle = WorkService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        handle.setAccessible(true);
        ShadowApplication application = shadowOf(RuntimeEnvironment.getApplication());
        for (int round = 0; round < 50; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent service = application.getNextStartedService();
            if (service == null) {
                return;
            }
            if (WorkService.class.getName().equals(service.getComponent().getClassName())) {
                handle.invoke(Robolectric.buildService(WorkService.class, service).create().get(), service);
            }
        }
    }

    /** Lets time pass on the main looper (delayed posts), running the works it starts. */
    static void pass(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        settle();
    }

    /** Waits (real time, for timers and background tasks) until the condition holds. */
    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            settle();
        }
    }

    /** The activity the given one started last, created and shown. */
    static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || !expected.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + ", got " + next);
        }
        ActivityController<T> controller = Robolectric.buildActivity(expected, next).setup();
        SHOWN.add(controller);
        settle();
        return controller.get();
    }

    /** From the launcher: the splash screen, the sign-in screen, then the main screen. */
    static MainTabActivity signIn(String email, String password) {
        ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(SplashScreenActivity.class).setup();
        SHOWN.add(splash);
        pass(600);
        Activity login = follow(splash.get(), com.velteza.routeoptimizer.ui.activities.LoginActivity.class);
        ((EditText) login.findViewById(R.id.login_activity_email_edit)).setText(email);
        ((EditText) login.findViewById(R.id.login_activity_password_edit)).setText(password);
        login.findViewById(R.id.login_activity_submit).performClick();
        settle();
        MainTabActivity main = follow(login, MainTabActivity.class);
        pass(300);
        return main;
    }

    /** Pauses and destroys every screen shown, so that none of their timers outlives the test. */
    static void closeAll() {
        for (ActivityController<?> controller : SHOWN) {
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        SHOWN.clear();
    }

    /** Opens a drawer position the way a drawer tap does. */
    static MainFragment open(MainTabActivity main, int position) {
        main.selectItem(position);
        pass(300);
        return (MainFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    static View view(MainFragment fragment, int id) {
        return fragment.getView().findViewById(id);
    }
}
