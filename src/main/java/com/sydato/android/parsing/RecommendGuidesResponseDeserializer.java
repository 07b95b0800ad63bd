/*
 * Builds a BrowseList from the "data" array of a recommended-guides reply. The Gson tree is parsed
 * again with org.json so that each item can go through BrowseItem.readBrowseItem, which takes a
 * JSONObject.
 */
package com.sydato.android.parsing;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.sydato.android.model.BrowseItem;
import com.sydato.android.ui.view.BrowseList;

import java.lang.reflect.Type;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads recommended guides, {"data": [item, ...]}, into a browse list, the items as in the browse
 * store.
 */
public class RecommendGuidesResponseDeserializer implements JsonDeserializer<RecommendGuidesResponseDeserializer.RecommendGuidesResponse> {

    @Override
    public RecommendGuidesResponse deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        BrowseList browseList = new BrowseList();
        try {
            // The Gson tree is turned back into text for org.json. A "data" entry that is missing
            // or is not an array leaves the list empty instead of failing.
            JSONArray data = new JSONObject(json.toString()).optJSONArray("data");
            if (data != null) {
                for (int i = 0; i < data.length(); i++) {
                    browseList.add(BrowseItem.readBrowseItem(data.getJSONObject(i)));
                }
            }
        } catch (JSONException e) {
            // Any org.json failure, such as an array entry that is not an object, is thrown again
            // as Gson's exception type, so callers deal with a single kind of parse error.
            throw new JsonParseException(e);
        }
        return new RecommendGuidesResponse(browseList);
    }

    public static class RecommendGuidesResponse {

        private final BrowseList browseList;

        public RecommendGuidesResponse(BrowseList browseList) {
            this.browseList = browseList;
        }

        public BrowseList getBrowseList() {
            return browseList;
        }
    }
}
