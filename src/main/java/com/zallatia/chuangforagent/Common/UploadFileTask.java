/*
 * Uploads one file as a multipart/form-data HTTP POST and can show a modal progress dialog.
 * onPreExecute creates the dialog when a context was given. doInBackground checks the network,
 * then streams the part header, the file bytes and the closing boundary in fixed-length mode,
 * sending the app cookie when it has one. Success means response code 200. onPostExecute dismisses
 * the dialog and reports to the listener, if one is set: onSuccess gets a JSON object holding the
 * file path, and onError gets a message.
 */
package com.zallatia.chuangforagent.Common;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.zallatia.chuangforagent.ScanDevice.ScanDeviceHelper;

import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class UploadFileTask extends AsyncTask<Void, Integer, String> {
    private Context _context;
    private ProgressDialog _progressDialog;
    private String _message;
    private OnAsyncTaskFinishedListener _onAsyncTaskFinishedListener;
    /**
     * Written on the background thread and read in onPostExecute to choose between onSuccess and
     * onError.
     */
    private Boolean _isSuccess = false;
    /**
     * Set only when the network check fails; other failures fall back to a generic message.
     */
    private String _errorMeg = null;

    /**
     * Multipart line ending; LAST is the "--" that opens every boundary line and also closes the
     * final one.
     */
    private final String END = "\r\n";
    private final String LAST = "--";

    private String _fileUrl;
    private String _filePath;
    private String _fileName;

    /**
     * Without a context no progress dialog is shown.
     */
    public UploadFileTask(String fileUrl, String filePath) {
        this(fileUrl, filePath, null, null);
    }

    public UploadFileTask(String fileUrl, String filePath, Context context, String message) {
        _fileUrl = fileUrl;
        _filePath = filePath;
        _context = context;
        _message = message;
        _fileName = FileHelper.getFileName(filePath);
    }

    public void setOnFinishedListener(OnAsyncTaskFinishedListener onFinishedListener) {
        _onAsyncTaskFinishedListener = onFinishedListener;
    }

    protected void onPreExecute() {
        if (_context != null) {
            _progressDialog = new ProgressDialog(_context);
            _progressDialog.setTitle((_message == null) ? "正在上传文件" + _fileName : _message);
            // The dialog cannot be cancelled by back or by touch, so it stays until onPostExecute
            // dismisses it.
            _progressDialog.setCancelable(false);
            _progressDialog.setOnCancelListener(null);
            _progressDialog.setCanceledOnTouchOutside(false);

            //进度条风格
            _progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            //清空进度数字格式
            _progressDialog.setProgressNumberFormat("");

            ScanDeviceHelper.alertDialogSetDeviceStatus(_context, _progressDialog);
            _progressDialog.show();
        }

        super.onPreExecute();
    }

    @Override
    protected String doInBackground(Void... voids) {
        _isSuccess = false;

        if (!MyApplication.isNetworkAvalible()) {
            _errorMeg = "网络连接失败";
            return null;
        }

        String result = null;
        int count;

        FileInputStream fInputStream = null;
        HttpURLConnection urlConnection = null;
        DataOutputStream outputStream = null;
        try {
            // A GUID without dashes makes the boundary unlikely to occur inside the file bytes.
            String BOUNDARY = "--------SampleSoft" + GuidHelper.getNewGuid().replace("-", ""); //数据分隔线
            fInputStream = new FileInputStream(_filePath);

            // available() is used as the file size; it sets both the dialog maximum and the
            // declared body length.
            long sizeLong = fInputStream.available();

            String fmtProgressMax = null;
            //设置进度条
            if (_progressDialog != null) {
                _progressDialog.setMax(new Long(sizeLong).intValue());
                // Builds a format whose total part is fixed (for example "%.2fM/3.50M"), leaving
                // %.2f to be filled with the amount sent after each chunk.
                fmtProgressMax = "%.2fM/" + String.format("%.2fM", sizeLong / 1024f / 1024);
            }

            //设置传体部分头
            StringBuffer contentBody = new StringBuffer();
            // The part header opens with "--" plus the boundary and names the field "file" and the
            // file name, followed by a blank line before the data.
            contentBody.append(LAST + BOUNDARY + END);//分割符
            contentBody
                    .append("Content-Disposition:form-data;Content-Type:application/octet-stream;name=\"file\";");
            contentBody.append("filename=\"" + _fileName + "\"" + END + END);//文件名

            byte[] contentBodyBytes = contentBody.toString().getBytes("utf-8");

            //设置换行数据
            byte[] newLineBytes = END.getBytes();

            //设置结束数据
            byte[] endDataBytes = (LAST + BOUNDARY + LAST + END).getBytes();

            //连接并获取输出流
            urlConnection = (HttpURLConnection) new URL(_fileUrl).openConnection();
            urlConnection.setRequestMethod("POST");
            //设置发送内容的长度
            urlConnection.setFixedLengthStreamingMode(new Long(sizeLong + contentBodyBytes.length
                    + newLineBytes.length + endDataBytes.length).intValue());
            //设置不使用缓存
            urlConnection.setUseCaches(false);
            //不允许用户交互
            urlConnection.setAllowUserInteraction(false);
            //允许输入
            urlConnection.setDoInput(true);
            //允许输出
            urlConnection.setDoOutput(true);
            urlConnection.setRequestProperty("Connection", "close");
            // The Cookie header is sent only when the app holds a non-empty cookie.
            if (MyApplication.getInstance().getHttpCookie().length() > 0)
                urlConnection.setRequestProperty("Cookie", MyApplication.getInstance().getHttpCookie());
            urlConnection.setRequestProperty("Content-type", "multipart/form-data;boundary="
                    + BOUNDARY);

            outputStream = new DataOutputStream(urlConnection.getOutputStream());

            //发送上传内容
            outputStream.write(contentBodyBytes);
            outputStream.flush();

            //发送文件数据
            byte[] temp = new byte[1024];
            int sizeLength = 0;
            // Copies in 1 KB chunks, flushing each one and updating the running byte count.
            while ((count = fInputStream.read(temp)) != -1) {
                outputStream.write(temp, 0, count);
                outputStream.flush();

                sizeLength += count;

                if (_progressDialog != null) {
                    _progressDialog.setProgress(new Long(sizeLength).intValue());
                    _progressDialog.setProgressNumberFormat(String.format(fmtProgressMax,
                            sizeLength / 1024f / 1024));
                    // publishProgress passes the count to onProgressUpdate on the UI thread.
                    publishProgress(sizeLength);
                }
            }

            //收尾
            outputStream.write(newLineBytes);
            outputStream.flush();
            outputStream.write(endDataBytes);
            outputStream.flush();

            // The result is the local file path; the response body is never read.
            result = _filePath;

            // getResponseCode waits for the server's reply, and only code 200 counts as success.
            _isSuccess = urlConnection.getResponseCode() == 200;
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // All three resources are released whether the upload succeeded or threw.
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (fInputStream != null) {
                try {
                    fInputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (urlConnection != null)
                urlConnection.disconnect();

        }

        return result;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        if (_progressDialog != null)
            _progressDialog.setProgress(values[0]);
    }

    @Override
    protected void onPostExecute(String s) {
        // The dialog is closed before the listener check, so it goes away even when no listener is
        // set.
        if (_progressDialog != null) {
            _progressDialog.dismiss();
            _progressDialog.cancel();
            _progressDialog = null;
        }

        if (_onAsyncTaskFinishedListener == null)
            return;

        if (_isSuccess) {
            try {
                JSONObject jsonObject = null;
                // On success s is the file path, so the listener receives {"result": path}.
                if (s != null && !s.isEmpty()) {
                    jsonObject = new JSONObject();
                    jsonObject.put("result", s);
                }
                _onAsyncTaskFinishedListener.onSuccess(jsonObject);
            } catch (Exception e) {
                e.printStackTrace();
                _onAsyncTaskFinishedListener.onError("解析错误");
            }
        } else {
            // Failures other than the network check carry no message and report the generic
            // upload-failed text.
            String errStr = (_errorMeg == null) ? "上传失败!" : _errorMeg;
            _errorMeg = null;
            _onAsyncTaskFinishedListener.onError(errStr);
        }
    }
}
