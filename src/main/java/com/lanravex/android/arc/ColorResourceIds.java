/*
 * Int resource constants for colours. The value of a field assigned at its declaration is copied
 * into the code that uses it; the field set in the static block is read at run time.
 */
package com.lanravex.android.arc;

public final class ColorResourceIds
{
    public static final int default_end_background = 2131165186;
    public static final int default_list_item_background_color = 2131165187;
    public static final int default_list_item_pressed_color = 2131165188;
    public static final int default_list_item_selected_color;
    public static final int default_text_color = 2131165184;
    public static final int default_text_color_inverse = 2131165185;

    static {
        // This field is set here, not at its declaration, so it is not a constant expression and
        // cannot be used as a switch case label.
        default_list_item_selected_color = 2131165189;
    }
}
