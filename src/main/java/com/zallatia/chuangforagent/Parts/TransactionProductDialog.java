package com.zallatia.chuangforagent.Parts;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallatia.chuangforagent.Business.BuyGiftManager;
import com.zallatia.chuangforagent.Business.BuyGiftReturnManager;
import com.zallatia.chuangforagent.ClickListener.NoDoubleClickListener_DialogInterface;
import com.zallatia.chuangforagent.ClickListener.NoDoubleClickListener_View;
import com.zallatia.chuangforagent.Common.AlertDialogHelper;
import com.zallatia.chuangforagent.Common.ConvertHelper;
import com.zallatia.chuangforagent.Common.DatabaseHelper;
import com.zallatia.chuangforagent.Common.DateTimeHelper;
import com.zallatia.chuangforagent.Common.DefaultConstant;
import com.zallatia.chuangforagent.Common.MathHelper;
import com.zallatia.chuangforagent.Common.ProductManager;
import com.zallatia.chuangforagent.Common.SoftInputHelper;
import com.zallatia.chuangforagent.CustomControls.EditTextExtend;
import com.zallatia.chuangforagent.R;
import com.zallatia.chuangforagent.ScanDevice.ScanDeviceHelper;
import com.zallatia.chuangforagent.SwipeList.BuyGiftProductModel;
import com.zallatia.chuangforagent.SwipeList.TransactionSwipeModel;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * The whole dialog is built, shown and filled inside the constructor, so creating an instance is
 * enough to display it; results come back only through the OnDialogClickListener passed in.
 */
public class TransactionProductDialog extends DialogBase
{
	/**
	 * Kept so the nested picker and message dialogs opened from myOnClickListener can be built
	 * after the constructor returns.
	 */
	private Context _context;
	
	/**
	 * Read from the Bundle; the product ID is spliced into every package, promotion, price and
	 * stock query, so it must be set before the package list is loaded.
	 */
	private String _productID;
	private String _productName;
	private String _warehouseID;
	/**
	 * May be null or empty; client-specific prices, promotions and client-type lookups are applied
	 * only when it is non-empty.
	 */
	private String _clientID;
	/**
	 * Production dates passed in by the caller; when non-empty they force the matching date row
	 * visible and prefill it, whatever the PrintPDAndShelfLife setting says.
	 */
	private String _productionDate;
	private String _returnProductionDate;
	
	/**
	 * Status indexes point into DefaultConstant.PRODUCT_STATUS_ARRARY; each setter below writes
	 * the index and shows that array entry as the status label.
	 */
	private int _sellStatusIndex;
	private int _returnStatusIndex;
	private int _exchangeOutStatusIndex;
	private int _exchangeInStatusIndex;
	/**
	 * Package indexes point into _packageList, whose rows are ordered by coefficient from largest
	 * to smallest, so index 0 is the biggest package and the last index the smallest.
	 */
	private int _sellPackageIndex;
	private int _returnPackageIndex;
	private int _exchangePackageIndex;
	
	/**
	 * One map per active package with keys Name, MPacID, Coefficient, Price, Price1,
	 * PriceChangeDate and Specification; Price and PriceChangeDate may be replaced in the
	 * constructor by promotion or client prices.
	 */
	private List<HashMap<String, String>> _packageList;
	
	/**
	 * Set by setSellPackage; the sell checks multiply the entered count by it to get base units,
	 * e.g. coefficient 12 and count 2 give 24 units.
	 */
	private int _sellCoefficient;//系数
	/**
	 * Set by setSellStatus from ProductManager.getQuantity for the current sell status and
	 * warehouse; compared with base units only when negative inventory is not allowed.
	 */
	private int _sellAvailableCount;//销售库存
	/**
	 * Written by setExchangePackage and setExchangeOutStatus; the exchange stock check compares
	 * coefficient × count with the available count of the outgoing status.
	 */
	private int _exchangeCoefficient;//系数
	private int _exchangeAvailableCount;//换货出库存
	/**
	 * Written by setReturnPackage; returns have no stock check, so it is used only for the
	 * whole-unit checks.
	 */
	private int _returnCoefficient;//系数
	
	/**
	 * Loaded by setSellStatus and setReturnStatus; "0", "0%" or "0元" locks the price field, a
	 * value ending in % lowers the floor price by that percentage, and any other value is a yuan
	 * amount subtracted in getMinPrice.
	 */
	private String _appSetPrice;//销售单价的设置
	private String _appSetReturnPrice;//退货单价的设置
	
	/**
	 * Holds the buy-gift rule for the current sell package, status and client; its entries are
	 * read by the stock check and copied into the model on OK.
	 */
	private BuyGiftManager _buyGiftManager=new BuyGiftManager();
	
	/**
	 * Holds the return-side buy-gift rule for the current return package, status and client; it is
	 * rebuilt whenever the return package or status changes.
	 */
	private BuyGiftReturnManager _buyGiftReturnManager=new BuyGiftReturnManager();
	
	/**
	 * 声明控件
	 */
	protected AlertDialog alertDialog;
	private TextView tvSellStock;
	private TextView tvSellUnit;
	private TextView tvSellError;
	private TextView tvSellProductStatus;
	private TextView tvSellProductUnit;
	private TextView tvSellGiftUnit;
	private EditText etSellCount;
	private EditTextExtend eteSellCount;
	private EditText etSellGiftCount;
	private EditTextExtend eteSellGiftCount;
	private EditText etSellPrice;
	private EditTextExtend eteSellPrice;
	private TextView tvBuyGiftTitle;
	private LinearLayout llBuyGift;//买赠
	private TextView tvBuyGift;//买赠
	private LinearLayout llProductionDate;
	private TextView tvProductionDate;
	
	private LinearLayout llReturnProductionDate;
	private TextView tvReturnProductionDate;
	
	private TextView tvExchangeStock;
	private TextView tvExchangeError;
	private TextView tvExchangeOutProductStatus;
	private TextView tvExchangeInProductStatus;
	private TextView tvExchangeProductUnit;
	private EditText etExchangeCount;
	private TextView tvReturnStock;
	private TextView tvReturnUnit;
	private TextView tvReturnError;
	private TextView tvReturnProductStatus;
	private TextView tvReturnProductUnit;
	private TextView tvReturnGiftUnit;
	private EditText etReturnCount;
	private EditTextExtend eteReturnCount;
	private EditText etReturnGiftCount;
	private EditTextExtend eteReturnGiftCount;
	private EditText etReturnPrice;
	private EditTextExtend eteReturnPrice;
	private TextView tvBuyGiftReturnTitle;
	private LinearLayout llBuyGiftReturn;//买赠退
	private TextView tvBuyGiftReturn;//买赠退
	
	/**
	 * True when the Product table has a row with IsAssets = 1 for this product; such products keep
	 * sell and return status at index 0 and their status pickers do nothing.
	 */
	boolean isAssest = false;
	
	/**
	 * Read once when the dialog is created: "0" leaves the package price, "1" loads the last price
	 * charged to this client, and "2" loads it only if charged after the package's PriceChangeDate
	 * (see setRemberPrice).
	 */
	private String _lastWholesaleSellPriceType = DatabaseHelper.getInstance().getSettingValueToDefault("LastWholesaleSellPriceType", "0");//记住批发销售价的方式
	private String _lastWholesaleReturnPriceType = DatabaseHelper.getInstance().getSettingValueToDefault("LastWholesaleReturnPriceType", "0");//记住批发退货价的方式
	
	/**
	 * Convenience form without the skip button; it delegates with isShowNext false.
	 */
	public TransactionProductDialog(Context context, Bundle ob,OnDialogClickListener onDialogClickListener){
		this(context, ob, onDialogClickListener,false);
	}
	
	/**
	 * The Bundle supplies IDs, optional package IDs, statuses and default counts and prices; every
	 * missing number defaults to -1, which later means "not given".
	 */
	public TransactionProductDialog(Context context, Bundle ob,OnDialogClickListener onDialogClickListener,boolean isShowNext){
		
		this._context = context;
		this._productID = ob.getString("ProductID");
		this._productName = ob.getString("ProductName");
		this._warehouseID = ob.getString("WarehouseID");
		this._clientID = ob.getString("ClientID");
		this._productionDate=ob.getString("ProductionDate");
		this._returnProductionDate=ob.getString("ReturnProductionDate");

		
		// "".split(",") yields a single empty string, so a length of 1 with an empty first item
		// means the key was absent or empty; the check then falls back to PackageID, and a comma
		// list produces more than one item.
		String[] sellPackageIDArray = ob.getString("SellPackageID", "").split(",");//如果是有销售包装，则根据销售包装设置初始单位
		if (sellPackageIDArray.length == 1 && sellPackageIDArray[0].equals("")){
			sellPackageIDArray = ob.getString("PackageID", "").split(",");//如果没有有销售包装，则根据价格包装设置初始单位
		}
		
		String[] exchangeOutPackageIDArray = ob.getString("ExchangePackageID", "").split(",");//如果是有换货包装，则根据换货包装设置初始单位
		if (exchangeOutPackageIDArray.length == 1 && exchangeOutPackageIDArray[0].equals("")){
			exchangeOutPackageIDArray = ob.getString("PackageID", "").split(",");//如果没有换货包装，则根据价格包装设置初始单位
		}
		
		String[] returnPackageIDArray = ob.getString("ReturnPackageID", "").split(",");//如果是有退货包装，则根据退货包装设置初始单位
		if (returnPackageIDArray.length == 1 && returnPackageIDArray[0].equals("")){
			returnPackageIDArray = ob.getString("PackageID", "").split(",");//如果没有退货包装，则根据价格包装设置初始单位
		}

		// Counts Product rows with IsAssets = 1 for this product; any positive count marks it as
		// an asset.
		isAssest = DatabaseHelper.getInstance().getCountToAgency("Product","IsAssets = 1 and MProID = '" + this._productID + "'") > 0;
		
		// Assets ignore the Bundle and use status index 0 for both sell and return; exchange
		// statuses still come from the Bundle.
		if(isAssest){
			this._sellStatusIndex=0;
			this._returnStatusIndex=0;
		}else{
			this._sellStatusIndex=ob.getInt("SellProductStatus", 0);
			
			// When the Bundle has no ReturnProductStatus the ReturnProductStatus setting is used,
			// with "1" as its default, parsed to an index.
			this._returnStatusIndex=ob.getInt("ReturnProductStatus",Integer.parseInt(DatabaseHelper.getInstance().getSettingValueToDefault("ReturnProductStatus", "1")));
			
		}
		
		this._exchangeOutStatusIndex=ob.getInt("ExchangeOutProductStatus", 0);
		// The incoming status defaults to 1 while the outgoing one defaults to 0, so the two
		// differ and pass the rule that they must not be equal.
		this._exchangeInStatusIndex=ob.getInt("ExchangeInProductStatus", 1);
		
		
		// Prices are rounded to 4 decimals and counts to 2, the same precision the input filter in
		// setTextChangedListener accepts; -1 stays -1 and marks the value as absent.
		double defaultSellPrice=MathHelper.round(ob.getDouble("SellPrice", -1), 4);
		double defaultSellCount=MathHelper.round(ob.getDouble("SellCount", -1), 2);
		double defaultSellGiftCount=MathHelper.round(ob.getDouble("SellGiftCount",-1), 2);
		double defaultExchangeCount=MathHelper.round(ob.getDouble("ExchangeCount" , -1), 2);
		double defaultReturnPrice=MathHelper.round(ob.getDouble("ReturnPrice", -1), 4);
		double defaultReturnCount=MathHelper.round(ob.getDouble("ReturnCount", -1), 2);
		double defaultReturnGiftCount=MathHelper.round(ob.getDouble("ReturnGiftCount",-1), 2);
		
		// An explicit exchange count of 0 resets both exchange statuses to the 0 and 1 defaults,
		// discarding any statuses passed in.
		if(defaultExchangeCount == 0){
			this._exchangeOutStatusIndex=0;
			this._exchangeInStatusIndex=1;
		}
		
		
		_sellPackageIndex = 0;
		_returnPackageIndex = 0;
		_exchangePackageIndex = 0;
		
		// Today's date plus midnight; each promotion query keeps only rows whose DateStart is not
		// after and DateEnd not before this moment.
		String date = DateTimeHelper.getDateString()+ " 00:00:00";
		
		List<HashMap<String, String>> proPromotionList = DatabaseHelper.getInstance().getListToAgency("select MProID,ED,Price from ProductPromotion where MProID = '" + _productID + "'" +" AND DateStart <= '" + date + "' AND DateEnd >= '" + date + "';");
		List<HashMap<String, String>> proClientPromotionList = DatabaseHelper.getInstance().getListToAgency("select MProID,ED,Price from ProductClientPromotion where MProID = '" + _productID+"' AND DCliID='"+_clientID + "'" +" AND DateStart <= '" + date + "' AND DateEnd >= '" + date + "';");
		List<HashMap<String, String>> proClientTypePromotionList=null;
		// The client-type promotion needs the client's DClTID, so it is queried only when a client
		// ID is present; the type comes from the first Client row returned.
		if(_clientID!=null&&_clientID.length()>0) {
			List<HashMap<String, String>> currClientList = DatabaseHelper.getInstance().getListToUser("select DClTID from Client where DCliID = '" + _clientID + "';");
			String clientTypeID = currClientList.get(0).get("DClTID");
			proClientTypePromotionList = DatabaseHelper.getInstance().getListToAgency("select MProID,ED,Price from ProductClientTypePromotion where MProID = '" + _productID+"' AND DClTID='"+clientTypeID+"' AND DateStart <= '" + date + "' AND DateEnd >= '" + date + "';");
		}
		
		// Only packages with Status = 1 are loaded, ordered by Coefficient descending, which fixes
		// the meaning of the first and last index used by the unit selection below.
		_packageList = DatabaseHelper.getInstance().getListToAgency("SELECT Unit.Name,Package.MPacID,Package.Coefficient,Package.Price,Package.Price1,Package.PriceChangeDate,Package.Specification FROM Package INNER JOIN Unit ON Package.MUniID = Unit.MUniID " +
				"WHERE (Package.Status = 1 AND Package.MProID = '" + this._productID + "') ORDER BY Package.Coefficient DESC;");
		// Each package row first gets its effective price and then is tested as the starting sell,
		// exchange and return package.
		for (int i=0; i < _packageList.size(); i++){

			if(_clientID!=null&&_clientID.length()>0) {
				// Precedence is client promotion, then client-type promotion, then product
				// promotion, each used only when exactly one row matched; the promotion price is
				// per base unit, so it is multiplied by the coefficient, e.g. 2.5 × 12 gives 30
				// for a 12-unit package, and the promotion's ED becomes PriceChangeDate.
				if (proClientPromotionList != null && proClientPromotionList.size() == 1) {
					double dbPrice = Double.parseDouble(proClientPromotionList.get(0).get("Price"));
					int dbCoefficient = Integer.parseInt(_packageList.get(i).get("Coefficient"));
					_packageList.get(i).put("Price", ConvertHelper.removeZeroValue(dbPrice * dbCoefficient));
					_packageList.get(i).put("PriceChangeDate", proClientPromotionList.get(0).get("ED"));
				} else if (proClientTypePromotionList != null && proClientTypePromotionList.size() == 1) {
					double dbPrice = Double.parseDouble(proClientTypePromotionList.get(0).get("Price"));
					int dbCoefficient = Integer.parseInt(_packageList.get(i).get("Coefficient"));
					_packageList.get(i).put("Price", ConvertHelper.removeZeroValue(dbPrice * dbCoefficient));
					_packageList.get(i).put("PriceChangeDate", proClientTypePromotionList.get(0).get("ED"));
				} else if (proPromotionList != null && proPromotionList.size() == 1) {
					double dbPrice = Double.parseDouble(proPromotionList.get(0).get("Price"));
					int dbCoefficient = Integer.parseInt(_packageList.get(i).get("Coefficient"));
					_packageList.get(i).put("Price", ConvertHelper.removeZeroValue(dbPrice * dbCoefficient));
					_packageList.get(i).put("PriceChangeDate", proPromotionList.get(0).get("ED"));
				} else {
					List<HashMap<String, String>> clientPriceList = DatabaseHelper.getInstance().getListToAgency("SELECT Price,PriceChangeDate FROM PackageClientPrice " +
							"WHERE MPacID = '" + _packageList.get(i).get("MPacID") + "' " +
							"AND DCliID = '" + _clientID + "';");
					if (clientPriceList.size() == 1) {
						_packageList.get(i).put("Price", clientPriceList.get(0).get("Price"));
						_packageList.get(i).put("PriceChangeDate", clientPriceList.get(0).get("PriceChangeDate"));
					} else {
						List<HashMap<String, String>> clientUserList = DatabaseHelper.getInstance().getListToUser("select DClTID from Client where DCliID = '" + _clientID + "';");
						String clientTypeID = clientUserList.get(0).get("DClTID");

						List<HashMap<String, String>> clientTypePriceList = DatabaseHelper.getInstance().getListToAgency("SELECT Price,PriceChangeDate FROM PackageClientTypePrice " +
								"WHERE MPacID = '" + _packageList.get(i).get("MPacID") + "' " +
								"AND DClTID = '" + clientTypeID + "';");
						if (clientTypePriceList.size() == 1) {
							_packageList.get(i).put("Price", clientTypePriceList.get(0).get("Price"));
							_packageList.get(i).put("PriceChangeDate", clientTypePriceList.get(0).get("PriceChangeDate"));
						}
					}
				}
			}
			
			// With one package ID the matching MPacID becomes the starting sell package; with
			// several IDs every package whose coefficient exceeds 1 overwrites the index, so the
			// smallest such package wins, e.g. coefficients 24, 12, 1 give index 1.
			if(sellPackageIDArray.length == 1){
				if(sellPackageIDArray[0].equals(_packageList.get(i).get("MPacID"))){
					this._sellPackageIndex = i;
				}
			}else{
				if(Integer.parseInt(_packageList.get(i).get("Coefficient")) > 1){
					this._sellPackageIndex = i;
				}
			}

			// Same selection rule for the exchange package, using the exchange package IDs.
			if(exchangeOutPackageIDArray.length == 1){
				if(exchangeOutPackageIDArray[0].equals(_packageList.get(i).get("MPacID"))){
					this._exchangePackageIndex = i;
				}
			}else{
				if(Integer.parseInt(_packageList.get(i).get("Coefficient")) > 1){
					this._exchangePackageIndex = i;
				}
			}			
			
			// Same selection rule for the return package, using the return package IDs.
			if(returnPackageIDArray.length == 1){
				if(returnPackageIDArray[0].equals(_packageList.get(i).get("MPacID"))){
					this._returnPackageIndex = i;
				}
			}else{
				if(Integer.parseInt(_packageList.get(i).get("Coefficient")) > 1){
					this._returnPackageIndex = i;
				}
			}
		}
		
		// When no single sell package ID was given, ChooseProductUnitIndex decides: "0" takes the
		// last (smallest) package, "2" the first (largest), and any other value keeps the index
		// chosen in the loop.
		if(sellPackageIDArray.length != 1 || (sellPackageIDArray.length == 1 && sellPackageIDArray[0].equals(""))){
			switch (DatabaseHelper.getInstance().getSettingValueToDefault("ChooseProductUnitIndex", "0")) {
			case "0":
				this._sellPackageIndex = _packageList.size() - 1;
				break;
			case "2":
				this._sellPackageIndex = 0;
				break;
			}
		}
		
		// Same setting-driven override for the exchange package.
		if(exchangeOutPackageIDArray.length != 1 || (exchangeOutPackageIDArray.length == 1 && exchangeOutPackageIDArray[0].equals(""))){
			switch (DatabaseHelper.getInstance().getSettingValueToDefault("ChooseProductUnitIndex", "0")) {
			case "0":
				this._exchangePackageIndex = _packageList.size() - 1;
				break;
			case "2":
				this._exchangePackageIndex = 0;
				break;
			}
		}
		
		// Same setting-driven override for the return package.
		if(returnPackageIDArray.length != 1 || (returnPackageIDArray.length == 1 && returnPackageIDArray[0].equals(""))){
			switch (DatabaseHelper.getInstance().getSettingValueToDefault("ChooseProductUnitIndex", "0")) {
			case "0":
				this._returnPackageIndex = _packageList.size() - 1;
				break;
			case "2":
				this._returnPackageIndex = 0;
				break;
			}
		}
		
		final AlertDialog.Builder builder=new AlertDialog.Builder(context,DefaultConstant.AlertDialogTheme);
		// Not cancelable, so back or outside taps do not close it; only the three buttons end the
		// dialog.
		builder.setCancelable(false);
		builder.setOnCancelListener(null);
		builder.setTitle(this._productName);
		builder.setView(LayoutInflater.from(context).inflate(R.layout.dialog_transaction_product, null));
		// OK runs every check, each of which may show an error under its section; the model is
		// built only when no error view is left visible.
		builder.setPositiveButton("确定", new NoDoubleClickListener_DialogInterface() {
			@Override
			public void onNoDoubleClick(DialogInterface dialog,int which) {
				// All error views are hidden first so a previous attempt's messages do not block
				// this one; each failing check makes its view visible again.
				tvSellError.setVisibility(View.GONE);
				tvExchangeError.setVisibility(View.GONE);
				tvReturnError.setVisibility(View.GONE);
				
				// Paired with AlertDialogHelper.dismissDialog at the end, which is reached only
				// after every check passes.
				AlertDialogHelper.preventDismissDialog(dialog);
				
				//销售数据参数的校验
				double sellCount = getValue(etSellCount);//销售数量
				double sellGiftCount = getValue(etSellGiftCount);//搭赠数量
				HashMap<String, String> sellPackageData = _packageList.get(_sellPackageIndex);//包装信息
				double price = getValue(etSellPrice);//单价
				//计算销售的价格是否超过设置的市场价格
				double statusPrice = getStatusPrice(tvSellProductStatus.getText().toString(), Double.parseDouble(sellPackageData.get("Price")), 0);
				double sellPrice = getMinPrice(statusPrice, 0);
				
				// Sell checks run only when a sell or gift quantity was entered; a zero sell
				// section is never validated.
				if(sellCount + sellGiftCount > 0){
					List<BuyGiftProductModel> buyGiftList = _buyGiftManager.getValue();
					// The AllowNegInvSell setting "0" means stock may not go negative; its default
					// "1" allows it and skips both stock checks.
					boolean disallowNegInvSell = DatabaseHelper.getInstance().getSettingValueToAgency("AllowNegInvSell", "1").equals("0");
					
					if(disallowNegInvSell){
						// Buy-gift entries for this same product and status add their gift units
						// to this product's demand; entries for other products are each checked
						// against their own available count, and the first shortfall stops the
						// loop.
						int buyGiftCount = 0;
						for(BuyGiftProductModel bpm : buyGiftList){
							String mProID = bpm.getProductID();
							int status = bpm.getProductStatus();
							double AvailableQuantity = bpm.getAvailableCount();
							double giftCount = bpm.getMinGiftCount();
							if(mProID.equals(_productID) && status == _sellStatusIndex){
								buyGiftCount += bpm.getMinGiftCount();
							}else{
								if(AvailableQuantity < giftCount){
									tvSellError.setText("操作数量大于库存数量");
									tvSellError.setVisibility(View.VISIBLE);
									break;
								}
							}
						}
						
						if(disallowNegInvSell){
							// The stock check is in base units: coefficient × (count + gift count)
							// plus any buy-gift units of this same product and status. Example:
							// coefficient 12, count 2, gift count 0 and 3 buy-gift units need 27
							// against the available count.
							if(_sellCoefficient * (sellCount + sellGiftCount) + buyGiftCount > _sellAvailableCount){
								tvSellError.setText("操作数量大于库存数量");
								tvSellError.setVisibility(View.VISIBLE);
							}
						}
					}
					
					// Coefficient × count must be a whole number of base units, so a fraction such
					// as 1 × 0.5 = 0.5 fails. Example: coefficient 12 and count 1.5 give 18, which
					// is accepted.
					if(MathHelper.mul(_sellCoefficient, sellCount) % 1 != 0){
						tvSellError.setText("数量错误,包装系数乘数量只能为正整数");
						tvSellError.setVisibility(View.VISIBLE);
					}else if(MathHelper.mul(_sellCoefficient, sellGiftCount) % 1 != 0){
						tvSellError.setText("搭赠错误,包装系数乘搭赠只能为正整数");
						tvSellError.setVisibility(View.VISIBLE);
					}else if(price < sellPrice){
						if(tvSellProductStatus.getText().toString().equals("正品")){
							tvSellError.setText("单价错误,单价不能低于浮动价" + ConvertHelper.removeZeroValue(sellPrice) + "元");
							tvSellError.setVisibility(View.VISIBLE);
						}else{
							if(sellPackageData.get("Price1") == null || sellPackageData.get("Price1").length() <= 0){
								tvSellError.setText("单价错误,单价不能低于浮动价" + ConvertHelper.removeZeroValue(sellPrice) + "元");
								tvSellError.setVisibility(View.VISIBLE);
							}
						}
					}
				}
				
				//生产日期
				String productionDate = null;
				// A production date is required only when its row is shown and a sell or gift
				// quantity is positive.
				if(llProductionDate.getVisibility() == View.VISIBLE){
					productionDate = tvProductionDate.getText().toString();
					if((sellCount > 0 || sellGiftCount > 0) && (productionDate == null || productionDate.length() == 0)){
						tvSellError.setText("请选择生产日期");
						tvSellError.setVisibility(View.VISIBLE);
					}
				}
				
				//退货生产日期
				String returnProductionDate = null;
				// Same rule for the return production date, using the return and return-gift
				// counts.
				if(llReturnProductionDate.getVisibility() == View.VISIBLE){
					returnProductionDate = tvReturnProductionDate.getText().toString();
					if((getValue(etReturnCount) > 0 || getValue(etReturnGiftCount) > 0) && (returnProductionDate == null || returnProductionDate.length() == 0)){
						tvReturnError.setText("请选择生产日期");
						tvReturnError.setVisibility(View.VISIBLE);
					}
				}
				
				//换货数据参数的校验
				double exchangeCount = getValue(etExchangeCount);//换货数量
				// Exchange checks run in order, stock, whole base units, then differing statuses,
				// and only the first failure is shown.
				if(exchangeCount > 0){
					
					// Unlike the sell check, no buy-gift units are added here; e.g. coefficient 6,
					// count 3 and 17 available fails because 18 exceeds 17.
					if(DatabaseHelper.getInstance().getSettingValueToAgency("AllowNegInvSell", "1").equals("0") && _exchangeCoefficient * exchangeCount > _exchangeAvailableCount){
						tvExchangeError.setText("操作数量大于库存数量");
						tvExchangeError.setVisibility(View.VISIBLE);
					}else if(MathHelper.mul(_exchangeCoefficient, exchangeCount) % 1 != 0){
						tvExchangeError.setText("数量错误,包装系数乘数量只能为正整数");
						tvExchangeError.setVisibility(View.VISIBLE);
					}else if(_exchangeInStatusIndex == _exchangeOutStatusIndex){
						tvExchangeError.setText("换出状态与换入状态不能相同");
						tvExchangeError.setVisibility(View.VISIBLE);
					}
				}
				
				//退货参数的校验
				double returnCount = getValue(etReturnCount);//退货数量
				double returnGiftCount = getValue(etReturnGiftCount);//退货搭赠数量
				// Package and price are read even when no return quantity was entered, because the
				// return package is still used when building the model.
				HashMap<String, String> returnPackageData = _packageList.get(_returnPackageIndex);//包装信息
				double returnPrice = getValue(etReturnPrice);//单价
				//计算退货的价格是否超过设置的市场价格
				double statusReturnPrice = getStatusPrice(tvReturnProductStatus.getText().toString(), Double.parseDouble(returnPackageData.get("Price")), 1);
				double minReturnPrice = getMinPrice(statusReturnPrice, 1);
				
				if(returnCount + returnGiftCount > 0){
					
					if(MathHelper.mul(_returnCoefficient, returnCount) % 1 != 0){
						tvReturnError.setText("数量错误,包装系数乘数量只能为正整数");
						tvReturnError.setVisibility(View.VISIBLE);
					}else if(MathHelper.mul(_returnCoefficient, returnGiftCount) % 1 != 0){
						tvReturnError.setText("搭赠错误,包装系数乘搭赠只能为正整数");
						tvReturnError.setVisibility(View.VISIBLE);
					}else if(returnPrice < minReturnPrice){
						tvReturnError.setText("单价错误,单价不能低于浮动价" + ConvertHelper.removeZeroValue(minReturnPrice) + "元");
						tvReturnError.setVisibility(View.VISIBLE);
					}else if(returnPrice > statusReturnPrice){
						tvReturnError.setText("单价错误,单价不能高于标准价" + ConvertHelper.removeZeroValue(statusReturnPrice) + "元");
						tvReturnError.setVisibility(View.VISIBLE);
					}
				}
				
				// With all five quantities zero there is nothing to record; the message goes under
				// the return section.
				if(sellCount + sellGiftCount + exchangeCount + returnCount + returnGiftCount == 0){
					tvReturnError.setText("数量合计不能为零");
					tvReturnError.setVisibility(View.VISIBLE);
				}
				
				// Each section is written only when its quantity is positive, while buy-gift lists
				// are attached whenever their manager holds entries.
				if(tvSellError.getVisibility() == View.GONE && tvExchangeError.getVisibility() == View.GONE && tvReturnError.getVisibility() == View.GONE){
					TransactionSwipeModel model = new TransactionSwipeModel(_productID, _productName);
					
					if(sellCount + sellGiftCount > 0){
						model.setSellParams(sellPackageData.get("MPacID"), sellPackageData.get("Name"), _sellStatusIndex, price, sellCount, sellGiftCount);
					}
					
					if(_buyGiftManager.getValue().size() > 0){
						model.setBuyGift(_buyGiftManager.getValue());
					}
					
					if(exchangeCount > 0){
						HashMap<String, String> exchangePackageData = _packageList.get(_exchangePackageIndex);
						model.setExchangeParams(exchangePackageData.get("MPacID"), exchangePackageData.get("Name"), _exchangeOutStatusIndex, _exchangeInStatusIndex, exchangeCount);
					}
					
					if(returnCount + returnGiftCount > 0){
						model.setReturnParams(returnPackageData.get("MPacID"), returnPackageData.get("Name"), _returnStatusIndex, returnPrice, returnCount, returnGiftCount);
					}
					
					if(_buyGiftReturnManager.getValue().size() > 0){
						model.setBuyGiftReturn(_buyGiftReturnManager.getValue());
					}
					
					if (productionDate != null && productionDate.length() > 0){
						model.setProductionDate(productionDate);	
					}
					
					if (returnProductionDate != null && returnProductionDate.length() > 0){
						model.setReturnProductionDate(returnProductionDate);
					}
					
					// The listener receives the model before the dialog is dismissed.
					onDialogClickListener.onOk(model);
					//关闭dialog
					AlertDialogHelper.dismissDialog(dialog);
				}
			}
		});
		
		// The skip button exists only when the caller asked for it; it reports onNext and closes
		// without validating.
		if (isShowNext){
			builder.setNeutralButton("跳过", new NoDoubleClickListener_DialogInterface() {
				public void onNoDoubleClick(DialogInterface dialog, int which) {
					onDialogClickListener.onNext();
					AlertDialogHelper.dismissDialog(dialog);
				}
			});
		}
		
		// Cancel reports onCancel and closes without reading any field.
		builder.setNegativeButton("取消", new NoDoubleClickListener_DialogInterface() {
			public void onNoDoubleClick(DialogInterface dialog, int which) {
				onDialogClickListener.onCancel();
				AlertDialogHelper.dismissDialog(dialog);
			}
		});
		
		// Views are looked up only after show(), because an AlertDialog installs its content,
		// including the inflated layout, when it is shown.
		alertDialog = builder.create();

		ScanDeviceHelper.alertDialogSetDeviceStatus(_context,alertDialog);
		alertDialog.show();
		/**
		 * 绑定控件
		 */
		this.tvSellStock = (TextView)alertDialog.findViewById(R.id.tvSellStock);
		this.tvSellUnit = (TextView)alertDialog.findViewById(R.id.tvSellUnit);		
		this.tvSellError = (TextView)alertDialog.findViewById(R.id.tvSellError);
		this.tvSellProductStatus=(TextView)alertDialog.findViewById(R.id.tvSellProductStatus);
		this.tvSellProductUnit=(TextView)alertDialog.findViewById(R.id.tvSellProductUnit);
		this.tvSellGiftUnit=(TextView)alertDialog.findViewById(R.id.tvSellGiftUnit);
		this.tvSellProductStatus.setOnClickListener(myOnClickListener);
		this.tvSellProductUnit.setOnClickListener(myOnClickListener);
		this.etSellCount=(EditText)alertDialog.findViewById(R.id.etSellCount);
		eteSellCount=new EditTextExtend(this.etSellCount);
		this.etSellGiftCount=(EditText)alertDialog.findViewById(R.id.etSellGiftCount);
		eteSellGiftCount=new EditTextExtend(this.etSellGiftCount);
		this.etSellPrice=(EditText)alertDialog.findViewById(R.id.etSellPrice);
		eteSellPrice=new EditTextExtend(this.etSellPrice);
		this.tvBuyGiftTitle=(TextView)alertDialog.findViewById(R.id.tvBuyGiftTitle);
		this.tvBuyGiftTitle.setOnClickListener(myOnClickListener);
		this.llBuyGift=(LinearLayout)alertDialog.findViewById(R.id.llBuyGift);
		this.tvBuyGift=(TextView)alertDialog.findViewById(R.id.tvBuyGift);
		
		this.llProductionDate = (LinearLayout)alertDialog.findViewById(R.id.llProductionDate);
		this.tvProductionDate = (TextView)alertDialog.findViewById(R.id.tvProductionDate);
		this.tvProductionDate.setOnClickListener(myOnClickListener);
		
		this.llReturnProductionDate = (LinearLayout)alertDialog.findViewById(R.id.llReturnProductionDate);
		this.tvReturnProductionDate = (TextView)alertDialog.findViewById(R.id.tvReturnProductionDate);
		this.tvReturnProductionDate.setOnClickListener(myOnClickListener);
		
		
		this.tvExchangeStock = (TextView)alertDialog.findViewById(R.id.tvExchangeStock);
		this.tvExchangeError = (TextView)alertDialog.findViewById(R.id.tvExchangeError);
		this.tvExchangeOutProductStatus=(TextView)alertDialog.findViewById(R.id.tvExchangeOutProductStatus);
		this.tvExchangeInProductStatus=(TextView)alertDialog.findViewById(R.id.tvExchangeInProductStatus);
		this.tvExchangeProductUnit=(TextView)alertDialog.findViewById(R.id.tvExchangeProductUnit);
		this.tvExchangeOutProductStatus.setOnClickListener(myOnClickListener);
		this.tvExchangeInProductStatus.setOnClickListener(myOnClickListener);
		this.tvExchangeProductUnit.setOnClickListener(myOnClickListener);
		this.etExchangeCount=(EditText)alertDialog.findViewById(R.id.etExchangeCount);
		
		
		this.tvReturnStock = (TextView)alertDialog.findViewById(R.id.tvReturnStock);
		this.tvReturnUnit = (TextView)alertDialog.findViewById(R.id.tvReturnUnit);		
		this.tvReturnError = (TextView)alertDialog.findViewById(R.id.tvReturnError);
		this.tvReturnProductStatus=(TextView)alertDialog.findViewById(R.id.tvReturnProductStatus);
		this.tvReturnProductUnit=(TextView)alertDialog.findViewById(R.id.tvReturnProductUnit);
		this.tvReturnGiftUnit=(TextView)alertDialog.findViewById(R.id.tvReturnGiftUnit);
		this.tvReturnProductStatus.setOnClickListener(myOnClickListener);
		this.tvReturnProductUnit.setOnClickListener(myOnClickListener);
		this.etReturnCount=(EditText)alertDialog.findViewById(R.id.etReturnCount);
		eteReturnCount=new EditTextExtend(this.etReturnCount);
		this.etReturnGiftCount=(EditText)alertDialog.findViewById(R.id.etReturnGiftCount);
		eteReturnGiftCount=new EditTextExtend(this.etReturnGiftCount);
		this.etReturnPrice=(EditText)alertDialog.findViewById(R.id.etReturnPrice);
		eteReturnPrice=new EditTextExtend(this.etReturnPrice);
		this.tvBuyGiftReturnTitle=(TextView)alertDialog.findViewById(R.id.tvBuyGiftReturnTitle);
		this.tvBuyGiftReturnTitle.setOnClickListener(myOnClickListener);
		this.llBuyGiftReturn=(LinearLayout)alertDialog.findViewById(R.id.llBuyGiftReturn);
		this.tvBuyGiftReturn=(TextView)alertDialog.findViewById(R.id.tvBuyGiftReturn);
		
		this.llProductionDate = (LinearLayout)alertDialog.findViewById(R.id.llProductionDate);
		this.llReturnProductionDate = (LinearLayout)alertDialog.findViewById(R.id.llReturnProductionDate);
		
		// The PrintPDAndShelfLife setting "1" shows both production date rows; the Bundle dates
		// further down can still make a row visible.
		if (DatabaseHelper.getInstance().getSettingValueToDefault("PrintPDAndShelfLife", "0").equals("1")){
			llProductionDate.setVisibility(View.VISIBLE);
			llReturnProductionDate.setVisibility(View.VISIBLE);
		}else{
			llProductionDate.setVisibility(View.GONE);
			llReturnProductionDate.setVisibility(View.GONE);			
		}
		
		
		
		// Watchers are attached before the defaults are written, so Bundle defaults pass the same
		// format filter and a default sell or return count triggers the buy-gift recalculation.
		this.setTextChangedListener(this.etSellCount);
		this.setTextChangedListener(this.etSellGiftCount);
		this.setTextChangedListener(this.etSellPrice);
		
		this.setTextChangedListener(this.etExchangeCount);

		this.setTextChangedListener(this.etReturnCount);
		this.setTextChangedListener(this.etReturnGiftCount);
		this.setTextChangedListener(this.etReturnPrice);
		
		
		// setSellStatus ends by calling setSellPackage again once the status label is filled, and
		// setReturnStatus does the same with setReturnPackage, so the final prices and read-only
		// states come from that second pass.
		this.setSellPackage(_sellPackageIndex);
		this.setSellStatus(_sellStatusIndex);
		this.setExchangePackage(_exchangePackageIndex);
		this.setExchangeOutStatus(_exchangeOutStatusIndex);
		this.setExchangeInStatus(_exchangeInStatusIndex);
		this.setReturnPackage(_returnPackageIndex);
		this.setReturnStatus(_returnStatusIndex);
		
		// 显示默认价格
		if(defaultSellPrice > -1 && this.etSellPrice!=null){
			this.etSellPrice.setText(ConvertHelper.removeZeroValue(defaultSellPrice));
		}
		// 显示默认数量
		if(defaultSellCount > -1 && defaultSellCount != 0 && this.etSellCount!=null){
			this.etSellCount.setText(ConvertHelper.removeZeroValue(defaultSellCount));
			// Puts the caret after the default so the user can keep typing.
			this.etSellCount.setSelection(this.etSellCount.getText().toString().length());
		}
		// 显示默认搭赠数量
		if(defaultSellGiftCount > -1 && defaultSellGiftCount != 0 && this.etSellGiftCount!=null){
			this.etSellGiftCount.setText(ConvertHelper.removeZeroValue(defaultSellGiftCount));
		}
		// 显示默认换货数量
		if(defaultExchangeCount > -1 && defaultExchangeCount != 0 && this.etExchangeCount!=null){
			this.etExchangeCount.setText(ConvertHelper.removeZeroValue(defaultExchangeCount));
			this.etExchangeCount.setSelection(this.etExchangeCount.getText().toString().length());
		}
		// 显示默认退货单价
		if(defaultReturnPrice > -1 && this.etReturnPrice!=null){
			this.etReturnPrice.setText(ConvertHelper.removeZeroValue(defaultReturnPrice));
		}
		// 显示默认退货数量
		if(defaultReturnCount > -1 && defaultReturnCount != 0 && this.etReturnCount!=null){
			this.etReturnCount.setText(ConvertHelper.removeZeroValue(defaultReturnCount));
			this.etReturnCount.setSelection(this.etReturnCount.getText().toString().length());
		}
		// 显示默认退货搭赠数量
		if(defaultReturnGiftCount > -1 && defaultReturnGiftCount != 0 && this.etReturnGiftCount!=null){
			this.etReturnGiftCount.setText(ConvertHelper.removeZeroValue(defaultReturnGiftCount));
		}
		//是否允许销售和退货禁止搭赠
		
		if(DatabaseHelper.getInstance().getSettingValueToAgency("AppSellProductGift", "1").equals("1") == false){
			if(this.etSellGiftCount!=null) {
				this.etSellGiftCount.setText("0");
			}
			if(this.eteSellGiftCount!=null) {
				this.eteSellGiftCount.readOnly();
			}
		}
		
		// Same lock for the return gift count, driven by AppReturnProductGift.
		if(DatabaseHelper.getInstance().getSettingValueToAgency("AppReturnProductGift", "1").equals("1") == false){
			if(this.etReturnGiftCount!=null) {
				this.etReturnGiftCount.setText("0");
			}
			if(this.eteReturnGiftCount!=null) {
				this.eteReturnGiftCount.readOnly();
			}
		}
		
		//赠品不能销售
		if(ProductManager.isGiftProduct(_productID)){
			if(this.etSellCount!=null) {
				this.etSellCount.setText("0");
			}
			if(this.eteSellCount!=null) {
				this.eteSellCount.readOnly();
			}
		}
		
		//设置禁止销售产品
		if(ProductManager.isProductNoSell(_productID, _clientID)){
			etSellCount.setText("0");
			eteSellCount.readOnly();
			etSellGiftCount.setText("0");
			eteSellGiftCount.readOnly();
		}
		if(_productionDate != null && _productionDate.length() > 0){
			llProductionDate.setVisibility(View.VISIBLE);
			tvProductionDate.setText(_productionDate);
		}
		if(_returnProductionDate != null && _returnProductionDate.length() > 0){
			llReturnProductionDate.setVisibility(View.VISIBLE);
			tvReturnProductionDate.setText(_returnProductionDate);			
		}
		// Buy-gift rules are computed last, after the package and status indexes are final and the
		// default counts are in place.
		changeBuyGiftRule();
		changeBuyGiftReturnRule();

		// Focuses the sell count and brings up the keyboard.
		SoftInputHelper.show(this.etSellCount,requestFocusHandler);
	}
	
	/**
	 * The buy-gift rule depends on the sell package's MPacID, the sell status and the client, so
	 * it is rebuilt after any of these changes and then recalculated for the current count.
	 */
	private void changeBuyGiftRule(){
		this._buyGiftManager.setBuyGiftRule(_packageList.get(_sellPackageIndex).get("MPacID"),this._sellStatusIndex,this._clientID);
		calculationBuyGift();
	}
	
	/**
	 * With negative inventory disallowed, the warehouse ID is passed as well; the buy-gift row is
	 * shown only when a rule exists.
	 */
	private void calculationBuyGift(){
		if(DatabaseHelper.getInstance().getSettingValueToAgency("AllowNegInvSell", "1").equals("0")){
			this._buyGiftManager.calculationBuyGift(getValue(etSellCount),this._warehouseID);
		}else{
			this._buyGiftManager.calculationBuyGift(getValue(etSellCount));
		}
		if(this._buyGiftManager.hasBuyGiftRule()){
			tvBuyGift.setText(this._buyGiftManager.getText());
			llBuyGift.setVisibility(View.VISIBLE);
		}else{
			llBuyGift.setVisibility(View.GONE);
		}
	}
	
	/**
	 * The return-side rule depends on the return package, return status and client and is rebuilt
	 * after either picker changes.
	 */
	private void changeBuyGiftReturnRule(){
		this._buyGiftReturnManager.setBuyGiftReturnRule(_packageList.get(_returnPackageIndex).get("MPacID"),this._returnStatusIndex,this._clientID);
		calculationBuyGiftReturn();
	}
	
	/**
	 * Recalculates from the current return count; unlike the sell side, no warehouse is passed.
	 */
	private void calculationBuyGiftReturn(){
		this._buyGiftReturnManager.calculationBuyGiftReturn(getValue(etReturnCount));
		if(this._buyGiftReturnManager.hasBuyGiftReturnRule()){
			tvBuyGiftReturn.setText(this._buyGiftReturnManager.getText());
			llBuyGiftReturn.setVisibility(View.VISIBLE);
		}else{
			llBuyGiftReturn.setVisibility(View.GONE);
		}
	}


	/**
	 * Mode 1 uses the return allowance, any other mode the sell allowance; e.g. status price 30
	 * with "10%" gives 30 × (1 − 0.1) = 27, with "5元" gives 25, and "0" or "0%" leaves 30; results
	 * below 0 become 0, all rounded to 4 decimals.
	 */
	private double getMinPrice(double statusPrice, int mode){
		String appSetPrice = mode == 1 ? this._appSetReturnPrice : this._appSetPrice;
		
		if(!appSetPrice.equals("0") && !appSetPrice.equals("0%")){
			if(appSetPrice.endsWith("%")){
				statusPrice = MathHelper.round(MathHelper.mul(statusPrice , MathHelper.sub(1,MathHelper.div(Double.parseDouble(appSetPrice.replace("%", "")),100))),4);
			}else{
				statusPrice = MathHelper.round(MathHelper.sub(statusPrice , Double.parseDouble(appSetPrice.replace("元", ""))),4);
			}
		}
		
		if(statusPrice < 0){
			statusPrice = 0;
		}
		
		return statusPrice;
	}
	
	/**
	 * Sell (mode 0) returns the price unchanged; for return (mode 1) 临期 and 破损 read a discount
	 * setting divided by 10, e.g. "7" gives 0.7 and a price of 20 becomes 14, while the default
	 * "10" gives 1 and any factor outside 0 to below 1 leaves the price unchanged.
	 */
	private double getStatusPrice(String status, double price, int mode){
		if(mode == 0){
			//销售不设置状态价格
		}else if(mode == 1){//退货
			double discount = 1;
			switch (status) {
			case "临期":
				discount = MathHelper.div(Double.parseDouble(DatabaseHelper.getInstance().getSettingValueToAgency("AppProductStatus1ReturnDiscount", "10")),10);
				break;
			case "破损":
				discount = MathHelper.div(Double.parseDouble(DatabaseHelper.getInstance().getSettingValueToAgency("AppProductStatus2ReturnDiscount", "10")),10);
				break;
			}
			
			if(discount >= 0 && discount < 1){
				price = MathHelper.round(MathHelper.mul(price , discount),4);
			}
		}
		
		return price;
	}
	
	/**
	 * A null view or empty text counts as 0; a trailing dot, which the input filter allows while
	 * typing, is stripped so "12." reads as 12.
	 */
	private double getValue(TextView object) {
		if(object != null){
			String value = object.getText().toString().trim();
			
			if (value == null || value.length() == 0){
				value = "0";
			}
			else {
				int indexDot = value.indexOf(".");
				if(indexDot == value.length() - 1){
					value = value.replace(".", "");
				}
			}
			
			double result = Double.parseDouble(value);
			
			return result;
		}else{
			return 0;
		}
	}
	
	/**
	 * Sets the coefficient, unit labels and price for the chosen package; a non-正品 status uses
	 * Price1 when present and locks the field, otherwise it takes the package price and locks it
	 * when the allowance is zero.
	 */
	private void setSellPackage(int index){
		this._sellPackageIndex = index;
		HashMap<String,String> packageData=_packageList.get(index);
		_sellCoefficient = Integer.parseInt(packageData.get("Coefficient"));
		String unitName=packageData.get("Name");
		tvSellProductUnit.setText(unitName+"(系数:"+ _sellCoefficient +")");

		double sellPrice;
		double packagePrice = Double.parseDouble(packageData.get("Price"));
		if(tvSellProductStatus.getText().toString().equals("正品") == false){//非正品
			if(packageData.get("Price1") == null || packageData.get("Price1").length() <= 0){
				sellPrice = getStatusPrice(tvSellProductStatus.getText().toString(), packagePrice, 0);
				eteSellPrice.readOnly("0".equals(_appSetPrice) || "0%".equals(_appSetPrice) || "0元".equals(_appSetPrice));
			}else{
				sellPrice = Double.parseDouble(packageData.get("Price1"));
				eteSellPrice.readOnly(true);
			}
		}else{
			sellPrice = getStatusPrice(tvSellProductStatus.getText().toString(), packagePrice, 0);
		}
		// This price may still be replaced by a remembered history price in setRemberPrice.
		etSellPrice.setText(ConvertHelper.removeZeroValue(sellPrice));


		tvSellUnit.setText(unitName);
		tvSellGiftUnit.setText(unitName);

		setRemberPrice(0);
	}
	
	/**
	 * Mode 0 works on the sell price and mode 1 on the return price; a field made read-only keeps
	 * its computed price, and only a query returning exactly one row replaces the text.
	 */
	private void setRemberPrice(int modifyTypeIndex){
		if(modifyTypeIndex == 0){
			if(this.etSellPrice.getInputType() != 0){//输入类型不为空，表示该字段可用
				HashMap<String,String> packageData=_packageList.get(_sellPackageIndex);
				//用来记录最后的价格
				List<HashMap<String,String>> historyPriceList = null;
				// Both queries take the newest row for this client, package and status with a
				// positive quantity, ordered by Sell.ED then SortID; type "2" also requires the
				// sale to be later than PriceChangeDate, so a newer price change falls back to the
				// package price.
				switch (_lastWholesaleSellPriceType){
				case "0":
					break;
				case "1":
					historyPriceList = DatabaseHelper.getInstance().getListToUser("select UnitPrice from SellSub INNER JOIN Sell ON Sell.WSeOID = SellSub.WSeOID "+
							"where Sell.DCliID = '"+_clientID+"' " +
							"and SellSub.MPacID = '"+packageData.get("MPacID")+"' " +
							"and SellSub.ProductStatus = "+_sellStatusIndex +" " +
							"and SellSub.Quantity > 0 order by Sell.ED desc,SellSub.SortID desc limit 0,1;");
					break;
				case "2":
					historyPriceList = DatabaseHelper.getInstance().getListToUser("select UnitPrice from SellSub INNER JOIN Sell ON Sell.WSeOID = SellSub.WSeOID "+
							"where Sell.DCliID = '"+_clientID+"' " +
							"and SellSub.MPacID = '"+packageData.get("MPacID")+"' " +
							"and SellSub.ProductStatus = "+_sellStatusIndex +" " +
							"and SellSub.Quantity > 0 and Sell.ED > '" + packageData.get("PriceChangeDate") + "' " +
							"order by Sell.ED desc,SellSub.SortID desc limit 0,1;");
					break;
				}
				if(historyPriceList != null && historyPriceList.size() == 1){
					this.etSellPrice.setText(ConvertHelper.removeZeroValue(historyPriceList.get(0).get("UnitPrice")));
				}
			}
		}else if(modifyTypeIndex == 1){
			if(this.etReturnPrice.getInputType() != 0){//输入类型不为空，表示该字段可用
				HashMap<String,String> packageData=_packageList.get(_returnPackageIndex);
				//用来记录最后的价格
				List<HashMap<String,String>> historyPriceList = null;
				// Return history uses the same two types but has no positive-quantity filter.
				switch (_lastWholesaleReturnPriceType){
				case "0":
					break;
				case "1":
					historyPriceList = DatabaseHelper.getInstance().getListToUser("select UnitPrice from ReturnSub INNER JOIN Return ON Return.WReOID = ReturnSub.WReOID " +
							"where Return.DCliID = '" + _clientID + "' " +
							"and ReturnSub.MPacID = '" + packageData.get("MPacID") + "' " +
							"and ReturnSub.ProductStatus = " + _returnStatusIndex + " " +
							"order by Return.ED desc,ReturnSub.SortID desc limit 0,1;");
					break;
				case "2":
					historyPriceList = DatabaseHelper.getInstance().getListToUser("select UnitPrice from ReturnSub INNER JOIN Return ON Return.WReOID = ReturnSub.WReOID " +
							"where Return.DCliID = '" + _clientID + "' " +
							"and ReturnSub.MPacID = '" + packageData.get("MPacID") + "' " +
							"and ReturnSub.ProductStatus = " + _returnStatusIndex + " " +
							"and Return.ED > '" + packageData.get("PriceChangeDate") + "' " +
							"order by Return.ED desc,ReturnSub.SortID desc limit 0,1;");
					break;
				}
				if(historyPriceList != null && historyPriceList.size() == 1){
					this.etReturnPrice.setText(ConvertHelper.removeZeroValue(historyPriceList.get(0).get("UnitPrice")));
				}
			}
		}
	}
	
	/**
	 * Updates the status label, the available count used by the sell stock check and the stock
	 * text, then loads the allowance; statuses other than 0 use AppSetPrice1, falling back to
	 * AppSetPrice.
	 */
	private void setSellStatus(int index){
		this._sellStatusIndex=index;
		this.tvSellProductStatus.setText(DefaultConstant.PRODUCT_STATUS_ARRARY[index]);
		HashMap<String,String> productQuantity = ProductManager.getQuantity(_productID, this._sellStatusIndex, this._warehouseID);
		this._sellAvailableCount = Integer.parseInt(productQuantity.get("AvailableQuantity"));
		this.tvSellStock.setText("("+productQuantity.get("AvailableQuantityStr")+")");
		
		_appSetPrice = DatabaseHelper.getInstance().getSettingValueToAgency("AppSetPrice","0");

		if(this._sellStatusIndex != 0){
			this._appSetPrice = DatabaseHelper.getInstance().getSettingValueToAgency("AppSetPrice1",this._appSetPrice);
		}
		
		// A zero allowance in any of its three forms locks the sell price; setSellPackage then
		// refreshes the price for the new status and may override this lock.
		eteSellPrice.readOnly(_appSetPrice.equals("0") || _appSetPrice.equals("0%") || _appSetPrice.equals("0元"));
		setSellPackage(this._sellPackageIndex);
	}
	
	/**
	 * Exchange has no price, so only the coefficient and unit label change.
	 */
	private void setExchangePackage(int index){
		this._exchangePackageIndex = index;
		HashMap<String,String> packageData=_packageList.get(index);
		_exchangeCoefficient = Integer.parseInt(packageData.get("Coefficient"));
		String unitName=packageData.get("Name");
		tvExchangeProductUnit.setText(unitName+"(系数:"+ _exchangeCoefficient +")");
	}
	
	/**
	 * The outgoing status decides which stock the exchange is taken from, so its available count
	 * is refreshed here for the exchange stock check.
	 */
	private void setExchangeOutStatus(int index){
		this._exchangeOutStatusIndex=index;
		this.tvExchangeOutProductStatus.setText(DefaultConstant.PRODUCT_STATUS_ARRARY[index]);
		HashMap<String,String> productQuantity=ProductManager.getQuantity(_productID, this._exchangeOutStatusIndex, this._warehouseID);
		this._exchangeAvailableCount = Integer.parseInt(productQuantity.get("AvailableQuantity"));
		this.tvExchangeStock.setText(productQuantity.get("AvailableQuantityStr"));
	}
	
	/**
	 * The incoming status only changes its label; the OK handler rejects it when it equals the
	 * outgoing status.
	 */
	private void setExchangeInStatus(int index){
		this._exchangeInStatusIndex=index;
		this.tvExchangeInProductStatus.setText(DefaultConstant.PRODUCT_STATUS_ARRARY[index]);
	}
	
	/**
	 * The shown price is the package price after the return status discount, possibly replaced by
	 * a remembered return price.
	 */
	private void setReturnPackage(int index){
		this._returnPackageIndex = index;
		HashMap<String,String> packageData = _packageList.get(index);
		_returnCoefficient = Integer.parseInt(packageData.get("Coefficient"));
		String unitName = packageData.get("Name");
		tvReturnProductUnit.setText(unitName + "(系数:" + _returnCoefficient + ")");
		
		double returnPrice = Double.parseDouble(packageData.get("Price"));
		
		double statusPrice = this.getStatusPrice(tvReturnProductStatus.getText().toString(), returnPrice, 1);
		etReturnPrice.setText(ConvertHelper.removeZeroValue(statusPrice));

		tvReturnUnit.setText(unitName);
		tvReturnGiftUnit.setText(unitName);
		
		setRemberPrice(1);
	}
	
	/**
	 * Return stock is shown from ProductQuantity for this warehouse, product and status only for
	 * display; anything other than exactly one row shows "(0)".
	 */
	private void setReturnStatus(int index){
		this._returnStatusIndex=index;
		this.tvReturnProductStatus.setText(DefaultConstant.PRODUCT_STATUS_ARRARY[index]);
		List<HashMap<String, String>> productStatusList=DatabaseHelper.getInstance().getListToUser("select AvailableQuantity,AvailableQuantityStr from ProductQuantity "+
				"where OWarID = '"+this._warehouseID+"' and MProID = '" + _productID + "' and ProductStatus = " + index + ";");
		if(productStatusList.size() == 1){
			this.tvReturnStock.setText("("+productStatusList.get(0).get("AvailableQuantityStr") + ")");
		}else{
			this.tvReturnStock.setText("(0)");
		}
		
		// Statuses other than 0 use AppSetReturnPrice1, falling back to AppSetReturnPrice; a zero
		// allowance locks the return price.
		_appSetReturnPrice = DatabaseHelper.getInstance().getSettingValueToAgency("AppSetReturnPrice","0");
		if(this._returnStatusIndex != 0){
			this._appSetReturnPrice = DatabaseHelper.getInstance().getSettingValueToAgency("AppSetReturnPrice1",this._appSetReturnPrice);
		}
		
		eteReturnPrice.readOnly(_appSetReturnPrice.equals("0") || _appSetReturnPrice.equals("0%") || _appSetReturnPrice.equals("0元"));
		
		// Called last so the return price is recomputed with the new status discount.
		setReturnPackage(_returnPackageIndex);
	}
	
	/**
	 * 输入格式校验及买赠计算
	 */
	private void setTextChangedListener(final EditText editText){
		// Keeps the text from before each change so an invalid edit can be undone.
		editText.addTextChangedListener(new TextWatcher() {
			String before;

			@Override
			public void onTextChanged(CharSequence s, int i, int i1, int i2) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int i, int i1,int i2) {

				before = s.toString();
			}

			@Override
			public void afterTextChanged(Editable s) {
			    String value = s.toString();

				// Counts allow 1 to 7 integer digits and up to 2 decimals, prices up to 4
				// decimals; empty text passes, and a rejected edit restores the previous text,
				// e.g. typing a third decimal into a count reverts "12.34" plus the digit back to
				// "12.34".
				String format = "\\d{1,7}(\\.\\d{0,2})?";
				if(editText.getId() == R.id.etSellPrice || editText.getId() == R.id.etReturnPrice){
					format = "\\d{1,7}(\\.\\d{0,4})?";
				}
				if(value!=null&&value.length()>0&&!value.matches(format)) {
					editText.setText(before);
					editText.setSelection(editText.getText().toString().length());
				}else{
					// Only valid sell and return count changes recalculate buy-gift amounts; the
					// restored text fires the watcher again and takes this branch.
					if(editText.getId() == R.id.etSellCount){
						calculationBuyGift();
					}
					if(editText.getId() == R.id.etReturnCount){
						calculationBuyGiftReturn();
					}
				}
			}
		});
	}
	
	/**
	 * One listener serves every clickable label and routes by view ID; each picker lists options
	 * in the same order as its index array, so the chosen position becomes the new index.
	 */
	private NoDoubleClickListener_View myOnClickListener=new NoDoubleClickListener_View() {
		
		@Override
		public void onNoDoubleClick(View v){
			switch (v.getId()){
			case R.id.tvSellProductStatus://销售状态切换
				// Assets keep status index 0, so the picker is not opened for them; a new status
				// also rebuilds the buy-gift rule.
				if(isAssest == false){
					AlertDialog.Builder builder=new AlertDialog.Builder(_context,DefaultConstant.AlertDialogTheme);
					builder.setTitle("请选择商品状态");
					builder.setItems(DefaultConstant.PRODUCT_STATUS_ARRARY, new NoDoubleClickListener_DialogInterface() {					
						@Override
						public void onNoDoubleClick(DialogInterface dialog,int which) {
							setSellStatus(which);
							changeBuyGiftRule();
							dialog.dismiss();
							dialog.cancel();
						}
					});
					AlertDialog ad=builder.create();
					ScanDeviceHelper.alertDialogSetDeviceStatus(_context,ad);
					ad.show();
				}
				break;
				case R.id.tvSellProductUnit:
					AlertDialog.Builder builder=new AlertDialog.Builder(_context,DefaultConstant.AlertDialogTheme);
					builder.setTitle("请选择商品单位");
					// Labels follow _packageList order, so the picked position is the package
					// index; a specification is appended only when it is non-empty.
					final String[] productUnitArrary = new String[_packageList.size()];
					for(int i = 0; i < _packageList.size(); i++){
						String specification = _packageList.get(i).get("Specification");//规格
						if(specification == null || specification.equals("")){
							specification = "";
						}else{
							specification = "[规格:" + _packageList.get(i).get("Specification") + "]";
						}
						productUnitArrary[i]=_packageList.get(i).get("Name") +"(系数:"+_packageList.get(i).get("Coefficient")+")" + specification;
					}
					builder.setItems(productUnitArrary, new NoDoubleClickListener_DialogInterface() {			
						@Override
						public void onNoDoubleClick(DialogInterface dialog,int which) {
							setSellPackage(which);
							changeBuyGiftRule();
							dialog.dismiss();
							dialog.cancel();
						}
					});
					AlertDialog ad1=builder.create();
					ScanDeviceHelper.alertDialogSetDeviceStatus(_context,ad1);
					ad1.show();
					break;

				case R.id.tvProductionDate:
					// The picker starts on today and cannot go past it; DatePicker and Calendar
					// both count months from 0, so the month is passed straight through.
					Calendar currentDate = Calendar.getInstance(java.util.Locale.CHINA);
					DatePickerDialog datePickerDialog = new DatePickerDialog(_context,
							new DatePickerDialog.OnDateSetListener() {
								public void onDateSet(DatePicker datePicker,int year, int month, int day) {
									Calendar calendar=Calendar.getInstance();
									calendar.set(year, month, day);
									tvProductionDate.setText(DateTimeHelper.getDateString(calendar.getTime()));
								}
							}, currentDate.get(Calendar.YEAR)
							, currentDate.get(Calendar.MONTH)
							, currentDate.get(Calendar.DAY_OF_MONTH));
					datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
					datePickerDialog.show();
					break;
					
				case R.id.tvReturnProductionDate:
					Calendar currentDate1 = Calendar.getInstance(java.util.Locale.CHINA);
					DatePickerDialog datePickerDialog1 = new DatePickerDialog(_context,
							new DatePickerDialog.OnDateSetListener() {
								public void onDateSet(DatePicker datePicker,int year, int month, int day) {
									Calendar calendar = Calendar.getInstance();
									calendar.set(year, month, day);
									tvReturnProductionDate.setText(DateTimeHelper.getDateString(calendar.getTime()));
								}
							}, currentDate1.get(Calendar.YEAR)
							, currentDate1.get(Calendar.MONTH)
							, currentDate1.get(Calendar.DAY_OF_MONTH));
					datePickerDialog1.getDatePicker().setMaxDate(System.currentTimeMillis());
					datePickerDialog1.show();
					break;
					
				// Shows the buy-gift rule text; the message view is looked up after show() for the
				// same reason as the main dialog.
				case R.id.tvBuyGiftTitle:
					LayoutInflater inflater = LayoutInflater.from(_context);
					View view = inflater.inflate(R.layout.dialog_message, null);
					final AlertDialog.Builder builder2=new AlertDialog.Builder(_context,DefaultConstant.AlertDialogTheme);
					builder2.setTitle("买赠信息");
					builder2.setView(view);
					builder2.setNegativeButton("确定", new NoDoubleClickListener_DialogInterface() {
						public void onNoDoubleClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							dialog.cancel();
						}
					});
					AlertDialog alertDialog =builder2.create();
					ScanDeviceHelper.alertDialogSetDeviceStatus(_context,alertDialog);
					alertDialog.show();
					((TextView)alertDialog.findViewById(R.id.tvMessage)).setText(_buyGiftManager.getRuleText());
					break;
					
					
				// Changing the outgoing status refreshes the exchange available count; no buy-gift
				// rule depends on exchange.
				case R.id.tvExchangeOutProductStatus://换出状态切换
					AlertDialog.Builder builder8=new AlertDialog.Builder(_context,DefaultConstant.AlertDialogTheme);
					builder8.setTitle("请选择换出商品状态");
					builder8.setItems(DefaultConstant.PRODUCT_STATUS_ARRARY, new NoDoubleClickListener_DialogInterface() {
						@Override
						public void onNoDoubleClick(DialogInterface dialog,int which) {
							setExchangeOutStatus(which);
							dialog.dismiss();
							dialog.cancel();
						}
					});
					AlertDialog ad8=builder8.create();
					ScanDeviceHelper.alertDialogSetDeviceStatus(_context,ad8);
					ad8.show();
					break;
				case R.id.tvExchangeInProductStatus://换入状态切换
					AlertDialog.Builder builder6=new AlertDialog.Builder(_context,DefaultConstant.AlertDialogTheme);
					builder6.setTitle("请选择换入商品状态");
					builder6.setItems(DefaultConstant.PRODUCT_STATUS_ARRARY, new NoDoubleClickListener_DialogInterface() {
						
						@Override
						public void onNoDoubleClick(DialogInterface dialog,int which) {
							setExchangeInStatus(which);
							dialog.dismiss();
							dialog.cancel();
						}
					});
					AlertDialog ad6=builder6.create();
					ScanDeviceHelper.alertDialogSetDeviceStatus(_context,ad6);
					ad6.show();
					break;
				// The exchange unit list omits the specification shown in the sell list; picking
				// only changes the exchange coefficient and label.
				case R.id.tvExchangeProductUnit:
					AlertDialog.Builder builder9=new AlertDialog.Builder(_context,DefaultConstant.AlertDialogTheme);
					builder9.setTitle("请选择商品单位");
					final String[] productUnitArrary9 = new String[_packageList.size()];
					for(int i = 0; i < _packageList.size(); i++){
						productUnitArrary9[i] = _packageList.get(i).get("Name") + "(系数:" + _packageList.get(i).get("Coefficient") + ")";
					}
					builder9.setItems(productUnitArrary9, new NoDoubleClickListener_DialogInterface() {
						
						@Override
						public void onNoDoubleClick(DialogInterface dialog,int which) {
							setExchangePackage(which);
							dialog.dismiss();
							dialog.cancel();
						}
					});
					AlertDialog ad9=builder9.create();
					ScanDeviceHelper.alertDialogSetDeviceStatus(_context,ad9);
					ad9.show();
					break;
					
				case R.id.tvReturnProductStatus://退货状态切换
					// Assets keep return status index 0, so the picker is not opened.
					if(isAssest){
						break;
					}
					AlertDialog.Builder builder4=new AlertDialog.Builder(_context,DefaultConstant.AlertDialogTheme);
					builder4.setTitle("请选择商品状态");
					builder4.setItems(DefaultConstant.PRODUCT_STATUS_ARRARY, new NoDoubleClickListener_DialogInterface() {
						@Override
						public void onNoDoubleClick(DialogInterface dialog,int which) {
							setReturnStatus(which);
	 						changeBuyGiftReturnRule();
							dialog.dismiss();
							dialog.cancel();
						}
					});
					AlertDialog ad4=builder4.create();
					ScanDeviceHelper.alertDialogSetDeviceStatus(_context,ad4);
					ad4.show();
					
					break;
				// Picking a return unit recomputes the return price and rebuilds the return
				// buy-gift rule.
				case R.id.tvReturnProductUnit:
					
					AlertDialog.Builder builder5=new AlertDialog.Builder(_context,DefaultConstant.AlertDialogTheme);
					builder5.setTitle("请选择商品单位");
					final String[] productUnitArrary5 = new String[_packageList.size()];
					for(int i = 0; i < _packageList.size(); i++){
						productUnitArrary5[i] = _packageList.get(i).get("Name") + "(系数:" + _packageList.get(i).get("Coefficient") + ")";
					}
					builder5.setItems(productUnitArrary5, new NoDoubleClickListener_DialogInterface() {
						
						@Override
						public void onNoDoubleClick(DialogInterface dialog,int which) {
							setReturnPackage(which);
	 						changeBuyGiftReturnRule();
							dialog.dismiss();
							dialog.cancel();
						}
					});
					AlertDialog ad5=builder5.create();
					ScanDeviceHelper.alertDialogSetDeviceStatus(_context,ad5);
					ad5.show();
					break;
				// Shows the return buy-gift rule text in the same message layout.
				case R.id.tvBuyGiftReturnTitle:
					LayoutInflater inflater6 = LayoutInflater.from(_context);
					View view6 = inflater6.inflate(R.layout.dialog_message, null);
					final AlertDialog.Builder builder7=new AlertDialog.Builder(_context,DefaultConstant.AlertDialogTheme);
					builder7.setTitle("退赠信息");
					builder7.setView(view6);
					builder7.setNegativeButton("确定", new NoDoubleClickListener_DialogInterface() {
						public void onNoDoubleClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							dialog.cancel();
						}
					});
					AlertDialog alertDialog7 = builder7.create();
					ScanDeviceHelper.alertDialogSetDeviceStatus(_context,alertDialog7);
					alertDialog7.show();
					TextView tv7=(TextView)alertDialog7.findViewById(R.id.tvMessage);
					tv7.setText(_buyGiftReturnManager.getRuleText());
					break;
				}
		}
		
	};

	/**
	 * onOk receives the validated model, onNext comes from the skip button and onCancel from the
	 * cancel button; the dialog is dismissed right after each call.
	 */
	public interface OnDialogClickListener{
		void onOk(TransactionSwipeModel model);
		
		void onNext();
		
		void onCancel();
	}
}
