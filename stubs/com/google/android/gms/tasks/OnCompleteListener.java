// Stand-in for Google Play services tasks (com.google.android.gms.tasks.OnCompleteListener): told
// when a task completes, whether it succeeded or failed.
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
