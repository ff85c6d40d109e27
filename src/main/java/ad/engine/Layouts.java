package ad.engine;

import net.jalvitro.steampowers.R;

public final class Layouts {
    public static final int pn_media_layout = R.layout.pn_media_layout;
}
