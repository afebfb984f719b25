/*
 * Int resource constants for drawables. Fields given a literal at their declaration are constant
 * expressions, and their values are copied into the code that uses them; changing one means
 * rebuilding every user. Fields without an initializer get their values in the static block.
 */
package com.lanravex.android.arc;

public final class DrawableResourceIds
{
    public static final int activity_to_dialog = 2130837504;
    public static final int application_list_item_selector = 2130837505;
    public static final int application_list_selector = 2130837506;
    public static final int btn_check_on_holo_light = 2130837508;
    public static final int btn_dialog_button = 2130837509;
    public static final int btn_gradient_selector = 2130837510;
    public static final int btn_gradient_type1 = 2130837511;
    public static final int btn_gradient_type2 = 2130837512;
    public static final int btn_gradient_type3 = 2130837513;
    /**
     * No initializer here; the static block assigns it, as it does every other blank final in this
     * class.
     */
    public static final int btn_locker_accept;
    public static final int btn_locker_disable;
    public static final int btn_number_keypad = 2130837516;
    public static final int btn_number_start = 2130837517;
    public static final int btn_number_uninstall = 2130837518;
    public static final int btn_only_over_color = 2130837519;
    public static final int btn_selector_more = 2130837520;
    public static final int bubble_green;
    public static final int bubble_yellow;
    public static final int chat_activity_background = 2130837523;
    public static final int chat_activity_title_view_background = 2130837524;
    public static final int chat_item_time_background = 2130837525;
    public static final int end_background = 2130837526;
    public static final int ic_action_search = 2130837527;
    public static final int ic_block;
    public static final int ic_end_whelper = 2130837529;
    public static final int ic_image_keypad_x = 2130837530;
    public static final int ic_launcher = 2130837531;
    public static final int ic_media_audio;
    public static final int ic_media_voice;
    public static final int ic_menu_moreoverflow = 2130837534;
    public static final int ic_none_block;
    public static final int image_bg = 2130837536;
    public static final int image_close_btn;
    public static final int image_file_transfer_receive;
    public static final int image_file_transfer_send;
    public static final int image_remote_control_end;
    public static final int image_screen_block;
    public static final int image_screen_unblock;
    public static final int locker_content_background = 2130837546;
    public static final int locker_transfer_activity_title_view_background = 2130837547;
    public static final int main_top_gradient = 2130837549;
    public static final int remote_overlay_btn = 2130837550;
    public static final int selector_accept_num = 2130837551;
    public static final int stroke_dark_background = 2130837552;

    static {
        // Values assigned in this block are read when the class is initialized, not copied into
        // callers. Referring to any of them therefore runs this block first, and none of them can
        // be used as a switch case label.
        btn_locker_accept = 2130837514;
        btn_locker_disable = 2130837515;
        bubble_green = 2130837521;
        bubble_yellow = 2130837522;
        ic_block = 2130837528;
        ic_media_audio = 2130837532;
        ic_media_voice = 2130837533;
        ic_none_block = 2130837535;
        image_close_btn = 2130837537;
        image_file_transfer_receive = 2130837540;
        image_file_transfer_send = 2130837541;
        image_remote_control_end = 2130837542;
        image_screen_block = 2130837543;
        image_screen_unblock = 2130837544;
    }
}
