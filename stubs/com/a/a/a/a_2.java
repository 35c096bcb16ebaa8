/*
 * Stand-in for the obfuscated outside class com.a.a.a.a_2 of a vendor fingerprint pass SDK:
 * the exception that says the SDK is not supported on this device. No such device is present
 * here, so the vendor SDK stand-in (com.a.a.a.a.a_2) always throws it.
 */
package com.a.a.a;

public class a_2 extends Exception {

    public a_2(String message) {
        super(message);
    }
}
