/*
 * Lets the user choose which active lines a client belongs to and uploads that choice. onCreate
 * reads the client ID and name from the intent extras, fills the choice list from the local Line
 * and LineClient tables through getData, and wires the OK button. Tapping a row toggles its flag
 * in the adapter's listData, and the OK handler later reads those flags. Submitting goes through a
 * confirmation dialog and then a PostTask, and the screen finishes only when the server answers
 * with s equal to "1".
 */
package com.zallatia.chuangforagent.WholesaleModule;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.zallatia.chuangforagent.ClickListener.NoDoubleClickListener_DialogInterface;
import com.zallatia.chuangforagent.ClickListener.NoDoubleClickListener_View;
import com.zallatia.chuangforagent.Common.BaseActivity;
import com.zallatia.chuangforagent.Common.DatabaseHelper;
import com.zallatia.chuangforagent.Common.OnAsyncTaskFinishedListener;
import com.zallatia.chuangforagent.Common.PostTask;
import com.zallatia.chuangforagent.R;
import com.zallatia.chuangforagent.ScanDevice.ScanDeviceHelper;
import com.zallatia.chuangforagent.SwipeBack.SwipeBackActivity;
import com.zallatia.chuangforagent.SwipeList.DefaultChoiceSwipeAdapter;
import com.zallatia.chuangforagent.SwipeList.DefaultChoiceSwipeModel;
import com.zallatia.chuangforagent.SwipeList.SwipeListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChangeLineActivity extends SwipeBackActivity {
    private TextView title;

    private String dCliID;
    private String dCliName;

    private SwipeListView listView;
    private DefaultChoiceSwipeAdapter listAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wholesale_change_line);

        title = (TextView)findViewById(R.id.title);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Both extras default to null, so a missing bundle or key leaves the fields null.
            dCliID = bundle.getString("clientID",null);
            dCliName = bundle.getString("clientName",null);
        }
        if (dCliName != null && dCliName.length() > 0) {
            title.setText("修改线路[" + dCliName+"]");
        }else{
            title.setText("修改线路");
        }

        // Without a client ID the screen shows only its title: no list is filled and the OK button
        // gets no handler.
        if (dCliID == null) {
            return;
        }

        listView = (SwipeListView) findViewById(R.id.listview);
        listAdapter = new DefaultChoiceSwipeAdapter(this, listView, true);
        //点击切换选中状态
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The toggle changes only local state; nothing is saved until OK is confirmed and
                // the upload succeeds.
                DefaultChoiceSwipeModel model = listAdapter.listData.get(position);
                model.setIsChoice(!model.getIsChoice());
                listAdapter.notifyDataSetChanged();
            }
        });
        listView.setAdapter(listAdapter);

        getData();

        //确定点击事件
        findViewById(R.id.btOK).setOnClickListener(new NoDoubleClickListener_View() {
            @Override
            public void onNoDoubleClick(View v) {
                if (v.getId() == R.id.btOK) {
                    // Submission stops here when BaseActivity reports a clock error or a lock.
                    if (BaseActivity.isTimeError(thisActivity)) { return; }
                    if (BaseActivity.isLock(thisActivity)) { return; }

                    // An empty list means getData found no active line at all, which this screen
                    // reports as the account having no lines bound.
                    if (listAdapter.listData.size() > 0) {//是否有数据
                        //设置线路
                        final List<String> lines = new ArrayList<>();
                        for (DefaultChoiceSwipeModel item : listAdapter.listData) {
                            if (item.getIsChoice()) {
                                lines.add(item.getID());
                            }
                        }
                        // At least one line must stay chosen; clearing every row is refused and
                        // not sent.
                        if (lines.size() == 0) {
                            showMakeText("请对当前客户设置线路");
                        } else {
                            //是否确定提交
                            final TextView textTips = new TextView(thisActivity);
                            textTips.setTextColor(getResources().getColor(R.color.colorGray));
                            textTips.setText("\n是否提交" + dCliName + "的线路修改?\n");
                            textTips.setPadding(10,10,10,10);
                            textTips.setGravity(Gravity.CENTER);
                            textTips.setTextSize(16f);

                            AlertDialog.Builder dialog = new AlertDialog.Builder(thisActivity, AlertDialog.THEME_HOLO_LIGHT);
                            dialog.setOnCancelListener(null);
                            dialog.setTitle("系统信息");
                            dialog.setView(textTips);
                            dialog.setPositiveButton("提交", new NoDoubleClickListener_DialogInterface() {
                                @Override
                                public void onNoDoubleClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                    dialogInterface.cancel();

                                    try {
                                        JSONArray jSArray = new JSONArray();
                                        for (String item : lines) {
                                            jSArray.put(new JSONObject().put("ID", item));
                                        }
                                        JSONObject jBody = new JSONObject();
                                        jBody.put("clientID", dCliID);
                                        jBody.put("SList", jSArray);
                                        PostTask postTask = new PostTask("WhoVisit/ChangeLine", thisActivity, "上传中请稍候...");
                                        postTask.setDialogCloseTime(PostTask.TASK_FINISHED_AFTER);
                                        postTask.setOnFinishedListener(new OnAsyncTaskFinishedListener() {
                                            @Override
                                            public void onSuccess(JSONObject jResult) {
                                                try {
                                                    // Only s equal to "1" counts as success. Any other
                                                    // value keeps the screen open with the choice intact
                                                    // so the user can retry, and a missing s key makes
                                                    // getString throw, which is only logged.
                                                    if (jResult.getString("s").equals("1")) {
                                                        postTask.closeDialog();

                                                        showMakeText("修改成功");
                                                        finish();
                                                    } else {
                                                        showMakeText("提交错误,请联系系统管理员");
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }

                                            }
                                            @Override
                                            public void onError(String msg) {
                                                showMakeText(msg);
                                            }
                                        });
                                        // execute returns at once; the outcome arrives later
                                        // through the listener above.
                                        postTask.execute(jBody);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            dialog.setNegativeButton("取消", new NoDoubleClickListener_DialogInterface() {
                                @Override
                                public void onNoDoubleClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    dialog.cancel();
                                }
                            });
                            AlertDialog alertDialog = dialog.create();
                            ScanDeviceHelper.alertDialogSetDeviceStatus(thisActivity, alertDialog);
                            alertDialog.show();
                        }
                    } else {//当前账号没有绑定线路
                        showMakeText("当前账号没有绑定线路,无法操作,请到后台[员工信息]设置!");
                    }
                }
            }
        });
    }

    /**
     * 获取数据
     */
    private void getData(){
        // Only lines with Status 1 are offered, on any weekday. An inactive line the client is
        // linked to is not listed, so it is left out of the set that gets submitted.
        List<HashMap<String, String>> l = DatabaseHelper.getInstance().getListToUser("select DLinID,Name from Line where Status == 1");
        if (l.size() > 0) {
            for (HashMap<String, String> line : l) {
                String lineID = line.get("DLinID");
                boolean isChoice = false;
                // One count query per line marks the line chosen when a LineClient row links this
                // client and line. Both IDs go through sqlEscapeString, and a null DLinID becomes
                // the text "null" through String.valueOf.
                if (DatabaseHelper.getInstance().getCountToUser(
                        "LineClient",
                        "DCliID == " + DatabaseUtils.sqlEscapeString(dCliID) + " and " +
                                "DLinID == " + DatabaseUtils.sqlEscapeString(String.valueOf(lineID))
                ) != 0) {
                    isChoice = true;
                }
                DefaultChoiceSwipeModel item = new DefaultChoiceSwipeModel(
                        lineID,
                        line.get("Name"),
                        isChoice,null
                );
                listAdapter.listData.add(item);
            }
            // Rows are appended to listData, so calling getData twice would list each line twice.
            listAdapter.notifyDataSetChanged();
        }
    }
}
