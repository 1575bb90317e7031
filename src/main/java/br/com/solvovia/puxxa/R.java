package br.com.solvovia.puxxa;

/** Automatically generated file. It should not be modified by hand.
 */
public final class R {
    public static final class attr {
    }
    public static final class string {
        public static final int app_name=0x7f020000;
        public static final int push_service_name=0x7f020002;
        public static final int push_service_token=0x7f020001;
    }
}
