// Stand-in for the old support library's Fragment (android.support.v4.app), which multipicker
// 1.1.31 names in one constructor overload of each picker. javac must see the class to choose the
// picker constructors that take an Activity (utils/imagepicker/ImageChooser), and the JVM's
// verifier looks up getActivity when it loads the pickers. The app never creates one. Not the real
// library.
package android.support.v4.app;

/**
 * Its getActivity always returns null, unlike the library's, which gives the hosting activity.
 */
public class Fragment {

    public final FragmentActivity getActivity() {
        return null;
    }
}
