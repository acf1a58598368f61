/*
 * Builds and saves a product exchange document for the current client. Product lines come from the
 * search screen, reached by the search button, by a camera scan or by a hardware scanner callback,
 * and each line is confirmed in an ExchangeProductDialog before it joins listAdapter.listData. On
 * submit, ExchangeSubmitDialog picks the next client, and the header plus one row per line are
 * written locally in a single call. The upload is then queued, the document is printed if a
 * printer address is set, and the screen closes. The document code and exchangeID are generated
 * once in onCreate and reused by every later step.
 */
package com.zallatia.chuangforagent.WholesaleModule;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.zallatia.chuangforagent.ClickListener.NoDoubleClickListener_AdapterView;
import com.zallatia.chuangforagent.ClickListener.NoDoubleClickListener_View;
import com.zallatia.chuangforagent.Common.CodeHelper;
import com.zallatia.chuangforagent.Common.DatabaseHelper;
import com.zallatia.chuangforagent.Common.DateTimeHelper;
import com.zallatia.chuangforagent.Common.DefaultConstant;
import com.zallatia.chuangforagent.Common.GuidHelper;
import com.zallatia.chuangforagent.Common.PrintManager;
import com.zallatia.chuangforagent.Common.UploadDataManager;
import com.zallatia.chuangforagent.Parts.ExchangeProductDialog;
import com.zallatia.chuangforagent.Parts.ExchangeSubmitDialog;
import com.zallatia.chuangforagent.Parts.ProductSearchActivity;
import com.zallatia.chuangforagent.R;
import com.zallatia.chuangforagent.ScanCode.ScanCaptureActivity;
import com.zallatia.chuangforagent.ScanDevice.OnScanBarcodeListener;
import com.zallatia.chuangforagent.SwipeList.BaseSwipeAdapter;
import com.zallatia.chuangforagent.SwipeList.BaseSwipeModel;
import com.zallatia.chuangforagent.SwipeList.ExchangeSwipeAdapter;
import com.zallatia.chuangforagent.SwipeList.ExchangeSwipeModel;

import java.util.ArrayList;
import java.util.List;

public class ExchangeActivity extends BaseActivityForWholesaleT<ExchangeSwipeAdapter> implements OnScanBarcodeListener
{
    private TextView title;
    /**
     * Key created in onCreate and stored as WExOID on the header and on every line row; it is also
     * the key handed to the upload queue.
     */
    private String exchangeID;
    /**
     * Dispatches by view id; only the three button ids wired in onCreate reach a case here.
     */
    private NoDoubleClickListener_View myOnClickListener = new NoDoubleClickListener_View()
    {
        @Override
        public void onNoDoubleClick(View v)
        {
            switch (v.getId())
            {
                case R.id.btSearch:
                {
                    // Opens search with no preset keyword, scoped to sellWarehouseID; its result
                    // returns through onActivityResult under PRODUCT_SEARCH_GREQUEST_CODE.
                    ProductSearchActivity.show(thisActivity,DefaultConstant.PRODUCT_SEARCH_GREQUEST_CODE,null,sellWarehouseID,null);
                    break;
                }

                case R.id.btScan:
                {
                    Intent intent = new Intent();
                    intent.setClass(thisActivity,ScanCaptureActivity.class);
                    // The scanned text comes back under SCANNIN_GREQUEST_CODE, and
                    // onActivityResult forwards it into product search.
                    startActivityForResult(intent, DefaultConstant.SCANNIN_GREQUEST_CODE);
                    break;
                }

                case R.id.btSubmit:
                {
                    // An empty line list blocks submission with a message and opens no dialog.
                    if(listAdapter.listData.size() > 0)
                    {
                        Bundle data = new Bundle();
                        // The dialog starts from the current client; the client chosen there
                        // arrives in onOk as nextClientID and becomes both DCliID and the client
                        // on the printout.
                        data.putString("ClientID",clientID);

                        new ExchangeSubmitDialog(thisActivity,data, new ExchangeSubmitDialog.OnDialogClickListener()
                        {
                            @Override
                            public void onOk(String nextClientID)
                            {
                                // If an Exchange row with this code already exists, onOk does
                                // nothing further and shows no message, so one document code is
                                // never inserted twice.
                                int count = DatabaseHelper.getInstance().getCountToUser("Exchange","Code = '"+sqlText(code)+"'");
                                if(count == 0)
                                {
                                    List<String> listSql = new ArrayList<>();

                                    // Header row: ED is the current time string, and IsUp and
                                    // IsDel both start as '0'.
                                    String sql = "insert into Exchange(WExOID,Code,DCliID,OWarID,ED,WVisID,IsUp,IsDel)" +
                                            " values " +
                                            "('"+sqlText(exchangeID)+"','"+sqlText(code)+"','"+sqlText(nextClientID)+"','"+sqlText(sellWarehouseID)+"','"+DateTimeHelper.getDateTimeString()+"','"+sqlText(visitID)+"','0','0')";
                                    listSql.add(sql);

                                    for (int i=0;i<listAdapter.listData.size();i++)
                                    {
                                        ExchangeSwipeModel item = listAdapter.listData.get(i);

                                        // SortID is the list index, so lines keep their on-screen
                                        // order. Statuses and count are written as unquoted
                                        // numbers; for example, the third line gets SortID 2.
                                        sql = "insert into ExchangeSub(WExOID,MPacID,OutProductStatus,InProductStatus,Quantity,SortID) values ('"+sqlText(exchangeID)+"','"+sqlText(item.getPackageID())+"',"+item.getOutProductStatus()+","+item.getInProductStatus()+","+item.getCount()+","+i+")";
                                        listSql.add(sql);
                                    }

                                    // Header and all line statements go in one call, header first,
                                    // so line rows are written after the header they reference.
                                    DatabaseHelper.getInstance().execSqlToUser(true,listSql.toArray(new String[listSql.size()]));

                                    // The upload is queued only after the local write has been
                                    // issued.
                                    UploadDataManager.getInstance().asyncUploadInfo("exchangeAdd",exchangeID);

                                    // An empty print address means no printer is set, so the
                                    // document is saved without printing.
                                    if(getApp().getPrintAddress().length() != 0)
                                    {
                                        // The copy count comes from the PrintCount_XSHH setting,
                                        // defaulting to "1"; a non-numeric value makes parseInt
                                        // throw before anything prints.
                                        int printCount = Integer.parseInt(DatabaseHelper.getInstance().getSettingValueToDefault("PrintCount_XSHH","1"));
                                        PrintManager.getInstance().printOrder(printCount,thisActivity,thisActivityTitle,code,nextClientID,null, listAdapter.listData, new PrintManager.OnPrintListener()
                                        {
                                            @Override
                                            public void onSuccess()
                                            {
                                                showMakeText("单据操作完成");
                                                // Printing starts only after the document is saved,
                                                // so both print outcomes close the screen.
                                                finish();
                                            }

                                            @Override
                                            public void onError()
                                            {
                                                // A failed print does not undo the save; the message
                                                // points the user to reprinting from the records.
                                                showMakeText("单据操作完成，但打印失败,请确保打印机连接正确后去单据记录中再次打印");
                                                finish();
                                            }
                                        });
                                    }
                                    else
                                    {
                                        showMakeText("单据操作完成,如需打印请设置连接打印");
                                        finish();
                                    }
                                }
                            }

                            @Override
                            public void onCancel() { }
                        });
                    }
                    else
                    {
                        showMakeText("商品列表不能为空");
                    }
                    break;
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Skips all setup, including the layout, when the base check says this screen should
        // close.
        if(BaseActivityForWholesale.isFinish(thisActivity))
        {
            return;
        }

        setContentView(R.layout.activity_wholesale_exchange);

        // The code uses the XSHH prefix and is fixed for this screen's lifetime; the submit
        // duplicate check relies on it.
        code = CodeHelper.getCode("XSHH");
        exchangeID = GuidHelper.getNewGuid();

        title = (TextView)findViewById(R.id.title);
        title.setText(thisActivityTitle);

        findViewById(R.id.btSearch).setOnClickListener(myOnClickListener);
        findViewById(R.id.btScan).setOnClickListener(myOnClickListener);
        findViewById(R.id.btSubmit).setOnClickListener(myOnClickListener);

        // The swipe action first hides the open right panel, then deletes that row by position.
        listAdapter.setOnRightItemClickListener(new BaseSwipeAdapter.onRightItemClickListener()
        {
            @Override
            public void onRightItemClick(View v, int position)
            {
                listView.hiddenRight();

                listAdapter.listData.remove(position);
                listAdapter.notifyDataSetChanged();
            }
        });

        // Tapping a row opens the same dialog pre-filled with the row's values, so the user can
        // edit it in place.
        listView.setOnItemClickListener(new NoDoubleClickListener_AdapterView()
        {
            @Override
            public void onItemNoDoubleClick(AdapterView<?> parent, View view, int position, long id)
            {
                final ExchangeSwipeModel item = listAdapter.listData.get(position);

                Bundle data = new Bundle();
                data.putString("ProductID",item.getProductID());
                data.putString("ProductName",item.getProductName());
                data.putString("PackageID",item.getPackageID());
                data.putInt("OutProductStatus",item.getOutProductStatus());
                data.putInt("InProductStatus",item.getInProductStatus());
                data.putDouble("Count",item.getCount());
                // The sell warehouse is passed rather than the row's stored warehouse.
                data.putString("WarehouseID",sellWarehouseID);

                new ExchangeProductDialog(thisActivity,data, new ExchangeProductDialog.OnDialogClickListener()
                {
                    @Override
                    public void onOk(String productID, String productName, String packageID, String warehouseID, int outProductStatus, int inProductStatus, double count)
                    {
                        // The row is changed in place. Unlike choiceProduct, no check merges it
                        // with another row that has the same package and statuses.
                        item.setParams(productID,productName,packageID,warehouseID,outProductStatus,inProductStatus,count);
                        listAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onCancel() { }
                });
            }
        });

        // The adapter is attached only after the listeners are set up.
        listView.setAdapter(listAdapter);
    }

    @Override
    protected void onResumeOk()
    {
        super.onResumeOk();

        // Checked on every successful resume, so a client who loses transaction rights closes the
        // screen even mid-edit.
        if(!allowTransaction(clientID))
        {
            showMakeText(donotAllowTransactionText());
            finish();
        }
    }

    /**
     * Only delegates to the base class.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
    }

    /**
     * Only delegates to the base class.
     */
    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode)
        {
            case DefaultConstant.SCANNIN_GREQUEST_CODE:
            {
                if (resultCode == RESULT_OK)
                {
                    // The scanned text under "result" becomes the search keyword.
                    String result = data.getExtras().getString("result");

                    ProductSearchActivity.show(thisActivity,DefaultConstant.PRODUCT_SEARCH_GREQUEST_CODE,result,sellWarehouseID,null);
                }
                break;
            }

            case DefaultConstant.PRODUCT_SEARCH_GREQUEST_CODE:
            {
                if (resultCode == RESULT_OK)
                {
                    List<Intent> intentList;
                    // A single pick returns its fields on data itself; a multi-pick returns a list
                    // of Intents under "IntentList". Both cases are brought to one list here.
                    boolean isMulti = data.getBooleanExtra("MultiSelect",false);
                    if(!isMulti)
                    {
                        intentList = new ArrayList<Intent>();
                        intentList.add(data);
                    }
                    else
                    {
                        intentList = (List<Intent>)data.getSerializableExtra("IntentList");
                    }

                    // Starts the one-at-a-time dialog chain at the first pick.
                    choiceProduct(intentList,0);
                }
                break;
            }
        }
    }

    /**
     * Shows one dialog per pick, in order. Both onOk and onCancel call back with index + 1, so the
     * next dialog opens only after the previous one closes. For example, with 3 picks the calls
     * run with index 0, 1 and 2, and the call with 3 does nothing.
     */
    private void choiceProduct(final List<Intent> list,int index)
    {
        if(list.size() > index)
        {
            int newIndex = index + 1;

            Intent data = list.get(index);

            Bundle extras = data.getExtras();
            // Writes the sell warehouse into the pick's extras so the dialog is scoped to it.
            extras.putString("WarehouseID",sellWarehouseID);

            new ExchangeProductDialog(thisActivity, extras, new ExchangeProductDialog.OnDialogClickListener()
            {
                @Override
                public void onOk(String productID, String productName, String packageID,String warehouseID,int outProductStatus, int inProductStatus, double count)
                {
                    ExchangeSwipeModel item = new ExchangeSwipeModel(productID,productName,packageID,warehouseID,outProductStatus,inProductStatus,count);

                    // A row with the same package and the same out and in statuses is replaced.
                    // The first match is removed and the new item is appended at the end. For
                    // example, re-adding the first of 3 matching rows leaves it last.
                    for (int i=0;i<listAdapter.listData.size();i++)
                    {
                        ExchangeSwipeModel temp = listAdapter.listData.get(i);
                        if(temp.getPackageID().equals(item.getPackageID()) && temp.getOutProductStatus() == item.getOutProductStatus() && temp.getInProductStatus() == item.getInProductStatus())
                        {
                            listAdapter.listData.remove(i);
                            showMakeText("提示:["+item.getProductName()+"] 原存在的数据已被覆盖");
                            break;
                        }
                    }

                    // Only a notice; the item is still added even when its ID repeats.
                    if(BaseSwipeModel.isListRepeat(listAdapter.listData,item.getID()))
                    {
                        showMakeText("提示:"+item.getProductName()+"已存在");
                    }

                    listAdapter.listData.add(item);
                    listAdapter.notifyDataSetChanged();

                    // Moves on to the next pick only after this one is added.
                    choiceProduct(list,newIndex);
                }

                @Override
                public void onCancel()
                {
                    choiceProduct(list,newIndex);
                }
            });
        }
    }

    /**
     * The hardware scanner skips the camera step and searches with the code directly.
     */
    @Override
    public void onScanBarcodeSuccess(String code)
    {
        ProductSearchActivity.show(thisActivity,DefaultConstant.PRODUCT_SEARCH_GREQUEST_CODE,code,sellWarehouseID,null);
    }

    /**
     * Doubles single quotes so a value fits inside a quoted SQL literal; for example, O'Neil
     * becomes O''Neil. A null input returns null, which string concatenation writes as the text
     * null.
     */
    private static String sqlText(String value)
    {
        return value == null ? null : value.replace("'", "''");
    }
}
