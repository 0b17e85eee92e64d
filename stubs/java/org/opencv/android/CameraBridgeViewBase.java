// Stand-in for OpenCV 3.2's camera view, as modified for this app (swithCam, a void
// onCameraFrame): a camera is a device, so this is a plain view that keeps the camera index and
// whether it is enabled, and delivers no frames. The README names it.
package org.opencv.android;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

import org.opencv.core.Mat;

public class CameraBridgeViewBase extends SurfaceView {

    public interface CvCameraViewListener2 {
        void onCameraViewStarted(int width, int height);

        void onCameraViewStopped();

        void onCameraFrame(CvCameraViewFrame inputFrame);
    }

    public interface CvCameraViewFrame {
        Mat rgba();
    }

    protected CvCameraViewListener2 mListener;
    protected int mCameraIndex;
    protected boolean mEnabled;

    public CameraBridgeViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCvCameraViewListener(CvCameraViewListener2 listener) {
        mListener = listener;
    }

    public void enableFpsMeter() {
    }

    public void setCameraIndex(int cameraIndex) {
        mCameraIndex = cameraIndex;
    }

    public int getCameraIndex() {
        return mCameraIndex;
    }

    // Switches between the two cameras, 0 and 1
    public void swithCam() {
        mCameraIndex = mCameraIndex == 1 ? 0 : 1;
    }

    public void enableView() {
        mEnabled = true;
    }

    public void disableView() {
        mEnabled = false;
    }
}
