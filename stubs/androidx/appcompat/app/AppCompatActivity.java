// Stand-in for AndroidX AppCompat's AppCompatActivity: the callers use only what android.app.Activity has
// (onCreate, setContentView), so the framework Activity does the work.
package androidx.appcompat.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {
}
