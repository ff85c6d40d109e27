package ad.engine;

import net.jalvitro.steampowers.R;

public final class Drawables {
    public static final int sound_on = R.drawable.sound_on;
    public static final int sound_off = R.drawable.sound_off;
    public static final int close = R.drawable.close;
}
