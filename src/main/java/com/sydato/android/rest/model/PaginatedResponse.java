/*
 * Generic Gson model of one page from a paged list endpoint: a count, the URLs of the neighbouring
 * pages and the page's items.
 */
package com.sydato.android.rest.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of a list; next and previous are the URLs of the neighbouring pages, null at the ends.
 */
public class PaginatedResponse<T> {

    @SerializedName("count")
    private int count;

    @SerializedName("next")
    private String next;

    @SerializedName("previous")
    private String previous;

    /**
     * Gson builds T objects here only when parsing is given the full generic type, such as
     * PaginatedResponse<Like>.
     */
    @SerializedName("results")
    private List<T> results;

    public int getCount() {
        return count;
    }

    public String getNext() {
        return next;
    }

    public String getPrevious() {
        return previous;
    }

    public List<T> getResults() {
        return results;
    }
}
