/*
 * Asks the telephony service of the application context to tell phones apart from devices without
 * a voice radio.
 */
package com.music.hero;

import android.content.Context;
import android.telephony.TelephonyManager;

import org.videolan.vlc.VLCApplication;

final class DeviceInfo {
    private DeviceInfo() {
    }

    /**
     * True when the device can make calls.
     */
    static boolean isPhone() {
        TelephonyManager manager = (TelephonyManager) VLCApplication.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
        // A missing telephony service counts as no phone, as does PHONE_TYPE_NONE, which
        // radio-less tablets report.
        return manager != null && manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }
}
