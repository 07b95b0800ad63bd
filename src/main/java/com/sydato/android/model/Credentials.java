/*
 * Subclasses give their own key/value pairs to the static toQuery helper, which encodes them into
 * one query string.
 */
package com.sydato.android.model;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * What a sign-in provider hands over to log in or create a user with; toQuery() gives the
 * "credentials" value the account API takes, as URL-encoded key=value pairs.
 */
public abstract class Credentials {

    public abstract String toQuery();

    /**
     * Arguments alternate between key and value: even indexes are keys and odd indexes are their
     * values.
     */
    protected static String toQuery(String... keysAndValues) {
        StringBuilder query = new StringBuilder();
        // Only complete pairs are read, so a trailing key without a value is ignored. For example,
        // ("a","1","b",null,"c d","x") gives a=1&c+d=x, because the null value drops the b pair
        // and URLEncoder turns the space into a plus.
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            if (keysAndValues[i + 1] == null) {
                continue;
            }
            // The separator goes only between written pairs, so skipped pairs leave no stray
            // ampersand.
            if (query.length() > 0) {
                query.append('&');
            }
            query.append(encode(keysAndValues[i])).append('=').append(encode(keysAndValues[i + 1]));
        }
        return query.toString();
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
    }
}
