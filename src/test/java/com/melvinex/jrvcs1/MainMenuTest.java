/*
 * Checks the main screen's menu. Setup and Info open and come back with Home, and Power asks
 * before shutting down. Home and Control switch between the status view and the function list, and
 * the TestUI launch shows every control.
 */
package com.melvinex.jrvcs1;

import android.view.View;

import com.elsalia.function.SysgptSetup;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import stubs.Host;

public class MainMenuTest extends AppTest {

    @Test
    public void menuOpensSetupInfoAndPowerDialog() throws Exception {
        host.openApp(null, "1234");
        host.click(R.id.btnSetting);
        assertTrue(host.top() instanceof SetupActivity);
        host.click(R.id.btnHome);

        host.click(R.id.btnInfo);
        assertTrue(host.top() instanceof InfoActivity);
        host.click(R.id.btnHome);

        host.click(R.id.btnPower);
        // No closes the dialog and keeps main, while Yes below finishes the app and leaves no
        // activity.
        host.click(R.id.btnNo);
        assertTrue(Host.showingDialogs().isEmpty());
        assertTrue(host.top() instanceof MainActivity);

        host.click(R.id.btnPower);
        host.click(R.id.btnYes);
        assertNull(host.top());
    }

    @Test
    public void homeAndControlSwitchBetweenStatusAndList() throws Exception {
        host.openApp(null, "1234");
        View list = host.find(R.id.rlControlList);
        // The function list starts hidden behind the status view.
        assertEquals(View.GONE, list.getVisibility());
        host.click(R.id.btnControl);
        assertEquals(View.VISIBLE, list.getVisibility());
        host.click(R.id.btnHome);
        assertEquals(View.GONE, list.getVisibility());
    }

    @Test
    public void testUIShowsEveryControlWithoutBluetooth() throws Exception {
        host.openApp(null, "1234");
        // The first main activity is finished and settled so that the TestUI launch starts a new
        // one, with the licence already accepted.
        host.top().finish();
        host.settle();
        host.launch("TestUI");
        host.waitReal(3200);
        // The default setting hides the generator; test mode shows it and the auto controls.
        assertEquals(0, SysgptSetup.getFunction(1).getState());
        assertEquals(View.VISIBLE, host.find(R.id.LayoutGenerator).getVisibility());
        assertEquals(View.VISIBLE, host.find(R.id.btnGeneratorAuto).getVisibility());
        assertEquals(View.VISIBLE, host.find(R.id.txtWarning).getVisibility());
    }
}
