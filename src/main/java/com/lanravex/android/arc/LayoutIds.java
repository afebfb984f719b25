/*
 * Holds int ids for layouts as public static final fields that callers read directly, with no
 * methods or instance state. Most fields get their value in the static initializer.
 * connect_number_landscape, connect_number_portrait, the three include_rotate fields and
 * remote_control_notification are set where they are declared.
 */
package com.lanravex.android.arc;

/**
 * 레이아웃 resource id 상수
 */
public final class LayoutIds {
    public static final int application_list;
    public static final int application_list_row;
    public static final int chat;
    public static final int chat_list_item;
    public static final int connect_number;
    /**
     * Because it is set at its declaration, this is a compile-time constant: javac copies
     * 2130903045 into the classes that use it, and it may serve as a switch case label, so
     * changing it means recompiling those classes.
     */
    public static final int connect_number_landscape = 2130903045;
    public static final int connect_number_portrait = 2130903046;
    public static final int connect_select;
    public static final int default_t_message;
    public static final int dialog_basic_image_text;
    public static final int dialog_basic_image_text2;
    public static final int end;
    public static final int include_rotate_alert_dialog = 2130903052;
    public static final int include_rotate_pre_connect = 2130903053;
    public static final int include_rotate_progress_dialog = 2130903054;
    public static final int init;
    public static final int lock_app;
    public static final int pre_connect;
    public static final int reg_device;
    public static final int reg_device_group;
    public static final int reg_device_main;
    public static final int reg_device_start_control;
    public static final int remote_control_connected;
    public static final int remote_control_notification = 2130903063;
    public static final int remote_control_overlay;
    public static final int settings;
    public static final int webservers_list_row;

    static {
        // Fields assigned here are not constant variables: each read goes through the field after
        // this class is initialized. The ids rise from 2130903040 in name order, and no field
        // holds 2130903065 to 2130903069 before settings at 2130903070.
        application_list = 2130903040;
        application_list_row = 2130903041;
        chat = 2130903042;
        chat_list_item = 2130903043;
        connect_number = 2130903044;
        connect_select = 2130903047;
        default_t_message = 2130903048;
        dialog_basic_image_text = 2130903049;
        dialog_basic_image_text2 = 2130903050;
        end = 2130903051;
        init = 2130903055;
        lock_app = 2130903056;
        pre_connect = 2130903057;
        reg_device = 2130903058;
        reg_device_group = 2130903059;
        reg_device_main = 2130903060;
        reg_device_start_control = 2130903061;
        remote_control_connected = 2130903062;
        remote_control_overlay = 2130903064;
        settings = 2130903070;
        webservers_list_row = 2130903071;
    }
}
