/*
 * Static protocol tables: UUID strings mapped to readable names for lookup, and each command code
 * mapped to the reply code it expects.
 */
package com.elsalia.bt;

import android.annotation.SuppressLint;

import java.util.HashMap;

public class SysgptCommandAttributes {
	public static String CONTROL_SERVICE = "0000ffc6-0000-1000-8000-00805f9b34fb";
	public static String CONTROL_CHAR    = "0000fa02-0000-1000-8000-00805f9b34fb";
	public static String CONTROL_NOTIFY  = "0000fa01-0000-1000-8000-00805f9b34fb";

	private static HashMap<String, String> attributes = new HashMap();

	@SuppressLint("UseSparseArrays")
	private static HashMap<Byte, Byte> mCommandMap = new HashMap<Byte, Byte>();

	static {
		attributes.put(CONTROL_SERVICE, "Control Service");

		// command -> expected reply command (0: no reply command)
		mCommandMap.put((byte) 1, (byte) 2);
		mCommandMap.put((byte) 3, (byte) 4);
		mCommandMap.put((byte) 5, (byte) 6);
		mCommandMap.put((byte) 10, (byte) 0);
		mCommandMap.put((byte) 17, (byte) 0);
		mCommandMap.put((byte) 18, (byte) 0);
		mCommandMap.put((byte) 48, (byte) 0);
	}

	public static String lookup(String uuid, String defaultName) {
		String name = attributes.get(uuid);
		return name == null ? defaultName : name;
	}

	/**
	 * A code missing from the map makes get return null, whose unboxing throws
	 * NullPointerException; the catch logs it and returns 85. Examples: 3 gives 4, 10 gives 0, 7
	 * gives 85.
	 */
	public static byte getRetCommand(byte cmd) {
		byte retCmd = -1;
		try {
			retCmd = mCommandMap.get(cmd);
		} catch(Exception e) {
			e.printStackTrace();
			retCmd = 85;
		}

		return retCmd;
	}
}
