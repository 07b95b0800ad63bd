// Stand-in for the Layer messaging SDK (com.layer.sdk, not served), which keeps the conversations
// and messages in memory on this machine. The order of a Query's results by one property.
package com.layer.sdk.query;

public class SortDescriptor {
    public enum Order { ASCENDING, DESCENDING }

    private final String property;
    private final Order order;

    public SortDescriptor(String property, Order order) {
        this.property = property;
        this.order = order;
    }

    public String getProperty() {
        return property;
    }

    public Order getOrder() {
        return order;
    }
}
