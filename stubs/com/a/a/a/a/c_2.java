/*
 * Stand-in for the obfuscated outside class com.a.a.a.a.c_2 of a vendor fingerprint pass SDK:
 * the exception for a call made in a state that doesn't allow it. Here it says the vendor device
 * is not present (thrown by the stand-in com.a.a.a.a.b_2).
 */
package com.a.a.a.a;

public class c_2 extends IllegalStateException {

    public c_2(String message) {
        super(message);
    }
}
