// Stand-in for the old support library's FragmentActivity, which the Glide 3.7.0 jar refers to.
package android.support.v4.app;

import android.app.Activity;

public class FragmentActivity extends Activity {
}
