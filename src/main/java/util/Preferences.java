/*
 * A single, lazily built wrapper over the private preferences file that stores the purchased flag;
 * it takes the application context so the cached instance does not hold on to the activity that
 * first asked.
 */
package util;

import android.content.Context;
import android.content.SharedPreferences;

public class Preferences {

    private static Preferences instance;
    private final SharedPreferences preferences;

    private Preferences(Context context) {
        preferences = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
    }

    public static Preferences getInstance(Context context) {
        if (instance == null) {
            instance = new Preferences(context.getApplicationContext());
        }
        return instance;
    }

    public void setPurchased(boolean purchased) {
        preferences.edit().putBoolean("purchased", purchased).apply();
    }
}
