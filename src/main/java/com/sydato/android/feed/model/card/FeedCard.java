/*
 * Reads, classifies and parcels feed cards. A static table maps each card_type string to the
 * subclass Gson builds and to the view type FeedItemAdapter shows; the Deserializer uses the first
 * and getCardViewType the second. Parcelling skips the table and writes the exact class name next
 * to the JSON, so any subclass comes back as itself.
 */
package com.sydato.android.feed.model.card;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.SerializedName;
import com.sydato.android.rest.model.CustomDeserializerModel;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * A card of the guide's activity feed. The "card_type" key decides which subclass a card is read
 * into and which view shows it. Cards are parcelled as their JSON.
 */
public class FeedCard implements Parcelable, CustomDeserializerModel {

    /**
     * Both maps are filled only in the static block and only through addCardType, so every known
     * card type has both a class and a view type.
     */
    private static final Map<String, Class<? extends FeedCard>> CARD_CLASSES = new HashMap<>();
    private static final Map<String, Integer> CARD_VIEW_TYPES = new HashMap<>();

    static {
        // Several card types share SessionCard and differ only in view type, so the view type
        // tells them apart; "comment" is read as a Post.
        addCardType("comment", Post.class, 1);
        addCardType("admin_post", AdminPost.class, 2);
        addCardType("sponsor", Sponsor.class, 3);
        addCardType("check_in", CheckIn.class, 4);
        addCardType("latest_check_in", LatestCheckIn.class, 5);
        addCardType("upcoming_session", SessionCard.class, 9);
        addCardType("most_popular_session", SessionCard.class, 10);
        addCardType("my_schedule", SessionCard.class, 11);
        addCardType("limited_space_session", SessionCard.class, 12);
    }

    private static void addCardType(String cardType, Class<? extends FeedCard> cardClass, int viewType) {
        CARD_CLASSES.put(cardType, cardClass);
        CARD_VIEW_TYPES.put(cardType, viewType);
    }

    /**
     * Plain Gson without the Deserializer, so reading FeedCard.class with it builds a plain
     * FeedCard instead of calling back into the Deserializer.
     */
    private static final Gson PARCEL_GSON = new Gson();

    @SerializedName("card_type")
    protected String cardType;

    @SerializedName("card_hash")
    protected String cardHash;

    public String getCardType() {
        return cardType;
    }

    public String getCardHash() {
        return cardHash;
    }

    /**
     * -1 for a card type the app does not know.
     */
    public int getCardViewType() {
        // A null or unknown card type finds no entry and gives -1; "sponsor", for example, gives
        // 3.
        Integer viewType = CARD_VIEW_TYPES.get(cardType);
        return viewType != null ? viewType : -1;
    }

    @Override
    public Gson getGson() {
        // The Deserializer is registered for FeedCard.class alone, so reading a subclass through
        // the context uses Gson's field-by-field reading and does not loop back into it.
        return new GsonBuilder().registerTypeAdapter(FeedCard.class, new Deserializer()).create();
    }

    /**
     * Reads a card as the subclass its card type names; unknown types stay plain FeedCards.
     */
    public static class Deserializer implements JsonDeserializer<FeedCard> {
        @Override
        public FeedCard deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            if (json == null || !json.isJsonObject()) {
                return null;
            }
            JsonObject object = json.getAsJsonObject();
            JsonElement cardType = object.get("card_type");
            // A missing or non-primitive card_type, JSON null included, finds no class.
            Class<? extends FeedCard> cardClass = cardType != null && cardType.isJsonPrimitive() ? CARD_CLASSES.get(cardType.getAsString()) : null;
            return cardClass != null ? (FeedCard) context.deserialize(json, cardClass) : PARCEL_GSON.fromJson(json, FeedCard.class);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Gson leaves transient fields such as a post's local bitmap out of the JSON, so they are
        // lost on the way through the parcel.
        dest.writeString(getClass().getName());
        dest.writeString(PARCEL_GSON.toJson(this));
    }

    /**
     * Found by subclasses too, so every card comes back as the class it was written from.
     */
    public static final Parcelable.Creator<FeedCard> CREATOR = new Parcelable.Creator<FeedCard>() {
        public FeedCard createFromParcel(Parcel source) {
            try {
                Class<?> cardClass = Class.forName(source.readString(), true, FeedCard.class.getClassLoader());
                return (FeedCard) PARCEL_GSON.fromJson(source.readString(), cardClass);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }

        public FeedCard[] newArray(int size) {
            return new FeedCard[size];
        }
    };
}
