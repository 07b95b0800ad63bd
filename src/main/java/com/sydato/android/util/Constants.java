/*
 * Holds shared regex patterns, preference and header key names, and the numeric item types, plus
 * two helpers that convert between type names and the TYPE_ ints. stringToIntType accepts only
 * "event" and "poi", ignoring case. intTypeToString also names custom and maps any other int to
 * "Custom". As a result, only the event and POI types survive a round trip from int to name and
 * back.
 */
package com.sydato.android.util;

public class Constants {

    /**
     * Matches the part after the at sign. It takes one or more labels, each ending in a dot, of 1
     * to 63 letters, digits or hyphens that neither start nor end with a hyphen. A final label of
     * 2 to 63 characters, not ending in a hyphen, must then reach the end of input.
     * "MAIL.EXAMPLE.COM" matches as two labels followed by "COM".
     */
    public final static String EMAIL_DOMAIN_REGEX =
            "((?:[A-Z0-9](?:[A-Z0-9-]{0,61}[A-Z0-9])?\\.)+)" + // name part (username will be taken care of elsewhere)
                    "(?:[A-Z0-9-]{2,63}(?<!-))\\Z"; // domain part (extension)

    /**
     * Matches either dot-separated runs of the listed atom characters or a whole value wrapped in
     * double quotes. In the first form "A.B" matches, while "A..B" and ".A" do not.
     */
    public final static String EMAIL_USERNAME_REGEX =
            // check for normal unquoted emails
            "^[-!#$%&'*+/=?^_`{}|~0-9A-Z]+(\\.[-!#$%&'*+/=?^_`{}|~0-9A-Z]+)*$" + // username part
                    "|" +
                    // now check for quoted emails
                    "^\"([\\001-\\010\\013\\014\\016-\\037!#-\\\\[\\\\]-\\0177])*\"$";

    public static final String PREF_MY_GUIDES                    = "PREF_MY_GUIDES";
    public static final String PREF_MY_GUIDES_SHOW_HEADER        = "PREF_MY_GUIDES_SHOW_HEADER";
    public static final String PREF_TEXTURE                      = "PREF_TEXTURE";
    public static final String PREF_TEXTURE_GL_MAX_TEXTURE_SIZE  = "GL_MAX_TEXTURE_SIZE";

    public static final String LAST_TIME_VERSION_CHECKED = "last_time_version_checked";
    public static final String APP_NOT_FIRST_LAUNCH = "app_not_first_launch";
    public static final String RECOMMENDED_GUIDES_LOCATION_PERMISSION_DIALOG_SEEN =
        "recommended_guides_location_permission_dialog_seen";

    public static final String ATTENDEE_ALERT_BANNER_SHOWN = "attendee_alert_banner_shown";

    public static final String SPLASH_PREF = "splash";
    public static final String FEMALE = "female";
    public static final String MALE = "male";
    public static final String NOT_SPECIFIED = "not_specified";
    public static final String UNSPECIFIED = "unspecified";
    public static final String AGREED = "agreed";

    public static final String TERMS_AND_PRIVACY_PREF = "terms_privacy_pref";
    public static final String TERMS_AND_PRIVACY_SHOW_COUNT = "terms_privacy_show_count";
    public static final int TERMS_AND_PRIVACY_NUM_TIMES_TO_SHOW = 0;
    public static final String TERMS_AND_PRIVACY_VIEWED = "terms_privacy_viewed";
    public static final String TERMS_AND_PRIVACY_LAST_VERSION_SHOWN = "terms_privacy_last_version_shown";


    /**
     * Requires at least 8 characters, at least one letter, at least one character that is neither
     * a letter nor whitespace, and no whitespace anywhere. "abcdefg1" passes; "abcdefgh" fails.
     */
    public static final String PASSWORD_REGEX = "^(?=.*[^a-zA-Z\\s])(?=.*[a-zA-Z])(?!.*\\s).{8,}$";
    public static final int TYPE_EVENT = 1;
    public static final int TYPE_POI = 2;
    public static final int TYPE_CUSTOM = 3;
    public static final int TYPE_LIMITED_EVENT = 4;
    public static final String BUILDER_BASE_URL = "https://builder.example/";

    public static final String GUIDE_OWNER_ID = "guide_owner_id";
    public static final String PASSWORD_CLEARED = "password_cleared";

    public static final String API_CLIENT_HEADER_MOBILE_APP = "api-client: GuidebookMobileApp";

    public static final String API_GB_VERSION_CODE_HEADER = "GBVersionCode";
    public static final String API_GB_APPID_HEADER = "x-gb-appid";
    public static final int MAX_NAME_LENGTH = 50;
    public static final String EXPERIMENT_1_KEY = "experiment_1";

    public static final String GUIDE_ID = "guide_id";
    /**
     * Allows 4 to 20 characters, drawn only from digits, parentheses, hyphen, plus and space, so
     * "+1 (555) 0100" passes.
     */
    public static final String PHONE_NUMBER_REGEX = "^[0-9\\(\\)\\-\\+ ]{4,20}$";
    public static final String LOCALE = "locale";


    public static final String PRODUCT_IDENTIFIER_KEY = "productIdentifier";

    public static int stringToIntType(String type) {
        // The comparison ignores case, so "Event" and "EVENT" both give TYPE_EVENT. Any other
        // string, including "custom", reaches the throw below.
        if(type.equalsIgnoreCase("event")){
            return Constants.TYPE_EVENT;
        }
        if(type.equalsIgnoreCase("poi")){
            return Constants.TYPE_POI;
        }

        throw new RuntimeException("Cannot convert type: " + type);
    }

    public static String intTypeToString(int type) {
        switch (type) {
            case Constants.TYPE_EVENT:
                return "Event";
            case Constants.TYPE_POI:
                return "POI";
            // The default label falls through to the custom case, so TYPE_LIMITED_EVENT (4) and
            // unknown values also return "Custom".
            default:
            case Constants.TYPE_CUSTOM:
                return "Custom";
        }
    }
}
