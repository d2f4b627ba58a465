/*
 * Works the passcode screen through its keypad and checks labels, toasts and which activity ends
 * on top. It covers a new code typed twice, unlocking after the screen goes off, the engineer code
 * behind a ten-second hold on 5, the accept-only lock screen when the passcode switch is off, and
 * the tablet lock screen's own switches and tank display, fed by the paired controller.
 */
package com.melvinex.jrvcs1;

import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;

import com.garsalix.Utility.ReadStoreManager;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class PasscodeTest extends ControllerTest {

    @Test
    public void aNewPasscodeIsTypedTwiceAndAMismatchStartsOver() throws Exception {
        host.launch(null);
        host.waitReal(3200);
        host.playVideo();
        host.click(R.id.btnAccept);
        assertEquals("Enter New Passcode", text(R.id.txtPassLabel));
        host.type("125");
        // Deleting the third digit of 125 leaves two filled boxes, so box 2 shows filled and box 3
        // empty; typing 34 then completes 1234 and moves to the confirm step.
        host.click(R.id.btnKeyDelete);
        assertEquals(R.drawable.passcode_rect_fill, background(R.id.btnPasscode2));
        assertEquals(R.drawable.passcode_rect_empty, background(R.id.btnPasscode3));
        host.type("34");
        assertEquals("Confirm New Passcode", text(R.id.txtPassLabel));
        // A wrong confirmation shows the mismatch toast and returns to the first step, so the next
        // eight digits are a fresh code and its confirmation.
        host.type("9999");
        assertEquals("Passcode Missmatch", ShadowToast.getTextOfLatestToast());
        assertEquals("Enter New Passcode", text(R.id.txtPassLabel));
        host.type("12341234");
        assertTrue(host.top() instanceof MainActivity);
        // The stored passcode is the confirmed code, read back as text.
        assertEquals("1234", ReadStoreManager.getInstance(host.app).getPasscodeChar());
    }

    @Test
    public void theScreenGoingOffAsksThePasscodeOnReturn() throws Exception {
        host.openApp(null, "1234");
        host.screenOffAndOn();
        assertEquals("Enter Passcode", text(R.id.txtPassLabel));
        host.type("1111");
        assertEquals("Passcode Missmatch", ShadowToast.getTextOfLatestToast());
        assertTrue(host.top() instanceof PasscodeActivity);
        host.type("1234");
        assertTrue(host.top() instanceof MainActivity);
    }

    @Test
    public void holdingFiveForTenSecondsAsksTheEngineerPasscode() throws Exception {
        host.openApp(null, "1234");
        host.screenOffAndOn();
        View five = host.find(R.id.btnKey5);
        host.touch(five, MotionEvent.ACTION_DOWN);
        host.advance(10000);
        host.touch(five, MotionEvent.ACTION_UP);
        assertEquals("Enter Engineer Passcode", text(R.id.txtPassLabel));
        // The engineer passcode is the device's setting, none by default; the held 5 is its first digit.
        PreferenceManager.getDefaultSharedPreferences(host.app).edit().putString("ENGINEER_CODE", "5468").commit();
        host.type("468");
        assertTrue(host.top() instanceof MainActivity);
    }

    @Test
    public void withTheSwitchOffTheLockScreenOffersAccept() throws Exception {
        host.openApp(null, "1234");
        ReadStoreManager.getInstance(host.app).setPasscodeSwitch(false);
        host.screenOffAndOn();
        // With the switch off the keypad layout is gone and btnAccept alone leads to the main
        // screen.
        assertEquals(View.GONE, host.find(R.id.layoutPasscode).getVisibility());
        host.click(R.id.btnAccept);
        assertTrue(host.top() instanceof MainActivity);
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-xlarge-land")
    public void theLockScreenControlsSwitchAndShowTheControllersAnswers() throws Exception {
        connect();
        host.screenOffAndOn();
        assertTrue(host.top() instanceof PasscodeActivity);
        host.click(R.id.chkWaterPump);
        await(0x0A);
        assertTrue(controller.pump);
        assertTrue(((CheckBox) host.find(R.id.chkWaterPump)).isChecked());
        host.click(R.id.chkInteriorLight);
        await(0x0A);
        assertTrue(controller.interior);

        // setTank(0, 1) must empty the second fresh-tank circle while the first stays filled;
        // waitFor allows up to 3000 ms for the change to show.
        controller.setTank(0, 1);
        assertTrue(host.waitFor(() -> background(R.id.txtFresh12) == R.drawable.circle, 3000));
        assertEquals(R.drawable.circlefill, background(R.id.txtFresh11));
        // A change that starts at the controller, not at the screen, must also tick the lock
        // screen's exterior light box.
        controller.exterior = true;
        controller.sendStatus();
        assertTrue(host.waitFor(() -> ((CheckBox) host.find(R.id.chkExteriorLight)).isChecked(), 3000));
    }
}
