package com.velradex.crazy.magic.photo.editor;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permissions: storage (read/write below Android 10, read up to 12, READ_MEDIA_IMAGES from
 * 13, partial photo access from 14) and the camera. An action runs at once when its permission is
 * held; otherwise the permission is requested and the activity's onRequestPermissionsResult hands
 * the answer to {@link #onRequestPermissionsResult}, whose callback resumes the work.
 */
public class PermissionHelper {

    public enum PermissionResult {WRITE, READ, READ_13, READ_LIMITED, CAMERA}

    /** Answers to a permission request; override what is needed. */
    public abstract static class PermissionCallback {
        /** One requested permission was granted. */
        public void onGranted(PermissionResult result) {
        }

        /** Same as onGranted(result), called for every granted permission. */
        public void onResult(PermissionResult result) {
        }

        /** All requested storage permissions were granted. */
        public void onAllGranted() {
        }

        /** Only partial photo access (Android 14+) was granted. */
        public void onGrantedLimited() {
        }

        /** The requested camera permission was granted. */
        public void onGranted() {
        }

        /** A requested permission was refused. */
        public void onDenied() {
        }

        /** A requested permission was refused with "don't ask again". */
        public void onPermanentlyDenied() {
        }
    }

    private static final int REQUEST_STORAGE = 1001;
    private static final int REQUEST_CAMERA = 1002;
    private static String appName = "";

    /** Remembers the app name shown in the denial message. */
    public static void init(Activity activity, String name) {
        appName = name;
    }

    public static boolean hasStoragePermission(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE && granted(activity, Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED)) {
            return true;
        }
        for (String p : storagePermissions()) {
            if (!granted(activity, p)) return false;
        }
        return true;
    }

    /** Runs the action now if storage may be read; otherwise asks for it. */
    public static void runWithPermission(Activity activity, Runnable action) {
        if (hasStoragePermission(activity)) {
            action.run();
        } else {
            ActivityCompat.requestPermissions(activity, storagePermissions(), REQUEST_STORAGE);
        }
    }

    /** After a refusal: says why storage is needed, then runs the action. */
    public static void runAfterDenial(Activity activity, Runnable action) {
        Toast.makeText(activity, appName + " needs access to your photos", Toast.LENGTH_SHORT).show();
        action.run();
    }

    /** Runs the action now if the camera may be used; otherwise asks for it. */
    public static void checkCameraPermission(Activity activity, Runnable action) {
        if (granted(activity, Manifest.permission.CAMERA)) {
            action.run();
        } else {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
        }
    }

    /** Hands the answer to a request made here to the callback. */
    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults, PermissionCallback callback) {
        if (requestCode != REQUEST_STORAGE && requestCode != REQUEST_CAMERA) return;
        boolean denied = grantResults.length == 0, permanently = false, limited = false;
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                PermissionResult result = resultOf(permissions[i]);
                if (result == PermissionResult.READ_LIMITED) limited = true;
                callback.onGranted(result);
                callback.onResult(result);
            } else if (!(Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE && Manifest.permission.READ_MEDIA_IMAGES.equals(permissions[i]) && limitedGranted(permissions, grantResults))) {
                denied = true;
                permanently |= !ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i]);
            }
        }
        if (denied) {
            if (permanently) callback.onPermanentlyDenied();
            callback.onDenied();
        } else if (requestCode == REQUEST_CAMERA) {
            callback.onGranted();
        } else if (limited && !granted(activity, Manifest.permission.READ_MEDIA_IMAGES)) {
            callback.onGrantedLimited();
        } else {
            callback.onAllGranted();
        }
    }

    private static boolean limitedGranted(String[] permissions, int[] grantResults) {
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (resultOf(permissions[i]) == PermissionResult.READ_LIMITED && grantResults[i] == PackageManager.PERMISSION_GRANTED) return true;
        }
        return false;
    }

    private static PermissionResult resultOf(String permission) {
        switch (permission) {
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                return PermissionResult.WRITE;
            case Manifest.permission.READ_EXTERNAL_STORAGE:
                return PermissionResult.READ;
            case Manifest.permission.READ_MEDIA_IMAGES:
                return PermissionResult.READ_13;
            case Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED:
                return PermissionResult.READ_LIMITED;
            case Manifest.permission.CAMERA:
                return PermissionResult.CAMERA;
            default:
                return null;
        }
    }

    private static String[] storagePermissions() {
        List<String> list = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            list.add(Manifest.permission.READ_MEDIA_IMAGES);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) list.add(Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED);
        } else {
            list.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) list.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        return list.toArray(new String[0]);
    }

    private static boolean granted(Activity activity, String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
