/*
 * Downloads one URL into the "files" folder under the app's data path, optionally behind a
 * progress dialog, and reports the outcome to a listener. onPreExecute builds the dialog only when
 * a Context was given. doInBackground streams the body to disk and returns the saved path, or null
 * on failure. onPostExecute closes the dialog and turns that path, plus the _isSuccess and
 * _errorMeg fields set in the background step, into one onSuccess or onError call.
 */
package com.zallatia.chuangforagent.Common;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.zallatia.chuangforagent.ScanDevice.ScanDeviceHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class DownloadFileTask extends AsyncTask<Void, Integer, String>
{
    /**
     * Computed once when the class loads; getDataPath creates the data folders as a side effect,
     * so the "files" folder exists before any download.
     */
    public final static String FILE_PATH = FileHelper.getDataPath() + "/files/";

    private ProgressDialog _progressDialog;
    private Context _context = null;
    private String _fileUrl = "";
    private String _fileNewName = "";
    private String _message = "";
    private OnAsyncTaskFinishedListener _onAsyncTaskFinishedListener;
    private Boolean _isSuccess = false;
    private String _errorMeg = null;

    /**
     * With no Context, no dialog is shown and the download runs silently.
     */
    public DownloadFileTask(final String fileUrl, final String fileNewName)
    {
        this(fileUrl, fileNewName, null, null);
    }

    public DownloadFileTask(final String fileUrl, final String fileNewName, final Context context, final String message)
    {
        this._fileUrl = fileUrl;
        this._fileNewName = fileNewName;
        this._context = context;
        this._message = message;
    }

    /**
     * Should be set before execute; with no listener the result is dropped after the dialog
     * closes.
     */
    public void setOnFinishedListener(OnAsyncTaskFinishedListener listener)
    {
        this._onAsyncTaskFinishedListener = listener;
    }

    @Override
    protected void onPreExecute()
    {
        if (this._context != null)
        {
            this._progressDialog = new ProgressDialog(this._context);
            // A null message falls back to a fixed download title followed by the target file
            // name.
            this._progressDialog.setTitle(this._message != null ? this._message : "正在下载文件" + this._fileNewName);
            this._progressDialog.setCancelable(false);
            this._progressDialog.setOnCancelListener(null);
            this._progressDialog.setCanceledOnTouchOutside(false);
            this._progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            // An empty format hides the byte counter until the first chunk arrives and replaces it
            // with megabyte figures.
            this._progressDialog.setProgressNumberFormat("");
            ScanDeviceHelper.alertDialogSetDeviceStatus(this._context, this._progressDialog);
            this._progressDialog.show();
        }
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(Void... params)
    {
        // Stays false on every path that does not finish the copy loop, which is what makes
        // onPostExecute report an error.
        this._isSuccess = false;
        if (MyApplication.isNetworkAvalible())
        {
            HttpURLConnection connection = null;
            InputStream inStream = null;
            String filePath = null;
            FileOutputStream fileOutputStream = null;
            try
            {
                URL url = new URL(_fileUrl);
                connection = (HttpURLConnection)url.openConnection();
                inStream = connection.getInputStream();
                // The value is -1 when the server sends no length; the loop then ends only at end
                // of stream.
                int contentLength = connection.getContentLength();
                String showMaxAndCurrentFormat = null;
                if (this._progressDialog != null)
                {
                    this._progressDialog.setMax(contentLength);
                    // Example: a length of 5242880 bytes gives the pattern "%.2fM/5.00M", so after
                    // 1048576 bytes the label reads "1.00M/5.00M".
                    showMaxAndCurrentFormat = "%.2fM/" + String
                            .format("%.2fM", contentLength / 1024f / 1024);
                }
                filePath = FILE_PATH + this._fileNewName;
                File file = new File(filePath);
                // An earlier file with the same name is removed, so the download does not mix with
                // old contents.
                if (file.exists())
                {
                    file.delete();
                }
                fileOutputStream = new FileOutputStream(file);
                // Reads in chunks of up to 1 MB; each chunk updates the file and the progress
                // once.
                byte[] buffer = new byte[1048576];
                int current = 0;
                while (true)
                {
                    int length = inStream.read(buffer);
                    if (length != -1)
                    {
                        fileOutputStream.write(buffer, 0, length);
                        current += length;
                        if (this._progressDialog != null)
                        {
                            this._progressDialog.setProgress(new Long(current).intValue());
                            this._progressDialog.setProgressNumberFormat(
                                    String.format(showMaxAndCurrentFormat, current / 1024f / 1024f));
                            this.publishProgress(current);
                        }
                        // Stops as soon as the declared length has been written instead of waiting
                        // for end of stream; an unknown length of -1 never meets this test.
                        if (current >= contentLength && contentLength > 0)
                            break;
                    }
                    else
                    {
                        break;
                    }
                }
                fileOutputStream.flush();
                // Success is set only after the loop and flush complete; errors while closing
                // streams in the finally block do not undo it.
                this._isSuccess = true;
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
                // A failed download returns null, and onPostExecute shows the default failure text
                // because _errorMeg is still unset.
                filePath = null;
            }
            finally
            {
                if (fileOutputStream != null)
                {
                    try
                    {
                        fileOutputStream.close();
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }
                }
                if (inStream != null)
                {
                    try
                    {
                        inStream.close();
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }
                }
                if (connection != null)
                {
                    connection.disconnect();
                }
            }
            return filePath;
        }
        else
        {
            // The only place _errorMeg is set, so "no network" is the one failure with its own
            // message.
            this._errorMeg = "网络连接失败";
            return null;
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values)
    {
        if (this._progressDialog != null)
        {
            this._progressDialog.setProgress(values[0]);
        }
    }

    /**
     * Runs on the UI thread after doInBackground; it always dismisses the dialog first, whether or
     * not a listener is set.
     */
    @Override
    protected void onPostExecute(String filePath)
    {
        if (this._progressDialog != null)
        {
            this._progressDialog.dismiss();
            this._progressDialog.cancel();
            this._progressDialog = null;
        }
        if (this._onAsyncTaskFinishedListener != null)
        {
            if (this._isSuccess)
            {
                try
                {
                    JSONObject jsonObject = null;
                    // On success the listener gets {"result": "<saved path>"}; an empty or null
                    // path would pass null instead.
                    if (filePath != null && !filePath.isEmpty())
                    {
                        jsonObject = new JSONObject();
                        jsonObject.put("result", filePath);
                    }
                    this._onAsyncTaskFinishedListener.onSuccess(jsonObject);
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                    // A failure to build the JSON becomes an onError call with a fixed parse-error
                    // message.
                    this._onAsyncTaskFinishedListener.onError("解析错误");
                }
            }
            else
            {
                // Uses the network message when one was set, otherwise a generic download-failed
                // message, and clears the field after reading it.
                String errorString = this._errorMeg == null ? "下载失败" : this._errorMeg;
                this._errorMeg = null;
                this._onAsyncTaskFinishedListener.onError(errorString);
            }
        }
    }
}
