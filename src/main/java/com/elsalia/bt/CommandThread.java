/*
 * Sends one command through a ConnectControl on its own thread and resends it until acknowledged
 * or out of attempts. run() stamps a shared transaction ID into byte 3, writes the command, then
 * spins until another thread calls setSending(false), as RemoveCommand does for a matching ID, or
 * the attempt's wait ends. The outcome is left in mRet, and isRunning() turns false once it is
 * acknowledged or timed out.
 */
package com.elsalia.bt;

import android.os.SystemClock;
import android.util.Log;

public class CommandThread extends Thread {
    public static final int COMMAND_STATIC_SUCCESSED = 0;
    public static final int COMMAND_STATIC_TIMEOUT = 1;
    public static final int COMMAND_STATIC_CANCEL = 2;

    private static final int COMMAND_TIMEOUT = 600;                     // ack wait per attempt in ms, multiplied by the attempt number
    /**
     * Total attempts, counting the first send.
     */
    private static int COMMAND_RETRY_COUNT = 3;
    private static String TAG = "CommandThread";
    private ConnectControl mControl;
    private byte[] mCommand;
    private int mRet = -1;
    private boolean mbRunning = true;
    private boolean mbCancel = false;

    private byte bySendCommand;
    private byte bySendCount;
    private volatile boolean mbSending;
    private long lSendTime;
    private byte byTransID = 0x00;

    public CommandThread(ConnectControl control, byte[] byCommand) {
        mControl = control;

        mCommand = byCommand;
    }

    public byte getSendCommand() {
        return bySendCommand;
    }

    public byte getSendCount() {
        return bySendCount;
    }

    public int getRetsult() {
        return mRet;
    }

    public void setSending(boolean ack) {
        mbSending = ack;
    }

    public boolean isRunning() {
        return mbRunning;
    }

    public long getSendTime() {
        return  lSendTime;
    }

    @Override
    public void run() {
        mRet = COMMAND_STATIC_SUCCESSED;
        mbRunning = true;
        bySendCount = 0;
        int delayTime;
        // Byte 2 is read as the command code and byte 3 is overwritten, so a command needs at
        // least four bytes.
        bySendCommand = mCommand[2];

        // Commands run in parallel, so each takes its ID and moves the counter under one lock.
        synchronized (SysgptCommand.class) {
            mCommand[3] = SysgptCommand.sbyTransactionID;
            byTransID = SysgptCommand.sbyTransactionID;

            //增加TransactionID
            SysgptCommand.sbyTransactionID++;

            // Once the increment takes the counter above 50 it goes back to 0, so ID 50 is
            // followed by 0.
            if (SysgptCommand.sbyTransactionID > 50) {
                SysgptCommand.sbyTransactionID = 0;
            }
        }

        mbSending = true;

        while (bySendCount < COMMAND_RETRY_COUNT) {
            if (mbCancel) {
                return;
            }

            //發出指令
            mControl.writeData(mCommand);

            lSendTime = SystemClock.uptimeMillis();
            // Waits grow per attempt: 600, 1200 and 1800 ms, so a command never acknowledged times
            // out after about 3.6 s.
            delayTime = COMMAND_TIMEOUT * (bySendCount + 1);

            //等收到回應
            while (mbSending == true && SystemClock.uptimeMillis() - lSendTime < delayTime) {
                // Spins until RemoveCommand clears mbSending from another thread or the wait ends.
                Thread.yield();

                if (mbSending == false) {
                    mRet = COMMAND_STATIC_SUCCESSED;
                    mbRunning = false;
                    Log.d(TAG, String.format("AckTime = %d",(SystemClock.uptimeMillis() - lSendTime)));
                    return;
                }
            }

            //收到回應則離開
            if (mbSending == false) {
                mRet = COMMAND_STATIC_SUCCESSED;
                mbRunning = false;
                return;
            }

            bySendCount++;
        }

        mRet = COMMAND_STATIC_TIMEOUT;
        mbRunning = false;
    }

    public byte getTransID() {
        return byTransID;
    }
}
