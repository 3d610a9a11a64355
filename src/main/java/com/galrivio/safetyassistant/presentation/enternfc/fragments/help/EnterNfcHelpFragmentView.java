/*
 * Shows a looping help video together with an optional error panel for failed NFC reads.
 * `setupViews` loads the video file and, once it is prepared, loops it. If the file cannot be
 * loaded it hides the video view instead. Playback is stopped in `onPause` and restarted in
 * `onResume`, with the `playbackReleased` flag tracking which step is owed. An error passed
 * through `newInstanceWithError` travels in the arguments bundle to the presenter, and the
 * presenter calls the `show*Error` methods, which all write to the same headline and description
 * panel. In debug override mode the panel becomes clickable and forwards the click to the
 * presenter.
 */
package com.galrivio.safetyassistant.presentation.enternfc.fragments.help;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import butterknife.BindView;

import com.galrivio.dataexmachina.R;
import com.galrivio.safetyassistant.SafetyAssistantApplication;
import com.galrivio.safetyassistant.util.VideoFileLoader;
import com.galrivio.safetyassistant.domain.nfc.error.M24srErrorInfo;
import com.galrivio.safetyassistant.navigation.ErrorIntentFactory;
import com.galrivio.safetyassistant.app.di.AppComponent;
import com.galrivio.safetyassistant.presentation.MvpFragment;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import javax.inject.Inject;

import java.io.File;
import java.io.IOException;

public class EnterNfcHelpFragmentView extends MvpFragment<HelpPresenter> implements HelpView {

    private static final Logger logger = LoggerFactory.getLogger(EnterNfcHelpFragmentView.class.getSimpleName());

    @Inject
    ErrorIntentFactory errorNavigator;

    @BindView(R.id.enter_nfc_help_video)
    VideoView videoView;
    @BindView(R.id.enter_nfc_error_content)
    RelativeLayout relativeLayoutErrorContent;
    @BindView(R.id.enter_nfc_error_txtHeadline)
    TextView txtErrorHeadline;
    @BindView(R.id.enter_nfc_error_txtDescription)
    TextView txtErrorDescription;
    @BindView(R.id.enter_nfc_error_imgDebugChevron)
    ImageView imgDebugChevron;

    /**
     * Stays null when loading throws, which sends `setupViews` down the path that hides the video.
     */
    private File videoFile = null;
    /**
     * Set only by `loopVideo` once the video is prepared, and reset to null in `onPause`. A null
     * value means there is nothing to stop.
     */
    private MediaPlayer mediaPlayer;
    /**
     * True between an `onPause` that stopped playback and the next `onResume`, so the video is
     * resumed only when it was really stopped.
     */
    private boolean playbackReleased = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppComponent.getInstance().inject(this);
    }

    @Override
    public void setupViews() {
        videoView.setVisibility(View.VISIBLE);
        imgDebugChevron.setVisibility(View.GONE);

        // An `IOException` is only logged, so a missing video never stops the help screen from
        // opening.
        try {
            videoFile = new VideoFileLoader().load(SafetyAssistantApplication.getAppContext(), "nfc-help-video.mp4");
        } catch (IOException e) {
            logger.error("Error loading the video", e);
        }
        if (videoFile != null) {
            videoView.setVideoURI(Uri.fromFile(videoFile));
            videoView.setOnPreparedListener(this::loopVideo);
        } else {
            hideVideo();
        }
    }

    /**
     * Prepared callback: looping keeps the clip repeating, and the seek to 0 plus start begins
     * playback from the start each time the video is prepared.
     */
    private void loopVideo(final MediaPlayer mediaPlayer) {
        this.mediaPlayer = mediaPlayer;
        mediaPlayer.setLooping(true);
        videoView.seekTo(0);
        videoView.start();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (playbackReleased) {
            playbackReleased = false;
            videoView.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // `stopPlayback` releases the player. Nulling `mediaPlayer` stops `hideVideo` from calling
        // `stop` on a released player.
        if (mediaPlayer != null) {
            videoView.stopPlayback();
            mediaPlayer = null;
            playbackReleased = true;
        }
    }

    private void onErrorContentClicked(final View view) {
        presenter.onErrorContentClicked();
    }

    @Override
    public void showConnectionError() {
        showErrorDescription(getString(R.string.enter_nfc_error_connection_problem));
    }

    @Override
    public void showM24srError(final M24srErrorInfo errorInfo) {
        // `errorInfo` is passed as a format argument, so the message shows its string form.
        showErrorDescription(getString(R.string.enter_nfc_error_m24sr, errorInfo));
    }

    @Override
    public void showContentInterpretationError() {
        showErrorDescription(getString(R.string.enter_nfc_error_content_interpretation));
    }

    @Override
    public void showChecksumError() {
        showErrorDescription(getString(R.string.enter_nfc_error_checksum_validation_failed));
    }

    @Override
    public void showNdefCorruptError() {
        showErrorDescription(getString(R.string.enter_nfc_error_ndef_message_corrupt));
    }

    @Override
    public void showTagLostError() {
        showErrorDescription(getString(R.string.enter_nfc_error_tag_lost));
    }

    @Override
    public void showChangeApplicationError() {
        // Unlike the other fixed errors, this one sets its own headline instead of the default
        // one.
        showErrorContent(getString(R.string.enter_nfc_error_change_application_error_headline),
                getString(R.string.enter_nfc_error_change_application_state_connected_device_deviates_from_expected));
    }

    @Override
    public void showCouldNotReadError() {
        showErrorDescription(getString(R.string.enter_nfc_error_could_not_read_nfc));
    }

    @Override
    public void showGenericError() {
        showErrorDescription(getString(R.string.enter_nfc_error_generic));
    }

    @Override
    public void showError(String headline, String description) {
        showErrorContent(headline, description);
    }

    @Override
    public void hideError() {
        relativeLayoutErrorContent.setVisibility(View.GONE);
    }

    @Override
    public void showException(final Throwable throwable) {
        // With no context the error screen cannot be opened, so the exception is only logged.
        final Context context = getContext();
        if (context != null) {
            navigateTo(errorNavigator.createErrorIntent(context, throwable));
        } else {
            logger.warn("Navigate to DebguShowException failed, because the context is null");
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_enter_nfc_help;
    }

    @Override
    public HelpPresenter createPresenter() {
        // The key matches the one written by `newInstanceWithError`. Without it, as with
        // `newInstance`, the presenter gets a null throwable.
        Bundle bundle = getArguments();
        Throwable throwable = null;
        if (bundle != null && bundle.containsKey("throwable")) {
            throwable = (Throwable) bundle.getSerializable("throwable");
        }
        return new HelpPresenterImpl(this, throwable);
    }

    private void showErrorDescription(String content) {
        showErrorContent(null, content);
    }

    /**
     * A null headline falls back to the default error headline. The description is always
     * replaced, so each call overwrites the previous error.
     */
    private void showErrorContent(String headline, String description) {
        relativeLayoutErrorContent.setVisibility(View.VISIBLE);
        if (headline == null) {
            txtErrorHeadline.setText(R.string.enter_nfc_error_headline);
        } else {
            txtErrorHeadline.setText(headline);
        }
        txtErrorDescription.setText(description);

        // The click listener and chevron are added only in debug override mode and are never taken
        // off again. They stay in place until the view is recreated.
        if (SafetyAssistantApplication.isDebugOverride()) {
            relativeLayoutErrorContent.setOnClickListener(v -> onErrorContentClicked(v));
            imgDebugChevron.setVisibility(View.VISIBLE);
        }
    }

    public static EnterNfcHelpFragmentView newInstance() {
        return new EnterNfcHelpFragmentView();
    }

    public static EnterNfcHelpFragmentView newInstanceWithError(final Throwable throwable) {
        final EnterNfcHelpFragmentView helpFragmentView = new EnterNfcHelpFragmentView();
        final Bundle bundle = new Bundle();
        bundle.putSerializable("throwable", throwable);
        helpFragmentView.setArguments(bundle);
        return helpFragmentView;
    }

    /**
     * Called from `setupViews` when no file was loaded. At that point `mediaPlayer` is still null,
     * so only the view is hidden.
     */
    public void hideVideo() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
        }
        videoView.setVisibility(View.GONE);
    }
}
