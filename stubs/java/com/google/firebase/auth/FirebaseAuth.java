// Stand-in for com.google.firebase.auth.FirebaseAuth (firebase-auth, not served): a phone
// credential signs in when its code equals phone.otp in stubs/standins.properties; any other
// code fails with a FirebaseException. The task's listeners run later on the main thread.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseException;

import standins.StandInSettings;

public class FirebaseAuth {

    private static FirebaseAuth instance;

    public static FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        if (credential instanceof PhoneAuthCredential
                && StandInSettings.get("phone.otp").equals(((PhoneAuthCredential) credential).getSmsCode())) {
            return Tasks.forResult((AuthResult) new AuthResult() {
            });
        }
        return Tasks.forException(new FirebaseException("The sms verification code used to create the phone auth credential is invalid."));
    }
}
