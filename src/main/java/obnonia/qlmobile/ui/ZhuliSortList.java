package obnonia.qlmobile.ui;

import android.app.Activity;

/** The main-capital-flow ranking screen. This code only names it. */
public class ZhuliSortList extends Activity {
}
