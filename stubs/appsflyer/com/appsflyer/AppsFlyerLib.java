// Stand-in for the AppsFlyer Android SDK 4.x (com.appsflyer:af-android-sdk), written from the app's
// callers. Nothing leaves the device: tracked events are dropped, no conversion data is invented,
// and sendDeepLinkData hands the registered listener only the link the activity was opened with,
// as {"link": uri} through onAppOpenAttribution.
package com.appsflyer;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import java.util.HashMap;
import java.util.Map;

public class AppsFlyerLib {
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    private AppsFlyerConversionListener listener;
    private Map<String, String> pendingAttribution;

    private AppsFlyerLib() {
    }

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    /** Nothing to start: the stand-in sends nothing and reports no install conversion. */
    public void startTracking(Application application, String key) {
    }

    /** Analytics: nothing is sent or kept. */
    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
    }

    public synchronized void registerConversionListener(Context context, AppsFlyerConversionListener conversionListener) {
        listener = conversionListener;
        if (pendingAttribution != null) postDelivery();
    }

    /**
     * Reads the link the activity was opened with (its intent's data). When there is one, it is handed
     * to the registered listener as {"link": uri} via onAppOpenAttribution on the main thread; a
     * listener registered right after this call (as the app does) receives it too. No link: nothing.
     */
    public synchronized void sendDeepLinkData(Activity activity) {
        Intent intent = activity == null ? null : activity.getIntent();
        Uri data = intent == null ? null : intent.getData();
        if (data == null) return;
        Map<String, String> attribution = new HashMap<>();
        attribution.put("link", data.toString());
        pendingAttribution = attribution;
        postDelivery();
    }

    private void postDelivery() {
        new Handler(Looper.getMainLooper()).post(this::deliverPending);
    }

    private void deliverPending() {
        AppsFlyerConversionListener target;
        Map<String, String> attribution;
        synchronized (this) {
            target = listener;
            attribution = pendingAttribution;
            if (target == null || attribution == null) return;
            pendingAttribution = null;
        }
        target.onAppOpenAttribution(attribution);
    }
}
