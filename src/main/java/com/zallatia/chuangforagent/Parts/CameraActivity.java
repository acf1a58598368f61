/*
 * A full-screen photo capture screen built on the legacy android.hardware.Camera API: it shows a
 * live preview, refocuses on tap, cycles the flash mode, switches between cameras and hands the
 * saved JPEG path back to its caller. onResume opens the camera through startCamera, which picks a
 * preview and picture size once (cached in the static _size), then sets orientation and flash and
 * starts the preview. onPause and surface destruction release the camera through stopCamera. A
 * capture is decoded, rotated, scaled so its longer side is 640 and written under the app's images
 * directory, and its path is returned under "path" with RESULT_OK. The back key and every failure
 * path return RESULT_CANCELED.
 */
package com.zallatia.chuangforagent.Parts;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zallatia.chuangforagent.ClickListener.NoDoubleClickListener_View;
import com.zallatia.chuangforagent.Common.CodeHelper;
import com.zallatia.chuangforagent.Common.FileHelper;
import com.zallatia.chuangforagent.CustomException.AmyException;
import com.zallatia.chuangforagent.R;
import com.zallatia.chuangforagent.SwipeBack.SwipeBackActivity;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class CameraActivity extends SwipeBackActivity {
    /**
     * Largest allowed gap between a candidate's flipped width/height ratio and the screen's ratio:
     * on a 1080x1920 screen (0.5625), 1920x1080 flips to 0.5625 and stays, while 1440x1080 flips
     * to 0.75, differs by 0.1875 and is dropped.
     */
    private static final double MAX_ASPECT_DISTORTION = 0.15;
    /**
     * Candidates below 153600 pixels are discarded before any ratio check.
     */
    private static final int MIN_PREVIEW_PIXELS = 480 * 320;
    // 拍出的图片大小
    private static final float MAX_WIDTH_OR_HEIGHT = 640;

    /**
     * Static, so the chosen size is reused by later instances of this activity; only switchCamera
     * clears it so the other camera can pick its own.
     */
    private static Camera.Size _size;
    private View vFocus;
    private SurfaceView _surfaceView;
    private SurfaceHolder _surfaceHolder;
    private ImageView ivFlash, ivAction, ivCameraFlip;
    /**
     * lightType is -1 until the user taps the flash button, so setLight changes nothing at first;
     * otherwise 0 is on, 1 is off and 2 is auto. PHOTO_SIZE_W/H are filled from each captured
     * JPEG.
     */
    private int lightType = -1, screenWidth, screenHeight, PHOTO_SIZE_W, PHOTO_SIZE_H, _camerasCount;
    private Bundle _bundle = null;
    private TextView title;
    /**
     * Static and -1 until the first startCamera, so later launches reopen the camera last chosen.
     */
    private static int _currentCameraId = -1;
    private Camera _camera;

    private Handler _handler = new Handler();

    private NoDoubleClickListener_View myOnClickListener = new NoDoubleClickListener_View() {
        @Override
        public void onNoDoubleClick(View v) {
            switch (v.getId()) {
                case R.id.ivAction:
                    takePhoto();
                    break;
                case R.id.ivCameraFlip:
                    switchCamera();
                    break;
                case R.id.ivFlash:
                    turnLight();
                    break;
                default:
                    break;
            }
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The window feature must be requested before setContentView, otherwise the platform
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
        Window window = getWindow();// 全屏
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_part_camera);
        _bundle = getIntent().getExtras();
        initView();
        initData();
        // Retries up to 10 times, 50 ms apart (about half a second on the main thread), while the
        // camera count reads zero. If it stays zero, startCamera in onResume fails and the
        // activity closes.
        for (int i = 0; i < 10; i++) {
            _camerasCount = Camera.getNumberOfCameras();
            if (_camerasCount != 0) {
                break;
            }
            SystemClock.sleep(50);
        }
    }

    private void initView() {
        vFocus = findViewById(R.id.vFocus);
        title = (TextView) findViewById(R.id.title);
        String t = "陈列拍照";
        // When extras are present, their "title" replaces the default, even if that value is null.
        if (_bundle != null) t = _bundle.getString("title");
        title.setText(t);
        _surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
        ivFlash = (ImageView) findViewById(R.id.ivFlash);
        ivFlash.setOnClickListener(myOnClickListener);
        ivAction = (ImageView) findViewById(R.id.ivAction);
        ivAction.setOnClickListener(myOnClickListener);
        ivCameraFlip = (ImageView) findViewById(R.id.ivCameraFlip);
        ivCameraFlip.setOnClickListener(myOnClickListener);
    }

    /**
     * The order of steps matters: release any old camera, open, attach the surface, apply sizes,
     * rotate the preview, re-apply the chosen flash mode, then start the preview. Any exception
     * shows a toast, cancels, finishes and is rethrown as AmyException to the caller (onResume or
     * switchCamera).
     */
    public void startCamera() {
        try {
            if (_camerasCount <= 0) throw new Exception("no camera");
            // CAMERA_FACING_BACK is used directly as a camera id here.
            if (_currentCameraId == -1) _currentCameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
            // Camera.open fails while another instance is still held, so the previous one is
            // released first.
            stopCamera();
            _camera = Camera.open(_currentCameraId);
            _camera.setPreviewDisplay(_surfaceView.getHolder());
            setCameraParameters();
            _camera.setDisplayOrientation(getCameraDisplayOrientation());
            setLight();
            _camera.startPreview();
            // One second after the preview starts, autofocus is restarted with no callback;
            // failures are only logged.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        _camera.cancelAutoFocus();
                        _camera.autoFocus(null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 1000);
        } catch (Exception e) {
            Toast.makeText(thisActivity, "未发现相机", Toast.LENGTH_LONG).show();
            setResult(RESULT_CANCELED);
            finish();
            throw new AmyException("CameraActivity!!!", e);
        }
    }


    /**
     * Setting _camera to null makes repeated calls, such as onPause followed by surfaceDestroyed,
     * harmless no-ops.
     */
    private synchronized void stopCamera() {
        if (_camera != null) {
            _camera.stopPreview();
            _camera.release();
            _camera = null;
        }
    }

    private void setCameraParameters() {
        Camera.Parameters parameters = _camera.getParameters();
        // Size selection runs only while no size is cached; otherwise the cached size is simply
        // reapplied below.
        if (_size == null) {
            Camera.Size defaultSize = parameters.getPreviewSize();
            List<Camera.Size> rawSupportedSizes = parameters.getSupportedPreviewSizes();
            if (rawSupportedSizes == null || rawSupportedSizes.size() == 0) {
                _size = defaultSize;
            } else {
                List<Camera.Size> supportedSizes = new ArrayList<Camera.Size>(rawSupportedSizes);
                // Sorted by pixel count in descending order, so the first candidate that passes is
                // the largest one.
                Collections.sort(supportedSizes, new Comparator<Camera.Size>() {
                    @Override
                    public int compare(Camera.Size a, Camera.Size b) {
                        int aPixels = a.height * a.width;
                        int bPixels = b.height * b.width;
                        if (bPixels < aPixels) return -1;
                        if (bPixels > aPixels) return 1;
                        return 0;
                    }
                });
                double screenAspectRatio = screenWidth / (double) screenHeight;//取宽度最大,屏幕比例设置为宽 切记
                Iterator<Camera.Size> it = supportedSizes.iterator();
                while (it.hasNext()) {
                    Camera.Size supportedPreviewSize = it.next();
                    int realWidth = supportedPreviewSize.width;
                    int realHeight = supportedPreviewSize.height;
                    if (realWidth * realHeight < MIN_PREVIEW_PIXELS) {
                        it.remove();
                        continue;
                    }
                    // A candidate wider than tall has its sides swapped, so it is compared as a
                    // portrait shape against the screen ratio.
                    boolean isCandidatePortrait = realWidth > realHeight;
                    int maybeFlippedWidth = isCandidatePortrait ? realHeight : realWidth;
                    int maybeFlippedHeight = isCandidatePortrait ? realWidth : realHeight;
                    double aspectRatio = maybeFlippedWidth / (double) maybeFlippedHeight;
                    if (Math.abs(aspectRatio - screenAspectRatio) > MAX_ASPECT_DISTORTION) {
                        it.remove();
                        continue;
                    }
                    // An exact match means the flipped size equals the screen, for example
                    // 1920x1080 on a 1080x1920 screen; it wins at once if the camera accepts it.
                    boolean exactPoint = (maybeFlippedWidth == screenWidth && maybeFlippedHeight == screenHeight);
                    if (exactPoint) {
                        try {
                            parameters.setPictureSize(supportedPreviewSize.width, supportedPreviewSize.height);
                            parameters.setPreviewSize(supportedPreviewSize.width, supportedPreviewSize.height);
                            _camera.setParameters(parameters);
                            _size = supportedPreviewSize;
                            break;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // With no exact match, the largest remaining candidate that setParameters accepts
                // is taken.
                if (_size == null && !supportedSizes.isEmpty()) { // 拍出的照片比例适中就行
                    for (Camera.Size s : supportedSizes) {
                        try {
                            parameters.setPictureSize(s.width, s.height);
                            parameters.setPreviewSize(s.width, s.height);
                            _camera.setParameters(parameters);
                            _size = s;
                            break;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // If every candidate was filtered out or rejected, the camera's current preview
                // size is kept.
                if (_size == null) {
                    _size = defaultSize;
                }
            }
        }
        // Each setting below has its own try, so a rejected value is only logged and the following
        // settings are still sent; parameters accumulate, so each call resends the earlier values
        // too.
        if (_size != null) {
            try {
                parameters.setPictureSize(_size.width, _size.height);
                _camera.setParameters(parameters);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                parameters.setPreviewSize(_size.width, _size.height);
                _camera.setParameters(parameters);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            parameters.setPictureFormat(ImageFormat.JPEG);
            _camera.setParameters(parameters);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Auto focus mode is set only when the device lists it, because the autoFocus calls
        // elsewhere depend on it.
        List<String> focusModes = parameters.getSupportedFocusModes();
        if (focusModes != null
                && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            try {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                _camera.setParameters(parameters);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Combines display rotation with the sensor mounting angle. For example, a back camera at 90
     * with rotation 0 gives 90, and a front camera at 270 gives (270+0)%360=270, then 360-270=90.
     * The same angle rotates the saved bitmap.
     */
    public int getCameraDisplayOrientation() {
        int rotation = thisActivity.getWindowManager().getDefaultDisplay()
                .getRotation();
        int degrees = 0;
        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }

        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(_currentCameraId, info);
        int result;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (info.orientation + degrees) % 360;
            result = (360 - result) % 360;
        } else {
            result = (info.orientation - degrees + 360) % 360;
        }
        return result;
    }


    private void initData() {
        _surfaceHolder = _surfaceView.getHolder();
        // The callback attaches the preview when the surface is ready and releases the camera when
        // it is destroyed.
        _surfaceHolder.addCallback(mySurfaceHolderCallback);
        _surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        _surfaceHolder.setKeepScreenOn(true); //屏幕常亮
        DisplayMetrics dm = new DisplayMetrics();
        thisActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Screen size is read once here and later drives the size selection in
        // setCameraParameters.
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        _surfaceView.setOnTouchListener(myOnTouchListener);
    }

    /**
     * Capture guard: cleared when a capture starts and restored only if takePicture throws, since
     * success always ends in finish().
     */
    private boolean isTaked = true;

    private synchronized void takePhoto() {
        if (isTaked) {
            isTaked = false;
            try {
                // Only the third callback, which receives JPEG data, does work; the shutter and
                // raw callbacks are empty.
                _camera.takePicture(
                        new Camera.ShutterCallback() {
                            @Override
                            public void onShutter() {

                            }
                        },
                        new Camera.PictureCallback() {
                            @Override
                            public void onPictureTaken(byte[] data, Camera camera) {
                            }
                        },
                        new Camera.PictureCallback() {
                            @Override
                            public void onPictureTaken(byte[] data, Camera camera) {
                                // On success the original extras are returned with "path" added;
                                // finish() runs whether saving succeeded or failed.
                                try {
                                    String p = saveToSDCard(data);
                                    // saveToSDCard returns null when decoding fails and "" when
                                    // writing fails, and both count as errors here.
                                    if (TextUtils.isEmpty(p)) throw new Exception("save error");
                                    Intent mIntent = new Intent();
                                    if (_bundle == null) _bundle = new Bundle();
                                    _bundle.putString("path", p);
                                    mIntent.putExtras(_bundle);
                                    setResult(RESULT_OK, mIntent);
                                } catch (Exception e) {
                                    Toast.makeText(getApplication(), "拍照失败，请稍后重试！", Toast.LENGTH_LONG).show();
                                    setResult(RESULT_CANCELED);
                                } finally {
                                    finish();
                                }
                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
                isTaked = true;
            }
        }
    }

    private SurfaceHolder.Callback mySurfaceHolderCallback = new SurfaceHolder.Callback() {

        @Override
        public void surfaceCreated(SurfaceHolder surfaceholder) {
            try {
                // If _camera is null because opening failed, the resulting exception is caught and
                // logged.
                _camera.setPreviewDisplay(surfaceholder);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder surfaceholder, int format,
                                   int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder surfaceholder) {
            stopCamera();
        }

    };

    @Override
    protected void onResume() {
        super.onResume();
        // The camera is reopened on every resume because onPause releases it.
        startCamera();
    }

    @Override
    protected void onPause() {
        stopCamera();
        super.onPause();
    }


    /**
     * Returns only a file name, not a path. If head.jpg and head(1).jpg already exist, the loop
     * yields head(2).jpg.
     */
    private static String getCameraPath() {
        String head = CodeHelper.getCode("img");
        String dir = FileHelper.getDataPath() + "/images/";
        if (!new File(dir + head + ".jpg").exists()) {
            return head + ".jpg";
        } else {
            StringBuilder sb = new StringBuilder(head);
            int len = head.length();
            for (int i = 1; i < Integer.MAX_VALUE; i++) {
                sb.append('(').append(i).append(')').append(".jpg");
                // It stops at the first free name; otherwise the suffix is cut back to head before
                // the next number is tried.
                if (!new File(dir + sb.toString()).exists()) break;
                else sb.delete(len, sb.length());
            }
            return sb.toString();
        }
    }

    /**
     * The first decode reads only the dimensions (it returns no bitmap) to fill PHOTO_SIZE_W/H,
     * which the region decode and the transform matrix need.
     */
    public String saveToSDCard(byte[] data) throws IOException {
        String url = "";
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        PHOTO_SIZE_W = options.outWidth;
        PHOTO_SIZE_H = options.outHeight;
        options.inJustDecodeBounds = false;
        Rect _r = new Rect(0, 0, PHOTO_SIZE_W, PHOTO_SIZE_H);
        try {
            // The rectangle covers the whole image, so nothing is actually cropped.
            bitmap = decodeRegionCrop(data, _r);
        } catch (Exception e) {
            return null;
        }
        try {
            url = saveToFile(bitmap);
        } catch (Exception e) {
        }
        bitmap.recycle();
        return url;
    }

    /**
     * If region decoding fails, _bitmap stays null and createBitmap throws, which saveToSDCard
     * turns into a null result.
     */
    private Bitmap decodeRegionCrop(byte[] data, Rect rect) {
        System.gc();
        Bitmap _bitmap = null;
        try {
            BitmapRegionDecoder decoder = BitmapRegionDecoder
                    .newInstance(new ByteArrayInputStream(data), false);
            try {
                _bitmap = decoder.decodeRegion(rect, new BitmapFactory.Options());
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } finally {
                decoder.recycle();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Matrix matrix = new Matrix();
        // Rotates about the image centre by the same angle used for the preview, so the saved
        // photo matches what was shown.
        matrix.setRotate(getCameraDisplayOrientation(), PHOTO_SIZE_W / 2, PHOTO_SIZE_H / 2);
        float maxSide = PHOTO_SIZE_W > PHOTO_SIZE_H ? PHOTO_SIZE_W : PHOTO_SIZE_H;
        // For a 1920x1080 capture, scale = 640/1920 ≈ 0.333, giving 640x360 before rotation.
        // Smaller images are scaled up the same way.
        float scale = MAX_WIDTH_OR_HEIGHT / maxSide;
        if (scale != 1) matrix.postScale(scale, scale);
        // Camera id 1 gets an extra vertical flip applied after rotation and scaling.
        if (_currentCameraId == 1) matrix.postScale(1, -1);
        Bitmap bmp = Bitmap.createBitmap(_bitmap, 0, 0, PHOTO_SIZE_W, PHOTO_SIZE_H, matrix, true);
        // createBitmap can return the source itself, so the source is recycled only when a new
        // bitmap was made.
        if (bmp != _bitmap) _bitmap.recycle();
        return bmp;
    }

    /**
     * JPEG at quality 70. The stream is closed even if compress throws. If the images directory is
     * absent, FileOutputStream throws and saveToSDCard returns "".
     */
    public String saveToFile(Bitmap b) throws IOException {
        String filename = getCameraPath();
        String path = FileHelper.getDataPath() + "/images/" + filename;
        File f = new File(path);
        FileOutputStream fOut = new FileOutputStream(f);
        try {
            b.compress(Bitmap.CompressFormat.JPEG, 70, fOut);
            fOut.flush();
        } finally {
            fOut.close();
        }
        return f.getAbsolutePath();
    }

    /**
     * A tap restarts autofocus over the whole frame rather than the tapped point. It places vFocus
     * 60 pixels up and left of the touch, shrinks it from 3x to 1x over 800 ms, then hides it.
     * Returning false leaves the event unconsumed.
     */
    private View.OnTouchListener myOnTouchListener = new View.OnTouchListener() {
        @Override
        public synchronized boolean onTouch(View v, MotionEvent event) {
            try {
                if (_camera != null) {
                    _camera.cancelAutoFocus();
                    _camera.autoFocus(null);
                    RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(vFocus.getLayoutParams());
                    rllp.setMargins((int) event.getX() - 60, (int) event.getY() - 60, 0, 0);
                    vFocus.setLayoutParams(rllp);
                    vFocus.setVisibility(View.VISIBLE);
                    ScaleAnimation animation = new ScaleAnimation(3, 1, 3, 1, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
                    animation.setDuration(800);
                    vFocus.startAnimation(animation);
                    _handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            vFocus.setVisibility(View.INVISIBLE);
                        }
                    }, 800);
                }

            } catch (Exception ignored) {
            }
            return false;
        }
    };

    /**
     * Cycles the flash mode: off becomes on when on is supported, on becomes auto (or off if auto
     * is missing), and auto becomes off. In any other mode lightType is unchanged and setLight
     * reapplies it.
     */
    private void turnLight() {
        if (_camera != null) {
            if (_camera.getParameters() == null) return;
            if (_camera.getParameters().getSupportedFlashModes() == null) return;
            String flashMode = _camera.getParameters().getFlashMode();
            List<String> supportedModes = _camera.getParameters().getSupportedFlashModes();
            if (Camera.Parameters.FLASH_MODE_OFF.equals(flashMode) && supportedModes.contains(Camera.Parameters.FLASH_MODE_ON)) {
                lightType = 0;
            } else if (Camera.Parameters.FLASH_MODE_ON.equals(flashMode)) {
                if (supportedModes.contains(Camera.Parameters.FLASH_MODE_AUTO)) {
                    lightType = 2;
                } else if (supportedModes.contains(Camera.Parameters.FLASH_MODE_OFF)) {
                    lightType = 1;
                }
            } else if (Camera.Parameters.FLASH_MODE_AUTO.equals(flashMode)) {
                if (supportedModes.contains(Camera.Parameters.FLASH_MODE_OFF)) {
                    lightType = 1;
                }
            }
            setLight();
        }
    }

    /**
     * Maps lightType to a flash mode and a matching icon; -1 and unknown values change nothing.
     */
    private void setLight() {
        try {
            Camera.Parameters parameters = _camera.getParameters();
            switch (lightType) {
                case 0:
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
                    _camera.setParameters(parameters);
                    ivFlash.setImageResource(R.drawable.ic_camera_flash_on);
                    break;
                case 1:
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    _camera.setParameters(parameters);
                    ivFlash.setImageResource(R.drawable.ic_camera_flash_off);
                    break;
                case 2:
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
                    _camera.setParameters(parameters);
                    ivFlash.setImageResource(R.drawable.ic_camera_flash_auto);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void switchCamera() {
        int before = _currentCameraId;
        // Cycles camera ids modulo the count. With two cameras 0 becomes 1 and back to 0; with one
        // camera (0+1)%1=0 equals before, so a toast is shown instead.
        _currentCameraId = (_currentCameraId + 1) % _camerasCount;
        if (before != _currentCameraId) {
            // Clearing the cached size makes startCamera choose sizes for the newly selected
            // camera.
            _size = null;
            startCamera();
        } else {
            showMakeText("没有找到可切换的摄像头");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press (no repeat) cancels and closes; other keys keep their default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            setResult(RESULT_CANCELED);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
