/*
 * Plays a bundled raw video full screen, with the screen kept on, and closes the activity when
 * playback ends. The player is created and started each time the SurfaceView's surface is created,
 * and released when the surface is destroyed. The playback position is saved at release so that a
 * new surface resumes from that point. Whenever the video size is reported or the configuration
 * changes, the SurfaceView is resized to the largest box with the video's aspect ratio that fits
 * the display, and the box is centred.
 */
package com.melvinex.jrvcs1;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.garsalix.Utility.ViewAdjuster;

import java.io.IOException;

public class VideoAcitivty extends Activity implements MediaPlayer.OnVideoSizeChangedListener {

    public static String TAG = "VideoAcitivty";
    /**
     * Never assigned here, so it stays false and the debug logs are skipped.
     */
    static boolean D;
    /**
     * The playback position in milliseconds, saved in surfaceDestroyed and restored in the next
     * surfaceCreated.
     */
    int pos = 0;
    String fileName;
    int flag = WindowManager.LayoutParams.FLAG_FULLSCREEN
            | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
    SurfaceHolder surfaceHolder;
    MediaPlayer.OnCompletionListener completionListener;
    SurfaceView surfaceView;
    int mSurfaceViewWidth;
    int mSurfaceViewHeight;
    private VideoAcitivty mAct;
    private MediaPlayer mp = null;
    int mVideoWidth;
    int mVideoHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAct = this;
        // Full screen and keep the screen on
        getWindow().setFlags(flag, flag);

        setContentView(R.layout.activity_video);

        // Surface View the video is rendered on
        surfaceView = (SurfaceView) findViewById(R.id.surfaceView);

        surfaceHolder = surfaceView.getHolder();
        // The surface follows the view's layout size, so the layout parameters set in
        // onVideoSizeChanged decide the drawn size.
        surfaceView.getHolder().setSizeFromLayout();
        // Needed for MediaPlayer output before Android 3.0; later versions ignore it.
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        mSurfaceViewWidth = dm.widthPixels;
        mSurfaceViewHeight = dm.heightPixels;

        // An android.resource URI that points at the raw video by its resource id.
        fileName = "android.resource://" + getPackageName() + "/"
                + R.raw.incommandvideo;

        completionListener = new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mp) {
                mp.release();
                // The listener's parameter hides the field, so the field is reached through
                // VideoAcitivty.this.
                VideoAcitivty.this.mp = null;
                mAct.finish();
            }
        };

        surfaceHolder.addCallback(new SurfaceHolder.Callback() {

            public void surfaceCreated(SurfaceHolder holder) {
                try {
                    surfaceCreated_(holder);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            public void surfaceCreated_(SurfaceHolder holder)
                    throws IOException {
                if (D) {
                    Log.d(TAG, "surfaceCreated");
                }
                // A new player is built for each new surface.
                mp = new MediaPlayer();
                mp.setOnCompletionListener(completionListener);
                mp.setDisplay(surfaceHolder);
                mp.setDataSource(VideoAcitivty.this, Uri.parse(fileName));

                mp.setOnVideoSizeChangedListener(VideoAcitivty.this);

                // Scale-to-fit makes the frames fill the surface size set by onVideoSizeChanged.
                if (Build.VERSION.SDK_INT >= 16) {
                    mp.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT);
                }

                // prepare blocks until the player is ready. If it throws, the exception is printed
                // and the video never starts.
                mp.prepare();

                // A saved position of 0 means start from the beginning, so no seek is needed.
                if (pos != 0) {
                    mp.seekTo(pos);
                }

                mp.start();

            }

            public void surfaceChanged(SurfaceHolder holder, int format,
                                       int width, int height) {
            }

            public void surfaceDestroyed(SurfaceHolder holder) {
                if (D) {
                    Log.d(TAG, "surfaceDestroyed");
                }
                // The position is read before release, because it cannot be read from a released
                // player.
                if (mp != null) {
                    // Save position for later
                    pos = mp.getCurrentPosition();
                    mp.release();
                }
            }

        });

        // Phones are locked to landscape; tablets keep any orientation.
        if (!BaseActivity.isTablet()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE))
                .getDefaultDisplay();
        GlobalParams.SCREEN_WIDTH = display.getWidth();
        GlobalParams.SCREEN_HEIGHT = display.getHeight();
        // Recomputes the layout with the last known video size. Before any size has been reported,
        // both values are 0 and the guard returns.
        onVideoSizeChanged(mp, mVideoWidth, mVideoHeight);
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        // Zero sizes are skipped, since they would cause a division by zero below.
        if (width == 0 || height == 0) {
            return;
        }
        mVideoWidth = width;
        mVideoHeight = height;
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        mSurfaceViewWidth = dm.widthPixels;
        mSurfaceViewHeight = dm.heightPixels;

        int newWidth, newHeight;

        // The larger ratio is the side that limits the fit. Example: 640x480 on 1920x1080 gives wr
        // 0.333 and hr 0.444. The box is 1440x1080, with left margin 240 and top margin 0.
        float wr = (float) mVideoWidth / (float) mSurfaceViewWidth;
        float hr = (float) mVideoHeight / (float) mSurfaceViewHeight;
        float ar = Math.max(wr, hr);

        newWidth = (int) Math.ceil(mVideoWidth / ar);
        newHeight = (int) Math.ceil(mVideoHeight / ar);

        {
            // The cast requires the SurfaceView's parent to be a RelativeLayout.
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
            lp.leftMargin = (mSurfaceViewWidth - newWidth) / 2;
            lp.topMargin = (mSurfaceViewHeight - newHeight) / 2;
            // A negative left margin is reset to 0.
            if (lp.leftMargin < 0) {
                Log.d(TAG, lp.leftMargin
                        + " onVideoSizeChanged wrong. " + lp.topMargin);
                lp.leftMargin = 0;
            }
            lp.width = newWidth;
            lp.height = newHeight;
            surfaceView.setLayoutParams(lp);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Picks a reference layout size by device type and orientation: 2048x1536 for a landscape
     * tablet, 1536x2048 for a portrait tablet and 640x960 otherwise. It then scales rlMain's
     * subtree to the current display.
     */
    private void resetViewChild() {
        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE))
                .getDefaultDisplay();
        GlobalParams.SCREEN_WIDTH = display.getWidth();
        GlobalParams.SCREEN_HEIGHT = display.getHeight();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        // The screen diagonal in inches, from the pixel counts divided by the dpi on each axis.
        double screenInches = Math.sqrt(Math.pow(metrics.widthPixels
                / metrics.xdpi, 2)
                + Math.pow(metrics.heightPixels / metrics.ydpi, 2));
        screenInches = Math.round(screenInches * 10) / 10;
        RelativeLayout rlMain = (RelativeLayout) findViewById(R.id.rlMain);

        if (BaseActivity.isTablet()) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                ViewAdjuster adjuster = new ViewAdjuster(
                        2048,
                        1536,
                        GlobalParams.SCREEN_WIDTH,
                        GlobalParams.SCREEN_HEIGHT, true);
                adjuster.resetViewChild(this, rlMain);
            } else {
                ViewAdjuster adjuster = new ViewAdjuster(
                        1536,
                        2048,
                        GlobalParams.SCREEN_WIDTH,
                        GlobalParams.SCREEN_HEIGHT, true);
                adjuster.resetViewChild(this, rlMain);
            }
        } else {
            ViewAdjuster adjuster = new ViewAdjuster(
                    640,
                    960,
                    GlobalParams.SCREEN_WIDTH,
                    GlobalParams.SCREEN_HEIGHT, true);

            adjuster.resetViewChild(this, rlMain);
        }

    }

}
