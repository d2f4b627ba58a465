/*
 * Follows the start sequence from launch. A splash of a little over three seconds is followed, on
 * the first run, by the video, the licence, passcode set-up and the main screen, while an accepted
 * licence goes straight to main. It also checks that back during the splash or Dismiss end the
 * app, and that the video fits the screen and closes by itself.
 */
package com.melvinex.jrvcs1;

import android.widget.RelativeLayout;
import android.view.View;

import com.elsalia.function.SysgptSetup;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class LaunchTest extends AppTest {

    @Test
    public void firstRunShowsLicenceAndVideoAndAcceptOpensMain() throws Exception {
        host.launch(null);
        assertTrue(host.top() instanceof LicenseActivity);
        // 3200 ms of real time gets past the splash delay, after which the video activity is on
        // top.
        host.waitReal(3200);
        assertTrue(host.top() instanceof VideoAcitivty);
        host.playVideo();
        assertEquals(View.VISIBLE, host.find(R.id.scrollView1).getVisibility());
        assertEquals(View.GONE, host.find(R.id.rlWelcome).getVisibility());

        host.click(R.id.btnAccept);
        assertTrue(SysgptSetup.getLicenseState());
        assertTrue(host.top() instanceof PasscodeActivity);
        // The passcode 1234 is typed twice, to enter it and to confirm it, which opens main.
        host.type("12341234");
        assertTrue(host.top() instanceof MainActivity);
    }

    @Test
    public void backDuringTheSplashStartsNothingLater() throws Exception {
        host.launch(null);
        host.back();
        assertNull(host.top());
        // Waiting past the splash delay shows that the delayed start was cancelled, not just left
        // hidden.
        host.waitReal(3500);
        assertNull(host.top());
    }

    @Test
    public void dismissClosesTheApp() throws Exception {
        host.launch(null);
        host.waitReal(3200);
        host.playVideo();
        host.click(R.id.btnDismiss);
        assertNull(host.top());
        assertFalse(SysgptSetup.getLicenseState());
    }

    @Test
    public void acceptedLicenceGoesStraightToMainPassingTestUI() throws Exception {
        host.openApp(null, "1234");
        host.top().finish();
        host.settle();

        host.launch("TestUI");
        host.waitReal(3200);
        assertTrue(host.top() instanceof MainActivity);
        // The TestUI launch argument reaches main as the string extra testUI with the value true.
        assertEquals("true", host.top().getIntent().getStringExtra("testUI"));
    }

    @Test
    public void videoFillsTheDisplayAndClosesWhenItEnds() throws Exception {
        host.launch(null);
        host.waitReal(3200);
        VideoAcitivty video = host.top(VideoAcitivty.class);
        host.createSurface(R.id.surfaceView);
        video.onVideoSizeChanged(null, 320, 180);
        // 320 x 180 on the 320 x 470 screen: full width, centred vertically.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) video.findViewById(R.id.surfaceView).getLayoutParams();
        assertEquals(320, lp.width);
        assertEquals(180, lp.height);
        // (470 - 180) / 2 = 145.
        assertEquals(145, lp.topMargin);
        assertFalse(video.isFinishing());

        host.advance(2100);
        // 2100 ms of clock time later the video has finished and the licence is on top again.
        assertTrue(video.isFinishing());
        assertTrue(host.top() instanceof LicenseActivity);
    }
}
