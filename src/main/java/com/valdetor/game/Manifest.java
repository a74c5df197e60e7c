/*
 * Holds one permission name constant in a nested permission class.
 */
package com.valdetor.game;

public final class Manifest {
    public final static class permission {
        public final static String INTERACT_ACROSS_USERS_FULL = "android.permission.INTERACT_ACROSS_USERS_FULL";
    }
}
