/*
 * Puts the app's static fields back to the values a fresh process would hold, so every Robolectric
 * test starts from the same state even though the tests share one class loader. statics first
 * drops any live controller link through disconnect, then writes each row of STATICS by
 * reflection. The order matters: disconnect reads RemoteControl.sThis, which the table later sets
 * to null, so it must run before the fields are cleared.
 */
package com.melvinex.jrvcs1;

import java.lang.reflect.Field;

/**
 * Robolectric runs the tests of a class in one class loader, so the app's static state (singletons,
 * first-run flags, the shared dialog) is put back to what a new process has before each test.
 */
public final class AppReset {

    /**
     * Each row holds the owner class, the declared field name and the value to store. A row naming
     * a field the class does not declare makes statics throw NoSuchFieldException.
     */
    private static final Object[][] STATICS = {
        {BaseActivity.class, "sDialog", null},
        {GlobalParams.class, "isLockStatus", true},
        {GlobalParams.class, "flagBackPage", GlobalParams.BackFlag.BACK_HOME},
        {GlobalParams.class, "StartContext", null},
        {LicenseActivity.class, "bTestUI", false},
        {MainActivity.class, "sThis", null},
        {MainActivity.class, "sRetryCount", 0},
        {MainActivity.class, "sbFirst", true},
        {MainActivity.class, "sAllUIOff", true},
        {MainActivity.class, "snHeaterType", 0},
        {MainActivity.class, "sbPowerOff", false},
        {MainActivity.class, "skipOnce", false},
        {PasscodeActivity.class, "sbPasscode", false},
        {PasscodeActivity.class, "sThis", null},
        {BtListActivity.class, "reflect", true},
        {com.elsalia.function.SysgptSetup.class, "sbState", new boolean[100]},
        {com.elsalia.function.SysgptSetup.class, "sbDisabState", new boolean[100]},
        {com.elsalia.function.SysgptSetup.class, "slstCurrent", null},
        {com.elsalia.function.SysgptSetup.class, "slstPlan", null},
        {com.elsalia.function.SysgptSetup.class, "mstrBcmVer", null},
        {com.elsalia.function.SysgptSetup.class, "sbLicense", false},
        {com.elsalia.bt.SysgptCommand.class, "sThis", null},
        {com.elsalia.bt.SysgptCommand.class, "sbPauseUpdate", false},
        {com.elsalia.bt.SysgptCommand.class, "sbFrist", true},
        {com.elsalia.bt.SysgptCommand.class, "sbyTransactionID", (byte) 0},
        {com.elsalia.bt.RemoteControl.class, "sThis", null},
        {com.elsalia.listener.MainSysgptCommandListener.class, "sServerDisconnect", false},
        {com.elsalia.listener.MainSysgptCommandListener.class, "sbOnly", false},
        {com.elsalia.adapter.FunctionAdapter.class, "mbMotorStart", false},
        {com.garsalix.Utility.ReadStoreManager.class, "instance", null},
    };

    private AppReset() {
    }

    public static void statics() throws ReflectiveOperationException {
        disconnect();
        for (Object[] s : STATICS) {
            Field f = ((Class<?>) s[0]).getDeclaredField((String) s[1]);
            f.setAccessible(true);
            // A boolean[] row gets a new 100-element array on every call, so writes a test makes
            // into the array never reach the next test. Other values are stored as given, and
            // Field.set unboxes them into primitive fields.
            f.set(null, s[2] instanceof boolean[] ? new boolean[100] : s[2]);
        }
    }

    /** The app lets go of its link, so that its threads, ending later, ask for no reconnect. */
    public static void disconnect() throws ReflectiveOperationException {
        Field rc = com.elsalia.bt.RemoteControl.class.getDeclaredField("sThis");
        rc.setAccessible(true);
        Field bt = com.elsalia.bt.RemoteControl.class.getDeclaredField("mBT");
        bt.setAccessible(true);
        // Both the singleton and its mBT field must be non-null, so getInstance is only reached
        // when an instance is already stored and holds a link.
        if (rc.get(null) != null && bt.get(rc.get(null)) != null) {
            com.elsalia.bt.RemoteControl.getInstance().disconnectDC();
        }
    }
}
