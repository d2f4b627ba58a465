/*
 * Feeds controller status into the main and control screens and checks what they show: battery
 * voltage text and colour, generator hours, tank circles, the pump, heater and light switches, a
 * low-battery warning that disables the motor controls until the voltage recovers, and the
 * travel-lock warning line.
 */
package com.melvinex.jrvcs1;

import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StatusTest extends ControllerTest {

    @Test
    public void statusShowsBatteryHoursTanksAndSwitches() throws Exception {
        connect();
        assertEquals("12.6 VDC", text(R.id.txtBatteryValue));
        // At 12.6 V the value is drawn in rgb(0, 153, 194); at 10.5 V below it turns rgb(255, 128,
        // 0).
        assertEquals(Color.rgb(0, 153, 194), ((TextView) host.find(R.id.txtBatteryValue)).getCurrentTextColor());
        // Hours are shown zero-padded to seven characters with one decimal.
        assertEquals("00012.3", text(R.id.txtGeneratorHour));
        // Fresh 1 full, black 1 one third, black 2 empty.
        assertEquals(R.drawable.circlefill, background(R.id.txtFresh13));
        assertEquals(R.drawable.circlefill, background(R.id.txtFresh31));
        assertEquals(R.drawable.circle, background(R.id.txtFresh32));
        assertEquals(R.drawable.circle, background(R.id.txtFresh41));

        controller.pump = true;
        // heater = 2 must read as the (E) label on the button.
        controller.heater = 2;
        controller.exterior = true;
        controller.sendStatus();
        // waitFor allows 3000 ms for the status to reach the screen; the other switches are
        // checked once the pump shows.
        assertTrue(host.waitFor(() -> ((CheckBox) host.find(R.id.chkWaterPump)).isChecked(), 3000));
        assertEquals("Water Heater (E)", text(R.id.btnWaterHeater));
        assertTrue(((CheckBox) host.find(R.id.chkExteriorLight)).isChecked());
        assertTrue(!((CheckBox) host.find(R.id.chkInteriorLight)).isChecked());
    }

    @Test
    public void lowBatteryTurnsOrangeWarnsAndDisablesTheMotors() throws Exception {
        connect();
        host.click(R.id.btnControl);
        controller.setBattery(10.5f);
        assertTrue(host.waitFor(() -> text(R.id.txtBatteryValue).equals("10.5 VDC"), 3000));
        assertEquals(Color.rgb(255, 128, 0), ((TextView) host.find(R.id.txtBatteryValue)).getCurrentTextColor());
        assertEquals(host.app.getString(R.string.BatteryVoltageTooLow), text(R.id.txtTitle));
        Button in = (Button) control(row("Awning 1"), 3);
        // The Awning 1 In control reads Disabled and is not enabled while the voltage is low; at
        // 12.8 V it reads In again.
        assertEquals("Disabled", in.getText().toString());
        assertTrue(!in.isEnabled());

        host.click(R.id.btnDismiss);
        controller.setBattery(12.8f);
        assertTrue(host.waitFor(() -> ((Button) control(row("Awning 1"), 3)).getText().toString().equals("In"), 3000));
    }

    @Test
    public void travelLockShowsItsWarningUntilTheStatusClearsIt() throws Exception {
        connect();
        // Warning 0x07 must show lineWarning, and only a status with travelLock 0 must hide it
        // again.
        controller.warn(0x07);
        assertTrue(host.waitFor(() -> host.find(R.id.lineWarning).getVisibility() == View.VISIBLE, 3000));
        controller.travelLock = 0;
        controller.sendStatus();
        assertTrue(host.waitFor(() -> host.find(R.id.lineWarning).getVisibility() == View.INVISIBLE, 3000));
    }
}
