/*
 * Models error responses from the server as subclasses of an abstract base that carries the raw
 * code, message, reason and server time. A numeric error code picks the concrete subclass through
 * a static lookup table, and the fields are filled from JSON by Gson, which is why they have no
 * setters. Each subclass reports a TYPE constant so callers can branch on it, and an Android
 * string resource id for the text shown to the user. ErrorUnknown and NetworkError have no code in
 * the table and are meant to be built directly.
 */
package com.sydato.android.model;

import com.google.gson.annotations.SerializedName;
import com.sydato.android.R;

import java.util.HashMap;
import java.util.Map;

public abstract class ErrorResponse {

    /**
     * Lets callers switch on the kind of error instead of testing subclasses with instanceof; each
     * subclass returns exactly one constant.
     */
    public enum TYPE {
        NETWORK_ERROR,
        INVALID_METHOD,
        INVALID_INPUT,
        NOT_AUTHORIZED,
        INVALID_CREDENTIALS,
        ALREADY_EXISTS,
        ALREADY_EXISTS_DATA,
        UNKNOWN_ERROR,
        DOES_NOT_EXIST,
        NO_PERMISSION,
        DOES_NOT_EXIST_DATA,
        TOO_MANY_REQUESTS
    }

    /**
     * Maps server error codes to the subclass to deserialize into; the put order does not matter.
     * Codes 0, 4 and anything above 11 have no entry, and neither ErrorUnknown nor NetworkError
     * appears here.
     */
    private static final Map<Integer, Class> CLASS_MAP = new HashMap<Integer, Class>() {{
        put(1, ErrorInvalidMethod.class);
        put(2, ErrorInvalidInput.class);
        put(3, ErrorNotAuthorized.class);
        put(5, ErrorInvalidCredentials.class);
        put(6, ErrorAlreadyExists.class);
        put(7, ErrorDoesNotExist.class);
        put(9, ErrorDoesNotExistData.class);
        put(8, ErrorNoPermission.class);
        put(10, ErrorAlreadyExistsData.class);
        put(11, ErrorTooManyRequests.class);
    }};

    /**
     * Has no setter and no constructor assigns it, so it holds the JSON value written by Gson
     * reflection, or 0 for instances created with new.
     */
    private int code;
    protected String message;
    protected String reason;

    /**
     * Read from the JSON key server_time; stays 0 when the key is absent.
     */
    @SerializedName("server_time")
    protected long serverTime;

    /**
     * Returns null for any code without an entry, for example getClassForCode(4) or
     * getClassForCode(12), so callers must handle null before using the class.
     */
    public static Class getClassForCode(int code) {
        return CLASS_MAP.get(code);
    }

    /**
     * Each subclass returns the resource id of the localized text for its error, for use with
     * Context.getString.
     */
    public abstract int getStringId();
    public abstract TYPE getType();

    public long getServerTime() {
        return serverTime;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getReason() {
        return reason;
    }

    /**
     * The one subclass with a constructor, so it can be created locally with only a message; code
     * and serverTime stay 0.
     */
    public static class ErrorUnknown extends ErrorResponse {

        @Override
        public TYPE getType() {
            return TYPE.UNKNOWN_ERROR;
        }

        public ErrorUnknown(String message) {
            this.message = message;
        }

        @Override
        public int getStringId() {
            return R.string.UNKNOWN_ERROR;
        }
    }

    public static class ErrorInvalidMethod extends ErrorResponse {
        @Override
        public TYPE getType() {
            return TYPE.INVALID_METHOD;
        }

        @Override
        public int getStringId() {
            return R.string.INVALID_METHOD;
        }
    }

    public static class ErrorInvalidInput extends ErrorResponse {
        @Override
        public TYPE getType() {
            return TYPE.INVALID_INPUT;
        }

        @Override
        public int getStringId() {
            return R.string.INVALID_INPUT;
        }
    }

    public static class ErrorNotAuthorized extends ErrorResponse {
        @Override
        public TYPE getType() {
            return TYPE.NOT_AUTHORIZED;
        }

        @Override
        public int getStringId() {
            return R.string.NOT_AUTHORIZED;
        }
    }

    public static class ErrorInvalidCredentials extends ErrorResponse {
        @Override
        public TYPE getType() {
            return TYPE.INVALID_CREDENTIALS;
        }

        @Override
        public int getStringId() {
            return R.string.INVALID_CREDENTIALS;
        }
    }

    public static class ErrorAlreadyExists extends ErrorResponse {
        @Override
        public TYPE getType() {
            return TYPE.ALREADY_EXISTS;
        }

        @Override
        public int getStringId() {
            return R.string.ALREADY_EXISTS;
        }
    }

    public static class ErrorAlreadyExistsData extends ErrorResponse {
        @Override
        public TYPE getType() {
            return TYPE.ALREADY_EXISTS_DATA;
        }

        @Override
        public int getStringId() {
            return R.string.ALREADY_EXISTS_DATA;
        }
    }

    public static class ErrorDoesNotExist extends ErrorResponse {
        @Override
        public TYPE getType() {
            return TYPE.DOES_NOT_EXIST;
        }

        @Override
        public int getStringId() {
            return R.string.DOES_NOT_EXIST;
        }
    }

    public static class ErrorNoPermission extends ErrorResponse {
        @Override
        public TYPE getType() {
            return TYPE.NO_PERMISSION;
        }

        @Override
        public int getStringId() {
            return R.string.NO_PERMISSION;
        }
    }

    public static class ErrorTooManyRequests extends ErrorResponse {
        @Override
        public TYPE getType() {
            return TYPE.TOO_MANY_REQUESTS;
        }

        @Override
        public int getStringId() {
            return R.string.TOO_MANY_REQUESTS;
        }
    }

    /**
     * Adds a nested data object to the usual fields, so the response can carry profile values
     * along with the error.
     */
    public static class ErrorDoesNotExistData extends ErrorResponse {

        /**
         * Holds profile fields from the error payload; the annotations map the JSON keys
         * first_name, last_name, email, cover and avatar, while gender is matched by its own field
         * name.
         */
        public static class InitialData {

            @SerializedName("first_name")
            private String firstName;

            @SerializedName("last_name")
            private String lastName;

            @SerializedName("email")
            private String email;

            private String gender;

            @SerializedName("cover")
            private String coverUrl;

            @SerializedName("avatar")
            private String avatarUrl;

            public String getFirstName() { return firstName; }
            public String getLastName() { return lastName; }
            public String getEmail() { return email; }
            public String getGender() { return gender; }
            public String getAvatarUrl() { return avatarUrl; }
            public String getCoverUrl() { return coverUrl; }

            /**
             * The setters let callers adjust values after parsing; gender has a getter but no
             * setter.
             */
            public void setAvatarUrl(final String avatarUrl) {
                this.avatarUrl = avatarUrl;
            }

            public void setCoverUrl(final String coverUrl) {
                this.coverUrl = coverUrl;
            }

            public void setFirstName(final String firstName) {
                this.firstName = firstName;
            }

            public void setLastName(final String lastName) {
                this.lastName = lastName;
            }

            public void setEmail(final String email) {
                this.email = email;
            }
        }

        /**
         * Null when the response has no data object, so callers should check getData() before
         * reading fields.
         */
        private InitialData data;

        @Override
        public TYPE getType() {
            return TYPE.DOES_NOT_EXIST_DATA;
        }

        @Override
        public int getStringId() {
            return R.string.DOES_NOT_EXIST_DATA;
        }

        public InitialData getData() { return data; }
    }

    /**
     * Not in the code table; its string id is NO_DATA_CONNECTION, which does not follow the naming
     * of the other subclasses.
     */
    public static class NetworkError extends ErrorResponse {
        @Override
        public TYPE getType() {
            return TYPE.NETWORK_ERROR;
        }

        @Override
        public int getStringId() {
            return R.string.NO_DATA_CONNECTION;
        }
    }
}
