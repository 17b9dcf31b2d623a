package prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUtils {

    /** The app's one preferences file (the default preferences file name). */
    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }
}
