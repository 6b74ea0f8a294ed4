/*
 * Exposes the app's C2D_MESSAGE permission name as a string constant.
 */
package com.zenrilix.rahul.morningalarm;

public final class Manifest {
    public final static class permission {

        public static final String C2D_MESSAGE = "com.zenrilix.rahul.morningalarm.permission.C2D_MESSAGE";
    }
}
