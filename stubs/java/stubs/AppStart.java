/*
 * Pairs a Controller before launch, then walks the app once through splash, intro video, licence,
 * a passcode set twice, the main screen, pump, propane heater, a held generator start, a low then
 * normal battery, setup and the Bluetooth list, printing each screen and, where set, the
 * controller's fields.
 */
package stubs;

import com.melvinex.jrvcs1.BaseActivity;
import com.melvinex.jrvcs1.MainActivity;
import com.melvinex.jrvcs1.R;
import com.melvinex.jrvcs1.VideoAcitivty;

import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The start: runs the app as Android does, from the manifest's launcher activity, with Robolectric
 * as its host (not part of the test suite; `mvn -q test -Pstart`, `-Dscreen=tablet` for a tablet).
 * It grants the permissions a user grants at the prompt and prints each screen as it goes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ControllerLink.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        if ("tablet".equals(System.getProperty("screen"))) {
            RuntimeEnvironment.setQualifiers("w1280dp-h800dp-xlarge-land-mdpi");
        }
        Host host = new Host(System.out);
        host.grantPermissions();
        Controller controller = Controller.pair(MainActivity.PAIR_DC_ID + "-01", "00:11:22:33:44:55");
        System.out.println("paired controller: " + controller.name + " " + controller.address);

        host.launch(null);
        host.print("splash");

        host.waitReal(3200);
        host.createSurface(R.id.surfaceView);
        host.top(VideoAcitivty.class).onVideoSizeChanged(null, 320, 180);
        host.print("intro video, over the licence");
        host.advance(2100);
        host.print("licence");

        host.click(R.id.btnAccept);
        host.print("first-run passcode screen, over the main screen");

        host.advance(8000);
        host.waitReal(800);
        host.type("1234");
        host.print("passcode entered once");
        host.type("1234");
        host.print("main screen, connected to the controller");
        if (!BaseActivity.isTablet()) {
            host.click(R.id.btnControl);
            host.print("control list");
            host.click(R.id.btnHome);
        }

        host.click(R.id.chkWaterPump);
        host.waitReal(600);
        host.print("water pump switched on; the controller's pump: " + controller.pump);

        host.click(R.id.btnWaterHeater);
        host.print("water heater chooser");
        host.click(R.id.dialog_btn_propane);
        host.waitReal(600);

        View start = host.find(R.id.btnGenerator);
        host.touch(start, MotionEvent.ACTION_DOWN);
        host.waitReal(600);
        host.touch(start, MotionEvent.ACTION_UP);
        host.print("generator started; the controller's generator running: " + controller.generatorRunning);

        controller.setBattery(10.4f);
        host.waitReal(600);
        host.print("the controller reports a low battery");
        host.click(R.id.btnDismiss);
        host.waitReal(600);
        controller.setBattery(12.7f);
        host.waitReal(600);

        host.click(R.id.btnSetting);
        host.print("setup");
        host.click(R.id.btnBluetooth);
        host.advance(3000);
        host.print("Bluetooth list");
        host.click(R.id.btnHome);
        host.print("main screen again");
    }
}
