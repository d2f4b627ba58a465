/*
 * Receives device state one update at a time, with one method per kind: protocol and firmware
 * versions, lights, motors, generator, water, tanks, battery, travel lock, warnings, faults,
 * triggers and switches. Values come as booleans, bytes, byte arrays, numbers or strings,
 * depending on the update.
 */
package com.elsalia.bt;

public interface SysgptCommandListener {

    void updateProtocolVersion(short version);
    void updateBaseLight(boolean interior, boolean exterior, boolean security);
    void updateLightState(boolean kitchenState, boolean bathState, boolean windowState, boolean sofaState, boolean dimmingState, int screenLight);
    void updateMotorState(byte action);
    void updateSlideMotorStatus(byte[] msg);
    void updateAwingMotorState(byte[] msg);
    void updateAutoGeneratorState(byte State);
    void updateGenerator(boolean status, int mode);
    void updateTravelLock(int travelLock);
    void updateWarningDialog(byte warningID, boolean enable, int Delay);
    void updateWarningState(byte state);
    void updateBattaryState(float battaryVoltage);
    void updateGeneratorUsageHour(float hours);
    void updateWaterState(boolean waterPump, int heaterType);
    void updateTankState(byte index, byte type);
    void updateTankAdj(byte[] data);
    void updateGeneratorFault1(byte fault);
    void updateGeneratorFault2(byte fault);
    void updateFirmwareVersion(String version);
    void updateFloorPlan(byte[] data);
    /**
     * These three carry no values, so the call itself is the whole notice.
     */
    void updateBcmstate();
    void updateSystemBusy();
    void updateDCDisconnect();
    void updateOverBatteryCurrentMessage(byte data);
    void updateOverCurrentState(byte[] data);

	void updateAlarmInput(byte data);
	void updateSwitchState(byte data1, byte data2);
	void updateStopMotorState();
    void uppdateUnMessage(byte data);
    void updateTravelLockOff();

    void updateTrigger(byte trigger, byte command);
    void updateTriggerErrorMsg(int errorMsg);
	void updateExtDeviceInformat(byte[] info);
}
