/*
 * Keeps the passcode settings in the app's default SharedPreferences behind one shared instance: a
 * passcode string, an on/off flag, a time value and an engineer code. getInstance must run before
 * any getter or setter, because the preferences handle is static and is set only when that first
 * call creates the instance. Each setter removes its key and then writes the new value, and it
 * commits after each of those two steps.
 */
package com.garsalix.Utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class ReadStoreManager {
	/**
	 * Static and set only once, from the Context of the first getInstance call. Later calls keep
	 * using that handle and ignore their own Context.
	 */
	private static SharedPreferences mPASSCODEPrefs;

	private static ReadStoreManager instance = null;

	/**
	 * Synchronized so that two threads cannot both see a null instance and each create one.
	 */
	public static synchronized ReadStoreManager getInstance(Context context) {
		if (null == instance) {
			instance = new ReadStoreManager();
			mPASSCODEPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		}
		return instance;
	}

	private static final String PASSCODE_CHAR = "PASSCODE_CHAR";

	private static final String PASSCODE_SWITCH = "PASSCODE_SWITCH";
	private static final String PASSCODE_TIME = "PASSCODE_TIME";
	private static final String ENGINEER_CODE = "ENGINEER_CODE";

	/**
	 * Returns null when nothing has been stored, while setPasscodeDefault stores an empty string.
	 * Callers can therefore tell "never set" apart from "reset".
	 */
	public String getPasscodeChar() {
		return mPASSCODEPrefs.getString(PASSCODE_CHAR, null);
	}

	/**
	 * The engineer passcode is a setting of the device, put in place by its service; null when
	 * none is set, so engineer mode then unlocks nothing.
	 */
	public String getEngineerCode() {
		return mPASSCODEPrefs.getString(ENGINEER_CODE, null);
	}

	/**
	 * Returns false until setPasscodeSwitch has written a value.
	 */
	public boolean getPasscodeSwitch() {
		return mPASSCODEPrefs.getBoolean(PASSCODE_SWITCH, false);
	}

	/**
	 * commit writes synchronously. The removal is saved first, then the same editor is used again
	 * to put and save the new value.
	 */
	public void setPasscodeChar(String value) {
		SharedPreferences.Editor mPASSCODEPrefsEditor = mPASSCODEPrefs.edit();
		mPASSCODEPrefsEditor.remove(PASSCODE_CHAR);
		mPASSCODEPrefsEditor.commit();
		mPASSCODEPrefsEditor.putString(PASSCODE_CHAR, value);
		mPASSCODEPrefsEditor.commit();
	}

	/**
	 * Stores an empty string rather than removing the key, so getPasscodeChar no longer returns
	 * null afterwards.
	 */
	public void setPasscodeDefault() {
		SharedPreferences.Editor mPASSCODEPrefsEditor = mPASSCODEPrefs.edit();
		mPASSCODEPrefsEditor.remove(PASSCODE_CHAR);
		mPASSCODEPrefsEditor.commit();
		mPASSCODEPrefsEditor.putString(PASSCODE_CHAR, "");
		mPASSCODEPrefsEditor.commit();
	}

	/**
	 * Stored as an int under its own key. None of the getters here reads it back.
	 */
	public void setPasscodeTime(int value) {
		SharedPreferences.Editor mPASSCODEPrefsEditor = mPASSCODEPrefs.edit();
		mPASSCODEPrefsEditor.remove(PASSCODE_TIME);
		mPASSCODEPrefsEditor.commit();
		mPASSCODEPrefsEditor.putInt(PASSCODE_TIME, value);
		mPASSCODEPrefsEditor.commit();
	}

	public void setPasscodeSwitch(boolean value) {
		SharedPreferences.Editor mPASSCODEPrefsEditor = mPASSCODEPrefs.edit();
		mPASSCODEPrefsEditor.remove(PASSCODE_SWITCH);
		mPASSCODEPrefsEditor.commit();
		mPASSCODEPrefsEditor.putBoolean(PASSCODE_SWITCH, value);
		mPASSCODEPrefsEditor.commit();
	}

}
