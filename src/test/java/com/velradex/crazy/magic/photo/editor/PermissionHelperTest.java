/*
 * Exercises PermissionHelper's storage and camera paths on a plain Robolectric activity. Each test
 * calls the helper, reads the permission request the shadow activity recorded, then feeds answers
 * through assertAnswer, which first sets the application's grant state and then calls
 * onRequestPermissionsResult with a recording callback. Callbacks are compared as ordered labels
 * in the shared calls list, which is cleared before every answer; grant state set by one answer
 * stays for the next call in the same test.
 */
package com.velradex.crazy.magic.photo.editor;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_MEDIA_IMAGES;
import static android.Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** MainActivity resumes its pending action and RecentGallery its camera capture from these callbacks. */
@RunWith(RobolectricTestRunner.class)
public class PermissionHelperTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> calls = new ArrayList<>();
    /**
     * Turns each callback into a label; onGranted(result) appends the result's text, which the
     * tests expect as READ_13, READ_LIMITED or CAMERA.
     */
    private final PermissionHelper.PermissionCallback recorder = new PermissionHelper.PermissionCallback() {
        @Override public void onGranted(PermissionHelper.PermissionResult result) { calls.add("granted " + result); }
        @Override public void onAllGranted() { calls.add("all"); }
        @Override public void onGrantedLimited() { calls.add("limited"); }
        @Override public void onGranted() { calls.add("camera"); }
        @Override public void onDenied() { calls.add("denied"); }
        @Override public void onPermanentlyDenied() { calls.add("permanently"); }
    };

    @Test
    public void storageActionWaitsForTheGrantAndTheAnswerReachesTheRightCallback() {
        boolean[] ran = {false};
        // Nothing is granted yet, so the action is held back and a request is made instead.
        PermissionHelper.runWithPermission(activity, () -> ran[0] = true);
        assertFalse(ran[0]);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The order matters: assertAnswer pairs results[i] with requestedPermissions[i], so index
        // 0 is the images permission and index 1 the partial one.
        assertEquals(Arrays.asList(READ_MEDIA_IMAGES, READ_MEDIA_VISUAL_USER_SELECTED), Arrays.asList(request.requestedPermissions));

        assertAnswer(request.requestCode, request.requestedPermissions, new int[]{PERMISSION_GRANTED, PERMISSION_GRANTED}, "granted READ_13", "granted READ_LIMITED", "all");
        // With both refused the recorder expects the permanent-denial callback first and then the
        // plain denial.
        assertAnswer(request.requestCode, request.requestedPermissions, new int[]{PERMISSION_DENIED, PERMISSION_DENIED}, "permanently", "denied");
        // Android 14 "select photos": only the partial permission; Main then resumes as if all were granted
        assertAnswer(request.requestCode, request.requestedPermissions, new int[]{PERMISSION_DENIED, PERMISSION_GRANTED}, "granted READ_LIMITED", "limited");
        // The last answer left READ_MEDIA_VISUAL_USER_SELECTED granted, and that alone is enough
        // for the action to run at once.
        PermissionHelper.runWithPermission(activity, () -> ran[0] = true);
        assertTrue(ran[0]);
        // another screen's request code is not ours
        assertAnswer(7, request.requestedPermissions, new int[]{PERMISSION_GRANTED, PERMISSION_GRANTED});
    }

    @Test
    public void cameraActionRunsAtOnceWhenHeldElseTheGrantReportsOnGranted() {
        boolean[] ran = {false};
        // CAMERA is not held yet, so the action waits and only the camera permission is requested.
        PermissionHelper.checkCameraPermission(activity, () -> ran[0] = true);
        assertFalse(ran[0]);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Arrays.asList(CAMERA), Arrays.asList(request.requestedPermissions));
        assertAnswer(request.requestCode, request.requestedPermissions, new int[]{PERMISSION_GRANTED}, "granted CAMERA", "camera");
        // The grant recorded by the answer above lets this second call run the action immediately.
        PermissionHelper.checkCameraPermission(activity, () -> ran[0] = true);
        assertTrue(ran[0]);
    }

    /** The system records the user's answer before it calls onRequestPermissionsResult. */
    private void assertAnswer(int requestCode, String[] permissions, int[] results, String... expected) {
        // results must be as long as permissions; each entry decides the grant or denial of the
        // permission at the same index.
        for (int i = 0; i < permissions.length; i++) {
            if (results[i] == PERMISSION_GRANTED) shadowOf(activity.getApplication()).grantPermissions(permissions[i]);
            else shadowOf(activity.getApplication()).denyPermissions(permissions[i]);
        }
        calls.clear();
        PermissionHelper.onRequestPermissionsResult(activity, requestCode, permissions, results, recorder);
        assertEquals(Arrays.asList(expected), calls);
    }
}
