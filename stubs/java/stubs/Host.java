package stubs;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.melvinex.jrvcs1.LicenseActivity;
import com.melvinex.jrvcs1.PasscodeActivity;
import com.melvinex.jrvcs1.R;
import com.melvinex.jrvcs1.VideoAcitivty;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the Android system that hosts the app under Robolectric: it starts activities from
 * the intents the app sends, keeps them in a back stack through their lifecycle, grants the
 * permissions a user grants at the prompt, answers the Bluetooth prompts as the user allows them,
 * plays video with Robolectric's MediaPlayer, and prints what the top screen and its dialogs show.
 */
public class Host {

    public final Application app = RuntimeEnvironment.getApplication();
    /** Intents the app sent to other apps (browser, settings, system prompts). */
    public final List<Intent> systemIntents = new ArrayList<>();
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final Set<Activity> stopped = new HashSet<>();
    private final PrintStream out;
    private int toastsSeen;

    public Host(PrintStream out) {
        this.out = out;
        // Robolectric's MediaPlayer plays any clip the app opens for two seconds, the length of the
        // app's intro video.
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(2000, 0));
    }

    /** Grants every permission the manifest asks for, as a user does at the prompt. */
    public void grantPermissions() throws PackageManager.NameNotFoundException {
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        shadowOf(app).grantPermissions(info.requestedPermissions);
    }

    /** Starts the app from the manifest's launcher activity, as the home screen does. */
    public Activity launch(String extra) {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (extra != null) {
            intent.putExtra(extra, "true");
        }
        return start(intent);
    }

    /**
     * What a person does to reach the main screen: starts the app, waits out the splash, watches
     * the intro video when it plays, taps Accept on the licence, and on a first run types the new
     * passcode twice.
     */
    public void openApp(String extra, String passcode) throws InterruptedException {
        launch(extra);
        waitReal(3200);
        if (top() instanceof VideoAcitivty) {
            playVideo();
        }
        if (top() instanceof LicenseActivity) {
            click(R.id.btnAccept);
        }
        if (top() instanceof PasscodeActivity) {
            // A person takes a few seconds to type; meanwhile the main screen connects to the controller.
            advance(8000);
            waitReal(800);
            type(passcode);
            type(passcode);
        }
    }

    /** The system creates the video's surface, the player reports the clip's size and plays it out. */
    public void playVideo() {
        createSurface(R.id.surfaceView);
        top(VideoAcitivty.class).onVideoSizeChanged(null, 320, 180);
        advance(2100);
    }

    /** Types digits on the passcode keypad. */
    public void type(String digits) {
        for (char c : digits.toCharArray()) {
            click(app.getResources().getIdentifier("btnKey" + c, "id", app.getPackageName()));
        }
    }

    public Activity start(Intent intent) {
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
            if (below != null && !stopped.contains(below.get())) {
                below.pause();
            }
            ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
            stack.add(c);
            c.create().start().postCreate(null).resume().visible();
            if (below != null && !stopped.contains(below.get())) {
                below.stop();
                stopped.add(below.get());
            }
            return c.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    public <T extends Activity> T top(Class<T> cls) {
        return cls.cast(top());
    }

    /** Runs what is due on the main thread, then follows the activities started and finished. */
    public void settle() {
        for (int round = 0; round < 100; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                if (next.getComponent() != null && next.getComponent().getPackageName().equals(app.getPackageName())) {
                    start(next);
                } else if (BluetoothAdapter.ACTION_REQUEST_ENABLE.equals(next.getAction())) {
                    // The user allows the prompt to turn Bluetooth on.
                    shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
                    out.println("-> Bluetooth turned on at the app's request");
                } else if (BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE.equals(next.getAction())) {
                    // The user allows the phone to be found for the time the app asks.
                    int seconds = next.getIntExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 120);
                    out.println("-> discoverable for " + seconds + " s at the app's request");
                    shadowOf(top()).receiveResult(next, seconds, null);
                } else {
                    systemIntents.add(next);
                    out.println("-> to the system: " + next.getAction() + (next.getData() != null ? " " + next.getData() : ""));
                }
                continue;
            }
            if (!finishFinished()) {
                return;
            }
        }
    }

    private boolean finishFinished() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = stack.get(i);
            if (c.get().isFinishing()) {
                boolean wasTop = i == stack.size() - 1;
                if (!stopped.contains(c.get())) {
                    c.pause().stop();
                }
                c.destroy();
                stopped.remove(c.get());
                stack.remove(i);
                if (wasTop && !stack.isEmpty()) {
                    ActivityController<? extends Activity> now = stack.get(stack.size() - 1);
                    if (stopped.remove(now.get())) {
                        now.restart();
                    }
                    now.resume();
                }
                return true;
            }
        }
        return false;
    }

    /** The display goes off while the top screen shows, then on again: the screen is paused meanwhile. */
    public void screenOffAndOn() {
        ActivityController<? extends Activity> c = stack.get(stack.size() - 1);
        PowerManager power = app.getSystemService(PowerManager.class);
        shadowOf(power).turnScreenOn(false);
        c.pause().stop();
        shadowOf(power).turnScreenOn(true);
        c.restart();
        c.resume();
        settle();
    }

    /** Lets time pass on the main thread's clock (handlers, timers of the framework). */
    public void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        settle();
    }

    /**
     * Lets real time pass for the app's own threads (timers, Bluetooth), and as much of the main
     * thread's clock, handling what they post and what falls due meanwhile.
     */
    public void waitReal(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            long start = System.currentTimeMillis();
            Thread.sleep(10);
            SystemClock.sleep(System.currentTimeMillis() - start);
            settle();
        } while (System.currentTimeMillis() < end);
    }

    /** Lets real time pass until the condition holds, for at most the given time; tells whether it held. */
    public boolean waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            waitReal(20);
        }
        return true;
    }

    /** The system creates the surface of a SurfaceView shown on the top screen. */
    public void createSurface(int surfaceViewId) {
        SurfaceView view = top().findViewById(surfaceViewId);
        SurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback cb : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            cb.surfaceCreated(holder);
        }
        settle();
    }

    /** Taps the view with this id on the top screen, or on a showing dialog that holds it. */
    public void click(int id) {
        View v = find(id);
        if (v == null) {
            throw new IllegalStateException("no view " + app.getResources().getResourceEntryName(id) + " on the screen");
        }
        v.performClick();
        settle();
    }

    /** The Back key is pressed and released on the top screen. */
    public void back() {
        top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        settle();
    }

    /** A finger goes down on the view (ACTION_DOWN) or comes up (ACTION_UP). */
    public void touch(View v, int action) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, 1, 1, 0);
        v.dispatchTouchEvent(event);
        event.recycle();
        settle();
    }

    /** The view with this id in the newest showing dialog that holds it, else on the top screen. */
    public View find(int id) {
        List<Dialog> dialogs = showingDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            View v = dialogs.get(i).findViewById(id);
            if (v != null) {
                return v;
            }
        }
        return top() == null ? null : top().findViewById(id);
    }

    public static List<Dialog> showingDialogs() {
        List<Dialog> showing = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing()) {
                showing.add(d);
            }
        }
        return showing;
    }

    /** Prints what a person sees now: the top screen, its open dialogs and a new toast. */
    public void print(String title) {
        out.println();
        out.println("=== " + title + " (" + (top() == null ? "app closed" : top().getClass().getSimpleName()) + ")");
        if (top() != null) {
            for (String line : ScreenPrinter.lines(top().getWindow().getDecorView())) {
                out.println("  " + line);
            }
        }
        for (Dialog d : showingDialogs()) {
            out.println("  --- dialog");
            for (String line : ScreenPrinter.lines(d)) {
                out.println("    " + line);
            }
        }
        if (ShadowToast.shownToastCount() > toastsSeen) {
            toastsSeen = ShadowToast.shownToastCount();
            out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        }
    }
}
