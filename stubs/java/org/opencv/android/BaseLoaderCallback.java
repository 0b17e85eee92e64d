// Stand-in for OpenCV's BaseLoaderCallback: a status other than SUCCESS is only logged.
// The README names it.
package org.opencv.android;

import android.content.Context;
import android.util.Log;

public abstract class BaseLoaderCallback implements LoaderCallbackInterface {
    protected Context mAppContext;

    public BaseLoaderCallback(Context context) {
        mAppContext = context;
    }

    @Override
    public void onManagerConnected(int status) {
        Log.e("OpenCVLoader", "OpenCV did not load, status " + status);
    }
}
