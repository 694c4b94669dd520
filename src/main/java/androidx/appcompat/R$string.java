/*
 * Holds integer identifiers for the app compatibility library's text resources as static final
 * fields, so code can refer to each string by name instead of by raw number. Some identifiers are
 * set where they are declared and the rest in the static initializer below; both kinds hold fixed
 * values once the class is initialized.
 */
package androidx.appcompat;

/**
 * Final with a private constructor, so the class is only a namespace for these constants and is
 * never instantiated or subclassed.
 */
public final class R$string
{
    public static final int abc_action_bar_home_description = 2131886080;
    /**
     * Blank final whose value comes from the static block, so it is not a compile-time constant
     * and is read from this class at run time rather than copied into callers.
     */
    public static final int abc_action_bar_up_description;
    public static final int abc_action_menu_overflow_description = 2131886082;
    public static final int abc_action_mode_done = 2131886083;
    public static final int abc_activity_chooser_view_see_all;
    public static final int abc_activitychooserview_choose_application = 2131886085;
    public static final int abc_capital_off;
    public static final int abc_capital_on;
    public static final int abc_menu_alt_shortcut_label;
    public static final int abc_menu_ctrl_shortcut_label;
    public static final int abc_menu_delete_shortcut_label;
    public static final int abc_menu_enter_shortcut_label;
    public static final int abc_menu_function_shortcut_label;
    public static final int abc_menu_meta_shortcut_label;
    public static final int abc_menu_shift_shortcut_label;
    public static final int abc_menu_space_shortcut_label;
    public static final int abc_menu_sym_shortcut_label;
    public static final int abc_prepend_shortcut_label;
    public static final int abc_search_hint = 2131886098;
    public static final int abc_searchview_description_clear = 2131886099;
    public static final int abc_searchview_description_query = 2131886100;
    public static final int abc_searchview_description_search;
    public static final int abc_searchview_description_submit = 2131886102;
    public static final int abc_searchview_description_voice = 2131886103;
    public static final int abc_shareactionprovider_share_with = 2131886104;
    public static final int abc_shareactionprovider_share_with_application = 2131886105;
    public static final int abc_toolbar_collapse_description = 2131886106;
    /**
     * Outside the run of identifiers above, which go up by one from 2131886080 to 2131886106.
     */
    public static final int search_menu_title = 2131887028;
    
    /**
     * Private so that no instance can be created.
     */
    private R$string() {
    }
    
    static {
        // Each blank final must be assigned exactly once here, or the class will not compile;
        // these values fill the gaps in the sequence, such as 2131886081 between the first and
        // third fields.
        abc_action_bar_up_description = 2131886081;
        abc_activity_chooser_view_see_all = 2131886084;
        abc_capital_off = 2131886086;
        abc_capital_on = 2131886087;
        abc_menu_alt_shortcut_label = 2131886088;
        abc_menu_ctrl_shortcut_label = 2131886089;
        abc_menu_delete_shortcut_label = 2131886090;
        abc_menu_enter_shortcut_label = 2131886091;
        abc_menu_function_shortcut_label = 2131886092;
        abc_menu_meta_shortcut_label = 2131886093;
        abc_menu_shift_shortcut_label = 2131886094;
        abc_menu_space_shortcut_label = 2131886095;
        abc_menu_sym_shortcut_label = 2131886096;
        abc_prepend_shortcut_label = 2131886097;
        abc_searchview_description_search = 2131886101;
    }
}
