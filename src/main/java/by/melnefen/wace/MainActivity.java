/*
 * Runs a live camera screen that passes each OpenCV camera frame to native code, draws the result
 * with OpenGL, and lets the user pick a warp, take a photo with a tap or record the screen with a
 * long press, then share the result. The status field drives a cycle: WARP, then TAKE_PHOTO or
 * TAKE_VIDEO, then SHARE, then WARP again. Collapsing the bottom sheet starts each step in its
 * collapse callback, so callers set status first and then collapse the sheet. Video recording
 * mirrors the screen through a MediaProjection virtual display into one reused MediaRecorder, and
 * it needs the user's screen-capture consent from onActivityResult.
 */
package by.melnefen.wace;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;
import android.widget.VideoView;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.OnClick;

import by.melnefen.wace.adapters.WarpAdapter;
import by.melnefen.wace.dialogs.RatingDialog;
import by.melnefen.wace.helpers.AppHelper;
import by.melnefen.wace.helpers.BitmapHelper;
import by.melnefen.wace.helpers.PermissionsHelper;

import java.io.File;
import java.io.IOException;

import org.opencv.android.BaseLoaderCallback;
import org.opencv.android.CameraBridgeViewBase;
import org.opencv.android.CameraBridgeViewBase.CvCameraViewFrame;
import org.opencv.android.CameraBridgeViewBase.CvCameraViewListener2;
import org.opencv.android.LoaderCallbackInterface;
import org.opencv.android.OpenCVLoader;
import org.opencv.core.Mat;

public class MainActivity extends AppCompatActivity implements
        CvCameraViewListener2, View.OnClickListener {
    /**
     * Which step of the capture cycle the screen is in; the bottom sheet's collapse callback
     * switches on it to decide what to do.
     */
    private enum Status {
        WARP, SHARE, TAKE_PHOTO, TAKE_VIDEO
    }

    /**
     * Whether the last captured file was a photo or a video; this picks the share app list, the
     * file path and the MIME type.
     */
    private enum Mode {
        PHOTO, VIDEO,
    }

    private Status status = Status.WARP;
    private Mode mode = Mode.PHOTO;

    private CameraBridgeViewBase mOpenCvCameraView;
    private GLSurfaceView glSurfaceView;
    private RendererWrapper rendererWrapper;
    private WarpAdapter rvWarpAdapter;

    private BottomSheetBehavior bsbWarps;

    /**
     * Called once from onCreate with the app assets and the absolute path of the private files
     * directory.
     */
    public static native void CreateObjectNative(AssetManager assetManager, String pathTo);

    @Override
    public void onClick(View v) {

    }

    /**
     * Static synchronized native methods lock on the class object, so onDrawFrame and onFrame
     * never run at the same time across the camera and GL threads.
     */
    public static synchronized native void onDrawFrame();

    public static native void onSurfaceCreated();

    public static native void onSurfaceChanged(int width, int height);

    /**
     * Takes the native address of an RGBA Mat, not the Mat object; the Mat must stay alive until
     * this call returns.
     */
    public static synchronized native void onFrame(long matAddrRgba);

    public static native void SetFilterId(int filterId);

    public static native void SetCameraIndex(int index);

    @BindView(R.id.clRoot) CoordinatorLayout clRoot;
    @BindView(R.id.ivLogo) ImageView ivLogo;
    @BindView(R.id.ivPhoto) ImageView ivPhoto;
    @BindView(R.id.rlWarp) RelativeLayout rlWarp;
    @BindView(R.id.btnCamSwitch) ImageButton btnCamSwitch;
    @BindView(R.id.llShare) LinearLayout llShare;
    /**
     * The arrays are filled in the order the ids are listed, so index j in each array refers to
     * the same share slot.
     */
    @BindViews({R.id.llShare0, R.id.llShare1}) LinearLayout llArrShare[];
    @BindViews({R.id.ivShare0, R.id.ivShare1}) ImageView ivArrShareImage[];
    @BindViews({R.id.tvShare0, R.id.tvShare1}) TextView tvArrShareName[];
    @BindView(R.id.vvVideo) VideoView vvVideo;
    @BindView(R.id.tvShare) TextView tvShare;
    @BindView(R.id.llTooltip) LinearLayout llTooltip;
    @BindView(R.id.tvTooltipText) TextView tvTooltipText;
    @BindView(R.id.tvUpdateUi) TextView tvUpdateUi;

    /**
     * Candidate app package ids in priority order; a share slot's tag holds an index into this
     * array, not the package id.
     */
    private final String[] SOCIAL_SHARE_PHOTO = {
            "com.instagram.android",
            "com.vkontakte.android",
            "com.facebook.katana",
            "com.twitter.android",
            "com.google.android.gm",
            "com.viber.voip",
            "com.skype.raider"
    };
    private final String[] SOCIAL_SHARE_VIDEO = {
            "com.instagram.android",
            "com.vkontakte.android",
            "com.facebook.katana",
            "com.skype.raider"
    };
    /**
     * Set by initSocialShare to one of the two lists; share() indexes it with a slot tag, so it
     * must still be the list that was used when the tags were set.
     */
    private String[] socialShare;

    private String sharePhotoUrl = "";
    private String shareVideoUrl = "";

    /**
     * When true, the matching hint is still due; each one is cleared in memory once the user does
     * that action, and showTooltip writes it to preferences later.
     */
    private boolean tooltipPhoto;
    private boolean tooltipVideo;
    static final String TOOLTIP_PHOTO = "tooltipPhoto";
    static final String TOOLTIP_VIDEO = "tooltipVideo";

    private SharedPreferences sPref;

    private static final String TAG = "opencv";
    private static final int REQUEST_PERMISSIONS = 10;

    static {
        // Loaded when the class initializes, so both libraries are in place before any native
        // method here can run.
        System.loadLibrary("opencv_java3");
        System.loadLibrary("native-lib");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ButterKnife.bind must come before initTooltip and the rest of onCreate, since they use
        // the bound views.
        setContentView(R.layout.main_activity);
        ButterKnife.bind(this);

        initTooltip();

        mDecorView = getWindow().getDecorView();
        hideSystemUI();

        bsbWarps = BottomSheetBehavior.from(findViewById(R.id.nsvWarps));
        // A peek height of zero makes the collapsed sheet fully hidden, so collapse shows the bare
        // camera view while a capture runs.
        bsbWarps.setPeekHeight(0);
        bsbWarps.setState(BottomSheetBehavior.STATE_EXPANDED);
        bsbWarps.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                // Only the collapsed state acts; the expanded state is set by showBsbShare and
                // showBsbWarps and needs no handling.
                if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    if (status == Status.TAKE_PHOTO) {
                        btnCamSwitch.setVisibility(View.GONE);
                        takePhoto();
                        tooltipPhoto = false;
                    } else if (status == Status.TAKE_VIDEO) {
                        btnCamSwitch.setVisibility(View.GONE);
                        // setChecked does not fire the toggle's click listener, so
                        // onToggleScreenShare is called directly to start recording.
                        mToggleButton.setChecked(true);
                        onToggleScreenShare(mToggleButton);

                        tooltipVideo = false;
                    } else if (status == Status.SHARE) {
                        btnCamSwitch.setVisibility(View.GONE);
                        if (ivPhoto.getVisibility() == View.VISIBLE) {
                            ivPhoto.setVisibility(View.GONE);
                        }
                        if (vvVideo.getVisibility() == View.VISIBLE) {
                            vvVideo.stopPlayback();
                            vvVideo.setVisibility(View.GONE);
                            glSurfaceView.setVisibility(View.VISIBLE);
                        }
                        // Status goes back to WARP before the sheet expands, so the next collapse
                        // is not taken as another share dismissal.
                        status = Status.WARP;
                        showBsbWarps();
                    }
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                tvUpdateUi.setText("");
            }
        });

        mOpenCvCameraView = findViewById(R.id.activity_surface_view);
        mOpenCvCameraView.setCvCameraViewListener(this);
        mOpenCvCameraView.enableFpsMeter();
        // Index 1 matches the front-camera icon in switchCam. The direct SUCCESS call enables the
        // view without waiting for the loader, and onResume does the same again.
        mOpenCvCameraView.setCameraIndex(1);
        mLoaderCallback.onManagerConnected(LoaderCallbackInterface.SUCCESS);

        glSurfaceView = new GLSurfaceView(this);
        // Requests an OpenGL ES 2.0 context; RENDERMODE_WHEN_DIRTY draws only when requestRender
        // is called, which onCameraFrame does once per camera frame.
        glSurfaceView.setEGLContextClientVersion(2);
        rendererWrapper = new RendererWrapper(this);
        glSurfaceView.setRenderer(rendererWrapper);
        glSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

        RelativeLayout positionControls = findViewById(R.id.rl);
        RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        glSurfaceView.setLayoutParams(params);
        positionControls.addView(glSurfaceView);

        // Gestures on the preview area: a tap takes a photo, a long press starts or stops
        // recording, a horizontal swipe moves one warp, and a vertical swipe switches camera.
        positionControls.setOnTouchListener(new OnSwipeTouchListener(MainActivity.this) {
            @Override
            public void onLongClick() {
                if (status == Status.WARP) {
                    takeVideoStart();
                } else if (status == Status.TAKE_VIDEO) {
                    mToggleButton.setChecked(false);
                    onToggleScreenShare(mToggleButton);
                }
            }

            @Override
            public void onClick() {
                if (status != Status.SHARE) {
                    takePhotoStart();
                }
            }

            @Override
            public void onSwipeLeft() {
                // Scrolls by one item width; the snap helper then settles on the neighbouring
                // warp.
                rvWarps.smoothScrollBy(rvWarpAdapter.sizeItem, 0);
            }

            @Override
            public void onSwipeRight() {
                rvWarps.smoothScrollBy(-rvWarpAdapter.sizeItem, 0);
            }

            @Override
            public void onSwipeDown() {
                if (status == Status.WARP) {
                    switchCam();
                }
            }

            @Override
            public void onSwipeUp() {
                if (status == Status.WARP) {
                    switchCam();
                }
            }
        });

        // rvWarps is assigned after the touch listener is set, which works because the listener
        // reads it only when a gesture happens.
        rvWarps = findViewById(R.id.rvWarps);
        rvWarps.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        rvWarpAdapter = new WarpAdapter(MainActivity.this);
        rvWarps.setAdapter(rvWarpAdapter);

        snapHelper = new MyLinearSnapHelper(this);
        snapHelper.attachToRecyclerView(rvWarps);

        rvWarps.setOnScrollListener(new SnapScrollListener());
        // The snap helper also handles flings, so a fast swipe still ends on a whole item.
        rvWarps.setOnFlingListener(snapHelper);

        // With thisWarp at 0 this scrolls right by one item width, opening on the second warp.
        clickWarpItem(1);

        CreateObjectNative(getAssets(), this.getFilesDir().getAbsolutePath());

        // Must follow ButterKnife.bind, since initVideoRecorder sets a listener on the bound
        // toggle button.
        initVideoRecorder();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops camera frames while the activity is hidden; onResume enables the view again
        // through the loader callback.
        if (mOpenCvCameraView != null)
            mOpenCvCameraView.disableView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // initDebug looks for the OpenCV library bundled in the app; if it is absent, initAsync
        // loads it asynchronously and calls mLoaderCallback when it is done.
        if (!OpenCVLoader.initDebug()) {
            Log.d(TAG, "onResume :: Internal OpenCV library not found.");
            OpenCVLoader.initAsync(OpenCVLoader.OPENCV_VERSION_3_2_0, this, mLoaderCallback);
        } else {
            Log.d(TAG, "onResum :: OpenCV library found inside package. Using it!");
            mLoaderCallback.onManagerConnected(LoaderCallbackInterface.SUCCESS);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops any active projection before releasing the recorder that its virtual display draws
        // into.
        destroyMediaProjection();
        mMediaRecorder.release();
        if (mOpenCvCameraView != null)
            mOpenCvCameraView.disableView();
    }

    @Override
    public void onCameraViewStarted(int width, int height) {

    }

    @Override
    public void onCameraViewStopped() {

    }

    @Override
    public void onCameraFrame(CvCameraViewFrame inputFrame) {
        Log.d("trace", "onCameraFrame");

        // The native side reads the RGBA frame through its address; the GL view then redraws from
        // the UI thread to show the processed frame.
        Mat img = inputFrame.rgba();
        long addrRgba = img.getNativeObjAddr();
        onFrame(addrRgba);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                glSurfaceView.requestRender();
            }
        });
    }

    private View mDecorView;

    private void hideSystemUI() {
        // The immersive-sticky flag exists from API 19, the first level after JELLY_BEAN_MR2.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
            mDecorView.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | // hide nav bar
                            View.SYSTEM_UI_FLAG_FULLSCREEN | // hide status bar
                            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            );
        }

        // The action bar is hidden when present; if getSupportActionBar returns null, the
        // exception is swallowed.
        try {
            getSupportActionBar().hide();
        } catch (Exception e) {
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Immersive mode is applied again whenever the window regains focus, for example after a
        // dialog or the share chooser closes.
        if (hasFocus) {
            hideSystemUI();
        }
    }

    //Share //Share //Share //Share
    //Share //Share //Share //Share

    void initSocialShare() {
        // Html.fromHtml renders the tag in bold after the localized title.
        tvShare.setText(Html.fromHtml(getString(R.string.share_title) + " <b>#wace</b>"));

        if (mode == Mode.VIDEO) {
            socialShare = SOCIAL_SHARE_VIDEO;
        } else {
            socialShare = SOCIAL_SHARE_PHOTO;
        }

        // Both slots start empty, with tag -1, so a slot that no app fills opens the chooser.
        for (int j = 0; j < 2; j++) {
            ivArrShareImage[j].setImageDrawable(null);
            tvArrShareName[j].setText("");
            llArrShare[j].setTag("-1");
        }

        // i walks the candidate list and j is the visible slot (at most two). j advances only
        // when that app is installed, so installed apps fill the slots in list order.
        for (int i = 0, j = 0; i < socialShare.length && j < 2; i++) {
            String packageId = socialShare[i];

            if (AppHelper.isExist(MainActivity.this, packageId)) {
                ivArrShareImage[j].setImageDrawable(AppHelper.getIcon(MainActivity.this, packageId));
                tvArrShareName[j].setText(AppHelper.getName(MainActivity.this, packageId));
                // Stores the list index, not the slot number: if only the second and fourth apps
                // in the list are installed, slot 0 gets tag "1" and slot 1 gets tag "3".
                llArrShare[j++].setTag(i + "");
            }
        }
    }

    /**
     * Collapsing the sheet is what triggers the pending capture in the collapse callback; in WARP
     * status it only hides the sheet.
     */
    @OnClick(R.id.ivClose)
    void hideBsb() {
        bsbWarps.setState(BottomSheetBehavior.STATE_COLLAPSED);
        hideTooltip();
    }

    void showBsbShare() {
        Log.d("trace123", "showBsbShare()");
        initSocialShare();
        // Status is set to SHARE before the sheet expands, so a later collapse returns to the warp
        // list.
        status = Status.SHARE;
        llShare.setVisibility(View.VISIBLE);
        rlWarp.setVisibility(View.GONE);
        bsbWarps.setState(BottomSheetBehavior.STATE_EXPANDED);
        ivLogo.setVisibility(View.GONE);
    }

    /**
     * Leaves status unchanged; callers set it when they need WARP.
     */
    void showBsbWarps() {
        btnCamSwitch.setVisibility(View.VISIBLE);
        rlWarp.setVisibility(View.VISIBLE);
        llShare.setVisibility(View.GONE);
        bsbWarps.setState(BottomSheetBehavior.STATE_EXPANDED);
        ivLogo.setVisibility(View.VISIBLE);
        showTooltip();
    }

    @OnClick({R.id.llShare0, R.id.llShare1, R.id.ivShareMore})
    void share(View v) {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, "#wace");

        if (mode == Mode.PHOTO) {
            shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, "by.melnefen.wace.provider", new File(sharePhotoUrl)));
            shareIntent.setType("image/*");
        } else {
            shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, "by.melnefen.wace.provider", new File(shareVideoUrl)));
            shareIntent.setType("video/*");
        }

        // A non-negative tag sends the intent only to that package; -1 lets the chooser list every
        // app that accepts the MIME type.
        int id = Integer.parseInt(v.getTag().toString());
        if (id > -1) shareIntent.setPackage(socialShare[id]);
        startActivity(Intent.createChooser(shareIntent, getString(R.string.share_title_popup)));
    }

    void takePhotoStart() {
        // Does nothing if the storage permission is not granted, so status stays unchanged and no
        // capture starts.
        if (!checkWriteExternalStoragePermission()) return;
        status = Status.TAKE_PHOTO;
        hideBsb();
    }

    public void takeVideoStart() {
        // The && stops early, so the audio permission is checked only once storage access is
        // granted.
        if (!(checkWriteExternalStoragePermission() && checkRecordAudioPermission())) return;

        status = Status.TAKE_VIDEO;
        hideBsb();
    }

    /**
     * UI updates are posted with runOnUiThread, so this can be called from a non-UI thread such as
     * the renderer's.
     */
    public void onPhotoTake(final Bitmap bitmap) {
        if (bitmap != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ivPhoto.setImageBitmap(bitmap);
                    ivPhoto.setVisibility(View.VISIBLE);
                }
            });

            new Thread(new Runnable() {
                public void run() {
                    // Writing the file runs on a new thread so the UI thread does not block; the
                    // result is handed back to the UI thread to show the share sheet or an error.
                    final String resUrl = BitmapHelper.save(MainActivity.this, bitmap);
                    MainActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            if (resUrl != "") {
                                sharePhotoUrl = resUrl;
                                mode = Mode.PHOTO;
                                showBsbShare();
                            } else {
                                showError();
                                // Back to the warps and the live picture, so a later tap can
                                // take a photo again.
                                ivPhoto.setVisibility(View.GONE);
                                status = Status.WARP;
                                showBsbWarps();
                            }
                        }
                    });
                }
            }).start();

        } else {
            showError();
        }
    }

    private void takePhoto() {
        // Asks the renderer to capture a frame; the photo is then handled through onPhotoTake.
        rendererWrapper.startTakePhoto();
    }

    void showError() {
        Snackbar.make(clRoot, "Error", Snackbar.LENGTH_SHORT).show();
    }

    //Warp //Warp //Warp //Warp
    //Warp //Warp //Warp //Warp

    public RecyclerView rvWarps;
    public MyLinearSnapHelper snapHelper;

    /**
     * On every scroll step, restores full opacity (255 of 255) to the snap helper's last image
     * view; an exception thrown there is ignored.
     */
    class SnapScrollListener extends RecyclerView.OnScrollListener {

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            Log.d("trace123", "onScrolled()");

            try {
                snapHelper.getIvLast().setAlpha(255);
            } catch (Exception e) {
            }
        }
    }

    /**
     * A tap on the current warp takes a photo; any other tap scrolls by the index difference. For
     * example, from warp 2, tapping item 5 scrolls right by 3 item widths and tapping item 0
     * scrolls left by 2.
     */
    public void clickWarpItem(int id) {
        if (id == thisWarp) {
            takePhotoStart();
        } else {
            rvWarps.smoothScrollBy((id - thisWarp) * rvWarpAdapter.sizeItem, 0);
        }
    }

    /**
     * Static, so its value is shared by every instance and outlives the activity.
     */
    public static int thisWarp = 0;

    public int getWarp() {
        return thisWarp;
    }

    @OnClick(R.id.btnCamSwitch)
    void switchCam() {
        // The view is disabled and enabled again around swithCam so the camera restarts with the
        // new index; the native side is then told which index is active.
        mOpenCvCameraView.disableView();
        mOpenCvCameraView.swithCam();
        mOpenCvCameraView.enableView();

        SetCameraIndex(mOpenCvCameraView.getCameraIndex());

        if (mOpenCvCameraView.getCameraIndex() == 1) {
            btnCamSwitch.setImageResource(R.mipmap.ic_cam_front);
        } else {
            btnCamSwitch.setImageResource(R.mipmap.ic_cam_back);
        }
    }

    //Video //Video //Video //Video //Video
    //Video //Video //Video //Video //Video

    void initVideoRecorder() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Screen density is captured once here and later passed to the virtual display.
        mScreenDensity = metrics.densityDpi;

        // A single recorder is reused for every clip; after each stop or failure it is reset to
        // its idle state.
        mMediaRecorder = new MediaRecorder();

        mProjectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);

        mToggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onToggleScreenShare(v);
            }
        });
    }

    private static final int REQUEST_CODE_VIDEO = 1000;
    /**
     * Used for both the virtual display and the recorder's video size, so the mirrored frames
     * match the encoder's frame size.
     */
    private static final int DISPLAY_WIDTH = 720;
    private static final int DISPLAY_HEIGHT = 1280;
    private static final SparseIntArray ORIENTATIONS = new SparseIntArray();
    static {
        ORIENTATIONS.append(Surface.ROTATION_0, 90);
        ORIENTATIONS.append(Surface.ROTATION_90, 0);
        ORIENTATIONS.append(Surface.ROTATION_180, 270);
        ORIENTATIONS.append(Surface.ROTATION_270, 180);
    }
    private MediaProjectionManager mProjectionManager;
    private MediaProjection mMediaProjection;
    private VirtualDisplay mVirtualDisplay;
    private MediaProjectionCallback mMediaProjectionCallback;
    @BindView(R.id.mToggleButton) ToggleButton mToggleButton;
    private MediaRecorder mMediaRecorder;
    private int mScreenDensity;

    /**
     * Runs when the projection ends. If a recording was active, it stops it and shows the clip;
     * either way it clears the projection and releases the display.
     */
    private class MediaProjectionCallback extends MediaProjection.Callback {
        @Override
        public void onStop() {
            if (mToggleButton.isChecked()) {
                mToggleButton.setChecked(false);
                try {
                    mMediaRecorder.stop();
                    mMediaRecorder.reset();
                    takeVideoStop();
                } catch (Exception e) {
                    Toast.makeText(MainActivity.this, getString(R.string.video_error), Toast.LENGTH_LONG).show();
                    showBsbWarps();
                }
                Log.v(TAG, "Recording Stopped");
            }
            // Nulling the projection first makes destroyMediaProjection, called through
            // stopScreenSharing, skip its unregister and stop calls.
            mMediaProjection = null;
            stopScreenSharing();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE_VIDEO) {
            Log.e(TAG, "Unknown request code: " + requestCode);
            return;
        }
        // The user declined capture: untick the toggle, reset the recorder and return to the warp
        // list with no recording.
        if (resultCode != RESULT_OK) {
            mToggleButton.setChecked(false);
            // initRecorder prepared the recorder: reset it for the next clip.
            mMediaRecorder.reset();
            Snackbar.make(findViewById(android.R.id.content), getString(R.string.permission_screen_title),
                    Snackbar.LENGTH_LONG).show();
            status = Status.WARP;
            showBsbWarps();
            return;
        }
        // Consent was granted: the projection is built from the result and its stop callback
        // registered, and the virtual display starts mirroring onto the prepared recorder's
        // surface.
        mMediaProjectionCallback = new MediaProjectionCallback();
        mMediaProjection = mProjectionManager.getMediaProjection(resultCode, data);
        mMediaProjection.registerCallback(mMediaProjectionCallback, null);
        mVirtualDisplay = createVirtualDisplay();

        // Recording starts half a second after the display is created; the wait runs on a worker
        // thread and start() runs on the UI thread, and an interrupted sleep just starts sooner.
        new Thread(new Runnable() {
            public void run() {
                try{
                    Thread.sleep(500);
                } catch (Exception e) {
                }
                MainActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        mMediaRecorder.start();
                    }
                });
            }
        }).start();
    }

    private VirtualDisplay createVirtualDisplay() {
        // getSurface is valid only after prepare() for a SURFACE video source, so this is called
        // only after initRecorder has succeeded.
        return mMediaProjection.createVirtualDisplay("MainActivity",
                DISPLAY_WIDTH, DISPLAY_HEIGHT, mScreenDensity,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                mMediaRecorder.getSurface(), null /*Callbacks*/, null
                /*Handler*/);
    }

    private void stopScreenSharing() {
        // Returns early if no display was ever created, so stopping before any recording has no
        // effect.
        if (mVirtualDisplay == null) {
            return;
        }
        mVirtualDisplay.release();
        destroyMediaProjection();
    }

    public void onToggleScreenShare(View view) {
        // Checked configures the recorder and, once it is prepared, starts capture. Unchecked stops
        // it and shows the clip. stop() throws if nothing valid was recorded, and any failure
        // shows an error and goes back to the warp list.
        if (((ToggleButton) view).isChecked()) {
            // shareScreen runs only when the recorder was prepared; on failure, initRecorder has
            // already reset the recorder and restored the UI.
            if (initRecorder()) shareScreen();
        } else {
            try {
                mMediaRecorder.stop();
                mMediaRecorder.reset();
                stopScreenSharing();
                takeVideoStop();
            } catch (Exception e) {
                Toast.makeText(MainActivity.this, getString(R.string.video_error), Toast.LENGTH_LONG).show();
                showBsbWarps();
            }
        }
    }

    private boolean initRecorder() {
        try {
            // MediaRecorder needs this order: sources, then output format, then file, size,
            // encoders and rates, then prepare().
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
            mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);

            // Clips go to a Wace folder in the public Movies directory, created if missing; the
            // path is kept in shareVideoUrl for playback and sharing.
            String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES) + "/Wace/";
            File dirFile = new File(path);
            if(!dirFile.exists()) dirFile.mkdirs();
            shareVideoUrl = path + BitmapHelper.getName() + ".mp4";
            mMediaRecorder.setOutputFile(shareVideoUrl);
            mMediaRecorder.setVideoSize(DISPLAY_WIDTH, DISPLAY_HEIGHT);
            mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            // Video is encoded at 1024 * 1500 = 1,536,000 bits per second at 30 frames per second;
            // audio is set to 16 * 44100 = 705,600 bits per second at 44.1 kHz.
            mMediaRecorder.setVideoEncodingBitRate(1024 * 1500);
            mMediaRecorder.setVideoFrameRate(30);
            mMediaRecorder.setAudioEncodingBitRate(16 * 44100);
            mMediaRecorder.setAudioSamplingRate(44100);
            int rotation = getWindowManager().getDefaultDisplay().getRotation();
            int orientation = ORIENTATIONS.get(rotation + 90);
            mMediaRecorder.setOrientationHint(orientation);

            // On success, the recorder is left prepared for shareScreen to start it.
            mMediaRecorder.prepare();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            // Nothing is recorded: the recorder is reset and the warp list comes back.
            mMediaRecorder.reset();
            mToggleButton.setChecked(false);
            Toast.makeText(MainActivity.this, getString(R.string.video_error), Toast.LENGTH_LONG).show();
            status = Status.WARP;
            showBsbWarps();
            return false;
        }
    }

    private void shareScreen() {
        // With no projection yet, capture waits for the user's consent and continues in
        // onActivityResult; an existing projection is reused without asking again.
        if (mMediaProjection == null) {
            startActivityForResult(mProjectionManager.createScreenCaptureIntent(), REQUEST_CODE_VIDEO);
            return;
        }
        mVirtualDisplay = createVirtualDisplay();
        mMediaRecorder.start();
    }

    private void takeVideoStop() {
        // Loops the clip on the preview and hides the GL view so the recording shows instead of
        // the live camera.
        vvVideo.setVideoURI(Uri.parse(shareVideoUrl));
        vvVideo.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.setLooping(true);
            }
        });
        vvVideo.start();
        vvVideo.setVisibility(View.VISIBLE);
        glSurfaceView.setVisibility(View.GONE);

        // Asks the media scanner to index the new file so other apps can find it.
        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(shareVideoUrl))));

        // Mode is set before showBsbShare so the share list and share() use the video list and
        // path.
        mode = Mode.VIDEO;
        showBsbShare();
    }

    private void destroyMediaProjection() {
        if (mMediaProjection != null) {
            // Unregistering first keeps MediaProjectionCallback.onStop from running its cleanup
            // for this stop.
            mMediaProjection.unregisterCallback(mMediaProjectionCallback);
            mMediaProjection.stop();
            mMediaProjection = null;
        }
        Log.i(TAG, "MediaProjection Stopped");
    }

    //Etc //Etc //Etc //Etc //Etc //Etc
    //Etc //Etc //Etc //Etc //Etc //Etc

    private void showRatingDialog() {
        // Shown on a back press instead of leaving the activity.
        RatingDialog ratingDialog = new RatingDialog();
        ratingDialog.setActivity(MainActivity.this);
        ratingDialog.show(getFragmentManager(), "RatingDialog");
    }

    private void initTooltip() {
        sPref = getSharedPreferences("", MODE_PRIVATE);
        // Both hints default to true, so on a first launch the photo hint shows first.
        tooltipPhoto = sPref.getBoolean(TOOLTIP_PHOTO, true);
        tooltipVideo = sPref.getBoolean(TOOLTIP_VIDEO, true);

        showTooltip();
    }

    private void showTooltip() {
        // Shows one hint at a time. Once tooltipPhoto is cleared in memory, the next call saves it
        // as false and moves on to the video hint. Once tooltipVideo is cleared too, the following
        // call saves that and hides the hint box.
        if(tooltipPhoto) {
            tvTooltipText.setText(getString(R.string.tooltip_photo));
            llTooltip.setVisibility(View.VISIBLE);
        } else if(tooltipVideo){
            SharedPreferences.Editor editor = sPref.edit();
            editor.putBoolean(TOOLTIP_PHOTO, false);
            editor.commit();

            tvTooltipText.setText(getString(R.string.tooltip_video));
            llTooltip.setVisibility(View.VISIBLE);
        } else {
            SharedPreferences.Editor editor = sPref.edit();
            editor.putBoolean(TOOLTIP_VIDEO, false);
            editor.commit();

            if(llTooltip.getVisibility() == View.VISIBLE)
                llTooltip.setVisibility(View.GONE);
        }
    }

    private void hideTooltip() {
        llTooltip.setVisibility(View.GONE);
    }

    //OpenCV
    private BaseLoaderCallback mLoaderCallback = new BaseLoaderCallback(this) {
        @Override
        public void onManagerConnected(int status) {
            // SUCCESS starts the camera view; any other status goes to the base class's default
            // handling.
            switch (status) {
                case LoaderCallbackInterface.SUCCESS: {
                    mOpenCvCameraView.enableView();
                    break;
                }
                default: {
                    super.onManagerConnected(status);
                    break;
                }
            }
        }
    };

    //Permissions
    private boolean checkRecordAudioPermission() {
        return PermissionsHelper.checkPermission(this, Manifest.permission.RECORD_AUDIO,
                getString(R.string.permission_audio_title), getString(R.string.permission_audio_help));
    }

    private boolean checkWriteExternalStoragePermission() {
        return PermissionsHelper.checkPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                getString(R.string.permission_storage_title), getString(R.string.permission_storage_help));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first event of a back press is forwarded, so a held key does not open the
        // rating dialog again and again.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        // Always reports the key as not handled, and super.onKeyDown is never called.
        return false;
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never finishes the activity here; it only opens the rating
        // dialog.
        showRatingDialog();
    }

}
