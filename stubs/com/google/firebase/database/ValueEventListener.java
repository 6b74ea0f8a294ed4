package com.google.firebase.database;

/** Replacement for Firebase's value listener (stubs/). */
public interface ValueEventListener {
    void onDataChange(DataSnapshot dataSnapshot);

    void onCancelled(DatabaseError databaseError);
}
