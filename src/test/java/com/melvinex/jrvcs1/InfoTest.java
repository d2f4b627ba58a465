/*
 * Covers the Info screen: its version text, the support page sent as a system VIEW intent, and the
 * video that returns to Info once played. It also checks the menu buttons that leave Info, with
 * Home and Power leading back to the main screen.
 */
package com.melvinex.jrvcs1;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class InfoTest extends AppTest {

    @Test
    public void infoShowsVersionAndOpensSupportVideoAndMenu() throws Exception {
        host.openApp(null, "1234");
        host.click(R.id.btnInfo);
        InfoActivity info = host.top(InfoActivity.class);
        assertEquals("App Version Info:1.0", ((TextView) info.findViewById(R.id.txtAppInfo)).getText().toString());

        host.click(R.id.btnSupport);
        // The last intent the host recorded is the one that Support just sent.
        Intent browser = host.systemIntents.get(host.systemIntents.size() - 1);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://www.vendor.example/accessories", browser.getDataString());

        host.click(R.id.btnVideo);
        assertTrue(host.top() instanceof VideoAcitivty);
        host.playVideo();
        assertTrue(host.top() instanceof InfoActivity);

        host.click(R.id.btnSetting);
        assertTrue(host.top() instanceof SetupActivity);
        // Opening Setup from Info destroys the Info activity rather than keeping it on the stack.
        assertTrue(info.isDestroyed());
    }

    @Test
    public void infoHomeAndPowerReturnToMain() throws Exception {
        host.openApp(null, "1234");
        host.click(R.id.btnInfo);
        host.click(R.id.btnHome);
        assertTrue(host.top() instanceof MainActivity);

        host.click(R.id.btnInfo);
        host.click(R.id.btnPower);
        assertTrue(host.top() instanceof MainActivity);
        // Power leads back to main with the shutdown question showing.
        assertEquals("iN-Command will shut down. Are you sure?",
                ((TextView) host.find(R.id.tvMessage)).getText().toString());
    }
}
