/*
 * Portal page Profile; the stud argument is appended, for example Profile7.
 */
package vitian.android.app.core.fragment;

public final class ProfileFragment extends PortalFragment {
    public ProfileFragment() {
        super("Profile", "stud");
    }
}
