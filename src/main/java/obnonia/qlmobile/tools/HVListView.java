/*
 * Lets a ListView's rows slide sideways together with a header. A horizontal drag past the touch
 * slop is taken over from the rows and turned into one shared offset. That offset is applied with
 * scrollTo to headerLayout and to the head view of every visible row. layoutChildren applies it
 * again so that rows laid out later line up. Callers set headerLayout and setWidth before any
 * drag.
 */
package obnonia.qlmobile.tools;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ListView;

import obnonia.qlmobile.gf.hk.R;

/**
 * A list whose rows (tradehv_list_item: a fixed first column, item1, and the columns after it,
 * head) also scroll sideways, in step with the header's columns above the list.
 */
public class HVListView extends ListView {
    /** scrollState while a sideways drag is under way: a tap that ends it is no row click. */
    public static final int SCROLLING = 1;
    public int scrollState;
    /** The header's scrolling columns, moved with the rows. */
    public LinearLayout headerLayout;
    private int width;
    private int offset;
    private float downX;
    private int startOffset;
    private final int touchSlop;

    public HVListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** The width of the scrolling columns: how far the rows can move sideways. */
    public void setWidth(int width) {
        this.width = width;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            startOffset = offset;
            // Each gesture starts from the current offset and clears the scrolling flag.
            scrollState = 0;
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - downX) > touchSlop) {
            scrollState = SCROLLING;
            // Returning true takes the rest of the gesture away from the row under the finger, so
            // the gesture arrives in onTouchEvent.
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - downX) > touchSlop) {
            scrollState = SCROLLING;
        }
        if (scrollState == SCROLLING) {
            int visible = headerLayout == null || headerLayout.getParent() == null ? 0
                    : ((View) headerLayout.getParent()).getWidth() - headerLayout.getLeft();
            // Dragging left raises the offset, which is held between 0 and width - visible.
            // Example: with width 600, visible 400 and start 50, moving the finger 100 px left
            // gives 150; a 300 px drag stops at 200.
            offset = Math.max(0, Math.min(width - visible, startOffset + (int) (downX - ev.getX())));
            scrollColumns();
            return true;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        scrollColumns();
    }

    private void scrollColumns() {
        if (headerLayout != null) {
            headerLayout.scrollTo(offset, 0);
        }
        for (int i = 0; i < getChildCount(); i++) {
            View head = getChildAt(i).findViewById(R.id.head);
            if (head != null) {
                head.scrollTo(offset, 0);
            }
        }
    }
}
