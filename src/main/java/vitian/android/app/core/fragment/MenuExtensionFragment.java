/*
 * Portal page MenuExtension; the page argument is appended, for example MenuExtension1.
 */
package vitian.android.app.core.fragment;

public final class MenuExtensionFragment extends PortalFragment {
    public MenuExtensionFragment() {
        super("MenuExtension", "page");
    }
}
