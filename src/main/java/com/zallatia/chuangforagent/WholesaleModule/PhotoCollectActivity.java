/*
 * Builds a two-level checklist of information types from the agency database: each active
 * top-level type (null PDInTID) followed by its active children, both in Sort order. The user
 * marks rows through the adapter's checked-change callback, which sets hasMatter and can reopen
 * the photo round by clearing completeMP. The submit button first runs that photo round: marked
 * children that need an image and have no photo are sent to PhotoViewerActivity, and the photo
 * names it returns are written back by list position. Once completeMP is true, the same button
 * writes one InformationCollect header and one InformationCollectSub row per marked entry, queues
 * the upload and closes the screen.
 */
package com.zallatia.chuangforagent.WholesaleModule;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zallatia.chuangforagent.ClickListener.NoDoubleClickListener_DialogInterface;
import com.zallatia.chuangforagent.ClickListener.NoDoubleClickListener_View;
import com.zallatia.chuangforagent.Common.BaseActivity;
import com.zallatia.chuangforagent.Common.CodeHelper;
import com.zallatia.chuangforagent.Common.DatabaseHelper;
import com.zallatia.chuangforagent.Common.DateTimeHelper;
import com.zallatia.chuangforagent.Common.GuidHelper;
import com.zallatia.chuangforagent.Common.UploadDataManager;
import com.zallatia.chuangforagent.R;
import com.zallatia.chuangforagent.ScanDevice.ScanDeviceHelper;
import com.zallatia.chuangforagent.SwipeList.PhotoCollectSwipeAdapter;
import com.zallatia.chuangforagent.SwipeList.PhotoCollectSwipeModel;
import com.zallatia.chuangforagent.SwipeList.PhotosViewerSwipeModel;
import com.zallatia.chuangforagent.SwipeList.SwipeListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PhotoCollectActivity extends BaseActivityForWholesale {

    private SwipeListView listView;
    private PhotoCollectSwipeAdapter listAdapter;
    /**
     * True once the photo round has finished, and it picks which action the submit button runs.
     * Marking a child that needs an image and has no photo sets it back to false.
     */
    private boolean completeMP = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returns early when isFinish reports true, so no layout, listener or query is set up for
        // this screen.
        if (isFinish(thisActivity)) return;
        setContentView(R.layout.activity_wholesale_photo_collect);
        ((TextView) findViewById(R.id.title)).setText(thisActivityTitle);
        findViewById(R.id.btSubmit).setOnClickListener(myOnClickListener);

        listView = (SwipeListView) findViewById(R.id.listview);
        listAdapter = new PhotoCollectSwipeAdapter(this, listView);
        listAdapter.setOnItemCheckedChangedListener(itemCheckedChangedListener);

        // This code becomes the Code column of the InformationCollect row, and submit uses it to
        // check whether that row already exists.
        code = CodeHelper.getCode("XXCJ");
        getData();
    }

    /**
     * Appends to the adapter's list rather than replacing it, so each call adds the rows again;
     * onCreate calls it once. Each parent is added with needImage 0 and no image path, and is
     * followed at once by its own children. For example, parents A and B, with a1 and a2 under A,
     * give the order A, a1, a2, B. That order is what the listData positions used in makePhotos
     * refer to.
     */
    protected synchronized void getData() {
        String sql = "select * from InformationType where Status = 1 and PDInTID is null order by Sort";
        List<HashMap<String, String>> parents = DatabaseHelper.getInstance().getListToAgency(sql);
        if (parents != null && parents.size() > 0) {
            for (HashMap<String, String> n : parents) {
                String dInTID = n.get("DInTID");
                String pDInTID = n.get("PDInTID");
                String name = n.get("Name");
                PhotoCollectSwipeModel parentModel = new PhotoCollectSwipeModel(dInTID, pDInTID, name, 0, false);
                listAdapter.listData.add(parentModel);

                // Runs one child query per parent, reusing sql, with the parent's id quoted by
                // sqlText.
                sql = "select * from InformationType where Status = 1 and PDInTID = " + sqlText(parentModel.getDInTID()) + " order by Sort";
                List<HashMap<String, String>> childs = DatabaseHelper.getInstance().getListToAgency(sql);
                if (childs != null && childs.size() > 0) {
                    for (HashMap<String, String> item : childs) {
                        String dInTID2 = item.get("DInTID");
                        String pDInTID2 = item.get("PDInTID");
                        String name2 = item.get("Name");
                        // NeedImage is read as an int; a null or non-numeric value throws
                        // NumberFormatException and stops the load.
                        int needImage2 = Integer.parseInt(item.get("NeedImage"));
                        PhotoCollectSwipeModel model = new PhotoCollectSwipeModel(dInTID2, pDInTID2, name2, needImage2, false);
                        // An empty ImagePath is treated like a missing one, so the model keeps
                        // whatever default it starts with.
                        if (item.get("ImagePath") != null && !item.get("ImagePath").equals("")) {
                            model.setImagePath(item.get("ImagePath"));
                        }
                        listAdapter.listData.add(model);
                    }
                }
            }
        }
        // The adapter is attached only after the list is filled, and notifyDataSetChanged then
        // redraws it.
        listView.setAdapter(listAdapter);
        listAdapter.notifyDataSetChanged();
    }

    /**
     * sqlEscapeString wraps the text in single quotes and doubles any quote inside, so O'Neil
     * becomes 'O''Neil'. String.valueOf turns a null value into the text null, which is stored as
     * a quoted string and not as SQL NULL.
     */
    private static String sqlText(Object value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    /**
     * Has three outcomes: an empty list shows a toast, a list with no marked row shows a dialog,
     * and anything else writes the rows and closes the screen.
     */
    private void submit() {
        String errMsg = "";
        if (listAdapter.listData.size() > 0) {
            // Checks every row, parents included, so a single marked row of either kind is enough
            // to continue.
            boolean allHasMatterFalse = true;
            for (int i = 0; i < listAdapter.listData.size(); i++) {
                PhotoCollectSwipeModel model = listAdapter.listData.get(i);
                if (model.hasMatter()) {
                    allHasMatterFalse = false;
                }
            }

            if (allHasMatterFalse) {
                View contentView = LayoutInflater.from(thisActivity).inflate(R.layout.dialog_message, null);
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(thisActivity, AlertDialog.THEME_HOLO_LIGHT);
                alertBuilder.setTitle("无有效信息");
                alertBuilder.setView(contentView);
                alertBuilder.setNegativeButton("确定", new NoDoubleClickListener_DialogInterface() {
                    @Override
                    public void onNoDoubleClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        dialogInterface.cancel();
                    }
                });
                AlertDialog alertDialog = alertBuilder.create();
                ScanDeviceHelper.alertDialogSetDeviceStatus(thisActivity, alertDialog);
                alertDialog.show();

                // The message view is looked up after show(), once the dialog's inflated view is
                // attached.
                TextView message = (TextView) alertDialog.findViewById(R.id.tvMessage);
                message.setText(errMsg);
            } else {

                // Writes only when no InformationCollect row with this code exists yet; otherwise
                // nothing is written and the screen stays open.
                if (DatabaseHelper.getInstance().getCountToUser("InformationCollect", "Code = " + sqlText(code)) == 0) {
                    String GUID = GuidHelper.getNewGuid();
                    List<String> strSqls = new ArrayList<>();

                    // The new GUID links the header to its sub rows and to the upload call, and
                    // IsUp and IsDel both start as '0'.
                    String strSql = "insert into InformationCollect(WICOID,Code,DCliID,ED,WVisID,IsUp,IsDel) values ("
                            + sqlText(GUID) + ","
                            + sqlText(code) + ","
                            + sqlText(clientID) + ","
                            + sqlText(DateTimeHelper.getDateTimeString()) + ","
                            + sqlText(visitID) + ",'"
                            + "0','"
                            + "0')";
                    strSqls.add(strSql);
                    // Adds a sub row for each marked row, parents included. A row with no photo
                    // stores SQL NULL in ImagePath, not the quoted text that sqlText would
                    // produce.
                    for (int i = 0; i < listAdapter.listData.size(); i++) {
                        PhotoCollectSwipeModel model = listAdapter.listData.get(i);
                        if (model.hasMatter()) {
                            strSql = "insert into InformationCollectSub(WICOID,DInTID,ImagePath) " +
                                    "values (" +
                                    sqlText(GUID) + "," +
                                    sqlText(model.getDInTID()) + "," +
                                    (model.getPhotoName() != null ? sqlText(model.getPhotoName()) : "null") + ")";
                            strSqls.add(strSql);
                        }
                    }
                    // The header and sub rows go through a single call, with the header first in
                    // the array.
                    DatabaseHelper.getInstance().execSqlToUser(true, strSqls.toArray(new String[strSqls.size()]));
                    // The upload is queued by the header GUID only after the local rows have been
                    // written.
                    UploadDataManager.getInstance().asyncUploadInfo("informationCollectAdd", GUID);
                    showMakeText("操作完成");
                    finish();
                }
            }
        } else {
            // The leading newline is removed by substring(1), so the toast shows only the message.
            errMsg += "\n缺少有效信息";
            showMakeText(errMsg.substring(1));
        }
    }

    /**
     * Picks only child rows (non-null PDInTID) that need an image, are marked, and have no photo
     * yet. It passes each row's listData position so the results can be mapped back. With none to
     * take, the photo round is complete at once.
     */
    private void makePhotos() {
        List<PhotosViewerSwipeModel> pvList = new ArrayList<PhotosViewerSwipeModel>();
        boolean needPhoto = false;
        for (int i = 0; i < listAdapter.listData.size(); i++) {
            PhotoCollectSwipeModel model = listAdapter.listData.get(i);
            if (model.getPDInTID() != null) {
                if (model.getNeedImage() == 1 && model.hasMatter() && model.getPhotoName() == null) {
                    // i is the row's listData position, which onActivityResult uses to put the
                    // photo name back on the same row.
                    PhotosViewerSwipeModel pv = new PhotosViewerSwipeModel(model.getDInTID(), model.getName(), model.getImagePath(), i);
                    pvList.add(pv);
                    needPhoto = true;
                }
            }
        }
        if (needPhoto) {
            Intent intent = new Intent(getApplicationContext(), PhotoViewerActivity.class);
            // ArrayList is Serializable, so the whole list can go into the intent as one extra.
            intent.putExtra("imagesInfo", (Serializable) pvList);
            // Request code 2 is the one onActivityResult handles.
            startActivityForResult(intent, 2);
        } else {
            // With nothing left to photograph, the round counts as complete and the relabeled
            // button runs submit on the next press.
            completeMP = true;
            ((Button) findViewById(R.id.btSubmit)).setText("提交");
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled viewer leaves completeMP unchanged, so the next press starts the photo round
        // again for the rows that still lack a photo.
        if (requestCode == 2) {
            if (resultCode == RESULT_OK) {
                List<PhotosViewerSwipeModel> pvList = (List<PhotosViewerSwipeModel>) data.getSerializableExtra("imagesInfo");
                if (pvList != null && pvList.size() > 0) {
                    completeMP = true;
                    for (PhotosViewerSwipeModel m : pvList) {
                        // getIndex is the listData position set in makePhotos. For example, a
                        // child at position 1 comes back with index 1 and gets its photo name
                        // through listData.get(1).
                        PhotoCollectSwipeModel model = listAdapter.listData.get(m.getIndex());
                        model.setPhotoName(m.getPhotoName());
                    }
                }
                ((Button) findViewById(R.id.btSubmit)).setText("提交");
            }
        }
    }

    private PhotoCollectSwipeAdapter.ItemCheckedChangedListener itemCheckedChangedListener = new PhotoCollectSwipeAdapter.ItemCheckedChangedListener() {
        @Override
        public void onItemCheckedChangedListener(View view, int position, int resourceID) {
            // The choice depends on the clicked view's resource entry name: a name ending in "1"
            // marks the row and any other name unmarks it. Unmarking never changes completeMP.
            PhotoCollectSwipeModel model = listAdapter.listData.get(position);
            String resourceName = getResources().getResourceEntryName(resourceID);
            if (resourceName.endsWith("1")) {
                model.setHasMatter(true);
                if (model.getNeedImage() == 1 && model.getPhotoName() == null) completeMP = false;
            } else {
                model.setHasMatter(false);
            }
        }
    };

    private NoDoubleClickListener_View myOnClickListener = new NoDoubleClickListener_View() {
        @Override
        public void onNoDoubleClick(View v) {
            // Does nothing while the base activity reports a lock or a time error.
            if (BaseActivity.isLock(thisActivity) || BaseActivity.isTimeError(thisActivity))
                return;
            switch (v.getId()) {
                case R.id.btSubmit: {
                    // A non-empty list goes to the photo round until that round is complete. An
                    // empty list goes straight to submit, which reports that no valid information
                    // exists.
                    if (!completeMP && listAdapter.listData.size() > 0) makePhotos();
                    else submit();
                }
                break;
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (listAdapter.listData.size() > 0) {
                TextView message = new TextView(thisActivity);
                message.setTextColor(getResources().getColor(R.color.colorGray));
                message.setText("\n" + thisActivityTitle + "未完成,是否关闭?\n");
                message.setPadding(10, 10, 10, 10);
                message.setGravity(Gravity.CENTER);
                message.setTextSize(16);
                AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity, AlertDialog.THEME_HOLO_LIGHT);
                builder.setOnCancelListener(null);
                builder.setTitle("系统信息");
                builder.setView(message);
                builder.setPositiveButton("关闭", new NoDoubleClickListener_DialogInterface() {
                    @Override
                    public void onNoDoubleClick(DialogInterface dialogInterface, int i) {
                        thisActivity.finish();
                        dialogInterface.dismiss();
                        dialogInterface.cancel();
                    }
                });
                builder.setNegativeButton("取消", new NoDoubleClickListener_DialogInterface() {
                    @Override
                    public void onNoDoubleClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        dialogInterface.cancel();
                    }
                });
                AlertDialog dialog = builder.create();
                ScanDeviceHelper.alertDialogSetDeviceStatus(thisActivity, dialog);
                dialog.show();
            } else finish();
            return true;
        }
        return super.onKeyDown(keyCode, keyEvent);
    }
}
