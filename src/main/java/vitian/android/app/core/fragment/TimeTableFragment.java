/*
 * Portal page TimeTable; the page argument is appended, for example TimeTable3.
 */
package vitian.android.app.core.fragment;

public final class TimeTableFragment extends PortalFragment {
    public TimeTableFragment() {
        super("TimeTable", "page");
    }
}
