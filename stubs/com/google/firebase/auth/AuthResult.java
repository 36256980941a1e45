/*
 * Stand-in for Firebase Authentication's sign-in result (stubs/, not the real SDK).
 */
package com.google.firebase.auth;

public class AuthResult {
}
