package app.stickers;

import static org.junit.Assert.*;

import android.os.Looper;

import com.velradex.crazy.magic.photo.editor.TestSupport;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The screens touch views in onPostExecute: the work runs off the main thread, its result arrives on it. */
@RunWith(RobolectricTestRunner.class)
public class TaskRunnerTest {

    @Test
    public void workRunsInBackgroundAndResultArrivesOnMainThread() throws Exception {
        List<Object> seen = new ArrayList<>();
        TaskRunner.execute(new TaskRunner.TaskCallback<String>() {
            @Override
            public String doInBackground() {
                return Looper.myLooper() == Looper.getMainLooper() ? "main" : "background";
            }

            @Override
            public void onPostExecute(String result) {
                seen.add(result);
                seen.add(Looper.myLooper() == Looper.getMainLooper());
            }
        });
        assertTrue(TestSupport.waitFor(() -> !seen.isEmpty(), 5000));
        assertEquals("background", seen.get(0));
        assertEquals(true, seen.get(1));
    }
}
