package com.lib.customtools;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import androidx.preference.PreferenceManager;

/**
 * Addresses of the web service. Every endpoint is built from one base address, pref
 * "web_api_host" ("host[:port][/path]" or "scheme://host[:port][/path]", https when no scheme
 * is given). Without that pref the base is a placeholder host picked by the .com/.ru domain
 * switch (pref "pref_domain").
 */
public class WebApi {

    public static final String PREF_HOST = "web_api_host";
    private static final String HOST_COM = "tracker-platform.example";
    private static final String HOST_RU = "ru.tracker-platform.example";

    // Host of the last base address read, for equalMainDomain, which gets no Context.
    private static volatile String lastHost = "";

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /** ".com" or ".ru". */
    public static String getDomainPreference(Context context) {
        return prefs(context).getString("pref_domain", ".com");
    }

    /** Base address with scheme and without a trailing slash, e.g. "https://tracker-platform.example". */
    private static String getBase(Context context) {
        String base = prefs(context).getString(PREF_HOST, "").trim();
        // A missing or whitespace-only pref falls back to the placeholder host.
        if (base.isEmpty())
            base = getDomainPreference(context).equals(".ru") ? HOST_RU : HOST_COM;
        if (!base.contains("://"))
            base = "https://" + base;
        // All trailing slashes are removed so that endpoint paths join with exactly one "/".
        while (base.endsWith("/"))
            base = base.substring(0, base.length() - 1);
        lastHost = hostOnly(base);
        return base;
    }

    private static String getScheme(Context context) {
        String scheme = Uri.parse(getBase(context)).getScheme();
        return scheme != null ? scheme : "https";
    }

    /** Host name without scheme, port and path. */
    private static String hostOnly(String address) {
        String host = address.trim();
        int i = host.indexOf("://");
        if (i >= 0) host = host.substring(i + 3);
        i = host.indexOf('/');
        if (i >= 0) host = host.substring(0, i);
        i = host.indexOf(':');
        if (i >= 0) host = host.substring(0, i);
        return host;
    }

    /** Main host with port if any, without scheme. */
    public static String getDomain(Context context) {
        String authority = Uri.parse(getBase(context)).getEncodedAuthority();
        return authority != null ? authority : "";
    }

    public static String getHttpsDomainPath(Context context) {
        return getBase(context);
    }

    public static String getMonitoringPlatform(Context context, String def) {
        // The call only refreshes lastHost. Its result is unused.
        getBase(context);
        return prefs(context).getString("m_platform", def);
    }

    public static String getHttpsMonitoringPlatform(Context context) {
        // The scheme comes from the base address, so an http base also gives an http platform
        // address.
        return getScheme(context) + "://" + getMonitoringPlatformName(context);
    }

    public static String getMonitoringPlatformName(Context context) {
        String platform = getMonitoringPlatform(context, "");
        // With no stored platform, the main host (with port) is used.
        return platform.isEmpty() ? getDomain(context) : platform;
    }

    /**
     * True when the host is the main web-service host (not a hosting customer's platform). An
     * empty host (no platform stored yet) is the main service.
     */
    public static boolean equalMainDomain(String host) {
        if (host == null)
            return false;
        // null counts as not the main service. Only an empty string counts as the main service.
        if (host.isEmpty())
            return true;
        String h = hostOnly(host);
        // Scheme, port and path of the argument are ignored. It matches either placeholder or the
        // host of the last base read.
        return h.equalsIgnoreCase(HOST_COM) || h.equalsIgnoreCase(HOST_RU) || h.equalsIgnoreCase(lastHost);
    }

    public static String getParamPhpPath(Context context) {
        return getBase(context) + "/param.php";
    }

    public static String getConfigPhpPath(Context context) {
        return getBase(context) + "/config.php";
    }

    public static String getZonePhpPath(Context context) {
        return getBase(context) + "/zone.php";
    }

    public static String getPlatformPhpPath(Context context) {
        return getBase(context) + "/platform.php";
    }

    public static String getLogPhpPath(Context context) {
        return getBase(context) + "/log.php";
    }

    /** Account info (tariff, IMEI check, server list), used by Connection. */
    public static String getAccountPhpPath(Context context) {
        return getBase(context) + "/account.php";
    }

    /** Device check / add, used by Connection. */
    public static String getDevicePhpPath(Context context) {
        return getBase(context) + "/device.php";
    }

    public static String getTermsPath(Context context) {
        return getBase(context) + "/terms.php";
    }

    /** 0 vk, 1 facebook, 2 instagram, 3 twitter, 4 telegram, 5 youtube, 6 ok; "" when not configured. */
    public static String getSocialUrl(Context context, int index) {
        // The keys run from "web_api_social_0" to "web_api_social_6".
        return prefs(context).getString("web_api_social_" + index, "");
    }

    public static String getSupportMail(Context context) {
        // This refreshes lastHost so the address follows the current base, e.g.
        // "support@tracker-platform.example".
        getBase(context);
        return "support@" + lastHost;
    }
}
