package com.zallatia.chuangforagent.ScanCode;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.zallatia.chuangforagent.R;
import com.zallatia.chuangforagent.SwipeBack.SwipeBackActivity;

import java.util.List;

/**
 * 扫码窗口. Shows the back camera's preview and decodes its frames until a barcode or QR code is
 * read. The text goes back as RESULT_OK with the String extra "result"; back gives
 * RESULT_CANCELED.
 */
public class ScanCaptureActivity extends SwipeBackActivity {
    /**
     * Delay between focus runs on cameras without continuous focus.
     */
    private static final int AUTO_FOCUS_INTERVAL_TIME = 2000;

    private SurfaceView _surfaceView;
    private Camera _camera;
    private int _cameraId = 0;
    private int _previewWidth, _previewHeight;
    private boolean _hasSurface = false;
    private boolean _isAutoFocus = false;
    private HandlerThread _decodeThread;
    private Handler _decodeHandler;
    private Handler _handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_capture);
        ((TextView) findViewById(R.id.title)).setText("扫一扫");
        _surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
        _surfaceView.getHolder().addCallback(mySurfaceHolderCallback);
        _surfaceView.getHolder().setKeepScreenOn(true); //屏幕常亮
        _decodeThread = new HandlerThread("ScanCaptureActivity");
        _decodeThread.start();
        _decodeHandler = new Handler(_decodeThread.getLooper());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The camera opens once both the activity is resumed and the surface exists; whichever
        // comes last starts it.
        if (_hasSurface) startCamera();
    }

    @Override
    protected void onPause() {
        // Releases the camera before the activity is paused so other apps can open it.
        stopCamera();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        _decodeThread.quit();
        super.onDestroy();
    }

    private synchronized void startCamera() {
        if (_camera != null) return;
        try {
            int camerasCount = Camera.getNumberOfCameras();
            if (camerasCount <= 0) throw new Exception("no camera");
            Camera.CameraInfo info = new Camera.CameraInfo();
            for (int i = 0; i < camerasCount; i++) {
                Camera.getCameraInfo(i, info);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    _cameraId = i;
                    break;
                }
            }
            _camera = Camera.open(_cameraId);
            _camera.setPreviewDisplay(_surfaceView.getHolder());
            Camera.Parameters parameters = _camera.getParameters();
            List<String> focusModes = parameters.getSupportedFocusModes();
            _isAutoFocus = false;
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                _camera.setParameters(parameters);
            } else if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                _camera.setParameters(parameters);
                _isAutoFocus = true;
            }
            // Frames come in the camera's default preview size and NV21 format.
            Camera.Size size = _camera.getParameters().getPreviewSize();
            _previewWidth = size.width;
            _previewHeight = size.height;
            _camera.setDisplayOrientation(getCameraDisplayOrientation());
            _camera.startPreview();
            requestPreviewFrame();
            if (_isAutoFocus) _handler.postDelayed(autoFocusRunnable, AUTO_FOCUS_INTERVAL_TIME);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(thisActivity, "未发现相机", Toast.LENGTH_LONG).show();
            stopCamera();
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    private synchronized void stopCamera() {
        _handler.removeCallbacks(autoFocusRunnable);
        if (_camera != null) {
            _camera.setOneShotPreviewCallback(null);
            _camera.stopPreview();
            _camera.release();
            _camera = null;
        }
    }

    private synchronized void requestPreviewFrame() {
        if (_camera != null) {
            _camera.setOneShotPreviewCallback(myPreviewCallback);
        }
    }

    private Runnable autoFocusRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (_camera != null) {
                    _camera.cancelAutoFocus();
                    _camera.autoFocus(null);
                    _handler.postDelayed(autoFocusRunnable, AUTO_FOCUS_INTERVAL_TIME);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * One frame at a time: each frame is decoded on the decode thread, and the next one is asked
     * for only when it held no code.
     */
    private Camera.PreviewCallback myPreviewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(final byte[] data, Camera camera) {
            final int width = _previewWidth, height = _previewHeight;
            _decodeHandler.post(new Runnable() {
                @Override
                public void run() {
                    final String text = decode(data, width, height);
                    _handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (text != null) {
                                Intent intent = new Intent();
                                intent.putExtra("result", text);
                                setResult(RESULT_OK, intent);
                                finish();
                            } else {
                                requestPreviewFrame();
                            }
                        }
                    });
                }
            });
        }
    };

    /**
     * Decodes one preview frame (NV21; only its width*height luminance bytes are read). A frame
     * is tried as it is and then turned 90 degrees, because the sensor frame is landscape and a
     * barcode held level in the portrait preview lies across its rows. Returns null when neither
     * holds a code.
     */
    public static String decode(byte[] data, int width, int height) {
        String result = decode(new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false));
        if (result == null) {
            byte[] rotated = new byte[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    rotated[x * height + height - 1 - y] = data[y * width + x];
                }
            }
            result = decode(new PlanarYUVLuminanceSource(rotated, height, width, 0, 0, height, width, false));
        }
        return result;
    }

    private static String decode(LuminanceSource source) {
        try {
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
        } catch (ReaderException e) {
            return null;
        }
    }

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
        Camera.getCameraInfo(_cameraId, info);
        return (info.orientation - degrees + 360) % 360;
    }

    private SurfaceHolder.Callback mySurfaceHolderCallback = new SurfaceHolder.Callback() {

        @Override
        public void surfaceCreated(SurfaceHolder surfaceholder) {
            _hasSurface = true;
            startCamera();
        }

        @Override
        public void surfaceChanged(SurfaceHolder surfaceholder, int format,
                                   int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder surfaceholder) {
            _hasSurface = false;
            stopCamera();
        }

    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            setResult(RESULT_CANCELED);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
