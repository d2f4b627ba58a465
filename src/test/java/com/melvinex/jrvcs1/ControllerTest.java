package com.melvinex.jrvcs1;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import stubs.Controller;

import static org.robolectric.Shadows.shadowOf;

/**
 * A phone with one paired controller, connected from the main screen, its floor plan loaded.
 */
public abstract class ControllerTest extends AppTest {
    protected Controller controller;

    protected void connect() throws Exception {
        if (controller == null) {
            controller = Controller.pair(MainActivity.PAIR_DC_ID + "-01", "00:11:22:33:44:55");
        }
        host.openApp(null, "1234");
        // After the first status the app asks the floor plan's GUID, then the plan itself.
        await(0x08);
    }

    /** Waits until the controller got a packet with this command byte, then for its answer to be handled. */
    protected byte[] await(int command) throws Exception {
        for (int i = 0; i < 300; i++) {
            synchronized (controller.received) {
                for (int n = controller.received.size() - 1; n >= 0; n--) {
                    byte[] p = controller.received.get(n);
                    if (p[2] == (byte) command) {
                        controller.received.remove(n);
                        host.waitReal(150);
                        return p;
                    }
                }
            }
            host.waitReal(10);
        }
        StringBuilder got = new StringBuilder();
        for (byte[] p : controller.received) {
            got.append(java.util.Arrays.toString(p));
        }
        throw new AssertionError("the controller got no command " + command + ", only " + got);
    }

    protected int background(int id) {
        return shadowOf(host.find(id).getBackground()).getCreatedFromResId();
    }

    protected String text(int id) {
        TextView v = (TextView) host.find(id);
        return v == null ? "" : v.getText().toString();
    }

    /** The row of the main screen's function list that shows this name. */
    protected ViewGroup row(String name) {
        ListView list = (ListView) host.find(R.id.listitem);
        for (int i = 0; i < list.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.txtfunctionname)).getText().toString().equals(name)) {
                return row;
            }
        }
        throw new AssertionError("no row " + name);
    }

    protected static View control(ViewGroup row, int index) {
        return row.getChildAt(index);
    }
}
