/*
 * Int resource constants for flags. All four are assigned in the static block, so none is a
 * constant expression and each read goes through this class.
 */
package com.lanravex.android.arc;

public final class FeatureFlagIds
{
    public static final int knox_sdk_test_version;
    public static final int reg_device_enabled;
    public static final int use_knox_sdk;
    public static final int virtual_display_enabled;

    static {
        knox_sdk_test_version = 2131099651;
        reg_device_enabled = 2131099648;
        use_knox_sdk = 2131099650;
        virtual_display_enabled = 2131099649;
    }
}
