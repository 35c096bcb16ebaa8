/*
 * Stand-in for the obfuscated outside class com.a.a.a.a.b_2 of a vendor fingerprint pass SDK
 * (fingerprint identification), with only the members FingerprintLoginHelper calls. The vendor
 * device is not present here: every call says so (the helper only builds this object when the
 * SDK entry point com.a.a.a.a.a_2 reports the feature enabled, which it never does).
 */
package com.a.a.a.a;

import android.content.Context;

public class b_2 {

    public b_2(Context context) {
    }

    /** Whether a finger is registered; unsupported without the device. */
    public boolean c() {
        throw new UnsupportedOperationException("no vendor fingerprint device present");
    }

    /** Starts identification with the vendor's dialog. */
    public void a(Context context, a_2 listener, boolean enablePassword) {
        throw absent();
    }

    /** Cancels identification. */
    public void b() {
        throw absent();
    }

    /** The vendor's advice after a poorly read finger. */
    public String g() {
        throw absent();
    }

    private static c_2 absent() {
        return new c_2("no vendor fingerprint device present");
    }

    /** What the caller hears from identification. */
    public interface a_2 {

        /** Identification finished with this status (0 = match). */
        void a(int eventStatus);

        /** The identification session ended. */
        void a();
    }
}
