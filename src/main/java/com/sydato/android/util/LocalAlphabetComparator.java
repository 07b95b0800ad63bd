/*
 * Orders strings for the device's locale. Empty or null strings sort first. Non-empty strings are
 * lowercased and compared character by character, with a shared prefix sorting before the longer
 * string. Characters that are both in the local alphabet are ordered by the locale collator, and
 * characters that are both outside it are ordered by char value. A local-alphabet character sorts
 * before a foreign one. The alphabet set and collator are fetched once, in the constructor, from
 * LocaleUtil.
 */
package com.sydato.android.util;

import android.content.Context;
import android.text.TextUtils;

import com.ibm.icu.text.UnicodeSet;
import com.ibm.icu.text.Collator;

import java.util.Comparator;

public class LocalAlphabetComparator implements Comparator<String> {

    Context mContext;
    UnicodeSet mLocalAlphabet;
    Collator mLocalCollator;

    public LocalAlphabetComparator(Context context) {
        mContext = context;
        mLocalAlphabet = LocaleUtil.getLocalAlphabet(mContext);
        mLocalCollator = LocaleUtil.getLocalCollator(mContext);
    }

    @Override
    public int compare(String s1, String s2) {
        // both are empty, they are equal
        if (TextUtils.isEmpty(s1) && TextUtils.isEmpty(s2)) {
            return 0;

        // s2 should go last
        } else if (TextUtils.isEmpty(s1)){
            // An empty s1 gives -1, so empty strings sort before non-empty ones. For example,
            // ["b", "", "a"] sorts to ["", "a", "b"].
            return -1;

        // s1 should go last
        } else if (TextUtils.isEmpty(s2)){
            return 1;

        // Compare each letter of the string
        } else {
            // Lowercasing makes the order case-insensitive. String.toLowerCase() uses the default
            // locale's rules.
            s1 = s1.toLowerCase();
            s2 = s2.toLowerCase();

            // Determine how far to loop
            int strLength = Math.min(s1.length(), s2.length());

            for(int i = 0; i < strLength; i++){
                // The first differing character decides the order. For example, "ab" against "ac"
                // is settled by b against c at index 1.
                int sequentialCompare = compare(s1.charAt(i), s2.charAt(i));

                if(sequentialCompare != 0) {
                    return sequentialCompare; /* do not compare if already determining the winner */
                }
            }

            // When one string is a prefix of the other, the shorter one sorts first. For example,
            // "ab" comes before "abc".
            if(s1.length() > s2.length()){
                return 1;

            } else if(s1.length() < s2.length()){
                return -1;

            } else{
                return 0;
            }
        }
    }

    /** Compare two characters **/
    private int compare(Character c1, Character c2){
        // The collator sees one character at a time, so ordering that depends on letter sequences
        // is not applied. A character in the alphabet against one outside it returns -1, putting
        // the local character first.
        if(mLocalAlphabet.contains(c1) && mLocalAlphabet.contains(c2)) {
            return mLocalCollator.compare(c1.toString(), c2.toString());
        } else if (!mLocalAlphabet.contains(c1) && !mLocalAlphabet.contains(c2)) {
            return c1.compareTo(c2);
        } else if (!mLocalAlphabet.contains(c1)) {
            return 1;
        } else {
            return -1;
        }
    }
}
