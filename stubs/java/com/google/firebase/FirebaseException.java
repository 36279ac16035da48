// Stand-in for com.google.firebase.FirebaseException (Firebase, served in play-services-basement
// only in androidx-era versions here): the failure the phone-auth stand-in reports for a wrong
// code.
package com.google.firebase;

public class FirebaseException extends Exception {

    public FirebaseException(String message) {
        super(message);
    }
}
