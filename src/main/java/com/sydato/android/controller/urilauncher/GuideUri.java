/*
 * Built by GuideUriParser: the guide id, the path modules in link order and the query parameters.
 * Consumers read the last entry of modules to choose a screen and copy the parameters into a
 * Bundle or intent. The setters are package-private, so only the parser fills in ids and
 * parameters.
 */
package com.sydato.android.controller.urilauncher;

import android.os.Bundle;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A parsed guide link, gb://guide/{guideId}/{module}[/{id}]/.../?{parameters}, e.g.
 * gb://guide/12/album/3/photo/45 has the modules album (id 3) and photo (id 45).
 */
public class GuideUri {

    public final int guideId;
    /**
     * Empty when the link ends at the guide id; callers check the length before taking the last
     * entry.
     */
    public final Segment[] modules;
    public final Parameters parameters;

    GuideUri(int guideId, Segment[] modules, Parameters parameters) {
        this.guideId = guideId;
        this.modules = modules;
        this.parameters = parameters;
    }

    public static class Segment {
        private final String name;
        /**
         * Boxed so that null means no number followed this module in the link.
         */
        private Integer id;

        Segment(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public boolean hasId() {
            return id != null;
        }

        /**
         * Unboxing throws NullPointerException when hasId() is false, so callers check hasId
         * first.
         */
        public int getId() {
            return id;
        }

        void setId(int id) {
            this.id = id;
        }
    }

    /**
     * The query parameters of the link.
     */
    public static class Parameters {
        /**
         * Linked so putInto copies keys in the order the parser added them.
         */
        private final Map<String, String> values = new LinkedHashMap<>();

        public String get(String key) {
            return values.get(key);
        }

        public boolean hasKey(String key) {
            return values.containsKey(key);
        }

        void put(String key, String value) {
            values.put(key, value);
        }

        void putInto(Bundle bundle) {
            for (Map.Entry<String, String> entry : values.entrySet()) {
                bundle.putString(entry.getKey(), entry.getValue());
            }
        }
    }
}
