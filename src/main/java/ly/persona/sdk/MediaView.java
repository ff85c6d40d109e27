/*
 * Inflates a media layout holding an image, a video view and a sound button, and lets a tap on
 * either the sound button or the click area over the video toggle mute. The change passes through
 * the static applyVideoMuted to setVideoMuted, which sets the player volume, the icon and the
 * shared muteState together.
 */
package ly.persona.sdk;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.VideoView;

import net.jalvitro.steampowers.R;
import ad.engine.ViewIds;

import ad.engine.MuteState;

public final class MediaView extends FrameLayout {
    public ImageView imageView;
    public VideoView videoView;
    public ImageView soundButton;
    public View clickView;
    public MediaPlayer player;

    public MediaView(Context context) {
        this(context, null);
    }

    public MediaView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MediaView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        View content = LayoutInflater.from(getContext()).inflate(R.layout.pn_media_layout, this, true);
        imageView   = content.findViewById(ViewIds.pn_media_image_view);
        videoView   = content.findViewById(ViewIds.pn_media_video_view);
        content.findViewById(ViewIds.pn_video_container);
        soundButton = content.findViewById(ViewIds.pn_media_sound_button);
        clickView   = content.findViewById(ViewIds.pn_video_click_view);

        // Both views share one listener, so a tap on the video area mutes or unmutes just as the
        // button does.
        soundButton.setOnClickListener(soundToggleListener);
        clickView.setOnClickListener(soundToggleListener);
    }

    public ImageView getImageView() {
        return imageView;
    }

    public VideoView getVideoView() {
        return videoView;
    }

    public MuteState muteState = new MuteState();

    public View.OnClickListener soundToggleListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Asks for the opposite of the stored state.
            applyVideoMuted(MediaView.this, !muteState.muted);
        }
    };

    public final void setVideoListener(VideoListener videoListener) {
    }

    public static void applyVideoMuted(final MediaView view, boolean videoMuted) {
        view.setVideoMuted(videoMuted);
    }

    private void setVideoMuted(boolean videoMuted) {
        // With no player set, taps do nothing and the stored state stays as it was, so the flag
        // and icon change only together with the volume.
        if (player != null) {
            try {
                if (videoMuted) {
                    player.setVolume(0, 0);
                    muteState.muted = true;
                    soundButton.setImageResource(R.drawable.sound_off);
                } else {
                    player.setVolume(1.0f, 1.0f);
                    muteState.muted = false;
                    soundButton.setImageResource(R.drawable.sound_on);
                }
            } catch (Throwable e) {
                // A failed volume call is printed and leaves muteState and the icon unchanged,
                // since both are set after it.
                e.printStackTrace();
            }
        }
    }

    public interface VideoListener {
}
}
