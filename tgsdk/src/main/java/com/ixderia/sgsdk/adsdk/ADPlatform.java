/*
 * Holds the string ids that tag each ad platform, plus a list of lowercase SDK names. The ids are
 * decimal strings rather than ints, so callers must compare them with equals. They are not
 * contiguous: they run from 0 to 43, then 45 to 47, then 60 to 64, and then the lone values 101,
 * 955 and 1000. The last of these marks a permission request rather than a network.
 */
package com.ixderia.sgsdk.adsdk;

/**
 * Holds only static constants, so nothing here needs an instance or any setup before use.
 */
public class ADPlatform { //广告平台id
    //TGCrossPromotion
    public static final String PLATFORM_TGCPAD = "0";

    //Heyzap
    public static final String PLATFORM_HEYZAP = "1";

    //Vungle
    public static final String PLATFORM_VUNGLE = "2";

    //Chartboost
    public static final String PLATFORM_CHARTBOOST = "3";

    //AdColony
    public static final String PLATFORM_ADCOLONY = "4";

    //UnityAds
    public static final String PLATFORM_UNITYADS = "5";

    //AppLovin
    public static final String PLATFORM_APPLOVIN = "6";

    //GuoHeAD
    public static final String PLATFORM_GUOHEAD = "7";

    //Chance
    public static final String PLATFORM_CHANCE = "8";

    //NativeX
    public static final String PLATFORM_NATIVEX = "9";

    public static final String PLATFORM_TED = "10";

    //点乐
    public static final String PLATFORM_DIANJOY = "11";

    //Leadbolt
    public static final String PLATFORM_LEADBOLT = "12";

    //Inmobi
    public static final String PLATFORM_INMOBI = "13";

    public static final String PLATFORM_PINGCOO = "14";

    //Facebook
    public static final String PLATFORM_FACEBOOK = "15";

    public static final String PLATFORM_UNIPLAY = "16";

    public static final String PLATFORM_DOMOB = "17";

    //mobvista
    public static final String PLATFORM_MOBVISTA = "18";

    //Appnext
    public static final String PLATFORM_APPNEXT = "19";

    //ONEWAY
    public static final String PLATFORM_ONEWAY = "20";

    //Admob
    public static final String PLATFORM_ADMOB = "21";

    //CENTRIXlink
    public static final String PLATFORM_CENTRIXLINK = "22";

    //Tapjoy
    public static final String PLATFORM_TAPJOY = "23";

    //快手
    public static final String PLATFORM_KSMOBADS = "24";

    //adview
    public static final String PLATFORM_ADVIEW = "25";

    //loopme
    public static final String PLATFORM_LOOPME = "26";

    //有米
    public static final String PLATFORM_YOUMI = "27";

    //motiveinteractive
    public static final String PLATFORM_MOTIVEINTERACTIVE = "28";

    public static final String PLATFORM_XINXIANZHONGSHI = "29";

    //Appcoach
    public static final String PLATFORM_APPCOACH = "30";

    //IRONSOURCE
    public static final String PLATFORM_IRONSOURCE = "31";

    //玉米
    public static final String PLATFORM_YUMI = "32";


    /**
     * Array order does not follow the id order. Index 0 holds a name whose platform id is "2", so
     * an index into this array must never be used as a platform id. In the form TGSDKADSDKFactory
     * expects, a name maps to a class by capitalising its first letter: "tgadsdk" becomes
     * TGSDKADTgadsdk.
     */
    public static final String[] ADSDK_NAMES = {
            "vungle", "chartboost", "adcolony", "unityads", "applovin", "nativex",
            "ayang", "dianjoy", "leadbolt", "inmobi", "facebook", "domob",
            "mobvista", "appnext", "oneway", "admob", "centrixlink", "tapjoy", "tgadsdk", "yumi", "lanmei", "youlan", "ironsource", "tuia", "bianxianmao", "juzhang", "yima",
            "zplayads", "uniplay", "youappi", "baiyun", "guangdiantong", "adsailer", "durian", "shenqiad", "centrixlinkrtb", "bytedance",
            "batmobi", "yowx", "baidu"
    };

    /**
     * Ids from 33 on are declared after the array, so file order is not id order. Check the whole
     * class before picking a new id.
     */
    public static final String PLATFORM_LANMEI = "33";

    public static final String PLATFORM_YOULAN = "34";

    //IRONSOURCE_SDK
    public static final String PLATFORM_IRONSOURCE_SDK = "35";

    //ZPLAYADS
    public static final String PLATFORM_ZPLAYADS = "36";

    //YOUAPPI
    public static final String PLATFORM_YOUAPPI = "37";

    //广点通
    public static final String PLATFORM_GUANGDIANTONG = "38";

    public static final String PLATFORM_DURIAN = "39";

    //Adsailer
    public static final String PLATFORM_ADSAILER = "40";

    public static final String PLATFORM_SHENQIAD = "41";

    //CENTRIXlink RTB
    public static final String PLATFORM_CENTRIXLINKRTB = "42";

    //ByteDance
    public static final String PLATFORM_BYTEDANCE = "43";

    //BATMOBI
    public static final String PLATFORM_BATMOBI = "45";

    public static final String PLATFORM_YOWX = "46";

    //百度
    public static final String PLATFORM_BAIDU = "47";

    /**
     * Ids jump here from 47 to 60. No constant in this class uses 44 or any value from 48 to 59.
     */
    public static final String PLATFORM_JUZHANG = "60";

    //Tuia
    public static final String PLATFORM_TUIA = "61";

    public static final String PLATFORM_BIANXIANMAO = "62";

    public static final String PLATFORM_YIMA = "63";

    public static final String PLATFORM_BAIYUN = "64";

    public static final String PLATFORM_GUAIMAO = "101";

    /**
     * 955 lies far outside the numbered runs above. Its name matches the "tgadsdk" entry in
     * ADSDK_NAMES.
     */
    public static final String PLATFORM_TGADSDK = "955";

    //权限请求
    public static final String PLATFORM_REQUIREPERMISSIONS = "1000";
}
