/*
 * Runs MainActivity under Robolectric through its camera, warp list, photo, video, sharing,
 * tooltip, rating and permission flows. Each test starts from an activity set up in start and acts
 * through the helpers at the end. Touches are sent to the rl view as real down, move and up
 * events, and the main looper is idled so posted work runs. Private fields are read by reflection.
 * Photo and video tests grant permissions first, draw a frame through the renderer to produce the
 * photo, and poll the looper while background threads finish.
 */
package by.melnefen.wace;

import static android.Manifest.permission.RECORD_AUDIO;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaRecorder;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Binder;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.android.CameraBridgeViewBase;
import org.opencv.android.CameraBridgeViewBase.CvCameraViewFrame;
import org.opencv.core.Mat;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The controller is kept so a test can drive pause, resume, stop and destroy after setup.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void start() {
        // thisWarp is static: a new process starts it at 0
        MainActivity.thisWarp = 0;
        // so is FileProvider's cache of each authority's roots
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        // FileProvider's external-path is under the external storage directory, as on a device
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // setup takes the activity through create, start, postCreate, resume and visible, so the
        // camera view is already enabled when a test begins.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Runs what start-up posted to the main looper and moves its clock on by two seconds.
        idle();
    }

    @Test
    public void startsWithCameraGlViewWarpsAndPhotoTip() {
        assertTrue(cameraEnabled());
        assertTrue(glView() instanceof GLSurfaceView);
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, sheet());
        RecyclerView rv = view(R.id.rvWarps);
        assertEquals(28, rv.getAdapter().getItemCount());
        assertTrue(shows(view(R.id.llTooltip), activity.getString(R.string.tooltip_photo)));
        assertEquals(View.VISIBLE, view(R.id.ivLogo).getVisibility());
    }

    @Test
    public void cameraFrameGoesToNativeAndAsksForRender() throws Exception {
        // onCameraFrame runs off the main thread, as camera frames do. join ensures it has
        // returned before the looper is checked.
        Thread camera = new Thread(new Runnable() {
            @Override
            public void run() {
                activity.onCameraFrame(new CvCameraViewFrame() {
                    @Override
                    public Mat rgba() {
                        return new Mat();
                    }
                });
            }
        });
        camera.start();
        camera.join();
        // the render request waits on the main thread
        assertFalse(shadowOf(getMainLooper()).isIdle());
        // Running the queued request and then drawing a frame checks that the handed-over frame
        // can be drawn.
        idle();
        drawFrame();
    }

    @Test
    public void tappingWarpMakesItCurrentAndMarksIt() {
        // The row after the current one is tapped because tapping the current row takes a photo
        // instead, as tapOnCurrentWarpTakesPhoto shows.
        int from = MainActivity.thisWarp;
        row(from + 1).findViewById(R.id.rl).performClick();
        idle();
        assertEquals(from + 1, MainActivity.thisWarp);
        // 128 is the image alpha that marks the chosen row and 255 the unmarked value, so the old
        // row has lost its mark.
        assertEquals(128, ((ImageView) row(from + 1).findViewById(R.id.ivBg)).getImageAlpha());
        assertEquals(255, ((ImageView) row(from).findViewById(R.id.ivBg)).getImageAlpha());
    }

    @Test
    public void camSwitchTogglesCameraAndIcon() {
        // The first click lands on index 0, so the view starts on camera 1; the second click
        // returns to 1.
        click(R.id.btnCamSwitch);
        assertEquals(0, camera().getCameraIndex());
        assertTrue(cameraEnabled());
        // getCreatedFromResId tells which mipmap the button's drawable was made from.
        assertEquals(R.mipmap.ic_cam_back, shadowOf(((ImageView) view(R.id.btnCamSwitch)).getDrawable()).getCreatedFromResId());
        click(R.id.btnCamSwitch);
        assertEquals(1, camera().getCameraIndex());
        assertEquals(R.mipmap.ic_cam_front, shadowOf(((ImageView) view(R.id.btnCamSwitch)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void tapTakesPhotoSavesJpegAndOpensShare() throws Exception {
        File photo = takePhoto();
        assertTrue(photo.getPath().endsWith(".jpg"));
        byte[] jpeg = Files.readAllBytes(photo.toPath());
        // 0xFF 0xD8 is the JPEG start-of-image marker, so the file holds JPEG data and not just a
        // .jpg name.
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);
        assertEquals(View.VISIBLE, view(R.id.ivPhoto).getVisibility());
        assertNotNull(((ImageView) view(R.id.ivPhoto)).getDrawable());
        // While a photo is shown, the camera switch and the warp strip are hidden and the sheet
        // stays expanded for the share row.
        assertEquals(View.GONE, view(R.id.btnCamSwitch).getVisibility());
        assertEquals(View.GONE, view(R.id.rlWarp).getVisibility());
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, sheet());
    }

    @Test
    public void longPressRecordsAndLongPressStopsAndShowsClip() {
        // Two packages are installed so the test can see which one the video share list keeps.
        install("com.twitter.android");
        install("com.skype.raider");
        MediaRecorder recorder = recordVideo();
        // After the second long press the recorder is back in its initial state, and the clip
        // plays in vvVideo in place of the GL view.
        assertEquals(ShadowMediaRecorder.STATE_INITIAL, shadowOf(recorder).getState());
        assertEquals(View.VISIBLE, view(R.id.vvVideo).getVisibility());
        assertEquals(View.GONE, glView().getVisibility());
        // the video list has no twitter
        assertEquals("com.skype.raider", ((TextView) view(R.id.tvShare0)).getText().toString());
        // the empty second slot opens the chooser for any app
        click(R.id.llShare1);
        // A null package means the send intent inside the chooser names no single app.
        assertNull(sent().getPackage());
        click(R.id.ivClose);
        assertEquals(View.GONE, view(R.id.vvVideo).getVisibility());
        assertEquals(View.VISIBLE, glView().getVisibility());
    }

    @Test
    public void shareSendsPhotoToInstalledApp() {
        install("com.vkontakte.android");
        install("com.twitter.android");
        takePhoto();
        // A filled slot shows its package name and icon and sends only to that package.
        assertEquals("com.vkontakte.android", ((TextView) view(R.id.tvShare0)).getText().toString());
        assertNotNull(((ImageView) view(R.id.ivShare0)).getDrawable());
        click(R.id.llShare1);
        Intent send = sent();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("com.twitter.android", send.getPackage());
        // The photo is sent as a content: URI from the app's FileProvider authority, not as a file
        // path.
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("by.melnefen.wace.provider", uri.getAuthority());
        // ivShareMore opens the chooser with no target package.
        click(R.id.ivShareMore);
        assertNull(sent().getPackage());
    }

    @Test
    public void closeLeavesSharingForWarps() {
        takePhoto();
        click(R.id.ivClose);
        assertEquals(View.GONE, view(R.id.ivPhoto).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.rlWarp).getVisibility());
        assertEquals(View.GONE, view(R.id.llShare).getVisibility());
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, sheet());
    }

    @Test
    public void tipsGoPhotoVideoNoneAndAreStored() {
        // Opens the preferences file the activity keeps its tooltip flags in. The default true
        // means an absent flag counts as a tip not yet done.
        SharedPreferences prefs = activity.getSharedPreferences("", Context.MODE_PRIVATE);
        takePhoto();
        click(R.id.ivClose);
        // Closing the first photo marks the photo tip done and moves on to the video tip. Closing
        // the first clip marks that tip done, and then no tip is shown.
        assertTrue(shows(view(R.id.llTooltip), activity.getString(R.string.tooltip_video)));
        assertFalse(prefs.getBoolean(MainActivity.TOOLTIP_PHOTO, true));
        assertTrue(prefs.getBoolean(MainActivity.TOOLTIP_VIDEO, true));
        recordVideo();
        click(R.id.ivClose);
        assertEquals(View.GONE, view(R.id.llTooltip).getVisibility());
        assertFalse(prefs.getBoolean(MainActivity.TOOLTIP_VIDEO, true));
    }

    @Test
    public void backAsksForRatingThenRatesOrExits() {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
        // The rate and exit buttons are both pressed on this one dialog, so both listeners are
        // checked.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // by.melnefen.wace is the app's own package, so rating opens its own store page.
        assertEquals(Uri.parse("market://details?id=by.melnefen.wace"), shadowOf(activity).getNextStartedActivity().getData());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pauseStopsCameraResumeRestartsDestroyReleases() {
        controller.pause();
        assertFalse(cameraEnabled());
        controller.resume();
        assertTrue(cameraEnabled());
        controller.pause().stop().destroy();
        assertFalse(cameraEnabled());
    }

    @Test
    public void missingPermissionExplainsAndTakesNothing() {
        // Nothing is granted yet, so the tap stops at the storage check, which shows its help
        // dialog instead of taking a photo.
        tap();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(shows(dialog.getWindow().getDecorView(), activity.getString(R.string.permission_storage_help)));
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, sheet());
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertArrayEquals(new String[]{WRITE_EXTERNAL_STORAGE}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        // With storage granted, a long press passes that check and stops at the audio one. No
        // output path means the recorder was never given a file.
        grant(WRITE_EXTERNAL_STORAGE);
        longPress();
        assertTrue(shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), activity.getString(R.string.permission_audio_help)));
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, sheet());
        assertNull(shadowOf(recorder()).getOutputPath());
    }

    @Test
    public void failedSaveShowsError() throws Exception {
        grant(WRITE_EXTERNAL_STORAGE);
        // Pictures/Wace can't be made under a plain file
        File blocker = new File(activity.getCacheDir(), "blocker");
        blocker.createNewFile();
        // Only the public directory changes; the write permission is granted, so the tap really
        // tries to save.
        ShadowEnvironment.setExternalStoragePublicDirectory(blocker.toPath());
        tap();
        idle();
        drawFrame();
        // The error is posted from a background save, so the looper is polled until a view under
        // clRoot shows the text Error.
        waitWhile(new Condition() { public boolean holds() { return !shows(view(R.id.clRoot), "Error"); } });
        assertEquals(View.GONE, view(R.id.llShare).getVisibility());
        // back to the warps, with the live picture
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, sheet());
        assertEquals(View.GONE, view(R.id.ivPhoto).getVisibility());
    }

    @Test
    public void oneInstalledAppFillsFirstSlotOnly() {
        // With one app installed, slot 0 takes it and slot 1 stays empty, so slot 1 falls back to
        // the chooser.
        install("com.google.android.gm");
        takePhoto();
        assertEquals("com.google.android.gm", ((TextView) view(R.id.tvShare0)).getText().toString());
        assertEquals("4", view(R.id.llShare0).getTag());
        assertEquals("", ((TextView) view(R.id.tvShare1)).getText().toString());
        click(R.id.llShare1);
        assertNull(sent().getPackage());
    }

    @Test
    public void tapOnCurrentWarpTakesPhoto() {
        grant(WRITE_EXTERNAL_STORAGE);
        // The frame must be drawn because the photo is read only on the next onDrawFrame after
        // startTakePhoto.
        row(MainActivity.thisWarp).findViewById(R.id.rl).performClick();
        idle();
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, sheet());
        drawFrame();
        assertEquals(View.VISIBLE, view(R.id.ivPhoto).getVisibility());
    }

    @Test
    public void longPressRecordsOnlyOnCurrentWarp() {
        grant(WRITE_EXTERNAL_STORAGE, RECORD_AUDIO);
        int current = MainActivity.thisWarp;
        // performLongClick returns false on a row that is not current, so nothing starts. On the
        // current row it is handled and starts the activity whose result carries the media
        // projection, as recordVideo shows.
        assertFalse(row(current + 1).findViewById(R.id.rl).performLongClick());
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, sheet());
        assertTrue(row(current).findViewById(R.id.rl).performLongClick());
        idle();
        assertNotNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void swipesMoveWarpsAndSwitchCameraOnlyWhilePicking() {
        int current = MainActivity.thisWarp;
        // A swipe of -100 px goes to the next warp and +100 px comes back. Up moves the camera to
        // index 0 and down back to 1. Once a photo is shown, a down swipe leaves the camera alone.
        swipe(-100, 0);
        assertEquals(current + 1, MainActivity.thisWarp);
        swipe(100, 0);
        assertEquals(current, MainActivity.thisWarp);
        swipe(0, -100);
        assertEquals(0, camera().getCameraIndex());
        swipe(0, 100);
        assertEquals(1, camera().getCameraIndex());
        takePhoto();
        swipe(0, 100);
        assertEquals(1, camera().getCameraIndex());
    }

    @Test
    public void declinedConsentShowsSnackbarAndReturnsToWarps() {
        grant(WRITE_EXTERNAL_STORAGE, RECORD_AUDIO);
        longPress();
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        // RESULT_CANCELED with no data is the answer of a declined consent, unlike the RESULT_OK
        // and projection extra used in recordVideo.
        shadowOf(activity).receiveResult(request, Activity.RESULT_CANCELED, null);
        idle();
        assertTrue(shows(activity.getWindow().getDecorView(), activity.getString(R.string.permission_screen_title)));
        assertFalse(((CompoundButton) view(R.id.mToggleButton)).isChecked());
        assertEquals(View.VISIBLE, view(R.id.rlWarp).getVisibility());
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, sheet());
        // the recorder is reset for the next clip
        assertEquals(ShadowMediaRecorder.STATE_INITIAL, shadowOf(recorder()).getState());
    }

    // Helpers

    private interface Condition {
        /**
         * True while the awaited state has not arrived, so waitWhile keeps polling.
         */
        boolean holds();
    }

    // Waits for a background thread's post to the main thread
    private void waitWhile(Condition condition) {
        // Fails the test after 5 s of wall-clock time. Each round sleeps 10 ms so the other thread
        // can run, then runs what it posted to the main looper.
        long end = System.currentTimeMillis() + 5000;
        while (condition.holds()) {
            assertTrue(System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(getMainLooper()).idle();
        }
    }

    /**
     * Grants storage, taps, and draws one frame so the renderer reads the photo. It then waits for
     * the share row, expects exactly one file under Pictures/Wace and returns it.
     */
    private File takePhoto() {
        grant(WRITE_EXTERNAL_STORAGE);
        tap();
        idle();
        drawFrame();
        waitWhile(new Condition() { public boolean holds() { return view(R.id.llShare).getVisibility() != View.VISIBLE; } });
        idle();
        File[] photos = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Wace").listFiles();
        assertEquals(1, photos.length);
        return photos[0];
    }

    /**
     * The first long press prepares the recorder with an .mp4 path under Movies/Wace and asks for
     * consent. The test answers with RESULT_OK and a projection, waits until recording, and a
     * second long press stops it.
     */
    private MediaRecorder recordVideo() {
        grant(WRITE_EXTERNAL_STORAGE, RECORD_AUDIO);
        longPress();
        final MediaRecorder recorder = recorder();
        assertTrue(shadowOf(recorder).getOutputPath().matches(".*/Movies/Wace/.*\\.mp4"));
        // consent granted: the host hands over a projection
        Binder projection = new Binder();
        // createNullProxy gives an IMediaProjection whose methods return defaults, so
        // MediaProjectionManager can wrap the binder without a system service behind it.
        projection.attachInterface(ReflectionHelpers.createNullProxy(IMediaProjection.class), IMediaProjection.Stub.DESCRIPTOR);
        Bundle extras = new Bundle();
        extras.putBinder(MediaProjectionManager.EXTRA_MEDIA_PROJECTION, projection);
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().putExtras(extras));
        // recording starts 500 ms later, from another thread
        waitWhile(new Condition() {
            public boolean holds() { return shadowOf(recorder).getState() != ShadowMediaRecorder.STATE_RECORDING; }
        });
        longPress();
        return recorder;
    }

    private void drawFrame() {
        // rendererWrapper is private in the activity. Calling its callbacks directly lets the test
        // take the GL thread's place.
        RendererWrapper renderer = ReflectionHelpers.getField(activity, "rendererWrapper");
        renderer.onSurfaceCreated(null, null);
        // A 4x2 surface keeps the read-back small: 4 * 2 * 4 = 32 bytes of RGBA.
        renderer.onSurfaceChanged(null, 4, 2);
        renderer.onDrawFrame(null);
    }

    private Intent sent() {
        // Shares are started as a chooser, so the target intent is read from EXTRA_INTENT.
        // getNextStartedActivity also takes the intent off the queue, so each call sees the next
        // one.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /**
     * Registers the package with the shadow package manager and gives it an icon, so a share slot
     * has a name and a drawable to show.
     */
    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(activity.getPackageManager()).installPackage(info);
        shadowOf(activity.getPackageManager()).setApplicationIcon(packageName, new ColorDrawable());
    }

    /**
     * Down and up are 50 ms apart at rl's centre, short enough to count as a tap and not a long
     * press.
     */
    private void tap() {
        long now = SystemClock.uptimeMillis();
        touch(now, now, MotionEvent.ACTION_DOWN, 0, 0);
        touch(now, now + 50, MotionEvent.ACTION_UP, 0, 0);
        idle();
    }

    /**
     * The idle between down and up moves the looper clock on by two seconds, past the long-press
     * timeout. The detector therefore reports the long press before the up arrives.
     */
    private void longPress() {
        long now = SystemClock.uptimeMillis();
        touch(now, now, MotionEvent.ACTION_DOWN, 0, 0);
        idle();
        touch(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0);
        idle();
    }

    /**
     * Down, a midway move and up all happen within 20 ms, fast enough to be a fling. Its direction
     * follows the signs, so dx = -100 is a left swipe.
     */
    private void swipe(int dx, int dy) {
        long now = SystemClock.uptimeMillis();
        touch(now, now, MotionEvent.ACTION_DOWN, 0, 0);
        touch(now, now + 10, MotionEvent.ACTION_MOVE, dx / 2, dy / 2);
        touch(now, now + 20, MotionEvent.ACTION_UP, dx, dy);
        idle();
    }

    private void touch(long down, long time, int action, int dx, int dy) {
        View rl = view(R.id.rl);
        // Positions are offsets from rl's centre, so each gesture begins inside the view.
        MotionEvent event = MotionEvent.obtain(down, time, action, rl.getWidth() / 2 + dx, rl.getHeight() / 2 + dy, 0);
        rl.dispatchTouchEvent(event);
        event.recycle();
    }

    private void grant(String... permissions) {
        // Grants at application level, which is what the activity's ContextCompat permission
        // checks read.
        shadowOf(activity.getApplication()).grantPermissions(permissions);
    }

    private View row(int position) {
        RecyclerView rv = view(R.id.rvWarps);
        // Returns the bound item view for a position. A row that is not laid out has no view
        // holder.
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private View glView() {
        RelativeLayout rl = view(R.id.rl);
        // The GL view is found as rl's last child rather than by id.
        return rl.getChildAt(rl.getChildCount() - 1);
    }

    private CameraBridgeViewBase camera() {
        return view(R.id.activity_surface_view);
    }

    private MediaRecorder recorder() {
        // mMediaRecorder is the recorder the activity prepares and resets across clips.
        return ReflectionHelpers.getField(activity, "mMediaRecorder");
    }

    private boolean cameraEnabled() {
        // mEnabled is set by enableView and cleared by disableView, so it follows start, pause and
        // destroy.
        return ReflectionHelpers.getField(camera(), "mEnabled");
    }

    private int sheet() {
        // State of the bottom-sheet behaviour on nsvWarps, e.g. STATE_EXPANDED while warps are
        // being picked.
        return BottomSheetBehavior.from(view(R.id.nsvWarps)).getState();
    }

    // ButterKnife's click debounce is static: each click is followed by idle
    private void click(int id) {
        view(id).performClick();
        idle();
    }

    private <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    private void idle() {
        // Runs the main looper and moves its clock on by two seconds, enough for delayed posts
        // such as the long-press timeout and the click debounce.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    // True when a shown TextView under root holds the text
    private static boolean shows(View root, String text) {
        // A hidden view hides its whole subtree, so the search stops at any view that is not
        // VISIBLE. The text must match exactly.
        if (root.getVisibility() != View.VISIBLE) return false;
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return true;
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (shows(group.getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
