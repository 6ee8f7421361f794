package io.dcloud.H5E219DFF.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {

    /**
     * The first part of data that matches regex, or null when nothing does.
     */
    public static String getNeedStr(String data, String regex) {
        Matcher matcher = Pattern.compile(regex).matcher(data);
        return matcher.find() ? matcher.group() : null;
    }

    /**
     * True when value is not made only of the characters an account or password may hold (the
     * same set as MsgRouterPager's watcher).
     */
    public static boolean contaninsIllageChar(String value) {
        String regex = "[A-Z0-9a-z!@#$%^&*.~/\\{\\}|()'\"?><,.`\\+-=_\\[\\]:;]+";
        return !Pattern.compile(regex).matcher(value).matches();
    }

    public static boolean isIpAddress(String str) {
        String ip = "([0-9]|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])(\\.(\\d|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])){3}";
        return Pattern.compile(ip).matcher(str).matches();
    }
}
