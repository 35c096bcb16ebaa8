/*
 * Shows the order list from the base class and lets the user cancel one order by tapping its row.
 * A tap takes the row's item, detail map and extend map, which loadListData keeps at the same
 * position in three lists. It then builds a confirmation dialog from those maps. Confirming sends
 * the cancel at once, or first asks for the trade password, depending on the session's risk mode
 * and two app flags. Replies reach handleUpdate through the base requestHandler: arg1 28 marks the
 * cancel as sent and starts a full list query, and the next arg1 7 reply drops the selected row
 * before reloading.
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

/**
 * 撤单窗口
 */
public class HGT_TradeBuySell_CancelOrder extends HGT_TradeBuySell_ChangeOrder_Base
{
	/**
	 * Set by the password dialog's OK button, then checked and cleared in its dismiss listener.
	 * The cancel is therefore sent only when the dialog closes through OK, not through Cancel or
	 * back.
	 */
	protected boolean passwordVerified = false;
	/**
	 * The row from the last tap, together with the two maps below. sendCancelRequest and
	 * handleUpdate read all three, so a tap must set them before either runs.
	 */
	TradeListItemView.ItemData selectedItem;
	Map<String, String> detailData;
	Map<String, String> extendData;
	/**
	 * True from the cancel acknowledgement until the next list reply, which then removes the
	 * selected row.
	 */
	boolean cancelSent = false;

	public HGT_TradeBuySell_CancelOrder(Context context)
	{
		super(context);
		// 3018 selects the column config that loadFuncInfo reads in the base onFinishInflate.
		funcId = 3018;
	}

	public HGT_TradeBuySell_CancelOrder(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	/**
	 * 设置功能号后初始化界面
	 */
	@Override
	protected void onFinishInflate()
	{
		AppLog.info("HGT_TradeBuySell_CancelOrder", "onFinishInflate");
		// Must be set before super.onFinishInflate, which loads the config for funcId. The layout
		// constructor leaves funcId at 0.
		funcId = 3018;
		super.onFinishInflate();
	}

	@Override
	protected void initListeners()
	{
		super.initListeners();

		// 选择定位
		itemClickListener = new AdapterView.OnItemClickListener()
		{
			// Taps are ignored while the list is scrolling and at or past the end of listItems.
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// 如果处于滑动的过程
				if (listView.scrollState == HVListView.SCROLLING)
				{
					AppLog.debug("HGT_TradeBuySell_CancelOrder", "onItemClick--->Scrolling");
					return;
				}
				if (position >= listItems.size())
				{
					return;
				}
				// loadListData fills the three lists at the same positions, so one position picks
				// the matching item and both maps.
				selectedItem = listItems.get(position);
				detailData = detailMaps.get(position);
				extendData = extendMaps.get(position);
				if (detailData == null || extendData == null)
				{
					AppLog.error("HGT_TradeBuySell_CancelOrder", "mListDetailData==null || mListExtendData==null");
					return;
				}
				showCancelConfirm();
			}
		};
		listView.setOnItemClickListener(itemClickListener);
	}

	// 撤单确认
	protected void showCancelConfirm()
	{

		// Each line reads detailData under the column name that funcInfo.dCodeNames gives for a
		// field code, for example code 10 for the order number.
		String message = "资金账号：  " + app.tradeSessionHelper.fundAccount + "\n";

		message += "委托编号：  " + detailData.get(funcInfo.dCodeNames.get(10)).toString() + "\n";

		message += "委托状态：  " + detailData.get(funcInfo.dCodeNames.get(41)).toString() + "\n";

		message += "证券代码：  " + detailData.get(funcInfo.dCodeNames.get(8)).toString() + "\n";

		message += "证券名称：  " + detailData.get(funcInfo.dCodeNames.get(9)).toString() + "\n";

		String direction = "委托";
		// Type 1 labels price and quantity as buy and type 2 as sell. Any other value keeps the
		// generic 委托 label.
		int buySellType = Integer.valueOf(extendData.get("买卖类别").toString());
		if (buySellType == 1)
		{
			direction = "买入";
		}
		else if (buySellType == 2)
		{
			direction = "卖出";
		}

		message += direction + "价格：  " + detailData.get(funcInfo.dCodeNames.get(39)).toString() + "\n";

		message += direction + "数量：  " + detailData.get(funcInfo.dCodeNames.get(38)).toString() + " " + "股\n";

		message += "\n";
		message += "您确认要撤单吗？";
		confirmDialog = new AlertDialog.Builder(app.myMainHost)
				.setTitle("撤单确认")
				.setMessage(message)
				.setPositiveButton("确定", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						// With riskConfirmMode 0 the cancel is sent with no prompt. In any other
						// mode the password prompt appears only while passwordCommit or
						// passwordFirstPopup is set.
						if (app.tradeSessionHelper.riskConfirmMode == 0)
						{
							sendCancelRequest();
						}
						else
						{
							// 检查交易密码是否已设置
							if (app.passwordCommit || app.passwordFirstPopup)
							{
								showPasswordDialog();
							}
							else
							// 无需验证密码
							{
								sendCancelRequest();
							}
						}
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						// do nothing
					}
				}).create();
		confirmDialog.show();
	}

	/**
	 * 显示输入密码面板
	 */
	@Override
	protected void showPasswordDialog()
	{
		LayoutInflater factory = LayoutInflater.from(app.myMainHost);
		final View dialogView = factory.inflate(R.layout.trade_confirm_dlg, null);

		String message = "您的 " + app.tradeLoginAccount + " 帐号设置了检验密码，请输入（您可以在“风险揭示”菜单中重置该选项！）：";

		TextView view = (TextView) dialogView.findViewById(R.id.txt_prompt);
		view.setText(message);

		passwordDialog = new AlertDialog.Builder(app.myMainHost).setTitle("输入交易密码").setView(dialogView)
				.setPositiveButton("确定", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						// Only records the choice. The password is read and the cancel is sent in
						// the dismiss listener, after the dialog has closed.
						passwordVerified = true;
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						// 取消密码框
					}
				}).create();

		passwordDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
		{
			public void onDismiss(DialogInterface dialog)
			{
				if (passwordVerified)
				{
					// Cleared first, so a reshown dialog needs another OK before anything is sent.
					passwordVerified = false;
					// 如果密码处理失败，继续输入密码
					if (!verifyPassword(dialogView))
					{
						((Dialog) dialog).show();
					}
					else
					{
						AppLog.info("HGT_TradeBuySell_CancelOrder", "showTradeConfirmDlg-> PasswordFirstPopup = false");
						// After a successful entry this flag is cleared, so later cancels skip the
						// prompt unless passwordCommit is still set.
						app.passwordFirstPopup = false;
					}
				}
			}
		});

		passwordDialog.show();
	}

	/**
	 * 保存输入的交易密码并发送撤单请求
	 */
	@Override
	protected boolean verifyPassword(View dialogView)
	{
		// Stores the typed text in both app.tradePassword and the session helper, then sends the
		// cancel. It returns true, so the dismiss listener takes its success branch.
		EditText edit = (EditText) dialogView.findViewById(R.id.edit_password);
		app.tradePassword = edit.getText().toString();
		app.tradeSessionHelper.password = edit.getText().toString();
		sendCancelRequest();

		return true;
	}

	// 发送撤单请求
	protected void sendCancelRequest()
	{
		AppLog.info("HGT_TradeBuySell_CancelOrder", "sendCancelRequest");
		String zqdm = detailData.get(funcInfo.dCodeNames.get(8)).toString();
		AppLog.info("HGT_TradeBuySell_CancelOrder", "zqdm = " + zqdm);
		// The shareholder code argument is passed as an empty string.
		String gddm = new String();
		String wtbh = detailData.get(funcInfo.dCodeNames.get(10)).toString();
		AppLog.info("HGT_TradeBuySell_CancelOrder", "wtbh = " + wtbh);
		int mmlb = Integer.valueOf(extendData.get("买卖类别").toString());
		AppLog.info("HGT_TradeBuySell_CancelOrder", "mmlb = " + mmlb);
		String wtjg = detailData.get(funcInfo.dCodeNames.get(39)).toString();
		AppLog.info("HGT_TradeBuySell_CancelOrder", "wtjg = " + wtjg);
		int scdm = Integer.valueOf(extendData.get("市场代码").toString());
		AppLog.info("HGT_TradeBuySell_CancelOrder", "scdm = " + scdm);
		int jybz = Integer.valueOf(extendData.get("交易币种").toString()).intValue();
		AppLog.info("HGT_TradeBuySell_CancelOrder", "jybz = " + jybz);

		// Quantity and session both start at 0. The two parses share one try, so a non-numeric
		// quantity also leaves the session at 0.
		int wtsl = 0;
		int jypb = 0;
		try
		{
			wtsl = Integer.parseInt(detailData.get(funcInfo.dCodeNames.get(38)).toString());
			jypb = Integer.parseInt(extendData.get("交易盘别").toString());
		}
		catch (NumberFormatException e)
		{
			e.printStackTrace();
			AppLog.error("HGT_TradeBuySell_CancelOrder", "Line 311");
		}
		prepareRequest();
		String shareholderAccount = app.tradeSessionHelper.getShareholderAccount(9);
		// Routes the cancel reply to requestHandler, which passes it to handleUpdate here.
		app.sdk.setHandler(requestHandler);
		AppLog.info("HGT_TradeBuySell_CancelOrder", "Cancel---- ZJZH = " + app.tradeSessionHelper.fundAccount
				+ ", PassWord = ******, DLPassWord = ******");
		app.sdk.cancelOrder(shareholderAccount, wtbh, gddm, zqdm, scdm, mmlb, wtsl, wtjg, jypb);
	}

	/**
	 * 用新收到的数据更新详细列表
	 *
	 * @param message
	 */
	@Override
	protected void handleUpdate(Message message)
	{
		// Unlike the base version, this override clears the loading state only for list replies
		// (arg1 7), not for the cancel reply.
		if (message.arg1 == 7)
		{
			if (requesting)
			{
				requesting = false;
				listAdapter.setLoading(requesting);
			}
			if (cancelSent)
			{
				cancelSent = false;
				// Removal is by object identity, so the last tapped row is dropped even if its
				// position has changed.
				detailMaps.remove(detailData);
				extendMaps.remove(extendData);
				listItems.remove(selectedItem);
			}
			response = (ResponseData) message.obj;
			loadListData();
			listAdapter.notifyDataSetChanged();
		}
		else if (message.arg1 == 28)
		{
			AppLog.info("HGT_TradeBuySell_CancelOrder", "proc_MSG_UPDATE_DATA  Func_DisEntrust");
			hideProgress();
			cancelResultDialog = new AlertDialog.Builder(app.myMainHost).setMessage("撤单请求已发送！")
					.setPositiveButton("确定", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int whichButton)
						{
						}
					}).create();
			cancelResultDialog.show();
			// Set after the dialog is shown, so the list reply to the request below removes the
			// cancelled row.
			cancelSent = true;
			// Cleared so the skip flag in sendRequest does not consume the request below.
			app.skipNextListQuery = false;
			// Reloads the config for funcId 3018, which also rewrites the app.trade* name and code
			// arrays. sendRequest(1) then empties the lists and queries from offset 0.
			super.loadFuncInfo();
			super.sendRequest(1);
		}
	}
}
