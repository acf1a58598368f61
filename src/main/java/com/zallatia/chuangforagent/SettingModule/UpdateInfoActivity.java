/*
 * Shows the release notes bundled as res/raw/update_info on a swipe-back screen. onCreate sets the
 * layout and title, then fills tvUpdateInfo from getUpdateInfo, which reads the whole resource.
 */
package com.zallatia.chuangforagent.SettingModule;

import android.os.Bundle;
import android.widget.TextView;

import com.zallatia.chuangforagent.R;
import com.zallatia.chuangforagent.SwipeBack.SwipeBackActivity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * 更新说明. Shows the release notes of this version, which ship with the app as res/raw/update_info.
 */
public class UpdateInfoActivity extends SwipeBackActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_update_info);
        thisActivityTitle = "更新说明";
        ((TextView) findViewById(R.id.title)).setText(thisActivityTitle);
        ((TextView) findViewById(R.id.tvUpdateInfo)).setText(getUpdateInfo());
    }

    /*
     * 读取更新说明
     */
    private String getUpdateInfo() {
        try {
            InputStream inputStream = getResources().openRawResource(R.raw.update_info);
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            // read returns -1 only at the end of the stream, so the 1024-byte buffer puts no limit
            // on the size of the notes; each chunk is appended in turn.
            while ((len = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, len);
            }
            inputStream.close();
            // The bytes are decoded only after all of them are gathered, so a multi-byte UTF-8
            // character split across two chunks still decodes whole.
            return outputStream.toString("UTF-8").trim();
        } catch (Exception e) {
            e.printStackTrace();
            // Any read or decode failure shows empty text instead of ending the screen.
            return "";
        }
    }
}
