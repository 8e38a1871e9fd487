/*
 * Wraps one networked ceiling fan with a light. It reads state from cached device properties and
 * sends commands as datapoints, using separate GET_ and SET_ property names for most controls. Its
 * static methods keep one shared map of homes to room names, `homeJSON`. They save that map to the
 * user datum "allHomes" and copy it into the "MyPreferences" preferences. A schedule travels as
 * one packed integer, built and unpacked by the two Protocol methods through the mask and shift
 * fields. Schedule counts and the security slot live only in preferences.
 */
package com.gardevo.agilelink.device;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;

import com.mitenia.aaml.AylaDatapoint;
import com.mitenia.aaml.AylaDatum;
import com.mitenia.aaml.AylaDevice;
import com.mitenia.aaml.AylaProperty;
import com.mitenia.aaml.AylaUser;
import com.gardevo.agilelink.MainActivity;
import com.gardevo.agilelink.data.ScheduleData;
import com.gardevo.agilelink.fragments.HunterDeviceDetailFragment;
import com.gardevo.agilelink.framework.Device;
import com.gardevo.agilelink.framework.DeviceCreator;
import com.gardevo.agilelink.framework.SessionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Getters here read only what the base class has cached for the names in getPropertyNames. Setters
 * hand the value to setDatapoint and return at once, so a getter called straight after a setter
 * can still show the old value.
 */
public class HunterDevice extends Device{
    /**
     * Joined with an event number to form a slot name, so event 3 gives "SET_SCHEDULE_3";
     * setSchedule and getSchedule both use this SET_ name.
     */
    private final static String SCHEDULE_PREFIX = "SET_SCHEDULE_";

    private final static String TIMER_ON                = "OPEN_COMMAND_BOOL5";
    private final static String TIMER_SCHEDULE          = "GET_SCHEDULE_19";

    private final static String LIGHT_TIMER         = "SET_TIMER_LIGHT";
    private final static String FAN_TIMER        = "SET_TIMER_FAN";
    private final static String GET_LIGHT_TIMER         = "GET_TIMER_LIGHT";
    private final static String GET_FAN_TIMER        = "GET_TIMER_FAN";


    // Cached Property Names that exist in device
    private static final String DIMMING           = "SET_LIGHT_DIMMABLE_CTL";
    private static final String LIGHT_STATE           = "GET_LIGHT0_ON_CTL";
    private static final String FAN_STATE           = "GET_FAN_ON_CTL";
    private static final String LIGHT_CONTROL     = "GET_LIGHT0_ILLUMINATION_CTL";
    private static final String FAN_CONTROL     = "GET_FAN_SPEED_CTL";
    private static final String CUSTOM_NAME     = "OPEN_COMMAND_STR5";
    private static final String FAN_DOWN_DRAFT         = "SET_FAN_DOWNDRAFT_CTL";
    private static final String GET_FAN_DOWNDRAFT         = "GET_FAN_DOWNDRAFT_CTL";

    private static final String SET_DIMMING           = "SET_LIGHT_DIMMABLE_CTL";
    private static final String SET_LIGHT_STATE           = "SET_LIGHT0_ON_CTL";
    private static final String SET_FAN_STATE           = "SET_FAN_ON_CTL";
    private static final String SET_LIGHT_CONTROL     = "SET_LIGHT0_ILLUMINATION_CTL";
    private static final String SET_FAN_CONTROL     = "SET_FAN_SPEED_CTL";

    private static final String GET_AUDIO_FEEDBACK     = "GET_AUDIBLE_FB_CTL";
    private static final String SET_AUDIO_FEEDBACK     = "SET_AUDIBLE_FB_CTL";

    private static final String VERSION_ECM     = "VERSION_KRANKL";


    /**
     * Shared by every instance, mapping each home name to a JSONArray of room names. It stays null
     * until getHomes or addHome fills it.
     */
    public static JSONObject homeJSON;
    private boolean liteState = false;

    /**
     * Layout of a packed schedule word: bits 9 to 15 hold seven day flags, bit 8 is PM, bits 4 to
     * 7 the 12-hour hour, bit 3 the light, bits 0 to 2 the fan, bits 16 to 21 the minute, bit 22
     * disabled and bit 23 erased.
     */
    int MASK_DAYS = 0xFE00;
    int SHIFT_DAYS = 9;

    int MASK_PM = 0x0100;
    int SHIFT_PM = 8;

    int MASK_HR = 0x000F0;
    int SHIFT_HR = 4;

    int MASK_LIGHT = 0x0008;
    int SHIFT_LIGHT = 3;

    int MASK_FAN = 0x0007;
    int SHIFT_FAN = 0;

    int MASK_MIN = 0x3F0000;
    int SHIFT_MIN = 16;

    int MASK_DISABLE = 0x400000;
    int SHIFT_DISABLE = 22;
    int MASK_ERASED = 0x800000;
    int SHIFT_ERASED = 23;


    // Constructor
    public HunterDevice(AylaDevice device){
        super(device);
    }

    /**
     * A missing property or missing value reads as false; a value that is not an integer makes
     * Integer.parseInt throw NumberFormatException.
     */
    public boolean isDimming() {

        AylaProperty prop = getProperty(DIMMING);
        return (prop != null && prop.value != null && Integer.parseInt(prop.value) != 0);

    }

    public void setDimming(final Boolean d) {
        // The listener ignores the result, so a failed write is not reported to the caller.
        setDatapoint(DIMMING, d, new SetDatapointListener() {
            @Override
            public void setDatapointComplete(boolean succeeded, AylaDatapoint newDatapoint) {
            }
        });
    }

    public boolean isAudioFeedback() {

        AylaProperty prop = getProperty(GET_AUDIO_FEEDBACK);
        return (prop != null && prop.value != null && Integer.parseInt(prop.value) != 0);

    }

    public void setAudioFeedback(final Boolean d) {
        setDatapoint(SET_AUDIO_FEEDBACK, d, new SetDatapointListener() {
            @Override
            public void setDatapointComplete(boolean succeeded, AylaDatapoint newDatapoint) {
            }
        });
    }


    public boolean isLiteState() {

        AylaProperty prop = getProperty(LIGHT_STATE);
        return (prop != null && prop.value != null && Integer.parseInt(prop.value) != 0);
    }

    public void setLiteState(final Boolean d) {
        // Only records the requested value locally; isLiteState answers from the device property,
        // not from this field.
        liteState = d;
        setDatapoint(SET_LIGHT_STATE, d, new SetDatapointListener() {
            @Override
            public void setDatapointComplete(boolean succeeded, AylaDatapoint newDatapoint) {
                System.out.println("HunterFan lite_state set "+succeeded + " "+d);
            }
        });

    }

    public boolean isFanState() {

        AylaProperty prop = getProperty(FAN_STATE);
        return (prop != null && prop.value != null && Integer.parseInt(prop.value) != 0);

    }

    public void setFanState(final Boolean d) {
        setDatapoint(SET_FAN_STATE, d, new SetDatapointListener() {
            @Override
            public void setDatapointComplete(boolean succeeded, AylaDatapoint newDatapoint) {
                System.out.println("HunterFan fan_state set "+succeeded + " "+d);
            }
        });
    }

    public boolean isTimerOn() {
        AylaProperty prop = getProperty(TIMER_ON);
        return (prop != null && prop.value != null && Integer.parseInt(prop.value) != 0);
    }

    public void setTimerOn(final Boolean d) {
        setDatapoint(TIMER_ON, d, new SetDatapointListener() {
            @Override
            public void setDatapointComplete(boolean succeeded, AylaDatapoint newDatapoint) {

            }

        });
    }

    /**
     * Returns null when the property or its datapoint is missing, unlike the timer getters, which
     * return 0.
     */
    public Number getFanSpeed() {
        AylaProperty prop = getProperty(FAN_CONTROL);
        Number nValue = null;
        if (prop != null && prop.datapoint != null) {
            nValue = (prop.datapoint.nValue());
            // The device keeps speed in steps of 25, and integer division rounds down: a raw 75
            // gives 3, a raw 60 gives 2.
            nValue=nValue.intValue()/25 ;
        }
        return nValue;
    }

    public void setFanSpeed(final Number n) {
        // Scales a speed step back to the device range, so speed 3 is sent as 75.
        setDatapoint(SET_FAN_CONTROL, n.intValue()*25,new SetDatapointListener(){
            @Override
            public void setDatapointComplete(boolean b, AylaDatapoint aylaDatapoint) {
                // Reads aylaDatapoint.nValue() without a null check, so this line depends on the
                // callback passing a datapoint.
                System.out.println("HunterFan fan_speed set "+b + " "+n+" "+aylaDatapoint.nValue());
            }
        });
    }


    /**
     * Returns the raw packed timer value from GET_TIMER_FAN, or 0 when nothing is cached; it is
     * not split into its parts.
     */
    public Number getTimerFan() {
        Number nValue = 0;
        AylaProperty prop = getProperty(GET_FAN_TIMER);
        if (prop != null && prop.datapoint != null) {
            nValue = prop.datapoint.nValue();
        }
        return nValue;
    }

    public void setTimerFan(final Number n,int on) {

        // Puts the on flag above bit 16 and the time in the low 16 bits, so on 1 with n 30 gives
        // 0x1001E (65566). n must fit in 16 bits or it runs into the flag.
        Number val = (on << 16 | n.intValue());

        setDatapoint(FAN_TIMER, val, new SetDatapointListener(){
            @Override
            public void setDatapointComplete(boolean b, AylaDatapoint aylaDatapoint) {

            }
        });
    }




    public Number getTimerLight() {
        Number nValue = 0;
        AylaProperty prop = getProperty(GET_LIGHT_TIMER);
        if (prop != null && prop.datapoint != null) {
            nValue = prop.datapoint.nValue();
        }
        return nValue;
    }

    public void setTimerLight(final Number n,int on) {

        // Same packing as setTimerFan, written to SET_TIMER_LIGHT instead.
        Integer val =  (on << 16 | n.intValue());

        setDatapoint(LIGHT_TIMER, val, new SetDatapointListener(){
            @Override
            public void setDatapointComplete(boolean b, AylaDatapoint aylaDatapoint) {

            }
        });
    }




    public Number getLightIntensity() {
        AylaProperty prop = getProperty(LIGHT_CONTROL);
        System.out.println("HunterFan ligth_intensity get "+(prop != null ? prop.datapoint : null));
        Number nValue = null;
        if (prop != null && prop.datapoint != null) {
            nValue = prop.datapoint.nValue();
            // Intensity is stored in steps of 10 and rounded down, so a raw 45 reads as 4.
            nValue= nValue.intValue()/10 ;
        }
        return nValue;
    }

    public void setLighIntensity(final Number n) {

        int val = n.intValue();

        // Multiplies by 10 to match the getter, so 4 is sent as 40.
        setDatapoint(SET_LIGHT_CONTROL, val*10, new SetDatapointListener(){
            @Override
            public void setDatapointComplete(boolean b, AylaDatapoint aylaDatapoint) {
                System.out.println("HunterFan light intensity set "+b + " "+ aylaDatapoint);
            }
        });
    }


    /**
     * The custom name is the product name held on the device object, so a rename shows at once
     * through this getter.
     */
    public String getCustomName() { return getDevice().getProductName();}
    public void setCustomName(final String n) {changeDeviceName(n);}

    /**
     * Changes the local name first, so the UI shows the new name before the server answers. The
     * empty Handler drops the outcome of update().
     */
    private void changeDeviceName(String newDeviceName){
        // Change the local object
        getDevice().productName = newDeviceName;

        // Push back to the server.
        // The AylaDevice object has an update() method, which takes key:value pairs in a map.
        Map<String,String> params = new HashMap<String, String>();
        params.put("productName", newDeviceName);
        getDevice().update(new Handler() {
            @Override
            public void handleMessage(Message msg) {
            }
        }, params);
    }



    /**
     * Appends a room to an existing home, then writes the whole map to the "allHomes" datum and to
     * preferences.
     */
    public static void addRoom(final String room,final String home)
    {
        try {

            System.out.println("Hunter selected home "+home);
            // getJSONArray throws for an unknown home, and a null homeJSON throws too; either way
            // the catch only prints, and nothing is saved.
            final JSONArray rooms = HunterDevice.homeJSON.getJSONArray(home);
            // JSONArray.put appends, so adding a room name twice stores it twice.
            rooms.put(room);

            AylaDatum tmp = new AylaDatum();
            tmp.key = "allHomes";
            tmp.value = HunterDevice.homeJSON.toString();
            System.out.println("Hunter home datum create");
            // Uses updateDatum, not createDatum, because the datum is expected to exist already.
            // getHomes makes sure of that by calling addHome before addRoom.
            AylaUser.getCurrent().updateDatum(tmp);



            // Keeps a local copy so getHomes can rebuild the map when no datum comes back from the
            // server.
            SharedPreferences preferences =  MainActivity.getInstance().getSharedPreferences(
                    "MyPreferences", MainActivity.getInstance().MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("allHomes", HunterDevice.homeJSON.toString());
            editor.commit();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Gets the home map and passes it to `handler` inside a Message's obj. If no user is signed
     * in, nothing happens and the handler is never called.
     */
    public static void getHomes(final Handler handler) {
        if (AylaUser.getCurrent()!=null) {
            AylaUser.getCurrent().getDatumWithKey(new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    System.out.println("Hunter home data " + msg.arg1 + " " + msg.arg2 + " " + msg.obj);
                    // Any reply without an AylaDatum is treated as no data. The fallbacks are
                    // tried in order: the map already in memory, then the preferences copy, then a
                    // freshly created default home.
                    if(msg.obj==null || !(msg.obj instanceof AylaDatum)){
                        if(HunterDevice.homeJSON!=null)
                        {
                            Message m = new Message();
                            m.obj = HunterDevice.homeJSON;
                            // handleMessage is called directly, so the caller's handler runs right
                            // away on this thread instead of being queued.
                            handler.handleMessage(m);
                            return;
                        }
                        //get shared preferences
                        try {
                            SharedPreferences prefs = MainActivity.getInstance().getSharedPreferences(
                                    "MyPreferences", MainActivity.getInstance().MODE_PRIVATE);
                            // A stored string is taken as the last saved map and parsed. If
                            // parsing throws, the catch prints it and the caller's handler is not
                            // called.
                            String check = prefs.getString("allHomes",null);
                            if(check!=null)
                            {
                                HunterDevice.homeJSON = new JSONObject(check);
                            }else
                            {
                                // The default home must exist in homeJSON before addRoom runs,
                                // because addRoom looks the home up by name; addHome also creates
                                // the "allHomes" datum that addRoom then updates.
                                addHome("Home");
                                addRoom("Room1", "Home");
                                // Creates a device group with the same name as the default room,
                                // then pushes the group list to the server.
                                SessionManager.deviceManager().getGroupManager().createGroup("Room1",null);
                                System.out.println("Added room before group push");
                                SessionManager.deviceManager().getGroupManager().pushGroupList();

                            }
                            // Reached after either preferences branch, so the caller gets the map
                            // whether it was read or created.
                            Message m = new Message();
                            m.obj = HunterDevice.homeJSON;
                            handler.handleMessage(m);

                            // Saves the map again. This matters when it was parsed from
                            // preferences, and does no harm when addHome and addRoom have already
                            // saved it.
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString("allHomes", HunterDevice.homeJSON.toString());
                            editor.commit();
                        }catch(Exception e){e.printStackTrace();}
                        return;
                    }
                    if(msg.obj instanceof AylaDatum) {
                        System.out.println("Hunter home data " + msg.arg1 + " " + msg.arg2 + " " + msg.obj);
                        try {
                            // The datum's string form is parsed as JSON. Its "value" field holds
                            // the map as a string, so that string is parsed a second time.
                            JSONObject home = new JSONObject(((AylaDatum) msg.obj).toString());
                            HunterDevice.homeJSON = new JSONObject(home.getString("value"));
                            Message m = new Message();
                            m.obj = HunterDevice.homeJSON;
                            handler.handleMessage(m);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // An unreadable datum is answered as a missing one
                            msg.obj = null;
                            // Calls this same method again with obj cleared, so it takes the
                            // fallback path above. It does not recurse further, because obj is now
                            // null.
                            handleMessage(msg);
                        }
                    }



                }
            }, "allHomes");
        }
    }

    /**
     * Adds a home with an empty room list. When the map did not exist yet, it creates the
     * "allHomes" datum; otherwise it updates that datum.
     */
    public static void addHome(final String home)
    {
        try {
                boolean check = false;
                // The check flag records whether this call created the map, which picks
                // createDatum over updateDatum below.
                if(HunterDevice.homeJSON == null)
                {
                    HunterDevice.homeJSON = new JSONObject();
                    check = true;
                }
                // JSONObject.put replaces an existing key, so adding an existing home name empties
                // that home's room list.
                HunterDevice.homeJSON.put(home, new JSONArray());


                AylaDatum tmp = new AylaDatum();
                tmp.key = "allHomes";
                tmp.value = HunterDevice.homeJSON.toString();
                System.out.println("Hunter home datum create");
                if(check)
                    AylaUser.getCurrent().createDatum(tmp);
                else
                    AylaUser.getCurrent().updateDatum(tmp);


            SharedPreferences preferences =  MainActivity.getInstance().getSharedPreferences(
                    "MyPreferences", MainActivity.getInstance().MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("allHomes", HunterDevice.homeJSON.toString());
            editor.commit();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Moves the room list to a new key and saves the map to the datum and to preferences.
     */
    public static void renameHome(String homeName,String newHomeName)
    {
        try {
            // An unknown homeName makes getJSONArray throw before anything changes. If newHomeName
            // already exists, its rooms are replaced by the renamed home's rooms.
            JSONArray temp = HunterDevice.homeJSON.getJSONArray(homeName);
            HunterDevice.homeJSON.remove(homeName);
            HunterDevice.homeJSON.put(newHomeName, temp);

            AylaDatum tmp = new AylaDatum();
            tmp.key = "allHomes";
            tmp.value = HunterDevice.homeJSON.toString();
            AylaUser.getCurrent().updateDatum(tmp);


            SharedPreferences preferences = MainActivity.getInstance().getSharedPreferences(
                    "MyPreferences", MainActivity.getInstance().MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("allHomes", HunterDevice.homeJSON.toString());
            editor.commit();


        }catch(Exception e)
        {
            e.printStackTrace();
        }

    }


    /**
     * Reads GET_FAN_DOWNDRAFT_CTL; the matching setter writes SET_FAN_DOWNDRAFT_CTL.
     */
    public boolean isUpDraft() {

        AylaProperty prop = getProperty(GET_FAN_DOWNDRAFT);
        return (prop != null && prop.value != null && Integer.parseInt(prop.value) != 0);

    }

    public void setUpDraft(final Boolean d) {
        setDatapoint(FAN_DOWN_DRAFT, d, new SetDatapointListener() {
            @Override
            public void setDatapointComplete(boolean succeeded, AylaDatapoint newDatapoint) {
                System.out.println("HunterFan draft set "+succeeded );
            }
        });
    }


    /**
     * Returns an empty string, never null, when no version is cached.
     */
    public String getECMVersion() {
        AylaProperty prop = getProperty(VERSION_ECM);

        if (prop != null && prop.datapoint != null && prop.datapoint.value()!=null) {
            return prop.datapoint.value();

        }
        return "";
    }

    /**
     * Returns null when the property, its datapoint or its numeric value is missing; otherwise it
     * unpacks the value with rm set to 0.
     */
    public ScheduleData getTimerSchedule() {
        AylaProperty prop = getProperty(TIMER_SCHEDULE);
        Number nValue = null;
        if (prop != null && prop.datapoint != null) {
            nValue = (prop.datapoint.nValue());
            if(nValue == null)
                return null;
        }else
        {
            return null;
        }


        return ProtocolGetValuesFromRawData(nValue.intValue(),0);
    }

    public void setTimerSchedule(ScheduleData n) {
        //figure out int
        int val = ProtocolGetRawValueFromData(n.getDay(),n.isErased(),n.isEnabled()?0:1,n.getHours(),n.getMinutes(),n.getLight(),n.getFan());
        // The disabled flag is the inverse of isEnabled, so an enabled schedule is packed with bit
        // 22 clear.
        setDatapoint(TIMER_SCHEDULE, val,new SetDatapointListener(){
            @Override
            public void setDatapointComplete(boolean b, AylaDatapoint aylaDatapoint) {

            }

        });
    }
    /**
     * Writes a packed schedule to slot "SET_SCHEDULE_" plus event. Only events 0 to 18 are in the
     * property list built in getPropertyNames.
     */
    public void setSchedule(ScheduleData n,int event)
    {
        //figure out int
        int val = ProtocolGetRawValueFromData(n.getDay(),n.isErased(),n.isEnabled()?0:1,n.getHours(),n.getMinutes(),n.getLight(),n.getFan());

        setDatapoint(SCHEDULE_PREFIX+""+event, val,new SetDatapointListener(){
            @Override
            public void setDatapointComplete(boolean b, AylaDatapoint aylaDatapoint) {

            }

        });

    }


    /**
     * Reads the same slot name that setSchedule writes and unpacks it the same way
     * getTimerSchedule does.
     */
    public ScheduleData getSchedule(int event) {
        AylaProperty prop = getProperty(SCHEDULE_PREFIX+""+event);
        Number nValue = null;
        if (prop != null && prop.datapoint != null) {
            nValue = (prop.datapoint.nValue());
            if(nValue == null)
                return null;
        }else
        {
            return null;
        }


        return ProtocolGetValuesFromRawData(nValue.intValue(),0);
    }

    /**
     * The count lives in app preferences under a key with no device identifier, so every instance
     * reads the same number.
     */
    public int getSchedulesCount()
    {

        SharedPreferences preferences = MainActivity.getInstance().getSharedPreferences(
                "MyPreferences", MainActivity.getInstance().MODE_PRIVATE);

        return preferences.getInt("schedules.count", 0);
    }

    /**
     * Increments the shared count. When isSecure is true, it stores the index of the new schedule,
     * which is the count before the increment. Only one secure index is kept, so a later secure
     * add replaces it.
     */
    public void addSchedule(boolean isSecure)
    {

        SharedPreferences preferences = MainActivity.getInstance().getSharedPreferences(
                "MyPreferences", MainActivity.getInstance().MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        int cur = preferences.getInt("schedules.count",0);

        editor.putInt("schedules.count",cur+1);
        System.out.println("Count: "+cur);
        if(isSecure) {
            editor.putInt("schedule.secure", cur);
        }
        editor.commit();
    }
    public boolean isSecuritySchedule(int event)
    {

        SharedPreferences preferences = MainActivity.getInstance().getSharedPreferences(
                "MyPreferences", MainActivity.getInstance().MODE_PRIVATE);

        // -1 is the value when nothing is stored, and it never equals an event index from 0
        // upward.
        int myEvent = preferences.getInt("schedule.secure",-1);

        return myEvent == event;


    }

    /**
     * Checks each index from 0 up to the stored count. With a count of 0 it returns false without
     * reading the secure key.
     */
    public boolean hasSecuritySchedule()
    {
        int scheds = getSchedulesCount();
        for(int i = 0 ; i < scheds;++i)
        {
            if (isSecuritySchedule(i))
            {
                return true;
            }

        }
        return false;

    }

    /**
     * Unpacks a schedule word into ScheduleData. The time becomes a display string in the phone's
     * 12-hour or 24-hour format. A fan value of 7 turns the time into "SECURITY". The rm argument
     * is passed through unchanged.
     */
    public ScheduleData ProtocolGetValuesFromRawData(int Data2,int rm)
    {

        int Days = 0x00;
        int DaysMax = 7;
        int DaysMask = 0;
        int Hr=0;
        int Min = 0;
        int Fan = 0;
        boolean Light = false;
        String time;
        boolean Enabled;

        boolean pm;
        int Mask = 0x40;
        int DayWeight = 0x01;
        int DayCount = 0;

        // Each set day bit becomes one nibble in Days, first day in the lowest nibble
        DaysMask = ((Data2 & MASK_DAYS) >> SHIFT_DAYS);
        // The highest day bit, 0x40, lands in the lowest nibble. Day mask 0x41 gives Days
        // 0x1000001: bit 0x40 adds 1 on the first pass, and bit 0x01 adds 0x1000000 on the
        // seventh.
        while (DayCount < DaysMax) {
            if ((DaysMask & Mask) > 0) {
                Days += DayWeight;
            }
            Mask = Mask >> 1;
            DayWeight = DayWeight << 4;
            DayCount += 1;
        }

        // The hour field holds 0 to 11, and the PM bit tells the two halves of the day apart.
        Hr = ((Data2 & MASK_HR) >> SHIFT_HR);
        Min = ((Data2 & MASK_MIN) >> SHIFT_MIN);

        pm = (Data2 & MASK_PM)>0;

        // With PM in 24-hour format, 12 is added, so stored hour 2 with minute 5 shows "14:05" and
        // stored hour 0 shows "12:05". In 12-hour format the same values show "2:05PM" and
        // "12:05PM".
        if(pm)
        {
            if (android.text.format.DateFormat.is24HourFormat(MainActivity.getInstance()))
            {
                Hr+=12;
                if (Min < 10)
                    time = "" +Hr+":0" + Min;
                else
                    time = "" +Hr+":" + Min;

            }else
            {
                if (Hr == 0) {
                    if (Min < 10)
                        time = "" + (Hr + 12) + ":0" + Min + "PM";
                    else
                        time = "" + (Hr + 12) + ":" + Min + "PM";
                } else {
                    if (Min < 10)
                        time = "" + Hr + ":0" + Min + "PM";
                    else
                        time = "" + Hr + ":" + Min + "PM";
                }
            }
        }else
        {
            if (android.text.format.DateFormat.is24HourFormat(MainActivity.getInstance()))
            {
                if (Min < 10)
                    time = "" +Hr+":0" + Min;
                else
                    time = "" +Hr+":" + Min;

            }else
            {
                // Midnight, stored as hour 0 without PM, is shown as "12:05AM" in 12-hour format
                // and "0:05" in 24-hour format.
                if (Hr == 0) {
                    if (Min < 10)
                        time = "" + (Hr + 12) + ":0" + Min + "AM";
                    else
                        time = "" + (Hr + 12) + ":" + Min + "AM";
                } else {
                    if (Min < 10)
                        time = "" + Hr + ":0" + Min + "AM";
                    else
                        time = "" + Hr + ":" + Min + "AM";
                }
            }
        }

        // Bit 3 is the light on flag.
        Light = ((Data2 & MASK_LIGHT) > 0);
        Fan = ((Data2 & MASK_FAN) >> SHIFT_FAN);
        // Fan value 7 marks a security schedule
        if(Fan ==  0x7) {
            time = "SECURITY";
            Fan = 0;
        }
        // Bit 22 set means disabled. The erased bit 23 is not read here.
        int disabled = ((Data2 & MASK_DISABLE) >> SHIFT_DISABLE);

        Enabled = !(disabled>0);
        return new ScheduleData(0,rm,Light,Fan,Days,time, Enabled);



    }

    /**
     * Packs the schedule fields into one int by ORing each value at its shift, with no masking. So
     * the minute must be 0 to 63 and the fan 0 to 7, or they spill into the neighbouring fields.
     */
    int ProtocolGetRawValueFromData(int DaysMask, int erased, int disabled, int Hr24, int Min, boolean Light, int Fan)
    {
        int Data2 = 0x00;
        int Hr = Hr24;
        int PM = 0;

        // Hours from 12 set the PM bit and drop by 12. For example, Hr24 14 stores hour 2 with PM,
        // and noon stores hour 0 with PM. An hour below 12 is stored as given with PM clear.
        if (Hr >= 12) {
            Hr -= 12;
            PM = 0x01;
        }

        // Example: days 0x7F, Hr24 14, minute 5, light on, fan 3. This gives 0xFE00 | 0x100 | 0x20
        // | 0x8 | 0x3 | 0x50000 = 0x5FF2B.
        Data2 |= DaysMask<<SHIFT_DAYS;
        Data2 |= PM<<SHIFT_PM;
        Data2 |= Hr<<SHIFT_HR;
        if(Light)
            Data2 |= 0x1<<SHIFT_LIGHT;
        Data2 |= Fan<<SHIFT_FAN;
        Data2 |= Min<<SHIFT_MIN;
        // Bits 23 and 22 are set only for positive erased and disabled values; zero or a negative
        // value leaves them clear.
        if(erased>0)
            Data2 |= 0x1<<SHIFT_ERASED;
        if(disabled>0)
            Data2 |= 0x1<<SHIFT_DISABLE;

        return Data2;
    }

    @Override
    public String deviceTypeName() {
        return "Hunter Fan";
    }

    @Override
    public int getItemViewType() {
        return DeviceCreator.ITEM_VIEW_TYPE_HUNTER_DEVICE;
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder) {
        // The cast expects the holder made for ITEM_VIEW_TYPE_HUNTER_DEVICE. Any other holder type
        // throws ClassCastException.
        HunterDeviceViewHolder h = (HunterDeviceViewHolder)holder;
        h.controllersLabel.setText(getCustomName());
    }

    @Override
    public int getGridViewSpan() {
        return 2;
    }

    @Override
    public String[] getSchedulablePropertyNames(){

        String[] schedulablePropertyNames = new String[] {
                DIMMING, LIGHT_STATE, FAN_STATE, LIGHT_CONTROL, FAN_CONTROL, TIMER_ON,FAN_DOWN_DRAFT,TIMER_SCHEDULE, "product_name",GET_AUDIO_FEEDBACK,VERSION_ECM
        };

        return schedulablePropertyNames;
    }
    /**
     * Unlike the schedulable list, this one also includes OPEN_COMMAND_STR5.
     */
    @Override
    public String[] getNotifiablePropertyNames(){
        String[] notifiablePropertyNames = new String[] {
                DIMMING, LIGHT_STATE, FAN_STATE, LIGHT_CONTROL, FAN_CONTROL, TIMER_ON, CUSTOM_NAME,FAN_DOWN_DRAFT,TIMER_SCHEDULE, "product_name",GET_AUDIO_FEEDBACK,VERSION_ECM
        };

        return notifiablePropertyNames;
    }



    @Override
    protected ArrayList<String> getPropertyNames() {

        // Extends the base class list, so every name added here is fetched and cached along with
        // the base names.
        ArrayList<String> propertyNames = super.getPropertyNames();

        propertyNames.add(DIMMING);
        propertyNames.add(LIGHT_STATE);
        propertyNames.add(SET_LIGHT_STATE);
        propertyNames.add(FAN_STATE);
        propertyNames.add(SET_FAN_STATE);
        propertyNames.add(LIGHT_CONTROL);
        propertyNames.add(SET_LIGHT_CONTROL);
        propertyNames.add(FAN_CONTROL);
        propertyNames.add(SET_FAN_CONTROL);
        propertyNames.add(TIMER_ON);
        propertyNames.add(CUSTOM_NAME);
        propertyNames.add(SET_DIMMING);
        propertyNames.add(FAN_DOWN_DRAFT);
        propertyNames.add(GET_FAN_DOWNDRAFT);
        propertyNames.add(TIMER_SCHEDULE);
        propertyNames.add(GET_FAN_TIMER);
        propertyNames.add(FAN_TIMER);
        propertyNames.add(GET_LIGHT_TIMER);
        propertyNames.add(LIGHT_TIMER);
        propertyNames.add(GET_AUDIO_FEEDBACK);
        propertyNames.add(SET_AUDIO_FEEDBACK);
        propertyNames.add(VERSION_ECM);
        // The schedule slots below the timer schedule GET_SCHEDULE_19
        for (int event = 0; event < 19; event++)
            propertyNames.add(SCHEDULE_PREFIX + event);


        return propertyNames;
    }

    @Override
    public Fragment getDetailsFragment() {
        return HunterDeviceDetailFragment.newInstance(this);
    }

    /**
     * Shows the product name, the same value getCustomName returns.
     */
    @Override
    public String toString() {


        return getProductName();
    }

}
