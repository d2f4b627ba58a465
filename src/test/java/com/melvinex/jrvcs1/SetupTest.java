/*
 * Works the setup screen: cycling a function's type, renaming in edit mode, and reordering rows by
 * dragging their handle. setupRow finds a row by its shown name among the list's laid-out
 * children, finger turns screen points into list coordinates and pumps the main looper, and drag
 * steps a finger from a handle to another row's centre. Each test checks SysgptSetup in memory
 * and, after reloading FunctionSettingFile or reading its preferences, what was saved.
 */
package com.melvinex.jrvcs1;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.elsalia.function.SysgptSetup;
import com.elsalia.ui.FunctionButton;
import com.mobeta.android.dslv.DragSortListView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import stubs.Controller;
import stubs.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SetupTest extends ControllerTest {

    /** The setup row that shows this name. */
    private View setupRow(String name) {
        DragSortListView list = (DragSortListView) host.find(R.id.list);
        // Only rows currently laid out are searched, so a row scrolled out of view is reported as
        // missing.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView txt = list.getChildAt(i).findViewById(R.id.txtfunctionname);
            if (txt != null && txt.getText().toString().equals(name)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no setup row " + name);
    }

    /** A finger at a point of the screen, delivered to the list in its own coordinates. */
    private void finger(View list, int action, int x, int y) {
        int[] at = new int[2];
        list.getLocationOnScreen(at);
        long now = SystemClock.uptimeMillis();
        MotionEvent ev = MotionEvent.obtain(now, now, action, x, y, 0);
        // The event is built in screen coordinates and shifted by the list's screen position,
        // since dispatchTouchEvent takes coordinates relative to the view.
        ev.offsetLocation(-at[0], -at[1]);
        list.dispatchTouchEvent(ev);
        ev.recycle();
        // A release gets 60 frames, about one second at 16 ms each, for the drop animation to
        // finish; other steps get 2.
        frames(action == MotionEvent.ACTION_UP ? 60 : 2);
    }

    /** The list animates frame by frame: the clock moves on after each step of the main thread. */
    private static void frames(int count) {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        for (int i = 0; i < count; i++) {
            // A task is only run when one is queued, yet the clock still moves 16 ms each frame so
            // timed animation steps become due.
            if (!main.isIdle()) {
                main.runOneTask();
            }
            SystemClock.sleep(16);
        }
    }

    private void tap(View row, int id) {
        row.findViewById(id).performClick();
        host.settle();
    }

    @Test
    public void aChangedSettingAsksToSaveWhenLeaving() throws Exception {
        host.openApp(null, "1234");
        host.click(R.id.btnSetting);
        tap(setupRow("Generator"), R.id.btnfunction);
        assertEquals("Propane", ((FunctionButton) setupRow("Generator").findViewById(R.id.btnfunction)).getText().toString());
        // One tap moves Generator's state from 0 to 2 and the button reads Propane; cancelling the
        // save restores 0 and hides the generator layout on the main screen.
        assertEquals(2, SysgptSetup.getFunction(1).getState());
        host.back();
        host.click(R.id.btnSaveCancel);
        assertTrue(host.top() instanceof MainActivity);
        assertEquals(0, SysgptSetup.getFunction(1).getState());
        assertEquals(View.INVISIBLE, host.find(R.id.LayoutGenerator).getVisibility());

        host.click(R.id.btnSetting);
        tap(setupRow("Generator"), R.id.btnfunction);
        // Two taps from the restored 0, then saving, must store 3 as FunState0 and show the
        // generator layout.
        tap(setupRow("Generator"), R.id.btnfunction);
        host.click(R.id.btnHome);
        host.click(R.id.btnSaveOK);
        assertEquals(3, host.app.getSharedPreferences("FunctionSettingFile", 0).getInt("FunState0", 0));
        assertTrue(host.top() instanceof MainActivity);
        assertEquals(View.VISIBLE, host.find(R.id.LayoutGenerator).getVisibility());
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-xlarge-land")
    public void editModeRenamesAndRefusesAnEmptyName() throws Exception {
        host.openApp(null, "1234");
        host.click(R.id.btnSetting);
        host.click(R.id.btnEdit);
        assertEquals("Cancel", ((TextView) host.find(R.id.btnEdit)).getText().toString());
        assertEquals(View.VISIBLE, host.find(R.id.btnEditNo).getVisibility());
        View awning = setupRow("Awning 1");
        assertEquals(View.VISIBLE, awning.findViewById(R.id.txtDragMe).getVisibility());
        assertTrue(awning.findViewById(R.id.btnmodifyname).isEnabled());

        tap(awning, R.id.btnmodifyname);
        ((EditText) host.find(R.id.etConfigName)).setText("");
        host.click(R.id.btnOK);
        // An empty name is refused: the rename dialog stays, the only one showing.
        assertEquals(1, Host.showingDialogs().size());
        ((EditText) host.find(R.id.etConfigName)).setText("Patio Awning");
        host.click(R.id.btnOK);
        assertTrue(Host.showingDialogs().isEmpty());
        setupRow("Patio Awning");

        // Leaving edit mode by btnEdit, now labelled Cancel, must bring back the old name.
        host.click(R.id.btnEdit);
        setupRow("Awning 1");

        host.click(R.id.btnEdit);
        tap(setupRow("Awning 1"), R.id.btnmodifyname);
        ((EditText) host.find(R.id.etConfigName)).setText("Patio Awning");
        host.click(R.id.btnOK);
        // btnEditNo ends edit mode keeping the rename, and reloading the saved file proves it was
        // written.
        host.click(R.id.btnEditNo);
        assertEquals("Edit Menu", ((TextView) host.find(R.id.btnEdit)).getText().toString());
        SysgptSetup.loadFunctionSetting("FunctionSettingFile");
        assertEquals("Patio Awning", SysgptSetup.getFunction(10).getName());
    }

    @Test
    @Config(qualifiers = "w1280dp-h2000dp-xlarge-port")
    public void dragMovesARowWithinItsSectionAndTheOrderIsSaved() throws Exception {
        host.openApp(null, "1234");
        host.click(R.id.btnSetting);
        host.click(R.id.btnEdit);
        drag("Awning 1", "Awning 2");
        // Awning 1 is function 10 and Awning 2 function 11, so after the drag 10 must stand after
        // 11, also once reloaded.
        assertTrue(SysgptSetup.getFunctionIndex(10) > SysgptSetup.getFunctionIndex(11));
        host.click(R.id.btnEditNo);
        SysgptSetup.loadFunctionSetting("FunctionSettingFile");
        assertTrue(SysgptSetup.getFunctionIndex(10) > SysgptSetup.getFunctionIndex(11));
    }

    @Test
    @Config(qualifiers = "w1280dp-h2000dp-xlarge-port")
    public void aRowDraggedPastARowThatSetupHidesLandsAfterItsTarget() throws Exception {
        controller = Controller.pair(MainActivity.PAIR_DC_ID + "-01", "00:11:22:33:44:55");
        // A second Awning 2 item, id 11, is inserted at plan index 7 before connecting; dropping
        // Awning 1 onto Electric Slide 1 must then put function 10 after function 13.
        controller.plan.add(7, new Controller.Item("Awning 2", 11, true, 1, 1, true, false, 0));
        connect();
        host.click(R.id.btnSetting);
        host.click(R.id.btnEdit);
        drag("Awning 1", "Electric Slide 1");
        assertTrue(SysgptSetup.getFunctionIndex(10) > SysgptSetup.getFunctionIndex(13));
    }

    /** Drags a row by its handle onto another row. */
    private void drag(String from, String onto) {
        DragSortListView list = (DragSortListView) host.find(R.id.list);
        View handle = setupRow(from).findViewById(R.id.txtDragMe);
        View to = setupRow(onto);
        int[] at = new int[2];
        handle.getLocationOnScreen(at);
        // The finger starts 3 pixels inside the handle's left edge, at its vertical middle.
        int x = at[0] + 3;
        int y = at[1] + handle.getHeight() / 2;
        to.getLocationOnScreen(at);
        int toY = at[1] + to.getHeight() / 2;
        finger(list, MotionEvent.ACTION_DOWN, x, y);
        // Moving 4 pixels at a time, with 2 frames each, lets the list follow the finger; the loop
        // only runs downwards, so the target row must lie below the dragged one.
        for (int step = y; step <= toY; step += 4) {
            finger(list, MotionEvent.ACTION_MOVE, x, step);
        }
        finger(list, MotionEvent.ACTION_UP, x, toY);
    }
}
