/*
 * Lets the user cancel a pending order from the inherited order list. A tap stores the row's
 * display item and its detail and extension maps. showCancelConfirm then shows the order's fields,
 * and its OK button either sends the cancel at once or goes through showPasswordDialog first.
 * Reply arg1 28 shows a notice, sets cancelSubmitted and queries the list again, and the next list
 * reply (arg1 7) drops the stored row objects before reloading. selectedItem, detailData and
 * extendData are shared by all these steps, so a row must be tapped before any of them runs.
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
 * 撤销委托。
 * 点击委托记录并确认后发送撤单请求，撤单请求发送后重新查询委托列表。
 */
public class TradeBuySell_CancelOrder extends TradeBuySell_ChangeOrder_Base
{
	/**
	 * The row picked by the last valid tap. The confirm text, the cancel request and the cleanup
	 * after the cancel reply all read these three fields.
	 */
	TradeListItemView.ItemData selectedItem;
	Map<String, String> detailData, extendData;
	/**
	 * Set only by the password dialog's OK button, then read and reset in its dismiss listener, so
	 * closing the dialog with Cancel or Back sends nothing.
	 */
	protected boolean passwordVerified = false;
	/**
	 * Set when the cancel reply arrives, so that the following list reply removes the cancelled
	 * row's entries once and clears the flag.
	 */
	boolean cancelSubmitted = false;
	
	public TradeBuySell_CancelOrder(Context context)
	{
		super(context);
		funcId = 3003;
	}

	public TradeBuySell_CancelOrder(Context context, AttributeSet attr)
	{
		super(context, attr);
	}

	@Override
	protected void onFinishInflate()
	{
		AppLog.debug("TradeBuySell_CancelOrder", "onFinishInflate");
		
		// Set again before super.onFinishInflate, because the base's loadFieldConfig reads funcId
		// there, and the two-argument constructor used for XML inflation leaves it at 0.
		funcId = 3003;
		super.onFinishInflate();
	}
	
	@Override
	protected void initListeners()
	{
		super.initListeners();
		
		itemClickListener = new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// 列表正在滚动时不处理点击
				if(listView.scrollState == HVListView.SCROLLING) {
					AppLog.verbose("TradeBuySell_CancelOrder","onItemClick--->Scrolling");
					return;
				}
				
				// position indexes listItems, detailDataList and extendDataList alike; a tap at or
				// past the end of listItems is ignored.
				if (position >= listItems.size())
					return;
				
				selectedItem = listItems.get(position);
				detailData = detailDataList.get(position);
				extendData = extendDataList.get(position);
				if(detailData == null || extendData == null) {
					AppLog.error("TradeBuySell_CancelOrder", "mListDetailData==null || mListExtendData==null");
					return;
				}
				
				showCancelConfirm();
			}
		};
		
		listView.setOnItemClickListener(itemClickListener);
	}
	
	protected void showCancelConfirm()
	{
		// Every looked-up field must be present in detailData, since toString is called on each
		// result. The keys come from fieldConfig.dCodeNames, so they follow the loaded column
		// configuration.
		String confirmPrompt = new String();
		String tmp = "资金账号：  ";
		tmp += app.tradeSessionHelper.fundAccount + "\n";
		tmp += "委托编号：  ";
		tmp += detailData.get(fieldConfig.dCodeNames.get(10)).toString() + "\n";
		tmp += "委托状态：  ";
		tmp += detailData.get(fieldConfig.dCodeNames.get(41)).toString() + "\n";
		tmp += "证券代码：  ";
		tmp += detailData.get(fieldConfig.dCodeNames.get(8)).toString() + "\n";
		tmp += "证券名称：  ";
		tmp += detailData.get(fieldConfig.dCodeNames.get(9)).toString() + "\n";
		
		String direction = "委托";
		// Integer.valueOf throws NumberFormatException on a non-numeric side. Value 1 labels price
		// and quantity as buy, 2 as sell, and anything else keeps 委托; for example, 2 gives 卖出价格
		// and 卖出数量.
		int buySellType = Integer.valueOf(extendData.get("买卖类别").toString());
		if(buySellType == 1)
		{
			direction = "买入";
		}
		else if(buySellType == 2)
		{
			direction = "卖出";
		}
		tmp += direction + "价格：  ";
		tmp += detailData.get(fieldConfig.dCodeNames.get(39)).toString() + "\n";
		tmp += direction + "数量：  ";
		tmp += detailData.get(fieldConfig.dCodeNames.get(38)).toString() + " 股\n";

		tmp += "\n您确认要撤单吗？";
		
		confirmPrompt = tmp;
		
		confirmDialog = new AlertDialog.Builder(app.myMainHost)
		.setTitle("撤单确认")
		.setMessage(confirmPrompt)
		.setPositiveButton("确定",
				new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
				// riskConfirmMode 0 sends at once. Otherwise the password dialog appears only
				// when passwordCommit or passwordFirstPopup is set, and the stored password
				// is used in every other case.
				if(app.tradeSessionHelper.riskConfirmMode == 0)
				{
					sendCancelRequest();
				}
				else
				{
					if(app.passwordCommit || app.passwordFirstPopup)
					{
						showPasswordDialog();
					}
					else
					{
						sendCancelRequest();
					}
				}
			}
		})
		.setNegativeButton("取消",
				new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
			}
		})
		.create();
		
		confirmDialog.show();
	}
	
	@Override
	protected void showPasswordDialog()
	{
		String confirmPrompt = new String();
		
		confirmPrompt = "您的 ";
		confirmPrompt += app.tradeLoginAccount;
		confirmPrompt += " 帐号设置了检验密码，请输入（您可以在“风险揭示”菜单中重置该选项！）：";
		
		// dialogView is final so that the dismiss listener can still read the typed password from
		// it after the dialog closes.
		final View dialogView = LayoutInflater.from(app.myMainHost).inflate(R.layout.trade_confirm_dlg, null);
		TextView promptText = (TextView)dialogView.findViewById(R.id.txt_prompt);
		promptText.setText(confirmPrompt);
		
		passwordDialog = new AlertDialog.Builder(app.myMainHost)
		.setTitle("输入交易密码").setView(dialogView)// 把自定义view传入了AlertDialog中
		.setPositiveButton("确定",
				new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
				// 标记已确认输入，密码在对话框关闭时处理
				passwordVerified = true;
			}
		}).setNegativeButton("取消",
				new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
			}
		}).create();
		
		// The password is handled on dismiss, after the dialog has closed. This class's
		// verifyPassword always returns true, so the dialog is not shown again. passwordFirstPopup
		// is then cleared, so later cancels skip the prompt unless passwordCommit is set.
		passwordDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
		{
			@Override
			public void onDismiss(DialogInterface dialog)
			{
				// 判断是否已经输入密码
				if(passwordVerified)
				{
					passwordVerified = false;
					// 处理密码
					if(verifyPassword(dialogView) == false)
					{
						// 密码校验失败重新弹出密码对话框
						((Dialog) dialog).show();
					}
					else
					{
						AppLog.debug("TradeBuySell_CancelOrder","showTradeConfirmDlg-> PasswordFirstPopup = false");
						// 密码校验确认后，修改标识变量
						app.passwordFirstPopup = false;
						return;
					}
				}
				
			}
		});
		
		passwordDialog.show();
	}
	
	@Override
	protected boolean verifyPassword(View v)
	{
		// 填入密码并发送请求
		EditText passwordText = (EditText)v.findViewById(R.id.edit_password);
		// The typed text becomes both the app-wide trade password and the session password, and
		// then the cancel is sent; any entry, empty included, sends the request and returns true.
		app.tradePassword = passwordText.getText().toString();
		app.tradeSessionHelper.password = passwordText.getText().toString();
		
		sendCancelRequest();
		return true;
	}
	
	protected void sendCancelRequest()
	{
		AppLog.debug("TradeBuySell_CancelOrder", "sendCancelRequest");
		
    	String stockCode = detailData.get(fieldConfig.dCodeNames.get(8)).toString();
    	String relatedToken = new String();
    	String entrustNo = detailData.get(fieldConfig.dCodeNames.get(10)).toString();
    	// Side and market are parsed outside the try below, so a non-numeric value in either
    	// throws before any request is sent.
    	int bsType = Integer.valueOf(extendData.get("买卖类别").toString());
    	String price = detailData.get(fieldConfig.dCodeNames.get(39)).toString();
    	int marketCode = Integer.valueOf(extendData.get("市场代码").toString());
    	int num = 0;
    	// num and tradingBoard stay 0 if a field is not an integer. A failure on num also leaves
    	// tradingBoard unparsed, and the request is still sent.
    	int tradingBoard = 0;
    	try {
			num = Integer.parseInt(detailData.get(fieldConfig.dCodeNames.get(38)).toString());
    		tradingBoard = Integer.parseInt(extendData.get("交易盘别").toString());
		} catch (NumberFormatException e) {
			e.printStackTrace();
			AppLog.error("TradeBuySell_CancelOrder", "Line 311");
		}
    	prepareRequest();
    	String shareholderAccount = app.tradeSessionHelper.getShareholderAccount(9);
		
		// messageHandler is set on the SDK right before the call, so the cancel reply is delivered
		// to this view's handler.
		app.sdk.setHandler(messageHandler);
		AppLog.debug("TradeBuySell_CancelOrder", "Cancel----"
				+ " ZJZH = " + app.tradeSessionHelper.fundAccount);
		app.sdk.cancelOrder(
				shareholderAccount,
				entrustNo,
				relatedToken,
				stockCode,
				marketCode,
				bsType,
				num,
				price,
				tradingBoard);
	}
	
	/**
	 * Replaces the base version rather than extending it. Only arg1 7 (list data) and 28 (cancel
	 * reply) are handled, other values are ignored, and loading is cleared only on arg1 7.
	 */
	@Override
	protected void handleQueryResult(Message msg)
	{
		// 委托列表数据
		if(msg.arg1 == 7)
		{
	    	if(loading)
	    	{
	    		loading = false;
		    	listAdapter.setLoading(false);
	    	}
	    	
	    	if(cancelSubmitted)
	    	{
	    		cancelSubmitted = false;
	    		// Drops the stored row objects from the three lists, if they are present, before
	    		// loadListData refills them from the new reply.
	    		detailDataList.remove(detailData);
	    		extendDataList.remove(extendData);
	    		listItems.remove(selectedItem);
	    	}
			queryResult = (ResponseData)msg.obj;
			loadListData();
			listAdapter.notifyDataSetChanged();
		}
		// 收到撤单应答，再次请求委托列表
		else if (msg.arg1 == 28)
		{
			AppLog.debug("TradeBuySell_CancelOrder", "proc_MSG_UPDATE_DATA  Func_DisEntrust");
			hideProgress();
			
			cancelResultDialog = new AlertDialog.Builder(app.myMainHost)
				.setMessage("撤单请求已发送！")
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
					}
				}).create();
			cancelResultDialog.show();
			// Both flags are set before sendQueryRequest(1). A true skipNextListQuery would make that
			// call skip the query, and refresh 1 clears the lists and restarts at offset 0.
			cancelSubmitted = true;
			app.skipNextListQuery = false;
			// Re-reads the configuration for funcId and republishes the column arrays to app
			// before the refresh query.
			super.loadFieldConfig();
			super.sendQueryRequest(1);
		}
	}
}
