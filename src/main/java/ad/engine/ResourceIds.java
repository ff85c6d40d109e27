package ad.engine;

/**
 * Integer constants for resource lookups. The two assigned in the static block are not
 * compile-time constants, so callers read them at run time instead of copying the values in.
 */
public final class ResourceIds {
    public static final int abc_action_bar_embed_tabs = 2131034112;
    public static final int abc_allow_stacked_button_bar = 2131034113;
    public static final int abc_config_actionMenuItemAllCaps = 2131034114;
    public static final int cpv_default_anim_autostart;
    public static final int cpv_default_is_indeterminate;

    static {
        cpv_default_anim_autostart = 2131034115;
        cpv_default_is_indeterminate = 2131034116;
    }
}
