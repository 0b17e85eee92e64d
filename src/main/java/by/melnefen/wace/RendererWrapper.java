/*
 * Passes each GLSurfaceView renderer callback on to MainActivity's static methods and keeps the
 * surface size from onSurfaceChanged. startTakePhoto only raises a flag. On the GL thread, the
 * next onDrawFrame draws, clears the flag, reads the framebuffer at the kept size into a Bitmap
 * and hands it to activity.onPhotoTake.
 */
package by.melnefen.wace;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import java.nio.ByteBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Passes the GL thread's calls on to the native renderer. After startTakePhoto the next drawn
 * frame is read back and handed to the activity.
 */
public class RendererWrapper implements GLSurfaceView.Renderer {
    private MainActivity activity;
    /**
     * volatile because startTakePhoto can be called from a thread other than the GL thread that
     * reads the flag.
     */
    private volatile boolean takePhoto = false;
    private int width;
    private int height;

    public RendererWrapper(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        MainActivity.onSurfaceCreated();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        this.width = width;
        this.height = height;
        MainActivity.onSurfaceChanged(width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        MainActivity.onDrawFrame();

        // The check runs after the draw, so the photo holds this frame. The flag is cleared before
        // the read, so one request gives one photo.
        if (takePhoto) {
            takePhoto = false;
            activity.onPhotoTake(readFrame());
        }
    }

    public void startTakePhoto() {
        takePhoto = true;
    }

    private Bitmap readFrame() {
        // Four bytes per RGBA pixel, so a 4x2 surface needs 4 * 2 * 4 = 32 bytes.
        ByteBuffer buffer = ByteBuffer.allocateDirect(width * height * 4);
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);
        Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        frame.copyPixelsFromBuffer(buffer);

        // GL's origin is bottom-left, so the rows are flipped
        Matrix flip = new Matrix();
        flip.preScale(1, -1);
        return Bitmap.createBitmap(frame, 0, 0, width, height, flip, false);
    }
}
