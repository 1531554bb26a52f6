// Stand-in for Google Maps' UiSettings.
package com.google.android.gms.maps;

public class UiSettings {
    /**
     * Ignored here; Google Maps shows or hides zoom buttons.
     */
    public void setZoomControlsEnabled(boolean enabled) {
    }
}
