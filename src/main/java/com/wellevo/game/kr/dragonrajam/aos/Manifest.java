/*
 * Exposes the app's C2D_MESSAGE permission name as a compile-time string constant.
 */
package com.wellevo.game.kr.dragonrajam.aos;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.wellevo.game.kr.dragonrajam.aos.permission.C2D_MESSAGE";
    }
}
