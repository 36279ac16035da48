// Stand-in for com.google.firebase.auth.AuthResult (firebase-auth, not served): the result of a
// stand-in sign-in; the app reads only whether the task succeeded.
package com.google.firebase.auth;

public interface AuthResult {
}
