/*
 * Holds two custom permission name strings inside a nested permission class.
 */
package com.garvedor.crapps;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.garvedor.crapps.curacao.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE = "com.garvedor.crapps.curacao.permission.MAPS_RECEIVE";
    }
}
