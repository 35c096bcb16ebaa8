/*
 * Lists orders and lets the user cancel one. A tap on a row stores that row's detail and extend
 * maps and opens a confirm dialog showing the order. An optional password dialog may follow, and
 * then sendCancelRequest passes the order's fields to app.sdk.cancelOrder. Replies arrive through
 * the inherited mainHandler at processUpdateMessage. A cancel reply (arg1 28) shows a notice, sets
 * cancelSent and asks for a fresh first page, and the list reply that follows (arg1 7) rebuilds
 * the list. detailData, extendData and selectedItem carry the tapped row across these steps.
 */
package obnonia.qlmobile.trade.ui.hk;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Map;

import obnonia.qlmobile.protocol.ResponseData;
import obnonia.qlmobile.gf.hk.R;
import obnonia.qlmobile.tools.AppLog;
import obnonia.qlmobile.tools.HVListView;
import obnonia.qlmobile.trade.ui.TradeListItemView;

public class US_TradeBuySell_CancelOrder extends US_TradeBuySell_ChangeOrder_Base {
	/**
	 * The tapped row's maps, set in onItemClick and read by showCancelConfirm and
	 * sendCancelRequest.
	 */
	Map<String, String> detailData;
	Map<String, String> extendData;

	TradeListItemView.ItemData selectedItem;
	/**
	 * Set only by the password dialog's OK button, then read and reset when that dialog is
	 * dismissed; Cancel or the back key leave it false, so nothing is sent.
	 */
	protected boolean passwordOk = false;
	/**
	 * True from a cancel reply until the next list reply, which then drops the tapped row.
	 */
	boolean cancelSent = false;

	public US_TradeBuySell_CancelOrder(Context context) {
		super(context);
        // loadColumnConfig reads functionId to choose the column config, so it is set right after
        // construction.
        functionId = 3010;
	}

	public US_TradeBuySell_CancelOrder(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
        AppLog.debug("US_TradeBuySell_CancelOrder", "onFinishInflate");
        // Must be set before super.onFinishInflate, whose loadColumnConfig reads functionId; the
        // AttributeSet constructor leaves it at 0.
        functionId = 3010;
		super.onFinishInflate();
	}

    @Override
    protected void setupListeners() {
        // The base installs the scroll listener; this adds the row click that starts a cancel.
        super.setupListeners();
        itemClickListener = new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Taps during a scroll are ignored, as is a position at or past itemList.size();
                // the same position indexes detailList and extendList, which refreshList keeps
                // aligned with itemList.
                if (listView.scrollState == HVListView.SCROLLING) {
                    AppLog.verbose("US_TradeBuySell_CancelOrder", "onItemClick--->Scrolling");
                } else if (position < itemList.size()) {
					selectedItem = itemList.get(position);
					detailData = detailList.get(position);
					extendData = extendList.get(position);
                    // A missing map only logs, and no dialog appears.
                    if (detailData == null || extendData == null) {
                        AppLog.error("US_TradeBuySell_CancelOrder", "mListDetailData==null || mListExtendData==null");
                    } else {
                        showCancelConfirm();
                    }
				}
			}

		};
		listView.setOnItemClickListener(itemClickListener);
	}

	protected void showCancelConfirm() {
		String str = "";
		str = "资金账号：  " + app.tradeSessionHelper.accountId + "\n";
		// Each value is fetched by the column name that dCodeNames gives for a field code; order
		// number, stock code and price use the same codes that sendCancelRequest reads.
		str = str + "委托编号：  " + detailData.get(columnConfig.dCodeNames.get(10)).toString() + "\n";
        str = str + "委托状态：  " + detailData.get(columnConfig.dCodeNames.get(41)).toString() + "\n";
		str = str + "证券代码：  " + detailData.get(columnConfig.dCodeNames.get(8)).toString() + "\n";
		str = str + "证券名称：  " + detailData.get(columnConfig.dCodeNames.get(9)).toString() + "\n";
		// Example: a 买卖类别 of 2 turns the labels into 卖出价格 and 卖出数量; any value other than 1 or 2
		// keeps 委托.
		String direction = "委托";
		int buySellType = Integer.valueOf(extendData.get("买卖类别").toString());
		if (buySellType == 1) {
			direction = "买入";
		} else if (buySellType == 2) {
			direction = "卖出";
		}
		str = str + direction + "价格：  " + detailData.get(columnConfig.dCodeNames.get(39)).toString() + "\n";
		str = str + direction + "数量：  " + detailData.get(columnConfig.dCodeNames.get(38)).toString() + " 股\n";
		str += "\n您确认要撤单吗？";

		confirmDialog = new AlertDialog.Builder(app.myMainHost).setTitle("撤单确认").setMessage(str)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// With checkType 0 the request goes out at once. Otherwise the password
						// dialog appears only while passwordCommit or passwordFirstPopup is set.
						if (app.tradeSessionHelper.riskConfirmMode == 0) {
							sendCancelRequest();
						} else {
							if (!app.passwordCommit && !app.passwordFirstPopup) {
								sendCancelRequest();
							} else {
								showPasswordDialog();
							}
						}
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

					}
				}).create();
		confirmDialog.show();
	}

	@Override
	protected void showPasswordDialog() {
		// The prompt goes into the inflated layout, whose password field verifyPassword reads
		// later from the same view.
		final View dialogView = LayoutInflater.from(app.myMainHost).inflate(R.layout.trade_confirm_dlg, null);
		String message = "您的 " + app.tradeLoginAccount + " 帐号设置了检验密码，请输入（您可以在“风险揭示”菜单中重置该选项！）：";
		TextView promptText = (TextView) dialogView.findViewById(R.id.txt_prompt);
		promptText.setText(message);

		passwordDialog = new AlertDialog.Builder(app.myMainHost).setTitle("输入交易密码").setView(dialogView)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						passwordOk = true;
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).create();
		// Both buttons dismiss the dialog, so the work is done on dismissal and keyed on
		// passwordOk.
		passwordDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (passwordOk) {
					// Reset before verifying, so that if the dialog is shown again and then
					// cancelled, the earlier OK does not count.
					passwordOk = false;
					// This class's verifyPassword returns true after sending the request itself,
					// so the cancel goes out from this dismissal.
					if (verifyPassword(dialogView) == false) {
						((Dialog) dialog).show();
					} else {
                        AppLog.debug("US_TradeBuySell_CancelOrder", "showTradeConfirmDlg-> PasswordFirstPopup = false");
                        // Clearing passwordFirstPopup means later cancels skip the password prompt, as
                        // long as passwordCommit is also false.
                        app.passwordFirstPopup = false;
					}
				}
			}
		});
		passwordDialog.show();
	}

	@Override
	protected boolean verifyPassword(View v) {
		EditText text = (EditText) v.findViewById(R.id.edit_password);
		// The entered text replaces both stored passwords before the request is built.
		app.tradePassword = text.getText().toString();
		app.tradeSessionHelper.password = text.getText().toString();
		sendCancelRequest();
		return true;
	}

	protected void sendCancelRequest() {
        AppLog.debug("US_TradeBuySell_CancelOrder", "sendCancelRequest");
		String zqdm = detailData.get(columnConfig.dCodeNames.get(8)).toString();// 证券代码
		AppLog.debug("US_TradeBuySell_CancelOrder", "zqdm = " + zqdm);
		String wtbh = detailData.get(columnConfig.dCodeNames.get(10)).toString();// 委托编号
		AppLog.debug("US_TradeBuySell_CancelOrder", "wtbh = " + wtbh);
		String cxwtbh = new String();// 撤销委托编号
		int mmlb = Integer.valueOf(extendData.get("买卖类别").toString());// 买卖类别
        AppLog.debug("US_TradeBuySell_CancelOrder", "mmlb = " + mmlb);
		String wtjg = detailData.get(columnConfig.dCodeNames.get(39)).toString();// 委托价格
		AppLog.debug("US_TradeBuySell_CancelOrder", "wtjg = " + wtjg);
		int scdm = Integer.valueOf(extendData.get("市场代码").toString());// 市场代码
		AppLog.debug("US_TradeBuySell_CancelOrder", "scdm = " + scdm);
        AppLog.debug("US_TradeBuySell_CancelOrder", "jybz = " + Integer.valueOf(extendData.get("交易币种").toString()).intValue());// 币种
        // If the quantity fails to parse, the exception also skips the trading-session parse and
        // both go out as 0; if only the session value fails, the parsed quantity is kept.
        int wtsl = 0;
		int jypb = 0;
		try {
			wtsl = Integer.parseInt(detailData.get(columnConfig.dCodeNames.get(38)).toString());// 委托数
			jypb = Integer.parseInt(extendData.get("交易盘别").toString()); // 交易盘别
		} catch (NumberFormatException e) {
			e.printStackTrace();
            AppLog.error("US_TradeBuySell_CancelOrder", "Line 311");
		}
		prepareRequest();
		String shareholderAccount = app.tradeSessionHelper.getShareholderAccount(9);
		// mainHandler is set as the sdk handler before the call, as requestOrders also does for
		// queries.
		app.sdk.setHandler(mainHandler);
        AppLog.debug("US_TradeBuySell_CancelOrder", "Cancel---- ZJZH = " + app.tradeSessionHelper.accountId + ", PassWord = ***, DLPassWord = ***");
		app.sdk.cancelOrder(shareholderAccount, wtbh, cxwtbh, zqdm, scdm, mmlb, wtsl, wtjg, jypb);
	}

	@Override
	protected void processUpdateMessage(Message msg) {
        // Replaces the base handling: arg1 7 is a list reply and arg1 28 the cancel reply. Other
        // arg1 values are ignored, and requesting is cleared only on a list reply.
        if (msg.arg1 == 7) {
			if (requesting) {
				requesting = false;
				listAdapter.setLoading(false);
			}
			if (cancelSent) {
				cancelSent = false;
				// remove() matches by equals. requestOrders(1) has already cleared detailList,
				// extendList and itemList, so none still holds entries to drop.
				detailList.remove(detailData);
				extendList.remove(extendData);
				itemList.remove(selectedItem);
			}
			responseData = (ResponseData) msg.obj;
			refreshList();
			// refreshList can return early without notifying the adapter, so this call still
			// refreshes the view.
			listAdapter.notifyDataSetChanged();
		} else if (msg.arg1 == 28) {
            AppLog.debug("US_TradeBuySell_CancelOrder", "proc_MSG_UPDATE_DATA  Func_DisEntrust");
			hideProgress();
			cancelResultDialog = new AlertDialog.Builder(app.myMainHost).setMessage("撤单请求已发送！")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
						}
					}).create();
			cancelResultDialog.show();
			// Set before the reload so that the list reply which follows knows a cancel came
			// first.
			cancelSent = true;
			// requestOrders sends nothing while skipNextListQuery is set, so it is cleared first.
			app.skipNextListQuery = false;
			// Reloads columnConfig for functionId and republishes its names and codes to the app
			// fields before asking for the first page again.
			super.loadColumnConfig();
			super.requestOrders(1);
		}
	}

}
