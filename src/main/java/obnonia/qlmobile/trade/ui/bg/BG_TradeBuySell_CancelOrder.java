/*
 * Lets the user cancel one order from the paged order list that the base view shows. A tap on a
 * row stores that row's item, detail map and extend map. showCancelConfirm builds a summary from
 * them, and its OK button either calls sendCancelRequest at once or opens the password dialog,
 * which sends after it closes. sendCancelRequest reads the order fields from the stored maps and
 * passes them to app.sdk, with messageHandler as the reply handler. handleUpdate takes the cancel
 * reply (arg1 28), shows a notice and reloads the list from offset 0; the next list reply (arg1 7)
 * refills the rows.
 */
package obnonia.qlmobile.trade.ui.bg;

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
import obnonia.qlmobile.trade.ui.TradeListItemView.ItemData;

/**
 * Cancel screen for orders. Tapping a row shows a confirmation dialog. Confirming sends the cancel
 * either directly or after a password dialog, depending on checkMode, passwordCommit and passwordFirstPopup.
 */
public class BG_TradeBuySell_CancelOrder extends BG_TradeBuySell_ChangeOrder_Base
{
	/**
	 * Set only by the password dialog's OK button and read by its dismiss listener, so closing the
	 * dialog any other way sends nothing.
	 */
	protected boolean passwordVerified = false;
	/**
	 * Raised by the cancel reply in handleUpdate and consumed by the next list reply.
	 */
	boolean cancelPending = false;
	/**
	 * The row chosen by the last tap. selectedItem, detailData and extendData all come from the
	 * same list position and are read later by showCancelConfirm and sendCancelRequest.
	 */
	ItemData selectedItem;
	Map<String, String> detailData;
	Map<String, String> extendData;
	public BG_TradeBuySell_CancelOrder(Context context) {
		super(context);
		// Only this constructor sets funcId; an inflated view gets it in onFinishInflate.
		funcId = 3018;
	}

	public BG_TradeBuySell_CancelOrder(Context context, AttributeSet attrs) {
		super(context, attrs);

	}
	@Override
	protected void onFinishInflate()
	{
		AppLog.info("BG_TradeBuySell_CancelOrder", "onFinishInflate");
		// Must be set before super.onFinishInflate, because that calls loadConfig, which loads the
		// column configuration for funcId.
		funcId = 3018;
		super.onFinishInflate();
	}
	
	@Override
	protected void initListeners() {
		super.initListeners();
		
		itemClickListener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				
				// Taps that arrive while the list is scrolling are ignored, so a fling does not
				// open a confirmation.
				if(listView.scrollState == HVListView.SCROLLING)
				{
					AppLog.debug("BG_TradeBuySell_CancelOrder", "onItemClick--->Scrolling");
					return;
				}
				
				// A position past the loaded rows falls through and does nothing.
				if( arg2 < items.size() )
				{
					
					selectedItem = items.get(arg2);
					
					detailData = detailMaps.get(arg2);
					
					extendData = extendMaps.get(arg2);
					
					// Both maps are needed: detailData supplies the displayed columns, and
					// extendData supplies 买卖类别, 市场代码, 交易币种 and 交易盘别.
					if(detailData==null || extendData== null)
					{
						AppLog.error("BG_TradeBuySell_CancelOrder", "mListDetailData==null || mListExtendData==null");
						return;	
					}
					
					showCancelConfirm();	
				}
			}
		};
		
		listView.setOnItemClickListener(itemClickListener);
	}
	
	protected void showCancelConfirm()
    {
        // Each line pairs a label with a column of the selected row. columnConfig.dCodeNames turns
        // the column codes 10, 41, 8 and 9 into keys of detailData, and a key that is absent makes
        // get return null, so toString throws.
        String str_cancel = new String();
        str_cancel = "资金账号：  " + app.tradeSessionHelper.fundAccount + "\n";
        str_cancel += "委托编号：  " 
        		+ detailData.get(columnConfig.dCodeNames.get(10)).toString() + "\n";
        str_cancel += "委托状态：  " 
        		+ detailData.get(columnConfig.dCodeNames.get(41)).toString() + "\n";
        str_cancel += "证券代码：  " 
        		+ detailData.get(columnConfig.dCodeNames.get(8)).toString() + "\n";
        str_cancel += "证券名称：  " 
        		+ detailData.get(columnConfig.dCodeNames.get(9)).toString() + "\n";

        
        int mmlb = 0;
        String str_buysell = "委托";
        // Integer.valueOf throws NumberFormatException for non-numeric text, and nothing here
        // catches it. For example, "2" makes the price line read 卖出价格 and "1" makes it 买入价格; any
        // other number keeps 委托.
        mmlb = Integer.valueOf(extendData.get("买卖类别").toString());
        if( mmlb == 1 )
        {
            str_buysell = "买入";
        }
        else if( mmlb == 2 )
        {
            str_buysell = "卖出";
        }
        
        str_cancel += str_buysell + "价格：  " 
        		+ detailData.get(columnConfig.dCodeNames.get(39)).toString() + "\n";
        str_cancel += str_buysell + "数量：  " 
        		+ detailData.get(columnConfig.dCodeNames.get(38)).toString() + " 股" + "\n";
        str_cancel += "\n您确认要撤单吗？";
       
        AlertDialog.Builder builder = new AlertDialog.Builder(app.myMainHost)
        .setTitle("撤单确认")
                .setMessage(str_cancel)
        .setPositiveButton("确定", new DialogInterface.OnClickListener() {    // 设置确定按钮
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // When checkMode is 0 the cancel is always sent at once. Otherwise the
                        // password is asked only while passwordCommit or passwordFirstPopup is set.
                        if(app.tradeSessionHelper.riskConfirmMode==0)
                        {
                        	sendCancelRequest();
                        }
                        else
                        {
                            // passwordFirstPopup is cleared after the first accepted password, so
                            // when passwordCommit is off, later cancels skip the dialog.
                            if( app.passwordCommit || app.passwordFirstPopup )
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
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        // Kept in the inherited confirmDialog field.
        confirmDialog = builder.create();
        confirmDialog.show();
    }
    
    @Override
    protected void showPasswordDialog()
    {
        LayoutInflater inflater = LayoutInflater.from(app.myMainHost);
        final View textEntryView = inflater.inflate(R.layout.trade_confirm_dlg,
                null);
        
        String str_tradeKey = new String();
        str_tradeKey = "您的 " + app.tradeLoginAccount + 
                " 帐号设置了检验密码，请输入（您可以在“风险揭示”菜单中重置该选项！）：";
        
        ((TextView) textEntryView.findViewById(R.id.txt_prompt)).setText(str_tradeKey);
        
        // Both buttons dismiss the dialog. Only OK sets passwordVerified, which the dismiss
        // listener then checks.
        passwordDialog = new AlertDialog.Builder(app.myMainHost)
                .setTitle("输入交易密码")
                .setView(textEntryView)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        passwordVerified = true;
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    	
                    }
                })
                .create();
        
        // 增加对话框消失事件
        passwordDialog
                .setOnDismissListener(new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if( passwordVerified )
                        {
                            // 已经验证过检验密码标志
                            passwordVerified = false;
                            
                            // verifyPassword sends the cancel itself, so the request goes out only
                            // after the dialog has closed.
                            if( verifyPassword(textEntryView) )
                            {
                                AppLog.info("BG_TradeBuySell_CancelOrder", "showTradeConfirmDlg-> PasswordFirstPopup = false");
                                // 不再弹出窗口
                                app.passwordFirstPopup = false;
                            }
                            else
                            {
                                // 验证失败，重新显示对话框
                                ((Dialog)dialog).show();
                            }
                        }
                    }
                });
        passwordDialog.show();
    }
    
    @Override
    protected boolean verifyPassword(View textEntryView)
    {
        EditText passwordText = (EditText)textEntryView.findViewById(R.id.edit_password);
                    
        // The typed text is stored both on app and on the session helper before the request is
        // built, so sendCancelRequest runs with the new password.
        app.tradePassword = passwordText.getText().toString();
        app.tradeSessionHelper.password = passwordText.getText().toString();
        
        sendCancelRequest();
        
        // Returns true unconditionally, so the caller clears passwordFirstPopup after every OK.
        return true;
    }
   
    
    protected void sendCancelRequest()
    {
		
		AppLog.info("BG_TradeBuySell_CancelOrder", "sendCancelRequest");
		  
		String zqdm;
		String wtbh;
		int scdm = 0;
		String wtjg;
		int mmlb=0;
		int jybz =0;
		int zqsl =0;
		int jypb =0;
		
		// Values are read at send time from the maps stored by the last tap, so the order that is
		// sent matches the row shown in the confirmation.
		zqdm = detailData.get(columnConfig.dCodeNames.get(8)).toString();
		AppLog.info("BG_TradeBuySell_CancelOrder", "zqdm = " + zqdm);
		
		wtbh = detailData.get(columnConfig.dCodeNames.get(10)).toString();
		AppLog.info("BG_TradeBuySell_CancelOrder", "wtbh = " + wtbh);
		
		mmlb = Integer.valueOf(extendData.get("买卖类别").toString());
		AppLog.info("BG_TradeBuySell_CancelOrder", "mmlb = " + mmlb);
		
		wtjg = detailData.get(columnConfig.dCodeNames.get(39)).toString();
		AppLog.info("BG_TradeBuySell_CancelOrder", "wtjg = " + wtjg);
		
		// Integer.valueOf on 市场代码 or 交易币种 sits outside the try below, so non-numeric text there
		// throws before any request is sent.
		scdm = Integer.valueOf(extendData.get("市场代码").toString());
		AppLog.info("BG_TradeBuySell_CancelOrder", "scdm = " + scdm);
		
		jybz = Integer.valueOf(extendData.get("交易币种").toString());
		AppLog.info("BG_TradeBuySell_CancelOrder", "jybz = " + jybz);
		
		// If a value is not numeric, the request still goes out. For example, a bad quantity
		// leaves zqsl and jypb both 0, because jypb is then never parsed.
		try
		{
			zqsl = Integer.parseInt(detailData.get(columnConfig.dCodeNames.get(38)).toString());
			
			jypb = Integer.parseInt(extendData.get("交易盘别").toString());
		}
		catch (NumberFormatException e)
		{
			e.printStackTrace();
			AppLog.error("BG_TradeBuySell_CancelOrder", "Line 311" );
		}
        
		prepareRequest();
		// The shareholder account comes from the session helper under key 9, and the gddm argument
		// stays empty.
		String shareholderAccount = app.tradeSessionHelper.getShareholderAccount(9);
		
		// Registering messageHandler before the call routes the reply back to this view, where
		// what 200 reaches handleUpdate.
		app.sdk.setHandler(messageHandler);
		AppLog.info("BG_TradeBuySell_CancelOrder", "Cancel---- ZJZH = " + app.tradeSessionHelper.fundAccount);
		
		app.sdk.cancelOrder(shareholderAccount,
									wtbh,
									"", // gddm
									zqdm,
									scdm,
									mmlb,
									zqsl,
									wtjg,
									jypb);	
	}
    
    @Override
	protected void handleUpdate(Message msg)
	{
        
    	// Unlike the base handleUpdate, this version clears the loading state only for list
    	// replies and ignores arg1 31.
    	if(msg.arg1 == 7 )
        {
			if(loading){
				loading = false;
				listAdapter.setLoading(loading);
			}
			
			// cancelPending is set once a cancel reply arrives. The next list reply drops the
			// cancelled row before reloading. ArrayList.remove(Object) removes the first element
			// equal to the stored map. refresh(1) has already cleared detailMaps, extendMaps and
			// items, so none still holds it.
			if(cancelPending)
        	{
        		cancelPending = false;
        		detailMaps.remove(detailData);
        		extendMaps.remove(extendData);
        		items.remove(selectedItem);
        	}
        	
			// Replaces the response cursor that loadListData reads; rows are written from offset
			// onward.
			data = (ResponseData)msg.obj;
			loadListData();
			listAdapter.notifyDataSetChanged();
        }
    	else if(msg.arg1 == 28 )
        {
			AppLog.info("BG_TradeBuySell_CancelOrder", "proc_MSG_UPDATE_DATA  Func_DisEntrust");				
           
            hideProgress();
            
            cancelResultDialog = new AlertDialog.Builder(app.myMainHost)
           .setMessage("撤单请求已发送！")
           .setPositiveButton("确定", new DialogInterface.OnClickListener() {    // 设置确定按钮
               @Override
               public void onClick(DialogInterface dialog, int which) {
               }
               
           })
           .create();
           cancelResultDialog.show();
           
           // Set before refresh(1), so the list reply that refresh triggers is the one that sees
           // it.
           cancelPending = true;
          
           // Cleared so that refresh(1) below is not swallowed, because refresh skips exactly one
           // call while this flag is set.
           app.skipNextListQuery = false;
          
           // 清空原委托数据
           super.loadConfig();
           // loadConfig reloads the columns for funcId. refresh(1) empties the three lists, resets
           // offset to 0 and queries the first page.
           super.refresh(1);
                   
           return;
        }
	}
}
