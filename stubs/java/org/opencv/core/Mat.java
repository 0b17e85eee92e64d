// Stand-in for OpenCV's Mat: only the native address that the app hands to native code.
// The README names it.
package org.opencv.core;

public class Mat {
    public final long nativeObj;

    public Mat() {
        nativeObj = 0;
    }

    public long getNativeObjAddr() {
        return nativeObj;
    }
}
