package com.elsalia.function;

import android.bluetooth.BluetoothDevice;

import java.lang.reflect.Method;

/**
 * Bluetooth bonding through the device class's own methods, reached by reflection.
 */
public class BTUtil {

	/**
	 * Asks the system to bond with the device; any failure of the call is thrown to the caller.
	 */
	public static boolean createBond(Class<?> btClass, BluetoothDevice btDevice) throws Exception {
		Method createBondMethod = btClass.getMethod("createBond", (Class[]) null);
		Boolean returnValue = (Boolean) createBondMethod.invoke(btDevice, (Object[]) null);
		return returnValue.booleanValue();
	}
}
