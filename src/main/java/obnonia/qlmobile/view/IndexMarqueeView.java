/*
 * A plain View with only the one-argument constructor, so it cannot be inflated from XML.
 */
package obnonia.qlmobile.view;

import android.content.Context;
import android.view.View;

/** The scrolling index bar (QLMobile.indexList). This code only names it. */
public class IndexMarqueeView extends View {

    public IndexMarqueeView(Context context) {
        super(context);
    }
}
