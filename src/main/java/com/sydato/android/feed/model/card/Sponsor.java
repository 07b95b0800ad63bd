/*
 * The "sponsor" card, view type 3. As a Posting it can be liked and commented on; the adapter
 * draws it in the post layout, with the logo as the avatar, its image and link as content, and no
 * time or photo.
 */
package com.sydato.android.feed.model.card;

import com.google.gson.annotations.SerializedName;

/**
 * A sponsor's card with its logo, image, text and link.
 */
public class Sponsor extends Posting {

    @SerializedName("name")
    private String name;

    @SerializedName("title")
    private String title;

    @SerializedName("text")
    private String text;

    @SerializedName("url")
    private String url;

    @SerializedName("image_url")
    private String imageUrl;

    @SerializedName("logo_url")
    private String logoUrl;

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getUrl() {
        return url;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getLogoUrl() {
        return logoUrl;
    }
}
