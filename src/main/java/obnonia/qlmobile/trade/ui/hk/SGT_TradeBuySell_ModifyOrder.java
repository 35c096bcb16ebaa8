/*
 * Order list in which a row click opens a modify page: it sets funcId to 3017 before the base
 * class inflates and adds a click listener on top of the base scroll listener. On a click it
 * checks the row's modify flag, then its market code and side, then hands the row to the host tab
 * host and switches that host's two menu groups to the configured buy or sell page. A flag of 1
 * shows an alert instead, and clicks during scrolling are ignored.
 */
package obnonia.qlmobile.trade.ui.hk;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

import java.util.Map;

import obnonia.qlmobile.tools.AppLog;
import obnonia.qlmobile.tools.HVListView;

public class SGT_TradeBuySell_ModifyOrder extends SGT_TradeBuySell_ChangeOrder_Base {
	public SGT_TradeBuySell_ModifyOrder(Context context) {
		super(context);
		// Views inflated from layout use the other constructor, so onFinishInflate sets the id as
		// well.
		funcId = 3017;
	}

	public SGT_TradeBuySell_ModifyOrder(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		AppLog.debug("SGT_TradeBuySell_ModifyOrder", "onFinishInflate");
		// Set before super.onFinishInflate because loadFuncInfo there reads funcId.
		funcId = 3017;
		super.onFinishInflate();
	}

	@Override
	protected void setupListeners() {
		super.setupListeners();

		itemClickListener = new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Clicks that arrive while the list is scrolling are dropped.
				if (listView.scrollState == HVListView.SCROLLING) {
					AppLog.info("SGT_TradeBuySell_ModifyOrder",
							"onItemClick--->Scrolling");
					return;
				}

				// Positions past the loaded rows do nothing.
				if (position < rowItems.size()) {
					selectedSide = getBuySellType(position);

					Map<String, String> rowMap = rawRows.get(position);
					if (rowMap == null) {
						AppLog.error("SGT_TradeBuySell_ModifyOrder","onItemClick--->data==null");
						return;
					}
					String modifyFlag = rowMap.get("\u6539\u5355\u6807\u5fd7");
					if (modifyFlag == null) {
						AppLog.error("SGT_TradeBuySell_ModifyOrder",
								"onItemClick--->flag_modify==null");
						return;
					}
					// A non-numeric flag counts as 0 and lets the row through; only exactly 1
					// blocks it.
					int flagValue = 0;
					try {
						flagValue = Integer.parseInt(modifyFlag);
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
					if (flagValue == 1) {
						// The dialog's button only closes it.
						new AlertDialog.Builder(app.myMainHost).setTitle("\u63d0\u793a").setMessage("\u8be5\u59d4\u6258\u8bb0\u5f55\u4e0d\u5141\u8bb8\u6539\u5355\uff01").setPositiveButton("\u786e\u5b9a",
								new DialogInterface.OnClickListener() {
									
									public void onClick(DialogInterface dialog, int which) {
									} 
									}).create().show(); 
						return;
					}
					
					String scdm = rowMap.get("\u5e02\u573a\u4ee3\u7801");
					if (scdm == null) {
						AppLog.error("SGT_TradeBuySell_ModifyOrder", "onItemClick--->scdm==null");
						return;
					}
					
					int type = Integer.parseInt(scdm);
					AppLog.debug("SGT_TradeBuySell_ModifyOrder", "onItemClick--->type = " + type);
					// Only the list's own market, 深股通 (128 or -128), is acted on; 9 and every other
					// code leave the click without effect.
					if (type != 9) {
						if (Math.abs(type) == 128) {
							if (selectedSide == 2) {
								AppLog.debug("SGT_TradeBuySell_ModifyOrder","--->Sell");
								// Negative jump indexes mean no sell page is configured, so the
								// click stops there; otherwise the tab host gets the configured
								// row and the raw row before its menus switch.
								if (funcConfig.func.sellJumpId >= 0 && funcConfig.func.sellJumpSubId >= 0) {
									hostTabHost.hasSelection = true;
									hostTabHost.selectedItem = dataRows.get(position);
									hostTabHost.selectedExtra = rawRows.get(position);
									hostTabHost.menuGroup1.setSelectedButtonByIndex(funcConfig.func.sellJumpId);
									hostTabHost.menuGroup2.setSelectedButtonByIndex(funcConfig.func.sellJumpSubId);
								} else {
									AppLog.error("SGT_TradeBuySell_ModifyOrder", "onItemClick--->change_index<0!");
									return;
								}
							} else if (selectedSide == 1) {
								AppLog.debug("SGT_TradeBuySell_ModifyOrder","--->Buy");
								// Same as the sell branch, using the buy jump indexes.
								if (funcConfig.func.buyJumpId >= 0	&& funcConfig.func.buyJumpSubId >= 0) {
									hostTabHost.hasSelection = true;
									hostTabHost.selectedItem = dataRows.get(position);
									hostTabHost.selectedExtra = rawRows.get(position);
									hostTabHost.menuGroup1.setSelectedButtonByIndex(funcConfig.func.buyJumpId);
									hostTabHost.menuGroup2.setSelectedButtonByIndex(funcConfig.func.buyJumpSubId);
								} else {
									AppLog.error("SGT_TradeBuySell_ModifyOrder", "onItemClick--->change_index<0!");
									return;
								}
							} else {
								// A side of -1 or any other value leaves the tab host unchanged.
								AppLog.error("SGT_TradeBuySell_ModifyOrder","US--->m_BuySell_flag error!");
								return;
							}
						}
					}
				}
			}
		};
		// Registered after super.setupListeners, which has already attached the scroll listener.
		listView.setOnItemClickListener(itemClickListener);
	}
}
