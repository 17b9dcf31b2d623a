/*
 * Receives the saved image's URI string from MotionActivity's save chain on the main thread. A
 * non-null string shows an interstitial through the application's ad manager, and its callback
 * opens MyShareActivity with a one-item media list. The media name and id come from the activity's
 * fileName and savedUri fields, which saveImageToUri set just before.
 */
package com.velradex.crazy.magic.photo.editor.activities;

import android.content.ContentUris;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.velradex.crazy.magic.photo.editor.CrazyMagicApplication;
import com.velradex.crazy.magic.photo.editor.media.Media;

import java.util.ArrayList;

import io.reactivex.observers.DisposableObserver;

class ShareCallback extends DisposableObserver<String> {
    /**
     * parseId reads the last path segment of savedUri as the media id. A failure is only logged,
     * and then the share screen does not open.
     */
    private void shareImage(String savedImagePath) {
        try {
            Media media = new Media();
            media.setUri(savedImagePath);
            media.setName(activity.fileName + ".jpg");
            media.setId(ContentUris.parseId(activity.savedUri));

            ArrayList<Media> mediaList = new ArrayList<>();
            mediaList.add(media);
            Intent intent = new Intent(activity.getApplicationContext(), MyShareActivity.class);
            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList("media_list", mediaList);
            intent.putExtras(bundle);
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private final MotionActivity activity;

    ShareCallback(MotionActivity act) {
        activity = act;
    }

    @Override
    public void onComplete() {

    }

    @Override
    public void onError(Throwable e) {
        // Also reached when a map step of the save chain produced null, because RxJava 2 rejects
        // null items.
        Toast.makeText(activity, "Failed to capture image,Try again.", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onNext(String savedImagePath) {
        try {
            if (savedImagePath != null) {
                // Sharing waits for the interstitial's callback, so the share screen opens only
                // after that step has finished.
                CrazyMagicApplication.getInstance().getAdManager().showInterstitial(() -> shareImage(savedImagePath), 1);
            } else {
                Toast.makeText(activity, "Failed to capture image,Try again.", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
