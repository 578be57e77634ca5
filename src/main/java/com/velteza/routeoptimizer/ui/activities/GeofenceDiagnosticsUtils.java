package com.velteza.routeoptimizer.ui.activities;

import android.content.Context;

import com.velteza.routeoptimizer.geofence.GeofenceProcessor;
import com.velteza.routeoptimizer.utils.VLLocationManager;

import org.apache.commons.io.IOUtils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Reads the app's own log for GeofenceDiagnosticsActivity: the geofence events GeofenceProcessor
 * logs under its tag and the locations VLLocationManager receives, each kept or left out by its
 * filter, with or without the time of each line.
 */
public final class GeofenceDiagnosticsUtils {

    private GeofenceDiagnosticsUtils() {
    }

    public static String getGeofenceLog(Context context, boolean showGeofenceEvents,
                                        boolean showLocationsReceived, boolean showLogTime) {
        List<String> command = new ArrayList<>(Arrays.asList("logcat", "-d", "-v", showLogTime ? "time" : "tag"));
        if (showGeofenceEvents) {
            command.add(GeofenceProcessor.TAG + ":V");
        }
        if (showLocationsReceived) {
            command.add(VLLocationManager.class.getSimpleName() + ":V");
        }
        command.add("*:S");
        Process process = null;
        try {
            process = new ProcessBuilder(command).redirectErrorStream(true).start();
            try (InputStream in = process.getInputStream()) {
                return IOUtils.toString(in, StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            return e.getMessage();
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
    }
}
