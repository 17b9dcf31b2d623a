/*
 * Shows a title-less help dialog in one of two modes. When the network check passes, it streams a
 * help video with its own play/pause button, seek bar and time labels. Otherwise it shows a
 * three-page swipeable tutorial with indicator dots. onCreateView wires every view and listener.
 * Once the player is prepared, onVideoPrepared resizes the video box to the clip's aspect ratio,
 * starts playback and starts ProgressHandler, which reposts message 122 to itself every 500 ms to
 * refresh the seek bar and labels. Play/pause and completion send or remove that message, and the
 * close button and the last tutorial page both close through the Activity's back handling or
 * dismiss.
 */
package app.creations;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.velradex.crazy.magic.photo.editor.R;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import utils.NetworkUtils;

public class HelpFragment extends DialogFragment {

    private VideoView videoView;
    private RelativeLayout controlsLayout;
    private AppCompatSeekBar seekBar;
    private TextView currentTimeText;
    private TextView totalDurationText;
    private ImageButton playPauseButton;
    /**
     * Created in onCreateView. Message 122 queued on it drives the periodic progress refresh, so
     * each place that starts or stops playback pairs a send of 122 with a removeMessages(122).
     */
    private ProgressHandler progressHandler;
    private ViewPager viewPager;
    /**
     * One indicator dot per tutorial page, filled in onCreateView; the index of each dot matches
     * the pager position passed to updateDots.
     */
    private ImageView dots[];
    private LinearLayout dotsLayout;
    /**
     * Set in onAttach only for an Activity context; read by the network check, page inflation,
     * font loading and both close paths.
     */
    private Activity activity;

    /**
     * Sets selected indicated view
     *
     * @param position int
     */
    private void updateDots(int position) {
        try {
            // Every dot is repainted on each call, so only the dot at position keeps the highlight
            // colour; a position outside 0..2 leaves all three dots white.
            for (int i = 0; i < dots.length; i++) {
                if (position == i) {
                    dots[position].setImageResource(R.drawable.shape_circle);
                    dots[position].setColorFilter(getResources().getColor(R.color.LightGreen60), PorterDuff.Mode.SRC_IN);
                } else {
                    dots[i].setImageResource(R.drawable.shape_circle);
                    dots[i].setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
                }
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates new instance
     *
     * @return HelpFragment
     */
    public static HelpFragment newInstance() {
        return new HelpFragment();
    }

    /**
     * Play or pause video
     *
     * @param v View
     */
    private void togglePlayPause(View v) {
        try {
            // isPlaying picks the direction. Pausing also removes queued 122 messages so the seek
            // bar and labels freeze, and starting sends one to restart the refresh loop.
            if (videoView.isPlaying()) {
                playPauseButton.setImageResource(R.drawable.ic_play_arrow_black_24dp);
                videoView.pause();
                progressHandler.removeMessages(122);
                // The content description names the action the button now offers, not the current
                // state.
                playPauseButton.setContentDescription("play");
            } else {
                videoView.start();
                playPauseButton.setImageResource(R.drawable.ic_pause_black_24dp);
                progressHandler.sendEmptyMessage(122);
                playPauseButton.setContentDescription("pause");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes and removes this fragment
     *
     * @param v View
     */
    private void onCloseClicked(View v) {
        try {
            // With no Activity attached, closing falls back to dismiss.
            if (activity != null) {
                activity.onBackPressed();
            } else {
                dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called to indicate an info
     *
     * @param progressBarParent RelativeLayout
     * @param mp                MediaPlayer
     * @param what              int
     * @param extra             int
     * @return boolean
     */
    private boolean onVideoInfo(RelativeLayout progressBarParent, MediaPlayer mp,
                                int what, int extra) {
        try {
            // Buffering start covers the controls with the progress spinner and buffering end
            // swaps them back; any other info code changes nothing.
            if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                progressBarParent.setVisibility(View.VISIBLE);
                if (controlsLayout.getVisibility() == View.VISIBLE) {
                    controlsLayout.setVisibility(View.INVISIBLE);
                }
            }
            if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                progressBarParent.setVisibility(View.GONE);
                if (controlsLayout.getVisibility() != View.VISIBLE) {
                    controlsLayout.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returning false reports the info event as not handled here.
        return false;
    }

    /**
     * Called when video is ready to play
     *
     * @param progressBarParent RelativeLayout
     * @param displaymetrics    DisplayMetrics
     * @param videoViewParent   RelativeLayout
     * @param mp                MediaPlayer
     */
    private void onVideoPrepared(RelativeLayout progressBarParent, DisplayMetrics displaymetrics,
                                 RelativeLayout videoViewParent, MediaPlayer mp) {
        try {
            if (controlsLayout.getVisibility() != View.VISIBLE) {
                controlsLayout.setVisibility(View.VISIBLE);
            }
            progressBarParent.setVisibility(View.GONE);
            float videoWidth = (float) mp.getVideoWidth();
            float videoHeight = (float) mp.getVideoHeight();
            float screenWidth = (float) displaymetrics.widthPixels;
            // The seek bar range is whole seconds, matching ProgressHandler's position / 1000 and
            // the seek listener's progress * 1000; for example, a 95,400 ms clip gives a max of
            // 95.
            seekBar.setMax(videoView.getDuration() / 1000);
            progressHandler.sendEmptyMessage(122);
            playPauseButton.setImageResource(R.drawable.ic_pause_black_24dp);
            // The height keeps the clip's aspect ratio at full screen width: a 1280x720 clip on a
            // 1080 px wide screen gives 720 / 1280 * 1080 = 607 px after truncation.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) screenWidth,
                    (int) (videoHeight / videoWidth * screenWidth));
            videoViewParent.setLayoutParams(lp);
            videoViewParent.invalidate();
            videoView.start();
            // The info listener is attached only after preparation, so onVideoInfo sees buffering
            // events from this point on.
            mp.setOnInfoListener((mp1, what, extra) -> onVideoInfo(progressBarParent, mp1, what, extra));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called when video is completed
     *
     * @param mp MediaPlayer
     */
    private void onVideoCompleted(MediaPlayer mp) {
        try {
            // Stops the refresh loop and shows the play icon, so the next tap takes the start
            // branch of togglePlayPause.
            progressHandler.removeMessages(122);
            playPauseButton.setImageResource(R.drawable.ic_play_arrow_black_24dp);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle onSavedInstanceState) {
        Dialog dialog = super.onCreateDialog(onSavedInstanceState);
        // The title bar has to be dropped before the dialog gets its content, so it is requested
        // right after the dialog is created.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    /**
     * Called when a fragment is first attached to its context.
     *
     * @param context
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Any other context leaves activity null.
        if (context instanceof Activity) {
            activity = ((Activity) context);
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
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.help_view, container, false);
        // All setup runs inside one try, so an exception part way through leaves the later views
        // and listeners unset while the inflated view is still returned.
        try {
            progressHandler = new ProgressHandler();
            videoView = view.findViewById(R.id.videoView);
            controlsLayout = view.findViewById(R.id.videoControlsLayout);
            RelativeLayout progressBarParent = view.findViewById(R.id.progressBarParent);
            videoView.requestFocus();
            viewPager = view.findViewById(R.id.view_pager);
            dotsLayout = view.findViewById(R.id.layoutDots);
            LinearLayout helpView = view.findViewById(R.id.help_info);
            ConstraintLayout videoViewLayout = view.findViewById(R.id.helpVideoParentLayout);
            ImageButton close = view.findViewById(R.id.closeVideo);
            seekBar = view.findViewById(R.id.videoView_seekBar_);
            currentTimeText = view.findViewById(R.id.video_currently_playing_time_tv_);
            totalDurationText = view.findViewById(R.id.video_total_duration_tv_);
            playPauseButton = view.findViewById(R.id.video_pause_play_imgButton_);
            RelativeLayout videoViewParent = view.findViewById(R.id.videoViewParent);
            // Connectivity picks the help mode: the video layout when connected, the offline
            // tutorial pager otherwise. The video path below is set in both cases.
            if (NetworkUtils.isConnected(activity)) {
                videoViewLayout.setVisibility(View.VISIBLE);
                helpView.setVisibility(View.GONE);
            } else {
                helpView.setVisibility(View.VISIBLE);
                videoViewLayout.setVisibility(View.GONE);
            }
            DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
            float screenWidth = (float) displaymetrics.widthPixels;
            // Until the clip's size is known, the video box is a full-width square;
            // onVideoPrepared later replaces it with the clip's aspect ratio.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) screenWidth, (int) screenWidth);
            videoViewParent.setLayoutParams(lp);
            videoViewParent.invalidate();
            playPauseButton.setOnClickListener(v -> togglePlayPause(v));
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (fromUser) {
                        // Only user drags seek the player. Progress set by ProgressHandler arrives
                        // with fromUser false, so it never feeds back into seekTo. Progress is in
                        // seconds, hence the * 1000 for milliseconds.
                        videoView.seekTo(progress * 1000);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
            close.setOnClickListener(v -> onCloseClicked(v));
            // The dot count is fixed at three to match the three pages of HelpPagerAdapter.
            dots = new ImageView[3];
            // Clearing first stops the layout from keeping dots from an earlier view creation.
            dotsLayout.removeAllViews();
            for (int i = 0; i < dots.length; i++) {
                try {
                    dots[i] = new ImageView(activity);
                    // Sizes are raw pixels: 15x15 px dots with a 10 px margin on every side.
                    final LinearLayout.LayoutParams width = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(15, 15));
                    width.setMargins(10, 10, 10, 10);
                    dots[i].setLayoutParams(width);
                    dots[i].setImageResource(R.drawable.shape_circle);
                    dots[i].setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
                    dotsLayout.addView(dots[i]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The first dot is highlighted before the pager has reported any scroll.
            updateDots(0);

            viewPager.setAdapter(new HelpPagerAdapter());
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    // The dots are refreshed for the position passed to onPageScrolled on every call, not once
                    // per page change.
                    updateDots(position);
                }

                @Override
                public void onPageSelected(int i) {

                }

                @Override
                public void onPageScrollStateChanged(int i) {

                }
            });

            // Setting the path begins preparation; playback and the progress loop start only from
            // the prepared callback registered next.
            videoView.setVideoPath("https://videos.example/help_video.mp4");
            videoView.setOnPreparedListener(mp -> onVideoPrepared(progressBarParent, displaymetrics,
                    videoViewParent, mp));
            // On completion only the loop and icon change; the seek bar keeps its last value.
            videoView.setOnCompletionListener(mp -> onVideoCompleted(mp));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        // Pending 122 messages are removed so the loop stops reading the player and updating
        // widgets of the destroyed view.
        progressHandler.removeMessages(122);
        super.onDestroyView();
    }

    @SuppressLint("HandlerLeak")
    private class ProgressHandler extends Handler {
        private int currentSecond;

        @Override
        public void handleMessage(Message msg) {
            try {
                // Rescheduling comes first, so the loop keeps running even if the refresh below
                // throws.
                sendEmptyMessageDelayed(122, 500);
                currentSecond = videoView.getCurrentPosition() / 1000;
                seekBar.setProgress(currentSecond);
                int duration = videoView.getDuration();
                int position = videoView.getCurrentPosition();
                // The seconds field is total seconds minus whole minutes in seconds: 95,400 ms
                // gives 01:35. Minutes do not wrap at 60, so a 65-minute clip shows 65:00.
                String videoTotalDuration = String.format(Locale.ENGLISH, "%02d:%02d",
                        TimeUnit.MILLISECONDS.toMinutes(duration),
                        TimeUnit.MILLISECONDS.toSeconds(duration) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(duration)));
                String videoCurrentTime = String.format(Locale.ENGLISH, "%02d:%02d",
                        TimeUnit.MILLISECONDS.toMinutes(position),
                        TimeUnit.MILLISECONDS.toSeconds(position) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(position)));
                currentTimeText.setText(videoCurrentTime);
                totalDurationText.setText(videoTotalDuration);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the offline tutorial pages from three parallel arrays indexed by page position.
     * titles sets the page count, so description and images must keep the same length and order.
     */
    private class HelpPagerAdapter extends PagerAdapter {
        private LayoutInflater inflater;
        private String[] titles = new String[]{
                "Select area",
                "Linear effect",
                "Free effect"};
        private String[] description = new String[]{
                "Select any part of the picture with your finger.",
                "Select LINEAR option on top of the screen and " +
                        "touch anywhere on the selected picture " +
                        "to make the desired linear effect for your cropped part.",
                "Select FREE option on top of the screen and " +
                        "move your hand in any direction on the selected picture " +
                        "to make the desired free style effect for your cropped part."};
        private int[] images = new int[]{
                R.drawable.info_1,
                R.drawable.info_2,
                R.drawable.info_3};

        private Button nextButton;

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page is inflated and added to the container here. destroyItem removes the same view, and
            // isViewFromObject depends on the page object being that view.
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Pages are inflated without attaching; the explicit addView below attaches each page,
            // and isViewFromObject relies on that view being the returned page object.
            View view = inflater.inflate(R.layout.help_offline_item_c, container, false);
            try {
                TextView title = view.findViewById(R.id.title);
                title.setText(titles[position]);
                TextView description2 = view.findViewById(R.id.description);
                // The font is loaded from the app assets again each time a page is instantiated.
                Typeface myTypeface = Typeface.createFromAsset(activity.getAssets(), "fonts/Abel-Regular.ttf");
                description2.setTypeface(myTypeface);
                description2.setText(description[position]);
                ImageView image = view.findViewById(R.id.image);
                image.setImageResource(images[position]);
                nextButton = view.findViewById(R.id.btn_next);
                // Only the last page, titles.length - 1, labels its button with the got_it string;
                // earlier pages use the next string.
                nextButton.setText(position == titles.length - 1 ? getString(R.string.got_it) : getString(R.string.next));
                nextButton.setOnClickListener(v -> onNextClicked(v));
                container.addView(view);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        private void onNextClicked(View v) {
            try {
                int next = viewPager.getCurrentItem() + 1;
                // Three is the page count. Pressing the button on the last page closes the
                // tutorial the same way as the close button.
                if (next < 3) {
                    viewPager.setCurrentItem(next);
                } else {
                    try {
                        if (activity != null) {
                            activity.onBackPressed();
                        } else {
                            dismiss();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
