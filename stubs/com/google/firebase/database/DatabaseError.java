package com.google.firebase.database;

/** Replacement for Firebase's database error (stubs/); the in-memory database never cancels a read. */
public class DatabaseError {

    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
