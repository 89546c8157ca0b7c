/*
 * Portal page ClassMessage with no selector, cached under ClassMessage alone.
 */
package vitian.android.app.core.fragment;

public final class ClassMessageFragment extends PortalFragment {
    public ClassMessageFragment() {
        super("ClassMessage", null);
    }
}
