package com.firebase.ui.database;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;

/**
 * Replacement for FirebaseUI's list options (stubs/: FirebaseUI for the support library is not
 * served): what a FirebaseRecyclerAdapter lists and the class each row is read into.
 */
public class FirebaseRecyclerOptions<T> {

    final Query query;
    final DatabaseReference dataRef;
    final Class<T> modelClass;

    private FirebaseRecyclerOptions(Query query, DatabaseReference dataRef, Class<T> modelClass) {
        this.query = query;
        this.dataRef = dataRef;
        this.modelClass = modelClass;
    }

    public static class Builder<T> {
        private Query query;
        private DatabaseReference dataRef;
        private Class<T> modelClass;

        /** Lists the children of query. */
        public Builder<T> setQuery(Query query, Class<T> modelClass) {
            this.query = query;
            this.modelClass = modelClass;
            return this;
        }

        /** Lists, for each key under keyQuery, the child of dataRef with that key; keys with no data are left out. */
        public Builder<T> setIndexedQuery(Query keyQuery, DatabaseReference dataRef, Class<T> modelClass) {
            this.dataRef = dataRef;
            return setQuery(keyQuery, modelClass);
        }

        public FirebaseRecyclerOptions<T> build() {
            return new FirebaseRecyclerOptions<>(query, dataRef, modelClass);
        }
    }
}
