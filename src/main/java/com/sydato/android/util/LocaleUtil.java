/*
 * Formats person names, tells Korean, Japanese or Chinese apart either from the current locale or
 * from a name's first character, switches the app, system and JVM default locale, and sorts users
 * or connections by name. The exemplar sets are built once at class load and are only read
 * afterwards, by the name-based check. Locale switching flows from setLocaleFromPref, which reads
 * a saved language name, through setLocale(Context, String), which maps that name to codes, into
 * setLocale(Context, String, String).
 */
package com.sydato.android.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;

import com.sydato.android.R;
import com.sydato.android.app.activity.settings.Settings;
import com.sydato.android.rest.model.Connection;
import com.sydato.android.rest.model.User;
import com.ibm.icu.text.UnicodeSet;
import com.ibm.icu.text.Collator;
import com.ibm.icu.util.ULocale;
import com.ibm.icu.util.LocaleData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class LocaleUtil {

    /**
     * Exemplar sets for Korean, Japanese and Simplified Chinese, in that order; filled in the
     * static block and never changed afterwards.
     */
    private static final List<UnicodeSet> sKoreanJapaneseChineseAlphabets;

    //create an alphabet for korean, japanese, and chinese and add it to the list
    static {
        sKoreanJapaneseChineseAlphabets = new ArrayList<>();
        // Each set is built from the language and country codes that Settings.bcp47Map holds under
        // a display name, so class loading relies on the "Korean", "Japanese" and "Chinese
        // Simplified" keys being present.
        sKoreanJapaneseChineseAlphabets.add(LocaleData.getExemplarSet(ULocale.forLocale(new Locale(
                Settings.bcp47Map.get("Korean").languageCode,
                Settings.bcp47Map.get("Korean").countryCode)), 0));
        sKoreanJapaneseChineseAlphabets.add(LocaleData.getExemplarSet(ULocale.forLocale(new Locale(
                Settings.bcp47Map.get("Japanese").languageCode,
                Settings.bcp47Map.get("Japanese").countryCode)), 0));
        sKoreanJapaneseChineseAlphabets.add(LocaleData.getExemplarSet(ULocale.forLocale(new Locale(
                Settings.bcp47Map.get("Chinese Simplified").languageCode,
                Settings.bcp47Map.get("Chinese Simplified").countryCode)), 0));
    }

    /**
     * Null or empty parts become "", and if both are empty the anonymous-user string becomes the
     * first name. If the last name starts with a Korean, Japanese or Chinese character, it comes
     * first with no space; otherwise the result is the first name, a space, then the last name.
     * For example "Ana" and "Silva" give "Ana Silva", and a missing last name leaves a trailing
     * space, as in "Ana ".
     */
    public static String getName(final Context context, final String firstName, final String lastName) {

        String f = firstName;
        String l = lastName;

        f = TextUtils.isEmpty(f) ? "" : f;
        l = TextUtils.isEmpty(l) ? "" : l;

        if (TextUtils.isEmpty(f) && TextUtils.isEmpty(l)) {
            f = context.getString(R.string.ANONYMOUS_USER);
        }

        // Only the last name is checked, and an empty last name yields false, so the anonymous
        // fallback uses the western order.
        boolean shouldAppendLastNameFirst = isKoreanOrJapaneseOrChinese(l);

        if (shouldAppendLastNameFirst) {
            return l + f;
        } else {
            return f + " " + l;
        }
    }

    /**
     * Compares only the language part of the current resources locale, so every English region
     * matches; context must not be null.
     */
    public static boolean isEnglish(Context context) {
        String language = context.getResources().getConfiguration().locale.getLanguage();
        return language.equals(Settings.bcp47Map.get("English").languageCode);
    }

    /**
     * A null context is accepted and read as an empty language.
     */
    public static boolean isKoreanOrJapanese(Context context) {
        String language = "";
        if (context != null) {
            language = context.getResources().getConfiguration().locale.getLanguage();
        }
        return (!TextUtils.isEmpty(language)
                && language.equals(Settings.bcp47Map.get("Korean").languageCode))
                || language.equals(Settings.bcp47Map.get("Japanese").languageCode);
    }

    /**
     * Unlike isKoreanOrJapanese, this dereferences context before delegating, so it needs a
     * non-null context.
     */
    public static boolean isKoreanOrJapaneseOrChinese(Context context) {
        String language = context.getResources().getConfiguration().locale.getLanguage();
        return isKoreanOrJapanese(context)
                || language.equals(Settings.bcp47Map.get("Chinese Simplified").languageCode);
    }

    /**
     * Tests only the first UTF-16 unit of the lower-cased name against each exemplar set and stops
     * at the first match; null or empty names return false.
     */
    public static boolean isKoreanOrJapaneseOrChinese(String name) {
        if (TextUtils.isEmpty(name)) {
            return false;
        }

        for (UnicodeSet alphabet : sKoreanJapaneseChineseAlphabets) {
            if (alphabet.contains(name.toLowerCase().charAt(0))) {
                return true;
            }
        }

        return false;
    }

    public static UnicodeSet getLocalAlphabet(Context context) {
        return LocaleData.getExemplarSet(ULocale.forLocale(context.getResources().getConfiguration().locale), 0);
    }

    /**
     * Builds a new collator for the current resources locale on every call.
     */
    public static Collator getLocalCollator(final Context context) {
        return Collator.getInstance(ULocale.forLocale(context.getResources().getConfiguration().locale));
    }

    /**
     * Applies the locale in three places: the app resources, the system resources and the JVM
     * default. The JVM default is what Locale.getDefault returns afterwards, so the Geocoder in
     * LocationUtil follows this change.
     */
    public static void setLocale(final Context context, final String language, String country) {
        Configuration config = context.getResources().getConfiguration();
        Locale locale = new Locale(language, country);
        config.locale = locale;
        context.getResources().updateConfiguration(config, null);

        // update the system configuration as well
        Configuration systemConfiguration = Resources.getSystem().getConfiguration();
        systemConfiguration.locale = locale;
        Resources.getSystem().updateConfiguration(systemConfiguration,
                Resources.getSystem().getDisplayMetrics());

        Locale.setDefault(locale);
    }

    /**
     * lang is a display-name key of Settings.bcp47Map, such as "Korean"; any name not in the map
     * is ignored and the locale stays unchanged.
     */
    public static void setLocale(Context context, String lang) {
        if (Settings.bcp47Map.containsKey(lang)) {
            String languageCode = Settings.bcp47Map.get(lang).languageCode;
            String countryCode = Settings.bcp47Map.get(lang).countryCode;
            setLocale(context, languageCode, countryCode);
        }
    }

    /**
     * Applies the locale stored in the "locale" preferences, if one was saved.
     *
     * @param context
     */
    public static void setLocaleFromPref(final Context context) {

        // Attempt to load the previously used locale preference
        final SharedPreferences preferences
                = context.getSharedPreferences("locale", Context.MODE_PRIVATE);
        // The saved value must be one of those display names because it goes straight to
        // setLocale(Context, String); if nothing is saved, the locale is not changed.
        final String languageName = preferences.getString("locale", null);

        // Update the system locale preference
        if (languageName != null) {
            setLocale(context, languageName);
        }
    }

    /**
     * Sorts in place, and does nothing if context or list is null. A connection goes to the end if
     * it is null, has a null user, or lacks a first or last name; Collections.sort is stable, so
     * these entries keep their relative order. All other connections are ordered by last name,
     * then first name, through one shared LocalAlphabetComparator.
     */
    public static <T extends Connection> void sortConnectionList(final Context context,
            final List<T> connectionsList) {
        if (context != null && connectionsList != null) {

            final LocalAlphabetComparator comparator =
                new LocalAlphabetComparator(context);

            Collections.sort(connectionsList, new Comparator<Connection>() {
                @Override
                public int compare(Connection t, Connection t2) {
                    //check for null or empty first or last names and store booleans for comparison
                    boolean isTinvalid = false;
                    if (t == null || t.getConnectionUser() == null
                            || TextUtils.isEmpty(t.getConnectionUser().getLastName())
                            || TextUtils.isEmpty(t.getConnectionUser().getFirstName())) {
                        isTinvalid = true;
                    }
                    boolean isT2invalid = false;
                    if (t2 == null || t2.getConnectionUser() == null
                            || TextUtils.isEmpty(t2.getConnectionUser().getLastName())
                            || TextUtils.isEmpty(t2.getConnectionUser().getFirstName())) {
                        isT2invalid = true;
                    }

                    int compare = 0;
                    //check ordering if one or both values are null or empty
                    if (isTinvalid || isT2invalid) {
                        // Example: t invalid and t2 valid gives 1, which puts t after t2; when
                        // both are invalid, compare stays 0 and they count as equal.
                        if (isTinvalid && !isT2invalid) {
                            compare = 1;
                        } else if (isT2invalid && !isTinvalid) {
                            compare = -1;
                        }
                        //if they are both valid, then continue comparing
                    } else {
                        //first compare last names
                        compare =
                                comparator.compare(t.getConnectionUser().getLastName(),
                                        t2.getConnectionUser().getLastName());
                        if (compare == 0) {
                            //then compare first names
                            compare =
                                    comparator.compare(t.getConnectionUser().getFirstName(),
                                            t2.getConnectionUser().getFirstName());
                        }
                    }

                    return compare;
                }
            });
        }

    }

    public static <T extends User> void sortUserList(final Context context,
            final List<T> connectionsList) {
        if (context != null && connectionsList != null) {
            Collections.sort(connectionsList, getUserComparator(context));
        }
    }

    /**
     * Invalid entries go last, as in sortConnectionList, but a user counts as invalid only when
     * null or when both names are empty. A user with only a first name stays valid, and the empty
     * or null last name goes to the alphabet comparator as it is.
     */
    public static Comparator<User> getUserComparator(Context context) {
        final LocalAlphabetComparator comparator = new LocalAlphabetComparator(
                context);

        return new Comparator<User>() {
            @Override
            public int compare(User t, User t2) {
                //check for null or empty first or last names and store booleans for comparison
                boolean isTinvalid = false;
                if (t == null || (TextUtils.isEmpty(t.getLastName())
                        && TextUtils.isEmpty(t.getFirstName()))) {
                    isTinvalid = true;
                }
                boolean isT2invalid = false;
                if (t2 == null || (TextUtils.isEmpty(t2.getLastName())
                        && TextUtils.isEmpty(t2.getFirstName()))) {
                    isT2invalid = true;
                }

                int compare = 0;
                //check ordering if one or both values are null or empty
                if (isTinvalid || isT2invalid) {
                    if (isTinvalid && !isT2invalid) {
                        compare = 1;
                    } else if (isT2invalid && !isTinvalid) {
                        compare = -1;
                    }
                    //if they are both valid, then continue comparing
                } else {
                    //first compare last names
                    compare = comparator.compare(t.getLastName(), t2.getLastName());
                    if (compare == 0) {
                        //then compare first names
                        compare = comparator.compare(t.getFirstName(), t2.getFirstName());
                    }
                }

                return compare;
            }
        };
    }
}
