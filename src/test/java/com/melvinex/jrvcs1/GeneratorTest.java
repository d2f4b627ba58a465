/*
 * Drives the generator buttons and checks the 0x16 and 0x42 packets they send, and how the app
 * shows the state the stub reports back. Start and stop are sent on touch down, prime is sent
 * again while it is held, and auto shows a warning dialog.
 */
package com.melvinex.jrvcs1;

import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class GeneratorTest extends ControllerTest {

    @Test
    public void startRunsTheGeneratorAndTheReportedStateTurnsTheButton() throws Exception {
        connect();
        View start = host.find(R.id.btnGenerator);
        host.touch(start, MotionEvent.ACTION_DOWN);
        byte[] sent = await(0x16);
        assertEquals(2, sent[4]);
        assertEquals(1, sent[5]);
        assertTrue(controller.generatorRunning);
        // The label turns to Stop only after the stub's reported state is handled, so it is polled
        // rather than read at once.
        assertTrue(host.waitFor(() -> text(R.id.btnGenerator).equals("Stop"), 3000));
        host.touch(start, MotionEvent.ACTION_UP);
        assertEquals(R.drawable.btn_red_bk, background(R.id.btnGenerator));

        host.touch(start, MotionEvent.ACTION_DOWN);
        sent = await(0x16);
        assertEquals(3, sent[4]);
        assertTrue(host.waitFor(() -> text(R.id.btnGenerator).equals("Start"), 3000));
        host.touch(start, MotionEvent.ACTION_UP);
        assertTrue(!controller.generatorRunning);
    }

    @Test
    public void primeIsSentWhileHeldAndReleased() throws Exception {
        connect();
        View prime = host.find(R.id.btnGeneratorPrime);
        host.touch(prime, MotionEvent.ACTION_DOWN);
        // Holding prime sends 0x16 with byte 5 set at once and again 700 ms later. Releasing it
        // sends bytes 4 and 5 as zero.
        assertEquals(1, await(0x16)[5]);
        host.advance(700);
        assertEquals(1, await(0x16)[5]);
        host.touch(prime, MotionEvent.ACTION_UP);
        byte[] released = await(0x16);
        assertEquals(0, released[4]);
        assertEquals(0, released[5]);
    }

    @Test
    public void autoSendsAutoGeneratorWarnsAndFollowsTheAnswer() throws Exception {
        connect();
        host.click(R.id.btnGeneratorAuto);
        // The warning dialog is up while the 0x42 request goes out with byte 4 set to 1, and the
        // button turns blue once auto is on.
        assertEquals(host.app.getString(R.string.AutoGeneratorWarning), text(R.id.txtTitle));
        assertEquals(1, await(0x42)[4]);
        assertTrue(controller.generatorAuto);
        assertEquals(R.drawable.btn_blue_bk, background(R.id.btnGeneratorAuto));
        host.click(R.id.btnDismiss);

        host.click(R.id.btnGeneratorAuto);
        // A second tap sends 0, and the button goes back to the black hover drawable once the stub
        // reports auto off.
        assertEquals(0, await(0x42)[4]);
        assertTrue(!controller.generatorAuto);
        assertEquals(R.drawable.btn_black_bk_hover, background(R.id.btnGeneratorAuto));
    }
}
