// Stand-in for OpenCV's BaseLoaderCallback: a status other than SUCCESS is only logged.
// The README names it.
package org.opencv.android;

import android.content.Context;
import android.util.Log;

public abstract class BaseLoaderCallback implements LoaderCallbackInterface {
    public BaseLoaderCallback(Context context) {
    }

    @Override
    public void onManagerConnected(int status) {
        Log.e("OpenCVLoader", "OpenCV did not load, status " + status);
    }
}
