package stubs;

import com.melvinex.jrvcs1.R;
import com.melvinex.jrvcs1.VideoAcitivty;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: runs the app as Android does, from the manifest's launcher activity, with Robolectric
 * as its host (not part of the test suite; `mvn -q test -Pstart`, `-Dscreen=tablet` for a tablet).
 * It grants the permissions a user grants at the prompt and prints each screen as it goes.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        if ("tablet".equals(System.getProperty("screen"))) {
            RuntimeEnvironment.setQualifiers("w1280dp-h800dp-xlarge-land-mdpi");
        }
        Host host = new Host(System.out);
        host.grantPermissions();

        host.launch(null);
        host.print("splash");

        host.waitReal(3200);
        host.createSurface(R.id.surfaceView);
        host.top(VideoAcitivty.class).onVideoSizeChanged(null, 320, 180);
        host.print("intro video, over the licence");
        host.advance(2100);
        host.print("licence");

        host.click(R.id.btnAccept);
        host.print("first-run passcode screen");

        host.type("1234");
        host.print("passcode entered once");
        host.type("1234");
        host.print("main screen");
    }
}
