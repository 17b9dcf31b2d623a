/*
 * Base for the app's activities that adds three pass-through methods, each returning exactly what
 * the matching AppCompat support call returns.
 */
package base;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

/** The app's activity base: AppCompatActivity with three short wrappers. */
public class BaseActivity extends AppCompatActivity {

    public boolean requestWindowFeatureCompat(int featureId) {
        return supportRequestWindowFeature(featureId);
    }

    public FragmentManager getFragmentManagerCompat() {
        return getSupportFragmentManager();
    }

    public ActionBar getActionBarCompat() {
        // Returns null when the activity's theme supplies no action bar.
        return getSupportActionBar();
    }
}
