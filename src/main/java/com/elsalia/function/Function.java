/*
 * Holds the settings of one control: its name, numeric id, kind, current state and a few flags.
 * The constructor fixes the id, type, rename and motor flags for the object's life. The name,
 * state, edit, setup and link values can all be changed later through setters. The type constants
 * below describe what kind of control it is, and the state constants give values for its current
 * state.
 */
package com.elsalia.function;

public class Function{

	private String mstrName;
	private int    mnId;
	private int    mnType;
	private int    mnState;
	private boolean mbRename;
	private boolean mbedit;
	private boolean mbSetup;
	private boolean mbMotor;
	private int    mLink;
	
	/**
	 * Values for nType and getType. Nothing in this class checks that a given type is one of these
	 * constants.
	 */
	public static final int FUN_TYPE_BUTTON             = 1; //simple on/off button
	public static final int FUN_TYPE_GENERATOR          = 2; //generator button	
	public static final int FUN_TYPE_SLIDE1             = 3; //slide button
	public static final int FUN_TYPE_ELECTRIC_BUTTON    = 4;
	public static final int FUN_TYPE_TRIGGER            = 5; //trigger button_latch or momentary
	public static final int FUN_TYPE_FUNCTION           = 6; //special function button for function dialog
	public static final int FUN_TYPE_WATERHEATER        = 7; //special function button for water heater
	public static final int FUN_TYPE_ALAIM              = 8; //special function button for ALAIM
	

	/**
	 * Values for the state field. setState stores any int as given, with no range check, so
	 * callers must keep it to these constants.
	 */
	public static final int BUTTON_STATE_OFF      = 0;    
	public static final int BUTTON_STATE_ON       = 1; 
	public static final int BUTTON_STATE_PROPANE  = 2;
	public static final int BUTTON_STATE_GASOLINE = 3; 
	public static final int BUTTON_STATE_ELECTRIC = 4; 
	public static final int BUTTON_STATE_HYDRAULIC= 5; 
	public static final int BUTTON_STATE_MOMENTARY= 6; 
	public static final int BUTTON_STATE_LATCH    = 7;  
	public static final int BUTTON_STATE_WBOTH    = 8;
	public static final int BUTTON_STATE_INPUT_ON = 9;  
	public static final int BUTTON_STATE_INPUT_OFF= 10;

	/**
	 * Whatever the arguments, a new object starts with edit off, setup on and link 0.
	 */
	public Function(String strName, int nType, int nId, boolean bRename, int nState, boolean bMotor){
		mstrName = strName;
		mnType   = nType;
		mnId     = nId;
		mbRename = bRename;
		mnState  = nState;
		mbMotor = bMotor;
		mbedit   = false;
		mbSetup  = true;
		mLink    = 0;
	}

	public int getType(){
		return mnType;
	}

	public String getName(){
		return mstrName;
	}
	
	public int getID(){
		return mnId;
	}

	public boolean isRename(){
		return mbRename;
	}

	public int getState(){
		return mnState;
	}

	public void setState(int nValue){
		mnState = nValue;
	}
	
	public boolean isEdit(){
		return mbedit;
	}
	public void setEdit(boolean bEdit){
		mbedit = bEdit;
	}
	
	public void setName(String strName){
		mstrName = strName;
	}
	
	public boolean isMotor(){
		return mbMotor;
	}
	
	/**
	 * The answer depends only on the id matching either of the two landing-jack ids in
	 * SysgptSetup. Type and the motor flag play no part.
	 */
	public boolean isJacks(){
		return mnId == SysgptSetup.ID_FRONT_LANDING_JACK || mnId == SysgptSetup.ID_REAR_LANDING_JACK;
	}
	
	public void setSetup(boolean bSetup){
		mbSetup = bSetup;
	}
	
	public boolean isSetup(){
		return mbSetup;
	}
	
	/**
	 * The link is stored as given; 0 is the value the constructor sets.
	 */
	public void setLink(int n){
		mLink = n;
	}
	
	public int getLink(){
		return mLink;
	}
}
