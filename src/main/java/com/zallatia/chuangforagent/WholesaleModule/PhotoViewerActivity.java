/*
 * Steps through the entries passed in as "imagesInfo" one at a time. For each entry it shows the
 * entry's name on the title and button, along with its demo image, and the button opens
 * CameraActivity. Each photo that comes back is read into a string and its file deleted, then
 * stored in a TackPicture row tied to the visit and the entry and queued for upload. Its name is
 * recorded on the entry before currentIndex moves on. Once all entries are done, the button
 * returns the updated list with RESULT_OK, and the caller maps each entry back by its index.
 */
package com.zallatia.chuangforagent.WholesaleModule;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallatia.chuangforagent.ClickListener.NoDoubleClickListener_View;
import com.zallatia.chuangforagent.Common.BaseActivity;
import com.zallatia.chuangforagent.Common.DatabaseHelper;
import com.zallatia.chuangforagent.Common.DateTimeHelper;
import com.zallatia.chuangforagent.Common.DefaultConstant;
import com.zallatia.chuangforagent.Common.DownloadFileTask;
import com.zallatia.chuangforagent.Common.FileHelper;
import com.zallatia.chuangforagent.Common.GuidHelper;
import com.zallatia.chuangforagent.Common.MyApplication;
import com.zallatia.chuangforagent.Common.OnAsyncTaskFinishedListener;
import com.zallatia.chuangforagent.Common.UploadDataManager;
import com.zallatia.chuangforagent.Parts.CameraActivity;
import com.zallatia.chuangforagent.R;
import com.zallatia.chuangforagent.SwipeList.PhotosViewerSwipeModel;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

public class PhotoViewerActivity extends BaseActivityForWholesale {

    ArrayList<PhotosViewerSwipeModel> pvList;
    /**
     * Position of the next entry to photograph. It equals pvList.size() once every entry is done,
     * which is what isLast checks.
     */
    int currentIndex = 0;
    // The demo image the screen shows now; a download that ends later shows only this one.
    private String demoImageName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isFinish(thisActivity)) return;
        setContentView(R.layout.activity_wholesale_photo_viewer);

        ((TextView) findViewById(R.id.title)).setText(thisActivityTitle);
        findViewById(R.id.btSubmit).setOnClickListener(myOnClickListener);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, including the return from the camera, and shows the entry at
        // currentIndex. Nothing is loaded when visitID is empty.
        if (visitID != null && visitID.length() > 0) {
            pvList = (ArrayList<PhotosViewerSwipeModel>) this.getIntent().getSerializableExtra("imagesInfo");
            if (pvList != null && pvList.size() > 0) {
                setInfo(currentIndex);
            } else {
                // A missing or empty list closes the screen with no result set, so the caller gets
                // RESULT_CANCELED.
                thisActivity.finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled camera does not advance currentIndex, so setInfo below redraws the same
        // entry for another try.
        if (requestCode == DefaultConstant.CAMERA_GREQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                Bundle bundle = data.getExtras();
                String imagePath = bundle.getString("path");
                String imageName = imagePath;
                String imageValue = null;

                imageName = FileHelper.getFileName(imageName);
                // The photo is read into a string and its file deleted, so afterwards it exists
                // only in the TackPicture row.
                imageValue = FileHelper.getFileToString(imagePath);
                FileHelper.deleteFile(imagePath);

                PhotosViewerSwipeModel pv = pvList.get(currentIndex);
                String GUID = GuidHelper.getNewGuid();
                String strSql = "insert into TackPicture(WTaPID,WVisID,ED,ImageName,ImageValue,IsUp,DInTID) values ("
                        + sqlText(GUID) + ","
                        + sqlText(visitID) + ","
                        + sqlText(DateTimeHelper.getDateTimeString()) + ","
                        + sqlText(imageName) + ","
                        + sqlText(imageValue) + ",'"
                        + "0',"
                        + sqlText(pv.getDInTID()) + ")";
                DatabaseHelper.getInstance().execSqlToUser(new String[]{strSql});

                UploadDataManager.getInstance().asyncUploadInfo("tackPicture", GUID);
                String tips = "陈列拍照完成";
                // A title returned by the camera replaces the default toast text.
                if (bundle.containsKey("title")) {
                    tips = bundle.getString("title") + "完成";
                }
                showMakeText(tips);
                pv.setPhotoName(imageName);
                // The index moves on only after the row is saved, so the next setInfo shows the
                // next entry or, after the last one, the finish state.
                currentIndex++;
            }
            setInfo(currentIndex);
        }
    }

    /**
     * Once all entries are done, the title goes back to the screen title and the button becomes
     * the finish button. The last entry's demo stays on screen through index - 1, which is at
     * least 0 because a non-empty list has index >= size >= 1. With size 2 and index 2, it shows
     * pvList.get(1).
     */
    private void setInfo(int index) {
        String imagePath = null;
        if (isLast()) {
            ((TextView) findViewById(R.id.title)).setText(thisActivityTitle);
            ((Button) findViewById(R.id.btSubmit)).setText("完成");
            PhotosViewerSwipeModel pv = pvList.get(index - 1);
            imagePath = pv.getImagePath();
        } else {
            String title = pvList.get(index).getName() + "拍照";
            ((TextView) findViewById(R.id.title)).setText(title);
            ((Button) findViewById(R.id.btSubmit)).setText(title);

            PhotosViewerSwipeModel pv = pvList.get(index);
            imagePath = pv.getImagePath();
        }
        // An entry with no demo path leaves the previous image on screen.
        if (imagePath != null) {
            loadDemoImage(imagePath);
        }
    }

    /**
     * The demo image is cached under DownloadFileTask.FILE_PATH. A missing one is downloaded in the
     * background and shown once saved, if its entry is still the one shown. On any failure the
     * file is still missing and the image stays unchanged.
     */
    private void loadDemoImage(final String imageName) {
        // Records the current entry's image so that a download finishing later is shown only if
        // that entry is still on screen.
        demoImageName = imageName;
        final String savePath = DownloadFileTask.FILE_PATH + imageName;
        File f = new File(savePath);
        if (!f.exists()) {
            try {
                DownloadFileTask df = new DownloadFileTask("https://images.example/UploadImages/" + MyApplication.getInstance().getAgencyCode() + "/" + imageName, imageName);
                df.setOnFinishedListener(new OnAsyncTaskFinishedListener() {
                    @Override
                    public void onSuccess(JSONObject data) {
                        // Calling loadDemoImage again now finds the saved file and sets the image.
                        if (imageName.equals(demoImageName) && new File(savePath).exists())
                            loadDemoImage(imageName);
                    }

                    @Override
                    public void onError(String code) {
                    }
                });
                df.execute();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Right after a download starts, the file is not there yet, so the image stays as it was
        // until onSuccess runs.
        if (f.exists()) {
            ImageView demoImage = (ImageView) findViewById(R.id.ivImage);
            Uri imageUri = Uri.fromFile(f);
            demoImage.setImageURI(imageUri);
        }
    }

    private boolean isLast() {
        return currentIndex >= pvList.size();
    }

    private static String sqlText(Object value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    private NoDoubleClickListener_View myOnClickListener = new NoDoubleClickListener_View() {
        @Override
        public void onNoDoubleClick(View v) {
            // The click is ignored while the base activity reports a lock or a time error.
            if (v.getId() == R.id.btSubmit) {
                if (BaseActivity.isLock(thisActivity) || BaseActivity.isTimeError(thisActivity))
                    return;
                if (isLast()) {
                    Intent intent = new Intent();
                    // The returned list carries the photo names set in onActivityResult, along
                    // with each entry's original index.
                    intent.putExtra("imagesInfo", pvList);
                    setResult(RESULT_OK, intent);
                    thisActivity.finish();
                } else {
                    Intent intent = new Intent();
                    intent.setClass(thisActivity, CameraActivity.class);
                    // The entry name is passed as the camera's title, which the camera can return
                    // for the completion toast.
                    intent.putExtra("title", pvList.get(currentIndex).getName());
                    startActivityForResult(intent, DefaultConstant.CAMERA_GREQUEST_CODE);
                }
            }
        }
    };

}
