/*
 * Drives the motor rows of the control list by touch and checks the packets the paired controller
 * receives: a press is awaited as type 0x11, a release or a travel lock as 0x12, and byte 4 tells
 * which row was meant (0 for Awning 1, 3 for Electric Slide 1, 0x0B for Trigger 1).
 */
package com.melvinex.jrvcs1;

import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class MotorTest extends ControllerTest {

    @Test
    public void inDrivesTheMotorWhileHeldAndReleaseStopsIt() throws Exception {
        connect();
        host.click(R.id.btnControl);
        View in = control(row("Awning 1"), 3);
        host.touch(in, MotionEvent.ACTION_DOWN);
        byte[] sent = await(0x11);
        // Byte 5 is 0 for the control at index 3 and, below, 1 for the one at index 4.
        assertEquals(0, sent[4]);
        assertEquals(0, sent[5]);
        // A second 0x11 awaited after 700 ms of holding is what shows the press keeps being sent
        // while the finger stays down.
        host.advance(700);
        await(0x11);
        host.touch(in, MotionEvent.ACTION_UP);
        assertEquals(0, await(0x12)[4]);

        View out = control(row("Electric Slide 1"), 4);
        host.touch(out, MotionEvent.ACTION_DOWN);
        sent = await(0x11);
        assertEquals(3, sent[4]);
        assertEquals(1, sent[5]);
        host.touch(out, MotionEvent.ACTION_UP);
        assertEquals(3, await(0x12)[4]);
        // The Hitch row's control at index 3 is labelled Lower rather than In.
        assertEquals("Lower", ((Button) control(row("Hitch"), 3)).getText().toString());
    }

    @Test
    public void aMomentaryTriggerRunsWhileHeld() throws Exception {
        connect();
        host.click(R.id.btnControl);
        View push = control(row("Trigger 1"), 5);
        host.touch(push, MotionEvent.ACTION_DOWN);
        assertEquals(0x0B, await(0x11)[4]);
        host.touch(push, MotionEvent.ACTION_UP);
        assertEquals(0x0B, await(0x12)[4]);
    }

    @Test
    public void aMotorPressedWhileAnotherRunsLeavesTheStopToTheRunningOne() throws Exception {
        connect();
        host.click(R.id.btnControl);
        View awning = control(row("Awning 1"), 3);
        View slide = control(row("Electric Slide 1"), 3);
        host.touch(awning, MotionEvent.ACTION_DOWN);
        await(0x11);
        host.touch(slide, MotionEvent.ACTION_DOWN);
        host.touch(slide, MotionEvent.ACTION_UP);
        host.touch(awning, MotionEvent.ACTION_UP);
        // The stop must carry the awning's 0, though the slide was pressed and released while the
        // awning ran.
        assertEquals(0, await(0x12)[4]);
    }

    @Test
    public void theTravelLockStopsARunningTrigger() throws Exception {
        connect();
        host.click(R.id.btnControl);
        host.touch(control(row("Trigger 1"), 5), MotionEvent.ACTION_DOWN);
        await(0x11);
        // A status raising the travel lock, with no release touch, is what must stop the trigger.
        controller.travelLock = 1;
        controller.sendStatus();
        assertEquals(0x0B, await(0x12)[4]);
    }
}
