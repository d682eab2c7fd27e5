/*
 * Stand-in for the support-v4 library's android.support.v4.app.FragmentActivity (not served by any
 * registry). The H5 SDK's login screen only extends it; its fragments use android.app.Fragment,
 * so the platform Activity does all the work.
 */
package android.support.v4.app;

import android.app.Activity;

/**
 * Unlike the library's class, gives no fragment manager.
 */
public class FragmentActivity extends Activity {
}
