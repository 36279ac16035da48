// Stand-in for com.google.android.gms.tasks.Tasks (Google Play services tasks): builds the
// completed tasks the Firebase stand-ins return.
package com.google.android.gms.tasks;

import standins.StandInSettings;

public final class Tasks {

    private Tasks() {
    }

    public static <TResult> Task<TResult> forResult(TResult result) {
        return new CompletedTask<TResult>(result, null);
    }

    public static <TResult> Task<TResult> forException(Exception e) {
        return new CompletedTask<TResult>(null, e);
    }

    private static final class CompletedTask<TResult> extends Task<TResult> {

        private final TResult result;
        private final Exception exception;

        CompletedTask(TResult result, Exception exception) {
            this.result = result;
            this.exception = exception;
        }

        @Override
        public boolean isSuccessful() {
            return exception == null;
        }

        @Override
        public TResult getResult() {
            // A failed task returns null here, while Play services throws a
            // RuntimeExecutionException that wraps the exception.
            return result;
        }

        @Override
        public Exception getException() {
            return exception;
        }

        @Override
        @SuppressWarnings("unchecked")
        public Task<TResult> addOnCompleteListener(final OnCompleteListener<? super TResult> listener) {
            StandInSettings.post(new Runnable() {
                @Override
                public void run() {
                    ((OnCompleteListener<TResult>) listener).onComplete(CompletedTask.this);
                }
            });
            return this;
        }
    }
}
