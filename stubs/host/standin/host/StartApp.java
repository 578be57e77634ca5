/* The start command (README): runs the app, as its manifest declares it (RouteForMeApplication),
 * from its launcher activity under Robolectric the way Android would (AndroidHost, with the
 * device's geocoder), with the stand-in servers started in the same sandbox, printing each screen
 * reached (activity, visible texts) and saving a PNG of it under target/screens/.
 * Without a member (a fresh install) it stops at the sign-in screen; with a member's e-mail and
 * password (system properties start.email, start.password) it signs in on that screen and goes
 * on to the main screen, and prints the member's connection on the Pusher stand-in.
 *
 *   mvn -q test-compile exec:java -Dstart.email=owner@example.com -Dstart.password=owner-pass */
package standin.host;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.velteza.routeoptimizer.R;
import com.velteza.routeoptimizer.SplashScreenActivity;
import com.velteza.routeoptimizer.application.RouteForMeApplication;
import com.velteza.routeoptimizer.ui.activities.LoginActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import standin.backend.BackendServer;
import standin.geocoding.GeocodingServer;
import standin.pusher.PusherServer;

public final class StartApp {

    private static final File SCREENS = new File("target/screens");

    public static void main(String[] args) throws Exception {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = new JUnitCore().run(Run.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** The run itself, inside Robolectric's sandbox; real drawing for the PNGs. */
    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(sdk = 35, application = RouteForMeApplication.class, shadows = DeviceGeocoder.class)
    public static class Run {

        private int shown;

        @Test
        public void start() throws Exception {
            BackendServer backend = new BackendServer().start();
            GeocodingServer geocoding = new GeocodingServer(backend.store()).start();
            PusherServer pusher = new PusherServer(backend.store()).begin();
            try {
                run(pusher);
            } finally {
                pusher.stop();
                geocoding.stop();
                backend.stop();
            }
        }

        private void run(PusherServer pusher) throws Exception {
            SCREENS.mkdirs();
            AndroidHost.grantRequestedPermissions();
            Activity screen = AndroidHost.launch(SplashScreenActivity.class);
            show(screen);
            Activity next;
            while ((next = AndroidHost.follow()) != null && next != screen) {
                screen = next;
                show(screen);
                String email = System.getProperty("start.email");
                if (screen instanceof LoginActivity && email != null) {
                    ((EditText) screen.findViewById(R.id.login_activity_email_edit)).setText(email);
                    ((EditText) screen.findViewById(R.id.login_activity_password_edit))
                            .setText(System.getProperty("start.password"));
                    System.out.println("  signing in as " + email);
                    screen.findViewById(R.id.login_activity_submit).performClick();
                }
            }
            if (ShadowToast.getLatestToast() != null) {
                System.out.println("Last message shown: " + ShadowToast.getTextOfLatestToast());
            }
            if (System.getProperty("start.email") != null) {
                // The app's Pusher service connects on threads of its own; up to 10 s for it.
                for (int i = 0; i < 100 && pusher.subscriptions().isEmpty(); i++) {
                    Thread.sleep(100);
                    AndroidHost.settle(0);
                }
                System.out.println("Pusher stand-in connections: " + pusher.subscriptions());
            }
        }

        private void show(Activity activity) throws Exception {
            View root = activity.getWindow().getDecorView();
            List<String> texts = new ArrayList<>();
            collectTexts(root, texts);
            String name = activity.getClass().getSimpleName();
            System.out.println("Screen " + (++shown) + ": " + name);
            for (String text : texts) {
                System.out.println("  " + text);
            }
            int width = root.getWidth() > 0 ? root.getWidth() : 480;
            int height = root.getHeight() > 0 ? root.getHeight() : 800;
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File(SCREENS, String.format("%02d-%s.png", shown, name));
            try (OutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("  (saved " + png.getPath() + ")");
        }

        private static void collectTexts(View view, List<String> texts) {
            if (!view.isShown()) {
                return;
            }
            if (view instanceof TextView) {
                TextView textView = (TextView) view;
                String text = textView.getText().toString().trim();
                if (text.isEmpty() && view instanceof EditText && textView.getHint() != null) {
                    text = "[" + textView.getHint() + "]";
                }
                if (!text.isEmpty()) {
                    texts.add(text);
                }
            }
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    collectTexts(group.getChildAt(i), texts);
                }
            }
        }
    }
}
