/*
 * Checks that the floor plan a controller sends replaces the app's function list. The plan is
 * saved in the FunctionSettingFile preferences together with its GUID, and a short plan gets a
 * water heater added. A stored GUID stops the plan from being asked for again. Setup can reload
 * either the new plan or, when the controller has no GUID, the old layout.
 */
package com.melvinex.jrvcs1;

import android.widget.ListView;

import com.elsalia.bt.SysgptCommand;
import com.elsalia.function.SysgptSetup;

import com.mobeta.android.dslv.DragSortListView;

import org.junit.Test;

import stubs.Controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class FloorPlanTest extends ControllerTest {

    @Test
    public void theControllersPlanReplacesTheListAndIsSaved() throws Exception {
        connect();
        assertEquals(controller.guid, SysgptSetup.readGUID(false));
        assertEquals(controller.plan.size(), host.app.getSharedPreferences("FunctionSettingFile", 0).getInt("FunctionCount", 0));
        assertEquals("Electric Slide 1", SysgptSetup.getFunction(13).getName());
        host.click(R.id.btnControl);
        assertEquals(7, ((ListView) host.find(R.id.listitem)).getAdapter().getCount());
    }

    @Test
    public void aSmallPlanWithoutAHeaterGetsOneAtItsEnd() throws Exception {
        controller = Controller.pair(MainActivity.PAIR_DC_ID + "-01", "00:11:22:33:44:55");
        // Clearing from index 2 keeps only the first two items, so the added heater is expected at
        // index 2, right after them.
        controller.plan.subList(2, controller.plan.size()).clear();
        connect();
        // Reloads the saved setting so the check reads what was stored, not only what is in
        // memory.
        SysgptSetup.loadFunctionSetting("FunctionSettingFile");
        assertEquals(2, SysgptSetup.getFunctionIndex(SysgptSetup.ID_WATERHEATER));
    }

    @Test
    public void aPlanWithTheStoredGuidIsNotAskedAgain() throws Exception {
        connect();
        // Requests sent while the link was still opening are retried; they end first.
        host.waitReal(3600);
        // Clearing here lets the last check see only what the GUID request causes: a 0x7F packet,
        // and nothing after it because the stored GUID matches.
        controller.received.clear();
        SysgptCommand.getInstance().getFloorPlanGUID();
        await(0x7F);
        host.waitReal(500);
        assertEquals(0, controller.received.size());
    }

    @Test
    public void setupLoadsTheNewPlanWhenAGuidIsStored() throws Exception {
        connect();
        // Inserting an item at index 6 makes the controller's plan differ from what the app holds,
        // so the reload must change the list. Function 11 must then report state 1.
        controller.plan.add(6, new Controller.Item("Awning 2", 11, true, 1, 1, true, true, 0));
        host.click(R.id.btnSetting);
        host.click(R.id.btnDefault);
        host.click(R.id.btnFloorPlan);
        await(0x08);
        assertEquals(controller.plan.size(), SysgptSetup.getCurrentFunctionSetting().size());
        assertEquals(1, SysgptSetup.getFunction(11).getState());
        assertEquals(controller.plan.size(), host.app.getSharedPreferences("FunctionSettingFile", 0).getInt("FunctionCount", 0));
        SetupActivity setup = host.top(SetupActivity.class);
        assertTrue(((DragSortListView) setup.findViewById(R.id.list)).getAdapter().getCount() > 0);
        assertEquals(controller.guid, SysgptSetup.readGUID(false));
    }

    @Test
    public void setupLoadsTheOldPlanWithoutAGuid() throws Exception {
        controller = Controller.pair(MainActivity.PAIR_DC_ID + "-01", "00:11:22:33:44:55");
        // With no GUID on the controller, the reload from Setup sends 0x01 instead of 0x08, and no
        // GUID gets stored.
        controller.guid = null;
        host.openApp(null, "1234");
        await(0x7F);
        host.click(R.id.btnSetting);
        host.click(R.id.btnDefault);
        host.click(R.id.btnFloorPlan);
        await(0x01);
        // The old layout carries no pump and light items: the app adds them after the plan's items.
        assertEquals(controller.plan.size(), SysgptSetup.getCurrentFunctionSetting().size());
        // Fixed values of the old layout: the item four from the end has ID 34, and function 18
        // links to 35.
        assertEquals(34, SysgptSetup.getCurrentFunctionSetting().get(controller.plan.size() - 4).getID());
        assertEquals(35, SysgptSetup.getFunction(18).getLink());
        assertEquals("", SysgptSetup.readGUID(false));
    }
}
