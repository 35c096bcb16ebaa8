/*
 * Runs the two-row trade menu and shows each chosen function's page inside the host. A subclass
 * calls showMenu() after onCreate. Choosing a first-row entry loads its functions into the second
 * row and chooses the first; choosing a function calls showPage(), which asks the subclass's
 * pageActivity() for the activity and starts it in the content area. Button ids are index + 1, so
 * each listener subtracts 1 to get the list index, and functions always holds the list of the
 * entry last chosen. The selection fields carry a chosen row to the next page shown, as
 * SGT_TradeBuySellActivity reads them.
 */
package obnonia.qlmobile.trade.ui;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.config.FunctionConfig;
import obnonia.qlmobile.config.TradeMenuItem;
import obnonia.qlmobile.gf.hk.R;
import obnonia.qlmobile.tools.AppLog;

/**
 * Base of the trade tab hosts, after trade login: two rows of menu buttons from trade_server.ini,
 * the first the entries of the host's m_ menu, the second the functions of the entry chosen (its
 * f_ section's c1..c10, "name,,function id"); a function shows its page, an activity of its own,
 * below them.
 */
public class TradeTabHost_Base extends ActivityGroup {
    private static final String TAG = "TradeTabHost_Base";

    public MenuGroup menuGroup1;
    public MenuGroup menuGroup2;
    /** 0: the holdings page pages through its rows (stock trade); 1: it queries them at once. */
    public int activityStyle;
    /** A holdings row chosen to trade: the page that its menu jump shows takes it from here. */
    public boolean hasSelection;
    public Map<String, String> selectedItem;
    public Map<String, String> selectedExtra;

    protected QLMobile app;
    private LinearLayout content;
    private List<TradeMenuItem> menu = new ArrayList<TradeMenuItem>();
    private FunctionConfig functions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (QLMobile) getApplication();
        setContentView(R.layout.trade_tab_host);
        content = (LinearLayout) findViewById(R.id.trade_content);
        menuGroup1 = (MenuGroup) findViewById(R.id.menu_group_1);
        menuGroup2 = (MenuGroup) findViewById(R.id.menu_group_2);
        menuGroup1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // clearCheck() reports -1, which must not reach menu.get().
                if (checkedId > 0) {
                    // Loaded afresh on each choice; menuGroup2's listener indexes this list, so it
                    // is set before the second row is refilled.
                    functions = app.sdkHelper.loadFunctionItems(menu.get(checkedId - 1).type);
                    menuGroup2.setItems(functions.names);
                    menuGroup2.setSelectedButtonByIndex(0);
                }
            }
        });
        menuGroup2.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // clearCheck (a new first-row entry) also reports the button it unchecks
                if (checkedId > 0 && ((RadioButton) group.findViewById(checkedId)).isChecked()) {
                    showPage(functions.codes.get(checkedId - 1));
                }
            }
        });
    }

    /** Shows the menu's entries in the first row and chooses the first. */
    protected void showMenu(List<TradeMenuItem> items) {
        // TradeConfig refills one list for every menu it loads
        menu = new ArrayList<TradeMenuItem>(items);
        // Copied so that positions in menu match the button ids the row gets below.
        List<String> names = new ArrayList<String>();
        for (TradeMenuItem item : menu) {
            names.add(item.name);
        }
        menuGroup1.setItems(names);
        menuGroup1.setSelectedButtonByIndex(0);
    }

    /** Chooses the menu entries that lead to the function: the host shows its page again. */
    public void showFunction(int funcId) {
        for (int i = 0; i < menu.size(); i++) {
            // Each entry's function list is loaded again while scanning; the first entry whose
            // list holds funcId wins, and with none the menus stay as they are.
            int j = app.sdkHelper.loadFunctionItems(menu.get(i).type).codes.indexOf(funcId);
            if (j >= 0) {
                // The first row goes first: its listener refills the second row, which must exist
                // before index j is chosen.
                menuGroup1.setSelectedButtonByIndex(i);
                menuGroup2.setSelectedButtonByIndex(j);
                return;
            }
        }
    }

    /** The activity showing a function's page; null when the host has none for it. */
    protected Class<? extends Activity> pageActivity(int funcId) {
        // The base host maps no function, so showPage() only logs; subclasses override this.
        return null;
    }

    private void showPage(int funcId) {
        Class<? extends Activity> page = pageActivity(funcId);
        // A function without a page leaves the current page and menus as they are.
        if (page == null) {
            AppLog.error(TAG, "no page for function " + funcId);
            return;
        }
        if (page == TradeSettingPreference.class) {
            // a screen of its own, as the login's dialogs open it
            startActivity(new Intent(app.myMainHost, page));
            // the page shown stays; unchecked, the entry opens the settings again when chosen
            menuGroup1.clearCheck();
            return;
        }
        // started anew each time, so that its page asks the server again
        Intent intent = new Intent(this, page).putExtra("funcId", funcId).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The page is keyed by its function id in the host's LocalActivityManager and gets funcId
        // as an extra, which a page serving several functions reads to pick what to show.
        Window window = getLocalActivityManager().startActivity(String.valueOf(funcId), intent);
        // Only the new page's window stays in the content area.
        content.removeAllViews();
        content.addView(window.getDecorView(), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
    }

    /** A row of menu buttons; the button at index i has id i + 1. */
    public static class MenuGroup extends RadioGroup {
        public MenuGroup(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        void setItems(List<String> names) {
            // Unchecked before the buttons go, so the group keeps no id of a removed button.
            clearCheck();
            removeAllViews();
            for (int i = 0; i < names.size(); i++) {
                RadioButton button = new RadioButton(getContext());
                // Ids start at 1, never 0 or the -1 that clearCheck() reports, so checkedId - 1 is
                // the index in the names list.
                button.setId(i + 1);
                button.setText(names.get(i));
                button.setPadding(20, 10, 20, 10);
                addView(button);
            }
        }

        /** Chooses the button at index: the host shows what it stands for. */
        public void setSelectedButtonByIndex(int index) {
            // as a tap does: check() would also report the button it unchecks, whose page would
            // show first and take a holdings row's selection
            ((RadioButton) getChildAt(index)).setChecked(true);
        }
    }
}
