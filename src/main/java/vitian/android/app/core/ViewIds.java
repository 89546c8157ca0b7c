package vitian.android.app.core;

import edu.gallavo.vtop.androidapp.R;

public final class ViewIds {
    public static final int indicator = R.id.indicator;
    public static final int noClassesImageMenu = R.id.noClassesImageMenu;
    public static final int menuBg = R.id.menuBg;
}
