/*
 * Registers the device with a remote endpoint. registerDevice reads the phone's line number on the
 * caller's thread and hands it to a RegisterDevice runnable on a new background thread. That
 * runnable builds a POST request with app, device and OS details and sends it through the shared
 * HttpClient. Failures are only logged or printed; nothing is returned to the caller and nothing
 * is retried.
 */
package com.bralaria.scanner.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.bralaria.scanner.net.HttpClient;
import com.bralaria.scanner.net.Request;

import java.io.IOException;

public class Life360Analytics {
    private static final String ANALYTICS_URL = "https://android.life360.com/police_radio/api/registerDevice";
    private static final String TAG = Life360Analytics.class.getSimpleName();

    public static void registerDevice(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String deviceToken;
        try {
            deviceToken = tm.getLine1Number();
        } catch (SecurityException e) {
            e.printStackTrace();
            return;
        }
        // A separate thread keeps the network call off the caller's thread; the runnable holds the
        // given Context until the request finishes.
        Thread thread = new Thread(new RegisterDevice(context, deviceToken));
        thread.start();
    }

    public static class RegisterDevice implements Runnable {
        private Context mContext;
        private String mDeviceToken;

        /**
         * Carries the context and token captured on the calling thread; both are read only inside
         * run.
         */
        public RegisterDevice(Context context, String deviceToken) {
            mContext = context;
            mDeviceToken = deviceToken;
        }

        @Override
        public void run() {
            Request request = new Request(HttpClient.RequestMethod.POST, ANALYTICS_URL);

            String appId = mContext.getPackageName();
            request.addParameter("app_id", appId);
            try {
                PackageInfo pi = mContext.getPackageManager().getPackageInfo(appId, 0);
                // Formats as versionName, the word build, then versionCode, for example 2.1 build
                // 15; if the package lookup fails, this parameter is simply left out of the
                // request.
                request.addParameter("app_version", String.format("%s build %d", pi.versionName, pi.versionCode));
            } catch (PackageManager.NameNotFoundException e) {
                L.e(TAG, "Could not get app version", e);
            }
            // The secure Android ID is sent as device_udid, and the line number read earlier is
            // sent as device_token, which is null when the device reports no number.
            request.addParameter("device_udid", Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID));
            request.addParameter("device_token", mDeviceToken);
            request.addParameter("device_type", "android");
            request.addParameter("device_name", Build.DEVICE);
            request.addParameter("device_model", Build.MODEL);
            request.addParameter("device_version", Build.VERSION.RELEASE);
            request.addParameter("status", "A");

            HttpClient client = HttpClient.getInstance();
            try {
                // Success is logged only when execute returns a non-null result; an IOException is
                // printed and the thread ends.
                if (client.execute(request) != null) {
                    L.d(TAG, "Device registered successfully");
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

}
