/*
 * Portal page Contact with no selector, cached under Contact alone.
 */
package vitian.android.app.core.fragment;

public final class ContactFragment extends PortalFragment {
    public ContactFragment() {
        super("Contact", null);
    }
}
