/*
 * Counts activity creations in SharedPreferences under the package name plus "_onCreateCounter",
 * stopping at 2, and reports whether a start interstitial should fire. onActivityCreate stores
 * prefs in a static field that checkForFireStartInterstitial reads, so it must run first unless
 * activityName is "yes".
 */
package com.DrameRia.Helper.Rest;

import android.content.Context;
import android.content.SharedPreferences;

public class FireInterstitalOnStartHelper {

    private static SharedPreferences prefs;
    private static FireInterstitalOnStartHelper shareInstance = new FireInterstitalOnStartHelper();

    public static FireInterstitalOnStartHelper getInstance() {
        return shareInstance;
    }

    public boolean checkForFireStartInterstitial(Context context, String activityName) {

        if (activityName.equalsIgnoreCase("yes")) {
            return true;
        }

        return prefs.getInt(context.getPackageName() + "_onCreateCounter", 0) > 1;
    }

    public void onActivityCreate(Context context, SharedPreferences prefs_) {
        if (prefs_ == null) {
            prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        } else {
            prefs = prefs_;
        }

        // Trace: the first and second calls store 1 and 2; from the third call on, counter is 2,
        // so nothing more is written.
        int counter = prefs.getInt(context.getPackageName() + "_onCreateCounter", 0);
        if (counter > 1) {
            return;
        }

        prefs.edit().putInt(context.getPackageName() + "_onCreateCounter", counter + 1).apply();
    }
}
