// Stand-in for Huawei's com.huawei.hmf.tasks.Task: the pending result of an asynchronous call.
// Listeners run on the main thread once the result is set (at once if it already is).
package com.huawei.hmf.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class Task<T> {
    public interface OnSuccessListener<T> {
        void onSuccess(T result);
    }

    public interface OnFailureListener {
        void onFailure(Exception e);
    }

    public interface OnCompleteListener<T> {
        void onComplete(Task<T> task);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Runnable> pending = new ArrayList<>();
    private boolean complete;
    private T result;
    private Exception exception;

    public Task<T> addOnSuccessListener(OnSuccessListener<T> listener) {
        return whenDone(() -> {
            if (exception == null) listener.onSuccess(result);
        });
    }

    public Task<T> addOnFailureListener(OnFailureListener listener) {
        return whenDone(() -> {
            if (exception != null) listener.onFailure(exception);
        });
    }

    public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
        return whenDone(() -> listener.onComplete(this));
    }

    /** Completes the task with a result or an exception (from any thread). */
    public void setResult(T result, Exception exception) {
        handler.post(() -> {
            this.result = result;
            this.exception = exception;
            complete = true;
            for (Runnable r : pending) r.run();
            pending.clear();
        });
    }

    private Task<T> whenDone(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper() && !complete) {
            pending.add(r);
        } else {
            handler.post(() -> {
                if (complete) r.run();
                else pending.add(r);
            });
        }
        return this;
    }
}
