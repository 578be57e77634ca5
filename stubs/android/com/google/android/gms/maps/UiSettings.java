/* Stand-in for the Maps SDK's UiSettings (Google Play services, not served by any registry): the
 * blank map draws no controls, so the settings have nothing to change. */
package com.google.android.gms.maps;

public final class UiSettings {
    UiSettings() {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }

    public void setZoomGesturesEnabled(boolean enabled) {
    }

    public void setCompassEnabled(boolean enabled) {
    }

    public void setIndoorLevelPickerEnabled(boolean enabled) {
    }
}
