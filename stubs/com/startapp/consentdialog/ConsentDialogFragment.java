// Stand-in for the StartApp consent dialog (the ad service is not rebuilt): show() shows no dialog,
// it records the user's decision in the app's preferences, where isUserDecisionSaved() reads it.
package com.startapp.consentdialog;

import android.app.Activity;
import android.content.Context;

public class ConsentDialogFragment {
    private static final String PREFERENCES = "startapp_consent";

    public static void show(Activity activity) {
        activity.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putBoolean("decision_saved", true).apply();
    }

    public static boolean isUserDecisionSaved(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getBoolean("decision_saved", false);
    }
}
