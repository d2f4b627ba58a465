/*
 * Taps the main screen's switches, a light group row and the water heater, and checks the 0x0A
 * packets the controller receives and the states it reports back. One test rebuilds the plan
 * before connecting so that scrolling reuses the view of a trigger row the travel lock disabled
 * for a switch row.
 */
package com.melvinex.jrvcs1;

import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;

import org.junit.Test;

import java.util.List;

import stubs.Controller;
import stubs.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SwitchTest extends ControllerTest {

    @Test
    public void pumpLightsAndRowsSwitchTheController() throws Exception {
        connect();
        host.click(R.id.chkWaterPump);
        byte[] sent = await(0x0A);
        // Byte 4 is 0 and byte 5 is 1 for switching the pump on.
        assertEquals(0, sent[4]);
        assertEquals(1, sent[5]);
        assertTrue(controller.pump);
        assertTrue(((CheckBox) host.find(R.id.chkWaterPump)).isChecked());

        host.click(R.id.chkSecurityLight);
        await(0x0A);
        assertTrue(controller.security);

        host.click(R.id.btnControl);
        CheckBox group = (CheckBox) control(row("Light Group 1"), 2);
        group.performClick();
        host.settle();
        sent = await(0x0A);
        // Light Group 1 goes out with byte 4 equal to 8, and once on it also ticks the main
        // screen's interior light box.
        assertEquals(8, sent[4]);
        assertTrue(controller.lightGroups[0]);
        assertEquals("On", group.getText().toString());
        assertTrue(((CheckBox) host.find(R.id.chkInteriorLight)).isChecked());
    }

    @Test
    public void aSwitchScrolledIntoTheRowOfATriggerTheTravelLockDisabledCanBeTapped() throws Exception {
        controller = Controller.pair(MainActivity.PAIR_DC_ID + "-01", "00:11:22:33:44:55");
        List<Controller.Item> plan = controller.plan;
        // The trigger ends at index 6 and eight Switch rows, ids 20 to 30 without 23 to 25, at 10;
        // each insert at 10 pushes the earlier ones down, so they stand in descending order.
        plan.remove(13);
        Controller.Item trigger = plan.remove(10);
        plan.subList(6, 8).clear();
        plan.add(6, trigger);
        for (int id = 20; id <= 30; id++) {
            if (id < 23 || id > 25) {
                plan.add(10, new Controller.Item("Switch " + id, id, true, 7, 5, false, true, 0));
            }
        }
        connect();
        host.click(R.id.btnControl);
        controller.travelLock = 1;
        controller.sendStatus();
        // The trigger's index 5 control must first be disabled by the travel lock, so its view
        // carries that state into the scroll.
        assertTrue(host.waitFor(() -> !control(row("Trigger 1"), 5).isEnabled(), 3000));

        ListView list = (ListView) host.find(R.id.listitem);
        // A finger scrolls the list: rows that leave it show the rows that come in.
        list.scrollListBy(list.getHeight() / 2);
        host.advance(100);
        assertTrue(list.getFirstVisiblePosition() > 0);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Every row visible after half a list height of scrolling must have its index 2
            // control enabled.
            assertTrue(control((ViewGroup) list.getChildAt(i), 2).isEnabled());
        }
    }

    @Test
    public void heaterChooserSwitchesTheChosenTypeAndATapTurnsItOff() throws Exception {
        connect();
        host.click(R.id.btnWaterHeater);
        host.click(R.id.dialog_btn_electric);
        await(0x0A);
        assertEquals(2, controller.heater);
        assertEquals("Water Heater (E)", text(R.id.btnWaterHeater));
        assertTrue(Host.showingDialogs().isEmpty());

        host.click(R.id.btnWaterHeater);
        await(0x0A);
        // waitReal(300) gives the controller's answer time to turn the heater to 0 and the label
        // back to plain Water Heater.
        host.waitReal(300);
        assertEquals(0, controller.heater);
        assertEquals("Water Heater", text(R.id.btnWaterHeater));
    }

    @Test
    public void aHeaterTypeFixedInSetupSkipsTheChooser() throws Exception {
        controller = Controller.pair(MainActivity.PAIR_DC_ID + "-01", "00:11:22:33:44:55");
        // Plan slot 5 becomes a Water Heater item with a fixed type, so the button goes straight
        // to heater 1, labelled (G).
        controller.plan.set(5, new Controller.Item("Water Heater", 33, false, 2, 7, false, false, 0));
        connect();
        host.click(R.id.btnWaterHeater);
        assertTrue(Host.showingDialogs().isEmpty());
        await(0x0A);
        assertEquals(1, controller.heater);
        assertEquals("Water Heater (G)", text(R.id.btnWaterHeater));
    }
}
