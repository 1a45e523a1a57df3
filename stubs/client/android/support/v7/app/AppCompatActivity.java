/*
 * Stand-in for appcompat's AppCompatActivity, which no registry serves here: the activity base
 * that BaseActivity extends. getSupportFragmentManager comes from support-v4's FragmentActivity.
 */
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;

/**
 * Empty, unlike appcompat's class, which adds the support action bar.
 */
public class AppCompatActivity extends FragmentActivity {
}
