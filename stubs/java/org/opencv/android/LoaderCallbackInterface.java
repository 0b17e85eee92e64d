// Stand-in for OpenCV's loader callback: the status the app reads. The README names it.
package org.opencv.android;

public interface LoaderCallbackInterface {
    int SUCCESS = 0;

    void onManagerConnected(int status);
}
