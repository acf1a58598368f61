/*
 * Runs one HTTP request off the UI thread and hands the parsed JSON result or an error text to a
 * listener. The constructor and onPreExecute prepare the URL and an optional blocking progress
 * dialog. doInBackground sends a cookie and an optional JSON body, reads a possibly gzipped reply,
 * stores the server's session cookie and date, and records success in shared fields. onPostExecute
 * then reads those fields on the UI thread to choose onSuccess or onError, closing the dialog
 * before or after that call.
 */
package com.zallatia.chuangforagent.Common;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.SystemClock;

import com.zallatia.chuangforagent.CustomException.AmyException;
import com.zallatia.chuangforagent.ScanDevice.ScanDeviceHelper;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.json.JSONObject;

public class HttpTask extends AsyncTask<JSONObject, Integer, String> {
    public static final int TASK_FINISHED_BEFORE = 0;//结束Dialog在OnSuccess方法之前
    public static final int TASK_FINISHED_AFTER = 1; //结束Dialog在OnSuccess方法之后

    private String _url;
    private String _requestMethod;
    private String _message;

    /**
     * Set in doInBackground and read in onPostExecute; it only ends up true for an HTTP 200 reply
     * that was read without an exception.
     */
    private Boolean _isSuccess = false;
    private String _errorMeg = null; // 如果未成功, 错误提示字符串

    private ProgressDialog _progressDialog = null;
    private Context _context;
    /**
     * Only TASK_FINISHED_BEFORE and TASK_FINISHED_AFTER close the dialog in onPostExecute; any
     * other value leaves it open until closeDialog is called.
     */
    private int _dialogCloseTime = TASK_FINISHED_BEFORE;//结束Dialog的时间

    private OnAsyncTaskFinishedListener _onAsyncTaskFinishedListener;

    /**
     * Comes from the reply's Date header, or stays null when no request was made.
     */
    private Date _serverDate = null;

    /**
     * http任务类
     *
     * @param url           接口地址
     * @param requestMethod 请求方法("POST","GET")
     * @param context       上下文对象(所在页面的activity), 不为空时将显示进度框
     * @param message       进度框提示文字
     */
    public HttpTask(String url, String requestMethod, Context context, String message) {
        // Only these two substrings are escaped, so a URL such as "a b" becomes "a%20b" while
        // other reserved characters pass through unchanged.
        _url = url.replace(" ", "%20").replace("+08:00", "%2b08:00"); // 防止url编码错误
        _requestMethod = requestMethod;
        _context = context;
        _message = message;
    }

    /**
     * http任务类
     *
     * @param url           接口地址
     * @param requestMethod 请求方法("POST","GET")
     */
    public HttpTask(String url, String requestMethod) {
        this(url, requestMethod, null, null);
    }

    /**
     * 返回是否成功
     */
    public Boolean isSuccess() {
        return _isSuccess;
    }

    public String getErrorMeg() {
        return _errorMeg;
    }

    public void setOnFinishedListener(OnAsyncTaskFinishedListener onAsyncTaskFinishedListener) {
        _onAsyncTaskFinishedListener = onAsyncTaskFinishedListener;
    }

    @Override
    protected void onPreExecute() {
        if (_context != null) {
            // The dialog cannot be cancelled by the user, so it stays up until closeDialog runs in
            // onPostExecute.
            _progressDialog = new ProgressDialog(_context, AlertDialog.THEME_HOLO_LIGHT);
            _progressDialog.setTitle("提示");
            _progressDialog.setMessage(_message);
            _progressDialog.setIndeterminate(false);
            _progressDialog.setCancelable(false);
            _progressDialog.setOnCancelListener(null);
            ScanDeviceHelper.alertDialogSetDeviceStatus(_context, _progressDialog);
            _progressDialog.show();
        }
        super.onPreExecute();
    }

    public Date getServerData() {
        return _serverDate;
    }

    @Override
    protected String doInBackground(JSONObject... params) {
        DataOutputStream dos = null;
        BufferedReader reader = null;
        HttpURLConnection urlConnection = null;
        String toRet = null;
        int responseCode = 0;

        long time = System.currentTimeMillis(); // 记录进入方法时的时间戳
        // Reset on each run so a result left in the field earlier cannot be reported for this
        // request.
        _isSuccess = false;

        // 检查是否处于有网状态
        if (MyApplication.isNetworkAvalible()) {

            try {
                URL url = new URL(_url);

                urlConnection = (HttpURLConnection) url.openConnection();

                urlConnection.setRequestMethod(_requestMethod);

                // 设置超时
                if (!_requestMethod.equals("POST")) {
                    urlConnection.setConnectTimeout(10000);
                    urlConnection.setReadTimeout(15000);
                } else {
                    urlConnection.setConnectTimeout(20000);
                    urlConnection.setReadTimeout(20000);
                }

                urlConnection.setDoInput(true);
                urlConnection.setUseCaches(false);

                urlConnection.setInstanceFollowRedirects(true);

                urlConnection.setRequestProperty("Content-Type",
                        "application/json");
                urlConnection.setRequestProperty("Accept-Encoding", "gzip");
                urlConnection.setRequestProperty("Connection", "close");

                // Cookie加入
                String cookie = MyApplication.getInstance().getHttpCookie();
                if (cookie != null && cookie.length() > 0) {
                    urlConnection.setRequestProperty("Cookie", cookie);
                }

                // Only the first JSON parameter is sent, as the request body; with no parameters
                // nothing is written and the connection stays input-only.
                if (params != null && params.length > 0) {
                    urlConnection.setDoOutput(true);
                    dos = new DataOutputStream(urlConnection.getOutputStream());
                    dos.write(params[0].toString().getBytes());
                    dos.flush();
                }

                urlConnection.connect();
                responseCode = urlConnection.getResponseCode();

                //500 异常
                if (responseCode >= 400) {
                    // For error statuses (500, and others such as 404) the body comes from the
                    // error stream, because getInputStream throws for them; a status with no body
                    // reads as empty.
                    InputStream errorStream = urlConnection.getErrorStream();
                    reader = new BufferedReader(new InputStreamReader(errorStream != null ? errorStream : new ByteArrayInputStream(new byte[0])));
                } else {
                    // 处理Gzip压缩
                    String contentEncoding = urlConnection.getContentEncoding();
                    InputStream in;

                    if (contentEncoding != null
                            && contentEncoding.toLowerCase().contains("gzip")) {
                        in = new GZIPInputStream(urlConnection.getInputStream());
                    } else {
                        in = urlConnection.getInputStream();
                    }


                    reader = new BufferedReader(new InputStreamReader(in));
                }


                String line;
                StringBuffer sbf = new StringBuffer("");
                // readLine drops the line breaks, so a body of "a", newline, "b" is collected as
                // "ab".
                while ((line = reader.readLine()) != null) {
                    byte[] bytes = line.getBytes();

                    sbf.append(new String(bytes, "utf-8"));
                }

                // A 500 body becomes the error text, with the literal two-character sequences
                // "\r\n" turned into real line breaks.
                if (responseCode == 500) { // 错误提示
                    _errorMeg = sbf.toString().replace("\\r\\n", "\r\n");
                } else {
                    // Other statuses, including 404 and other 4xx, still put their body in the
                    // return value, but the finally block marks them as failures.
                    toRet = sbf.toString(); //return string
                    // header
                    Map<String, List<String>> map = urlConnection.getHeaderFields();
                    List<String> cookies = map.get("Set-Cookie");
                    if (cookies != null)
                        for (String cookView : cookies) {
                            // Only the first Set-Cookie value containing ".Chuang" is kept, cut at
                            // its first semicolon, so "x.Chuang=abc; path=/" is stored as
                            // "x.Chuang=abc".
                            if (cookView.contains(".Chuang")) {
                                int semicolon = cookView.indexOf(";");
                                String cookieValue = semicolon >= 0 ? cookView.substring(0, semicolon) : cookView;
                                MyApplication.getInstance().setHttpCookie(cookieValue);
                                break;
                            }
                        }

                }

                _isSuccess = responseCode != 500;

                try {
                    // 获得服务器时间
                    long serverTime = urlConnection.getDate();
                    _serverDate = new Date(serverTime);
                } catch (Exception e) {
                    _serverDate = null;
                }

            } catch (SocketTimeoutException e1) {
                _errorMeg = "网络超时";
                _isSuccess = false;
            } catch (java.net.UnknownHostException e) {//域名无效
                _errorMeg = "连接失败";
                _isSuccess = false;
            } catch (java.net.ConnectException e) {//网络可能被断开
                _errorMeg = "连接失败";
                _isSuccess = false;
            } catch (java.net.SocketException e) {//可能有代理，链接无效
                _errorMeg = "连接失败";
                _isSuccess = false;
            } catch (final Exception e) {
                // 未知错误
                _isSuccess = false;
                // Unexpected failures are rethrown rather than reported to the listener; the
                // finally block still closes the streams and connection, but the one-second
                // minimum and the return below are skipped.
                throw new AmyException("HttpTask Exception!!!", e, _url);
            } finally {
                // This runs after every catch and narrows the earlier result: success means
                // exactly status 200, so any other code, including 500 or a 2xx other than 200,
                // reaches onPostExecute as a failure.
                _isSuccess = _isSuccess && responseCode == 200;

                if (dos != null) {
                    try {
                        dos.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (reader != null) {
                    try {
                        reader.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (urlConnection != null) {
                    try {
                        urlConnection.disconnect();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            // Without a network no request is made, so the result is null and onPostExecute
            // reports this text through onError.
            _errorMeg = "网络连接失败";
        }

        // 全部return 或者执行结束后统一检查时间差
        long timeDiff = System.currentTimeMillis() - time; // 方法结束时的时间

        // The dialog stays visible for at least a second: a request that took 300 ms sleeps
        // another 700 ms before returning.
        if (_progressDialog != null && timeDiff < 1000) { // 执行时间少于一秒, 补齐
            SystemClock.sleep(1000 - timeDiff);
        }

        return toRet;
    }

    public void setDialogCloseTime(int timeState) {
        _dialogCloseTime = timeState;
    }

    /**
     * Clearing the field after dismissing makes later calls no-ops, so onPostExecute and the
     * caller can both call this.
     */
    public void closeDialog() {
        if (_progressDialog != null) {
            _progressDialog.dismiss();
            _progressDialog.cancel();
            _progressDialog = null;
        }
    }

    @Override
    protected void onPostExecute(String returnResult) {
        if (_dialogCloseTime == TASK_FINISHED_BEFORE) {
            closeDialog();
        }

        if (_onAsyncTaskFinishedListener != null) {
            if (_isSuccess) {
                try {
                    JSONObject returnJsonObject = null;
                    // A null or empty body is passed to onSuccess as a null object instead of
                    // being parsed.
                    if (returnResult != null && !returnResult.isEmpty()) {
                        returnJsonObject = new JSONObject(returnResult);
                    }

                    _onAsyncTaskFinishedListener.onSuccess(returnJsonObject);
                } catch (Exception e) {
                    e.printStackTrace();
                    _onAsyncTaskFinishedListener.onError("解析错误");
                }
            } else {
                // A failure with no recorded text, such as a 404, gets a generic message; the
                // field is cleared so the text is not shown again for a later reply.
                String errormessage = _errorMeg == null ? "未知错误!" : _errorMeg;
                _errorMeg = null;

                // Server messages may use HTML line breaks; these are turned into newlines for
                // display.
                _onAsyncTaskFinishedListener.onError(errormessage.replace("<br/>", "\n"));
            }
        }

        if (_dialogCloseTime == TASK_FINISHED_AFTER) {
            closeDialog();
        }
    }
}
