/*
 * Checks how the main screen connects to paired stub controllers. A single paired controller
 * connects by itself, and a choice among several sets the default. A dropped link reconnects
 * behind a progress dialog, and three failed attempts end with a Retry button.
 */
package com.melvinex.jrvcs1;

import android.view.View;

import com.elsalia.bt.RemoteControl;

import org.junit.Test;

import stubs.Controller;
import stubs.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ConnectTest extends ControllerTest {

    @Test
    public void onePairedControllerConnectsAndIsAskedForItsStatus() throws Exception {
        connect();
        assertTrue(controller.isConnected());
        // await returns only once the 0x05 packet has arrived and its answer has had time to be
        // handled, so the battery text is already filled in.
        await(0x05);
        assertTrue(Host.showingDialogs().isEmpty());
        assertEquals(controller.address, RemoteControl.getInstance().getDefaultDC());
        assertEquals("12.6 VDC", text(R.id.txtBatteryValue));
    }

    @Test
    public void withSeveralPairedTheChosenOneBecomesTheDefault() throws Exception {
        Controller.pair(MainActivity.PAIR_DC_ID + "-01", "00:11:22:33:44:55");
        controller = Controller.pair(MainActivity.PAIR_DC_ID + "-02", "00:11:22:33:44:66");
        host.openApp(null, "1234");
        android.widget.ListView choices = (android.widget.ListView) host.find(R.id.lstDlgDC);
        assertEquals(2, choices.getAdapter().getCount());
        // Adapter order is not assumed: the index of the second controller's device is found by
        // its address.
        int second = ((android.bluetooth.BluetoothDevice) choices.getAdapter().getItem(0)).getAddress().equals(controller.address) ? 0 : 1;
        choices.performItemClick(null, second, 0);
        host.advance(8000);
        assertEquals(controller.address, RemoteControl.getInstance().getDefaultDC());
        assertTrue(host.waitFor(controller::isConnected, 3000));
    }

    @Test
    public void aDroppedLinkShowsTheDialogAndReconnects() throws Exception {
        connect();
        controller.drop();
        // The progress bar appearing shows that the drop was noticed. Then 1500 ms of clock time
        // lets the reconnect run.
        assertTrue(host.waitFor(() -> host.find(R.id.progressBar1) != null, 5000));
        host.advance(1500);
        assertTrue(host.waitFor(() -> controller.isConnected() && Host.showingDialogs().isEmpty(), 3000));
    }

    @Test
    public void afterThreeFailedAttemptsTheDialogOffersRetry() throws Exception {
        controller = Controller.pair(MainActivity.PAIR_DC_ID + "-01", "00:11:22:33:44:55");
        // An unpowered controller never answers, so each connection attempt fails.
        controller.powered = false;
        host.openApp(null, "1234");
        // Each round moves the clock 8000 ms to start an attempt, then waits 20.5 s of real time
        // for that attempt to fail. After the third round, one more advance shows Retry in place
        // of the spinner.
        for (int attempt = 0; attempt < 3; attempt++) {
            host.advance(8000);
            host.waitReal(20500);
        }
        host.advance(8000);
        assertEquals(View.VISIBLE, host.find(R.id.btnRetry).getVisibility());
        assertEquals(View.GONE, host.find(R.id.progressBar1).getVisibility());
    }
}
