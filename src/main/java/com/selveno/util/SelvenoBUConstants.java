/*
 * Holds one compile-time constant in a class that cannot be instantiated. javac inlines such
 * constants into callers, so changing the value needs those callers recompiled.
 */
package com.selveno.util;

/**
 * Business unit codes the conduit services expect.
 */
public final class SelvenoBUConstants {

    /**
     * The business unit sent to the conduit (x-conduit-bu) services.
     */
    public static final String CONDUIT_BU = "EC";

    private SelvenoBUConstants() {
    }
}
