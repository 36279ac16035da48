/*
 * Carries the spin-and-win settings read from JSON by Gson: an on/off flag plus two values kept as
 * strings, with plain getters and setters.
 */
package com.jaldeza.prestashopgenericapp.models.home;

import com.google.gson.annotations.SerializedName;

public class SpinWinResponse {

    /**
     * A primitive boolean, so it reads false when the key is missing from the JSON.
     */
    @SerializedName("is_spin_and_win_enabled")
    private boolean isSpinWinEnabled;

    /**
     * Stored as text exactly as received, like wheelDisplayInterval; callers needing a number must
     * parse it themselves.
     */
    @SerializedName("maximum_display_frequency")
    private String maximumDisplayFrequency;

    @SerializedName("wheel_display_interval")
    private String wheelDisplayInterval;

    public String getMaximumDisplayFrequency() {
        return maximumDisplayFrequency;
    }

    public String getWheelDisplayInterval() {
        return wheelDisplayInterval;
    }

    public boolean isSpinWinEnabled() {
        return isSpinWinEnabled;
    }

    public void setMaximumDisplayFrequency(String maximumDisplayFrequency) {
        this.maximumDisplayFrequency = maximumDisplayFrequency;
    }

    public void setSpinWinEnabled(boolean spinWinEnabled) {
        isSpinWinEnabled = spinWinEnabled;
    }

    public void setWheelDisplayInterval(String wheelDisplayInterval) {
        this.wheelDisplayInterval = wheelDisplayInterval;
    }
}
