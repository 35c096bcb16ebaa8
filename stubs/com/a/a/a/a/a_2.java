/*
 * Stand-in for the obfuscated outside class com.a.a.a.a.a_2 of a vendor fingerprint pass SDK
 * (its entry point), with only the members FingerprintLoginHelper calls. The vendor device is
 * not present here: setup says the SDK is unsupported and no feature is enabled, so the helper
 * takes the standard (framework) fingerprint path.
 */
package com.a.a.a.a;

import android.content.Context;

public class a_2 {

    /** Sets the SDK up for this context; always fails, as no vendor device is present. */
    public void a(Context context) throws com.a.a.a.a_2 {
        throw new com.a.a.a.a_2("no vendor fingerprint device present");
    }

    /** Whether the given feature (0 = fingerprint) is enabled; never, without the device. */
    public boolean a(int feature) {
        return false;
    }
}
