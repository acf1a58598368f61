/*
 * Shows one of two payment QR images downloaded over HTTP. Both image names are read from agency
 * settings when the object is built and appended to an address prefix that holds the agency code.
 * onCreate picks the WeChat image, creates the handler, then starts the first download. Each
 * button press replaces urlPath and starts another download. Downloads run on background threads
 * and pass the bitmap to the handler, which drops results whose address no longer equals urlPath.
 */
package com.zallatia.chuangforagent.WholesaleModule;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.zallatia.chuangforagent.ClickListener.NoDoubleClickListener_View;
import com.zallatia.chuangforagent.Common.DatabaseHelper;
import com.zallatia.chuangforagent.Common.MyApplication;
import com.zallatia.chuangforagent.R;
import com.zallatia.chuangforagent.SwipeBack.SwipeBackActivity;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 支付二维码页面
 */
public class QRCodePayActivity extends SwipeBackActivity {

    private String urlPath = ""; //图片的网络地址
    /**
     * Field initializers run when the object is constructed, before onCreate.
     */
    private String urlImage = "https://images.vendor.example/Images/" + MyApplication.getInstance().getAgencyCode() + "/"; //前缀

    /**
     * An empty setting leaves the URL as the bare prefix.
     */
    private String weChatQRCodePay = DatabaseHelper.getInstance().getSettingValueToAgency("WeChatQRCodePay", ""); //微信二维码
    private String alipayQRCodePay = DatabaseHelper.getInstance().getSettingValueToAgency("AlipayQRCodePay", "");  //支付宝二维码

    private ImageView imageView;
    private Handler handler;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wholesale_qrcode_pay);
        urlPath = urlImage + weChatQRCodePay; //默认微信二维码
        findViewById(R.id.btWeChat).setOnClickListener(myOnClickListener); //微信二维码按钮
        findViewById(R.id.btAlipay).setOnClickListener(myOnClickListener); //支付宝二维码按钮

        imageView = (ImageView) findViewById(R.id.imageview);
        // Must run before btThread because the download thread posts to this handler; the
        // no-argument Handler binds to the calling thread's looper, here the main thread.
        getImageURL(imageView); //创建显示图片的Handler
        btThread(urlPath); //默认微信二维码
    }


    //设置网络图片
    private void getImageURL(final ImageView imageView) {
        //第一步 生成消息机制
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Bitmap bmp;
                if (msg.what == 0) {
                    // The Bundle carries the address the thread actually fetched, which is
                    // compared with the one currently selected.
                    if (!urlPath.equals(msg.getData().getString("url"))) {
                        return;
                    }
                    bmp = (Bitmap) msg.obj;
                } else {
                    //取得bundle
                    Bundle bundle = msg.getData();
                    //取得bundle中的数据
                    bmp = (Bitmap) bundle.get("bmp");
                }
                //把图片显示到imageview中
                imageView.setImageBitmap(bmp);
            }

        };
    }


    //获取从网络上得到的图片的bitmap对象
    private Bitmap returnBitMap(String url) {
        // Returns null whenever connecting, reading or decoding fails; errors are only printed.
        Bitmap bitmap = null;
        try {
            // This parse only logs a malformed address; the second construction below throws
            // MalformedURLException, which is an IOException and is caught there.
            new URL(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url)
                    .openConnection();
            conn.setDoInput(true);
            // Network access must stay off the main thread, which is why this method is only
            // called from btThread.
            conn.connect();
            InputStream is = conn.getInputStream();
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }


    //线程
    private void btThread(final String urlPath) {
        // Each call starts a new thread with no way to cancel the earlier ones, so after quick
        // switching only the result for the currently selected address is shown.
        new Thread() {
            @Override
            public void run() {
                try {
                    //获取网络图片
                    Bitmap bitmap = returnBitMap(urlPath);
                    //往消息机制发送信息
                    Message msg = new Message();
                    // What 0 sends the handler down the branch that checks the url stored in the
                    // Bundle.
                    msg.what = 0;
                    msg.obj = bitmap;
                    Bundle data = new Bundle();
                    data.putString("url", urlPath);
                    msg.setData(data);
                    // 将图片通过消息机制传递过去
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }


    //按钮处理事件
    private NoDoubleClickListener_View myOnClickListener = new NoDoubleClickListener_View() {
        @Override
        public void onNoDoubleClick(View v) {

            switch (v.getId()) {

                case R.id.btWeChat: //微信
                    // urlPath is updated before the thread starts so the handler accepts this
                    // result and rejects older ones.
                    urlPath = urlImage + weChatQRCodePay;
                    btThread(urlPath);
                    break;
                case R.id.btAlipay: //支付宝
                    urlPath = urlImage + alipayQRCodePay;
                    btThread(urlPath);
                    break;
            }
        }
    };
}
