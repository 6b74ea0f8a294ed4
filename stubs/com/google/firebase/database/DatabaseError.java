package com.google.firebase.database;

/** Replacement for Firebase's database error (stubs/); the in-memory database never cancels a read. */
public class DatabaseError {
}
