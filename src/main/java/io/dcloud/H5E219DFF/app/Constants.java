/*
 * Shared string constants, including names for the ping and WiFi test settings.
 */
package io.dcloud.H5E219DFF.app;

public class Constants {
    public static final String AppKey = "YOUR_APP_KEY";

    public static final String PING_SP_NAME = "ping_setting";

    public static final String WIFI_TEST_SETTING_NAME = "wifi_test_setting";

    public static final String LUA_NAME = "Nagrand/lua";
}
