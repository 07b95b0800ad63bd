/*
 * Gson-mapped summary of a rating set.
 */
package com.sydato.android.model;

import com.google.gson.annotations.SerializedName;

/**
 * The ratings of a session or place: their average and how many there are.
 */
public class Ratings {

    @SerializedName("averageRating")
    private float averageRating;

    /**
     * Public and without a getter, unlike the average; Gson leaves it at zero when the field is
     * absent.
     */
    @SerializedName("numRatings")
    public int numRatings;

    public float getAverageRating() {
        return averageRating;
    }
}
