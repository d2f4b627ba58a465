/*
 * Runs the main control screen for a Bluetooth-connected controller. It finds a paired device
 * whose name contains PAIR_DC_ID and connects to it through mRC, using progress and retry dialogs.
 * Switch and generator commands go out through the shared SysgptCommand instance. Which controls
 * are visible comes from SysgptSetup settings, refreshed on each resume and through the public
 * update methods. Held generator buttons repeat their command every 700 ms through runnables on
 * mHandler until release, and connection retries run as runConnect on the same handler, each
 * launching a ConnectThread. Static fields keep state across instances, and onCreate must wire mRC
 * and mCommand before onResume re-registers their listeners.
 */
package com.melvinex.jrvcs1;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v4.app.ActivityCompat;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garsalix.Utility.ViewAdjuster;
import com.elsalia.adapter.DCListAdapter;
import com.elsalia.adapter.FunctionAdapter;
import com.elsalia.bt.RemoteControl;
import com.elsalia.bt.RemoteListener;
import com.elsalia.bt.SysgptCommand;
import com.elsalia.function.Function;
import com.elsalia.function.SysgptSetup;
import com.elsalia.listener.MainSysgptCommandListener;

import java.util.ArrayList;
import java.util.Set;

public class MainActivity extends BaseActivity {

    /**
     * Set to the newest instance in onCreate and not cleared anywhere in this class, so it refers
     * to the most recently created screen.
     */
    public static MainActivity sThis;

    public static final int REQUEST_PERMISSION_STATE2 = 11;
    /**
     * Request code passed with the phone-state and location permission prompt in onCreate.
     */
    private static final int REQUEST_PERMISSION_STATE = 10;
    /**
     * Substring that a paired device's name must contain to be considered in connectPairDevice.
     */
    public static final String PAIR_DC_ID = "JENSENDC";

    /**
     * Auto-generator toggle, flipped by the auto button and sent with AutoGenerator on each click.
     */
    public boolean mbGeneratorAuto;

    /**
     * Counts connection attempts made by runConnect; when it reaches 3, a Retry button replaces
     * further automatic attempts. Reset to 0 on a successful connection or when the user dismisses
     * the progress dialog.
     */
    private static int sRetryCount = 0;
    /**
     * True only until the first onCreate in the process, so the passcode check runs once per
     * process rather than on each recreation of the screen.
     */
    private static boolean sbFirst = true;
    /**
     * True in normal use. A launch intent with a non-null testUI extra sets it false, which keeps
     * hidden controls visible and skips enabling Bluetooth and auto-connecting in onResume. Being
     * static, it stays false for the rest of the process.
     */
    private static boolean sAllUIOff = true;
    /**
     * Current water heater selection, 0 when off. WaterHeaterClick, updateWaterState and the
     * heater button's off branch write it, and the button label follows it for values 1 to 3.
     */
    public static int snHeaterType;
    /**
     * When true, onResume opens the power-off dialog; runPowerOff clears it after showing the
     * dialog.
     */
    public static boolean sbPowerOff = false;
    /**
     * When set, the next getRetryTime call returns 100 ms instead of a random delay and clears the
     * flag.
     */
    static boolean skipOnce = false;

    private RemoteControl mRC;
    private SysgptCommand mCommand;
    private ArrayList<Function> mlstFun;
    private FunctionAdapter mAdapter;
    private ListView mListView;
    private TextView mtxtDebugIn;
    private TextView mtxtDebugOut;
    private Button mbtnGeneratorPrime;
    private Button mbtnGenerator;
    /**
     * Command byte sent when the generator button is pressed, kept so the release message repeats
     * the same command even if mbGenerator changes during the hold.
     */
    private byte mTouchState;
    private boolean mbGeneratorPrime;
    /**
     * Generator state captured at press time. runGenerator uses it so repeats keep sending the
     * pressed command, and generatorStateChange compares against it to detect a flip.
     */
    private boolean mbOldGenerator;
    /**
     * Generator state as last set by generatorStateChange; true selects GENERATOR_START for the
     * next press.
     */
    private boolean mbGenerator = true;
    /**
     * True while the generator button is held; runGenerator stops reposting itself once this is
     * false.
     */
    private boolean mbGeneratorStart;
    /**
     * True while the prime button is held; runPrime stops reposting itself once this is false.
     */
    private boolean mbPrimeStart;
    public boolean mbLowBattery = false;
    private boolean mbDisLowBattery = false;
    /**
     * Guards the prime button so a second ACTION_DOWN before release cannot start a second
     * runPrime chain.
     */
    private boolean mbAction = false;

    private ConnectThread mConnectThread;
    private Dialog mAlertDialog;
    private Dialog mDialog;
    private Dialog mWaterDialog;
    /**
     * Connection progress dialog; null means none is open, and showConnectDialog relies on that to
     * avoid stacking a second one.
     */
    private Dialog mDialogProgressConnect;
    /**
     * Paired devices kept by the PAIR_DC_ID filter in connectPairDevice; the chooser's row index
     * maps directly into this list.
     */
    private ArrayList<BluetoothDevice> mlstDevice;
    /**
     * Non-null once the device chooser has been created; connectPairDevice returns early while it
     * is set, so the chooser is built only once.
     */
    private Dialog mDlgListDC;
    /**
     * Created on the UI thread in onCreate, so every runnable posted to it (button repeats and
     * connection retries) runs on the UI thread.
     */
    private Handler mHandler;

    private int mDebugCount = 0;
    /**
     * Set when the user dismisses the connection dialog. While true, disconnect and failure
     * callbacks schedule no further attempt; onResume clears it.
     */
    private boolean mbDisConnect = false;
    /**
     * Set by generatorStateChange when the reported state differs from the state at press. It
     * makes the next release skip its release message and is cleared on that release.
     */
    private boolean mbChangegeneratorState;
    private boolean mbUIEnable;

    private MainSysgptCommandListener mCommandListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Picks the tablet or phone layout. Only the font loops and btnGeneratorAuto are
        // null-checked later, so every other id looked up in this class must exist in both
        // layouts.
        if(isTablet())
            setContentView(R.layout.activity_tablet_main);
        else
            setContentView(R.layout.activity_phone_main);

        sThis = this;

        mHandler = new Handler();
        mListView = (ListView) findViewById(R.id.listitem);
        mbtnGeneratorPrime = (Button)findViewById(R.id.btnGeneratorPrime);
        mbtnGenerator = (Button)findViewById(R.id.btnGenerator);
        mtxtDebugIn = (TextView) findViewById(R.id.txtDebugIn);
        mtxtDebugOut = (TextView) findViewById(R.id.txtDebugOut);
        // Touch handlers attached here use mCommand, which is assigned a few lines later; this
        // works only because they run on later user input.
        buttonInit();
        SysgptSetup.init(this);
        mRC = RemoteControl.getInstance();

        // Register the listener before init so connection events are not missed.
        mRC.setListener(mRCListener);
        boolean bRet  = mRC.init(this);
        // Calling finish() inside onCreate skips onStart and onResume, so the command objects and
        // adapter left unassigned below are never used in that case.
        if(!bRet) {
            finish();
            return;
        }

        // Cross-links mRC and the shared SysgptCommand and attaches the listener that holds this
        // activity. All links must exist before onResume attempts a connection.
        mCommandListener = new MainSysgptCommandListener();
        mCommandListener.setActivity(this);
        mCommand = SysgptCommand.getInstance();
        mCommand.setControl(mRC);
        mCommand.setListener(mCommandListener);
        mRC.setCommand(mCommand);
        mCommand.setDebug(this, mtxtDebugOut, mtxtDebugIn);
        mRC.setDebug(mtxtDebugOut);

        // Debug text views start hidden; initDebugControl lets ten presses reveal them.
        mtxtDebugIn.setVisibility(View.GONE);
        mtxtDebugOut.setVisibility(View.GONE);

        mAdapter = new FunctionAdapter(this, mCommand);

        initDebugControl();
        // Rescales the views found above to the measured screen size before the menu handlers are
        // attached.
        resetViewChild();
        initialMenu();

        if(sbFirst) {
            checkPasscode();
        }
        sbFirst = false;

        // Any non-null testUI value switches the screen into the mode where controls are never
        // hidden.
        Intent intent = getIntent();
        if(intent != null) {
            String strDebugUI = intent.getStringExtra("testUI");
            if(strDebugUI != null) {
                sAllUIOff = false;
            }
        }
        // Phone-state and fine-location permissions are requested together if either is missing.
        // The answer arrives asynchronously, so onResume may run before the user responds.
        int permission = ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
        int permission2 =  ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        if (permission != PackageManager.PERMISSION_GRANTED || permission2 != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            String[] strPermission = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION};
            ActivityCompat.requestPermissions(this, strPermission, REQUEST_PERMISSION_STATE);
        }
    }

    @Override
    public synchronized void onResume() {
        super.onResume();
        // A power-off requested through sbPowerOff is shown as soon as the screen resumes.
        if (sbPowerOff) {
            runPowerOff();
        }
        SysgptSetup.init(this);
        // Re-arms the automatic reconnects that a dismissed progress dialog had stopped.
        mbDisConnect = false;

        // Register the listeners again; another screen may have replaced them.
        mRC.setListener(mRCListener);
        mCommand.setListener(mCommandListener);


        // Order matters here. updateFuncationSetting sets the tank layouts to visible or
        // invisible, and DisplayButtonUI then sets the same layouts to GONE or VISIBLE, so its
        // result is the one shown.
        initFuncationList();
        updateFuncationSetting();

        if(!isTablet()) {
            // Only the phone layout has the home and control tabs; this restores the tab last
            // chosen via GlobalParams.flagBackPage.
            controlHomeAndControlListView();
        }
        DisplayButtonUI();

        int pCheck = 0;
        // On API 31 and up, checkSelfPermission returns 0 when granted and -1 when denied, so the
        // sum is 0 only when all three Bluetooth permissions are granted. For example, if only
        // scan is denied the sum is -1 and the method returns before touching Bluetooth.
        if (Build.VERSION.SDK_INT >= 31) {
            pCheck =  checkSelfPermission(Manifest.permission.BLUETOOTH_SCAN);
            pCheck +=  checkSelfPermission(Manifest.permission.BLUETOOTH_ADVERTISE);
            pCheck +=  checkSelfPermission(Manifest.permission.BLUETOOTH_CONNECT);
            if (pCheck != 0) return;
        }


        // Bluetooth is switched on only in normal mode; testUI mode never enables it here.
        if (sAllUIOff) {
            mRC.EnableBT();
        }
        if(mRC.isConnected()) {
            return;
        }

        // Auto-connect is skipped while the passcode screen is active
        // (PasscodeActivity.sbPasscode) or in testUI mode.
        if(!mRC.isConnected() && !PasscodeActivity.sbPasscode && sAllUIOff) {
            connectPairDevice();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        PowerManager pM = (PowerManager)getSystemService(Context.POWER_SERVICE);
        boolean isScreenOn;
        isScreenOn = pM.isScreenOn();
        // Only a pause caused by the screen turning off starts the passcode process and marks the
        // app as locked; moving to another activity does not.
        if(!isScreenOn) {
            runPasscoodeProcess();
            GlobalParams.isLockStatus = true;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed, so this screen cannot be closed with it; leaving goes through
        // the power button's confirmation dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK) return true;
        return super.onKeyDown(keyCode, event);
    }

    public boolean isLowBattery() {
        return mbLowBattery;
    }

    public void setLowBatteryWarning(boolean bDisable) {
        mbDisLowBattery = bDisable;
    }

    public boolean isMotorRunning() {
        return mbDisLowBattery;
    }

    /**
     * Redraws the list from the adapter's current data without reloading settings;
     * initFuncationList is the one that reloads.
     */
    public void updateFunctionList() {
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Replaces the adapter's data with the functions enabled in settings and reattaches the
     * adapter, so each call rebuilds the list from SysgptSetup.
     */
    private void initFuncationList() {
        mlstFun = SysgptSetup.getFunctionOnSetting();
        mAdapter.setFunction(mlstFun);
        mListView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Shows or hides dashboard sections from the current function settings: state 0 hides a
     * section and any other state shows it. For the generator and fuel station, hiding happens
     * only in normal mode while showing always happens; the extra tank layouts are hidden in
     * either mode.
     */
    private void updateFuncationSetting() {
        ArrayList<Function> lstFun = SysgptSetup.getCurrentFunctionSetting();

        for(int i = 0; i < lstFun.size(); i++) {
            Function fun = lstFun.get(i);
            LinearLayout layout = null;
            TextView txtWidget = null;
            switch(fun.getID()) {
                case SysgptSetup.ID_GENERATOR:
                    layout = (LinearLayout) findViewById(R.id.LayoutGenerator);
                    txtWidget = (TextView) findViewById(R.id.txtGeneratorFuel);
                    LinearLayout layoutFuel = (LinearLayout) findViewById(R.id.llGenerate);

                    // A propane generator hides its fuel readout (normal mode only), and every
                    // other state, including 0, shows it.
                    if (fun.getState() == Function.BUTTON_STATE_PROPANE) {
                        if (sAllUIOff) {
                            txtWidget.setVisibility(View.INVISIBLE);
                            layoutFuel.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        txtWidget.setVisibility(View.VISIBLE);
                        layoutFuel.setVisibility(View.VISIBLE);
                    }

                    if (fun.getState() == 0) {
                        if (sAllUIOff) {
                            layout.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        layout.setVisibility(View.VISIBLE);
                    }

                    break;

                case SysgptSetup.ID_FUEL_STATION:
                    layout = (LinearLayout) findViewById(R.id.layoutFuelStation);
                    if (fun.getState() == 0) {
                        if (sAllUIOff) {
                            layout.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        layout.setVisibility(View.VISIBLE);
                    }
                    break;

                case SysgptSetup.ID_FRESH_WATER_TANK2:
                    layout = (LinearLayout)findViewById(R.id.layoutFresh2);
                    if(fun.getState() == 0)
                        layout.setVisibility(View.INVISIBLE);
                    else
                        layout.setVisibility(View.VISIBLE);

                    break;

                case SysgptSetup.ID_BLACK_WATER_TANK2:
                    layout = (LinearLayout)findViewById(R.id.layoutBlack2);
                    if(fun.getState() == 0)
                        layout.setVisibility(View.INVISIBLE);
                    else
                        layout.setVisibility(View.VISIBLE);

                    break;

                case SysgptSetup.ID_GRAY_WATER_TANK2:
                    layout = (LinearLayout)findViewById(R.id.layoutGray2);
                    if(fun.getState() == 0)
                        layout.setVisibility(View.INVISIBLE);
                    else
                        layout.setVisibility(View.VISIBLE);

                    break;

                case SysgptSetup.ID_GRAY_WATER_TANK3:
                    layout = (LinearLayout)findViewById(R.id.layoutGray3);
                    if(fun.getState() == 0)
                        layout.setVisibility(View.INVISIBLE);
                    else
                        layout.setVisibility(View.VISIBLE);

                    break;
            }
        }

        // Generator
        Function fun = SysgptSetup.getFunction(SysgptSetup.ID_GENERATOR);
        if (fun == null) {
            LinearLayout layout = (LinearLayout) findViewById(R.id.LayoutGenerator);
            if (sAllUIOff) {
                layout.setVisibility(View.GONE);
            }
        }

        // Fuel station
        fun = SysgptSetup.getFunction(SysgptSetup.ID_FUEL_STATION);
        if (fun == null) {
            LinearLayout layout = (LinearLayout) findViewById(R.id.layoutFuelStation);
            if (sAllUIOff) {
                layout.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Applies the shared font and attaches all dashboard handlers. Generator buttons send a
     * command on press, repeat it every 700 ms while held, and send a release message with flag 0.
     * The pump, heater and light controls send their state once per click.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void buttonInit() {
        // Loaded once from assets and reused. The loops below skip ids that the current layout
        // lacks.
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/Bariol.ttf");

        int nAdcTextRes[] = {
            R.id.txtFresh1,
            R.id.txtFresh2,
            R.id.txtBlack1,
            R.id.txtBlack2,
            R.id.txtGray1,
            R.id.txtGray2,
            R.id.txtGray3,
            R.id.txtPassLabel,
            R.id.tvBatteryTitle,
            R.id.txtBatteryValue,
            R.id.tvFuelTitle,
            R.id.tvGenerator,
            R.id.tvHours,
            R.id.txtGeneratorHour,
            R.id.txtGeneratorFuel,
            R.id.txtWarning,
        };

        for(int i = 0; i < nAdcTextRes.length; i++) {
            TextView txt = (TextView)findViewById(nAdcTextRes[i]);
            if (txt != null) {
                txt.setTypeface(font);
            }
        }

        int nBtnRes[] = {
                R.id.btnGeneratorPrime,
                R.id.btnGeneratorAuto,
                R.id.btnGenerator
        };

        for(int i = 0; i < nBtnRes.length; i++) {
            Button btn = (Button)findViewById(nBtnRes[i]);
            if(btn != null){
                btn.setTypeface(font);
            }
        }

        mbtnGeneratorPrime.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The prime byte is 1 or 0 from mbGeneratorPrime and is read at each event, so
                // press and release each use the value current at that moment.
                int n = mbGeneratorPrime ? 1 : 0;
                switch(event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // mbAction blocks re-entry until release, so a second press cannot start a
                        // second repeat chain.
                        if(mbAction) return false;

                        mbAction = true;
                        mbPrimeStart = true;
                        mCommand.TriggerGeneratorActivity((byte) n, (byte) 1);
                        // The first repeat comes after 700 ms; runPrime then reposts itself every
                        // 700 ms while mbPrimeStart holds.
                        mHandler.postDelayed(runPrime, 700);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_OUTSIDE:
                        // Clearing mbPrimeStart and removing the pending runnable both end the
                        // repeat chain before the release message is sent.
                        mbPrimeStart = false;
                        mHandler.removeCallbacks(runPrime);
                        mCommand.TriggerGeneratorActivity((byte)n, (byte)0);
                        mbAction = false;
                        break;
                }
                // Returning false lets the Button's own touch handling run, so it still shows
                // pressed states and keeps receiving the later events of the gesture.
                return false;
            }
        });

        mbtnGenerator.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int nResID;
                //Start generator, Stop generator
                byte byCommand = 0;
                // The command is chosen from mbGenerator at each event. For example, with
                // mbGenerator true a press sends GENERATOR_START with flag 1.
                if(mbGenerator)
                    byCommand = SysgptCommand.GENERATOR_START;
                else
                    byCommand = SysgptCommand.GENERATOR_STOP;

                switch(event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        // Press and release use different green or red drawables, and the colour
                        // comes from mbGenerator.
                        nResID = mbGenerator ? R.drawable.btn_green_bk_50 : R.drawable.btn_red_bk_50;
                        mbtnGenerator.setBackgroundResource(nResID);
                        mbGeneratorStart = true;
                        // Snapshot of the state at press, which generatorStateChange compares the
                        // reported state against.
                        mbOldGenerator = mbGenerator;
                        mCommand.TriggerGeneratorActivity(byCommand, (byte)1);
                        mHandler.postDelayed(runGenerator, 700);
                        mTouchState = byCommand;
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_OUTSIDE:
                        nResID = mbGenerator ? R.drawable.btn_green_bk : R.drawable.btn_red_bk;
                        mbtnGenerator.setBackgroundResource(nResID);
                        mbGeneratorStart = false;
                        mHandler.removeCallbacks(runGenerator);
                        // If the device reported a state flip during the hold, the release message
                        // is skipped; the flag is then cleared for the next press.
                        if(!mbChangegeneratorState)
                            mCommand.TriggerGeneratorActivity(mTouchState, (byte)0);

                        mbChangegeneratorState = false;
                        break;
                }
                return false;
            }
        });


        final Button btnGeneratorAuto =  (Button)findViewById(R.id.btnGeneratorAuto);
        // When the current layout has no btnGeneratorAuto, this returns early, and the pump,
        // heater and light handlers below are not attached either.
        if(btnGeneratorAuto == null) return;
        btnGeneratorAuto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles locally first and then sends the new value; a blue background means on.
                // Turning it on also opens the warning dialog from BaseActivity.sDialog.
                mbGeneratorAuto = !mbGeneratorAuto;
                int nRes;
                if(mbGeneratorAuto)
                    nRes = R.drawable.btn_blue_bk;
                else
                    nRes = R.drawable.btn_black_bk_hover;

                btnGeneratorAuto.setBackgroundResource(nRes);
                SysgptCommand command = SysgptCommand.getInstance();
                command.AutoGenerator(mbGeneratorAuto);
                if(mbGeneratorAuto) {
                    BaseActivity.sDialog.showAutoGeneratorWarningDialog();
                }
            }
        });

        CheckBox mchkPump = (CheckBox)findViewById(R.id.chkWaterPump);
        // A CheckBox toggles before its click listener runs, so SwitchButtonClcik reads and sends
        // the new checked state.
        mchkPump.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SwitchButtonClcik(v, SysgptCommand.WaterPump);
            }
        });
        mchkPump.setTypeface(font);

        final Button btnHeater = (Button)findViewById(R.id.btnWaterHeater);
        btnHeater.setTypeface(font);
        btnHeater.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public void onClick(View v) {
                // Pressing while any heater type is active turns both propane and electric off and
                // resets the label, so the same button acts as the off switch.
                if(snHeaterType != 0)
                {
                    mCommand.setSwitchStatus(SysgptCommand.WaterHeaterPropane, SysgptCommand.STATE_OFF);
                    v.setBackgroundResource(R.drawable.btnstyle_bk_blue);
                    mCommand.setSwitchStatus(SysgptCommand.WaterHeaterElectric, SysgptCommand.STATE_OFF);
                    snHeaterType = 0;
                    Button btnHeater = (Button)v;
                    btnHeater.setText("Water Heater");
                    return;
                }

                // Water heater type setting
                int nState = SysgptSetup.getSettingState(SysgptSetup.ID_WATERHEATER);
                if(nState == Function.BUTTON_STATE_PROPANE)
                {
                    WaterHeaterClick(SysgptCommand.WaterHeaterPropane);
                    return;
                }
                else if(nState == Function.BUTTON_STATE_ELECTRIC)
                {
                    WaterHeaterClick(SysgptCommand.WaterHeaterElectric);
                    return;
                }

                // The chooser is rebuilt on each press; each of its buttons calls
                // WaterHeaterClick, which also cancels it.
                mWaterDialog = new Dialog(MainActivity.this, R.style.MyDialog);
                if(isTablet())
                    mWaterDialog.setContentView(R.layout.dialog_waterheater);
                else
                    mWaterDialog.setContentView(R.layout.dialog_waterheater_phone);
                Typeface font = Typeface.createFromAsset(getAssets(), "fonts/Bariol.ttf");
                TextView txtTitle = (TextView)mWaterDialog.findViewById(R.id.txtTitle);
                txtTitle.setTypeface(font);
                Window window = mWaterDialog.getWindow();
                window.setGravity(Gravity.CENTER);
                // A ColorDrawable created with no colour is transparent, so only the dialog layout
                // shows.
                window.setBackgroundDrawable(new ColorDrawable());

                Button btnElectric = (Button)mWaterDialog.findViewById(R.id.dialog_btn_electric);
                btnElectric.setTypeface(font);
                btnElectric.setOnTouchListener(mWaterTouchListener);
                btnElectric.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        WaterHeaterClick(SysgptCommand.WaterHeaterElectric);
                    }
                });

                Button btnPropane = (Button)mWaterDialog.findViewById(R.id.dialog_btn_propane);
                btnPropane.setTypeface(font);
                btnPropane.setOnTouchListener(mWaterTouchListener);
                btnPropane.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        WaterHeaterClick(SysgptCommand.WaterHeaterPropane);
                    }
                });

                 Button btnboth = (Button)mWaterDialog.findViewById(R.id.dialog_btn_both);
                btnboth.setTypeface(font);
                btnboth.setOnTouchListener(mWaterTouchListener);
                btnboth.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        WaterHeaterClick(SysgptCommand.WaterHeaterBoth);
                    }
                });


                // Tapping outside closes the chooser without changing the heater.
                mWaterDialog.setCanceledOnTouchOutside(true);
                mWaterDialog.show();
            }
        });

        final CheckBox chkInterior = (CheckBox)findViewById(R.id.chkInteriorLight);
        chkInterior.setTypeface(font);
        chkInterior.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox chkbox = (CheckBox)v;
                boolean bCheck = chkbox.isChecked();

                // The state is read again after SwitchButtonClcik and copied to light groups 1 to
                // 4, so the list rows for those groups match the master switch;
                // notifyDataSetChanged redraws them.
                SwitchButtonClcik(v, SysgptCommand.InteriorLights);
                chkbox = (CheckBox)v;
                bCheck = chkbox.isChecked();
                // Interior lights 1 to 4
                 SysgptSetup.setState(SysgptSetup.ID_LIGHT_GROUP1, bCheck);
                 SysgptSetup.setState(SysgptSetup.ID_LIGHT_GROUP2, bCheck);
                 SysgptSetup.setState(SysgptSetup.ID_LIGHT_GROUP3, bCheck);
                 SysgptSetup.setState(SysgptSetup.ID_LIGHT_GROUP4, bCheck);
                mAdapter.notifyDataSetChanged();
            }
        });

        final CheckBox chkExterior = (CheckBox)findViewById(R.id.chkExteriorLight);
        chkExterior.setTypeface(font);
        chkExterior.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SwitchButtonClcik(v, SysgptCommand.ExteriorLights);
            }
        });

        final CheckBox chkSecutity = (CheckBox)findViewById(R.id.chkSecurityLight);
        chkSecutity.setTypeface(font);
        chkSecutity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SwitchButtonClcik(v, SysgptCommand.SecurityLights);
            }
        });

    }

    /**
     * Sets the visibility of the switch buttons, the extra tank layouts and the auto-generator
     * control from SysgptSetup functions. A missing function and a function with state 0 both
     * remove the view with GONE.
     */
    public void DisplayButtonUI() {
        int nRes[] = {
                R.id.chkWaterPump,
                R.id.btnWaterHeater,
                R.id.chkInteriorLight,
                R.id.chkExteriorLight,
                R.id.chkSecurityLight,
        };

        // Function ids matching the buttons above
        int nvID[] = {
                34,
                33,
                35,
                36,
                37,
        };

        // Loop bounds are fixed at 5 and 4, so each id array and its matching function-id array
        // must keep that length and order. Index i pairs nRes[i] with nvID[i]; for example
        // chkInteriorLight pairs with 35.
        for(int i = 0; i < 5; i++) {
            View chkButton = findViewById(nRes[i]);
            Function funButton = SysgptSetup.getFunction(nvID[i]);
            if(funButton == null) {
                chkButton.setVisibility(View.GONE);
            }
            else if(funButton.getState() == 0) {
                chkButton.setVisibility(View.GONE);
            }
            else {
                chkButton.setVisibility(View.VISIBLE);
            }
        }

        int nResADC[] = {
          R.id.layoutFresh2,
          R.id.layoutBlack2,
          R.id.layoutGray2,
          R.id.layoutGray3,
        };

        // Function ids matching the tank layouts above
        int nvIDADC[] = {
                4,
                6,
                8,
                9,
        };
        for(int i = 0; i < 4; i++) {
            LinearLayout layADC = (LinearLayout)findViewById(nResADC[i]);
            Function funButton = SysgptSetup.getFunction(nvIDADC[i]);
            if(funButton == null) {
                layADC.setVisibility(View.GONE);
            }
            else if(funButton.getState() == 0) {
                layADC.setVisibility(View.GONE);
            }
            else {
                layADC.setVisibility(View.VISIBLE);
            }
        }

        // The auto control is hidden first and shown again only if an auto-generator function
        // exists, so a removed setting hides it on the next refresh.
        Button btn = (Button)findViewById(R.id.btnGeneratorAuto);
        if(btn != null) {
            LinearLayout layout = (LinearLayout)findViewById(R.id.linerAuto);
            layout.setVisibility(View.GONE);
            btn.setVisibility(View.GONE);
        }

        // Auto generator
        Function funButton = SysgptSetup.getFunction(SysgptSetup.ID_AUTO_GENERATOR);
        if(funButton != null)
        {
            if(btn != null) {
                LinearLayout layout = (LinearLayout)findViewById(R.id.linerAuto);
                layout.setVisibility(View.VISIBLE);
                btn.setVisibility(View.VISIBLE);
            }
        }

        // testUI mode overrides the steps above and always shows the auto control and the warning
        // text.
        if(!sAllUIOff) {
            Button btnAuto = (Button)findViewById(R.id.btnGeneratorAuto);
            if(btnAuto != null) {
                LinearLayout layout = (LinearLayout)findViewById(R.id.linerAuto);
                layout.setVisibility(View.VISIBLE);
                btnAuto.setVisibility(View.VISIBLE);
            }

            TextView txtWarning = (TextView)findViewById(R.id.txtWarning);
            if(txtWarning != null)
                txtWarning.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Repeats the prime press every 700 ms while the button is held; the touch listener both
     * starts and ends the chain.
     */
    private final Runnable runPrime = new Runnable() {
        @Override
        public void run() {
            if(mbPrimeStart)
            {
                int n = mbGeneratorPrime ? 1 : 0;
                mCommand.TriggerGeneratorActivity((byte) n, (byte) 1);
                mHandler.postDelayed(runPrime, 700);
            }
        }
    };

    /**
     * Repeats the command captured at press (from mbOldGenerator) every 700 ms while the button is
     * held. generatorStateChange or stopGeneratorControl can end the chain early.
     */
    private final Runnable runGenerator = new Runnable() {
        @Override
        public void run() {
            if(mbGeneratorStart)
            {
                int n;
                if(mbOldGenerator)
                    n = SysgptCommand.GENERATOR_START;
                else
                    n = SysgptCommand.GENERATOR_STOP;

                mCommand.TriggerGeneratorActivity((byte) n, (byte) 1);
                mHandler.postDelayed(runGenerator, 700);
            }
        }
    };

    /**
     * Removes only the pending repeat and leaves mbGeneratorStart unchanged, so the release still
     * sends its message.
     */
    public void stopGeneratorControl() {
        mHandler.removeCallbacks(runGenerator);
    }

    /**
     * Paints a chooser button blue on press so the choice shows before the click closes the
     * dialog.
     */
    private OnTouchListener mWaterTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            if(event.getAction() ==  MotionEvent.ACTION_DOWN)
            {
                v.setBackgroundResource(R.drawable.btn_blue_bk);
            }
            return false;
        }
    };

    /**
     * Turns the chosen heater on, closes the chooser if one was built, and labels the main heater
     * button. nType is stored in snHeaterType and sent narrowed to a byte.
     */
    private void WaterHeaterClick(int nType)
    {
        snHeaterType = nType;

        mCommand.setSwitchStatus((byte)snHeaterType, (byte)1);
        if(mWaterDialog != null)
            mWaterDialog.cancel();
        Button btnHeater = (Button)findViewById(R.id.btnWaterHeater);
        btnHeater.setBackgroundResource(R.drawable.btn_blue_bk);

        // Labels exist for types 1 to 3; any other value keeps the current text.
        switch(snHeaterType)
        {
            case 1:
                btnHeater.setText("Water Heater (G)");
                break;
            case 2:
                btnHeater.setText("Water Heater (E)");
                break;
            case 3:
                btnHeater.setText("Water Heater (B)");
                break;
        }

    }

    /**
     * Sends the checkbox's current checked state as 1 or 0 for byType. The return value is always
     * 0, and no caller here uses it.
     */
    private int SwitchButtonClcik(View v, byte byType)
    {
        CheckBox chkbox = (CheckBox)v;
        boolean bCheck = chkbox.isChecked();
        mCommand.setSwitchStatus(byType, bCheck ? (byte)1 : (byte)0);
        return 0;
    }


    /**
     * Takes a reported generator state, updates the button label and colour, and stores the state
     * in mbGenerator for the next press. If it differs from the state at press, the repeat stops
     * and the release message is suppressed. For example, pressing while mbOldGenerator is true
     * and then receiving false sets mbChangegeneratorState.
     */
    public void generatorStateChange(boolean bStart) {
        mbGenerator = bStart;
        if(bStart) {
            String strText = "Start";
            mbtnGenerator.setText(strText);
            mbtnGenerator.setBackgroundResource(R.drawable.btn_green_bk);
        }
        else {
            String strText = "Stop";
            mbtnGenerator.setText(strText);
            mbtnGenerator.setBackgroundResource(R.drawable.btn_red_bk);
        }

        if(mbGenerator != mbOldGenerator) {
            mbChangegeneratorState = true;
            mHandler.removeCallbacks(runGenerator);
        }
    }

    /**
     * Chooses which paired device to connect to and schedules the first attempt. A matching device
     * whose address equals the stored default wins; otherwise a single matching device becomes the
     * new default, and several open a chooser. With no matching device, nothing is scheduled.
     */
    private void connectPairDevice() {
        Set<BluetoothDevice> pairDevice = mRC.getPairDevice();
        if(pairDevice == null) {
            return;
        }

        mlstDevice = new ArrayList<>();
        for(BluetoothDevice device : pairDevice) {
            if(device.getName() != null && device.getName().contains(PAIR_DC_ID))
                mlstDevice.add(device);
        }

        String strDC = mRC.getDefaultDC();
        boolean bFindDefault = false;
        // The search runs only when a default address is stored. For example, with two matches and
        // a default equal to the second one's address, bFindDefault becomes true and the chooser
        // is skipped.
        for(int i = 0; i < mlstDevice.size() && !strDC.equals(""); i++) {
            if(mlstDevice.get(i).getAddress().equals(strDC)) {
                bFindDefault = true;
                break;
            }
        }

        //Found multi device
        if(mlstDevice.size() > 1 && !bFindDefault) {
            if(mDlgListDC != null)
            {
              return;
            }
            mDlgListDC = showCustomDialog(R.layout.dialog_connect_list);
            Typeface font = Typeface.createFromAsset(getAssets(), "fonts/Bariol.ttf");
            TextView txtTitle = (TextView)mDlgListDC.findViewById(R.id.tvTitle);
            txtTitle.setTypeface(font);

            ListView lstDC = (ListView)mDlgListDC.findViewById(R.id.lstDlgDC);
            DCListAdapter lstAdpater = new DCListAdapter(this);
            lstAdpater.setDevice(mlstDevice);

            lstDC.setAdapter(lstAdpater);
            lstDC.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int nIndex, long arg3) {
                    mDlgListDC.dismiss();
                    BluetoothDevice device = mlstDevice.get(nIndex);
                    mRC.setDeviceName(device.getName());
                    mRC.setAddress(device.getAddress());
                    mRC.setDefautDC(device.getAddress());
                    connectDialog();
                    // Each first attempt is delayed by getRetryTime, between 3 and 7 seconds
                    // unless skipOnce is set.
                    mHandler.postDelayed(runConnect, getRetryTime());
                }
            });

            mDlgListDC.show();
        }
        else if(bFindDefault) {
            mRC.setAddress(strDC);
            connectDialog();
            mHandler.postDelayed(runConnect, getRetryTime());
        }
        else if(mlstDevice.size() == 1) {
            BluetoothDevice device = mlstDevice.get(0);
            mRC.setDefautDC(device.getAddress());
            mRC.setAddress(device.getAddress());
            connectDialog();
            mHandler.postDelayed(runConnect, getRetryTime());
        }
    }

    /**
     * Returns a random delay in the range [3000, 7000) ms; for example, Math.random() of 0.25
     * gives 4000. When skipOnce is set, it returns 100 once instead.
     */
    public static int getRetryTime() {
        if(skipOnce) {
            skipOnce = false;
            return 100;
        }

        double dRetry = Math.random() * 4000 + 3000;
        return (int)dRetry;
    }

    /**
     * Callbacks from mRC. A disconnect or a failed attempt schedules runConnect unless the user
     * dismissed the connection dialog.
     */
    private RemoteListener mRCListener = new RemoteListener() {
        @Override
        public void addDevice(BluetoothDevice device) {

        }

        @Override
        public void deviceConnect(String strMac) {
            // Closes the progress dialog, asks the device for its state, and resets the retry
            // count so a later outage gets a fresh set of three attempts.
            if(mDialogProgressConnect != null && mDialogProgressConnect.isShowing()) {
                mDialogProgressConnect.dismiss();
                mDialogProgressConnect = null;
            }

            mCommand.getDeviceState();
            sRetryCount = 0;
        }

        @Override
        public void Disconnected() {
            // While MainSysgptCommandListener.sServerDisconnect is set, a disconnect brings no
            // dialog and no reconnect.
            if (MainSysgptCommandListener.sServerDisconnect) {
                return;
            }

            // The dialog is shown through runOnUiThread, and the retry is posted to mHandler,
            // which also runs on the UI thread, one second later.
            mAct.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    connectDialog();
                }
            });
            if(!mbDisConnect)
                mHandler.postDelayed(runConnect, 1000);
        }

        @Override
        public void deviceConnectFalied() {
            // After a failed attempt, this waits 2 s on the calling thread and then posts the next
            // attempt 1 s later, about 3 s between tries.
            if(!mbDisConnect)
            {
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                mHandler.postDelayed(runConnect, 1000);
            }
        }

        @Override
        public void finishScanProcess() {
        }
    };

    /**
     * Each run starts one ConnectThread and increments sRetryCount; at 3 it shows a Retry button
     * instead. Starting from 0, that allows attempts at counts 0, 1 and 2. Retry starts one
     * attempt and sets the count to 1, so two automatic attempts follow before the button returns.
     */
    private final Runnable runConnect = new Runnable() {
        @Override
        public void run() {
            if(sRetryCount == 3) {
                // If the user already dismissed the dialog, the retry chain simply ends here.
                if(mDialogProgressConnect == null)
                    return;
                ProgressBar bar = (ProgressBar)mDialogProgressConnect.findViewById(R.id.progressBar1);
                bar.setVisibility(View.GONE);
                Button btnRetry = (Button)mDialogProgressConnect.findViewById(R.id.btnRetry);
                btnRetry.setVisibility(View.VISIBLE);
                btnRetry.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mConnectThread = new ConnectThread();
                        mConnectThread.start();
                        sRetryCount = 1;
                        v.setVisibility(View.GONE);
                        ProgressBar bar = (ProgressBar)mDialogProgressConnect.findViewById(R.id.progressBar1);
                        bar.setVisibility(View.VISIBLE);
                    }
                });
            }
            else {
                mConnectThread = new ConnectThread();
                mConnectThread.start();
                sRetryCount++;
            }
        }
    };

    /**
     * Runs connectDC off the UI thread with the address most recently given to mRC through
     * setAddress.
     */
    private class ConnectThread extends Thread {
        @Override
        public void run() {
            String strBcm = mRC.getAddress();
            mRC.connectDC(strBcm);
        }
    }

    /**
     * Mirrors a heater type into snHeaterType and the heater button: blue with a type label when
     * nonzero, and the dark style with the plain label at 0. Values above 3 get the blue style but
     * keep the old text.
     */
    public void updateWaterState(int nHaterType) {
        snHeaterType = nHaterType;
        Button btnHeater = (Button)findViewById(R.id.btnWaterHeater);

        int nResourceId;
        if(snHeaterType != 0)
            nResourceId = R.drawable.btn_blue_bk;
        else
            nResourceId = R.drawable.btn_black_bk_hover;

        btnHeater.setBackgroundResource(nResourceId);

        switch(snHeaterType) {
            case 0:
                btnHeater.setText("Water Heater");
                break;
            case 1:
                btnHeater.setText("Water Heater (G)");
                break;
            case 2:
                btnHeater.setText("Water Heater (E)");
                break;
            case 3:
                btnHeater.setText("Water Heater (B)");
                break;
        }
    }

    /**
     * Full refresh in the same order as onResume: rebuild the list, then section visibility, then
     * button visibility.
     */
    public void updateListItem() {
        initFuncationList();
        updateFuncationSetting();
        DisplayButtonUI();
    }

    /**
     * Rebuilds only the function list and leaves the visibility of dashboard sections unchanged.
     */
    public void updateSetting() {
        initFuncationList();
    }

    public MainSysgptCommandListener getListener() {
        return mCommandListener;
    }

    /**
     * No connection dialog appears while the passcode screen is active, but callers still schedule
     * their retry.
     */
    private void connectDialog() {
        if(!PasscodeActivity.sbPasscode) {
            showConnectDialog();
        }
    }

    /**
     * Builds the dialog at most once while it is open. Dismiss clears it, resets the retry count
     * and sets mbDisConnect, so callbacks post no further attempts.
     */
    private void showConnectDialog() {

        if(mDialogProgressConnect != null)
            return;
        mDialogProgressConnect = showCustomDialog(R.layout.dialog_connect_dc);

        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/Bariol.ttf");
        TextView txtTitle = (TextView)mDialogProgressConnect.findViewById(R.id.tvTitle);
        txtTitle.setTypeface(font);
        Button btnDismiss = (Button)mDialogProgressConnect.findViewById(R.id.btnDismiss);
        btnDismiss.setTypeface(font);
        btnDismiss.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
               mDialogProgressConnect.dismiss();
                mDialogProgressConnect = null;
                sRetryCount = 0;
                mbDisConnect = true;
            }
        });

        mDialogProgressConnect.show();
    }


    /**
     * Counts presses on txtBlack1 as a hidden switch for the debug text views.
     */
    private void initDebugControl() {
        TextView txtDebug = (TextView)findViewById(R.id.txtBlack1);
        txtDebug.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN)
                    mDebugCount++;

                if(mDebugCount >= 10) {
                    int nView;
                    // From the 10th press on, even offsets show the views and odd ones hide them:
                    // press 10 shows, 11 hides and 12 shows again.
                    if((mDebugCount - 10) % 2 == 0)
                        nView = View.VISIBLE;
                    else
                        nView = View.GONE;

                    mtxtDebugIn.setVisibility(nView);
                    mtxtDebugOut.setVisibility(nView);
                }
                return false;
            }
        });
    }

    /**
     * Stores this activity in GlobalParams.StartContext and wires the top menu. The home and
     * control tabs exist only in the phone layout.
     */
    private void initialMenu() {
        GlobalParams.StartContext = this;

        ImageButton btnSetup = (ImageButton)findViewById(R.id.btnSetting);
        btnSetup.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mCommand.getFirmwareVersion();
                Intent newAct = new Intent();
                newAct.setClass(MainActivity.this, SetupActivity.class);
                startActivity(newAct);
            }
        });

        ImageButton btnInfo = (ImageButton)findViewById(R.id.btnInfo);
        btnInfo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent newAct = new Intent();
                newAct.setClass(MainActivity.this, InfoActivity.class);
                // Reorder-to-front brings an existing InfoActivity forward instead of stacking a
                // new one.
                newAct.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                newAct.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(newAct);

            }
        });

        ImageButton btnPower = (ImageButton)findViewById(R.id.btnPower);
        btnPower.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                runPowerOff();
            }
        });

        if(!isTablet()) {
            ImageButton btnHome = (ImageButton)findViewById(R.id.btnHome);
            btnHome.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The chosen tab is kept in GlobalParams so that onResume can restore it.
                    GlobalParams.flagBackPage = GlobalParams.BackFlag.BACK_HOME;
                    controlHomeAndControlListView();
                }
            });

            ImageButton btnControl = (ImageButton)findViewById(R.id.btnControl);
            btnControl.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    GlobalParams.flagBackPage = GlobalParams.BackFlag.BACK_CONFIG;
                    controlHomeAndControlListView();
                }
            });
        }
    }

    /**
     * Switches the phone tabs: BACK_HOME highlights home and hides the control list, and
     * BACK_CONFIG highlights control and shows it. Any other value changes nothing.
     */
    private void controlHomeAndControlListView(){
        switch (GlobalParams.flagBackPage){
            case BACK_HOME:
                ((ImageButton)findViewById(R.id.btnHome)).setBackgroundResource(R.drawable.btn_blue_bk);
                ((ImageButton)findViewById(R.id.btnControl)).setBackgroundResource(R.drawable.btnstyle_bk_black);
                ((RelativeLayout)findViewById(R.id.rlControlList)).setVisibility(View.GONE);
                break;
            case BACK_CONFIG:
                ((ImageButton)findViewById(R.id.btnHome)).setBackgroundResource(R.drawable.btnstyle_bk_black);
                ((ImageButton)findViewById(R.id.btnControl)).setBackgroundResource(R.drawable.btn_blue_bk);
                ((RelativeLayout)findViewById(R.id.rlControlList)).setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Shows a confirmation dialog. Yes finishes the activity and kills the process, and No only
     * closes the dialog. sbPowerOff is cleared so that onResume does not reopen the dialog.
     */
    public void runPowerOff() {
        if(isTablet())
            mDialog = showCustomDialog(R.layout.dialog_power_off);
        else
            mDialog = showCustomDialog(R.layout.dialog_power_off_phone);

        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/Bariol.ttf");
        TextView txtMessage = (TextView)mDialog.findViewById(R.id.tvMessage);
        txtMessage.setText("iN-Command will shut down. Are you sure?");
        txtMessage.setTypeface(font);

        Button btnYes = (Button)mDialog.findViewById(R.id.btnYes);
        btnYes.setTypeface(font);
        btnYes.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // Killing the process also ends every other activity and all static state in this
                // process, not just this screen.
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        });

        Button btnNo = (Button)mDialog.findViewById(R.id.btnNo);
        btnNo.setTypeface(font);
        btnNo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                mDialog = null;
            }
        });

        mDialog.show();

        sbPowerOff = false;
    }

    /**
     * Records the screen size in GlobalParams and rescales the children of rlMain with
     * ViewAdjuster. Tablets pass one size pair, swapped between landscape and portrait, and phones
     * pass a fixed pair.
     */
    private void resetViewChild(){
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        GlobalParams.SCREEN_WIDTH   = display.getWidth();
        GlobalParams.SCREEN_HEIGHT  = display.getHeight();
        RelativeLayout rlMain = (RelativeLayout)findViewById(R.id.rlMain);

        //Choose the setting screen
        if(this.isTablet()) {
            if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                new ViewAdjuster(2048, 1536, GlobalParams.SCREEN_WIDTH, GlobalParams.SCREEN_HEIGHT, true).resetViewChild(MainActivity.this, rlMain);
            } else {
                new ViewAdjuster(1536, 2048, GlobalParams.SCREEN_WIDTH, GlobalParams.SCREEN_HEIGHT, true).resetViewChild(MainActivity.this, rlMain);
            }
        } else {
            //PHONE
            new ViewAdjuster(640, 960, GlobalParams.SCREEN_WIDTH, GlobalParams.SCREEN_HEIGHT, true).resetViewChild(MainActivity.this, rlMain);
        }
    }

    public void ExtMotorStop() {
        mAdapter.ExtMotorStop();
    }

    /**
     * Sets enabled on the root layout and records the value so that getUIEnable can report it.
     */
    public void UIEnable(boolean bEnable) {
        RelativeLayout layout = (RelativeLayout)findViewById(R.id.rlMain);
        layout.setEnabled(bEnable);
        mbUIEnable = bEnable;
    }

    public boolean getUIEnable() {
        return mbUIEnable;
    }
}
