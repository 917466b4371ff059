/*
 * Stand-in for appcompat's AppCompatActivity, which no registry here serves: the framework's
 * Activity.
 */
package android.support.v7.app;

import android.app.Activity;

/**
 * Lacks appcompat's own methods, such as setSupportActionBar.
 */
public class AppCompatActivity extends Activity {
}
