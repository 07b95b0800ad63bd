/*
 * Joins an array into one string, turning each element into text with a Stringifier supplied by
 * the caller and putting the delimiter only between elements.
 */
package com.sydato.util;

public class Joiner {

    public interface Stringifier<T> {
        String stringify(T e);
    }

    private static final Stringifier toStringifier = new Stringifier() {
        public String stringify(Object o) {
            return o.toString();
        }
    };

    /**
     * An empty array gives the empty string; for [a, b, c] with "," the result is a,b,c.
     */
    public static <T> String join(Stringifier<T> s, T[] elements, String delimiter) {
        StringBuilder sb = new StringBuilder();
        boolean first = true;

        for (T e : elements) {
            if (first) {
                first = false;
            } else {
                sb.append(delimiter);
            }
            sb.append(s.stringify(e));
        }

        return sb.toString();
    }

}
