/*
 * Portal page Spotlight with no selector, cached under Spotlight alone.
 */
package vitian.android.app.core.fragment;

public final class SpotlightFragment extends PortalFragment {
    public SpotlightFragment() {
        super("Spotlight", null);
    }
}
