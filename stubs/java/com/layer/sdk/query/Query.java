// Stand-in for the Layer messaging SDK (com.layer.sdk, not served), which keeps the conversations
// and messages in memory on this machine. A query for the authenticated user's conversations or messages,
// run by LayerClient.executeQueryForObjects / executeQueryForCount.
package com.layer.sdk.query;

public class Query<T extends Queryable> {
    private final Class<T> queryClass;
    private final Predicate predicate;
    private final SortDescriptor sortDescriptor;

    private Query(Class<T> queryClass, Predicate predicate, SortDescriptor sortDescriptor) {
        this.queryClass = queryClass;
        this.predicate = predicate;
        this.sortDescriptor = sortDescriptor;
    }

    public static <T extends Queryable> Builder<T> builder(Class<T> queryClass) {
        return new Builder<>(queryClass);
    }

    public Class<T> getQueryClass() {
        return queryClass;
    }

    public Predicate getPredicate() {
        return predicate;
    }

    public SortDescriptor getSortDescriptor() {
        return sortDescriptor;
    }

    /**
     * Takes only a predicate and a sort here; the real builder also sets a limit and an offset.
     */
    public static class Builder<T extends Queryable> {
        private final Class<T> queryClass;
        private Predicate predicate;
        private SortDescriptor sortDescriptor;

        private Builder(Class<T> queryClass) {
            this.queryClass = queryClass;
        }

        public Builder<T> predicate(Predicate predicate) {
            this.predicate = predicate;
            return this;
        }

        public Builder<T> sortDescriptor(SortDescriptor sortDescriptor) {
            this.sortDescriptor = sortDescriptor;
            return this;
        }

        public Query<T> build() {
            return new Query<>(queryClass, predicate, sortDescriptor);
        }
    }
}
