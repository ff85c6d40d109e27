/*
 * Maps each name to a fixed int, as public static final fields with no methods or instances. Each
 * is a compile-time constant, so code compiled against this class keeps a copy of the value and
 * must be recompiled after a change. Values rise strictly in declaration order, which is the
 * character-code order of the names, so no two are equal. They span 2131296305 to 2131297031 and
 * overlap none of the ConfigValues, which span 2131361792 to 2131361824.
 */
package ad.engine;

public final class ViewIds {
    /**
     * The seventeen names from action0 to action_mode_close_button hold consecutive values,
     * 2131296305 through 2131296321; the next value used is 2131296324, so two values are skipped.
     */
    public static final int action0 = 2131296305;
    public static final int action_bar = 2131296306;
    public static final int action_bar_activity_content = 2131296307;
    public static final int action_bar_container = 2131296308;
    public static final int action_bar_root = 2131296309;
    public static final int action_bar_spinner = 2131296310;
    public static final int action_bar_subtitle = 2131296311;
    public static final int action_bar_title = 2131296312;
    public static final int action_container = 2131296313;
    public static final int action_context_bar = 2131296314;
    public static final int action_divider = 2131296315;
    public static final int action_image = 2131296316;
    public static final int action_menu_divider = 2131296317;
    public static final int action_menu_presenter = 2131296318;
    public static final int action_mode_bar = 2131296319;
    public static final int action_mode_bar_stub = 2131296320;
    public static final int action_mode_close_button = 2131296321;
    /**
     * action_text through activity_chooser_view_content run on without gaps to 2131296326, after
     * which the sequence resumes at 2131296339.
     */
    public static final int action_text = 2131296324;
    public static final int actions = 2131296325;
    public static final int activity_chooser_view_content = 2131296326;
    public static final int add = 2131296339;
    public static final int adjust_height = 2131296340;
    public static final int adjust_width = 2131296341;
    /**
     * The step from adjust_width at 2131296341 to alertTitle at 2131296469 is 128, the widest gap
     * between neighbours here.
     */
    public static final int alertTitle = 2131296469;
    public static final int always = 2131296472;
    public static final int auto = 2131296483;
    public static final int beginning = 2131296490;
    public static final int bottom = 2131296492;
    public static final int buttonPanel = 2131296503;
    public static final int cancel_action = 2131296505;
    public static final int center = 2131296508;
    public static final int checkbox = 2131296513;
    public static final int chronometer = 2131296534;
    public static final int collapseActionView = 2131296542;
    public static final int contentPanel = 2131296551;
    public static final int custom = 2131296558;
    public static final int customPanel = 2131296559;
    public static final int dark = 2131296561;
    public static final int date = 2131296562;
    public static final int decor_content_parent = 2131296566;
    public static final int default_activity_button = 2131296567;
    public static final int disableHome = 2131296579;
    public static final int edit_query = 2131296591;
    public static final int email = 2131296592;
    public static final int end = 2131296598;
    public static final int end_padder = 2131296599;
    public static final int expand_activities_button = 2131296606;
    public static final int expanded_menu = 2131296607;
    /**
     * The step from expanded_menu at 2131296607 to home at 2131296662 is 55, the next widest.
     */
    public static final int home = 2131296662;
    public static final int homeAsUp = 2131296663;
    /**
     * icon, icon_group and icon_only sit at 2131296666, 2131296667 and 2131296669, with 2131296668
     * skipped between them.
     */
    public static final int icon = 2131296666;
    public static final int icon_group = 2131296667;
    public static final int icon_only = 2131296669;
    public static final int ifRoom = 2131296670;
    public static final int image = 2131296672;
    public static final int info = 2131296677;
    public static final int light = 2131296702;
    public static final int line1 = 2131296703;
    public static final int line3 = 2131296704;
    public static final int listMode = 2131296709;
    public static final int list_item = 2131296710;
    public static final int media_actions = 2131296732;
    public static final int middle = 2131296735;
    public static final int multiply = 2131296767;
    public static final int never = 2131296784;
    /**
     * From none to notification_main_column_container, five names take 2131296788 through
     * 2131296792 without a gap.
     */
    public static final int none = 2131296788;
    public static final int normal = 2131296789;
    public static final int notification_background = 2131296790;
    public static final int notification_main_column = 2131296791;
    public static final int notification_main_column_container = 2131296792;
    public static final int parentPanel = 2131296819;
    /**
     * The sixteen pn_ names form one unbroken run, 2131296831 through 2131296846, in the order
     * declared.
     */
    public static final int pn_app_developer = 2131296831;
    public static final int pn_button = 2131296832;
    public static final int pn_default_layout = 2131296833;
    public static final int pn_description = 2131296834;
    public static final int pn_icon = 2131296835;
    public static final int pn_media_image_view = 2131296836;
    public static final int pn_media_sound_button = 2131296837;
    public static final int pn_media_video_view = 2131296838;
    public static final int pn_media_view = 2131296839;
    public static final int pn_privacy_policy = 2131296840;
    public static final int pn_rating_bar = 2131296841;
    public static final int pn_reviews = 2131296842;
    public static final int pn_title = 2131296843;
    public static final int pn_title_layout = 2131296844;
    public static final int pn_video_click_view = 2131296845;
    public static final int pn_video_container = 2131296846;
    /**
     * progress_circular and progress_horizontal are consecutive, 2131296860 and 2131296861, which
     * is 14 after pn_video_container.
     */
    public static final int progress_circular = 2131296860;
    public static final int progress_horizontal = 2131296861;
    public static final int radio = 2131296863;
    public static final int right_icon = 2131296874;
    public static final int right_side = 2131296875;
    public static final int screen = 2131296882;
    public static final int scrollIndicatorDown = 2131296884;
    public static final int scrollIndicatorUp = 2131296885;
    public static final int scrollView = 2131296886;
    /**
     * The ten search_ names likewise run unbroken from 2131296889 to 2131296898.
     */
    public static final int search_badge = 2131296889;
    public static final int search_bar = 2131296890;
    public static final int search_button = 2131296891;
    public static final int search_close_btn = 2131296892;
    public static final int search_edit_frame = 2131296893;
    public static final int search_go_btn = 2131296894;
    public static final int search_mag_icon = 2131296895;
    public static final int search_plate = 2131296896;
    public static final int search_src_text = 2131296897;
    public static final int search_voice_btn = 2131296898;
    public static final int select_dialog_listview = 2131296900;
    /**
     * shortcut through showTitle, 2131296904 to 2131296907, form another unbroken run of four.
     */
    public static final int shortcut = 2131296904;
    public static final int showCustom = 2131296905;
    public static final int showHome = 2131296906;
    public static final int showTitle = 2131296907;
    public static final int slide = 2131296913;
    public static final int spacer = 2131296919;
    public static final int split_action_bar = 2131296921;
    /**
     * src_atop, src_in, src_over and standard take four consecutive values, 2131296925 to
     * 2131296928.
     */
    public static final int src_atop = 2131296925;
    public static final int src_in = 2131296926;
    public static final int src_over = 2131296927;
    public static final int standard = 2131296928;
    public static final int status_bar_latest_event_content = 2131296936;
    public static final int status_text = 2131296938;
    public static final int submenuarrow = 2131296944;
    public static final int submit_area = 2131296946;
    public static final int tabMode = 2131296954;
    public static final int text = 2131296966;
    public static final int text2 = 2131296967;
    public static final int textSpacerNoButtons = 2131296969;
    public static final int textSpacerNoTitle = 2131296970;
    public static final int time = 2131296984;
    /**
     * title and titleDividerNoCustom are consecutive, but title_template follows two later, at
     * 2131296990.
     */
    public static final int title = 2131296987;
    public static final int titleDividerNoCustom = 2131296988;
    public static final int title_template = 2131296990;
    public static final int toolbar = 2131296992;
    public static final int top = 2131296994;
    public static final int topPanel = 2131296995;
    /**
     * up and useLogo hold consecutive values, 2131297010 and 2131297011, as wide and withText do
     * below.
     */
    public static final int up = 2131297010;
    public static final int useLogo = 2131297011;
    public static final int wide = 2131297028;
    public static final int withText = 2131297029;
    /**
     * wrap_content holds the largest value, 2131297031, which is below Integer.MAX_VALUE of
     * 2147483647, so every value here fits a positive int.
     */
    public static final int wrap_content = 2131297031;
}
