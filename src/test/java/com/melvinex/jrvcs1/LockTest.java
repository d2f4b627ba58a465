/*
 * Checks the passcode lock screen in Setup. Turning the switch off or on needs the stored
 * passcode, and changing the passcode asks for the old one, then the new one twice.
 */
package com.melvinex.jrvcs1;

import android.widget.EditText;

import com.garsalix.Utility.ReadStoreManager;

import org.junit.Test;

import stubs.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class LockTest extends ControllerTest {

    /**
     * Types into the passcode field and taps OK, the step that every passcode prompt here shares.
     */
    private void enter(String passcode) {
        ((EditText) host.find(R.id.etPasscode)).setText(passcode);
        host.click(R.id.btnOK);
    }

    @Test
    public void theSwitchGoesOffAndOnWithThePasscode() throws Exception {
        host.openApp(null, "1234");
        ReadStoreManager store = ReadStoreManager.getInstance(host.app);
        host.click(R.id.btnSetting);
        host.click(R.id.btnLock);
        assertEquals("On", text(R.id.btnSwitch));
        host.click(R.id.btnSwitch);
        host.click(R.id.btnAccept);
        // A wrong code shows the mismatch dialog and leaves the switch on. OK closes the dialog
        // before the right code turns the switch off.
        enter("0000");
        assertEquals("Passcode Mismatch", text(R.id.txtTitle));
        host.click(R.id.btnOK);
        assertTrue(store.getPasscodeSwitch());
        enter("1234");
        assertTrue(!store.getPasscodeSwitch());
        assertEquals("Off", text(R.id.btnSwitch));

        // Turning the switch back on asks for the passcode once, without the Accept step.
        host.click(R.id.btnSwitch);
        enter("1234");
        assertTrue(store.getPasscodeSwitch());
        assertEquals("On", text(R.id.btnSwitch));
        host.click(R.id.btnCancel);
        assertTrue(Host.showingDialogs().isEmpty());
    }

    @Test
    public void editAsksTheOldPasscodeThenTheNewOneTwice() throws Exception {
        host.openApp(null, "1234");
        host.click(R.id.btnSetting);
        host.click(R.id.btnLock);
        host.click(R.id.btnEdit);
        enter("1234");
        assertEquals("Enter New Passcode", text(R.id.txtTitle));
        // A two-digit code is refused, and the prompt stays on Enter New Passcode.
        enter("12");
        assertEquals("Enter New Passcode", text(R.id.txtTitle));
        enter("5678");
        assertEquals("Confirm New Passcode", text(R.id.txtTitle));
        enter("5679");
        assertEquals("Passcode Mismatch", text(R.id.txtTitle));
        // After a failed confirmation, OK goes back to entering the new code, not the old one.
        host.click(R.id.btnOK);
        assertEquals("Enter New Passcode", text(R.id.txtTitle));
        enter("5678");
        enter("5678");
        assertEquals("5678", ReadStoreManager.getInstance(host.app).getPasscodeChar());
    }
}
