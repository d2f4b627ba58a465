/*
 * Raises warnings from the controller and checks that each opens exactly one dialog with the
 * expected title, and that btnDismiss closes it and sends a 0x17 packet whose byte 4 is that
 * warning's code. check holds the shared sequence; the other tests cover two generator fault
 * dialogs closed together and dialogs that must not reopen.
 */
package com.melvinex.jrvcs1;

import org.junit.Test;

import stubs.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class WarningTest extends ControllerTest {

    @Test
    public void eachWarningOpensItsDialogAndDismissSendsItsCode() throws Exception {
        connect();
        check(() -> controller.warn(0x02), host.app.getString(R.string.CheckHourlyMeterInput), 5);
        check(() -> controller.warn(0x03), host.app.getString(R.string.CheckGenerator), 6);
        check(() -> {
            controller.heaterWarning = true;
            controller.sendStatus();
        }, host.app.getString(R.string.CheckWaterHeater), 3);
        // Dismissing the heater warning must clear the controller's heaterWarning flag.
        assertTrue(!controller.heaterWarning);
        check(() -> controller.generatorFault(false, 3), host.app.getString(R.string.GeneratorMsg2), 7);
        // The over-current title joins the motor's name and the message with a CR LF.
        check(() -> controller.motorOverCurrent(0, true), "Awning 1\r\n" + host.app.getString(R.string.OverCurrent), 1);
        // raiseInputs(1 << 2) passes the mask 4, which must open the Door Open dialog, dismissed
        // with code 0x22.
        check(() -> controller.raiseInputs(1 << 2), "Door Open", 0x22);
        check(() -> controller.setBattery(10.2f), host.app.getString(R.string.BatteryVoltageTooLow), 8);
    }

    private void check(Runnable raise, String title, int code) throws Exception {
        raise.run();
        assertTrue(title, host.waitFor(() -> Host.showingDialogs().size() == 1 && text(R.id.txtTitle).equals(title), 3000));
        host.click(R.id.btnDismiss);
        assertEquals(code, await(0x17)[4]);
        assertTrue(Host.showingDialogs().isEmpty());
    }

    @Test
    public void theControllersAnswerClosesBothGeneratorFaultDialogs() throws Exception {
        connect();
        controller.generatorFault(true, 0x1B);
        assertTrue(host.waitFor(() -> Host.showingDialogs().size() == 1, 3000));
        assertEquals(host.app.getString(R.string.Generator2Error27), text(R.id.txtTitle));
        // A second fault opens a second dialog; one dismiss sending 7 must leave none showing.
        controller.generatorFault(false, 2);
        assertTrue(host.waitFor(() -> Host.showingDialogs().size() == 2, 3000));
        host.click(R.id.btnDismiss);
        assertEquals(7, await(0x17)[4]);
        assertTrue(Host.showingDialogs().isEmpty());
    }

    @Test
    public void typeMismatchAndModuleDialogsOpenOnce() throws Exception {
        connect();
        controller.moduleLost();
        assertTrue(host.waitFor(() -> text(R.id.txtTitle).equals(host.app.getString(R.string.BCMnotConnected)), 3000));
        host.click(R.id.btnDismiss);
        // A second module loss after dismissing must not open the dialog again, checked after 500
        // ms of real time; once a type mismatch has been dismissed, a module loss opens one again.
        controller.moduleLost();
        host.waitReal(500);
        assertTrue(Host.showingDialogs().isEmpty());

        controller.typeMismatch();
        assertTrue(host.waitFor(() -> Host.showingDialogs().size() == 1 && text(R.id.txtTitle).equals("Type Mismatch"), 3000));
        host.click(R.id.btnDismiss);
        controller.moduleLost();
        assertTrue(host.waitFor(() -> Host.showingDialogs().size() == 1, 3000));
    }
}
