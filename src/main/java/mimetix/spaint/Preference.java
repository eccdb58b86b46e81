/*
 * Full-screen settings screen inflated from the pref XML resource, plus two static helpers that
 * read boolean settings from the default shared preferences. Each helper returns true when its key
 * has never been stored.
 */
package mimetix.spaint;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.Window;
import android.view.WindowManager;

public class Preference extends PreferenceActivity {
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window w = getWindow();
        w.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        addPreferencesFromResource(R.xml.pref);
    }

    public static boolean canShake(Context context) {
        SharedPreferences p;

        p = PreferenceManager.getDefaultSharedPreferences(context);
        // Reads the stored "shake" setting, or true if it is missing.
        return p.getBoolean("shake", true);
    }

    public static boolean confirmClear(Context context) {
        SharedPreferences p;

        p = PreferenceManager.getDefaultSharedPreferences(context);
        // Reads the stored "clear" setting, or true if it is missing.
        return p.getBoolean("clear", true);
    }
}
