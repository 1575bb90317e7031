/*
 * Holds the C2D_MESSAGE permission name as a string constant scoped under this package's name.
 */
package br.com.solvovia.brainfeed.descontatu;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "br.com.solvovia.brainfeed.descontatu.permission.C2D_MESSAGE";
    }
}
