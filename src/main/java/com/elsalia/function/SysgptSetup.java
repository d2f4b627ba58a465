/*
 * Keeps the app's shared, static registry of configurable functions: a working list, a floor-plan
 * staging list, per-ID in-memory flags, and settings stored in SharedPreferences. init stores the
 * Context and reads the license flag, and it must run before anything that touches preferences.
 * The working list is loaded lazily from PREFS_NAME and falls back to a built-in default list. It
 * is saved back as index-suffixed keys plus a count, and loading patches older saved lists that
 * lack some entries. A floor plan is assembled entry by entry from text labels via addSetting,
 * then copied into the working list by changeSetting. The remaining methods map function IDs to
 * command bytes and to type, motor and rename values, and map text labels to IDs and states.
 */
package com.elsalia.function;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

public class SysgptSetup  {
    /**
     * Preferences file for the saved working function list, the license flag and both GUID slots.
     * loadFunctionSetting and saveFunctionSetting take the file name as a parameter, so the same
     * key layout can be written under another name.
     */
    public static final String PREFS_NAME = "FunctionSettingFile";
    /**
     * Preferences file read by isFloorPlan and getFloorPlanSetting; it uses the same numbered key
     * layout as the working list.
     */
    public static final String PREFS_PLAN = "FunctionFloorPlan";
	
	/**
	 * Function IDs, which double as indexes into sbState and sbDisabState, so every ID must stay
	 * below 100. The value 0 is what FunctionIDformString returns for an unknown label, and
	 * addSetting skips it.
	 */
	public static final int ID_UNKNOW  = 0;
	public static final int ID_GENERATOR  = 1;
	public static final int ID_FUEL_STATION  = 2;
	public static final int ID_FRESH_WATER_TANK1  = 3;
	public static final int ID_FRESH_WATER_TANK2  = 4;
	public static final int ID_BLACK_WATER_TANK1  = 5;
	public static final int ID_BLACK_WATER_TANK2  = 6;
	public static final int ID_GRAY_WATER_TANK1  = 7;
	public static final int ID_GRAY_WATER_TANK2  = 8;
	public static final int ID_GRAY_WATER_TANK3  = 9;
	public static final int ID_AWNING1  = 10;
	public static final int ID_AWNING2  = 11;
	public static final int ID_HYDRAULIC_SLIDE1  = 12;
	public static final int ID_ELECTRIC_SLIDE1  = 13;
	public static final int ID_SLIDE2  = 14;
	public static final int ID_SLIDE3  = 15;
	public static final int ID_SLIDE4  = 16;
	public static final int ID_SLIDE5  = 17;
	public static final int ID_LIGHT_GROUP1  = 18;
	public static final int ID_LIGHT_GROUP2  = 19;
	public static final int ID_LIGHT_GROUP3  = 20;
	public static final int ID_LIGHT_GROUP4  = 21;
	public static final int ID_AWNING_LIGHT  = 22;
	public static final int ID_TRIGGER1  = 23;
	public static final int ID_TRIGGER2  = 24;
	public static final int ID_TRIGGER3  = 25;
	public static final int ID_TRIGGER4  = 26;
	public static final int ID_TRIGGER5  = 27;
	public static final int ID_TRIGGER6  = 28;
	public static final int ID_TRIGGER7  = 29;
	public static final int ID_TRIGGER8  = 30;
    public static final int ID_FRONT_LANDING_JACK  = 31;
    public static final int ID_REAR_LANDING_JACK  = 32;
    public static final int ID_WATERHEATER  = 33;
	public static final int ID_WATERPUMP  = 34;
	public static final int ID_INTERIOR_LIGHT  = 35;
	public static final int ID_EXTERIOR_LIGHT  = 36;
	public static final int ID_SECURITY_LIGHT  = 37;
    public static final int ID_AUTO_GENERATOR  = 38;

    /**
     * The highest index the 100-slot flag arrays accept.
     */
    public static final int ID_SETUP = 99;
	
	/**
	 * Per-ID flags read and written by getState and setState. They are not persisted and start all
	 * false in each process. An index of 100 or more, or a negative one, throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private static boolean[] sbState = new boolean[100];
	/**
	 * Same indexing and lifetime as sbState, used by setDisableState and getDisableState.
	 */
	private static boolean[] sbDisabState = new boolean[100];
	/**
	 * Working function list shared by all callers, and null until first loaded.
	 * clearFunctionSetting, changeSetting, clearSetting, saveFunctionSetting and getSettingState
	 * dereference it without loading it first.
	 */
	private static ArrayList<Function> slstCurrent;
	/**
	 * Floor-plan entries collected by addSetting. The list is created on the first add and is only
	 * emptied, never reset to null, by clearFloorSetting.
	 */
	private static ArrayList<Function> slstPlan;
	
	/**
	 * Firmware version set from outside; null means none has been reported yet.
	 */
	private static String mstrBcmVer = null;
	/**
	 * Set by init; every preferences read or write goes through it.
	 */
	private static Context sContext;
	private static boolean sbLicense;
	private static boolean sbExit;
	
	/**
	 * Builds a new 35-entry list on every call, so callers may edit the result freely. Black Water
	 * Tank 1, Gray Water Tank 1 and the auto generator have IDs but no default entry, so
	 * addSetting cannot add them. Order matters, because isDefaultSetting compares entries
	 * position by position.
	 */
	public static ArrayList<Function> getDefaultFunction(){
		ArrayList<Function> ret = new ArrayList<Function>();

		ret.add(new Function("Generator",2,ID_GENERATOR,false,0,false));


		ret.add(new Function("Fuel Station",1,ID_FUEL_STATION,false,0,false));
		// The fresh tank, water heater, pump and three light master entries get setSetup(false);
		// all other defaults are left as constructed.
		Function fresh =new Function("Fresh Water Tank 1",1,ID_FRESH_WATER_TANK1,false,1,false);
		fresh.setSetup(false);
		ret.add(fresh);

		ret.add(new Function("Fresh Water Tank 2",1,ID_FRESH_WATER_TANK2,false,0,false));


		ret.add(new Function("Black Water Tank 2",1,ID_BLACK_WATER_TANK2,false,0,false));

		ret.add(new Function("Gray Water Tank 2",1,ID_GRAY_WATER_TANK2,false,0,false));
		ret.add(new Function("Gray Water Tank 3",1,ID_GRAY_WATER_TANK3,false,0,false));

        Function waterheater =new Function("Water Heater",7,ID_WATERHEATER,false,8,false);
        waterheater.setSetup(false);
        ret.add(waterheater);

		ret.add(new Function("Awning 1",1,ID_AWNING1,true,0,true));
		ret.add(new Function("Awning 2",1,ID_AWNING2,true,0,true));

		ret.add(new Function("Hydraulic Slide Room",1,ID_HYDRAULIC_SLIDE1,true,0,true));
		ret.add(new Function("Electric Slide 1",1,ID_ELECTRIC_SLIDE1,true,0,true));
		ret.add(new Function("Electric Slide 2",1,ID_SLIDE2,true,0,true));

		ret.add(new Function("Electric Slide 3",1,ID_SLIDE3,true,0,true));
		ret.add(new Function("Electric Slide 4",1,ID_SLIDE4,true,0,true));
		ret.add(new Function("Electric Slide 5",1,ID_SLIDE5,true,0,true));
		Function light1 = new Function("Light Group 1",1,ID_LIGHT_GROUP1,true,0,false);
		Function light2 = new Function("Light Group 2",1,ID_LIGHT_GROUP2,true,0,false);
		Function light3 = new Function("Light Group 3",1,ID_LIGHT_GROUP3,true,0,false);
		Function light4 = new Function("Light Group 4",1,ID_LIGHT_GROUP4,true,0,false);

		// Linking the four light groups to ID_INTERIOR_LIGHT makes getLinkState(ID_INTERIOR_LIGHT)
		// return them. loadFunctionSetting reapplies the same link when it patches an older list.
		light1.setLink(ID_INTERIOR_LIGHT);
		light2.setLink(ID_INTERIOR_LIGHT);
        light3.setLink(ID_INTERIOR_LIGHT);
        light4.setLink(ID_INTERIOR_LIGHT);
		ret.add(light1);
		ret.add(light2);
		ret.add(light3);
		ret.add(light4);
		ret.add(new Function("Awning Light",1,ID_AWNING_LIGHT,true,0,false));

		ret.add(new Function("Trigger 1",5,ID_TRIGGER1,true,0,false));
		ret.add(new Function("Trigger 2",5,ID_TRIGGER2,true,0,false));
        ret.add(new Function("Trigger 3",5,ID_TRIGGER3,true,0,false));
        ret.add(new Function("Trigger 4",5,ID_TRIGGER4,true,0,false));
        ret.add(new Function("Trigger 5",5,ID_TRIGGER5,true,0,false));
        ret.add(new Function("Trigger 6",5,ID_TRIGGER6,true,0,false));
        ret.add(new Function("Trigger 7",5,ID_TRIGGER7,true,0,false));
        ret.add(new Function("Trigger 8",5,ID_TRIGGER8,true,0,false));

        ret.add(new Function("Hitch",3,ID_FRONT_LANDING_JACK,false,0,true));
        ret.add(new Function("Rear Landing Jacks",1,ID_REAR_LANDING_JACK,false,0,true));

		// These four are appended last. loadFunctionSetting adds the same four, built the same
		// way, to lists saved without the fresh tank entry.
		Function pump,light,external,security;
        pump = new Function("Water Pump",1,ID_WATERPUMP,false,1,false);
        light= new Function("Interior Lights",1,ID_INTERIOR_LIGHT,false,1,false);
        external= new Function("Exterior Lights",1,ID_EXTERIOR_LIGHT,false,1,false);
        security= new Function("Security Lights",1,ID_SECURITY_LIGHT,false,1,false);
        pump.setSetup(false);
        light.setSetup(false);
        external.setSetup(false);
        security.setSetup(false);
        ret.add(pump);
        ret.add(light);
        ret.add(external);
        ret.add(security);
		return ret;	
	}
	
	static public void setFirmwareVersion(String val)
	{
		mstrBcmVer = val;
	}
	
	/**
	 * Returns the text Unknown until setFirmwareVersion receives a non-null value; passing null
	 * later reverts to that fallback.
	 */
	static public String getFirmwareVersion()
	{
		String strDefault="Unknown";
		
		if(mstrBcmVer == null)
			return strDefault;
		else
			return mstrBcmVer;
	}
	
	/**
	 * Must run before any method that reads or writes preferences, since those all use sContext;
	 * it also caches the stored license flag.
	 */
	static public void init(Context c){
		sContext = c;
		LoadLicense();
	}
	
	/**
	 * Clears and refills the existing list object rather than replacing it, so references already
	 * handed out by getCurrentFunctionSetting see the defaults too. A list is created only if
	 * nothing has loaded one yet.
	 */
	static public void currentSettingToDefault(){
		if(slstCurrent == null)
			slstCurrent = new ArrayList<Function>();
		slstCurrent.clear();
		ArrayList<Function> def = getDefaultFunction();
		for(int i = 0;i<def.size();i++){
			slstCurrent.add(def.get(i));
		}
		
	}

    /**
     * Lazy entry point for the working list. It returns the cached list if present; otherwise it
     * loads from PREFS_NAME and, when nothing was saved (a count of 0 leaves slstCurrent null),
     * falls back to the defaults. The result is the shared static instance, so edits by the caller
     * change the working setting directly.
     */
    static public ArrayList<Function> getCurrentFunctionSetting(){
        if(slstCurrent != null)
            return slstCurrent;
        else{
            if(slstCurrent == null){
                loadFunctionSetting(PREFS_NAME);
                if(slstCurrent == null)
                    currentSettingToDefault();
                return slstCurrent;
            }else{
                currentSettingToDefault();
                return slstCurrent;
            }
        }
    }
	
	/**
	 * Empties the working list in place; the list must have been loaded first.
	 */
	static public void clearFunctionSetting()
	{
		 slstCurrent.clear();
	}
	
	/**
	 * A plan counts as present only when PREFS_PLAN holds a nonzero FunctionCount; the entries
	 * themselves are not checked.
	 */
	static public boolean isFloorPlan(){
		SharedPreferences selected = sContext.getSharedPreferences(PREFS_PLAN, Context.MODE_PRIVATE);
		int nsize = selected.getInt("FunctionCount", 0);
		if(nsize == 0)
			return false;
		return true;
	}
	
	/**
	 * Replaces slstCurrent with a new list read from the named file, but leaves it untouched when
	 * FunctionCount is 0 or absent. Entry i is read from keys with i appended, so entry 3 comes
	 * from FunName3, FunType3 and so on through FunLink3. A missing key gets the default shown, so
	 * a missing FunSetup reads as true.
	 */
	static public void loadFunctionSetting(String key){
		SharedPreferences selected = sContext.getSharedPreferences(key, Context.MODE_PRIVATE);
		int nsize = selected.getInt("FunctionCount", 0);
		if(nsize == 0)
			return;
		
		// The array index selects the field, so these prefixes and their order must match
		// saveFunctionSetting and getFloorPlanSetting.
		String[] types = { "FunName" , "FunType" , "FunId" ,"FunRename","FunState","FunMotor","FunSetup" ,"FunLink" };
		slstCurrent = new ArrayList<Function>();
		boolean waterpump = false;
		for(int index=0;index<nsize;index++){
			String name = selected.getString(types[0]+index, "");
			int type = selected.getInt(types[1]+index, 0);
			int id = selected.getInt(types[2]+index, 0);
			boolean rename = selected.getBoolean(types[3]+index, false);
			int state = selected.getInt(types[4]+index, 0);
			boolean motor=  selected.getBoolean(types[5]+index, false);
			boolean setup = selected.getBoolean(types[6]+index, true);
            int link = selected.getInt(types[7]+index, 0);
			Function fun = new Function(name,type,id,rename,state,motor);
			fun.setSetup(setup);
            fun.setLink(link);
			// The patch below depends only on whether Fresh Water Tank 1 appears. A list that has
			// it is taken to already include the pump and light entries.
			if(fun.getID() == ID_FRESH_WATER_TANK1)
			       waterpump = true;
			slstCurrent.add(fun);	
		}


        // Runs before the pump and light entries are appended, so its insertion position counts
        // only the loaded entries.
        checkWaterHeaterFunction();
		
		// Settings saved without the fresh water tank entry lack the pump and light functions; add them
		if(!waterpump)
        {
			// Each light group already in the list is linked to the interior light entry, which is
			// appended just below.
			int[] cGroup ={ID_LIGHT_GROUP1,ID_LIGHT_GROUP2,ID_LIGHT_GROUP3,ID_LIGHT_GROUP4};
			for(int i=0;i<slstCurrent.size();i++){
				for(int s=0;s<cGroup.length;s++){
					if(slstCurrent.get(i).getID() == cGroup[s])
					    slstCurrent.get(i).setLink(ID_INTERIOR_LIGHT);
				}	
			}
			Function pump,light,external,security;
			pump = new Function("Water Pump",1,ID_WATERPUMP,false,1,false);
			light= new Function("Interior Lights",1,ID_INTERIOR_LIGHT,false,1,false);
			external= new Function("Exterior Lights",1,ID_EXTERIOR_LIGHT,false,1,false);
			security= new Function("Security Lights",1,ID_SECURITY_LIGHT,false,1,false);
			pump.setSetup(false);
			light.setSetup(false);
			external.setSetup(false);
			security.setSetup(false);
			
			slstCurrent.add(pump);
			slstCurrent.add(light);
			slstCurrent.add(external);
			slstCurrent.add(security);
		}
		
	}

    /**
     * Ensures the working list holds a Water Heater entry and adds one only when no entry has
     * ID_WATERHEATER. It requires slstCurrent to be non-null.
     */
    static public void checkWaterHeaterFunction(){
        boolean find = false;
        for(int i=0;i<slstCurrent.size();i++)
        {
            if(slstCurrent.get(i).getID() == ID_WATERHEATER){
                find = true;
                break;
            }
        }
        if(!find){
            // Example: a 4-entry list gets the heater at index 4. A 30-entry list gets it at index
            // 6, and the entries from there on shift up by one.
            Function heater = new Function("Water Heater",7,ID_WATERHEATER,false,8,false);
            // At position 6, or at the end of a shorter list.
            slstCurrent.add(Math.min(6, slstCurrent.size()),heater);
        }
    }
	
	/**
	 * Reads the saved floor plan into a new list using the same key layout as loadFunctionSetting,
	 * and returns null rather than an empty list when nothing is stored. Unlike
	 * loadFunctionSetting, it adds no missing entries and leaves slstCurrent alone.
	 */
	static public ArrayList<Function> getFloorPlanSetting(){
		ArrayList<Function> ret = new ArrayList<Function>();
		SharedPreferences selected = sContext.getSharedPreferences(PREFS_PLAN, Context.MODE_PRIVATE);
		int nsize = selected.getInt("FunctionCount", 0);
		if(nsize == 0)
			return null;
		
		String[] types = { "FunName" , "FunType" , "FunId" ,"FunRename","FunState","FunMotor","FunSetup","FunLink"};
		for(int index=0;index<nsize;index++){
			String name = selected.getString(types[0]+index, "");
			int type = selected.getInt(types[1]+index, 0);
			int id = selected.getInt(types[2]+index, 0);
			boolean rename = selected.getBoolean(types[3]+index, false);
			int state = selected.getInt(types[4]+index, 0);
			boolean motor=  selected.getBoolean(types[5]+index, false);
			boolean setup = selected.getBoolean(types[6]+index, true);
            int link = selected.getInt(types[7]+index, 0);
			Function fun = new Function(name,type,id,rename,state,motor);
			fun.setSetup(setup);
            fun.setLink(link);
			ret.add(fun);
			
		}
		return ret;
	}
	
	/**
	 * Writes every working-list entry under index-suffixed keys, then FunctionCount. Keys left
	 * from a longer earlier save are not removed, but the loaders read only up to FunctionCount,
	 * so those keys are ignored. Needs slstCurrent loaded.
	 */
	static public void saveFunctionSetting(String key){
		SharedPreferences current = sContext.getSharedPreferences(key, Context.MODE_PRIVATE);
		SharedPreferences.Editor cedit = current.edit();
		
		String[] types = { "FunName" , "FunType" , "FunId" ,"FunRename","FunState","FunMotor","FunSetup","FunLink"};
		
		Function fun;
		for(int i =0 ;i<slstCurrent.size();i++){
			fun =slstCurrent.get(i);
			cedit.putString(types[0]+i, fun.getName());
			cedit.putInt(types[1]+i, fun.getType());
			cedit.putInt(types[2]+i,fun.getID());
			cedit.putBoolean(types[3]+i,fun.isRename());
			cedit.putInt(types[4]+i,fun.getState());
			cedit.putBoolean(types[5]+i,fun.isMotor());
			cedit.putBoolean(types[6]+i,fun.isSetup());
            cedit.putInt(types[7]+i,fun.getLink());
		}
		// Loaders treat a count of 0 as nothing saved, so saving an empty list makes later loads
		// of this file behave as if it were empty.
		cedit.putInt("FunctionCount", slstCurrent.size());
		
		// commit writes synchronously before returning.
		cedit.commit();
	}

	
	/**
	 * True only when the working list (loaded if needed) has the same length as the defaults and
	 * each pair at the same position is equal by Function.equals. Whatever that method compares
	 * decides the result, and a reordered list counts as different.
	 */
	static public boolean isDefaultSetting(){
		ArrayList<Function> lstA = getCurrentFunctionSetting();
		ArrayList<Function> lstB = getDefaultFunction();
		
		if(lstA.size() != lstB.size())
		       return false;
		else{
			for(int i=0;i<lstA.size();i++){
				if(!lstA.get(i).equals(lstB.get(i)))
				      return false;
			}
		}
		return true;
	}
	
	/**
	 * Returns the working entries whose state is nonzero and that isNotItem does not exclude, in
	 * list order. With the untouched defaults the result is empty, because every default entry
	 * with a nonzero state (fresh tank 1, water heater, pump and lights) is one that isNotItem
	 * excludes.
	 */
	static public ArrayList<Function> getFunctionOnSetting(){
		ArrayList<Function> ret = new ArrayList<Function>();
		// Called only to force the lazy load; slstCurrent is read directly below.
		getCurrentFunctionSetting();
		
		for(int i=0;i<slstCurrent.size();i++){
			if(slstCurrent.get(i).getState() != 0 && !isNotItem(slstCurrent.get(i).getID()) )
			      ret.add(slstCurrent.get(i));	
		}
		return ret;
	}
	
	/**
	 * Flags the IDs that getFunctionOnSetting leaves out. Tanks, the generators, the fuel station,
	 * the pump, the water heater and the three light masters are always flagged. A trigger is
	 * flagged only while its current state is one of the two input states, and since it is looked
	 * up in the working list, the trigger entry must exist there.
	 */
	static public boolean isNotItem(int nid){
		if(nid == SysgptSetup.ID_TRIGGER1 || nid == SysgptSetup.ID_TRIGGER2  || nid == SysgptSetup.ID_TRIGGER3  || nid == SysgptSetup.ID_TRIGGER4  || nid == SysgptSetup.ID_TRIGGER5  || nid == SysgptSetup.ID_TRIGGER6  || nid == SysgptSetup.ID_TRIGGER7  || nid == SysgptSetup.ID_TRIGGER8)
		{
			Function  fun = SysgptSetup.getFunction(nid);
            if(fun.getState() == Function.BUTTON_STATE_INPUT_ON || fun.getState() == Function.BUTTON_STATE_INPUT_OFF)
            return true;
        }
		if(nid == SysgptSetup.ID_GENERATOR || nid == SysgptSetup.ID_FUEL_STATION
                || nid == SysgptSetup.ID_AUTO_GENERATOR|| nid == SysgptSetup.ID_FRESH_WATER_TANK1 || nid == SysgptSetup.ID_FRESH_WATER_TANK2
		   || nid == SysgptSetup.ID_BLACK_WATER_TANK1 || nid == SysgptSetup.ID_BLACK_WATER_TANK2 || nid == SysgptSetup.ID_GRAY_WATER_TANK1
		   || nid ==  SysgptSetup.ID_GRAY_WATER_TANK2 || nid == SysgptSetup.ID_GRAY_WATER_TANK3 || nid == SysgptSetup.ID_WATERPUMP
		   || nid == SysgptSetup.ID_WATERHEATER || nid  ==  SysgptSetup.ID_INTERIOR_LIGHT || nid == SysgptSetup.ID_EXTERIOR_LIGHT
		   || nid == SysgptSetup.ID_SECURITY_LIGHT)
		  return true;
		return false;
	}
	/**
	 * Relies only on the array's own bounds check, so nFunc must be 0 to 99.
	 */
	static public boolean getState(int nFunc){
		return sbState[nFunc];
	}
	static public void setState(int nFunc,boolean bval){
		sbState[nFunc] = bval;
	}
	
	/**
	 * Empties the plan if one exists; addSetting then fills the same list object again.
	 */
	static public void clearFloorSetting(){
		if(slstPlan != null){
			slstPlan.clear();
		}
	}
	/**
	 * Adds one floor-plan entry from three labels: strType picks the function through
	 * FunctionIDformString, strTitle picks the state through FunctionStateformString, and strName
	 * becomes the display name. Unknown types and types with no default entry add nothing, and
	 * repeated calls with the same type add duplicates. Example: (Trigger 3, Latch, Porch) takes
	 * the default Trigger 3 entry (ID 25), renames it Porch, sets BUTTON_STATE_LATCH and appends
	 * it to slstPlan.
	 */
	static public void addSetting(String strType,String strTitle,String strName){
		// A fresh default list on each call makes the added Function a new object, not shared with
		// the working list or with earlier plan entries.
		ArrayList<Function> ret = getDefaultFunction();
		int funtype = FunctionIDformString(strType);
		if(funtype == 0){
			return;
		}
		int id =0;
		for(int i =0;i<ret.size();i++){
			Function fun = ret.get(i);
			id = fun.getID();
			if(id == funtype){
				int state = FunctionStateformString(strTitle);
				fun.setName(strName);
				fun.setState(state);
				if(slstPlan == null)
					slstPlan = new ArrayList<Function>();
				slstPlan.add(fun);
				break;
			}
		}
	}
	/**
	 * Replaces the working list's contents with the plan's entries in order. The same Function
	 * objects end up in both lists, so an edit through either affects the other. Both lists must
	 * already exist, and nothing is written to preferences here.
	 */
	static public void changeSetting(){
		slstCurrent.clear();
		for(int i=0;i<slstPlan.size();i++){
			slstCurrent.add(slstPlan.get(i));
		}
		
	}
	/**
	 * Same effect as clearFunctionSetting; addSetupItem can then append entries one at a time.
	 */
	static public void clearSetting(){
		slstCurrent.clear();
	}
	/**
	 * Appends without checking for an existing entry with the same ID; getFunction and
	 * getFunctionIndex return the first match.
	 */
	static public void addSetupItem(Function fun){
		slstCurrent.add(fun);
	}
	/**
	 * Same ID-to-byte table as ToCommandID, except that the trigger codes run from 0x0b to 0x12,
	 * one lower. The hitch byte depends on the hitch's current state in the working list:
	 * hydraulic gives 0x08, electric gives 0x09, and anything else leaves 0x00. Any unlisted ID
	 * also yields 0x00.
	 */
	static public byte ToMotorCommandID(int id){
		byte command = (byte)0x00;
		switch(id){
		case SysgptSetup.ID_AWNING1:
			  command = (byte)0x00;
			  break;
		case SysgptSetup.ID_AWNING2:
			  command = (byte)0x01;
			  break;
		case SysgptSetup.ID_HYDRAULIC_SLIDE1:
			  command = (byte)0x02;
			  break;
		case SysgptSetup.ID_ELECTRIC_SLIDE1:
			  command = (byte)0x03;
			  break;
		case SysgptSetup.ID_SLIDE2:
			  command = (byte)0x04;
			  break;
		case SysgptSetup.ID_SLIDE3:
			  command = (byte)0x05;
			  break;
		case SysgptSetup.ID_SLIDE4:
			  command = (byte)0x06;
			  break;
		case SysgptSetup.ID_SLIDE5:
			  command = (byte)0x07;
			  break;
		case SysgptSetup.ID_LIGHT_GROUP1:
			  command = (byte)0x08;
			  break;
		case SysgptSetup.ID_LIGHT_GROUP2:
			  command = (byte)0x09;
			  break;
		case SysgptSetup.ID_LIGHT_GROUP3:
			  command = (byte)0x0a;
			  break;
		case SysgptSetup.ID_LIGHT_GROUP4:
			  command = (byte)0x0b;
			  break;
		case SysgptSetup.ID_AWNING_LIGHT:
			  command = (byte)0x07;
			  break;
		case SysgptSetup.ID_TRIGGER1:
			  command = (byte)0x0b;
			  break;
		case SysgptSetup.ID_TRIGGER2:
			  command = (byte)0x0c;
			  break;
		case SysgptSetup.ID_TRIGGER3:
			  command = (byte)0x0d;
			  break;
		case SysgptSetup.ID_TRIGGER4:
			  command = (byte)0x0e;
			  break;
		case SysgptSetup.ID_TRIGGER5:
			  command = (byte)0x0f;
			  break;
		case SysgptSetup.ID_TRIGGER6:
			  command = (byte)0x10;
			  break;
		case SysgptSetup.ID_TRIGGER7:
			  command = (byte)0x11;
			  break;
		case SysgptSetup.ID_TRIGGER8:
			  command = (byte)0x12;
			  break;
		case SysgptSetup.ID_FRONT_LANDING_JACK:
			  // getSettingState returns 0 when no hitch entry exists, and 0 matches neither state.
			  int d=getSettingState(SysgptSetup.ID_FRONT_LANDING_JACK);
			  if(d == Function.BUTTON_STATE_HYDRAULIC)
		             command = (byte)0x08;
		          if(d == Function.BUTTON_STATE_ELECTRIC)
		             command = (byte)0x09;
			  break;
		case SysgptSetup.ID_REAR_LANDING_JACK:
			   command = (byte)0x0a;
			   break;
		}
		return command;
	}
	
	/**
	 * Maps a function ID to its command byte. Awnings, slides and light groups count up from 0x00
	 * to 0x0b, triggers take 0x0c to 0x13, rear jacks take 0x0a, and unlisted IDs return 0x00. The
	 * hitch is resolved from its stored state, as in ToMotorCommandID.
	 */
	static public byte ToCommandID(int id){
		byte command = (byte)0x00;

		switch(id){
		case SysgptSetup.ID_AWNING1:
			  command = (byte)0x00;
			  break;
		case SysgptSetup.ID_AWNING2:
			  command = (byte)0x01;
			  break;
		case SysgptSetup.ID_HYDRAULIC_SLIDE1:
			  command = (byte)0x02;
			  break;
		case SysgptSetup.ID_ELECTRIC_SLIDE1:
			  command = (byte)0x03;
			  break;
		case SysgptSetup.ID_SLIDE2:
			  command = (byte)0x04;
			  break;
		case SysgptSetup.ID_SLIDE3:
			  command = (byte)0x05;
			  break;
		case SysgptSetup.ID_SLIDE4:
			  command = (byte)0x06;
			  break;
		case SysgptSetup.ID_SLIDE5:
			  command = (byte)0x07;
			  break;
		case SysgptSetup.ID_LIGHT_GROUP1:
			  command = (byte)0x08;
			  break;
		case SysgptSetup.ID_LIGHT_GROUP2:
			  command = (byte)0x09;
			  break;
		case SysgptSetup.ID_LIGHT_GROUP3:
			  command = (byte)0x0a;
			  break;
		case SysgptSetup.ID_LIGHT_GROUP4:
			  command = (byte)0x0b;
			  break;
		case SysgptSetup.ID_AWNING_LIGHT:
			  command = (byte)0x07;
			  break;
		case SysgptSetup.ID_TRIGGER1:
			  command = (byte)0x0c;
			  break;
		case SysgptSetup.ID_TRIGGER2:
			  command = (byte)0x0d;
			  break;
		case SysgptSetup.ID_TRIGGER3:
			  command = (byte)0x0e;
			  break;
		case SysgptSetup.ID_TRIGGER4:
			  command = (byte)0x0f;
			  break;
		case SysgptSetup.ID_TRIGGER5:
			  command = (byte)0x10;
			  break;
		case SysgptSetup.ID_TRIGGER6:
			  command = (byte)0x11;
			  break;
		case SysgptSetup.ID_TRIGGER7:
			  command = (byte)0x12;
			  break;
		case SysgptSetup.ID_TRIGGER8:
			  command = (byte)0x13;
			  break;
		case SysgptSetup.ID_FRONT_LANDING_JACK:
			  int d=getSettingState(SysgptSetup.ID_FRONT_LANDING_JACK);
			  if(d == Function.BUTTON_STATE_HYDRAULIC)
		             command = (byte)0x08;
		          if(d == Function.BUTTON_STATE_ELECTRIC)
		             command = (byte)0x09;
			  break;
		case SysgptSetup.ID_REAR_LANDING_JACK:
			   command = (byte)0x0a;
			   break;
		}

		return command;
	}
	
	/**
	 * Translates a label to a function ID by exact, case-sensitive match; unmatched text returns 0
	 * and a null label throws NullPointerException. Several labels differ from the default display
	 * names, for example Fresh 1 for Fresh Water Tank 1 and Electric Rear Jacks for Rear Landing
	 * Jacks.
	 */
	static public int  FunctionIDformString(String name){
		int id = 0;
		
		if(name.equals("Generator")){
			    id = SysgptSetup.ID_GENERATOR;
		}else if(name.equals("Fuel Station")){
			    id = SysgptSetup.ID_FUEL_STATION;
		}else if(name.equals("Fresh 1")){
			    id = SysgptSetup.ID_FRESH_WATER_TANK1;
		}else if(name.equals("Fresh 2")){
			    id = SysgptSetup.ID_FRESH_WATER_TANK2;
		}else if(name.equals("Black 1")){
			    id = SysgptSetup.ID_BLACK_WATER_TANK1;
		}else if(name.equals("Black 2")){
			    id = SysgptSetup.ID_BLACK_WATER_TANK2;
		}else if(name.equals("Gray 1")){
			    id = SysgptSetup.ID_GRAY_WATER_TANK1;
		}else if(name.equals("Gray 2")){
			    id = SysgptSetup.ID_GRAY_WATER_TANK2;
		}else if(name.equals("Gray 3")){
			    id = SysgptSetup.ID_GRAY_WATER_TANK3;
		}else if(name.equals("Water Heater")){
			    id = SysgptSetup.ID_WATERHEATER;
		}else if(name.equals("Light Group 1")){
			    id = SysgptSetup.ID_LIGHT_GROUP1;
		}else if(name.equals("Light Group 2")){
			    id = SysgptSetup.ID_LIGHT_GROUP2;
		}else if(name.equals("Light Group 3")){
			    id = SysgptSetup.ID_LIGHT_GROUP3;
		}else if(name.equals("Light Group 4")){
			    id = SysgptSetup.ID_LIGHT_GROUP4;
		}else if(name.equals("Awning Light")){
				id = SysgptSetup.ID_AWNING_LIGHT;
		}else if(name.equals("Hydraulic Slide Rooms")){
			    id = SysgptSetup.ID_HYDRAULIC_SLIDE1;
		}else if(name.equals("Electric Slide 1")){
			    id = SysgptSetup.ID_ELECTRIC_SLIDE1;
		}else if(name.equals("Electric Slide 2")){
			    id = SysgptSetup.ID_SLIDE2;
		}else if(name.equals("Electric Slide 3")){
			    id = SysgptSetup.ID_SLIDE3;
		}else if(name.equals("Electric Slide 4")){
		        id = SysgptSetup.ID_SLIDE4;
		}else if(name.equals("Electric Slide 5")){
		        id = SysgptSetup.ID_SLIDE5;
		}else if(name.equals("Trigger 1")){
			    	id = SysgptSetup.ID_TRIGGER1;
		}else if(name.equals("Trigger 2")){
			id = SysgptSetup.ID_TRIGGER2;
		}else if(name.equals("Trigger 3")){
			id = SysgptSetup.ID_TRIGGER3;
		}else if(name.equals("Trigger 4")){
		    	id = SysgptSetup.ID_TRIGGER4;
		}else if(name.equals("Trigger 5")){
	    	    id = SysgptSetup.ID_TRIGGER5;
	    }else if(name.equals("Trigger 6")){
	    	    id = SysgptSetup.ID_TRIGGER6;
	    }else if(name.equals("Trigger 7")){
	    	 	id = SysgptSetup.ID_TRIGGER7;
	    }else if(name.equals("Trigger 8")){
	      	 	id = SysgptSetup.ID_TRIGGER8;
	    }else if(name.equals("Awning 1")){
				id = SysgptSetup.ID_AWNING1;
		}else if(name.equals("Awning 2")){
				id = SysgptSetup.ID_AWNING2;
		}else if(name.equals("Hitch")){
                id = SysgptSetup.ID_FRONT_LANDING_JACK;
        }else if(name.equals("Electric Rear Jacks")){
                id = SysgptSetup.ID_REAR_LANDING_JACK;
        }
		return id;
	}
	
	/**
	 * Translates a label to a Function button-state constant by exact match. Unmatched text
	 * returns 0 and null throws NullPointerException, and addSetting stores the result as it is.
	 */
	static  public int FunctionStateformString(String state){
		 int istate =0;
		  if(state.equals("Yes")){
			   istate = Function.BUTTON_STATE_ON;
		  }else if(state.equals("No")){
			   istate = Function.BUTTON_STATE_OFF;
		  }else if(state.equals("Propane")){
			   istate = Function.BUTTON_STATE_PROPANE;
		  }else if(state.equals("Gasoline")){
			   istate = Function.BUTTON_STATE_GASOLINE;
		  }else if(state.equals("Electric")){
			   istate = Function.BUTTON_STATE_ELECTRIC;
		  }else if(state.equals("Hydraulic")){
			   istate = Function.BUTTON_STATE_HYDRAULIC;
		  }else if(state.equals("Momentary")){
			   istate = Function.BUTTON_STATE_MOMENTARY;
		  }else if( state.equals("Latch")){
			   istate = Function.BUTTON_STATE_LATCH;
		  }else if(state.equals("InputON")){
              istate = Function.BUTTON_STATE_INPUT_ON;
          }else if(state.equals("InputOFF")){
              istate = Function.BUTTON_STATE_INPUT_OFF;
          }
		 return istate;
	}
	/**
	 * Returns the state of the first working entry with this ID, or 0 when none matches. It does
	 * not load the list, so slstCurrent must already exist.
	 */
	static public int  getSettingState(int id){
		for(int i=0;i<slstCurrent.size();i++){
			Function fun = slstCurrent.get(i);
			if(fun.getID() == id)
			          return fun.getState(); 
		}
		return 0;
	}
	/**
	 * Stores the license flag as true in PREFS_NAME and updates the cached value; nothing in this
	 * class sets it back to false.
	 */
	static public void SaveLicense(){
		 SharedPreferences current = sContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		 SharedPreferences.Editor cedit = current.edit();
		 cedit.putBoolean("License",true);
		 cedit.commit();
		 sbLicense = true;
	}
	/**
	 * Reads the stored flag into sbLicense, false when it was never saved; init calls this.
	 */
	static public void LoadLicense(){
		SharedPreferences current = sContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		sbLicense = current.getBoolean("License",false);
	}
	static public boolean getLicenseState(){
		return sbLicense;
	}
	/**
	 * The exit flag lives only in memory and starts false in each process.
	 */
	static public boolean isExit(){
		return sbExit;
	}
	static public void setExit(boolean exit){
		sbExit = exit;
	}
	/**
	 * Loads the working list if needed and returns the first entry with this ID, or null. The
	 * returned object is the live list element, so changing it changes the working setting.
	 */
	static public Function getFunction(int id){
		if(slstCurrent == null){
			getCurrentFunctionSetting();
		}
		for(int i=0;i<slstCurrent.size();i++){
			if(slstCurrent.get(i).getID() == id)
				return slstCurrent.get(i);
		}
		return null;
	}
	
	/**
	 * Same as getFunction but returns the position, or -1 when absent. The index stays valid only
	 * until the list is modified.
	 */
	static public int  getFunctionIndex(int id){
		if(slstCurrent == null){
			getCurrentFunctionSetting();
		}
		for(int i=0;i<slstCurrent.size();i++){
			if(slstCurrent.get(i).getID() == id)
				return i;
		}
		return -1;
	}
	
	/**
	 * The argument is used as a list position, not matched against IDs, so pair it with
	 * getFunctionIndex. An out-of-range value throws IndexOutOfBoundsException.
	 */
	static public void setFunctionSetup(int id,boolean state){
		slstCurrent.get(id).setSetup(state);
	}
	
	/**
	 * Two separate stored IDs share this pair of methods: dc true uses the DC_GUID key and false
	 * uses GUID.
	 */
	static public void writeGUID(String uuid,boolean dc){
		SharedPreferences current = sContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = current.edit();
		String strkey="GUID"; 
		if(dc)
		     strkey = "DC_GUID";
		edit.putString(strkey,uuid);
		edit.commit();
	}
	
	/**
	 * Returns an empty string when nothing has been written for the chosen key.
	 */
	static public String readGUID(boolean dc){
		SharedPreferences current = sContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		String strkey="GUID"; 
		if(dc)
		    strkey = "DC_GUID";
		return current.getString(strkey,"");
	}
	
	/**
	 * Collects the working entries whose link equals the argument, in list order, and returns null
	 * rather than an empty list when the working list was never loaded. Example: with the
	 * defaults, ID_INTERIOR_LIGHT yields the four light groups.
	 */
	static public ArrayList<Function> getLinkState(int state){
		if(slstCurrent == null)
        	  return null;
      
		ArrayList<Function> ret = new ArrayList<Function>();
		for(int i=0;i<slstCurrent.size();i++){
			if(slstCurrent.get(i).getLink() == state){
				ret.add(slstCurrent.get(i));
			}
		}
		return ret;
	}
	/**
	 * Same 0 to 99 index range as sbState; the flag lives only in memory.
	 */
	static public void setDisableState(int fun,boolean b){
		sbDisabState[fun] = b;
	}
	static public boolean getDisableState(int fun){
		return sbDisabState[fun];
	}
	/**
	 * True for the awnings, the slides and both jacks, matching the motor flags the default list
	 * gives those IDs; false for any other ID.
	 */
	static public boolean FunctionMotorFormID(int id){
		boolean motor = false;
		switch(id)
		{
			case ID_AWNING1:
				 motor = true;
			     break;
	        case ID_AWNING2:
	             motor = true;
	        	 break;
	        case ID_HYDRAULIC_SLIDE1:
	             motor = true;
	        	 break;
	        case ID_ELECTRIC_SLIDE1:
	             motor = true;
	        	 break;
	        case ID_SLIDE2:
	             motor = true;
	        	 break;
	        case ID_SLIDE3:
	             motor = true;
	        	 break;
	        case ID_SLIDE4:
	             motor = true;
	        	 break;
	        case ID_SLIDE5:
	             motor = true;
	        	 break;
	        case ID_FRONT_LANDING_JACK:
	        	  motor = true;
	       	 	  break;
	       	 case ID_REAR_LANDING_JACK:
	       	 	  motor = true;
	       	 	  break;
       	 }
		
		return motor;
	}
	/**
	 * True for awnings, slides, light groups, the awning light and triggers, matching the rename
	 * flags in the default list. The explicit false cases for the jacks return the same value as
	 * any unlisted ID.
	 */
	static public boolean FunctionRenameFormID(int id){
		boolean rename = false;
		switch(id)
		{
			case ID_AWNING1:
				 rename = true;
			     break;
	        case ID_AWNING2:
	             rename = true;
	        	 break;
	        case ID_HYDRAULIC_SLIDE1:
	             rename = true;
	        	 break;
	        case ID_ELECTRIC_SLIDE1:
	             rename = true;
	        	 break;
	        case ID_SLIDE2:
	             rename = true;
	        	 break;
	        case ID_SLIDE3:
	             rename = true;
	        	 break;
	        case ID_SLIDE4:
	             rename = true;
	        	 break;
	        case ID_SLIDE5:
	             rename = true;
	        	 break;
	        case ID_FRONT_LANDING_JACK:
	        	  rename = false;
	       	 	  break;
	       	 case ID_AWNING_LIGHT:
	       		     rename = true;
	       		     break;
	         case ID_TRIGGER1:
	      		     rename = true;
	      		     break;
	         case ID_TRIGGER2:
	      		     rename = true;
	      		     break;
	         case ID_TRIGGER3:
	      		     rename = true;
	      		     break;
	         case ID_TRIGGER4:
	      		     rename = true;
	      		     break;
	         case ID_TRIGGER5:
	      		     rename = true;
	      		     break;
	         case ID_TRIGGER6:
	      		     rename = true;
	      		     break;
	         case ID_TRIGGER7:
	      		     rename = true;
	      		     break;
	         case ID_TRIGGER8:
	      		     rename = true;
	      		     break;
	         case ID_LIGHT_GROUP1:
	      		     rename = true;
	      		     break;
	         case ID_LIGHT_GROUP2:
	      		     rename = true;
	      		     break;
	         case ID_LIGHT_GROUP3:
	      		     rename = true;
	      		     break;
	         case ID_LIGHT_GROUP4:
	      		     rename = true;
	      		     break;
	         case ID_REAR_LANDING_JACK:
		       	       rename = false;
		       	       break;
       	 }
		return rename;
	}
	
	/**
	 * Returns the type number the default list gives each ID: 2 for the generator, 3 for the
	 * hitch, 5 for triggers, 7 for the water heater, and 1 for everything else, including unknown
	 * IDs.
	 */
	static public int FunctionTypeFormID(int id){
		int type = 1;
		switch(id)
		{
		    case ID_FUEL_STATION:
			     type = 1;
			     break;
		   case ID_FRONT_LANDING_JACK:
			     type = 3;
			     break;
		   case ID_REAR_LANDING_JACK:
			     type = 1;
			     break;
		   case ID_GENERATOR:
			    type = 2;
			    break;
		   case ID_TRIGGER1:
			    type =5;
			    break;
		   case ID_TRIGGER2:
			 	   type =5;
					break;
		   case ID_TRIGGER3:
			        type =5;
					break; 
		   case ID_TRIGGER4:
			        type =5;
					break; 
		   case ID_TRIGGER5:
			        type =5;
					break;
		   case ID_TRIGGER6:
			        type =5;
					break; 
		   case ID_TRIGGER7:
			        type =5;
					break; 
		   case ID_TRIGGER8:
			        type =5;
					break; 
		   case ID_WATERHEATER:
			        type =7;
					break; 		        	   
	
		}		
		return type;
	}
}
