// Stand-in for Google's task listener, used by the stand-in push-token service.
package com.google.android.gms.tasks;

public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
