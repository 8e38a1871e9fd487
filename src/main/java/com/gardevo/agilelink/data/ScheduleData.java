/*
 * Holds one timed schedule for a controller and stores part of it in the app's private
 * "MyPreferences" store. Two groups of fields sit side by side. The private room, light, fan, day
 * and time values are filled only by the first constructor and read through getters. The public
 * hours, minutes, weekday flags, fan and light switches, secure and enabled flags are what the
 * loading constructor reads and save() writes. Keys are built from the controller index, so saving
 * under an index replaces whatever that index held before.
 */
package com.gardevo.agilelink.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.gardevo.agilelink.MainActivity;

public class ScheduleData {

	/**
	 * Stays 0 because no constructor assigns it; only setErased changes it, and it is never
	 * stored.
	 */
	private int erased;
	private boolean lightcontrol;
	private int fancontrol;
	private int daysset;
	private String timeset;
	private int roomindex;
	
    public int controllerindex;
    public int hours;
    public int minutes;
    public boolean enabled;
    
    public boolean mon = false;
    public boolean tue = false;
    public boolean wed = false;
    public boolean thu = false;
    public boolean fri = false;
    public boolean sat = false;
    public boolean sun = false;
    public boolean fanON = false;
    public boolean lightON = false;
    public boolean secure = false;
    public int fanSpeed = 0;
	
	/**
	 * Sets controllerindex and enabled plus the private fields. It touches no preferences, and
	 * hours, minutes and the weekday flags keep their defaults of 0 and false.
	 */
	public ScheduleData(int controller, int room, boolean light, int fan, int days, String time, boolean isEnabled) {
		controllerindex = controller;
        roomindex = room;
        lightcontrol = light;
        fancontrol = fan;
        daysset = days;
        timeset = time;
        enabled = isEnabled;
	}
	
    // Loads the stored schedule for the given controller from shared preferences.
    public ScheduleData(int controllerIndex) {
        SharedPreferences SP = MainActivity.getInstance()
        .getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
        controllerindex = controllerIndex;
        // For controller 3 the prefix is "schedule_3_", giving keys such as "schedule_3_hours".
        // save() builds the same prefix, so the two must stay in step or a load misses saved
        // values.
        String key = "schedule_" + controllerIndex + "_";
        // -1 marks a time that was never saved, which keeps it apart from a real hour or minute of
        // 0.
        hours = SP.getInt(key + "hours", -1);
        minutes = SP.getInt(key + "minutes", -1);
        fanSpeed = SP.getInt(key + "fanSpeed", 0);
        mon =  SP.getBoolean(key + "mon", false);
        tue = SP.getBoolean(key + "tue", false);
        wed = SP.getBoolean(key + "wed", false);
        thu = SP.getBoolean(key + "thu", false);
        fri = SP.getBoolean(key + "fri", false);
        sat = SP.getBoolean(key + "sat", false);
        sun = SP.getBoolean(key + "sun", false);
        secure = SP.getBoolean(key + "secure", false);
        enabled = SP.getBoolean(key + "enabled", false);
        fanON = SP.getBoolean(key + "fanON", false);
        lightON = SP.getBoolean(key + "lightON", false);
    }

    /**
     * Writes only the public fields, so room, light, fan, day, time and erased values do not
     * survive a reload. commit() writes synchronously on the calling thread.
     */
    public void save() {
        SharedPreferences SP = MainActivity.getInstance().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = SP.edit();
        String key = "schedule_" + controllerindex + "_";
        editor.putInt(key + "hours", hours);
        editor.putInt(key + "minutes", minutes);
        editor.putInt(key + "fanSpeed", fanSpeed);
        editor.putBoolean(key + "mon", mon);
        editor.putBoolean(key + "tue", tue);
        editor.putBoolean(key + "wed", wed);
        editor.putBoolean(key + "thu", thu);
        editor.putBoolean(key + "fri", fri);
        editor.putBoolean(key + "sat", sat);
        editor.putBoolean(key + "sun", sun);
        editor.putBoolean(key + "secure", secure);
        editor.putBoolean(key + "enabled", enabled);
        editor.putBoolean(key + "lightON", lightON);
        editor.putBoolean(key + "fanON", fanON);
        editor.commit();
    }

    public void setEnabled(boolean b) {enabled = b;}
    public boolean isEnabled() {return enabled;}
    
	public int getControl() {
        return controllerindex;
    }
	
	public int getRoom() {
        return roomindex;
    }
	
    public boolean getLight() {
        return lightcontrol;
    }
    
    /**
     * Returns the private fan value from the constructor or setFan, not the persisted fanSpeed.
     */
    public int getFan() {
        return fancontrol;
    }
    
    public void setFan(int f){
    	fancontrol = f;
    }
    
    /**
     * Returns the single int from the constructor or setDay, which is kept apart from the
     * persisted weekday flags.
     */
    public int getDay() {
        return daysset;
    }
    
    public void setDay(int d){
    	daysset = d;
    }
    
    public String getTime() {
        return timeset;
    }
    
    public int isErased(){
    	return erased;
    }
    
    public void setErased(int e){
    	erased = e;
    }
    
	public int getMinutes() {
		return minutes;
	}
	
	public void setMinutes(int m) {
		minutes = m;
	}
	
	public int getHours() {
		return hours;
	}
	
	public void setHours(int h) {
		hours = h;
	}
}
