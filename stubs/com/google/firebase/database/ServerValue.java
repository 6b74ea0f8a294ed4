package com.google.firebase.database;

import java.util.Collections;
import java.util.Map;

/** Replacement for Firebase's server values (stubs/): TIMESTAMP is stored as the write's time in milliseconds. */
public class ServerValue {
    public static final Map<String, String> TIMESTAMP = Collections.singletonMap(".sv", "timestamp");
}
