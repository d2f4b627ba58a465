/*
 * Drives the Bluetooth device list, opened from the main screen through Setup, against stub
 * controllers. It covers the paired and found lists, pairing and unpairing, choosing a new default
 * controller, the discovery countdown, the menu buttons and what leaving the screen stops. Every
 * test but the one without Bluetooth first opens the app with passcode 1234, through connect or
 * directly.
 */
package com.melvinex.jrvcs1;

import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elsalia.bt.RemoteControl;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import stubs.Controller;
import stubs.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class BluetoothListTest extends ControllerTest {

    /**
     * getChildAt counts only rows that are currently laid out, so this works only for rows on
     * screen.
     */
    private TextView entry(int listId, int index) {
        return ((ListView) host.find(listId)).getChildAt(index).findViewById(R.id.tvTitle);
    }

    /**
     * Counts the adapter's items rather than the laid-out children, so the result reflects the
     * list's data.
     */
    private int count(int listId) {
        return ((ListView) host.find(listId)).getAdapter().getCount();
    }

    private void openList() {
        host.click(R.id.btnSetting);
        host.click(R.id.btnBluetooth);
        assertTrue(host.top() instanceof BtListActivity);
    }

    @Test
    public void pairedControllersAreListedTheDefaultInYellowAndConnectMakesAnotherTheDefault() throws Exception {
        connect();
        Controller second = Controller.pair(MainActivity.PAIR_DC_ID + "-02", "00:11:22:33:44:66");
        Controller.pair("Headset", "00:11:22:33:44:99");
        openList();
        // The headset is paired too, but only the two controllers named from PAIR_DC_ID appear in
        // the paired list.
        assertEquals(2, count(R.id.lvPariedDevice));
        // Row order is not assumed: the default row is found by the connected controller's address
        // in its text.
        TextView defaultOne = entry(R.id.lvPariedDevice, 0).getText().toString().contains(controller.address)
                ? entry(R.id.lvPariedDevice, 0) : entry(R.id.lvPariedDevice, 1);
        TextView other = defaultOne == entry(R.id.lvPariedDevice, 0) ? entry(R.id.lvPariedDevice, 1) : entry(R.id.lvPariedDevice, 0);
        assertEquals(Color.YELLOW, defaultOne.getCurrentTextColor());
        assertEquals(Color.WHITE, other.getCurrentTextColor());

        // The first tap opens a dialog that Exit closes without any change. The second tap's
        // Connect makes the second controller the default and returns to the main screen.
        other.performClick();
        host.settle();
        host.click(R.id.btnExit);
        assertTrue(Host.showingDialogs().isEmpty());
        other.performClick();
        host.settle();
        host.click(R.id.btnConnect);
        assertEquals(second.address, RemoteControl.getInstance().getDefaultDC());
        assertTrue(host.top() instanceof MainActivity);
        // The clock moves 8000 ms, then the test waits up to 3000 ms of real time, because the
        // connect itself runs on the app's Bluetooth threads.
        host.advance(8000);
        assertTrue(host.waitFor(second::isConnected, 3000));
    }

    @Test
    public void scanListsAFoundControllerOnceTapPairsItAndUnpairRemovesIt() throws Exception {
        host.openApp(null, "1234");
        Controller found = Controller.inRange(MainActivity.PAIR_DC_ID + "-03", "00:11:22:33:44:77");
        openList();
        // The same controller is announced twice to check that the found list keeps one entry per
        // device.
        found.announce();
        found.announce();
        host.settle();
        assertEquals(1, count(R.id.lvUnPariedDevice));
        assertEquals(0, count(R.id.lvPariedDevice));

        // Tapping the found row pairs it. After 1000 ms of clock time it has moved from the found
        // list to the paired list.
        entry(R.id.lvUnPariedDevice, 0).performClick();
        host.advance(1000);
        assertEquals(1, count(R.id.lvPariedDevice));
        assertEquals(0, count(R.id.lvUnPariedDevice));

        entry(R.id.lvPariedDevice, 0).performClick();
        host.settle();
        host.click(R.id.btnUnpair);
        assertEquals(0, count(R.id.lvPariedDevice));
    }

    @Test
    public void aRowTappedForPairingCanBeTappedWhenItShowsAnotherController() throws Exception {
        host.openApp(null, "1234");
        Controller first = Controller.inRange(MainActivity.PAIR_DC_ID + "-03", "00:11:22:33:44:77");
        Controller second = Controller.inRange(MainActivity.PAIR_DC_ID + "-04", "00:11:22:33:44:88");
        openList();
        first.announce();
        second.announce();
        host.settle();
        entry(R.id.lvUnPariedDevice, 0).performClick();
        host.advance(1000);
        // Once the first row is paired, the single row left shows the second controller. It must
        // still be enabled and white, so the state of the tapped row has not carried over to it.
        assertEquals(1, count(R.id.lvUnPariedDevice));
        TextView left = entry(R.id.lvUnPariedDevice, 0);
        assertTrue(left.isEnabled());
        assertEquals(Color.WHITE, left.getCurrentTextColor());
    }

    @Test
    public void leavingTheListEndsItsRefresh() throws Exception {
        host.openApp(null, "1234");
        openList();
        BtListActivity list = host.top(BtListActivity.class);
        host.click(R.id.btnHome);
        assertTrue(host.top() instanceof MainActivity);
        // The refresh Handler and its Runnable are private fields read by reflection. After Home,
        // no refresh may still be queued.
        Handler refresh = (Handler) field(list, "mReflash");
        assertFalse(refresh.hasCallbacks((Runnable) field(list, "runReflash")));
    }

    private static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    @Test
    public void withoutBluetoothTheListSaysSoAndCloses() {
        // With the shadow adapter reporting no Bluetooth, create alone shows the toast and
        // finishes the activity. destroy then ends it.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        ActivityController<BtListActivity> list = Robolectric.buildActivity(BtListActivity.class).create();
        assertEquals("Bluetooth is not available", ShadowToast.getTextOfLatestToast());
        assertTrue(list.get().isFinishing());
        list.destroy();
    }

    @Test
    public void discoverCountsDownAndTheMenuLeaves() throws Exception {
        host.openApp(null, "1234");
        openList();
        host.click(R.id.btnDiscover);
        host.advance(2000);
        // The pattern accepts two values because the tick count reached after 2000 ms can differ
        // by one. The failure message shows the actual label.
        assertTrue(text(R.id.btnDiscover), text(R.id.btnDiscover).matches("End:29[78]"));
        host.click(R.id.btnDiscover);
        assertEquals("Discover", text(R.id.btnDiscover));

        host.click(R.id.btnInfo);
        assertTrue(host.top() instanceof InfoActivity);
        host.click(R.id.btnHome);
        openList();
        host.click(R.id.btnSetting);
        assertTrue(host.top() instanceof SetupActivity);
        host.click(R.id.btnBluetooth);
        host.click(R.id.btnHome);
        assertTrue(host.top() instanceof MainActivity);
        openList();
        // Power from the list goes back to the main screen with its Yes button visible.
        host.click(R.id.btnPower);
        assertTrue(host.top() instanceof MainActivity);
        assertEquals(View.VISIBLE, host.find(R.id.btnYes).getVisibility());
    }
}
