/*
 * Static values shared by every activity in the process: the last screen size, the lock flag, the
 * page to go back to, and the starting MainActivity.
 */
package com.melvinex.jrvcs1;

import android.app.Application;

public class GlobalParams extends Application {
    public static int SCREEN_WIDTH;
    public static int SCREEN_HEIGHT;
    public static boolean isLockStatus = true;
    public static BackFlag flagBackPage = BackFlag.BACK_HOME;
    public static MainActivity StartContext;

    public enum BackFlag {
        BACK_HOME, BACK_CONFIG
    }
}
