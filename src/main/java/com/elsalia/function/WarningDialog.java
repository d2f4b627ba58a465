/*
 * Builds and tracks modal alert dialogs for one activity, keeping each in its own field (or in one
 * slot of an eight-entry array), so that a second show call while a dialog is open does nothing.
 * Every dialog comes from one of the two showAlertDialog builders, which inflate a shared alert
 * layout, apply a bundled font and make the dialog non-cancelable, so its dismiss button is the
 * only way for the user to close it. Many dismiss handlers send SysgptCommand.OverCurentPowerOff
 * with a byte tied to that dialog, while the close methods dismiss and clear the field without
 * sending anything. setActivity must be called before any show method, because the builders use
 * mAct for assets, inflation and the Dialog context.
 */
package com.elsalia.function;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.melvinex.jrvcs1.BaseActivity;
import com.melvinex.jrvcs1.MainActivity;
import com.melvinex.jrvcs1.R;
import com.elsalia.bt.SysgptCommand;

public class WarningDialog {
    /**
     * One slot per index passed to showInputAlertDialog, so up to eight input alerts can be open
     * at once; an index outside 0..7 throws ArrayIndexOutOfBoundsException at the first array
     * access, before any dialog is built.
     */
    private Dialog[] mInputAlertDialog = new Dialog[8];
    private BaseActivity mAct;
    /**
     * Each Dialog field doubles as an open flag: non-null means shown and not yet dismissed
     * through this class; show methods return early while it is set, and dismiss handlers and
     * close methods reset it to null.
     */
    private Dialog mConnectDialog;
    private Dialog mServerDisconnectDialog;
    private Dialog mLowPowerDialog;
    private Dialog mGeneratorDialog;
    private Dialog mGeneratorHourDialog;
    private Dialog mGeneratorFaultDialog;
    private Dialog mGeneratorFaultDialog2;
    private Dialog mBcmConnectDialog;
    private Dialog mWaterAlertDialog;
    private Dialog mMotorAlertDialog;
    private Dialog mMotorStopDialog;
    private Dialog mSystemBusyDialog;
    private Dialog mSystemOverDialog;
    private Dialog mAutoGenerator;
    private Dialog mAutoGeneratorWarningDialog;
    private Dialog mAutoGeneratorError;

    /**
     * Holds the last index given to showInputAlertDialog; click handlers read the index from the
     * button tag instead, so an already open dialog still clears its own slot after a later call
     * overwrites this field.
     */
    private int mTmpNumber;
    /**
     * Byte sent by the motor over-current dismiss handler; showMotorOverDialog(byte) sets it to 1
     * and showMotorSlideOverDialog sets it to 2, and it is read at click time, so a later call
     * changes what an already open dialog sends.
     */
    private byte mbyState;
    /**
     * Value from the latest showNotConnectWarningDialog call; the dismiss handler reads it when
     * clicked, not when the dialog was built.
     */
    private boolean mbFirst;

    public void setActivity(BaseActivity activity) {
        this.mAct = activity;
    }

    public void showNotConnectWarningDialog(boolean bFirst) {
        // Assigned before the early return, so a repeat call while the dialog is open still
        // changes whether dismissing it runs checkPasscode.
        mbFirst = bFirst;
        if (mConnectDialog != null) return;
        mConnectDialog = showAlertDialog(R.string.NoBCMSelected, true);
        Button btnDismiss = (Button) mConnectDialog.findViewById(R.id.btnDismiss);

        btnDismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The isShowing guard means dismissal, clearing the field and the passcode check
                // happen only for a dialog that is still visible.
                if (mConnectDialog != null && mConnectDialog.isShowing()) {
                    mConnectDialog.dismiss();
                    mConnectDialog = null;
                    if (mbFirst) {
                        mAct.checkPasscode();
                    }
                }
            }
        });
        mConnectDialog.show();
    }

    public void showServerDisconnectDialog() {
        if (mServerDisconnectDialog != null) return;
        mServerDisconnectDialog = showAlertDialog(R.string.DCDisconnect, true);
        Button btnDismiss = (Button) mServerDisconnectDialog.findViewById(R.id.btnDismiss);

        btnDismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mServerDisconnectDialog != null &&
                        mServerDisconnectDialog.isShowing()) {
                    mServerDisconnectDialog.dismiss();
                    mServerDisconnectDialog = null;
                    // Dismissing this dialog ends the whole process through System.exit(0), so
                    // nothing after it runs.
                    System.exit(0);
                }
            }
        });
        mServerDisconnectDialog.show();
    }

    public void showPowerWarningDialog() {
        if (mLowPowerDialog != null) return;
        mLowPowerDialog = showAlertDialog(R.string.BatteryVoltageTooLow, true);
        Button btnDismiss = (Button) mLowPowerDialog.findViewById(R.id.btnDismiss);

        btnDismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mLowPowerDialog != null && mLowPowerDialog.isShowing()) {
                    // Command byte 8 is sent first, and only while the dialog is still showing;
                    // the field is cleared after the dismiss.
                    SysgptCommand.getInstance().OverCurentPowerOff((byte) 8);
                    mLowPowerDialog.dismiss();
                    mLowPowerDialog = null;
                }
            }
        });
        mLowPowerDialog.show();
    }

    /**
     * Dismisses without sending any power-off command, so a caller closing the warning
     * programmatically decides on its own whether to send one.
     */
    public void closePowerWarningDialog() {
        if (mLowPowerDialog != null) {
            mLowPowerDialog.dismiss();
            mLowPowerDialog = null;
        }
    }

    public void showGeneratorDialog() {
        if (mGeneratorDialog != null) return;

        // The cast throws ClassCastException when mAct is a BaseActivity other than MainActivity;
        // the catch swallows it so the dialog still appears. A null mAct only skips the stop call,
        // but the builder below still needs mAct for its assets.
        try {
            MainActivity mainActivity = (MainActivity) mAct;
            if (mainActivity != null) {
                mainActivity.stopGeneratorControl();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Passing false hides the warning text line; on dismiss this dialog sends command byte 6.
        mGeneratorDialog = showAlertDialog(R.string.CheckGenerator, false);
        Button btnDismiss = (Button) mGeneratorDialog.findViewById(R.id.btnDismiss);

        btnDismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SysgptCommand.getInstance().OverCurentPowerOff((byte) 6);
                mGeneratorDialog.dismiss();
                mGeneratorDialog = null;
            }
        });
        mGeneratorDialog.show();
    }

    public void closeGeneratorDialog() {
        if (mGeneratorDialog != null) {
            mGeneratorDialog.dismiss();
            mGeneratorDialog = null;
        }
    }

    public void showGeneratorHourMeterDialog() {
        if (mGeneratorHourDialog != null) return;
        // Same generator stop as showGeneratorDialog, except any exception here, including a
        // failed cast, is ignored without being printed.
        try {
            MainActivity mainActivity = (MainActivity) mAct;
            if (mainActivity != null) {
                mainActivity.stopGeneratorControl();
            }
        } catch (Exception e) {
        }

        mGeneratorHourDialog = showAlertDialog(R.string.CheckHourlyMeterInput, false);
        Button btnDismiss = (Button) mGeneratorHourDialog.findViewById(R.id.btnDismiss);

        btnDismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Command byte 5 is sent before the dialog is dismissed and its field cleared.
                SysgptCommand.getInstance().OverCurentPowerOff((byte) 5);
                mGeneratorHourDialog.dismiss();
                mGeneratorHourDialog = null;
            }
        });
        mGeneratorHourDialog.show();
    }

    public void closeGeneratorHourMeterDialog() {
        if (mGeneratorHourDialog != null) {
            mGeneratorHourDialog.dismiss();
            mGeneratorHourDialog = null;
        }
    }

    /**
     * resource is a string resource id used as the title; dismiss sends command byte 7.
     */
    public void showGeneratorFaultDialog(int resource) {
        if (mGeneratorFaultDialog != null) return;
        mGeneratorFaultDialog = showAlertDialog(resource, true);
        Button btnDismiss = (Button) mGeneratorFaultDialog.findViewById(R.id.btnDismiss);

        btnDismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SysgptCommand.getInstance().OverCurentPowerOff((byte) 7);
                mGeneratorFaultDialog.dismiss();
                mGeneratorFaultDialog = null;
            }
        });
        mGeneratorFaultDialog.show();
    }

    public void closeGeneratorFaultDialog() {
        if (mGeneratorFaultDialog != null) {
            mGeneratorFaultDialog.dismiss();
            mGeneratorFaultDialog = null;
        }
    }

    /**
     * Shares mGeneratorFaultDialog2 with showGeneratorFaultDialog3, so only one of the two can be
     * open at a time; this variant's dismiss sends no command.
     */
    public void showGeneratorFaultDialog2(int resource) {
        if (mGeneratorFaultDialog2 != null) return;
        mGeneratorFaultDialog2 = showAlertDialog(resource, true);
        Button btnDismiss = (Button) mGeneratorFaultDialog2.findViewById(R.id.btnDismiss);

        btnDismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mGeneratorFaultDialog2.dismiss();
                mGeneratorFaultDialog2 = null;
            }
        });
        mGeneratorFaultDialog2.show();
    }

    public void showGeneratorFaultDialog3(int button) {
        if (mAct == null) return;
        if (mGeneratorFaultDialog2 != null) return;
        // Formatted with the default locale, e.g. button 12 gives the title "Error Code = 12",
        // which is passed to the String builder rather than the resource-id one.
        String str = String.format("Error Code = %d", button);
        mGeneratorFaultDialog2 = showAlertDialog(str, true);
        Button btnDismiss = (Button) mGeneratorFaultDialog2.findViewById(R.id.btnDismiss);

        btnDismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike showGeneratorFaultDialog2, which also uses this field, dismissing this
                // variant sends command byte 7.
                SysgptCommand.getInstance().OverCurentPowerOff((byte) 7);
                mGeneratorFaultDialog2.dismiss();
                mGeneratorFaultDialog2 = null;
            }
        });
        mGeneratorFaultDialog2.show();
    }

    public void closeGeneratorFaultDialog2() {
        if (mGeneratorFaultDialog2 != null) {
            mGeneratorFaultDialog2.dismiss();
            mGeneratorFaultDialog2 = null;
        }
    }

    public void showBcmNotConnectDialog() {
        if (mBcmConnectDialog != null) return;
        // Dismissing this dialog only clears the field; no command is sent.
        mBcmConnectDialog = showAlertDialog(R.string.BCMnotConnected, true);
        Button btnDismiss = (Button) mBcmConnectDialog.findViewById(R.id.btnDismiss);

        btnDismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBcmConnectDialog.dismiss();
                mBcmConnectDialog = null;
            }
        });
        mBcmConnectDialog.show();
    }

    public void showWaterHeaterDialog() {
        if (mWaterAlertDialog != null) return;

        mWaterAlertDialog = showAlertDialog(R.string.CheckWaterHeater, false);
        Button btnDismiss = (Button) mWaterAlertDialog.findViewById(R.id.btnDismiss);

        btnDismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The handler runs in this order: dismiss, send command byte 3, give the
                // activity's water heater button its hover background if the current layout has
                // one, pause, then reset the static heater type and refresh the state.
                mWaterAlertDialog.dismiss();
                mWaterAlertDialog = null;

                SysgptCommand.getInstance().OverCurentPowerOff((byte) 3);
                Button btnWaterHeater = (Button) mAct.findViewById(R.id.btnWaterHeater);
                if (btnWaterHeater != null) {
                    btnWaterHeater.setBackgroundResource(R.drawable.btn_black_bk_hover);
                }

                try {
                    // Blocks the calling thread, which is the UI thread for a click, for 100 ms
                    // before the static state update.
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                MainActivity.snHeaterType = 0;
                MainActivity.updateState();
            }
        });
        mWaterAlertDialog.show();
    }

    public void closeWaterHeaterDialog() {
        if (mWaterAlertDialog != null) {
            mWaterAlertDialog.dismiss();
            mWaterAlertDialog = null;
        }
    }

    /**
     * Maps motor 0 to function 10 and motor 1 to function 11; any other value leaves resource at
     * 0, so function 0 is looked up instead.
     */
    public void showMotorOverDialog(byte byMotor) {
        int resource = 0;
        switch (byMotor) {
            case 0:
                resource = 10;
                break;
            case 1:
                resource = 11;
                break;
        }

        Function function = SysgptSetup.getFunction(resource);
        // Set before the null check, so mbyState becomes 1 even when no function is found and no
        // dialog is shown.
        mbyState = 1;

        if (function != null) {
            showMotorOverDialog(function.getName());
        }
    }

    /**
     * Maps motors 2..8 to function ids, e.g. 2 to 32, 3 to 31 and 4 to 13; unlisted values look up
     * function 0, and mbyState still becomes 2.
     */
    public void showMotorSlideOverDialog(byte byMotor) {
        int resource = 0;
        switch (byMotor) {
            case 2:
                resource = 32;
                break;
            case 3:
                resource = 31;
                break;
            case 4:
                resource = 13;
                break;
            case 5:
                resource = 14;
                break;
            case 6:
                resource = 15;
                break;
            case 7:
                resource = 16;
                break;
            case 8:
                resource = 17;
                break;
        }

        Function function = SysgptSetup.getFunction(resource);
        mbyState = 2;

        if (function != null) {
            showMotorOverDialog(function.getName());
        }
    }

    /**
     * Dismissing sends no power-off byte; instead it asks SysgptCommand for the device state after
     * clearing the field.
     */
    public void showSystemOverCurrentDialog() {
        if (mSystemOverDialog != null) return;
        mSystemOverDialog = showAlertDialog(R.string.SystemOverCurrent, true);
        Button btnDismiss = (Button) mSystemOverDialog.findViewById(R.id.btnDismiss);

        btnDismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSystemOverDialog.dismiss();
                mSystemOverDialog = null;

                // The device state is requested only after the field is cleared, so a new
                // over-current report arriving from it can open this dialog again.
                SysgptCommand.getInstance().getDeviceState();
            }
        });
        mSystemOverDialog.show();
    }

    /**
     * The dialog is built with the water heater text, but the title is replaced at once with the
     * name, a CRLF and the over-current string, e.g. name "Pump" gives a first line "Pump" and the
     * over-current text below it.
     */
    public void showMotorOverDialog(String name) {
        if (mMotorAlertDialog != null) return;
        mMotorAlertDialog = showAlertDialog(R.string.CheckWaterHeater, false);

        String str = name + "\r\n" + mAct.getResources().getString(R.string.OverCurrent);
        TextView txtTitle = (TextView) mMotorAlertDialog.findViewById(R.id.txtTitle);
        txtTitle.setText(str);

        Button btnDismiss = (Button) mMotorAlertDialog.findViewById(R.id.btnDismiss);

        btnDismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends mbyState as it is at click time: 1 after the motor variant ran, 2 after
                // the slide variant, or 0 if neither has ever run.
                SysgptCommand.getInstance().OverCurentPowerOff(mbyState);
                mMotorAlertDialog.dismiss();
                mMotorAlertDialog = null;
            }
        });
        mMotorAlertDialog.show();
    }

    public void closeMotorOverDialog() {
        if (mMotorAlertDialog != null) {
            mMotorAlertDialog.dismiss();
            mMotorAlertDialog = null;
        }
    }

    public void showMotorStopDialog() {
        if (mMotorStopDialog != null) return;
        mMotorStopDialog = showAlertDialog(R.string.MotorStop, true);
        Button btnDismiss = (Button) mMotorStopDialog.findViewById(R.id.btnDismiss);

        btnDismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMotorStopDialog.dismiss();
                mMotorStopDialog = null;
                // Here the dialog is dismissed and cleared before command byte 4 is sent.
                SysgptCommand.getInstance().OverCurentPowerOff((byte) 4);
            }
        });
        mMotorStopDialog.show();
    }

    public void closeMotorStopDialog() {
        if (mMotorStopDialog != null) {
            mMotorStopDialog.dismiss();
            mMotorStopDialog = null;
        }
    }

    public void showSystemBusyDialog() {
        if (mSystemBusyDialog != null) return;
        // The warning line is hidden, and dismissing only clears the field without sending any
        // command.
        mSystemBusyDialog = showAlertDialog(R.string.SystemBusy, false);
        Button btnDismiss = (Button) mSystemBusyDialog.findViewById(R.id.btnDismiss);

        btnDismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSystemBusyDialog.dismiss();
                mSystemBusyDialog = null;
            }
        });
        mSystemBusyDialog.show();
    }

    /**
     * phone is the slot index, 0..7, and str is the title text; one dialog may be open per slot.
     */
    public void showInputAlertDialog(int phone, String str) {
        if (mAct == null) return;
        if (mInputAlertDialog[phone] != null) return;
        mTmpNumber = phone;
        mInputAlertDialog[mTmpNumber] = showAlertDialog(str, true);
        Button btnDismiss = (Button) mInputAlertDialog[mTmpNumber].findViewById(R.id.btnDismiss);

        // The tag carries the slot index into the listener, so each dialog clears its own slot no
        // matter what mTmpNumber holds at click time.
        btnDismiss.setTag(Integer.valueOf(mTmpNumber));
        btnDismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Integer phone = (Integer) v.getTag();
                mInputAlertDialog[phone].dismiss();
                mInputAlertDialog[phone] = null;
                // The slot index is offset by 32 and cast to a byte, e.g. slot 3 sends 35, and
                // slots 0..7 send 32..39.
                SysgptCommand.getInstance().OverCurentPowerOff((byte) (phone + 32));
            }
        });
        mInputAlertDialog[mTmpNumber].show();
    }

    /**
     * Does nothing for an empty slot; an index outside 0..7 throws.
     */
    public void closeInputAlertDialog(int i) {
        if (mInputAlertDialog[i] != null) {
            mInputAlertDialog[i].dismiss();
            mInputAlertDialog[i] = null;
        }
    }

    public void showAutoGeneratorDialog() {
        if (mAct == null) return;
        if (mAutoGenerator != null) return;
        mAutoGenerator = showAlertDialog(R.string.AutoGenStart, true);
        Button btnDismiss = (Button) mAutoGenerator.findViewById(R.id.btnDismiss);

        btnDismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAutoGenerator.dismiss();
                mAutoGenerator = null;
                // Dismissed and cleared first, then command byte 10 is sent.
                SysgptCommand.getInstance().OverCurentPowerOff((byte) 10);
            }
        });
        mAutoGenerator.show();
    }

    public void closeAutoGeneratorDialog() {
        if (mAutoGenerator != null) {
            mAutoGenerator.dismiss();
            mAutoGenerator = null;
        }
    }

    public void showAutoGeneratorWarningDialog() {
        if (mAct == null) return;
        if (mAutoGeneratorWarningDialog != null) return;

        // Dismissing this warning only clears the field; no command is sent.
        mAutoGeneratorWarningDialog = showAlertDialog(R.string.AutoGeneratorWarning, false);
        Button btnDismiss = (Button) mAutoGeneratorWarningDialog.findViewById(R.id.btnDismiss);

        btnDismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAutoGeneratorWarningDialog.dismiss();
                mAutoGeneratorWarningDialog = null;
            }
        });
        mAutoGeneratorWarningDialog.show();
    }

    /**
     * Shows the same generator-check text as showGeneratorDialog but uses its own field and sends
     * byte 11, so both dialogs can be open at the same time.
     */
    public void showAutoGeneratorErrorDialog() {
        if (mAutoGeneratorError != null) return;

        try {
            MainActivity mainActivity = (MainActivity) mAct;
            if (mainActivity != null) {
                mainActivity.stopGeneratorControl();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        mAutoGeneratorError = showAlertDialog(R.string.CheckGenerator, false);
        Button btnDismiss = (Button) mAutoGeneratorError.findViewById(R.id.btnDismiss);

        btnDismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SysgptCommand.getInstance().OverCurentPowerOff((byte) 11);
                mAutoGeneratorError.dismiss();
                mAutoGeneratorError = null;
            }
        });
        mAutoGeneratorError.show();
    }

    public void closeAutoGeneratorErrorDialog() {
        if (mAutoGeneratorError != null) {
            mAutoGeneratorError.dismiss();
            mAutoGeneratorError = null;
        }
    }

    /**
     * Builds but does not show the dialog; callers look up btnDismiss, attach their listener and
     * then call show. requestFeature is called before setContentView because Android rejects
     * window feature requests made after content is set.
     */
    @SuppressLint("InflateParams")
    public Dialog showAlertDialog(int resource, boolean bWarning) {
        // The font is loaded from assets again on every build and applied to the title, the
        // warning line and the button.
        Typeface typeface = Typeface.createFromAsset(mAct.getAssets(), "fonts/Bariol.ttf");

        Dialog dialog = new Dialog(mAct);
        Window window = dialog.getWindow();

        window.setGravity(Gravity.CENTER);
        window.requestFeature(Window.FEATURE_NO_TITLE);
        // An empty ColorDrawable draws nothing, so only the inflated layout's own background is
        // visible around the text.
        window.setBackgroundDrawable(new ColorDrawable());
        window.requestFeature(Window.FEATURE_NO_TITLE);

        // Inflated with no parent, because the Dialog becomes the view's container; this is why
        // the InflateParams lint warning is suppressed.
        View view = LayoutInflater.from(mAct).inflate(R.layout.dialog_alert, null);
        dialog.setContentView(view);

        TextView txtTitle = (TextView) view.findViewById(R.id.txtTitle);
        txtTitle.setTypeface(typeface);
        txtTitle.setText(resource);

        TextView txtWarning = (TextView) view.findViewById(R.id.txtWarning);
        txtWarning.setTypeface(typeface);
        // When bWarning is false the warning line is set to GONE, so it takes no space in the
        // layout.
        if (!bWarning) {
            txtWarning.setVisibility(View.GONE);
        }

        Button btnDismiss = (Button) view.findViewById(R.id.btnDismiss);
        btnDismiss.setTypeface(typeface);

        // With both flags false, neither the back key nor a touch outside closes the dialog, so
        // the tracking field is cleared only by the button handler or a close method.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }

    @SuppressLint("InflateParams")
    public Dialog showAlertDialog(String str, boolean bWarning) {
        Typeface typeface = Typeface.createFromAsset(mAct.getAssets(), "fonts/Bariol.ttf");

        Dialog dialog = new Dialog(mAct);
        Window window = dialog.getWindow();

        window.setGravity(Gravity.CENTER);
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setBackgroundDrawable(new ColorDrawable());
        window.requestFeature(Window.FEATURE_NO_TITLE);

        View view = LayoutInflater.from(mAct).inflate(R.layout.dialog_alert, null);
        dialog.setContentView(view);

        TextView txtTitle = (TextView) view.findViewById(R.id.txtTitle);
        txtTitle.setTypeface(typeface);
        txtTitle.setText(str);

        TextView txtWarning = (TextView) view.findViewById(R.id.txtWarning);
        txtWarning.setTypeface(typeface);
        if (!bWarning) {
            txtWarning.setVisibility(View.GONE);
        }

        Button btnDismiss = (Button) view.findViewById(R.id.btnDismiss);
        btnDismiss.setTypeface(typeface);

        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }
}
