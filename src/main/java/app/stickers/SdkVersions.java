/*
 * Answers API-level questions: above Q means API 30 or newer, and the second check means API 33 or
 * newer.
 */
package app.stickers;

import android.os.Build;

//handles sdk versioning
public class SdkVersions {
    public static boolean isAndroidROrLater() {
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.Q;
    }
    public static boolean isAndroidTOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU;
    }
}
