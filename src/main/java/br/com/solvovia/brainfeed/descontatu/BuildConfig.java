package br.com.solvovia.brainfeed.descontatu;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
