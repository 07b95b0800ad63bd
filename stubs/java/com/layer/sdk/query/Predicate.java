// Stand-in for the Layer messaging SDK (com.layer.sdk, not served), which keeps the conversations
// and messages in memory on this machine. A condition of a Query on one property of a conversation or
// message (Conversation.Property, Message.Property).
package com.layer.sdk.query;

public class Predicate {
    /**
     * Two operators only here; the real SDK also compares by order and by membership.
     */
    public enum Operator { EQUAL_TO, NOT_EQUAL_TO }

    private final String property;
    private final Operator operator;
    private final Object value;

    public Predicate(String property, Operator operator, Object value) {
        this.property = property;
        this.operator = operator;
        this.value = value;
    }

    public String getProperty() {
        return property;
    }

    public Operator getOperator() {
        return operator;
    }

    public Object getValue() {
        return value;
    }
}
