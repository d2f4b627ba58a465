/*
 * Translates between the app and a connected controller that speaks a byte protocol. It builds
 * request frames and either queues them as CommandThread objects or writes them straight through
 * ConnectControl, and it turns incoming frames into SysgptCommandListener callbacks. Incoming data
 * enters at praserNotification, which trims each frame to its declared length, removes the
 * matching queued request when a reply type arrives, and hands the frame to parseCommand for
 * dispatch by header and type byte. Many handlers store the frame or value in a shared field and
 * post a Runnable to the Activity's UI thread, while others call the listener on the receiving
 * thread; setDebug must therefore supply the Activity before notifications arrive, and setControl
 * must come before any send. A separate firmware download mode, switched by a static flag, routes
 * raw packets to parseDownloadMode and records the last result byte for polling through
 * getBcmResult.
 */
package com.elsalia.bt;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.util.Log;
import android.widget.TextView;

import com.elsalia.function.SysgptSetup;

/**
 * Used as a single shared instance from getInstance; it holds the connection, the listener and the
 * request queue for the whole app.
 */
public class SysgptCommand {
	/**
	 * Created on the first getInstance call and kept for the life of the process.
	 */
	private static SysgptCommand sThis = null;
	private ConnectControl mControl;
	private SysgptCommandListener mListener;
	/**
	 * Last result seen in download mode, written by parseDownloadMode; most Bcm send methods reset
	 * it to 0 first, so 0 means no answer has arrived since the last send.
	 */
	private byte mbyDownloadResult = 0;
	/**
	 * Only stored and read through the static accessors below.
	 */
	private static int sResultCommand = 0;
	/**
	 * Created in the constructor; praserNotification removes entries from it by passing byte 3 of
	 * each reply-type frame.
	 */
	private CommandQueue mQueue = null;
	private Activity mAct;
	/**
	 * Handlers that post a Runnable store their frame here first, and the Runnable reads it back
	 * when it runs on the UI thread.
	 */
	private byte[] mtmpData;
	private String mstrMsg;
	/**
	 * Single-byte counterpart of mtmpData, widened to int when stored and cast back to byte inside
	 * the posted Runnable.
	 */
	private int mtmpValue;
	/**
	 * Optional view for the hex trace; while it is null, showDebugOut returns at once.
	 */
	private TextView mdebugOut;
	/**
	 * Set by TriggerMotorActivity and cleared by StopMotorActivity; while it is true,
	 * updateSwitchState forwards nothing to the listener.
	 */
	private static boolean sbPauseUpdate = false;
	/**
	 * Stays true until the first full device status reply, which makes parseCommand request the
	 * floor plan GUID once and then clear it.
	 */
	public static boolean sbFrist = true;
	/**
	 * Parsed into a short by getProtocolVersion and sent as two bytes, high byte first.
	 */
	private static final String PROTOCOL_VERSION = "1";
	private SysgptCommand() {
		mQueue = new CommandQueue();
	}

	public static SysgptCommand getInstance() {
		if (sThis == null)
			sThis = new SysgptCommand();
		return sThis;
	}

	/**
	 * Stores the Activity used to post every UI-thread callback, together with the optional debug
	 * view; the textOut argument is not stored.
	 */
	public void setDebug(Activity act, TextView textOut, TextView debugOut) {
		mAct = act;
		mdebugOut = debugOut;
	}

	public SysgptCommandListener getListener() {
		return mListener;
	}

	/**
	 * Builds a new array on each call, so a caller may change it without affecting later calls.
	 */
	public static String[] getControlItem() {
		String[] items = new String[] { "Water Pump",
				"Water Heater Propane", "Water Heater Electric", "Interior Lights",
				"Exterior Lights", "Security Lights", "Light Group 1",
				"Light Group 2", "Light Group 3", "Light Group 4",
				"Trigger 1", "Trigger 2", "Trigger 3",
				"Trigger 4", "Trigger 5", "Trigger 6",
				"Trigger 7","Trigger 8" };
		return items;
	}

	public static String[] getControlItemState() {
		String[] items = new String[] { "Off", ""};
		return items;
	}
	
	public static String[] getMotorItem() {
		String[] items = new String[] { "Awning 1",
				"Awning 2", "Hydraulic Slide 1","Electric Slide 1", "Slide 2", "Slide 3", "Slide 4",
				"Slide 5", "Hydraulic Front Landing Jacks",
				"Electric Front Landing Jacks", "Rear Landing Jacks"};
		return items;
	}
	
	public static String[] getMotorItemState() {
		String[] items = new String[] { "", "Out"};
		return items;
	}
	
	public static String[] getGeneratorState() {
		String[] items = new String[] { "Start", "Stop"};
		return items;
	}

	/**
	 * Type codes sent as byType with SetSwitchStatus; values repeat across the groups below, so a
	 * code only has meaning together with the message type it travels with.
	 */
	public static final byte WaterPump = 0x0;
	public static final byte WaterHeaterPropane = 0x01;
	public static final byte WaterHeaterElectric = 0x02;
	public static final byte WaterHeaterBoth = 0x03;
	public static final byte WaterHeaterClose = 0x00;
	public static final byte InteriorLights = 0x4;
	public static final byte ExteriorLights = 0x5;
	public static final byte SecurityLights = 0x6;
	public static final byte WarningLights = 0x7;
	public static final byte LightGroup1 = 0x8;
	public static final byte LightGroup2 = 0x9;
	public static final byte LightGroup3 = 0xA;
	public static final byte LightGroup4 = 0xB;
	
	/**
	 * Generator codes in their own value space, starting again at zero.
	 */
	public static final byte PRIME_GENERATOR_START = 0x00;
	public static final byte PRIME_GENERATOR_STOP = 0x01;
	public static final byte GENERATOR_START = 0x02;
	public static final byte GENERATOR_STOP = 0x03;
	/**
	 * Tank ids used with updateTankState; updateDeviceState reports all nine, and TankIDtoString
	 * maps the same values to labels.
	 */
	public static final byte Fresh1 = 0x0;
	public static final byte Fresh2 = 0x01;
	public static final byte Black1 = 0x02;
	public static final byte Black2 = 0x03;
	public static final byte Gray1 = 0x04;
	public static final byte Gray2 = 0x05;
	public static final byte Gray3 = 0x06;
	public static final byte Fuel = 0x07;
	public static final byte GeneratorFuel = 0x08;
	/**
	 * Motor ids sent as byType with TriggerMotorActivity and StopMotorActivity.
	 */
	public static final byte Awning1 = 0x0;
	public static final byte Awning2 = 0x01;
	public static final byte HydraulicSlide1 = 0x02;
	public static final byte ElectricSlide1 = 0x03;
	public static final byte Slide2 = 0x04;
	public static final byte Slide3 = 0x05;
	public static final byte Slide4 = 0x06;
	public static final byte Slide5 = 0x07;
	public static final byte HydraulicFrontJack = 0x08;
	public static final byte ElectricFrontJack = 0x09;
	public static final byte RearJack = 0x0A;
	/**
	 * In/out and on/off share the values 0 and 1.
	 */
	public static final byte STATE_IN = 0x0;
	public static final byte STATE_OUT = 0x1;
	public static final byte STATE_ON = 0x01;
	public static final byte STATE_OFF = 0x00;
	/**
	 * Trigger codes continue the switch codes directly after LightGroup4 (0xB).
	 */
	public static final byte Trigger1 = 0xC;
	public static final byte Trigger2 = 0xD;
	public static final byte Trigger3 = 0xE;
	public static final byte Trigger4 = 0xF;
	public static final byte Trigger5 = 0x10;
	public static final byte Trigger6 = 0x11;
	public static final byte Trigger7 = 0x12;
	public static final byte Trigger8 = 0x13;

	/**
	 * Message types carried in byte 2 of each frame; the queued request frames are laid out as
	 * header, length, type, 0x00, then the payload.
	 */
	public static final byte RetResult = 0x0;
	public static final byte QueryProtocolVersion = 0x01;
	public final static byte RetProtocolVersion = 0x02;
	public static final byte QueryFirmwareVersion = 0x03;
	public static final byte RetFirmwareVersion = 0x04;
	public static final byte QueryDeviceStatus = 0x05;
	public static final byte RetDeviceStatus = 0x06;
	public static final byte NotifyTankLevelChanged = 0x07;
	public static final byte NotifyBatteryVoltage = 0x8;
	public static final byte NotifyGeneratorUsage = 0x9;
	public static final byte SetSwitchStatus = 10;
	/**
	 * The Ret types listed in praserNotification are the ones that remove a queued request when
	 * they arrive.
	 */
	public static final byte NotifyAlarmInputs = 0x40;
	public static final byte NotifyAwingsMotorStatus = 0x13;// Notify Awings
																// Motor Status
	public static final byte NotifySlideMotorStatus = 0x14;
	public static final byte NotifyWarningMessage = 0x15;
	// Motor
	public static final byte TriggerGeneratorPrime = 0x10;
	public static final byte TriggerMotorActivity = 0x11;
	public static final byte StopMotorActivity = 0x12;
	
	public static final byte DCMessage = 0x17;
	public static final byte RetDCMessage = 0x18;
	
	public static final byte TriggerGeneratorActivity = 0x16;
	// Over current
	public static final byte AdjustOverCurrentLevel = 0x23;
	public static final byte QueryOverCurrentLevel = 0x24;
	public static final byte RetOverCurrentLevel = 0x25;
	// Tank
	public static final byte AdjustTankLevel = 0x20;
	public static final byte QueryAdjustTankLevel = 0x21;
	public static final byte RetAdjustTankLevel = 0x22;
	public static final byte RetMotorErrorMessage = 0x28;
	/**
	 * Motor trigger ids continue after RearJack (0x0A).
	 */
	public static final byte Motor_Trigger1 = 0x0B;
	public static final byte Motor_Trigger2 = 0x0C;
	public static final byte Motor_Trigger3 = 0x0D;
	public static final byte Motor_Trigger4 = 0x0E;
	public static final byte Motor_Trigger5 = 0x0F;
	public static final byte Motor_Trigger6 = 0x10;
	public static final byte Motor_Trigger7 = 0x11;
	public static final byte Motor_Trigger8 = 0x12;
	// Enable Auto Generator
	public static final byte AutoGenerator = 0x42;
	public static final byte ChangeToBootloader = 0x30;
	public static final byte Reset = 0x2F;
	public static final byte NotifyGeneratorFaultFirstCode = 0x32;
	public static final byte NotifyGeneratorFaultSecondCode = 0x34;
	public static final byte NotifyOverBatteryCurrentMessage = 0x39;
	/**
	 * Warning type codes, declared here for callers; this class only forwards the raw byte in
	 * updateWarningState.
	 */
	public static final byte WARNING_TYPE_GENERATOR_STOP = 0;
	public static final byte WARNING_TYPE_GENERATOR_START = 1;
	public static final byte WARNING_TYPE_HOUR_METER = 2;
	public static final byte WARNING_TYPE_GENERATOR = 3;
	public static final byte WARNING_TYPE_GENERATOR_FUEL_SENSOR = 5;
	public static final byte WARNING_TYPE_LOW_GENERATOR_FUEL = 4;
	public static final byte WARNING_TYPE_LOCK_ON = 8;
	public static final byte WARNING_TYPE_LOCK_OFF = 7;
	public static final byte WARNING_TYPE_WATER_HEATER = 6;
	public static final byte WARNING_TYPE_Check_Auto_Generator_Check_Generator = 14;
	public static final byte WARNING_TYPE_Check_Auto_Generator_FUN_OFF = 9;
	public static final byte WARNING_TYPE_Check_Auto_Generator_FUN_ON = 10;
	public static final byte WARNING_TYPE_Check_Auto_Generator_working = 11;
	public static final byte WARNING_TYPE_Check_Auto_Generator_stop_working = 12;
	public static final byte WARNING_TYPE_Check_Auto_Generator_turn_off = 13;

	/**
	 * Dialog ids passed to updateWarningDialog; updateDeviceState reports five of them on every
	 * status reply.
	 */
	public static final byte WARNING_DIALOG_MOTOR_STOP = 2;
	public static final byte WARNING_DIALOG_CHECKHOURMETER = 3;
	public static final byte WARNING_DIALOG_WATER_HEATER = 1;
	public static final byte WARNING_DIALOG_GENERATOR = 4;
	public static final byte WARNING_DIALOG_OVERCURRENT = 5;
	public static final byte WARNING_DIALOG_GENERATORFAULT = 6;
	public static final byte RetExtDeviceInformation = 0x50;

	/**
	 * Bootloader command and return codes; BcmVerify sends COMMAND_VERIFY, and parseDownloadMode
	 * compares two-byte replies with ACK and NCK.
	 */
	public static final byte COMMAND_PING        = 0x20;
    public static final byte COMMAND_DOWNLOAD    = 0x21;
    public static final byte COMMAND_RUN         = 0x22;
    public static final byte COMMAND_GET_STATUS  = 0x23;
    public static final byte COMMAND_SEND_DATA   = 0x24;
    public static final byte COMMAND_RESET       = 0x25;
    public static final byte COMMAND_VERIFY      = 0x26;
    public static final byte COMMAND_RET_SUCCESS     = 0x40;
    public static final byte COMMAND_RET_UNKNOWN_CMD = 0x41;
    public static final byte COMMAND_RET_INVALID_CMD = 0x42;
    public static final byte COMMAND_RET_INVALID_ADD = 0x43;
    public static final byte COMMAND_RET_FLASH_FAIL  = 0x44;
    public static final byte COMMAND_RET_CRC_FAIL    = 0x45;
    public static final byte COMMAND_ACK = (byte) 0xcc;
    public static final byte COMMAND_NCK = (byte) 0x33;
    public static byte   sbyTransactionID = 0x00;
    /**
     * When true, praserNotification sends every incoming buffer to parseDownloadMode and skips
     * normal frame parsing; the ping and start-download methods set it and BcmResetCommand clears
     * it.
     */
    public static boolean   mbDownloadMode = false;

	/**
	 * Also registers this object with the control through setCommand, so the control and the
	 * command layer point at each other.
	 */
	public void setControl(ConnectControl control) {
		mControl = control;
		mControl.setCommand(this);
	}

	public void setListener(SysgptCommandListener listener) {
		mListener = listener;
	}

	public static void setResuleCommand(int iCommand) {
		sResultCommand = iCommand;
	}

	public static int getResultCommand() {
		return sResultCommand;
	}

	/**
	 * The stored byte is widened with its sign, so ACK (0xCC) comes back as -52 and NCK as 51.
	 */
	public int getBcmResult() {
		return mbyDownloadResult;
	}

	/**
	 * Entry point for raw incoming buffers. When a length is given, the frame is cut to 2 plus
	 * that length, e.g. {0x55, 4, 0x02, 0x00, 0x00, 0x01, extra} becomes six bytes. Buffers with
	 * another first byte are dropped.
	 */
	public void praserNotification(byte[] result)
	{
		if(mbDownloadMode)
		{
			parseDownloadMode(result);
			return;
		}
		byte[] command;

		// A frame needs at least header, length and type before any index into it is safe.
		if(result.length < 3)
		{
			return;
		}

		if(result[0] == 0x55 || result[0] == 0x33)
		{
			// result[1] holds the payload length; 0 means the whole buffer is used
			if(result[1] != 0)
			{
				// The mask keeps lengths from 128 to 255 positive, e.g. 0x90 gives 144 + 2 = 146
				// bytes.
				int iLength = 2 + (result[1] & 0xFF);
				// A frame shorter than its declared length is dropped whole instead of being
				// parsed in part.
				if(iLength > result.length)
				{
					return;
				}
				command = new byte[iLength];
				System.arraycopy(result, 0, command, 0, command.length);
			}
			else
			{
				command = new byte[result.length];
				System.arraycopy(result, 0, command, 0, command.length);
			}		
			// The length check guarantees that command[3] exists before it is used as the key for
			// removal.
			if(command.length > 3 && (command[2] == RetResult 
				|| command[2] == RetProtocolVersion || 
				command[2] == RetFirmwareVersion || 
				command[2] == RetDeviceStatus || 
				command[2] == RetAdjustTankLevel || 
				command[2] == RetOverCurrentLevel ))
			{
				mQueue.RemoveCommand(command[3]);
			}
			// Runs for every accepted frame, including the replies that have just removed a queued
			// request.
			parseCommand(command);
		}
	}
	
	/**
	 * Frames with header 0x33 and one of the six special types are handled first and return, so
	 * such a frame never reaches the switch; every other frame is switched on byte 2 whatever its
	 * header. The switch checks the minimum length for each case that indexes the frame.
	 */
	private void parseCommand(byte[] command) {
		showDebugOut(command);

		// updateFloorPlan calls the listener on the receiving thread, not through the UI thread.
		if (command[0] == 0x33 && ( command[2] == 0x02 || command[2] == 0x12) ) {
			updateFloorPlan(command);
			return;
		}
		if (command[0] == 0x33 && command[2] == 0x03) {
			updateBcmstate();
			return;
		}
		if (command[0] == 0x33 && command[2] == 0x04) {
			if (command.length > 3)
				updateTriggerErrorMsg(command[3]);
			return;
		}
		if (command[0] == 0x33 && command[2] == 0x06) {
			updateSystemBusy();
			return;
		}
		if (command[0] == 0x33 && command[2] == 0x10) {
			updateDCDisconnect();
			return;
		}
		if (command[0] == 0x33 && command[2] == 0x7F) {
			updateFloorPlanGUID(command);
			return;
		}
		switch (command[2]) {
		// A generic result echoes the request type in byte 4; switch replies with either header go
		// to updateSwitchState, and auto generator and DC replies pass byte 5.
		case RetResult:
			if (command.length < 5)
				break;
			if (command[0] == 0x33 && command[4] == SetSwitchStatus) {
				updateSwitchState(command);
			}
			if (command[0] == 0x55 && command[4] == SetSwitchStatus) {
				updateSwitchState(command);
			}
			if (command[4] == AutoGenerator && command.length > 5) {
				// response to the enable auto generator command
				updateAutoGeneratorState(command[5]);
			}
			if (command[4] == DCMessage && command.length > 5) {
				updateUnMessage(command[5]);
			}
			break;
		case RetProtocolVersion:
			updateProtocolVersion(command);
			break;
		case RetFirmwareVersion:
			if (command.length < 7)
				break;
			updateFirmwareVersion(command);
			break;
		// updateDeviceState reads bytes 4 to 16, hence the 17-byte minimum; bytes 17 and 18 are
		// optional.
		case RetDeviceStatus:
			if (command.length < 17)
				break;
			updateDeviceState(command);
			/* request the floor plan GUID only once */
			if (sbFrist) {
				getFloorPlanGUID();
				sbFrist = false;
			}
			break;
		// No length check here; updateTankLevel catches the index error for short frames.
		case NotifyTankLevelChanged:
			updateTankLevel(command);
			break;
		case NotifyBatteryVoltage:
			if (command.length < 6)
				break;
			updateBatteryVoltage(command);
			break;
		case NotifyGeneratorUsage:
			if (command.length < 8)
				break;
			updateGeneratorUsage(command);
			break;
		case NotifyAlarmInputs:
			if (command.length < 5)
				break;
			updateAlarmInput(command[4]);
			break;
		// Awning and slide handlers pass the whole frame on and do no decoding here.
		case NotifyAwingsMotorStatus:
			updateAwingMotorState(command);
			break;
		case NotifySlideMotorStatus:
			updateSlideMotorStatus(command);
			break;
		case NotifyWarningMessage:
			if (command.length < 5)
				break;
			updateWarningState(command);
			break;
		case RetDCMessage:
			if (command.length < 6)
				break;
			updateUnMessage(command[5]);
			break;
		case RetMotorErrorMessage:
			updateStopMotorState();
			break;
		// A request echoed back and a reply share one handler, which passes the frame to the
		// listener on the UI thread.
		case AdjustTankLevel:
		case RetAdjustTankLevel:
			updateTankAdj(command);
			break;
		case NotifyGeneratorFaultFirstCode:
			if (command.length < 5)
				break;
			updateGeneratorFault1(command[4]);
			break;
		case NotifyGeneratorFaultSecondCode:
			if (command.length < 5)
				break;
			updateGeneratorFault2(command[4]);
			break;
		case RetOverCurrentLevel:
			updateOverCurrentState(command);
			break;
		case RetExtDeviceInformation:
			updateExtDeviceInformat(command);
			break;
		case NotifyOverBatteryCurrentMessage:
			if (command.length < 6)
				break;
			updateOverBatteryCurrentMessage(command[5]);
			break;
		}
	}

	/**
	 * Needs bytes 6 and 7, checked inside the Runnable; nothing is forwarded while a motor run has
	 * paused updates.
	 */
	private void updateSwitchState(byte[] command) {

		mtmpData = command;
		mAct.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mListener != null) {
					if (mtmpData.length > 7 && !sbPauseUpdate)
						mListener.updateSwitchState(mtmpData[6], mtmpData[7]);
				}
			}
		});
	}

	private void updateStopMotorState() {
		mAct.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mListener != null) {
					mListener.updateStopMotorState();
				}
			}
		});
	}

	/**
	 * Forwards the byte to the listener method as it is named there, uppdateUnMessage.
	 */
	private void updateUnMessage(byte cmdMessage) {
		mtmpValue = cmdMessage;
		mAct.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mListener != null) {
					mListener.uppdateUnMessage((byte) mtmpValue);
				}
			}
		});
	}

	public void updateGeneratorFault1(byte cmdMessage) {
		mtmpValue = cmdMessage;
		mAct.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mListener != null) {
					mListener.updateGeneratorFault1((byte) mtmpValue);
				}
			}
		});
	}

	public void updateGeneratorFault2(byte cmdMessage) {
		mtmpValue = cmdMessage;
		mAct.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mListener != null) {
					mListener.updateGeneratorFault2((byte) mtmpValue);
				}
			}
		});
	}

	public void updateAlarmInput(byte cmdMessage) {
		mtmpValue = cmdMessage;
		mAct.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mListener != null) {
					mListener.updateAlarmInput((byte) mtmpValue);
				}
			}
		});
	}

	public void updateAutoGeneratorState(byte cmdMessage) {
		mtmpValue = cmdMessage;
		mAct.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mListener != null) {
					mListener.updateAutoGeneratorState((byte) mtmpValue);
				}
			}
		});
	}

	public void updateOverBatteryCurrentMessage(byte cmdMessage) {
		mtmpValue = cmdMessage;
		mAct.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mListener != null) {
					mListener.updateOverBatteryCurrentMessage((byte) mtmpValue);
				}
			}
		});
	}

	/**
	 * Runs on the calling thread; the listener receives the trimmed frame itself.
	 */
	private void updateFloorPlan(byte[] byData) {
		if (mListener != null) {
			mListener.updateFloorPlan(byData);
		}
	}

	private void updateTankAdj(byte[] command) {
		mtmpData = command;
		mAct.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mListener != null) {
					mListener.updateTankAdj(mtmpData);
				}
			}
		});
	}

	private void updateBcmstate() {
		mAct.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mListener != null) {
					mListener.updateBcmstate();
				}
			}
		});
	}

	private void updateTriggerErrorMsg(int cmd) {
		mtmpValue = cmd;
		mAct.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mListener != null) {
					mListener.updateTriggerErrorMsg((byte) mtmpValue);
				}
			}
		});
	}

	private void updateSystemBusy() {
		mAct.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mListener != null) {
					mListener.updateSystemBusy();
				}
			}
		});
	}

	private void updateDCDisconnect() {
		mAct.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mListener != null) {
					mListener.updateDCDisconnect();
				}
			}
		});
	}

	/**
	 * Byte 3 gives the GUID length and bytes 4 onward hold the GUID text; e.g. {0x33, 6, 0x7F, 4,
	 * '0','0','0','0'} yields "0000". The received GUID is written through writeGUID(…, true)
	 * before the checks, then compared with what readGUID(false) returns; a new floor plan is
	 * requested only when the GUID is not "0000" and differs from that value.
	 */
	private void updateFloorPlanGUID(byte[] command) {
		if (command.length < 4)
			return;
		int iLen = command[3] & 0xFF;
		// A zero length or one that runs past the frame is rejected before copying.
		if (iLen == 0 || iLen > command.length - 4)
			return;
		byte[] byTmpGUID = new byte[iLen];
		System.arraycopy(command, 4, byTmpGUID, 0, byTmpGUID.length);
		String strRespGUID = new String(byTmpGUID);
		SysgptSetup.writeGUID(strRespGUID, true);
		String strRecordGUID = SysgptSetup.readGUID(false);
		// "0000" means there is no floor plan information
		if (strRespGUID.equals("0000")) {
			return;
		}
		if (strRespGUID.equals(strRecordGUID)) {
			return;
		} else {
			// stored floor plan is outdated, request the new one
			getFloorPlanNew();
		}
	}

	private void updateOverCurrentState(byte[] command) {
		mtmpData = command;
		mAct.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mListener != null) {
					mListener.updateOverCurrentState(mtmpData);
				}
			}
		});
	}

	/**
	 * The length byte 4 counts type, the 0x00 byte and the two version bytes; with version "1" the
	 * frame is {0x55, 4, 0x01, 0x00, 0x00, 0x01}.
	 */
	public void getProtocolVersion() {
		byte[] bPro;
		short shProVer = Short.valueOf(PROTOCOL_VERSION);
		bPro = new byte[] { 0x55, 4, QueryProtocolVersion, 0x00,
				shortToHighByte(shProVer), shortToLowByte(shProVer) };
		CommandThread command = new CommandThread(mControl,
				bPro);
		// Queued requests stay in mQueue until a reply type arrives and praserNotification removes
		// them.
		mQueue.addCommand(command);
	}

	public void getFirmwareVersion() {
		CommandThread command = new CommandThread(mControl,
				new byte[] { 0x55, 2, QueryFirmwareVersion, 0x00 });
		mQueue.addCommand(command);
	}

	public void getDeviceState() {
		CommandThread command = new CommandThread(mControl,
				new byte[] { 0x55, 2, QueryDeviceStatus, 0x00 });
		mQueue.addCommand(command);
	}

	public void setSwitchStatus(byte byType, byte cmd) {
		byte[] bSwitch;
		bSwitch = new byte[] { 0x55, 4, SetSwitchStatus, 0x00, byType, cmd };
		CommandThread command = new CommandThread(mControl,
				bSwitch);
		mQueue.addCommand(command);
		Log.d("", String.format("Command Queue size = %d", mQueue.getSize()));
	}

	/**
	 * Written directly instead of queued, so no reply removes anything from the queue for it.
	 */
	public void TriggerGeneratorPrime() {
		mControl.writeData(new byte[] { 0x55, 2, TriggerGeneratorPrime, 0x00 });
	}

	/**
	 * Uses the same message type as setSwitchStatus but writes at once, bypassing the queue.
	 */
	public void Trigger(byte byType, byte PrimeType) {
		byte[] bTrigger;
		bTrigger = new byte[] { 0x55, 4, SetSwitchStatus, 0x00, byType,
				PrimeType };
		mControl.writeData(bTrigger);
	}

	public void TriggerMotorActivity(byte byType, byte cmd) {
		byte[] bTriggerMotor;
		bTriggerMotor = new byte[] { 0x55, 4, TriggerMotorActivity, 0x00,
				byType, cmd };
		mControl.writeData(bTriggerMotor);
		// Set after the write so switch updates stay paused until StopMotorActivity runs.
		sbPauseUpdate = true;
	}

	public void StopMotorActivity(byte byType) {
		byte[] bStopMotor;
		bStopMotor = new byte[] { 0x55, 3, StopMotorActivity, 0x00, byType };
		CommandThread command = new CommandThread(mControl,
				bStopMotor);
		mQueue.addCommand(command);
		// Clearing the flag here lets switch-state replies reach the listener again.
		sbPauseUpdate = false;
	}

	public int TriggerGeneratorActivity(byte byType, byte EngergyStatus) {
		byte[] bTGeneratorActivity;
		bTGeneratorActivity = new byte[] { 0x55, 4, TriggerGeneratorActivity,
				0x00, byType, EngergyStatus };
		mControl.writeData(bTGeneratorActivity);
		// Always returns 0, whatever the write did.
		return 0;
	}

	/**
	 * Sends DCMessage with payload 0; OverCurentPowerOff sends the same frame with a chosen
	 * payload.
	 */
	public void LockOff() {
		CommandThread command = new CommandThread(mControl,
				new byte[] { 0x55, 3, DCMessage, 0x00, 0 });
		mQueue.addCommand(command);

	}

	public void OverCurentPowerOff(byte cmd) {
		byte[] bOverCuPoFF;
		bOverCuPoFF = new byte[] { 0x55, 3, DCMessage, 0x00, cmd };
		CommandThread command = new CommandThread(mControl,
				bOverCuPoFF);
		mQueue.addCommand(command);

	}

	/**
	 * The int arguments are cut to their low 8 bits by the casts, e.g. 300 is sent as 44.
	 */
	public void AdjustOverCurrentLevel(int cmd, int Sence) {
		byte[] bOverCurrentLevel;
		bOverCurrentLevel = new byte[] { 0x55, 4, AdjustOverCurrentLevel, 0x00,
				(byte) cmd, (byte) Sence };
		CommandThread command = new CommandThread(mControl,
				bOverCurrentLevel);
		mQueue.addCommand(command);
	}

	public void AdjustTankLevel(int cmd, int Sence) {
		byte[] bAdjustLevel;
		bAdjustLevel = new byte[] { 0x55, 4, AdjustTankLevel, 0x00, (byte) cmd,
				(byte) Sence };
		CommandThread command = new CommandThread(mControl, bAdjustLevel);
		mQueue.addCommand(command);
	}

	public void QueryTankLevel() {
		CommandThread command = new CommandThread(mControl,
				new byte[] { 0x55, 2, QueryAdjustTankLevel, 0x00 });
		mQueue.addCommand(command);
	}

	public void QueryOverCurrentLevel() {
		CommandThread command = new CommandThread(mControl,
				new byte[] { 0x55, 2, QueryOverCurrentLevel, 0x00 });
		mQueue.addCommand(command);
	}

	public void AutoGenerator(boolean onFlag) {
		byte[] bAutoGenerator;
		// The flag is encoded as payload 1 for on and 0 for off.
		bAutoGenerator = new byte[] { 0x55, 3, AutoGenerator, 0x00, (byte) (onFlag ? 1 : 0) };
		CommandThread command = new CommandThread(mControl,
				bAutoGenerator);
		mQueue.addCommand(command);
	}

	/**
	 * The mode byte is sent unchanged as the single payload byte.
	 */
	public void Reset(byte mode) {
		byte[] bReset;
		bReset = new byte[] { 0x55, 3, Reset, 0x00, mode };
		CommandThread command = new CommandThread(mControl,
				bReset);
		mQueue.addCommand(command);
	}

	/**
	 * Written directly, like the other immediate commands, with no entry in the queue.
	 */
	public void ChangeToBootloader() {
		mControl.writeData(new byte[] { 0x55, 2, ChangeToBootloader, 0x00 });
	}

	/**
	 * Combines bytes 4 and 5 high byte first, e.g. 0x01, 0x02 gives 258, and calls the listener on
	 * the receiving thread.
	 */
	private void updateProtocolVersion(byte[] command) {
		short ver = -1;
		if (command.length < 6) {
			return;
		}
		try {
			ver = (short) ((command[4] << 8) + command[5]);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		if (mListener != null) {
			mListener.updateProtocolVersion(ver);
		}
	}

	@SuppressLint("DefaultLocale")
	private void updateFirmwareVersion(byte[] command) {
		// Each byte is printed as a signed decimal, e.g. 1, 2, 10 gives "1.2.10".
		String fw = String.format("%d.%d.%d", command[4], command[5], command[6]);
		if (mListener != null) {
			mListener.updateFirmwareVersion(fw);
		}
	}

	/**
	 * Battery is byte 7 plus byte 8 as a fraction, e.g. 12 and 6 give 12.6; bytes 9 to 11 form
	 * 24-bit generator hours, high byte first, and byte 12 adds the fraction. Byte 13 holds
	 * heater, light and generator flags, byte 14 light group and travel lock bits, bytes 15 and 16
	 * trigger state, and bytes 4 to 6 packed tank levels.
	 */
	private void updateDeviceState(byte[] command) {
		float battary = command[7] + getDecimal(command[8]);
		int iHours = 0;
		int Buff = ByteToInt(command[11]);
		iHours += Buff;
		Buff = ByteToInt(command[10]);
		// Shift binds before the mask and both before +=, so each byte lands in its own 8 bits;
		// e.g. 0x00, 0x01, 0x2C give 300, and with byte 12 equal to 5 the result is 300.5.
		iHours += Buff << 8 & 0xFF00;
		Buff = ByteToInt(command[9]);
		iHours += Buff << 16 & 0xFF0000;
		float generator = iHours + getDecimal(command[12]);
		boolean bWH = (command[13] & 0x01) > 0;
		boolean bInterior = (command[13] & 0x08) > 0;
		boolean bExterior = (command[13] & 0x10) > 0;
		boolean bSecurity = (command[13] & 0x20) > 0;
		boolean bGenerator = (command[13] & 0x40) > 0;
		boolean bGenMode = (command[13] & 0x80) > 0;
		// Bits 1 and 2 of byte 13 give a heater type from 0 to 3.
		int iHWtype = (command[13] & 0x06) >> 1;
		boolean bLight[] = new boolean[5];
		bLight[0] = (command[14] & 0x01) > 0;
		bLight[1] = (command[14] & 0x02) > 0;
		bLight[2] = (command[14] & 0x04) > 0;
		bLight[3] = (command[14] & 0x08) > 0;
		bLight[4] = (command[14] & 0x10) > 0;
		boolean bLightmode = (command[14] & 0x20) > 0;

		// Bits 6 and 7 of byte 14 give a travel lock value from 0 to 3.
		int tralock = (command[14] & 0x00FF)&0xC0;
		tralock = tralock >> 6;
		boolean bAcon = false;
		boolean bLarge = false;
		boolean bSmall = false;
		boolean bGenWarning = false;
		int iSmall = 0;
		int iLarge = 0;
		// Index 18 needs 19 bytes, so frames of 17 or 18 bytes keep all these defaults.
		if (command.length > 18) {
			bAcon = (command[17] & 0x01) > 0;
			bLarge = (command[17] & 0x02) > 0;
			bSmall = (command[17] & 0x04) > 0;
			bGenWarning = (command[17] & 0x08) > 0;
			// The high nibble is 0 to 15 and is passed on as iLarge - 1, so 0 reports -1 with the
			// flag false.
			iLarge = (command[17] & 0xF0) >> 4;
			iSmall = command[18] & 0xFF;
		}
		if (mListener != null) {
			mListener.updateBattaryState(battary);
			mListener.updateGeneratorUsageHour(generator);
			mListener.updateWaterState(bWH, iHWtype);
			mListener.updateBaseLight(bInterior, bExterior, bSecurity);
			mListener.updateGenerator(bGenerator, bGenMode ? 1 : 0);
			mListener.updateLightState(bLight[0], bLight[1], bLight[2],
					bLight[3], bLightmode, bLight[4] ? 1 : 0);

			mListener.updateTrigger(command[15], command[16]);

			mListener.updateWarningDialog(WARNING_DIALOG_WATER_HEATER, bAcon, 0);
			mListener.updateWarningDialog(WARNING_DIALOG_CHECKHOURMETER, bSmall, 0);
			mListener.updateWarningDialog(WARNING_DIALOG_GENERATOR, bGenWarning, 0);
			mListener.updateWarningDialog(WARNING_DIALOG_OVERCURRENT,
					iLarge != 0, iLarge - 1);
			mListener.updateWarningDialog(WARNING_DIALOG_GENERATORFAULT, iSmall != 0, iSmall);
		}
		byte byTank1 = 0;
		byte byTank2 = 0;
		byte byTank3 = 0;
		byte byTank4 = 0;
		// Each 2-bit field is formatted as two digits, so the substrings below parse back to
		// levels 0 to 3; e.g. 0xE4 becomes "00010203".
		String szTankModel1 = getTankString(command[4]);
		String szTankModel2 = getTankString(command[5]);
		String szTankModel3 = getFullTank(command[6]);

		// Tank levels are decoded and sent only when a listener is set; the travel lock is
		// reported last.
		if (mListener != null) {
			byTank1 = Byte.parseByte(szTankModel1.substring(0, 2));
			byTank2 = Byte.parseByte(szTankModel1.substring(2, 4));
			byTank3 = Byte.parseByte(szTankModel1.substring(4, 6));
			byTank4 = Byte.parseByte(szTankModel1.substring(6, 8));

			mListener.updateTankState(Fresh1, byTank1);
			mListener.updateTankState(Fresh2, byTank2);
			mListener.updateTankState(Black1, byTank3);
			mListener.updateTankState(Black2, byTank4);

			byTank1 = Byte.parseByte(szTankModel2.substring(0, 2));
			byTank2 = Byte.parseByte(szTankModel2.substring(2, 4));
			byTank3 = Byte.parseByte(szTankModel2.substring(4, 6));

			mListener.updateTankState(Gray1, byTank1);
			mListener.updateTankState(Gray2, byTank2);
			mListener.updateTankState(Gray3, byTank3);

			byTank1 = Byte.parseByte(szTankModel3.substring(0, 2));
			byTank2 = Byte.parseByte(szTankModel3.substring(2, 4));
			mListener.updateTankState(Fuel, byTank1);
			mListener.updateTankState(GeneratorFuel, byTank2);

			mListener.updateTravelLock(tralock);

		}
	}

	private void updateWarningState(byte[] command) {
		if (mListener != null) {
			mListener.updateWarningState(command[4]);
		}
	}

	// Splits a byte into four 2-bit tank levels.
	private String getTankString(byte iTank) {
		byte byTank1 = (byte) (iTank & 0x03);
		byte byTank2 = (byte) ((iTank & 0x0C) >> 2);
		byte byTank3 = (byte) ((iTank & 0x30) >> 4);
		byte byTank4 = (byte) ((iTank & 0xC0) >> 6);

		String szModel = String.format("%02d%02d%02d%02d", byTank1, byTank2, byTank3, byTank4);
		return szModel;
	}

	private String getFullTank(byte iTank) {
		byte byTank1 = (byte) (iTank & 0x03);
		byte byTank2 = (byte) ((iTank & 0x0C) >> 2);
		String szModel = String.format("%02d%02d", byTank1, byTank2);
		return szModel;
	}

	/**
	 * Byte 4 is the tank id and byte 5 the level; a short frame raises an index error, which is
	 * printed and swallowed.
	 */
	private void updateTankLevel(byte[] command) {
		byte level = -1;
		try {
			int tmp = command[5];
			tmp &= 0xFF;
			level = (byte) tmp;
			if (mListener != null) {
				mListener.updateTankState(command[4], level);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Same whole-plus-fraction scheme as the device status battery, read from bytes 4 and 5.
	 */
	private void updateBatteryVoltage(byte[] command) {
		float battary = command[4] + getDecimal(command[5]);
		if (mListener != null) {
			mListener.updateBattaryState(battary);
		}
	}

	/**
	 * Same 24-bit hours layout as the device status, moved to bytes 4 to 6 with the fraction in
	 * byte 7.
	 */
	private void updateGeneratorUsage(byte[] command) {
		float generator;
		int iHours = 0;
		int Buff = ByteToInt(command[6]);
		iHours += Buff;
		Buff = ByteToInt(command[5]);
		iHours += Buff << 8 & 0xFF00;
		Buff = ByteToInt(command[4]);
		iHours += Buff << 16 & 0xFF0000;
		generator = iHours + getDecimal(command[7]);
		if (mListener != null) {
			mListener.updateGeneratorUsageHour(generator);
		}
	}

	/**
	 * Passes the whole frame to the listener on the UI thread through mtmpData.
	 */
	public void updateExtDeviceInformat(byte[] command) {
		mtmpData = command;
		mAct.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mListener != null) {
					mListener.updateExtDeviceInformat(mtmpData);
				}
			}
		});
	}

	private void updateAwingMotorState(byte[] command) {
		if (mListener != null) {
			mListener.updateAwingMotorState(command);
		}
	}

	public void updateSlideMotorStatus(byte[] command) {
		if (mListener != null) {
			mListener.updateSlideMotorStatus(command);
		}
	}

	/**
	 * Prepends the frame as hex so the newest line is on top, e.g. {0x55, 0x02} adds "5502\r\n";
	 * the old text is read on the calling thread and the new text is set on the UI thread.
	 */
	private void showDebugOut(byte[] command) {
		if (mdebugOut == null)
			return;
		String writeByte = "";

		for (int i = 0; i < command.length; i++) {
			writeByte += String.format("%02X", command[i]);
		}
		writeByte += "\r\n";
		mstrMsg = writeByte + mdebugOut.getText().toString();
		mAct.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mdebugOut.setText(mstrMsg);
			}
		});
		return;
	}

	// BCM firmware download commands
	public void BcmDownloadPing() {
		mbyDownloadResult = 0;
		mbDownloadMode = true;
		byte[] DataPacket = CommandToPacket(new byte[] {});
		mControl.writeData2(DataPacket);
	}
		
	/**
	 * Sends the same two-byte packet as the ping and keeps download mode on.
	 */
	public void BcmStartDownload(long total_length) {
		mbyDownloadResult = 0;
		byte[] DataPacket = CommandToPacket(new byte[] {});
		mbDownloadMode = true;
		mControl.writeData2(DataPacket);
	}
	
	/**
	 * Resets the result for polling but leaves the download mode flag as it is.
	 */
	public void BcmGetStates() {
		mbyDownloadResult = 0;
		byte[] DataPacket = CommandToPacket(new byte[] {});
		mControl.writeData2(DataPacket);
	}

	/**
	 * The data is written as given, with no length or checksum added.
	 */
	public void BcmSendCommandData(byte[] data)
	{
		mbyDownloadResult = 0;
		mControl.writeData2(data);
	}
	
	/**
	 * The packet is length, checksum, 0x26, then the argument, e.g. 0x01 gives {0x04, 0x27, 0x26,
	 * 0x01}; the stored result is not reset here.
	 */
	public void BcmVerify(byte command_verify)
	{
		byte[] DataPacket = CommandToPacket( new byte[] {COMMAND_VERIFY, command_verify});
		mControl.writeData2(DataPacket);
	}	
	
	/**
	 * Download mode is cleared after the write, so later incoming data goes back to normal frame
	 * parsing.
	 */
	public void BcmResetCommand()
	{
		mbyDownloadResult = 0;
		byte[] DataPacket = CommandToPacket( new byte[] {});
		mControl.writeData2(DataPacket);
		mbDownloadMode = false;
	}		
	
	// Parses BCM responses while in firmware download mode
	private void parseDownloadMode(byte[] command) {
		if (command.length == 2) {
			if (command[0] == 0x00 && command[1] == COMMAND_ACK) {
				mbyDownloadResult = COMMAND_ACK;
				return;
			} else if (command[0] == 0x00 && command[1] == COMMAND_NCK) {
				mbyDownloadResult = COMMAND_NCK;
				return;
			} 
		} 
		
		if (command[0] != 0x00 && command.length == command[0] && command.length >= 3) 
		{
			mbyDownloadResult = command[2];
			return;
		}
		else if( (command[0] == 0x00) && (command.length >= 5) )
		{
			mbyDownloadResult = command[4];
			return;
		}
	}
	
	
	// Prefixes the command with the packet length and its checksum.
	private byte[] CommandToPacket(byte[] r_command) {
		// The length byte counts itself and the checksum byte as well as the command bytes.
		byte[] command = new byte[2 + r_command.length];
		command[0] = (byte) (r_command.length + 2);
		command[1] = (byte) getCheckSum(r_command);
		System.arraycopy(r_command, 0, command, 2, r_command.length);
		return command;
	}

	/**
	 * Adds the bytes as signed values and keeps the low 8 bits, which equals the unsigned sum mod
	 * 256, e.g. {0xFF, 0x02} gives -1 + 2 = 1.
	 */
	public static int getCheckSum(byte[] command) {
		int checkSum = 0;
		for (int i = 0; i < command.length; i++) {
			checkSum += command[i];
		}
		return (checkSum & 0xFF);
	}

	/**
	 * The stored GUID is cleared before the query goes out; the 0x7F reply is handled in
	 * updateFloorPlanGUID.
	 */
	public void getFloorPlanGUID() {
		SysgptSetup.writeGUID("", true);
		mControl.writeData(new byte[] { 0x33, 2, 0x7F, 0x00 });
	}

	/**
	 * Sent from updateFloorPlanGUID when the received GUID differs from the one read back.
	 */
	public void getFloorPlanNew() {
		mControl.writeData(new byte[] { 0x33, 2, 0x08, 0x00 });
	}

	private int ByteToInt(byte byModel) {
		return byModel & 0xFF;
	}

	/**
	 * Matches the 2-bit tank levels from 0 to 3; any other value gives null.
	 */
	public static String LevelToString(int iLevel) {
		String szReturn = null;
		switch (iLevel) {
		case 0:
			return "Empty";
		case 1:
			return "1/3";
		case 2:
			return "2/3";
		case 3:
			return "Full";
		default:
			return szReturn;
		}
	}

	/**
	 * Ids match the tank constants Fresh1 to GeneratorFuel; any other id gives null.
	 */
	public static String TankIDtoString(byte byID) {
		String szReturn = null;
		switch (byID) {
		case 0x00:
			return "Fresh 1 Tank";
		case 0x01:
			return "Fresh 2 Tank";
		case 0x02:
			return "Black 1 Tank";
		case 0x03:
			return "Black 2 Tank";
		case 0x04:
			return "Grey 1 Tank";
		case 0x05:
			return "Grey 2 Tank";
		case 0x06:
			return "Gray 3 Tank";
		case 0x07:
			return "Fuel Station Tank";
		case 0x08:
			return "Generator Fuel Tank";
		default:
			return szReturn;
		}
	}

	/**
	 * Names only the request types listed; every other byte gives an empty string.
	 */
	public static String getCommandString(byte byCommand) {
		switch (byCommand) {
		case QueryProtocolVersion:
			return "QueryProtocolVersion";
		case QueryFirmwareVersion:
			return "QueryFirmwareVersion";
		case QueryDeviceStatus:
			return "QueryDeviceStatus";
		case SetSwitchStatus:
			return "SetSwitchStatus";
		case TriggerGeneratorPrime:
			return "TriggerGeneratorPrime";
		case TriggerGeneratorActivity:
			return "TriggerGeneratorActivity";
		case TriggerMotorActivity:
			return "TriggerMotorActivity";
		case StopMotorActivity:
			return "StopMotorActivity";

		}
		return "";
	}

	// Turns a byte into a fraction below 1, e.g. 25 -> 0.25.
	private float getDecimal(byte byModel) {
		// Divides by ten until the value drops below one, e.g. 6 gives 0.6 and 125 gives 0.125; 0
		// returns 0.
		float fRtrn = byModel;
		while (fRtrn >= 1) {
			fRtrn /= 10;
		}
		return fRtrn;
	}

	/**
	 * Together with shortToLowByte, splits a short high byte first, e.g. 258 gives 0x01 and 0x02.
	 */
	private byte shortToHighByte(short i) {
		return (byte) (i >> 8);
	}

	private byte shortToLowByte(short i) {
		return (byte) (i & 0xFF);
	}

}
