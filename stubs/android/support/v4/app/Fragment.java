// Stand-in for the old support library's Fragment, which the Glide 3.7.0 jar refers to.
package android.support.v4.app;

public class Fragment {
}
