/*
 * Base for links that carry command bytes; its writes do nothing, and RemoteControl overrides
 * writeData.
 */
package com.elsalia.bt;

public class ConnectControl {

    public ConnectControl() {
    }

    protected SysgptCommand mCommand;

    public void setCommand(SysgptCommand command) {
        mCommand = command;
    }

    public void writeData(byte[] buf) {

    }

    public void writeData2(byte[] buf){

    }

    public void writeDataWithoutClient(byte[] buf, int time) {}
}
