// Stand-in for the old support library's FragmentActivity (android.support.v4.app). multipicker
// 1.1.31's PickerManager returns Fragment.getActivity() as a Context, so the JVM's verifier loads
// this class when the pickers are first used and must find it to be an Activity. The app never
// creates one. Not the real library.
package android.support.v4.app;

import android.app.Activity;

/**
 * An empty Activity, without the library's fragment manager.
 */
public class FragmentActivity extends Activity {
}
