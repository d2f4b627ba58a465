package com.elsalia.bt;

/**
 * Callbacks for decoded device state. Every method is abstract, so an implementer must define all
 * of them, including ones it ignores.
 */
public interface SysgptCommandListener {

    void updateProtocolVersion(short version);
    void updateBaseLight(boolean hasData, boolean onOff, boolean lowBattery);
    void updateLightState(boolean onOff, boolean mode, boolean hasBrightnessSupport, boolean plus5V, boolean brightnessLocked, int brightness);
    void updateMotorState(byte action);
    void updateSlideMotorStatus(byte[] index);
    void updateAwingMotorState(byte[] index);
    void updateAutoGeneratorState(byte State);
    void updateGenerator(boolean status, int data3);
    void updateTravelLock(int travelLock);
    void updateWarningDialog(byte warningID, boolean enable, int Delay);
    void updateWarningState(byte state);
    void updateBattaryState(float battaryVoltage);
    void updateGeneratorUsageHour(float hours);
    void updateWaterState(boolean waterStorageGaugeEnable, int waterStorageGaugeLevel);
    void updateTankState(byte index, byte type);
    void updateTankAdj(byte[] data);
    void updateGeneratorFault1(byte fault);
    void updateGeneratorFault2(byte fault);
    void updateFirmwareVersion(String version);
    void updateFloorPlan(byte[] data);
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
