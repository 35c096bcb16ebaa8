/*
 * A plain View with only the one-argument constructor, so it cannot be inflated from XML.
 */
package obnonia.qlmobile.view;

import android.content.Context;
import android.view.View;

/** The floating button view. This code only names it. */
public class FloatView extends View {

    public FloatView(Context context) {
        super(context);
    }
}
