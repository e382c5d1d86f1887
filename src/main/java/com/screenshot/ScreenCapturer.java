package com.screenshot;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.OrientationEventListener;

import com.torvito.sdk.core.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class ScreenCapturer {
    private int height;
    private int width;
    private Handler handler;
    private Display display;
    private static String outputDirectory;
    private static String fileName;
    private static MediaProjection mediaProjection;
    private int rotation;
    private ImageReader imageReader;
    private DisplayMetrics displayMetrics;
    private VirtualDisplay virtualDisplay;
    private int densityDpi;
    private OrientationChangeListener orientationListener;
    private MediaProjectionManager projectionManager;
    // once the projection is stopped, no further capture is scheduled
    private boolean projectionStopped;

    public ScreenCapturer(String outputDirectory, String fileName) {
        ScreenCapturer.outputDirectory = outputDirectory;
        ScreenCapturer.fileName = fileName;
    }

    private Runnable createCaptureTask() {
        return new Runnable() {
            @Override
            public void run() {
                FileOutputStream fos = null;
                Bitmap bitmap = null;
                Image image = null;
                try {
                    image = imageReader.acquireLatestImage();
                    if (image != null) {
                        int width = image.getWidth();
                        int height = image.getHeight();
                        Image.Plane[] planes = image.getPlanes();
                        ByteBuffer buffer = planes[0].getBuffer();
                        int pixelStride = planes[0].getPixelStride();
                        int rowStride = planes[0].getRowStride();
                        // Rows can be wider than the image. For example, with width 1080, pixel
                        // stride 4 and row stride 4352, the padding is 32 bytes, which is 8 extra
                        // pixels.
                        int rowPadding = rowStride - pixelStride * width;

                        // create bitmap
                        bitmap = Bitmap.createBitmap(width + rowPadding / pixelStride, height, Bitmap.Config.ARGB_8888);
                        bitmap.copyPixelsFromBuffer(buffer);
                        bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height);

                        fos = saveBitmap(bitmap);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    mediaProjection.stop();
                    projectionStopped = true;
                } finally {
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (IOException ioe) {
                            ioe.printStackTrace();
                        }
                    }
                    // Closing the image returns its buffer to the reader, which holds only two;
                    // unreturned images would stall acquireLatestImage.
                    if (image != null) {
                        image.close();
                    }
                    if (!projectionStopped) {
                        handler.postDelayed(createCaptureTask(), 1000);
                    }
                }
            }
        };
    }

    private boolean ensureOutputDirectory() {
        boolean existingDirectory = true;
        File fileStorageDirectory = new File(ScreenCapturer.outputDirectory);
        if (!fileStorageDirectory.exists()) {
            // Returns true if the directory already existed or was created.
            existingDirectory = fileStorageDirectory.mkdirs();
        }
        return existingDirectory;
    }

    private void initMetrics(Activity activity) {
        displayMetrics = new DisplayMetrics();
        display = activity.getWindowManager().getDefaultDisplay();
        display.getMetrics(displayMetrics);
        densityDpi = displayMetrics.densityDpi;
        Logger.e("Metrics displayed");
    }

    private void startOrientationListener(Activity activity) {
        orientationListener = new OrientationChangeListener(activity);
        if (orientationListener.canDetectOrientation()) {
            orientationListener.enable();
        }
    }

    private void detachImageListener() {
        if (imageReader != null)
            imageReader.setOnImageAvailableListener(null, null);
    }

    private void releaseVirtualDisplay() {
        if (virtualDisplay != null) {
            virtualDisplay.release();
        }
    }

    private void createVirtualDisplay() {
        Point outSize = new Point();
        display.getSize(outSize);
        width = outSize.x;
        height = outSize.y;
        // Two buffers let acquireLatestImage skip older frames and return the newest.
        imageReader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 2);
        virtualDisplay = mediaProjection.createVirtualDisplay("screencap", width, height, densityDpi,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC | DisplayManager.VIRTUAL_DISPLAY_FLAG_OWN_CONTENT_ONLY,
                imageReader.getSurface(),
                null, handler);
    }

    private void disableOrientationListener() {
        if (orientationListener != null) {
            orientationListener.disable();
        }
    }

    private class OrientationChangeListener extends OrientationEventListener {

        public OrientationChangeListener(Context context) {
            super(context);
        }

        @Override
        public void onOrientationChanged(int orientation) {
            // Orientation events arrive often; the display is rebuilt only when the display
            // rotation value actually changes.
            synchronized (this) {
                final int newRotation = display.getRotation();
                if (newRotation != rotation) {
                    rotation = newRotation;
                    try {
                        releaseVirtualDisplay();
                        detachImageListener();
                        imageReader.close();
                        createVirtualDisplay();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public void stopProjection() {
        // Runs on the capture handler thread, so it is ordered after capture tasks already posted
        // there.
        handler.post(new Runnable() {
            @Override
            public void run() {
                projectionStopped = true;
                if (mediaProjection != null) {
                    mediaProjection.stop();
                }
            }
        });
    }

    private class ProjectionCallback extends MediaProjection.Callback {
        @Override
        public void onStop() {
            Logger.e("stopping projection");
            // Cleanup is queued on the capture thread behind any pending capture task, and the
            // callback unregisters itself so it runs once per projection.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    releaseVirtualDisplay();
                    detachImageListener();
                    disableOrientationListener();
                    mediaProjection.unregisterCallback(ProjectionCallback.this);
                }
            });
        }
    }

    public void initProjectionManager(Activity activity) {
        projectionManager = (MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        Logger.e("Manager");
    }

    /**
     * Must run before onProjectionResult, scheduleCapture or stopProjection, since they all post
     * to this handler.
     */
    public void startBackgroundThread() {
        HandlerThread handlerThread = new HandlerThread("Thread screenshot");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
    }

    public void stopBackgroundThread() {
        handler.getLooper().quitSafely();
    }

    public void onProjectionResult(Activity activity, int resultCode, Intent data) {
        Logger.e("Activity result");
        mediaProjection = projectionManager.getMediaProjection(resultCode, data);
        if (mediaProjection != null) {
            // If the directory cannot be created, no virtual display or listener is set up and
            // nothing is captured.
            if (!ensureOutputDirectory()) {
                Logger.e("failed to create file storage directory.");
                return;
            }
            initMetrics(activity);
            mediaProjection.registerCallback(new ProjectionCallback(), handler);
            createVirtualDisplay();
            startOrientationListener(activity);

        }
    }

    public void scheduleCapture() {
        handler.postDelayed(createCaptureTask(), 2);
    }

    public Intent createCaptureIntent() {
        return projectionManager.createScreenCaptureIntent();
    }


    private FileOutputStream saveBitmap(Bitmap bitmap) throws FileNotFoundException {
        FileOutputStream fos;
        fos = new FileOutputStream(outputDirectory + "/screenshot" + "_" + fileName + ".jpg");
        // Each capture overwrites the same file at quality 100; the caller owns the returned
        // stream and must close it.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        return fos;
    }
}
