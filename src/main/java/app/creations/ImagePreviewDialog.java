/*
 * Preview dialog with two modes, chosen by whether setImageUri was called before the view is
 * created. With a URI it shows that single image in a subsampling zoom view. Without one, it
 * queries device images from two named MediaStore buckets on an IO thread. It then builds one
 * ImageFragment per result in ImagePagerAdapter and shows them in a ViewPager, opening at the
 * static currentPage. onDestroyView releases only pager-mode state.
 */
package app.creations;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.velradex.crazy.magic.photo.editor.R;
import com.velradex.crazy.magic.photo.editor.activities.MyShareActivity;
import com.velradex.crazy.magic.photo.editor.media.Media;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ImagePreviewDialog extends androidx.fragment.app.DialogFragment {
    /**
     * Static, so the last scrolled page carries over to later dialog instances; the pager listener
     * updates it and showCurrentPage clamps it to the page count.
     */
    public static int currentPage;
    private Uri imageUri = null;
    private final ArrayList<Media> mediaList = new ArrayList<>();
    private ViewPager viewPager;
    private ProgressBar progressBar;
    private ImagePagerAdapter adapter;
    private View rootView;
    private WeakReference<MyShareActivity> activityRef;

    /**
     * Holds the media-loading subscription; it is disposed in onDestroyView so a late result does
     * not reach a destroyed view.
     */
    private CompositeDisposable disposables = new CompositeDisposable();

    /**
     * One-item seed whose only job is to make map run loadImages on the IO scheduler.
     */
    private static Observable<String> emptySingle() {
        return Observable.just("");
    }

    /**
     * Closes the preview dialog
     *
     * @param v View
     */
    private void onCloseClicked(View v) {
        try {
            // Single-image mode just dismisses; pager mode hands closing to the hosting activity's
            // back handling.
            if (imageUri != null) {
                dismiss();
            } else {
                activityRef.get().onBackPressed();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Queries the saved images from the MediaStore into the media list
     */
    private String loadImages(String input) {
        String imageName;
        long imageId;

        // These fill the two placeholders of the selection; the sort order puts the newest images
        // by date taken first.
        String[] selectionArgs = {"Neon Art Photo Editor NL", "Neon Art Photo Editor"};
        String[] projection = new String[]{
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DISPLAY_NAME
        };
        Cursor cursor = activityRef.get().getContentResolver()
                .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                        "bucket_display_name=? OR bucket_display_name=? ", selectionArgs,
                        "datetaken DESC");

        if (cursor != null) {
            try {
            // The list is cleared before refilling so a repeated load does not duplicate entries.
            mediaList.clear();

            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                imageName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));
                // Only names ending in lowercase .jpg, .jpeg or .png are kept, so names with
                // uppercase extensions are skipped.
                if (imageName.endsWith(".jpg") || imageName.endsWith(".jpeg") || imageName.endsWith(".png")) {
                    imageId = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media._ID));

                    // Each image is addressed by a content URI built from its row id and stored in
                    // Media as a string.
                    Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageId);
                    String absPath = uri.toString();
                    Media media = new Media();
                    media.setUri(absPath);
                    media.setName(imageName);
                    media.setId(imageId);
                    mediaList.add(media);
                }
            }
            } finally {
                cursor.close();
            }
        }
        if (mediaList.size() > 0) {
            // On Android 10 and above the list is reversed and ends up oldest first; earlier
            // versions keep the newest-first query order.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                Collections.reverse(mediaList);
            }
        }
        // The return value carries no data. Results travel through mediaList, which the
        // main-thread observer reads after this returns.
        return "";
    }

    /**
     * Loads the saved images into the pager
     */
    private void loadMediaAsync() {
        // The query runs on the IO scheduler and onNext runs on the main thread, so mediaList is
        // filled before onNext builds pages from it.
        disposables.add(emptySingle().map(s -> loadImages(s)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribeWith(new DisposableObserver<String>() {
            @Override
            public void onComplete() {

            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                progressBar.setVisibility(View.GONE);
            }

            @Override
            protected void onStart() {
                super.onStart();
                // Shows the spinner at subscription time, before the query starts.
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onNext(String value) {
                progressBar.setVisibility(View.GONE);
                for (int i = 0; i < mediaList.size(); i++) {
                    // One fragment per image, titled page0, page1 and so on; the size of the title
                    // list becomes the page count.
                    ImageFragment fragment = ImageFragment.newInstance(mediaList.get(i));
                    adapter.addFragment(fragment, "page" + i);
                }
                viewPager.setAdapter(adapter);
                viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    @SuppressLint("SetTextI18n")
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                        // Records the page while scrolling, so a later dialog can reopen on it.
                        currentPage = position;
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }

                    @Override
                    public void onPageSelected(int position) {
                        // Resets the zoom of the newly selected page so each image starts
                        // unzoomed.
                        ImageFragment fragment = ((ImageFragment) adapter.getItem(position));
                        fragment.resetZoom();
                    }
                });
                // showCurrentPage keeps the page within 0..count-1, because getItem indexes
                // fragmentList directly.
                showCurrentPage();
            }
        }));
    }

    /**
     * Creates new instance
     *
     * @return
     */
    public static ImagePreviewDialog newInstance() {
        return new ImagePreviewDialog();
    }

    /**
     * Shows the last viewed page and resets its zoom
     */
    private void showCurrentPage() {
        // With no images the pager stays blank and no fragment is touched.
        if (adapter.getCount() == 0) {
            return;
        }
        // For example, a stored page of 7 with 5 images opens page 4.
        int page = Math.min(currentPage, adapter.getCount() - 1);
        viewPager.setCurrentItem(page, false);
        ImageFragment fragment = ((ImageFragment) adapter.getItem(page));
        fragment.resetZoom();
    }


    @Override
    public Dialog onCreateDialog(Bundle onSavedInstanceState) {
        Dialog dialog = super.onCreateDialog(onSavedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    /**
     * Sets image uri to pass through this fragment
     *
     * @param imageUri String
     */
    public void setImageUri(String imageUri) {
        // Must be called before the view is created. A non-null URI switches onCreateView to
        // single-image mode and makes onDestroyView skip pager cleanup.
        this.imageUri = Uri.parse(imageUri);
    }

    public void setCurrentPage(int currentPage) {
        // Writes the static field through the instance, so every instance shares the value.
        this.currentPage = currentPage;
    }

    /**
     * Called to have the fragment instantiate its user interface view.
     *
     * @param inflater
     * @param container
     * @param savedInstanceState
     * @return
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dialog_expand_image, container, false);
        SubsamplingScaleImageView previewImage = rootView.findViewById(R.id.preview_image_dialog);
        viewPager = rootView.findViewById(R.id.images_viewpager);
        progressBar = rootView.findViewById(R.id.progressBar);
        rootView.findViewById(R.id.bt_close).setOnClickListener(v -> {
            onCloseClicked(v);
        });
        if (imageUri != null) {
            progressBar.setVisibility(View.GONE);
            previewImage.setVisibility(View.VISIBLE);
            previewImage.setImage(ImageSource.uri(imageUri));
        } else {
            // activityRef is only created in pager mode. Single-image close goes through dismiss and
            // never reads it.
            activityRef = new WeakReference<MyShareActivity>((MyShareActivity) getActivity());
            // Child fragment manager, so the page fragments belong to this dialog rather than to
            // the activity.
            adapter = new ImagePagerAdapter(getChildFragmentManager());
            loadMediaAsync();
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pager-mode objects exist only when no URI was set, so only then are they released.
        // Clearing the fragments also removes them from the child fragment manager.
        if (imageUri == null) {
            adapter.clearFragments();
            adapter = null;
            viewPager = null;
            progressBar = null;
            activityRef.clear();
            activityRef = null;
            disposables.dispose();
            disposables = null;
            rootView = null;
        }
    }

    /**
     * Keeps fragments and titles in parallel lists. getCount uses titles and getItem uses
     * fragments, so addFragment must add to both together.
     */
    public class ImagePagerAdapter extends FragmentStatePagerAdapter {
        private final List<Fragment> fragmentList = new ArrayList<>();
        private final List<String> titleList = new ArrayList<String>();

        public ImagePagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager recreate every page on a data change instead of
            // keeping any existing one.
            return FragmentStatePagerAdapter.POSITION_NONE;
        }

        @Override
        public int getCount() {
            return this.titleList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return this.titleList.get(position);
        }

        @Override
        public Fragment getItem(int position) {
            return this.fragmentList.get(position);
        }

        public void addFragment(Fragment fragment, String title) {
            this.fragmentList.add(fragment);
            this.titleList.add(title);
        }

        public void clearFragments() {
            FragmentTransaction trans = ImagePreviewDialog.this.getChildFragmentManager().beginTransaction();
            for (Fragment fragment : fragmentList) {
                trans.remove(fragment);
            }
            fragmentList.clear();
            // Allowing state loss lets the removal commit even after the dialog's state has been
            // saved during teardown.
            trans.commitAllowingStateLoss();
        }
    }
}
