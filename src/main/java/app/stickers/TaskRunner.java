package app.stickers;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Runs a task's work on a background thread and hands its result to the main thread. */
public class TaskRunner {

    public interface TaskCallback<T> {
        T doInBackground();

        void onPostExecute(T result);
    }

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    public static <T> void execute(TaskCallback<T> callback) {
        EXECUTOR.execute(() -> {
            T result = callback.doInBackground();
            new Handler(Looper.getMainLooper()).post(() -> callback.onPostExecute(result));
        });
    }
}
