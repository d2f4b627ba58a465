/*
 * walkThroughTheApp is shared by a phone run and a tablet run that differ only in their Config
 * qualifiers; it clicks from the main screen through each dialog and screen along one fixed path,
 * requiring views by id with has, checking sizes with menuWithinReach and withinScreen, and ends
 * on the lock screen after the screen turns off and on.
 */
package com.melvinex.jrvcs1;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.Config;

import stubs.Controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Every screen and dialog opens, with the views its code looks up, on a phone and on a tablet; each
 * menu button lies within the screen and shows its word at full size, and the setup list's rows
 * read as large as the main screen's labels once ViewAdjuster has scaled them.
 */
public class ScreensTest extends AppTest {

    @Test
    public void everyScreenAndDialogOpensOnAPhone() throws Exception {
        walkThroughTheApp();
        assertTrue(!BaseActivity.isTablet());
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-xlarge-land")
    public void everyScreenAndDialogOpensOnATablet() throws Exception {
        walkThroughTheApp();
        assertTrue(BaseActivity.isTablet());
        // The tablet run additionally requires txtFresh73, which the phone run does not check.
        assertNotNull(host.find(R.id.txtFresh73));
    }

    private void walkThroughTheApp() throws Exception {
        host.openApp(null, "1234");
        assertTrue(host.top() instanceof MainActivity);
        has(R.id.listitem, R.id.txtBatteryValue, R.id.txtFresh93, R.id.btnGenerator);
        menuWithinReach();
        // The main screen's battery title size is kept as the measure the setup list rows are
        // later compared with.
        float label = ((TextView) host.find(R.id.tvBatteryTitle)).getTextSize();

        host.click(R.id.btnPower);
        has(R.id.tvMessage, R.id.btnYes);
        host.click(R.id.btnNo);
        host.click(R.id.btnWaterHeater);
        has(R.id.dialog_btn_propane, R.id.dialog_btn_electric, R.id.dialog_btn_both);
        host.click(R.id.dialog_btn_propane);
        // The power warning is opened directly through sDialog, as no click on this path raises
        // it.
        BaseActivity.sDialog.showPowerWarningDialog();
        has(R.id.txtTitle, R.id.txtWarning);
        host.click(R.id.btnDismiss);

        host.click(R.id.btnInfo);
        has(R.id.webviewInfo, R.id.btnSupport);
        menuWithinReach();
        host.click(R.id.btnSetting);
        assertTrue(host.top() instanceof SetupActivity);
        has(R.id.list, R.id.btnDefault);
        menuWithinReach();
        for (int id : new int[] {R.id.btnEdit, R.id.btnDefault, R.id.btnLock, R.id.btnBluetooth}) {
            withinScreen(host.find(id));
            // Each of the four setup buttons must fit its word on one line.
            assertEquals(1, ((TextView) host.find(id)).getLineCount());
        }
        float row = ((TextView) ((ListView) host.find(R.id.list)).getChildAt(0).findViewById(R.id.txtfunctionname)).getTextSize();
        // A row's text must be at least the label's size and at most three times it, so scaling
        // neither shrinks it nor blows it up.
        assertTrue(row + " against " + label, row >= label && row <= 3 * label);
        host.click(R.id.btnDefault);
        has(R.id.btnFloorPlan);
        host.click(R.id.btnCancel);
        host.click(R.id.btnLock);
        has(R.id.btnSwitch, R.id.btnEdit);
        host.click(R.id.btnSwitch);
        has(R.id.btnAccept, R.id.btnDecline);
        host.click(R.id.btnDecline);
        host.click(R.id.btnEdit);
        has(R.id.etPasscode);
        // The first OK must leave btnOK and txtTitle on screen, closed by a second OK before
        // Cancel.
        host.click(R.id.btnOK);
        has(R.id.btnOK, R.id.txtTitle);
        host.click(R.id.btnOK);
        host.click(R.id.btnCancel);
        host.click(R.id.btnEdit);
        host.click(R.id.btnmodifyname);
        has(R.id.etConfigName);
        host.click(R.id.btnCancel);
        host.click(R.id.btnEdit);
        host.click(R.id.btnfunction);
        host.click(R.id.btnHome);
        has(R.id.btnSaveOK, R.id.btnSaveCancel);
        host.click(R.id.btnSaveCancel);
        assertTrue(host.top() instanceof MainActivity);

        // A controller is paired only now so the Bluetooth list has a row; after 3000 ms advanced,
        // clicking tvTitle must open the dialog with connect, unpair and exit.
        Controller.pair(MainActivity.PAIR_DC_ID + "-01", "00:11:22:33:44:55");
        host.click(R.id.btnSetting);
        host.click(R.id.btnBluetooth);
        assertTrue(host.top() instanceof BtListActivity);
        menuWithinReach();
        host.advance(3000);
        host.click(R.id.tvTitle);
        has(R.id.btnConnect, R.id.btnUnpair, R.id.btnExit);
        host.click(R.id.btnExit);

        host.click(R.id.btnHome);
        host.screenOffAndOn();
        assertTrue(host.top() instanceof PasscodeActivity);
        has(R.id.layoutPasscode, R.id.btnKey0, R.id.chkWaterPump);
    }

    private void menuWithinReach() {
        for (int id : new int[] {R.id.btnHome, R.id.btnControl, R.id.btnSetting, R.id.btnInfo, R.id.btnPower}) {
            ImageButton button = host.top().findViewById(id);
            if (button != null) {
                withinScreen(button);
                // A button must be wide enough inside its padding for its icon at intrinsic width,
                // so the image is not scaled down.
                assertTrue(button.getWidth() - button.getPaddingLeft() - button.getPaddingRight() >= button.getDrawable().getIntrinsicWidth());
            }
        }
    }

    private void withinScreen(View v) {
        int[] at = new int[2];
        v.getLocationOnScreen(at);
        String name = host.app.getResources().getResourceEntryName(v.getId());
        // The left edge must be at or right of 0 and the right edge within the decor view's width;
        // the message names the view's id and x.
        assertTrue(name + " at " + at[0], at[0] >= 0 && at[0] + v.getWidth() <= host.top().getWindow().getDecorView().getWidth());
    }

    private void has(int... ids) {
        for (int id : ids) {
            // The resource name serves as the failure message, so a missing view is reported by
            // its id name.
            assertNotNull(host.app.getResources().getResourceEntryName(id), host.find(id));
        }
    }
}
