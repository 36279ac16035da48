// Stand-in for com.google.android.gms.tasks.Task (Google Play services tasks): every stand-in
// task is already complete; listeners are called later on the main thread. The listener type is
// widened to "? super TResult" so a listener declared for Object also fits (the decompiled
// SplashScreenActivity passes an OnCompleteListener<Object> to a Task<AuthResult>).
package com.google.android.gms.tasks;

public abstract class Task<TResult> {

    public abstract boolean isSuccessful();

    public abstract TResult getResult();

    public abstract Exception getException();

    public abstract Task<TResult> addOnCompleteListener(OnCompleteListener<? super TResult> listener);
}
