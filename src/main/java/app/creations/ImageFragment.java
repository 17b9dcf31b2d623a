/*
 * Shows one Media item's image in a TouchImageView. It reads the Media from the fragment
 * arguments, where newInstance stores it under "media_object". A pager can call resetZoom to undo
 * zoom. onDestroyView drops the view references, so resetZoom does nothing once the view is gone.
 */
package app.creations;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.velradex.crazy.magic.photo.editor.R;
import com.velradex.crazy.magic.photo.editor.TouchImageView;
import com.velradex.crazy.magic.photo.editor.media.Media;

public class ImageFragment extends Fragment {

    private TouchImageView imageView;
    private View rootView;

    /**
     * Creates new instance of this fragment
     *
     * @param media media object
     * @return ImageFragment
     */
    public static ImageFragment newInstance(Media media) {
        ImageFragment fragment = new ImageFragment();
        Bundle extras = new Bundle();
        // The key must match the one read back in onCreateView.
        extras.putParcelable("media_object", media);
        fragment.setArguments(extras);
        return fragment;
    }

    /**
     * Resets zoom to normal
     */
    public void resetZoom() {
        try {
            if (imageView != null && imageView.isZoomed()) {
                imageView.resetZoom();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called to have the fragment instantiate its user interface view.
     *
     * @param inflater
     * @param container
     * @param savedInstanceState
     * @return
     */
    @SuppressLint({"InflateParams", "SetTextI18n"})
    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the layout root's params are not resolved against a
        // container; the fragment framework attaches the returned view.
        rootView = inflater.inflate(R.layout.image_show_fragment, null);

        Bundle bundle = getArguments();
        Media object = null;
        if (bundle != null) {
            object = bundle.getParcelable("media_object");
        }
        imageView = rootView.findViewById(R.id.preview_image_dialog);
        // Without arguments or a stored Media, the image view is left empty.
        if (object != null) {
            Uri imageUri = Uri.parse(object.getUri());
            imageView.setImageURI(imageUri);
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        imageView = null;
        rootView = null;
    }
}
