/*
 * Builds the editing screen for one schedule slot of a HunterDevice, found by the DSN and slot
 * index that newInstance puts in the arguments. onCreateView creates a ScheduleData for that index
 * and marks it secure when the device reports a security schedule, which hides the fan and light
 * rows and the time button. It then wires seven day toggles, a light on/off pair, a five-button
 * fan row, an enabled switch and a time button. The listeners and the nested TimePickerFragment
 * all work on the one shared scheduleData field. onPause packs that state into a fresh
 * ScheduleData and passes it to device.setSchedule under the same index.
 */
package com.gardevo.agilelink.fragments;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import com.gardevo.agilelink.R;
import com.gardevo.agilelink.data.ScheduleData;
import com.gardevo.agilelink.device.HunterDevice;
import com.gardevo.agilelink.framework.Device;
import com.gardevo.agilelink.framework.SessionManager;

/**
 * Edits one schedule slot of a device. Every control change writes the schedule through save() at
 * once, and the slot goes to the device when the schedule screen is left.
 */
public class HunterSchedRowFragment extends Fragment {
    /**
     * Argument keys. The DSN is stored instead of the device itself, so onCreateView looks the
     * device up again through SessionManager.
     */
    private static final String ARG_DEVICE_DSN = "deviceDSN";
    private static final String ARG_SCHEDULE_INDEX = "scheduleIndex";

    // buttons

    private Button friButton,monButton,tueButton,wedButton,thuButton,satButton,sunButton,lightOn,lightOff,fan1,fan2,fan3,fan4,fanOff;

    // device
    private HunterDevice device;

    /**
     * Public so the nested TimePickerFragment can read the starting time and write the picked one;
     * a new object is created each time the view is built.
     */
    public ScheduleData scheduleData;

    private Button showTimerButton;
    private Switch enabledSwitch;


    protected TextView _headerTextView;
    protected ListView _listView;
    /**
     * The schedule index is used twice: as the ScheduleData position in onCreateView and as the
     * slot index passed to setSchedule in onPause.
     */
    public static HunterSchedRowFragment newInstance(Device device, int scheduleIndex) {


        Bundle args = new Bundle();
        args.putString(ARG_DEVICE_DSN, device.getDeviceDsn());
        args.putInt(ARG_SCHEDULE_INDEX, scheduleIndex);

        HunterSchedRowFragment frag = new HunterSchedRowFragment();
        frag.setArguments(args);
        return frag;
    }

    /**
     * Resets all five fan buttons, then highlights one: Off when fanON is false, otherwise the
     * button matching fanSpeed 1 to 4, falling back to Off for any other speed even while fanON is
     * true. Example: fanON true with fanSpeed 3 lights fan3 and leaves the rest plain. It ends
     * with save(), so the initial call from onCreateView also writes.
     */
    private void setFanButtons() {
        if (!this.scheduleData.fanON) {
            this.fanOff.setBackground(this.getResources().getDrawable(R.drawable.segment_button_left_on));
            this.fan1.setBackground(this.getResources().getDrawable(R.drawable.segment_button_right));
            this.fan2.setBackground(this.getResources().getDrawable(R.drawable.segment_button_right));
            this.fan3.setBackground(this.getResources().getDrawable(R.drawable.segment_button_right));
            this.fan4.setBackground(this.getResources().getDrawable(R.drawable.segment_button_right));
        } else {
            this.fanOff.setBackground(this.getResources().getDrawable(R.drawable.segment_button_left));
            this.fan1.setBackground(this.getResources().getDrawable(R.drawable.segment_button_right));
            this.fan2.setBackground(this.getResources().getDrawable(R.drawable.segment_button_right));
            this.fan3.setBackground(this.getResources().getDrawable(R.drawable.segment_button_right));
            this.fan4.setBackground(this.getResources().getDrawable(R.drawable.segment_button_right));
            // fan background
            switch (this.scheduleData.fanSpeed) {
                case 1:
                    this.fan1.setBackground(this.getResources().getDrawable(R.drawable.segment_button_right_on));
                    break;
                case 2:
                    this.fan2.setBackground(this.getResources().getDrawable(R.drawable.segment_button_right_on));
                    break;
                case 3:
                    this.fan3.setBackground(this.getResources().getDrawable(R.drawable.segment_button_right_on));
                    break;
                case 4:
                    this.fan4.setBackground(this.getResources().getDrawable(R.drawable.segment_button_right_on));
                    break;
                default:
                    this.fanOff.setBackground(this.getResources().getDrawable(R.drawable.segment_button_left_on));
                    break;


            }
        }
        scheduleData.save();

    }

    /**
     * Saves on every call, including the seven calls made while the view is built, so opening a
     * slot writes its current day flags at once.
     */
    private void setDayButton(Button b,boolean selected) {
        if (selected) {
            b.setBackground(this.getResources().getDrawable(R.drawable.dayslist_on));
            b.setTextColor(Color.WHITE);
        } else {
            b.setBackground(this.getResources().getDrawable(R.drawable.dayslist));
            b.setTextColor(this.getResources().getColor(R.color.day_unselected_text));
        }
       scheduleData.save();

    }

    /**
     * Exactly one of the two light buttons gets its on drawable, chosen by lightON, and the state
     * is then saved.
     */
    private void setLightButtons() {
        if (!this.scheduleData.lightON) {
            this.lightOff.setBackground(this.getResources().getDrawable(R.drawable.segment_button_left_on));
            this.lightOn.setBackground(this.getResources().getDrawable(R.drawable.segment_button_right));
        } else {
            this.lightOff.setBackground(this.getResources().getDrawable(R.drawable.segment_button_left));
            this.lightOn.setBackground(this.getResources().getDrawable(R.drawable.segment_button_right_on));
        }
        scheduleData.save();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_single_sch, container, false);
        // Alias for this, used inside the anonymous listeners and handed to the time picker.
        HunterSchedRowFragment fragment = this;
        // creates an object for the corresponding schedule


        int position = this.getArguments().getInt(ARG_SCHEDULE_INDEX);
        scheduleData = new ScheduleData(position);


        // device
        device = (HunterDevice) SessionManager.deviceManager().deviceByDSN(this.getArguments().getString(ARG_DEVICE_DSN));

        // Security slots are flagged and saved before any button is set up. INVISIBLE hides the
        // fan and light rows but keeps their space in the layout.
        if(device.isSecuritySchedule(this.getArguments().getInt(ARG_SCHEDULE_INDEX)))
        {
            scheduleData.secure = true;
            scheduleData.save();

            TextView t = (TextView) v.findViewById(R.id.safety_text);
            t.setVisibility(View.VISIBLE);

            LinearLayout ln = (LinearLayout) v.findViewById(R.id.fan_light_layout);
            ln.setVisibility(View.INVISIBLE);

            LinearLayout ln1 = (LinearLayout) v.findViewById(R.id.fan_light_layout1);
            ln1.setVisibility(View.INVISIBLE);
        }




        /*


            MONDAY buttons

         */

        monButton = (Button) v.findViewById(R.id.btnmon);
        // Each day button first shows its flag; a tap then flips the flag and redraws, which also
        // saves. The same pattern repeats for all seven days.
        setDayButton(monButton, scheduleData.mon);
        monButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scheduleData.mon = !scheduleData.mon;
                setDayButton(monButton, scheduleData.mon);
            }
        });


        /*


            TUESDAY buttons

         */


        tueButton = (Button) v.findViewById(R.id.btntue);
        setDayButton(tueButton, scheduleData.tue);
        tueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scheduleData.tue = !scheduleData.tue;
                setDayButton(tueButton, scheduleData.tue);
            }
        });


            /*

            WEDNESDAY buttons

             */


        wedButton = (Button) v.findViewById(R.id.btnwed);
        setDayButton(wedButton, scheduleData.wed);
        wedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scheduleData.wed = !scheduleData.wed;
                setDayButton(wedButton, scheduleData.wed);
            }
        });

        /*


            THURSDAY buttons

         */


        thuButton = (Button) v.findViewById(R.id.btnthu);
        setDayButton(thuButton, scheduleData.thu);
        thuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scheduleData.thu = !scheduleData.thu;
                setDayButton(thuButton, scheduleData.thu);
            }
        });
        /*


            FRIDAY buttons

         */



        friButton = (Button) v.findViewById(R.id.btnfri);
        setDayButton(friButton, scheduleData.fri);
        friButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scheduleData.fri = !scheduleData.fri;
                setDayButton(friButton, scheduleData.fri);
            }
        });
        /*


            SATURDAY buttons

         */



        satButton = (Button) v.findViewById(R.id.btnsat);
        setDayButton(satButton, scheduleData.sat);
        satButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scheduleData.sat = !scheduleData.sat;
                setDayButton(satButton, scheduleData.sat);
            }
        });
        /*


            SUNDAY buttons

         */


        sunButton = (Button) v.findViewById(R.id.btnsun);
        setDayButton(sunButton, scheduleData.sun);
        sunButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scheduleData.sun = !scheduleData.sun;
                setDayButton(sunButton, scheduleData.sun);
            }
        });


        showTimerButton= (Button)v.findViewById(R.id.showTimePickerButton);
        showTimerButton.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                // The picker is this fragment's child, so a re-created picker finds it as its
                // parent. It writes the chosen time straight into this scheduleData.
                TimePickerFragment newFragment = new TimePickerFragment();
                newFragment.fragment = fragment;
                newFragment.show(fragment.getChildFragmentManager(), "timePicker");
            }
        });

        // Must run after showTimerButton is assigned, because setHourMin writes its text; for a
        // secure slot the button is hidden only afterwards.
        setHourMin();
        if(scheduleData.secure)
        {
            showTimerButton.setVisibility(View.INVISIBLE);
        }
        enabledSwitch = (Switch)v.findViewById(R.id.switch1);
        // setChecked runs before the listener is attached, so setting the initial state does not
        // trigger a save.
        enabledSwitch.setChecked(scheduleData.enabled);
        enabledSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                fragment.scheduleData.enabled = isChecked;
                scheduleData.save();

            }
        });
        /*

        LIGHT buttons

         */

        this.lightOff = (Button) v.findViewById(R.id.buttonoff);
        this.lightOff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // These taps act only when the state actually changes, so tapping the already
                // active button neither redraws nor saves.
                if (fragment.scheduleData.lightON) {
                    fragment.scheduleData.lightON = false;
                    fragment.setLightButtons();
                }
            }
        });

        this.lightOn = (Button) v.findViewById(R.id.buttonon);
        this.lightOn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!fragment.scheduleData.lightON) {
                    fragment.scheduleData.lightON = true;
                    fragment.setLightButtons();
                }
            }
        });



        // Runs only after both light buttons exist, since setLightButtons sets both backgrounds.
        setLightButtons();

        /*


            FAN Buttons

         */


        this.fanOff = (Button) v.findViewById(R.id.offbutton);
        this.fanOff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                fragment.scheduleData.fanON = false;
                // Off also zeroes fanSpeed, so a plain slot sends speed 0 from onPause.
                fragment.scheduleData.fanSpeed = 0;
                fragment.setFanButtons();
            }
        });


        this.fan1 = (Button) v.findViewById(R.id.button1);
        this.fan1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Speed buttons set fanON and their speed on every tap, even when already
                // selected, then redraw and save.
                fragment.scheduleData.fanON = true;
                fragment.scheduleData.fanSpeed = 1;

                fragment.setFanButtons();
            }
        });


        this.fan2 = (Button) v.findViewById(R.id.button2);
        this.fan2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.scheduleData.fanON = true;
                fragment.scheduleData.fanSpeed = 2;

                fragment.setFanButtons();
            }
        });


        this.fan3 = (Button) v.findViewById(R.id.button3);
        this.fan3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.scheduleData.fanON = true;
                fragment.scheduleData.fanSpeed = 3;

                fragment.setFanButtons();
            }
        });


        this.fan4 = (Button) v.findViewById(R.id.button4);
        this.fan4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.scheduleData.fanON = true;
                fragment.scheduleData.fanSpeed = 4;

                fragment.setFanButtons();
            }
        });



        // Called after all five fan buttons are assigned, since setFanButtons touches each of
        // them.
        setFanButtons();


        return v;


    }

    /**
     * Sends the slot to the device: days as the 7-bit mask, Monday 0x40 down to Sunday 0x01, and a
     * security slot as fan 7 at 0:00. A plain slot whose time was never picked is not sent.
     */
    @Override
    public void onPause() {
        super.onPause();
        // A secure slot is sent whatever its hours value.
        if (!scheduleData.secure && scheduleData.hours < 0)
            return;
        // Example: with Monday, Wednesday and Friday set, the seven shifts give the bits 1010100,
        // which is 0x54 or 84.
        int days = 0;
        for (boolean day : new boolean[]{scheduleData.mon, scheduleData.tue, scheduleData.wed,
                scheduleData.thu, scheduleData.fri, scheduleData.sat, scheduleData.sun})
            days = (days << 1) | (day ? 1 : 0);
        // The sent object is new and scheduleData is left as it is; for a secure slot the edited
        // fan speed, hours and minutes are replaced by fixed values.
        ScheduleData data = new ScheduleData(scheduleData.controllerindex, 0, scheduleData.lightON,
                scheduleData.secure ? 7 : scheduleData.fanSpeed, days, null, scheduleData.enabled);
        data.setHours(scheduleData.secure ? 0 : scheduleData.hours);
        data.setMinutes(scheduleData.secure ? 0 : scheduleData.minutes);
        // The slot written is chosen by the argument index, not by anything stored in the sent
        // object.
        device.setSchedule(data, getArguments().getInt(ARG_SCHEDULE_INDEX));
    }

    /**
     * Time picker dialog for one schedule row. Its fragment field is set when the button is tapped
     * and set again in onCreateDialog. The dialog opens in 24-hour mode at the row's current hours
     * and minutes. onTimeSet writes the chosen pair back and calls setHourMin to show and save it.
     */
    public static class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {
        public HunterSchedRowFragment fragment;
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the schedule's time as the default values for the picker
            fragment = (HunterSchedRowFragment) getParentFragment();
            int hour = fragment.scheduleData.hours;
            int minute = fragment.scheduleData.minutes;

            // Create a new instance of TimePickerDialog and return it
            return new TimePickerDialog(getActivity(), this, hour, minute, true);



        }

        /**
         * hourOfDay arrives in the range 0 to 23, so setHourMin always passes its hours > -1 test
         * from here, and the time is both shown and saved.
         */
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            fragment.scheduleData.hours = hourOfDay;
            fragment.scheduleData.minutes = minute;
            fragment.setHourMin();

        }
    }


    /**
     * Called when the row is built and from onTimeSet. An hours value of -1 or less skips both
     * display and save, so the button keeps its layout text. Example: 7 and 5 display as "07:05".
     */
    private void setHourMin() {
        if(scheduleData.hours > -1)
        {
            String hr = String.format("%02d", scheduleData.hours);
            String min = String.format("%02d",scheduleData.minutes);
            showTimerButton.setText(hr + ":" + min);
           scheduleData.save();
        }

    }

}
