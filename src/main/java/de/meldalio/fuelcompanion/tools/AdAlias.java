/*
 * Constant ad slot aliases for the app's screens, each paired with a numeric banner group id. The
 * home top and bottom slots share group 200, and the location top and list slots share group 400.
 */
package de.meldalio.fuelcompanion.tools;

public class AdAlias {
    public final static String BANNER_ALIAS_HOME_TOP = "tan_mobil_rl_android_home_rubrik_pres";
    public final static String BANNER_ALIAS_HOME_BOTTOM = "tan_mobil_rl_android_home_rubrik_sticky";

    public final static String BANNER_ALIAS_LOCATION_TOP = "tan_mobil_rl_android_liste_rubrik_pres";
    public final static String BANNER_ALIAS_LOCATION_LIST = "tan_mobil_rl_android_liste_rubrik_ma";
    public final static String BANNER_ALIAS_LOCATION_MAP = "tan_mobil_rl_android_karte_rubrik_sticky";

    public final static String BANNER_ALIAS_GASSTATION_BOTTOM = "tan_mobil_rl_android_detail_rubrik_sticky";

    public final static String BANNER_ALIAS_INTERSTITIAL = "tan_mobil_rl_android_appstart_rubrik_int";

    /**
     * None of these group ids matches a case in AdUtils.getBannerSize, so passing one there yields
     * the default 320 by 50 size.
     */
    public final static int BANNER_GROUPID_HOME_TOP = 200;
    public final static int BANNER_GROUPID_HOME_BOTTOM = 200;

    public final static int BANNER_GROUPID_LOCATION_TOP = 400;
    public final static int BANNER_GROUPID_LOCATION_LIST = 400;
    public final static int BANNER_GROUPID_LOCATION_MAP = 300;

    public final static int BANNER_GROUPID_GASSTATION_BOTTOM = 600;

    public static final int BANNER_GROUPID_INTERSTITIAL = 100;
}
