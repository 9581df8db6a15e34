/*
 * A chain of one-shot preview callbacks drives the decoding. requestFrame asks the camera for a
 * single frame, previewCallback passes it to decodeHandler on the worker thread, and decode posts
 * the outcome to mainHandler, which either calls handleDecode or asks for the next frame. Only one
 * frame is in flight at a time, so the shared reader is never used by two decodes at once.
 * onResume starts the worker and opens the camera once the surface exists, and onPause releases
 * the camera and stops the worker.
 */
package com.bravivan.common.zxing.activity;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.bravivan.common.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Scans QR codes with the back camera: preview frames are decoded one at a time on a worker
 * thread until a code is found, which goes to handleDecode on the main thread. Scanning then
 * waits for restartPreviewAfterDelay. Without a camera (or its permission) the screen opens
 * with a notice instead.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback {

    private SurfaceView previewView;
    private TextView hintView;
    private Camera camera;
    /**
     * Set by surfaceCreated and cleared by surfaceDestroyed; while the surface survives a pause,
     * onResume can open the camera at once.
     */
    private boolean hasSurface = false;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private HandlerThread decodeThread;
    private Handler decodeHandler;
    private final MultiFormatReader reader = new MultiFormatReader();

    /**
     * Kept as one Runnable so restartPreviewAfterDelay can cancel a pending restart before posting
     * another.
     */
    private final Runnable requestFrame = new Runnable() {
        @Override
        public void run() {
            requestFrame();
        }
    };

    private final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(final byte[] data, Camera frameCamera) {
            // Frames that arrive after onPause cleared the handler are dropped.
            if (decodeHandler == null || frameCamera == null) {
                return;
            }
            Camera.Size size;
            // If the size can't be read, the frame is skipped, and since no new frame is asked
            // for, scanning stops there.
            try {
                size = frameCamera.getParameters().getPreviewSize();
            } catch (RuntimeException e) {
                return;
            }
            // The size is copied into finals so the posted task needs nothing from the camera.
            final int width = size.width;
            final int height = size.height;
            decodeHandler.post(new Runnable() {
                @Override
                public void run() {
                    decode(data, width, height);
                }
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        previewView = findViewById(R.id.capture_preview);
        hintView = findViewById(R.id.capture_hint);
        findViewById(R.id.capture_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Limiting the formats to QR_CODE means only the QR decoder is tried; UTF-8 sets how the
        // code's bytes become text.
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        reader.setHints(hints);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new thread on each resume, because onPause quits the old one and a quit HandlerThread
        // cannot be started again.
        decodeThread = new HandlerThread("capture-decode");
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper());
        SurfaceHolder holder = previewView.getHolder();
        if (hasSurface) {
            openCamera(holder);
        } else {
            // The camera can't preview before the surface exists, so surfaceCreated opens it
            // later.
            holder.addCallback(this);
        }
    }

    @Override
    protected void onPause() {
        // Drops a pending restart and any decode result not yet delivered, so nothing asks the
        // closed camera for a frame.
        mainHandler.removeCallbacksAndMessages(null);
        closeCamera();
        if (decodeThread != null) {
            decodeThread.quit();
            decodeThread = null;
            decodeHandler = null;
        }
        // While the surface lives the callback stays registered, so surfaceDestroyed can still
        // clear hasSurface.
        if (!hasSurface) {
            previewView.getHolder().removeCallback(this);
        }
        super.onPause();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Prevents a second open if the callback was added during more than one resume.
        if (!hasSurface) {
            hasSurface = true;
            openCamera(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }

    /**
     * Called on the main thread with each code found. Scanning stays paused until
     * restartPreviewAfterDelay.
     */
    public void handleDecode(Result result, Bundle bundle) {
    }

    /**
     * Scans again after the delay.
     */
    public void restartPreviewAfterDelay(long delayMs) {
        // Removing first leaves a single restart pending, however often this is called.
        mainHandler.removeCallbacks(requestFrame);
        mainHandler.postDelayed(requestFrame, delayMs);
    }

    private void openCamera(SurfaceHolder holder) {
        // A repeated call keeps the camera that is already open.
        if (camera != null) {
            return;
        }
        try {
            int cameraId = findBackCamera();
            if (cameraId < 0) {
                hintView.setText("没有可用的相机");
                return;
            }
            camera = Camera.open(cameraId);
            camera.setDisplayOrientation(displayOrientation(cameraId));
            Camera.Parameters parameters = camera.getParameters();
            List<String> focusModes = parameters.getSupportedFocusModes();
            // Continuous focus is set only when the camera lists it; otherwise the parameters are
            // left unwritten.
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                camera.setParameters(parameters);
            }
            camera.setPreviewDisplay(holder);
            camera.startPreview();
            // Starts the chain with the first frame.
            requestFrame();
        } catch (Exception e) {
            // Any failure, such as a missing permission, releases whatever was opened, so a later
            // openCamera can try again.
            closeCamera();
            hintView.setText("无法打开相机，请检查相机权限");
        }
    }

    private void closeCamera() {
        if (camera != null) {
            try {
                // Cancels the pending frame request before stopping; errors here are ignored so
                // that release always runs.
                camera.setOneShotPreviewCallback(null);
                camera.stopPreview();
            } catch (RuntimeException ignored) {
            }
            camera.release();
            camera = null;
        }
    }

    private static int findBackCamera() {
        int count = Camera.getNumberOfCameras();
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < count; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                return i;
            }
        }
        // With no back-facing camera the first one is used; -1 means the device has no camera.
        return count > 0 ? 0 : -1;
    }

    private int displayOrientation(int cameraId) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int degrees;
        switch (getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
            default:
                degrees = 0;
        }
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // Front cameras mirror the preview, so the angle is inverted: sensor 270 with display
            // rotation 90 gives (360 - 0) % 360 = 0.
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        // Back camera: sensor 90 with display rotation 0 gives 90; with rotation 90 it gives 0.
        return (info.orientation - degrees + 360) % 360;
    }

    private void requestFrame() {
        if (camera != null) {
            try {
                // Each call delivers exactly one frame, which keeps at most one frame waiting for
                // decode.
                camera.setOneShotPreviewCallback(previewCallback);
            } catch (RuntimeException ignored) {
            }
        }
    }

    /**
     * Runs on the decode thread. QR codes read in any rotation, so the frame is used as it is.
     */
    private void decode(byte[] data, int width, int height) {
        Result result = null;
        try {
            // The whole frame is the scan area; only the luminance bytes at the start of the
            // preview data are read, width * height of them.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height,
                    0, 0, width, height, false);
            result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException | IllegalArgumentException e) {
            result = null;
        } finally {
            // Clears what decodeWithState keeps between calls, so one frame can't affect the next.
            reader.reset();
        }
        final Result found = result;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The result may arrive after onPause closed the camera; it is then dropped
                // instead of restarting the scan.
                if (isFinishing() || camera == null) {
                    return;
                }
                if (found != null) {
                    handleDecode(found, new Bundle());
                } else {
                    // No code found: the next frame is asked for right away, so decodes run back
                    // to back.
                    requestFrame();
                }
            }
        });
    }
}
