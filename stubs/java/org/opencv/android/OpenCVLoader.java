// Stand-in for OpenCV's loader: initDebug loads the bundled native library (the stand-in of
// stubs/native); there is no OpenCV Manager service to load it asynchronously. The README names it.
package org.opencv.android;

import android.content.Context;

public class OpenCVLoader {
    public static final String OPENCV_VERSION_3_2_0 = "3.2.0";

    public static boolean initDebug() {
        try {
            System.loadLibrary("opencv_java3");
            return true;
        } catch (UnsatisfiedLinkError e) {
            return false;
        }
    }

    public static boolean initAsync(String version, Context appContext, LoaderCallbackInterface callback) {
        return false;
    }
}
