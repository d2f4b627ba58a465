/*
 * Covers the firmware version request sent from Setup, and the hidden byte display that ten taps
 * on txtBlack1 open on the main screen.
 */
package com.melvinex.jrvcs1;

import android.view.MotionEvent;
import android.view.View;

import com.elsalia.function.SysgptSetup;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ConsoleTest extends ControllerTest {

    @Test
    public void setupAsksTheFirmwareVersion() throws Exception {
        connect();
        host.click(R.id.btnSetting);
        // Opening Setup sends command 0x03. Once its answer is handled, the firmware version reads
        // 1.2.3.
        await(0x03);
        assertEquals("1.2.3", SysgptSetup.getFirmwareVersion());
    }

    @Test
    public void tenTapsOnBlack1ShowTheBytesInAndOutAndAnotherHidesThem() throws Exception {
        connect();
        View black1 = host.find(R.id.txtBlack1);
        for (int tap = 1; tap <= 11; tap++) {
            host.touch(black1, MotionEvent.ACTION_DOWN);
            host.touch(black1, MotionEvent.ACTION_UP);
            // Taps one to nine leave both views gone, the tenth shows them, and the eleventh hides
            // them again.
            int shown = tap == 10 ? View.VISIBLE : View.GONE;
            assertEquals("tap " + tap, shown, host.find(R.id.txtDebugIn).getVisibility());
            assertEquals("tap " + tap, shown, host.find(R.id.txtDebugOut).getVisibility());
        }
        // The hex text holds bytes exchanged during connect, so they are checked as substrings of
        // the shown text.
        assertTrue(text(R.id.txtDebugIn).contains("551106"));
        assertTrue(text(R.id.txtDebugOut).contains("550205"));
    }
}
