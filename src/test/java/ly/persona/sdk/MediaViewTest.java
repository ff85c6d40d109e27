/*
 * Checks that MediaView's sound button and its video area both flip the same mute state, set the
 * player's volume to 0 or 1, and swap the button's drawable. A click made before any player exists
 * leaves the view unmuted.
 */
package ly.persona.sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;

import net.jalvitro.steampowers.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** MediaView's mute toggle (pn_media_sound_button and the video area). */
@RunWith(RobolectricTestRunner.class)
public class MediaViewTest {

    @Test
    public void mediaViewSoundButtonTogglesMute() {
        MediaView view = new MediaView(Robolectric.setupActivity(Activity.class));
        view.soundButton.performClick(); // no player yet: nothing to mute
        assertFalse(view.muteState.muted);

        // The player is assigned directly, so the toggle has something to set the volume on.
        view.player = new MediaPlayer();
        view.soundButton.performClick();
        assertTrue(view.muteState.muted);
        // Only the left channel is read: muting sets it to 0 and the second toggle restores 1.
        assertEquals(0f, shadowOf(view.player).getLeftVolume(), 0f);
        assertEquals(R.drawable.sound_off, shadowOf(view.soundButton.getDrawable()).getCreatedFromResId());

        view.clickView.performClick(); // the video area toggles too
        assertFalse(view.muteState.muted);
        assertEquals(1f, shadowOf(view.player).getLeftVolume(), 0f);
        assertEquals(R.drawable.sound_on, shadowOf(view.soundButton.getDrawable()).getCreatedFromResId());
    }
}
