/*
 * Hosts a bottom tab bar whose radio buttons each show an embedded activity in a shared content
 * area. Subclasses register tabs with addTab or addTabWithBitmap, which append to parallel lists
 * indexed by tab position. setupViews then sizes the bar, and buildTabs creates one button per
 * tab, using the index as the button id. onCheckedChanged maps a checked id back into those lists,
 * starts that tab's activity through the local activity manager and calls the onTabSelected hook.
 * The order addTab, setupViews, buildTabs matters, because sizing and button creation read the
 * lists the adds fill.
 */
package obnonia.qlmobile.toolbar;

import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.ArrayList;
import java.util.List;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.gf.hk.R;
import obnonia.qlmobile.tools.AppLog;

public class ScrollableTabActivity extends ActivityGroup implements RadioGroup.OnCheckedChangeListener {

    private static final String TAG = ScrollableTabActivity.class.getSimpleName();
    /**
     * Set while onCheckedChanged runs and cleared when it returns.
     */
    public boolean checking = false;

    private int tabHeight = 50;
    public LocalActivityManager localActivityManager;
    public LinearLayout contentLayout;
    public RadioGroup menuGroup;
    public LinearLayout.LayoutParams contentLayoutParams;
    public RadioGroup.LayoutParams buttonLayoutParams;
    /**
     * intents, titles and menuIds are parallel lists: entry i belongs to the tab whose button id
     * is i.
     */
    public List<Intent> intents;
    private int badgeOffset;
    private int badgeGravity;
    /**
     * Holds one int[3] of badge, offset and gravity for each tab added with a positive badge, so
     * its indices do not follow tab positions.
     */
    private List tabExtras;
    private List<String> titles;
    private List<Integer> menuIds;
    private List<Bitmap> bitmaps;

    private int offsetX;
    private int offsetY;

    private int screenWidth = 0;
    private int totalWidth = 0;
    private int tabWidth = 0;

    protected View currentView = null;

    private Context context;
    /**
     * Index of the tab whose activity is shown; a tab without an intent never becomes current.
     */
    private int currentTab = 0;

    /**
     * Set before the current tab is re-checked from a tab that has no intent, so the nested
     * onCheckedChanged only calls the hook and clears the flag instead of restarting the activity.
     */
    public boolean ignoreCheck = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        intents = new ArrayList<Intent>();
        titles = new ArrayList<String>();
        tabExtras = new ArrayList<Object>();
        menuIds = new ArrayList<Integer>();
        bitmaps = new ArrayList<Bitmap>();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public void setScreenWidth(int width) {
        screenWidth = width;
    }

    public void setOffset(int x, int y) {
        offsetX = x;
        offsetY = y;
    }

    /**
     * Must run after the content view holding contentViewLayout and bottomMenu is set and after at
     * least one tab is added, since the width is divided by the tab count. For example, width 720
     * with 4 tabs gives 180 per tab and hides the nav arrows; with 8 tabs each gets 720 / 6 = 120
     * and the arrows stay visible.
     */
    public void setupViews(int width, int height) {
        totalWidth = width;
        tabHeight = height;

        localActivityManager = this.getLocalActivityManager();

        contentLayout = (LinearLayout) findViewById(R.id.contentViewLayout);
        menuGroup = (RadioGroup) findViewById(R.id.bottomMenu);
        contentLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT);
        contentLayoutParams.gravity = Gravity.CENTER;
        badgeOffset = 0;
        badgeGravity = Gravity.LEFT;

        menuGroup.setOnCheckedChangeListener(this);

        AppLog.debug(TAG, "menuIds.size() = " + menuIds.size());
        if (menuIds.size() <= 6) {
            tabWidth = totalWidth / menuIds.size();

            ImageView leftView = (ImageView) this.findViewById(R.id.nav_left);
            ImageView rightView = (ImageView) this.findViewById(R.id.nav_right);
            if (leftView != null) {
                leftView.setVisibility(View.GONE);
            }
            if (rightView != null) {
                rightView.setVisibility(View.GONE);
            }

        } else {
            tabWidth = totalWidth / 6;
        }

        buttonLayoutParams = new RadioGroup.LayoutParams(tabWidth, tabHeight);

    }

    /**
     * Icons are taken by position, so the i-th added tab gets the i-th drawable below. Button
     * width comes from the application's screenWidth rather than tabWidth, e.g. 1080 / 5 tabs =
     * 216.
     */
    public void buildTabs() {
        menuGroup.removeAllViews();
        List<Integer> drawables = new ArrayList<Integer>();
        drawables.add(R.drawable.tab_radiobutton_self);
        drawables.add(R.drawable.tab_radiobutton_hq);
        drawables.add(R.drawable.tab_radiobutton_news);
        drawables.add(R.drawable.tab_radiobutton_answer);
        drawables.add(R.drawable.tab_radiobutton_trade);
        drawables.add(R.drawable.tab_radiobutton_more);

        QLMobile app = (QLMobile) getApplication();
        ColorStateList csl = context.getResources().getColorStateList(R.color.btmbar_text_selector);
        int ct_sz = intents.size();
        for (int i = 0; i < ct_sz; i++) {
            RadioButton rdbt = new RadioButton(context);
            rdbt.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(drawables.get(i)), null, null);
            rdbt.setCompoundDrawablePadding(10);
            rdbt.setPadding(0, 10, 0, 10);
            rdbt.setButtonDrawable(android.R.color.transparent);
            rdbt.setText(titles.get(i));
            rdbt.setTextSize(14);
            rdbt.setTextColor(csl);
            rdbt.setGravity(Gravity.CENTER);
            // The id equals the list index, which is what lets onCheckedChanged use checkedId to
            // read intents, titles and menuIds.
            rdbt.setId(i);
            RadioGroup.LayoutParams rdlp = new RadioGroup.LayoutParams(app.screenWidth / ct_sz,
                    RadioGroup.LayoutParams.FILL_PARENT);
            menuGroup.addView(rdbt, rdlp);
        }
        // Checking button 0 fires onCheckedChanged through the group listener, and setCurrentTab
        // then starts tab 0's activity explicitly.
        setCurrentTab(0);
    }

    /**
     * Badge values take badgeOffset and badgeGravity as they are at call time; setupViews is what
     * assigns them.
     */
    protected void addTab(String title, int menuId, int badge, Intent intent) {
        if (badge > 0) {
            int[] e = new int[3];
            e[0] = badge;
            e[1] = badgeOffset;
            e[2] = badgeGravity;
            tabExtras.add(e);
        }
        intents.add(intent);
        titles.add(title);
        menuIds.add(Integer.valueOf(menuId));
    }

    protected void addTabWithBitmap(String title, int menuId, Bitmap b, Intent intent) {
        if (b != null) {
            bitmaps.add(b);
        }
        intents.add(intent);
        titles.add(title);
        menuIds.add(Integer.valueOf(menuId));
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {

        AppLog.debug(TAG, "onCheckedChanged--->checkedId = " + checkedId);

        checking = true;
        // checkedId doubles as the list index because buildTabs set each button id to its
        // position.
        Intent intent = intents.get(checkedId);

        if (intent != null) {
            if (!ignoreCheck) {

                AppLog.verbose(TAG, "onCheckedChanged--->menuIds.get(m_checkedId) != Global_Define.MENU_MORE");
                startTabActivity(titles.get(checkedId).toString(), intent);
                onTabSelected(checkedId, menuIds.get(checkedId));
                // Only the FrameLayout-wrapped case unchecks the previous button here; a direct
                // RadioButton child is left to the group.
                if (checkedId != currentTab) {
                    RadioButton rdbPre;
                    try {
                        rdbPre = ((RadioButton) menuGroup.getChildAt(currentTab));
                    } catch (ClassCastException e) {
                        // the previous tab is wrapped in a FrameLayout
                        e.printStackTrace();
                        FrameLayout fl = ((FrameLayout) menuGroup.getChildAt(currentTab));
                        rdbPre = ((RadioButton) fl.getChildAt(0));
                        if (rdbPre.isChecked()) {
                            rdbPre.setChecked(false);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

            } else {
                onTabSelected(checkedId, menuIds.get(checkedId));
                ignoreCheck = false;
            }
            currentTab = checkedId;
        } else {
            // a tab without an activity: keep the current tab checked
            ignoreCheck = true;
            onTabSelected(checkedId, menuIds.get(checkedId));

            // Re-checking the current tab triggers a nested onCheckedChanged that, with
            // ignoreCheck set, takes the branch above and clears the flag, so the content stays on
            // the previous tab.
            try {
                ((RadioButton) menuGroup.getChildAt(currentTab)).setChecked(true);
            } catch (ClassCastException e) {
                e.printStackTrace();
                RadioButton rdbPre = ((RadioButton) menuGroup.getChildAt(checkedId));
                if (rdbPre.isChecked()) {
                    rdbPre.setChecked(false);
                }
                FrameLayout fl = ((FrameLayout) menuGroup.getChildAt(currentTab));
                RadioButton rdcc = ((RadioButton) fl.getChildAt(0));
                rdcc.setChecked(true);
                // A wrapped button is handled by calling the handler directly with the current
                // tab.
                onCheckedChanged(group, currentTab);
            }

        }
        checking = false;
    }

    /**
     * Empty here and called with the tab index and its menu id, also for tabs that have no intent;
     * a subclass can override it to react to selection.
     */
    public void onTabSelected(int index, int mode) {

    }

    public View getMoreTabView(int tabId) {
        int i, cnt = menuIds.size();
        boolean blBreak = true;
        int currentTag = 0;
        // find the last tab whose menu id is 14
        for (i = cnt - 1; i >= 0 && blBreak; i--) {
            if (menuIds.get(i) == 14) {
                currentTag = i;
                blBreak = false;
            }
        }

        // Falls back to child 0 when no tab has menu id 14.
        return menuGroup.getChildAt(currentTag);
    }

    public View getMenuGroup() {
        return menuGroup;
    }

    public String getCurrentActivityId() {
        return localActivityManager.getCurrentId();
    }

    /**
     * Returns false and leaves the content untouched for a null intent. Otherwise the content area
     * is cleared, so it only shows the window of the tab just started, keyed by id (the tab
     * title).
     */
    public boolean startTabActivity(String id, Intent intent) {
        boolean blRet = false;

        if (intent == null) {
            blRet = false;
        } else {
            Window window = localActivityManager.startActivity(id, intent);
            View view = window.getDecorView();
            AppLog.info(TAG, "startGroupActivity--->m_lastView != view");

            contentLayout.removeAllViews();
            contentLayout.addView(view, contentLayoutParams);

            currentView = view;

            blRet = true;

        }

        return blRet;
    }

    /*
     * Checks the tab at the given index; a tab wrapped in a FrameLayout is
     * checked through its first child and handled directly.
     */
    public void checkTab(int checkedId) {
        AppLog.debug(TAG, "checkCurrentTab--->checkedId = " + checkedId);
        try {
            RadioButton rdbtChecked = ((RadioButton) menuGroup.getChildAt(checkedId));
            rdbtChecked.setChecked(true);
        } catch (ClassCastException e) {
            e.printStackTrace();
            FrameLayout fl = ((FrameLayout) menuGroup.getChildAt(checkedId));
            RadioButton rdcc = ((RadioButton) fl.getChildAt(0));
            rdcc.setChecked(true);
            onCheckedChanged(menuGroup, checkedId);
        }
    }

    /**
     * checkedId must be a valid tab index, since titles.get throws otherwise.
     */
    public void setCurrentTab(int checkedId) {
        AppLog.debug(TAG, "setCurrentTab--->checkedId = " + checkedId);
        menuGroup.check(checkedId);
        startTabActivity(titles.get(checkedId).toString(), intents.get(checkedId));
    }

    public int getCheckedTabId() {
        return menuGroup.getCheckedRadioButtonId();
    }

    /**
     * Uses the first tab with a matching menu id and falls back to tab 0 when none matches; e.g.
     * menuIds [3, 7, 7] with id 7 selects index 1.
     */
    public void setCurrentTabByMenuId(int id) {
        AppLog.debug(TAG, "setCurrentTabByMenuId--->id = " + id);
        int i;
        int cnt = menuIds.size();
        int nRet = 0;
        for (i = 0; i < cnt; i++) {
            if (menuIds.get(i) == id) {
                nRet = i;
                break;
            }
        }
        setCurrentTab(nRet);
    }

    /**
     * Relies on the button id being equal to the index; with nothing checked the group returns -1
     * and the lookup throws.
     */
    public int getCurrentMenuId() {
        int checkId = this.getCheckedTabId();
        return menuIds.get(checkId);
    }

    /**
     * Same first-match search as setCurrentTabByMenuId, returning 0 when absent, so 0 can mean
     * either a match at the first tab or no match.
     */
    public int getTabIndexByMenuId(int id) {
        int nRet = 0;
        int cnt = menuIds.size();
        for (int i = 0; i < cnt; i++) {
            if (menuIds.get(i).intValue() == id) {
                nRet = i;
                break;
            }
        }
        return nRet;
    }

}
