/*
 * After a creation card's bounce ends, asks the application's ad manager to show an interstitial
 * and passes launchShare as the callback, so the share screen opens from that callback.
 * launchShare sends the adapter's whole media list and the tapped index, then starts the screen
 * for a result on the adapter's activity.
 */
package app.adapters;

import android.content.Intent;
import android.os.Bundle;
import android.view.animation.Animation;

import com.velradex.crazy.magic.photo.editor.CrazyMagicApplication;
import com.velradex.crazy.magic.photo.editor.activities.MyShareActivity;

class ShareAnimationListener implements Animation.AnimationListener {
    final CreationsAdapter adapter;
    final int position;

    ShareAnimationListener(CreationsAdapter adapter, int i) {
        this.adapter = adapter;
        this.position = i;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        CrazyMagicApplication.getInstance().getAdManager().showInterstitial(() -> launchShare(position), 1);
    }

    private void launchShare(int position) {
        Intent intent = new Intent(this.adapter.activity, MyShareActivity.class);
        Bundle bundle = new Bundle();
        // Putting the list as a parcelable array list requires Media to be Parcelable.
        bundle.putParcelableArrayList("media_list", this.adapter.media);
        intent.putExtras(bundle);
        intent.putExtra("imagePosition", position);
        intent.putExtra("FROM_CREATIONS", true);
        this.adapter.activity.startActivityForResult(intent, 2342);
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
