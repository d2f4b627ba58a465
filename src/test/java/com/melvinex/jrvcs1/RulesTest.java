/*
 * Checks two rules of the link: a floor plan whose items run past the packet's end leaves the
 * function setup untouched, and a command with no answer is sent three times, then dropped.
 */
package com.melvinex.jrvcs1;

import com.elsalia.bt.SysgptCommand;
import com.elsalia.function.SysgptSetup;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class RulesTest extends ControllerTest {

    @Test
    public void aTruncatedFloorPlanLeavesTheSetupAsItWas() throws Exception {
        host.openApp(null, "1234");
        int before = SysgptSetup.getCurrentFunctionSetting().size();
        // Two items announced, the first one's five-letter name cut short.
        byte[] plan = {0x33, 0, 0x12, 2, 5, 10, 1, 1, 1, 1, 1, 0, 'A'};
        ((MainActivity) host.top()).getListener().updateFloorPlan(plan);
        assertEquals(before, SysgptSetup.getCurrentFunctionSetting().size());
        assertEquals("Awning 1", SysgptSetup.getFunction(10).getName());
    }

    @Test
    public void anUnansweredCommandIsSentThreeTimesThenGivenUp() throws Exception {
        connect();
        // received is cleared first so the traffic of connecting is not counted among the 0x21
        // packets sent while 5000 ms of real time pass.
        controller.received.clear();
        SysgptCommand.getInstance().QueryTankLevel();
        host.waitReal(5000);
        int sent = 0;
        for (byte[] p : controller.received) {
            sent += p[2] == 0x21 ? 1 : 0;
        }
        assertEquals(3, sent);
    }
}
