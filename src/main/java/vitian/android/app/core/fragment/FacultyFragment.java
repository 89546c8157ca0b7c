/*
 * Portal page Faculty; the faculty argument is appended, for example Faculty2.
 */
package vitian.android.app.core.fragment;

public final class FacultyFragment extends PortalFragment {
    public FacultyFragment() {
        super("Faculty", "faculty");
    }
}
