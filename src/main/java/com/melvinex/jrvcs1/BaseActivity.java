/*
 * Base class for the app's screens, which handles screen size, font scale, Bluetooth permissions
 * and shared helpers. In onCreate it works out the screen diagonal in inches and stores it in a
 * static field, which isTablet reads, and it locks phones to portrait. getResources forces the
 * default font scale. In onResume it points one shared WarningDialog at the current activity and,
 * on Android 12 and later, asks for three Bluetooth permissions unless the screen is
 * LicenseActivity or PasscodeActivity. If they are denied it sends the user to the app settings
 * page. Subclasses call the passcode helpers, the dialog builders and updateState.
 */
package com.melvinex.jrvcs1;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.garsalix.Utility.ReadStoreManager;
import com.elsalia.bt.SysgptCommand;
import com.elsalia.function.WarningDialog;

public class BaseActivity extends Activity {
    /**
     * One instance for the whole process. The first onCreate that finds it null creates it, and
     * every onResume points it at the current activity.
     */
    public static WarningDialog sDialog;
    /**
     * Always this activity. The passcode helpers use it as the context when they start
     * PasscodeActivity.
     */
    protected Activity mAct;
    /**
     * Diagonal in inches from the last onCreate of any subclass. It stays 0 until then, so
     * isTablet returns false before any activity has been created.
     */
    private static double sScreenInches;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The null check keeps a single dialog alive across all activities instead of one per
        // screen.
        if (null == sDialog) {
            sDialog = new WarningDialog();
        }
        mAct = this;

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        int iWidthPixels = metrics.widthPixels;
        int iHeightPixels = metrics.heightPixels;
        // densityDpi is the density bucket, not the measured xdpi/ydpi, so the diagonal is an
        // estimate.
        double denSity = metrics.densityDpi;

        // Pixels divided by dpi gives inches on each side. For example, 1536x2048 at 320 dpi gives
        // 4.8 and 6.4 inches, so the diagonal is sqrt(23.04 + 40.96) = 8.
        double dsquareWidth = Math.pow(iWidthPixels / denSity, 2);
        double dsquareHeight = Math.pow(iHeightPixels / denSity, 2);
        sScreenInches = Math.sqrt(dsquareWidth + dsquareHeight);
        if (!isTablet())
            // Phones are locked to portrait
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

    } // end onCreate

    @SuppressWarnings("ResultOfMethodCallIgnored")
    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        // Any system font scale other than 1, larger or smaller, resets the configuration. This
        // check runs on every getResources call, so the reset is applied again whenever the system
        // scale changes.
        if (res.getConfiguration().fontScale != 1) { // Non-default font size
            Configuration newConfig = new Configuration();
            // This implies font scale of 1, but keep in mind that
            // any accessibility settings you may have enabled will be disregarded.
            newConfig.setToDefaults();
            // Updates the returned Resources in place, so text sizes resolved from them afterwards
            // use scale 1.
            res.updateConfiguration(newConfig, res.getDisplayMetrics());
        }
        return res;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The request code used in onResume.
        if (requestCode == MainActivity.REQUEST_PERMISSION_STATE2) { // Bluetooth permissions
            // The result is treated as denied if any one of the three permissions was refused.
            if (grantResults.length > 1 &&
                    (grantResults[0] != PackageManager.PERMISSION_GRANTED
                            || grantResults[1] != PackageManager.PERMISSION_GRANTED
                            || grantResults[2] != PackageManager.PERMISSION_GRANTED)) {
                //That means this permission is fully denied by user, the user won't be asked again.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.BLUETOOTH_SCAN)
                        || !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.BLUETOOTH_ADVERTISE)
                        || !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.BLUETOOTH_CONNECT)) {

                    // Reached when the system will not show a rationale for at least one of the
                    // permissions. The user gets a toast and is then sent to the settings page.
                    Log.e("debug", "shouldShowRequestPermissionRationale fail2");
                    Toast.makeText(this, "Please enable permission \"Nearby devices\"", Toast.LENGTH_LONG).show();
                    openAppSettingsIntent();
                }
            }
        }
    }

    /**
     * Opens the system details page for this package so the user can grant the permissions by
     * hand. It then finishes this activity.
     */
    private void openAppSettingsIntent() {
        Intent appSettingsIntent = new Intent(
                android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", getPackageName(), null));

        // NEW_TASK starts the settings page in its own task. CLEAR_TOP is set along with it.
        appSettingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        startActivity(appSettingsIntent);
        finish();
    }

    /**
     * Synchronized on this activity. It repoints the shared dialog first, so dialogs shown during
     * the permission flow use this activity.
     */
    @Override
    public synchronized void onResume() {
        super.onResume();

        // Point the shared dialog at the current activity.
        sDialog.setActivity(this);

        // The license and passcode screens are skipped, so the Bluetooth prompt never covers them.
        if (!(this instanceof LicenseActivity || this instanceof PasscodeActivity)) {
            // These three Bluetooth permissions are only requested at runtime on Android 12 (API
            // S) and later.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // PERMISSION_GRANTED is 0 and a denial is -1, so the sum equals GRANTED only when
                // all three are granted. One denial gives -1 and triggers the request.
                if (checkSelfPermission(Manifest.permission.BLUETOOTH_SCAN)
                        + checkSelfPermission(Manifest.permission.BLUETOOTH_ADVERTISE)
                        + checkSelfPermission(Manifest.permission.BLUETOOTH_CONNECT)
                        != PackageManager.PERMISSION_GRANTED) {
                    // The answer comes back in onRequestPermissionsResult with this same request
                    // code.
                    requestPermissions(new String[]{
                                    Manifest.permission.BLUETOOTH_SCAN,
                                    Manifest.permission.BLUETOOTH_ADVERTISE,
                                    Manifest.permission.BLUETOOTH_CONNECT},
                            MainActivity.REQUEST_PERMISSION_STATE2);
                }
            }
        }
    }

    /**
     * Any diagonal above 6.9 inches counts as a tablet. The 8-inch example in onCreate is a
     * tablet, while 1080x1920 at 480 dpi gives about 4.6 inches and counts as a phone.
     */
    public static boolean isTablet() {
        // Use screen inches instead of pixels.
        return sScreenInches > 6.9;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Resets the font scale before the framework applies the new configuration.
        if (newConfig.fontScale != 1) {
            getResources();
        }
        super.onConfigurationChanged(newConfig);

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        // Records the new display size in the shared globals after every configuration change,
        // such as a rotation.
        GlobalParams.SCREEN_WIDTH = display.getWidth();
        GlobalParams.SCREEN_HEIGHT = display.getHeight();
    }

    /**
     * With no stored passcode, turns the passcode switch on and opens PasscodeActivity to create
     * one. Otherwise it asks for the existing passcode.
     */
    public void checkPasscode() {
        ReadStoreManager rManager = ReadStoreManager.getInstance(this);
        if (rManager.getPasscodeChar() == null) {
            rManager.setPasscodeSwitch(true);
            showNewPasscode(rManager);
        } else {
            runPasscoodeProcess();
        }
    }

    /**
     * Starts PasscodeActivity with type "new" through mAct.
     */
    private void showNewPasscode(ReadStoreManager rManager) {
        Intent it = new Intent();
        it.setClass(mAct, PasscodeActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("type", "new");
        it.putExtras(bundle);
        mAct.startActivity(it);
    }

    /**
     * Clears the global lock flag and then opens PasscodeActivity with type "input" and no
     * transition animation.
     */
    protected void runPasscoodeProcess() {
        GlobalParams.isLockStatus = false;
        // PasscodeActivity.sbPasscode is set right after the launch, so repeated calls do not
        // stack several passcode screens.
        if (!PasscodeActivity.sbPasscode) {
            Intent it = new Intent();
            it.setClass(mAct, PasscodeActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("type", "input");
            it.putExtras(bundle);
            it.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            mAct.startActivity(it);
            PasscodeActivity.sbPasscode = true;
        }
    }

    /**
     * Builds a centred, untitled, non-cancelable dialog from the given layout and returns it
     * without showing it. The caller wires the views and calls show().
     */
    protected Dialog showCustomDialog(int layout) {
        Dialog dialog = new Dialog(this);
        Window window = dialog.getWindow();

        // These attributes belong to this activity's window, not the dialog's, so the dimming is
        // applied to the activity.
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.dimAmount = 0.50f;
        getWindow().setAttributes(layoutParams);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setGravity(Gravity.CENTER);
        window.setBackgroundDrawable(new ColorDrawable());
        // requestFeature has to run before setContentView, so the title is removed before the
        // content is added.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflate = LayoutInflater.from(this);
        View v = inflate.inflate(layout, null);

        dialog.setContentView(v);
        dialog.setCancelable(false);
        return dialog;
    }

    /**
     * Shows a fixed passcode-mismatch notice with a single OK button that dismisses it. Back
     * cannot cancel it.
     */
    @SuppressLint("InflateParams")
    protected void showPasscodeMissmatchDialog() {

        final Dialog dialog = new Dialog(this);
        final Window window = dialog.getWindow();

        window.setGravity(Gravity.CENTER);
        window.setBackgroundDrawable(new ColorDrawable());
        window.requestFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflate = LayoutInflater.from(this);
        View v;
        // Picks the tablet or phone layout from the static screen-size check. Both layouts must
        // contain txtTitle and btnOK.
        if (isTablet()) {
            v = inflate.inflate(R.layout.dialog_passcode_missmatch, null);
        } else {
            v = inflate.inflate(R.layout.dialog_passcode_missmatch_phone, null);
        }

        dialog.setContentView(v);
        dialog.setCancelable(false);

        AssetManager am = getAssets();
        String fontPath = "fonts/Bariol.ttf";
        // The font is loaded from assets again on every call.
        Typeface typeface = Typeface.createFromAsset(am, fontPath);

        TextView txtTitle = (TextView) dialog.findViewById(R.id.txtTitle);
        txtTitle.setTypeface(typeface);

        Button btnOK = (Button) dialog.findViewById(R.id.btnOK);
        btnOK.setTypeface(typeface);
        btnOK.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Returns an unshown AlertDialog.Builder, so the caller must call create() or show(). The
     * dialog is not cancelable, so only the given buttons or the key listener can close it.
     */
    protected AlertDialog.Builder showDefaultDialogWithKeyBack(int resIcon, String title, String import_msg, String yes_btn,
                                                   DialogInterface.OnClickListener listenerPositive, String no_btn,
                                                   DialogInterface.OnClickListener listenerNegative,
                                                   DialogInterface.OnKeyListener listenerKey) {

        AlertDialog.Builder dialog = new AlertDialog.Builder(this).setTitle(title).setMessage(import_msg);

        // Resource IDs are positive, so 0 or below means no icon.
        if (resIcon > 0) {
            dialog.setIcon(resIcon);
        }

        // Each button is added only when its listener is non-null. A null listener drops the
        // button and ignores its label.
        if (listenerPositive != null) {
            dialog.setPositiveButton(yes_btn, listenerPositive);
        }

        if (listenerNegative != null) {
            dialog.setNegativeButton(no_btn, listenerNegative);
        }

        if (listenerKey != null) {
            dialog.setOnKeyListener(listenerKey);
        }

        dialog.setCancelable(false);

        return dialog;
    }

    // Request the current device state
    @SuppressLint("InflateParams")
    public static void updateState() {
        // getInstance may return null, and then no state request is sent.
        SysgptCommand btCommand = SysgptCommand.getInstance();
        if (btCommand != null) {
            btCommand.getDeviceState();
        }
    }
}
