/*
 * Immutable value that describes a failed response by message, body and HTTP status code, compared
 * and hashed on all three.
 */
package com.sydato.cache;

public class ResponseError {
    public final String message;
    public final String body;
    public final int statusCode;

    public ResponseError(String message, String body, int statusCode) {
        this.message = message;
        this.body = body;
        this.statusCode = statusCode;
    }

    @Override
    public String toString() {
        // Null fields and a zero status are left out. For message "timeout", a null body and
        // status 504 the text is "\nmessage: timeout\nstatus code: 504", and with everything empty
        // it is just a line break.
        String result = "\n";
        if (message != null) result = "\nmessage: " + message;
        if (body != null) result = result + "\n" + "body: " + body;
        if (statusCode != 0) result = result + "\n" + "status code: " + statusCode;

        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ResponseError that = (ResponseError) o;

        if (statusCode != that.statusCode) return false;
        if (message != null ? !message.equals(that.message) : that.message != null) return false;
        if (body != null ? !body.equals(that.body) : that.body != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = message != null ? message.hashCode() : 0;
        result = 31 * result + (body != null ? body.hashCode() : 0);
        result = 31 * result + statusCode;
        return result;
    }
}
