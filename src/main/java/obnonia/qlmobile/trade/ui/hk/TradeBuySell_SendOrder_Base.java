/*
 * Builds and drives an Android order form for buying or selling a stock. The subclass decides buy
 * or sell, the order settings load, the views are bound to the listener fields, and a full stock
 * code starts a chain of asynchronous queries. A code that reaches codeLength calls queryQuote.
 * Its reply (what 200, arg1 20) in tradeHandler fills the name, prices, currency and lot size,
 * then subscribes to quotes that quoteHandler (what 100) uses to fill gaps, while price edits ask
 * for the maximum or sellable amount (arg1 26). Committing runs validateInput, then a fee query or
 * the confirmation, and confirming reaches sendOrder directly or through the password dialog and
 * verifyPassword. Prices are ints scaled by 10000 plus 1, and the static flags and priceMode are
 * shared by every instance.
 */
package obnonia.qlmobile.trade.ui.hk;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.bean.ClientConfig.QuoteSubscription;
import obnonia.qlmobile.bean.PushStockInfo;
import obnonia.qlmobile.cert.AsyncLoader;
import obnonia.qlmobile.cert.CertParser;
import obnonia.qlmobile.cert.KeyCallback;
import obnonia.qlmobile.cert.LoaderFactory;
import obnonia.qlmobile.config.OrderConfig;
import obnonia.qlmobile.config.OrderConfig.TradeType;
import obnonia.qlmobile.data.FeeItem;
import obnonia.qlmobile.gf.hk.R;
import obnonia.qlmobile.protocol.ResponseData;
import obnonia.qlmobile.net.PacketSender;
import obnonia.qlmobile.tools.AppLog;
import obnonia.qlmobile.tools.DimenUtil;
import obnonia.qlmobile.tools.SpecialCodeRegistry;
import obnonia.qlmobile.tools.ToastUtil;
import obnonia.qlmobile.ui.AlertUtil;

public class TradeBuySell_SendOrder_Base extends TradeBuySell_Base {
	public EditText codeEdit;
	public TextWatcher codeWatcher;
	public TextView stockNameText;
	public TextView cancelOrderText;
	public TextView buy1Label;
	public TextView buy1Text;
	public TextView sell1Label;
	public TextView sell1Text;
	public TextView priceText;
	public TextView hkRightText;
	public TextView quantityText;
	public TextView moneyTypeText;
	public TextView usableNumText;
	public TextView priceLabel;
	public Button priceMinusButton;
	public View.OnClickListener priceMinusListener;
	public EditText priceEdit;
	public TextWatcher priceWatcher;
	public Button pricePlusButton;
	public View.OnClickListener pricePlusListener;
	public TextView priceDiffText;
	public TextView amountLabel;
	public Button amountMinusButton;
	public View.OnClickListener amountMinusListener;
	public EditText amountEdit;
	public TextWatcher amountWatcher;
	public Button amountPlusButton;
	public View.OnClickListener amountPlusListener;
	public TextView amountChangeText;
	public Spinner tradeTypeSpinner;
	public AdapterView.OnItemSelectedListener tradeTypeListener;
	public Button helpButton;
	public View.OnClickListener helpListener;
	public Button commitButton;
	public View.OnClickListener commitListener;
	public Button resetButton;
	public View.OnClickListener resetListener;
	public View layoutGroup;
	public View hscrollView;
	public View placeholderView;
	public View.OnClickListener clickListener;
	public Button backButton;
	public View.OnClickListener backListener;
	public int amountStep;
	/**
	 * Copied from QLMobile.priceMode in loadConfig. A value of 1 fills the order price with the
	 * latest price; any other value uses the best bid when selling and the best ask when buying.
	 */
	public static int priceMode = 0;
	/**
	 * Static, so shared by all instances. The arg1 20 reply sets these flags, queryQuote clears
	 * them, and quoteHandler reads hasStockName to decide whether the quote may supply the name.
	 */
	public static boolean hasStockName = false;
	public static boolean hasNowPrice = false;
	public static boolean hasBuy1Price = false;
	public static boolean hasSell1Price = false;
	private AsyncLoader secureKeyManager;
	
	/**
	 * Bands for the price tick, in units of 1/10000. A price below priceBreakpoints[i] (and not
	 * below an earlier one) gets the tick priceSteps[i]. For example, 12.5 becomes 125001, which
	 * first falls below 200000, so its tick is 200 (0.02). A price at or above the last breakpoint
	 * matches no band, and its tick is 0.
	 */
	public final int[] priceBreakpoints = {0, 2500, 5000, 100000, 200000, 1000000, 2000000, 5000000, 10000000, 20000000, 50000000, 99950000};
	public final int[] priceSteps = {0, 10, 50, 100, 200, 500, 1000, 2000, 5000, 10000, 20000, 50000};
	
	/**
	 * Set in onFinishInflate from the subclass type. Many branches test only 1 or 2.
	 */
	public int tradeMode = 1; // 1=买入, 2=卖出
	/**
	 * Read only by showBackButton. Values 3, 4 and 11 show the back button.
	 */
	public int pageMode = -1;
	public int selectedIndex=-1;
	public boolean fromStockKeep = false;
	public boolean fromModifyOrder = false;
	/**
	 * Code of the TradeType chosen in the spinner. Code 1 disables the price: the field shows "-"
	 * and the order is sent with price "0".
	 */
	public int selectedTradeType = 0;
	/**
	 * Keyed by Chinese column labels. The caller fills both maps before calling
	 * initFromModifyOrder or initFromKeepStock, and sendModifyRequest reads the order number and
	 * market code from them.
	 */
	public Map<String, String> detailData = new HashMap<String, String>();
	public Map<String, String> extendData = new HashMap<String, String>();
	
	/**
	 * Taken from column 6 of the stock-info reply. A value of 0 is replaced by 4 in sendOrder, and
	 * in queryMaxAmount for qsdm 108 or 109.
	 */
	public int moneyType = 0;
	/**
	 * Taken from column 7 of the stock-info reply. sendOrder replaces 0 with 9 before it sends.
	 */
	public int marketCode = 0;
	/** Digits of a stock code: 5 for HK; the SGT (market 128) page sets 6. */
	protected int codeLength = 5;
	/**
	 * Taken from column 31 of the stock-info reply and passed to the amount queries.
	 */
	public int stockType = 0;
	
	OrderConfig tradeConfig;
	
	/**
	 * Set by the 1145 message so the fee fallback timer does not post a second 1145 once the fee
	 * reply has arrived.
	 */
	public boolean queryDone = false;
	/**
	 * Only one timer lives at a time: startAutoQuery cancels the previous one before it creates a
	 * new one.
	 */
	protected Timer autoQueryTimer;
	/**
	 * Set while the confirmation dialog is open. showEntrustConfirm returns early while it is set,
	 * so a second 1145 cannot open a second dialog.
	 */
	public boolean popupShowing = false;
	/**
	 * Filled from the fee reply (arg1 36) and listed in the confirmation when showHkFee is set.
	 */
	protected ArrayList<FeeItem> feeList = new ArrayList<FeeItem>();
	
	public TradeBuySell_SendOrder_Base(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Dialogs default to hkBuySellScreen. showEntrustConfirm switches to myMainHost before
		// asking for the password.
		dialogActivity = app.hkBuySellScreen;
	}

	public TradeBuySell_SendOrder_Base(Context context) {
		super(context);
		dialogActivity = app.hkBuySellScreen;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		AppLog.debug("TradeBuySell_SendOrder_Base", "onFinishInflate");
		
		// Only TradeBuySell_BuyOrder is a buy form; any other subclass is treated as a sell form.
		if (this instanceof TradeBuySell_BuyOrder)
			tradeMode = 1;
		else
			tradeMode = 2;
		
		// Must run before bindViews, because bindViews builds the trade-type spinner from
		// tradeConfig.tradeTypes.
		loadConfig();
		
		bindViews();
		
		if (!fromModifyOrder && !fromStockKeep)
			onInitDefault();
		// sendOrder uses this loader to fetch key data before each new order is sent.
		secureKeyManager = LoaderFactory.create();
	}
	
	 
	/**
	 * bindViews attaches whatever the listener fields hold when it runs, so those fields must
	 * already be assigned. Each block is guarded by null checks, so views a subclass has already
	 * bound are kept, and a repeated call does not add listeners twice.
	 */
	protected void bindViews() {
		if (layoutGroup == null && placeholderView == null) {
			layoutGroup = findViewById(R.id.layout_group_1);
			if (tradeMode == 2) {
				layoutGroup.setBackgroundResource(R.drawable.trade_roundrect_bg_sell);
			}
		}
		hscrollView = findViewById(R.id.hscroll_view);
		if (tradeMode == 2) {
			hscrollView.setBackgroundResource(R.drawable.trade_roundrect_bg_sell);
		}else{
			hscrollView.setBackgroundResource(R.drawable.trade_roundrect_bg_buy);			
		}
		
		if (codeEdit == null && stockNameText == null) {
			codeEdit = (EditText)findViewById(R.id.edit_code);
			cancelOrderText=(TextView)findViewById(R.id.trade_order_cancle);
			codeEdit.addTextChangedListener(codeWatcher);
			codeEdit.setOnKeyListener(enterKeyListener);
			cancelOrderText.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {				   
				    // Clears the code only when it is not empty. Clearing goes through codeWatcher
				    // like any other edit.
				    if(codeEdit !=null && codeEdit.getText()!=null && codeEdit.getText().toString()!=null && !"".equals(codeEdit.getText().toString()))
				        codeEdit.setText("");
				}
 
			});
			stockNameText = (TextView)findViewById(R.id.txt_name);
		}
		
		if (buy1Label == null && buy1Text == null && sell1Label == null && sell1Text == null && priceText == null) {
			buy1Label = (TextView)findViewById(R.id.txt_trade_1);
			buy1Text = (TextView)findViewById(R.id.txt_trade_1_num);
			sell1Label = (TextView)findViewById(R.id.txt_trade_2);
			sell1Text = (TextView)findViewById(R.id.txt_trade_2_num);
			priceText = (TextView)findViewById(R.id.txt_price_num);
		} 
	   
		if (quantityText == null) {
			quantityText = (TextView)findViewById(R.id.txt_quantity_num);
			// The sell form hides the maximum-buy quantity row, because the arg1 26 reply fills
			// quantityText only for buys.
			if (tradeMode == 2) {
				((TextView)findViewById(R.id.txt_quantity)).setVisibility(View.GONE);
				quantityText.setVisibility(View.GONE);
			}
		}
		if (hkRightText == null) {
			hkRightText = (TextView)findViewById(R.id.txt_hkright);
			// Starts hidden. quoteHandler shows it when the prices on screen come from quote data
			// and rightsLevelHk is 1 or less.
			hkRightText.setVisibility(View.INVISIBLE);
		}
		if (usableNumText == null) {
			usableNumText = (TextView)findViewById(R.id.txt_usable_num);
			TextView usableLabel = (TextView)findViewById(R.id.txt_usable);
			if (tradeMode == 2) {
				usableLabel.setText("可卖数量：");
			}
		}
		if (moneyTypeText == null) {
			moneyTypeText = (TextView)findViewById(R.id.txt_money_type);
		}
		if (priceLabel == null && priceMinusButton == null && priceEdit == null && pricePlusButton == null && priceDiffText == null) {
			priceLabel = (TextView)findViewById(R.id.txt_trade_price);
			if (tradeMode == 2) priceLabel.setText("卖出价格：");
			priceMinusButton = (Button)findViewById(R.id.button_trade_price_minus);
			priceMinusButton.setOnClickListener(priceMinusListener);
			priceEdit = (EditText)findViewById(R.id.edit_trade_price);
			priceEdit.addTextChangedListener(priceWatcher);
			pricePlusButton = (Button)findViewById(R.id.button_trade_price_plus);
			pricePlusButton.setOnClickListener(pricePlusListener);
			priceDiffText = (TextView)findViewById(R.id.txt_price_diff_num);
		}
		if (amountLabel == null && amountMinusButton == null && amountEdit == null && amountPlusButton == null && amountChangeText == null) {
			amountLabel = (TextView)findViewById(R.id.txt_trade_amount);
			if (tradeMode == 2) amountLabel.setText("卖出数量：");
			amountMinusButton = (Button)findViewById(R.id.button_trade_amount_minus);
			amountMinusButton.setOnClickListener(amountMinusListener);
			amountEdit = (EditText)findViewById(R.id.edit_trade_amount);
			// The "0" is set before amountWatcher is attached, so this first value raises no
			// quantity or turnover tip.
			amountEdit.setText("0");
			amountEdit.addTextChangedListener(amountWatcher);
			amountPlusButton = (Button)findViewById(R.id.button_trade_amount_plus);
			amountPlusButton.setOnClickListener(amountPlusListener);
			amountChangeText = (TextView)findViewById(R.id.txt_amount_change_num);
		}
		if (tradeTypeSpinner == null && helpButton == null) {
			tradeTypeSpinner = (Spinner)findViewById(R.id.spinner_trade_type);
			// l is the same list object as tradeConfig.tradeTypes, so removing code 1 here also
			// removes it from the config. Spinner positions and tradeTypes indexes therefore stay
			// aligned for the get(position) calls elsewhere.
			List<TradeType> l = tradeConfig.tradeTypes;

			// Buy forms drop the type with code 1. Only sell forms can choose the no-price type.
			if (tradeMode == 1) {
				// 买入时去掉盘别 1
				Iterator<TradeType> typeIter = l.iterator();
				while (typeIter.hasNext()) {
			         if(typeIter.next().code==1)
			            typeIter.remove();
				}
			}
			ArrayAdapter<TradeType> typeAdapter = new ArrayAdapter<TradeType>(context,
				R.layout.trade_buysell_spinier, l);
			typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			tradeTypeSpinner.setAdapter(typeAdapter);
			tradeTypeSpinner.setOnItemSelectedListener(tradeTypeListener);
			tradeTypeSpinner.setSelection(0);
			
			helpButton = (Button)findViewById(R.id.button_help);
			helpButton.setOnClickListener(helpListener);
		}
		if (commitButton == null && resetButton == null) {
			commitButton = (Button)findViewById(R.id.button_commit);
			commitButton.setOnClickListener(commitListener);
			if (tradeMode == 1) {
				commitButton.setBackgroundResource(R.drawable.selector_trade_order_btn_buy);
				commitButton.setText("买  入");
			}
			else if (tradeMode == 2) {
				commitButton.setBackgroundResource(R.drawable.selector_trade_order_btn_sell);
				commitButton.setText("卖  出");
			}
			
			resetButton = (Button)findViewById(R.id.button_reset);
			resetButton.setOnClickListener(resetListener);
		}
	}
	
	protected void initListeners() { 
		tradeTypeListener = new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterview, View view, int index, long id) {
				// The index comes from the adapter, which wraps tradeConfig.tradeTypes itself, so
				// it maps straight to the chosen type.
				selectedTradeType = tradeConfig.tradeTypes.get(index).code;
				
				AppLog.debug("TradeBuySell_SendOrder_Base", "m_spinner_trade_type_Listener--->index = " + index + ", m_iSel_TradeType = " + selectedTradeType);
				// The no-price type shows "-" in both the price and usable-amount fields. Setting
				// the price to "-" makes priceWatcher show a tick of 0.
				if(selectedTradeType == 1){
					usableNumText.setText("-");
					
					priceEdit.setText("-");
					priceEdit.setEnabled(false);
					priceEdit.setFocusable(false);
					priceEdit.setFocusableInTouchMode(false);					
					priceEdit.clearFocus();
					priceMinusButton.setEnabled(false);
					pricePlusButton.setEnabled(false);
				}
				else{
				    priceEdit.setEnabled(true);
				    priceEdit.setFocusable(true);
				    priceEdit.setFocusableInTouchMode(true);	
				    priceMinusButton.setEnabled(true);
				    pricePlusButton.setEnabled(true);
				    String tmpStrPrice = priceEdit.getText().toString();
					// When leaving the no-price type, the "-" placeholder is replaced by 0.
					// tmpStrPrice still holds the old text, which the branch below tests.
					if(tmpStrPrice.startsWith("-")){
						priceEdit.setText("0");
						priceDiffText.setText("0");
					}
					
                    String zqdm = codeEdit.getText().toString();
					// Steps that depend on the stock need a full code.
					if(zqdm != null && zqdm.length() >= codeLength){
						
						// On a sell form, a type change refreshes the sellable amount for market
						// 9, because what may be sold can depend on the type.
						if (tradeMode == 2) {					
							// 加入获取可卖数量
							String gdzh = app.tradeSessionHelper.getShareholderAccount(9);
							AppLog.debug("TradeBuySell_SendOrder_Base", "zqdm = " + zqdm + ", gdzh = " + gdzh + ", moneytype = " + moneyType);
							app.sdk.setHandler(tradeHandler);
							app.sdk.queryAvailableAmount(gdzh, 9, zqdm, "0", 2, moneyType, stockType, tradeConfig.tradeTypes.get(tradeTypeSpinner.getSelectedItemPosition()).code);
						}
						
						// Refills the price only when switching away from the no-price type on a
						// new order. priceMode 1 copies the latest price; otherwise a sell takes
						// the best bid and a buy takes the best ask.
						if(!fromModifyOrder && tmpStrPrice.startsWith("-") ){ 
						    if (priceMode == 1){
							   priceEdit.setText(priceText.getText().toString());                                  
							}                                                                              
							else{ 
							   String str = zqdm;
							   if (tradeMode == 2) {
							       str = buy1Text.getText().toString();
							   }
							   else if (tradeMode == 1) {
							       str = sell1Text.getText().toString();
							   }
								priceEdit.setText(str);
							}
						}
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterview) {
			}
		};
		
		priceMinusListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String str = priceEdit.getText().toString();
				if (str.length() > 0) {
					int num = 0;
					String numStr = "";
					try { 
						// The price is scaled to 1/10000 and 1 is added, so floating error cannot
						// truncate a value such as 2850 down to 2849. adjustPrice allows for this
						// +1. If parsing fails, num stays 0, and stepping down from 0 gives 0.000.
						num=(int) (Double.parseDouble(str) * 10000) + 1;
					} catch (NumberFormatException e) {
						AppLog.error("TradeBuySell_SendOrder_Base", "857");
					}
					
					double newPrice = adjustPrice(num, false) / 10000.0;
					// A step below the lowest band is clamped to 0.
					if(newPrice< 0) newPrice= 0;
					numStr=String.valueOf(newPrice);
					
					
					// Displays three decimals, which matches the three-decimal cap that
					// priceWatcher enforces on the field.
					DecimalFormat df = new DecimalFormat("0.000");//格式化、保存、小数 
                    numStr = df.format(newPrice); 
                    
							
							 
					priceEdit.setText(numStr);
				}
			}
		};
		
		pricePlusListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String str = priceEdit.getText().toString();
				if (str.length() > 0) {
					int num = 0;
					String numStr="";
					try { 
						// With an unparsable price, num is 0. Stepping up finds the band below
						// 2500 and returns 10, so the field shows 0.001.
						num=(int) (Double.parseDouble(str) * 10000) + 1;
					} catch (NumberFormatException e) {
						AppLog.error("TradeBuySell_SendOrder_Base", "897");
					}
					
					double newPrice = adjustPrice(num, true) / 10000.0;
					numStr=String.valueOf(newPrice);
					
					DecimalFormat df = new DecimalFormat("0.000");//格式化、保存、小数 
                    numStr = df.format(newPrice); 
                    
				   
					priceEdit.setText(numStr);
				}
			}
		};
		
		amountMinusListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String str = amountEdit.getText().toString();
				// An empty field counts as 0.
				if(str == null || "".equals(str))
					str = "0";
				if (str.length() > 0) {

					long num = Long.parseLong(str);

					// A negative amount is reset to 0 instead of being stepped.
					if (num < 0) {
						amountEdit.setText("0");
					} else {
						
						// Steps by one lot (amountStep) and clamps at 0. For example, 1000 with a
						// lot of 500 gives 500. Before a stock reply sets amountStep, the step is
						// 0 and the amount does not change.
						num = num - amountStep;
						if (num < 0) 
							num = 0;

					    amountEdit.setText( String.valueOf(num));
					}
				}
			}
		};
		
		amountPlusListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String str = amountEdit.getText().toString();
				if(str == null || "".equals(str))
					str = "0";
				if (str.length() > 0) {

					long num = Long.parseLong(str);
					// Adds one lot with no upper bound. The amount tip in amountWatcher reports
					// amounts above the usable amount.
					num = num + amountStep;
				    amountEdit.setText(String.valueOf(num));
				}
			}
		};
		
		helpListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Shows the trade-type help text from the order settings over myMainHost.
				helpDialog = new AlertDialog.Builder(app.myMainHost)
						  .setTitle("交易盘别")
				      	  .setMessage(tradeConfig.hkTradeTypeTip)
						    .setPositiveButton("确定", new DialogInterface.OnClickListener(){// 显示确定按钮
								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
						    }).create();
			    helpDialog.show();
				
			}
		};
		
		commitListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// With showHkFee set, the fee query runs first. Its reply, or the 5-second
				// fallback, posts 1145, which opens the confirmation.
				if (validateInput()) {
					if(tradeConfig.showHkFee)
					    sendOrderDated();
					else
						showEntrustConfirm();
				}
			}
		};
		
		resetListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// In modify mode only the price and amount are zeroed. Defaults are restored only
				// for a plain new order.
				resetFormIfNew();
				if (!fromModifyOrder && !fromStockKeep)
					onInitDefault();
			}
		};
		
		codeWatcher = new TextWatcher() {
			private int selStart;
			private int selEnd;
			private CharSequence lastText;
			private int lastLength = 0;
			private int newLength = 0;
			@Override
			public void afterTextChanged(Editable s) {
				// lastText is the CharSequence passed to beforeTextChanged. For an EditText this
				// is the live Editable, so its length here is the new length, while lastLength
				// keeps the old one. For example, typing a sixth digit into "00700" gives 6 and 5,
				// and the typed digit before the cursor is deleted.
				selStart = codeEdit.getSelectionStart();
				selEnd = codeEdit.getSelectionEnd();
				
				// Caps the code at codeLength characters. When an edit takes a full code
				// longer, the character before the cursor is removed and the text and cursor are
				// set back.
				if ((lastText.length() > codeLength) && (lastLength == codeLength)) {
					s.delete(selStart - 1, selEnd);
					int tempSelection = selStart;
					codeEdit.setText(s);
					codeEdit.setSelection(tempSelection);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// Records the length before the edit. onTextChanged uses it to detect the edit
				// that crosses into a full code.
				lastLength = s.length();
				lastText = s;
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The quote query fires only on the edit that takes the code from under codeLength
				// characters to exactly codeLength. Retyping inside a full code does not query
				// again.
				if (lastLength < codeLength) {
					newLength = s.length();
					if (newLength == codeLength) {
						String str = s.toString();
						queryQuote(str);
					}
				}
			}
		};
		
		priceWatcher = new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				String str = s.toString();
				int i = str.indexOf(".");
				// Keeps at most three decimals by deleting the fourth decimal digit. For example,
				// "1.2345" has i=1 and four digits after the point, so index 5 is removed. That
				// deletion runs this watcher again on "1.234", which takes the else branch.
				if((i > 0) && (str.length()-1-i > 3))
					s.delete(i+4, i+5);
				else {
					str = s.toString();
					if (str.length() > 0) {
						// "-" is the placeholder for the no-price type, which has no tick.
						if (str.compareTo("-") == 0) {
							priceDiffText.setText("0");
						}
						else {
							try {
								String numStr="";
								// Shows the tick for the typed price. For example, 3.2 becomes
								// 32001, which falls below 100000, so the tick is 100, shown as
								// 0.01.
								int dgj=(int) ((Double.parseDouble(str))*10000) + 1;
								
								int num=getPriceStep(dgj) ;
							    double step =num   / 10000.0;
								numStr=String.valueOf(step);
								
								priceDiffText.setText(numStr);
							}catch (Exception e) {
								e.printStackTrace();
								AppLog.error("trade", "connect... " + e.getMessage());
							}
							// Runs after any price other than "-", even when parsing failed. It
							// requeries the maximum or sellable amount with the current code text;
							// the reply arrives as arg1 26.
							queryMaxAmount(codeEdit.getText().toString());
						}
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				AppLog.debug("price", "[TextWatcher][onTextChanged]"+s);
				
				// Each keystroke in the price field re-evaluates the turnover amount.
				showTurnoverTip();
			}
		};
		
		amountWatcher = new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				AppLog.debug("amount", "[TextWatcher][onTextChanged]"+s);
				// Each amount edit compares the amount with the usable amount, which can open the
				// warning dialog.
				showAvailNumTip();
				showTurnoverTip();
			}
		};
	}
	
	public void hideProgress() { }
	public void onInitDefault() { }
	public void onAfterPrefill() { }
	
	
	
	public void resetFormIfNew() {
		priceEdit.setText("0");
		amountEdit.setText("0");
		
		// Modify mode keeps the locked code, name, quotes and trade type; only the price and
		// amount are zeroed.
		if (!fromModifyOrder) {
			priceDiffText.setText("0");
			amountChangeText.setText("0");
			codeEdit.setText("");
			stockNameText.setText("");
			buy1Text.setText("0");
			buy1Text.setTextColor(0xFF000000);
			sell1Text.setText("0");
			sell1Text.setTextColor(0xFF000000);
			priceText.setText("0");
			priceText.setTextColor(0xFF000000);
			usableNumText.setText("0");
			quantityText.setText("0");
			moneyTypeText.setText("");
			tradeTypeSpinner.setSelection(0);
			hkRightText.setVisibility(View.INVISIBLE);
		}
	}
	
	public void clearForm() {
		// Unlike resetFormIfNew, this clears every field regardless of mode. The prefill methods
		// call it before they write their own values.
		priceEdit.setText("0");
		amountEdit.setText("0");
		priceDiffText.setText("0");
		amountChangeText.setText("0");
		codeEdit.setText("");
		stockNameText.setText("");
		buy1Text.setText("0");
		buy1Text.setTextColor(0xFF000000);
		sell1Text.setText("0");
		sell1Text.setTextColor(0xFF000000);
		priceText.setText("0");
		priceText.setTextColor(0xFF000000);
		usableNumText.setText("0"); 
		quantityText.setText("0");
		moneyTypeText.setText("");
		tradeTypeSpinner.setSelection(0);
		hkRightText.setVisibility(View.INVISIBLE);
	}
	
	public Handler tradeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 200:
				// what 200 is a success reply, and arg1 names the request. Case 36 is the fee
				// query, 26 the amount query, 20 stock info, 32 a new order, 31 a modify and 28 a
				// cancel.
				if (msg.arg1 == 36) {
					ResponseData reply= (ResponseData)msg.obj;
					reply.first();
					feeList.clear();
					// Columns 25 and 26 hold a fee name and its value. Rows with an empty name are
					// skipped.
					for(int i=0; i<reply.getRowCount(); i++) {
						reply.moveTo(i);
						String n = reply.getString(25);
						String v = reply.getString(26);
						AppLog.debug("TradeBuySell_SendOrder_Base", "" + n + ", " + v);
						if(n!=null && n.length()>0){
				    		FeeItem itemFee = new FeeItem(n,v);		    		
				    		feeList.add(itemFee);
						}
					}
					// Posting 1145 opens the confirmation now, instead of waiting for the 5-second
					// fallback timer.
					Message m2=new Message();
					m2.what=1145;
					tradeHandler.sendMessage(m2);				
				}
				else if (msg.arg1 == 26) {
					// The amount reply ends the progress that queryQuote started.
					if (progressShowing) {
						progressShowing = false;
						dismissProgress();
					}
					hideProgress();
					String str = "";
					ResponseData reply = (ResponseData)msg.obj;
					reply.first();
					
					// Buy forms show the maximum buyable quantity from column 31, using "0" when
					// it is empty, and the usable figure from column 23. Sell forms show only the
					// sellable amount from column 23.
					if (tradeMode == 1) {
						str = reply.getString(31); // GML
						if (str == null || str.length() <= 0)
							str = "0";
						quantityText.setText(str);
						AppLog.debug("TradeBuySell_SendOrder_Base","Buy->Func_QueryMaxNum GML = "+str);
						
						long kygfsl =reply.getLong(23);
						try {
							usableNumText.setText(kygfsl == 0 ? "0" : String.valueOf(kygfsl));
						}
						catch(Exception e) {
							usableNumText.setText("0");
						}
					}
					else if (tradeMode == 2) {
						long kygfsl =reply.getLong(23);
						usableNumText.setText(String.valueOf(kygfsl));
						AppLog.info("TradeBuySell_SendOrder_Base","Sell->Func_QueryMaxNum WTSL = "+kygfsl);
					}
				}
				else if (msg.arg1 == 20) {
					ResponseData reply= (ResponseData)msg.obj;
					reply.first();
					// 股票名称
					String strTemp = reply.getString(9);
					// A name from the trade side stops quoteHandler from replacing it later.
					if (strTemp.length() > 0) {
						hasStockName = true;
						stockNameText.setText(strTemp);
					}
					else
						hasStockName = false;
					
					marketCode = reply.getInt(7);
					stockType = reply.getInt(31);
					
					AppLog.debug("TradeBuySell_SendOrder_Base", "msg.arg1==20--->m_StockType = " + stockType);
					
					// Column 21 is the previous close. It is used to colour the prices and as the
					// last fallback for the default order price.
					String preCloseStr = reply.getString(21);
					// 最新
					strTemp = reply.getString(25);
					nowPriceStr="";
					nowPriceStr=strTemp;
					// Any of the latest price, bid or ask present marks priceFromTrade.
					// quoteHandler then leaves the trade-side prices alone. An empty price is
					// shown as "----".
					if (nowPriceStr.length() > 0) {
						priceFromTrade = true;
						hasNowPrice = true;
					}
					else {
						hasNowPrice = false;
						strTemp = "----";
					}
					priceText.setText(strTemp);
					priceText.setTextColor(DimenUtil.getPriceColor(strTemp, preCloseStr));
					AppLog.debug("TradeBuySell_SendOrder_Base", "Trade   stockprice = " + strTemp);
					// 买一，为空时显示为“----”
					strTemp = reply.getString(40);
					buy1PriceStr="";
					buy1PriceStr=strTemp;
					if (buy1PriceStr.length() > 0) {
						priceFromTrade = true;
						hasBuy1Price = true;
					}
					else {
						hasBuy1Price = false;
						strTemp = "----";	
					}
					buy1Text.setText(strTemp);
					buy1Text.setTextColor(DimenUtil.getPriceColor(strTemp, preCloseStr));
					AppLog.debug("TradeBuySell_SendOrder_Base", "Trade   buy1 = " + strTemp);
					// 卖一
					strTemp = reply.getString(50);
					sell1PriceStr="";
					sell1PriceStr=strTemp;
					if (sell1PriceStr.length() > 0) {
						priceFromTrade = true;
						hasSell1Price = true;
					}
					else {
						hasSell1Price = false;
						strTemp = "----";						
					}
					sell1Text.setText(strTemp);
					sell1Text.setTextColor(DimenUtil.getPriceColor(strTemp, preCloseStr));
					AppLog.debug("TradeBuySell_SendOrder_Base", "Trade   sell1 = " + strTemp);					
									
					AppLog.debug("TradeBuySell_SendOrder_Base", "m_hkrights = " + app.rightsLevelHk);
				    // At rightsLevelHk 2 the trade-side prices are discarded as a source, so
				    // quoteHandler overwrites them with quote data.
				    if (app.rightsLevelHk==2) {
					    priceFromTrade = false;
					    hasNowPrice = false;
					    hasBuy1Price = false;
					    hasSell1Price = false;					
					}
				    
					// Fills the default price unless the no-price type is selected or an existing
					// order is being modified. The fallback runs from the opposite best price (bid
					// when selling, ask when buying) to the latest price, then to the previous
					// close. An empty price, or one starting with "--" or "0.000", counts as
					// missing.
					if (priceFromTrade && tradeConfig.tradeTypes.get(tradeTypeSpinner.getSelectedItemPosition()).code != 1) {
						if (!fromModifyOrder) {
							strTemp = "";
							if (tradeMode == 2) {
								strTemp = reply.getString(40);
							}
							else if (tradeMode == 1) {
								strTemp = reply.getString(50);
							}
							
							AppLog.debug("TradeBuySell_SendOrder_Base", "sell1 = " + strTemp);
							if (strTemp.length() <= 0 || strTemp.startsWith("--") || strTemp.startsWith("0.000")) {
								strTemp = reply.getString(25);
								AppLog.debug("TradeBuySell_SendOrder_Base", "now = " + strTemp);
								
								if (strTemp.length() <= 0 || strTemp.startsWith("--") || strTemp.startsWith("0.000")) {
									strTemp = reply.getString(21);
									AppLog.debug("TradeBuySell_SendOrder_Base", "yest = " + strTemp);
								}
							}
						    
							// Setting priceEdit here fires priceWatcher, which also starts the
							// amount query.
							if (priceMode == 1) {
							    priceEdit.setText(nowPriceStr);                                          
							}                                                                              
							else {
								priceEdit.setText(strTemp);
							}
						}
						strTemp = priceEdit.getText().toString();						
						if(strTemp.length() >= 0 && strTemp.compareTo("-") != 0) {
							String numStr="";

							try { 
								int dgj=(int) (Double.parseDouble(strTemp) * 10000) + 1;
								int num=getPriceStep(dgj);
								double step = num / 10000.0;
								
								numStr=String.valueOf(step);
								
								priceDiffText.setText(numStr);

							} catch (NumberFormatException e) {
								AppLog.error("TradeBuySell_SendOrder_Base", "486");
								numStr = "0";
								priceDiffText.setText("0");
							}

							
							AppLog.debug("TradeBuySell_SendOrder_Base", "Trade   stockprice_diff = " + numStr);							
						}
						else {
							priceDiffText.setText("0");
						}
					}
					AppLog.debug("TradeBuySell_SendOrder_Base", "m_hkrights = " + app.rightsLevelHk
							+ ", m_bPriceFromTrade = " + priceFromTrade
						    + ", m_strNow=" + nowPriceStr
						    + ", m_str_B1=" + buy1PriceStr
						    + ", m_str_S1=" + sell1PriceStr);
					
					
					
					// Currency code and name, plus the lot size that the amount buttons step by.
					moneyType = reply.getInt(6);
					strTemp = reply.getString(15);
					moneyTypeText.setText(strTemp);

					amountStep = reply.getInt(35);
					amountChangeText.setText(String.valueOf(amountStep));
					
					// A new, unprefilled order has its amount reset to 0 with amountWatcher
					// detached, so no amount or turnover tip appears for the reset.
					if (!fromModifyOrder && !fromStockKeep) {
						AppLog.debug("TradeBuySell_SendOrder_Base", "msg->!mIsinitFromModifyOrder && !mIsSellFromStock");
						amountEdit.removeTextChangedListener(amountWatcher);
						amountEdit.setText("0");
						amountEdit.addTextChangedListener(amountWatcher);
					}
						
					// Makes quoteHandler the main handler and subscribes to the code on market 3.
					// The quote data then arrives in quoteHandler as what 100.
					app.setMainHandler(quoteHandler);
    				QuoteSubscription sub = new QuoteSubscription();
    				sub.market = 3;
    				QuoteSubscription[] subscription = {sub};
    				subscription[0].code = codeEdit.getText().toString();
    				PacketSender.send(app.mainNetClient, subscription, 1);
				}
				else if (msg.arg1 == 32) {
					if (progressShowing) {
						progressShowing = false;
						dismissProgress();
					}
					ResponseData reply = (ResponseData)msg.obj;
					reply.first();
					String str = "";
					
					// Column 10 of the order reply is the order number shown to the user.
					str = "委托编号：\n";
					str += reply.getString(10);
					entrustResultDialog = new AlertDialog.Builder(app.myMainHost) // 显示交易成功结果
							.setTitle("委托已发送")
							.setMessage(str)
							.setPositiveButton("确定",new DialogInterface.OnClickListener(){// 显示确定按钮
								@Override
								public void onClick(DialogInterface dialog, int which) { }
							}).create(); 
					entrustResultDialog.show();
					
					// A successful new order clears the form. In modify mode the locked fields are
					// kept.
					resetFormIfNew();					
				}
				else if (msg.arg1 == 31) {
					if (progressShowing) {
						progressShowing = false;
						dismissProgress();
					}
					ResponseData reply = (ResponseData)msg.obj;
					reply.first();
					String str = "";
					str = "委托编号：\n";
					str += reply.getString(10);
					modifyResultDialog = new AlertDialog.Builder(app.myMainHost) // 显示交易成功结果
							.setTitle("改单成功")
							.setMessage(str)
							.setPositiveButton("确定", new DialogInterface.OnClickListener(){
								@Override
								public void onClick(DialogInterface dialog, int which) { }
							}).create();
					modifyResultDialog.show();
				}
				else if (msg.arg1 == 28) {
					if (progressShowing) {
						progressShowing = false;
						dismissProgress();
					}
					// A cancel reply carries no text to show; the dialog has only a title.
					cancelResultDialog = new AlertDialog.Builder(app.myMainHost) // 显示交易成功结果
							.setTitle("撤单成功")
							.setPositiveButton("确定", new DialogInterface.OnClickListener(){
								@Override
								public void onClick(DialogInterface dialog, int which) { }
							}).create();
					cancelResultDialog.show();
				}
				break;
			case 201:
				                 
				// If the stock-info query fails, the quote subscription still runs, so quote data
				// can fill the form. Other failures go to handleResultMessage.
				if (msg.arg1 == 20) {
					AppLog.info("TradeBuySell_SendOrder_Base", "[146,20]返回错误,开始请求行情[145,36]");
					app.setMainHandler(quoteHandler);
    				QuoteSubscription sub = new QuoteSubscription();
    				sub.market = 3;
    				QuoteSubscription[] subscription = {sub};
    				subscription[0].code = codeEdit.getText().toString();
    				PacketSender.send(app.mainNetClient, subscription, 1);
				}
				else
					handleResultMessage(msg);
				break;
			case 202:
				// Codes 202 to 204 report the password state and go to the hooks of the same
				// names.
				onPasswordLocked(msg);
				break;
			case 203:
				onPasswordExpiring(msg);
				break;
			case 204:
				onPasswordIncorrect(msg);
				break;
			case 1145:
				// Marks the fee step done so the fallback timer does not post again, then opens
				// the confirmation, which popupShowing guards against opening twice.
				queryDone=true;
				showEntrustConfirm();
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	Handler quoteHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				String zqdm = codeEdit.getText().toString();
				// With no quote data, the progress is closed and the amount query runs with
				// whatever price is on screen.
				if (app.selectedQuotes.size() < 1) {
					if (progressShowing) {
						progressShowing = false;
						dismissProgress();
					}
					hideProgress();
					queryMaxAmount(zqdm);
					break;
				}
				
				PushStockInfo stockInfo = null;
				// Returns only when the single quote is invalid. Otherwise stockInfo ends as the
				// last quote in the list.
				for (int i = 0; i < app.selectedQuotes.size(); i++) {
					stockInfo = app.selectedQuotes.get(i);
					if (stockInfo.isInvalid() && app.selectedQuotes.size() == 1) {
						return;
					}
				}
				
				String strTemp = "";
				String strTmp = "";
				// The quote supplies the name, in its own colour, only when the trade reply gave
				// none.
				if (!hasStockName) {
					strTemp = stockInfo.name;
					stockNameText.setText(strTemp);
					stockNameText.setTextColor(0xFF0049A4);
					AppLog.debug("TradeBuySell_SendOrder_Base", "Hq   stockname = " + strTemp);
				}

				// The quote's lot size replaces the one from the trade reply.
				amountStep = stockInfo.lotSize;
				amountChangeText.setText(String.valueOf(amountStep));
				
				// The quote fills prices only when the trade side supplied none, or when
				// rightsLevelHk 2 cleared them.
				if (!priceFromTrade) {
					strTemp = DimenUtil.formatPrice(stockInfo.nowPrice, 0, stockInfo.decimals);
					if (strTemp.length() <= 0) {
						strTemp = "----";
					}
					priceText.setText(strTemp);
					priceText.setTextColor(DimenUtil.getCompareColor(stockInfo.nowPrice, stockInfo.preClose));
					AppLog.debug("TradeBuySell_SendOrder_Base", "Hq   stockprice = " + strTemp);
						
					strTemp = DimenUtil.formatPrice(stockInfo.buyPrices[0], 0, stockInfo.decimals);
					if (strTemp.length() <= 0) {
						strTemp = "----";
					}
					
					buy1Text.setText(strTemp);
					buy1Text.setTextColor(DimenUtil.getCompareColor(stockInfo.buyPrices[0], stockInfo.preClose));
					AppLog.debug("TradeBuySell_SendOrder_Base", "Hq   buy1 = " + strTemp);
	
					strTemp = DimenUtil.formatPrice(stockInfo.sellPrices[0], 0, stockInfo.decimals);
					if (strTemp.length() <= 0) {
						strTemp = "----";
					}
					
					sell1Text.setText(strTemp);
					sell1Text.setTextColor(DimenUtil.getCompareColor(stockInfo.sellPrices[0], stockInfo.preClose));
					AppLog.debug("TradeBuySell_SendOrder_Base", "Hq   sell1 = " + strTemp);					
						
					// The same default-price rule as the trade reply, but it reads the bid and ask
					// back from the views that were just set. With priceMode 1 it copies the shown
					// latest price.
					if (tradeConfig.tradeTypes.get(tradeTypeSpinner.getSelectedItemPosition()).code != 1) {
						if (!fromModifyOrder) {
							
							strTmp = new String();
							
							if (tradeMode == 2)
							    strTmp = buy1Text.getText().toString();
							else if (tradeMode == 1) 
							    strTmp = sell1Text.getText().toString();
							
							AppLog.debug("TradeBuySell_SendOrder_Base", "sell1 = " + strTmp);
							if (strTmp.length() <= 0 || strTmp.startsWith("--") || strTmp.startsWith("0.000")) {

								strTmp = DimenUtil.formatPrice(stockInfo.nowPrice, 0, stockInfo.decimals);
								AppLog.debug("TradeBuySell_SendOrder_Base", "now = " + strTmp);
								
								if (strTmp.length() <= 0 || strTmp.startsWith("--") || strTmp.startsWith("0.000")) {
									strTmp = DimenUtil.formatPrice(stockInfo.preClose, 0, stockInfo.decimals);
									AppLog.debug("TradeBuySell_SendOrder_Base", "yest = " + strTmp);
									
								}
							}
							if (priceMode == 1) {
								
								priceEdit.setText(priceText.getText().toString());
							}
							else {
								priceEdit.setText(strTmp);
							}
						}
						
						
						// Writing priceEdit above fires priceWatcher and its amount query. This
						// block only refreshes the tick shown.
						strTemp = priceEdit.getText().toString();
						if(strTemp.length() >= 0 && strTemp.compareTo("-") != 0) {
							String numStr="";
							try { 
								int dgj=(int) (Double.parseDouble(strTemp) * 10000) + 1;
								int num=getPriceStep(dgj);
								
								double step = num / 10000.0;
								
								numStr=String.valueOf(step);
								priceDiffText.setText(numStr);

							} catch (NumberFormatException e) {
								AppLog.error("TradeBuySell_SendOrder_Base", "486");
								numStr = "0";
								priceDiffText.setText("0");
							}  
								
							AppLog.debug("TradeBuySell_SendOrder_Base", "Hq   stockprice_diff = " + numStr);							
						}
						else { 
							priceDiffText.setText("0");
						}
					}
					// The marker shows only when quote data filled the prices and rightsLevelHk is
					// 1 or less.
					if (!priceFromTrade && app.rightsLevelHk <= 1) {
						hkRightText.setVisibility(View.VISIBLE);
					}
					else {
						hkRightText.setVisibility(View.INVISIBLE);
					}
				}
				break;
			case 102:
				// what 102 carries a tip string. An empty string shows nothing.
				String tipText = (String)msg.obj;
				if (tipText.length() > 0)
					AlertUtil.showAlert(context, "提示", tipText);
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	protected void queryQuote(String stockCode) {
		if (!TextUtils.isEmpty(stockCode)) {

			AppLog.info("TradeBuySell_SendOrder_Base", "开始查询证券行情,证券代码--->"+stockCode);
			// The progress stays up until the amount reply (arg1 26), or a quote update with no
			// data, closes it.
			progressShowing = true;
			showProgress();
			
			// Resets every source flag, so only the new reply decides which side supplies the name
			// and prices.
			priceFromTrade = false;
			hasStockName = false;
			hasNowPrice = false;
			hasBuy1Price = false;
			hasSell1Price = false;
			
			// Replies go to tradeHandler as what 200 or 201 with arg1 20. Market 9 is passed for
			// the stock.
			app.sdk.setHandler(tradeHandler);
			// 获取行情
			app.sdk.queryStockInfo(stockCode, 9);
		}
	}
	
	private void queryMaxAmount(String stockCode) {
		
		// For qsdm 108 and 109, an unknown currency (0) defaults to 4 and the label shows Hong
		// Kong dollars.
		if ( (app.qsdm ==108 || app.qsdm ==109) &&moneyType ==0)
		{
			moneyType =4;
		    moneyTypeText.setText("港元");
		}
		
		String strPrice = priceEdit.getText().toString();
		String gdzh = app.tradeSessionHelper.getShareholderAccount(9);
		// The direction flag is 1 for buy and 2 for sell, as in the order itself.
		int wtfx = 1;
		if (tradeMode == 1)	wtfx = 1;
		else if (tradeMode == 2) wtfx = 2;
		// The price field text is sent as typed, including "-" for the no-price type. The reply
		// arrives as arg1 26.
		app.sdk.setHandler(tradeHandler);
		// 获取可买数量
		app.sdk.queryMaxAmount(gdzh, 9, stockCode, strPrice, wtfx, moneyType, stockType, tradeConfig.tradeTypes.get(tradeTypeSpinner.getSelectedItemPosition()).code, amountStep);
	}
	
	protected void sendOrder() {
		if (fromModifyOrder) {
			sendModifyRequest();
		}
		else {
			AppLog.debug("TradeBuySell_SendOrder_Base", "SendRequest");
			
			String zqdm = codeEdit.getText().toString();		
			int wtfx = 1;
			if (tradeMode == 2) wtfx = 2;
			String wtjg = priceEdit.getText().toString();
			// The no-price type sends price "0" instead of the "-" shown on screen.
			if(selectedTradeType == 1)
			   wtjg ="0";
			int wtsl = Integer.parseInt( amountEdit.getText().toString());
			// Missing market and currency codes (0) default to 9 and 4. These defaults are written
			// back to the fields.
			if(marketCode == 0) marketCode = 9;
			int scdm = marketCode;
			int jylb = selectedTradeType;
			int bdml = amountStep;
			if(moneyType == 0) moneyType = 4;
			int bzlb = moneyType;
			String strKMsl = usableNumText.getText().toString();
			// An empty or "-" usable amount, as shown for the no-price type, is sent as 0.
			if (TextUtils.isEmpty(strKMsl) ||   strKMsl.contains("-"))strKMsl ="0";
			long  kmsl=Long.parseLong(strKMsl);

			AppLog.debug("TradeBuySell_SendOrder_Base", " --- kmsl = " + kmsl);
			// The progress closes when the order reply (arg1 32) arrives.
			progressShowing = true;
			showProgress();
			app.sdk.setHandler(tradeHandler);
			
			final int wtfx1 = wtfx;
			final String zqdm1 = zqdm;
			final String wtjg1 =wtjg;
			final int wtsl1 =  wtsl;
			final int scdm1 = scdm;
			final int jylb1 = jylb;
			final int bdml1 = bdml;
			final int bzlb1 = bzlb;
			final long kmsl1 = kmsl;
			// The order is sent whether the key load succeeds or fails; success only also sets
			// app.cityName from the parsed data. The values are copied into finals for the
			// callback.
			secureKeyManager.load(app.cityUrl, new KeyCallback() {
				@Override
				public void onSuccess(String data) {
					app.cityName = CertParser.parse(data);
					app.sdk.sendEntrust(wtfx1, zqdm1, wtjg1, wtsl1, scdm1, jylb1, bdml1, bzlb1, kmsl1);
				}

				@Override
				public void onFailure(Throwable e) {
					app.sdk.sendEntrust(wtfx1, zqdm1, wtjg1, wtsl1, scdm1, jylb1, bdml1, bzlb1, kmsl1);
				}
			});			
		}
	}
	
	private int startAutoQuery() {
		AppLog.verbose("TradeBuySell_SendOrder_Base", "procAutoQueryTax");

		// Cleared before the new timer starts, so a 1145 from an earlier fee round cannot stop
		// this round's fallback.
		queryDone=false;
	    if(autoQueryTimer!=null)
		    autoQueryTimer.cancel();
		autoQueryTimer = new Timer();
		final Timer timer = autoQueryTimer;
		autoQueryTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				// The task cancels itself and its timer, whose thread then ends, on its first run.
				// At most one 1145 is posted, 5 seconds after the start, and only if no fee reply
				// came first.
				cancel();
				timer.cancel();
				if(!queryDone){
				    Message msg = new Message();
				    msg.what=1145;
                    tradeHandler.sendMessage(msg);
				}
			}
		}, 5 * 1000, 5 * 1000);
		// The return value is 0 on every path.
		return 0;
	}
	
	protected void sendOrderDated() {
		// The fallback timer starts before the code check, so the confirmation still opens after 5
		// seconds when the code is empty and no query is sent.
		startAutoQuery();
		String zqdm = codeEdit.getText().toString();
		if(zqdm != null && zqdm.length() > 0){
		
		    int wtfx = 1;
		    if (tradeMode == 2) wtfx = 2;
		    String wtjg = priceEdit.getText().toString();
		    int wtsl = Integer.parseInt( amountEdit.getText().toString()); 
		    int scdm = marketCode;
		    int jylb = selectedTradeType;
			// Today's date as yyyyMMdd goes with the fee query. The fee reply arrives as arg1 36.
			String dqgj = new SimpleDateFormat("yyyyMMdd").format(new Date());
			progressShowing = true;
			showProgress();
			app.sdk.setHandler(tradeHandler);
			app.sdk.queryEntrustFee(wtfx, zqdm, wtjg, wtsl, scdm, moneyType, jylb, dqgj);
		}
		else{
			AppLog.error("TradeBuySell_SendOrder_Base", "zqdm==null");
		}
	
	}
	
	protected void sendModifyRequest() {
		AppLog.debug("TradeBuySell_SendOrder_Base", "sendChangeRequest");
		String zqdm = codeEdit.getText().toString();	
		
		String wtbh =new String();
		// Looks for the order number under the key 委托编号. An entry with an empty key met before
		// that one stops the method with a toast. If the key is absent, wtbh stays empty.
		Iterator iter = detailData.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();
			String k = entry.getKey().toString();
			String v = entry.getValue().toString();
			if(k.length() > 0) {
				if (k.compareTo("委托编号") == 0) { 
						wtbh = v;
					AppLog.debug("TradeBuySell_SendOrder_Base", "wtbh = " + wtbh);
					break;
				}
			}
			else {
				AppLog.error("TradeBuySell_SendOrder_Base", "wtbh is null!");
				ToastUtil.show(context, "委托编号不正确！");
				return;
			}
		}
		
		int wtfx = 1;
		if (tradeMode == 2) wtfx = 2;
		String wtjg = priceEdit.getText().toString();
		if(selectedTradeType == 1)
			   wtjg ="0";
		int wtsl = Integer.parseInt( amountEdit.getText().toString());
        AppLog.debug("TradeBuySell_SendOrder_Base", "price: " + wtjg + " qty: " + amountEdit.getText().toString());
		// The market code comes from extendData under 市场代码, not from marketCode.
		int scdm = Integer.valueOf(extendData.get("市场代码").toString());
		
		progressShowing = true;
		showProgress();
		app.sdk.setHandler(tradeHandler);
		
        AppLog.debug("TradeBuySell_SendOrder_Base", "Chanege---- ZJZH = " + app.tradeSessionHelper.fundAccount);
		// The reply arrives as arg1 31 and shows the modify result.
		app.sdk.modifyOrder(wtbh, zqdm, wtjg, wtsl, wtfx, scdm);
	}
	
	public void showBackButton() {
		if (backButton == null) {
		    // 3、4 为 TradeBuySellActivity 的页面模式，11 为 TradeKeepActivity 的页面模式
		    if (pageMode == 3
		          ||pageMode == 4
		          ||pageMode == 11
		        ) {
			// Bound and shown only once, on the first call from one of the listed page modes.
			backButton = (Button)findViewById(R.id.button_back);
			backButton.setOnClickListener(backListener);
			backButton.setVisibility(View.VISIBLE);
		   }
		}
	}
	
	public void showModifyMode() {
		if (commitButton == null) {
			commitButton = (Button)findViewById(R.id.button_commit);
		}
		commitButton.setText("改  单");
	}
	
	@Override
	protected boolean verifyPassword(View v) {
		EditText passwordEdit = (EditText)v.findViewById(R.id.edit_password);
		// The password is cached in both places. showEntrustConfirm later skips the dialog when
		// the session password is not empty.
		app.tradePassword = passwordEdit.getText().toString();
		app.tradeSessionHelper.password = passwordEdit.getText().toString();
		// Sending straight after storing the password means the order uses the values confirmed in
		// the dialog.
		sendOrder();
		return true;
	}
	
	protected boolean validateInput() {
		boolean valid = true;
		float wtjg = 0.0f;
		long wtsl = 0;

		String zqdm = codeEdit.getText().toString();
		// A code shorter than codeLength is rejected. A longer one passes, though codeWatcher
		// normally caps it.
		if (zqdm.length() < codeLength) {
			AppLog.error("TradeBuySell_SendOrder_Base", "SendRequest->zqdm<5");
			ToastUtil.show(context, "证券代码不正确！");
			codeEdit.requestFocusFromTouch();
			valid = false;
		}
		else {

			String price = priceEdit.getText().toString();
			// The price is checked only when the type needs one. An unparsable price leaves wtjg
			// at 0, so "abc" is rejected by the finally block.
			if(tradeConfig.tradeTypes.get(tradeTypeSpinner.getSelectedItemPosition()).code != 1){
				try {
				    wtjg = Float.valueOf(price);
			    } catch (NumberFormatException e) {
			    	e.printStackTrace();
			    } finally {
			    	if (price.length() <= 0 || wtjg <= 0) {
			    		AppLog.error("TradeBuySell_SendOrder_Base", "SendRequest->wtjg<=0");
			    		ToastUtil.show(context, "价格不正确！");
			    		priceEdit.requestFocusFromTouch();
			    		return false;
			    	}
			    }
			}
			String amount = amountEdit.getText().toString();
	        try{
		       // The amount must parse and be above 0. A parse failure leaves wtsl at 0, which the
		       // finally block rejects.
		       wtsl = Long.valueOf(amount);
	         } catch (NumberFormatException e) {
		         e.printStackTrace();
	         } finally {
		          if (amount.length() <= 0 || wtsl <= 0) {
			          AppLog.error("TradeBuySell_SendOrder_Base", "SendRequest->wtsl<=0");
		              ToastUtil.show(context, "数量不正确！");
		              amountEdit.requestFocusFromTouch();
		              return false;
		          }
	         }
		}
		return valid;
	}
	
	public void initFromModifyOrder() {
		AppLog.debug("TradeBuySell_SendOrder_Base", "initFromModifyOrder");
		// Both maps must hold data, or nothing is prefilled and only an error is logged.
		if (detailData != null && detailData.size() > 0) {
			if(extendData == null || extendData.size() <= 0) {
				AppLog.error("TradeBuySell_SendOrder_Base", "initFromModifyOrder : mListExtendData==null || mListExtendData()<=0");
			}
			else{
				
				// Set before any field is written, so replies and resets treat the form as a
				// modify form and keep its locked fields and price.
				fromModifyOrder = true;
				clearForm();
				showModifyMode();
				String zqdm = detailData.get("证券代码");
				codeEdit.setText(zqdm);
				
				
				// The code of an existing order cannot be changed.
				codeEdit.setEnabled(false);
				codeEdit.setFocusable(false);
				codeEdit.setFocusableInTouchMode(false);
				codeEdit.clearFocus();
				
				// The quote is queried only for a code of exactly codeLength digits.
				if (zqdm.length() == codeLength) {
					queryQuote(zqdm);
				}
				
				// The price is first read under the name that tradeNamesById gives for id 39. It
				// is replaced further down by "-" or by the 委托价格 value.
				String wtjg = detailData.get(app.tradeNamesById.get(39));
				priceEdit.setText(wtjg);
				
				
				String wtsl = detailData.get("委托数量");
				amountEdit.setText(wtsl);
				// The trade type is matched by comparing its code with 交易盘别. With no match, the
				// spinner keeps its current selection. An empty value selects position 0.
				String strTemp = extendData.get("交易盘别");	
				
				int jylb = 0;
				if(strTemp != null && strTemp.length() > 0){
					jylb = Integer.parseInt(strTemp);
					AppLog.debug("TradeBuySell_SendOrder_Base", "jypb = " + strTemp);
					for(int i = 0; i < tradeConfig.tradeTypes.size(); ++i) {
						if (strTemp.compareTo(""+tradeConfig.tradeTypes.get(i).code) == 0) {
							tradeTypeSpinner.setSelection(i);
							break;
						}
					}
				}
				else{
					AppLog.error("TradeBuySell_SendOrder_Base", "no jypb!");
					tradeTypeSpinner.setSelection(0);
				}
				// The type and its help are locked, as the code is, for an existing order.
				tradeTypeSpinner.setEnabled(false);
				helpButton.setEnabled(false);
				// The hook runs after the code, price, amount and type are written, but before the
				// price field is enabled or disabled for the type.
				onAfterPrefill();
				// An order of the no-price type shows "-" and locks the price controls.
				if (jylb == 1) {
					priceEdit.setText("-");
					priceEdit.setEnabled(false);
					priceEdit.clearFocus();
					priceEdit.setFocusable(false);
					priceEdit.setFocusableInTouchMode(false);	
					priceMinusButton.setEnabled(false);
					pricePlusButton.setEnabled(false);
				}else{
				    String price = detailData.get("委托价格");
				    priceEdit.setText(price);
				    priceEdit.setEnabled(true);
				    priceEdit.setFocusable(true);
				    priceEdit.setFocusableInTouchMode(true);	
				    priceMinusButton.setEnabled(true);
				    pricePlusButton.setEnabled(true);
				}
			}
		}
		else {
			AppLog.error("TradeBuySell_SendOrder_Base", "initFromModifyOrder : mListDetailData==null || mListDetailData.size()<=0");
		}
	}
	
	public void initFromKeepStock() {
		AppLog.debug("TradeBuySell_SendOrder_Base", "initFromKeepStock");
		if (detailData != null && detailData.size() > 0) {
			fromStockKeep = true;
			clearForm();
			// Prefills a sell of a held stock, using the same detailData map.
			String zqdm = detailData.get("证券代码");
			codeEdit.setText(zqdm);
			
			// The quote is queried only for a code of exactly codeLength digits.
			if (zqdm.length() == codeLength) {
				queryQuote(zqdm);
			}
			
			String kysl = detailData.get("可用数量");
			// The amount defaults to the available quantity. It is set with amountWatcher
			// detached, so no amount tip appears, and fromStockKeep keeps the stock reply from
			// zeroing it.
			amountEdit.removeTextChangedListener(amountWatcher);
			amountEdit.setText(kysl);
			amountEdit.addTextChangedListener(amountWatcher);
			
			// Unlike the modify path, the trade type and help stay usable here.
			onAfterPrefill();
			tradeTypeSpinner.setEnabled(true);
			helpButton.setEnabled(true);	
		}
		else {
			AppLog.error("TradeBuySell_SendOrder_Base", "initFromKeepStock : mListDetailData==null || mListDetailData.size()<=0");
		}
	}
	
	 int getPriceStep(int price) {
		// Returns 0 when the price matches no band, and priceWatcher then shows "0.0".
		int step = 0;
		String zqdm = codeEdit.getText().toString();		
		
			if (!SpecialCodeRegistry.isValidCode(zqdm)) {
				for(int i = 0; i < priceBreakpoints.length; ++i) {
					if(price < priceBreakpoints[i]) {
						step = priceSteps[i];
						break;
					}
				}
			}
			else{
				// Codes that SpecialCodeRegistry accepts use a fixed tick of 500 (0.05) at every
				// price.
				step=500;
			}
			return step;
	}
	
	/**
	 * Moves a price scaled by 10000 one tick up or down, then floors the result to a multiple of
	 * that tick. Up matches the first band with price < breakpoint, down the first with price - 1
	 * (the price without the callers' +1) <= breakpoint, so 20.000 steps down by the 0.02 tick.
	 * Example: 0.285 arrives as 2851. Up adds 50 to give 2901, floored to 2900
	 * (0.290). Down subtracts 50 to give 2801, floored to 2800 (0.280). When no band matches, step
	 * stays 0 and the price comes back unchanged.
	 */
	int adjustPrice(int price, boolean plus) {
		int step = 0;
		String zqdm = codeEdit.getText().toString();
		
		if (plus) {
			// priceSteps and priceBreakpoints have the same length, so indexing both by i is safe.
			if (!SpecialCodeRegistry.isValidCode(zqdm)) {
		       for(int i = 0; i < priceSteps.length; ++i) {
				if(price < priceBreakpoints[i]) {
					step = priceSteps[i];
					price += step;
					break;
				}
			  }
			}
			else{
				// Special codes move by 500 and are floored to a multiple of 500. For example,
				// 1.2301 rises to 1.2801, then floors to 1.2500.
				step=500;
				price += step;
			}
		}
		else {
			if (!SpecialCodeRegistry.isValidCode(zqdm)) {
				for(int i = 0; i < priceBreakpoints.length; ++i) {
					if(price - 1 <= priceBreakpoints[i]) {
						step = priceSteps[i];
						price -= step;
						break;
					}
				}
			}
			else{
				step=500;
				price -= step;
			}
		}
		// Flooring drops the +1 that the callers added. For example, the floor in 1201 / 10 * 10
		// gives 1200.
		int num = price;
		if (step > 0) {
			num = step * (price / step);
		}
		return num;
	}
	
	OnKeyListener enterKeyListener = new OnKeyListener() {
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			boolean result = false;
			// Acting only on key release runs the padding once per Enter press.
			if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
				// Returning true consumes the Enter key only when the code was padded.
				result = padStockCode();
			}
			return result;
		}
	};
	
	/**
	 * Left-pads a numeric code shorter than codeLength to codeLength digits, e.g. "700" becomes
	 * "00700". That edit reaches codeLength characters, so it triggers the quote query through
	 * codeWatcher.
	 * Returns true only when it padded, which consumes the Enter key.
	 */
	private boolean padStockCode() {
		boolean result = false;
    	String str = codeEdit.getText().toString();
		AppLog.debug("TradeBuySell_SendOrder_Base", "OnKeyListener 1, code = enter, str = " + str);
		if (str.length() < codeLength && str.length() >0) {
			String padStr = "";
			int code = 0;
			try {
			    // A non-numeric code still runs the finally block, but the method returns before
			    // the text is set, so the code stays as typed.
			    code = Integer.parseInt(str);
			}
			catch (NumberFormatException e) {
			    e.printStackTrace();
			    return result;
			}
			finally {
			    padStr = String.valueOf(code);
			    // The pattern is codeLength zeros taken from six, so codeLength can be at most 6.
			    // For example, 5 gives "00000" and 6 gives "000000".
			    DecimalFormat df = new DecimalFormat("000000".substring(6 - codeLength));
			    padStr = df.format(code);
			}
			codeEdit.setText(padStr);
			
			AppLog.debug("TradeBuySell_SendOrder_Base", "OnKeyListener 2, code = enter, str = " + padStr);
			result = true;
		}
		return result;
	}
	
	View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View view, boolean hasFocus) {
			// Leaving the code field pads a short numeric code, just as Enter does.
			if (!hasFocus) {
				padStockCode();
			}
		}
		
	};
	
	public void loadConfig() {
		tradeConfig = app.sdkHelper.loadOrderSettings();
		
		// Copied into the static field, so every instance of this form shares it.
		priceMode = QLMobile.priceMode;
		AppLog.debug("TradeBuySell_SendOrder_Base", "initConfig--->PRICE_MODE = " + priceMode);
	}
	
	private void showAvailNumTip() {
		// The tip is enabled by hkQtyRemind in the order settings.
		if (!tradeConfig.hkQtyRemind) {
			AppLog.debug("TradeBuySell_SendOrder_Base", "showAvailNumTip--->return 1");
			return;
		}
		
		// 输入可用数量
		long iAvailNum = 0;
		// An unparsable usable amount, such as "-" for the no-price type, counts as 0, so any
		// positive amount raises the warning.
		try {
			iAvailNum = Long.parseLong(usableNumText.getText().toString());
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		// 获取委托数量
		long iEntrustNum = 0;
		try {
			iEntrustNum = Long.parseLong(amountEdit.getText().toString());
		}
		catch (Exception e){
			e.printStackTrace();
		}
		// 比较
		if (iEntrustNum <= iAvailNum) {
			AppLog.debug("TradeBuySell_SendOrder_Base", "showAvailNumTip--->return 3");
			return;
		}
		
		// Opens a non-cancellable warning over myMainHost. Continuing keeps the amount, and going
		// back sets it to 0. That edit runs amountWatcher again, but 0 is not above the usable
		// amount, so no second dialog appears.
		String strTemp = new String();
	    strTemp += "您的委托订单可能存在如下问题\n";
	    strTemp += "委托数量：" + iEntrustNum + "\n";
		if(tradeMode == 1) {
		    strTemp += "可买数量：" + iAvailNum + "\n";
			strTemp += "您的委托数量可能大于您的可买数量\n是否继续委托？";
		}
		else if(tradeMode == 2) {
			strTemp += "可卖数量：" + iAvailNum + "\n";
			strTemp += "您的委托数量可能大于您的可卖数量\n是否继续委托？";
		}
		
		// 弹出确认对话框
		new AlertDialog.Builder(app.myMainHost)
		    .setTitle("提示")
		    .setMessage(strTemp)
	        .setCancelable(false)
	        .setPositiveButton("继续",new DialogInterface.OnClickListener(){// 显示确定按钮
			   @Override
			   public void onClick(DialogInterface dialog, int which) { }
			})
			.setNegativeButton("返回",new DialogInterface.OnClickListener(){// 显示取消按钮
			    @Override
				public void onClick(DialogInterface dialog, int which) {
			    	// 输入数量置0
			        amountEdit.setText("0");
				}
		    }).show();
	}
	
	private void showTurnoverTip() {
		// Enabled by hkAmountRemind in the order settings.
		if (!tradeConfig.hkAmountRemind) {
			AppLog.debug("TradeBuySell_SendOrder_Base", "showCJJE--->return 1");
			return;
		}
		
		// 输入委托价格
		double iWtjg = 0;
		// Unparsable fields count as 0. For example, price 0.285 with amount 2000 gives a turnover
		// of 570.
		try {
			iWtjg = Double.parseDouble(priceEdit.getText().toString());
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		// 获取委托数量
		double iWtsl = 0;
		try {
			iWtsl = Double.parseDouble(amountEdit.getText().toString());
		}
		catch (Exception e){
			e.printStackTrace();
		}
		// 计算成交金额
		double je = iWtjg * iWtsl;
		// A turnover below 1, such as an empty amount, stops the method early.
		if (je < 1) {
			return;
		}
		
		DecimalFormat df = new DecimalFormat("#.000");
		df.format(je);
	}
	
	/**
	 * Set when the trade reply supplied any of the latest price, bid or ask. While it is set,
	 * quoteHandler leaves those prices and the default order price alone. The three strings hold
	 * the last trade-side prices.
	 */
	boolean priceFromTrade=false ;
	String nowPriceStr=new String ();
	String buy1PriceStr =new String () ;
	String sell1PriceStr=new String ();
	
	private void showEntrustConfirm() {
		// A second 1145, such as the fee reply racing the fallback timer, is ignored while the
		// dialog is open.
		if (popupShowing) {
			AppLog.error("TradeBuySell_SendOrder_Base", "popupEntrustInfoDlg--->EntrustInfo Popuped");
			return;
		}
		
		popupShowing=true;
		// 构建对话框
		
		StringBuilder msgBuilder = new StringBuilder();
		// The account line uses the session fund account when tradeGroupAccount is 1, and the
		// login account otherwise.
		String strTmp= new String();
		
		// 资金帐号
		if(app.tradeGroupAccount == 1)
		    strTmp += "资金帐号：" + app.tradeSessionHelper.fundAccount + "\n";
		else
			strTmp += "资金帐号：" + app.tradeLoginAccount + "\n";
			
		// 证券代码
	      strTmp += "证券代码：" + codeEdit.getText().toString() + "\n";
		      
		  	// 证券名称
	      strTmp += "证券名称：" + stockNameText.getText().toString() + "\n";
		    
		   // 交易类别
		   if(tradeMode== 2)
	          strTmp += "交易类别：卖出\n";
		   else{
			   strTmp += "交易类别：买入\n";
		   }
		   
		 // 交易盘别
		   for(int i = 0; i < tradeConfig.tradeTypes.size(); ++i) {
					// The type name is found by matching selectedTradeType against the config
					// codes. No line is added when no code matches.
					if(selectedTradeType == tradeConfig.tradeTypes.get(i).code) {
					    strTmp += "交易盘别："+ tradeConfig.tradeTypes.get(i).name+ "\n";
						break;
				    }
			    }

		   //委托价格		   
		   if(tradeMode== 2)
	          strTmp += "卖出价格：" +priceEdit.getText().toString() + "\n";
		   else
			   strTmp += "买入价格：" +priceEdit.getText().toString() + "\n";			 
			  // 委托数量
		   if(tradeMode== 2)
	          strTmp += "卖出数量：" +amountEdit.getText().toString() + " 股\n";
		   else
			   strTmp += "买入数量：" +amountEdit.getText().toString() + " 股\n";	
		   
		    // Fees are listed only when the fee query ran, and not for the no-price type. The
		    // disclaimer line appears only when there is at least one fee.
		    if(tradeConfig.showHkFee && tradeConfig.tradeTypes.get(tradeTypeSpinner.getSelectedItemPosition()).code != 1){
		    	for(FeeItem fi : feeList) {
		    		strTmp += fi.name + ": ";
		    		strTmp += fi.value + "\n";
		    	}
		        if (feeList.size()>0)
		            strTmp+="(费用仅供参考)\n" ;
		    }

			
			if (fromModifyOrder) 
				strTmp += "\n您确认要改单吗？";
			else
				strTmp += "\n您确认要委托吗？";

		msgBuilder.append(strTmp);
			 
		strTmp = "委托确认";
		if (fromModifyOrder) strTmp = "改单确认";
		
		// The title and last line switch between confirming a new order and confirming a modify.
		confirmDialog = new AlertDialog.Builder(app.myMainHost)
		    .setTitle(strTmp)
		    .setMessage(msgBuilder.toString())
		    // only the buttons close it: Back would leave popupShowing set and refuse every later order
		    .setCancelable(false)
	        .setPositiveButton("确定",new DialogInterface.OnClickListener(){// 显示确定按钮
				@Override
				public void onClick(DialogInterface dialog, int which) {
					AppLog.debug("TradeBuySell_SendOrder_Base", "NeedPasswordConfirm = "
							+ app.passwordCommit + " PasswordFirstPopup = "+app.passwordFirstPopup);
					// riskConfirmMode 0 sends at once. Otherwise the order is also sent at once
					// when passwordCommit is off and either the password dialog is not forced
					// first or a session password is already cached. In every other case the
					// password dialog leads to verifyPassword, which sends the order.
					if (app.tradeSessionHelper.riskConfirmMode == 0)
						sendOrder();
					else if (!app.passwordCommit && (!app.passwordFirstPopup
							|| !TextUtils.isEmpty(app.tradeSessionHelper.password)))
					    sendOrder();
					else { 
						// The password dialog is shown over myMainHost instead of the
						// hkBuySellScreen set in the constructor.
						dialogActivity=app.myMainHost;
						showPasswordDialog();
					}
										
				    // Cleared after the choice is made, so the next commit can open the dialog
				    // again.
				    popupShowing =false ;
				}
			}).setNegativeButton("取消",new DialogInterface.OnClickListener() {// 显示取消按钮
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
					// Cancelling also closes any progress left from the fee query.
					popupShowing =false ;
					dismissProgress();
				}
			}).create(); // 创建AlertDialog对象					 
		confirmDialog.show();
		
	}
	
	@Override
	protected void handleResultMessage(Message msg) {
		super.handleResultMessage(msg);
		
		// A new-order failure whose message text contains 密码错误 clears the cached session password.
		// The next confirmation then asks for the password again instead of reusing it.
		if (msg.arg1 == 32 && msg.toString().contains("密码错误")) {
			app.tradeSessionHelper.password = "";
		}
	}
	
}
