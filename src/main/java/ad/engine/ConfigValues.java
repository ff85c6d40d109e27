/*
 * Named int constants in a class with no other members. As static final compile-time constants,
 * their values are copied into code compiled against them, so changing one needs that code
 * recompiled.
 */
package ad.engine;

public final class ConfigValues {
    public static final int abc_config_activityDefaultDur = 2131361792;
    public static final int abc_config_activityShortDur = 2131361793;
    public static final int cancel_button_image_alpha = 2131361796;
    /**
     * The seven cpv_ names hold consecutive values, 2131361798 through 2131361804.
     */
    public static final int cpv_default_anim_duration = 2131361798;
    public static final int cpv_default_anim_steps = 2131361799;
    public static final int cpv_default_anim_swoop_duration = 2131361800;
    public static final int cpv_default_anim_sync_duration = 2131361801;
    public static final int cpv_default_max_progress = 2131361802;
    public static final int cpv_default_progress = 2131361803;
    public static final int cpv_default_start_angle = 2131361804;
    public static final int google_play_services_version = 2131361808;
    public static final int status_bar_notification_info_maxnum = 2131361824;
}
