/*
 * Shows the control screen for one ceiling-fan device. It has tiles that toggle the light and the
 * fan, sliding bars that pick a light level (1 to 10) or a fan speed (1 to 4), and buttons that
 * open the timer, schedule and settings screens. onCreate finds the device by the DSN stored in
 * the arguments. The fragment listens for device status from attach to detach, and each change to
 * its own device runs updateUI, which copies the reported state into the tiles, the spinners and
 * the offline label. A bar opens with LightSlider or FanSlider, which run a stretch animation and
 * post a delayed retraction on a Handler. The bar's own touch handler cancels or reschedules that
 * retraction and sends the chosen level when the finger lifts.
 */
package com.gardevo.agilelink.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mitenia.aaml.AylaLanMode;
import com.gardevo.agilelink.MainActivity;
import com.gardevo.agilelink.R;
import com.gardevo.agilelink.device.HunterDevice;
import com.gardevo.agilelink.framework.Device;
import com.gardevo.agilelink.framework.DeviceManager;
import com.gardevo.agilelink.framework.SessionManager;

/**
 * Implements DeviceStatusListener so the device manager can call statusUpdated. The instance is
 * registered in onAttach and removed in onDetach.
 */
public class HunterDeviceDetailFragment extends Fragment implements Device.DeviceStatusListener {
    public static final String LOG_TAG = "DeviceDetailFragment";
    /**
     * Layout that onCreateView inflates; every view looked up by id below must exist in it.
     */
    public static final int FRAGMENT_RESOURCE_ID = R.layout.fragment_a;

    /**
     * Bundle key under which newInstance stores the device DSN and onCreate reads it back.
     */
    public static final String ARG_DEVICE_DSN = "DeviceDSN";

    static boolean CANCEL = false, DISMISS = false, DISMISS_IMM = false, DISMISS0 = false, DISMISS_IMM0 = false;
    /**
     * Static, so all instances of this fragment share it. It is set to 1 when the light bar starts
     * sliding out and back to 0 when its retraction ends; flag_fan does the same for the fan bar.
     */
    static int flag_light = 0;
    static int flag_fan = 0;
    static int roomindex = 0;
    /**
     * PRE (light tile) and PRE1 (fan tile) are true from a press until the finger moves past the
     * threshold or lifts. While true, the tile is still enlarged and a shrink animation is owed.
     */
    boolean PRE = false, PRE1 = false;

    /**
     * Position of the last press on either tile; both tile listeners write it, and the move
     * threshold measures from it.
     */
    float mDownX = 0, mDownY = 0;
    SharedPreferences sharedPref = null;
    /**
     * Display density, read in onCreateView. The tile listeners use it to turn 10 dp into pixels:
     * at density 2.0 this gives (int)(20 + 0.5) = 20 px.
     */
    float SCALE;

    /**
     * Resolved in onCreate and null when no device matches the DSN. In that case onCreateView
     * returns the bare layout without wiring any view, so updateUI and the slider methods must not
     * run.
     */
    private HunterDevice _device;


    /**
     * Containers that each hold the one bar view currently shown; the slider methods empty and
     * refill them on every opening.
     */
    FrameLayout dialog_LightBar;
    FrameLayout dialog_FanBar;
    FanBar mFB;

    /**
     * Overlay shown while a bar is fully open; any press on it retracts that bar at once.
     */
    View mask;
    Button lightTrigger;
    ImageView lightTrigger_Back;
    ImageView lightImage;
    LightBar mLB;
    /**
     * radius and target are recomputed from the bar container at every slide. target is how far
     * right the trigger travels: a container 300 wide and 60 high gives radius 29 and target 270.
     */
    int radius;
    Animation animation_stretch, animation_retract;
    float target;
    Button fanTrigger;
    ImageView fanTrigger_Back;
    ImageView fanImage;
    /**
     * DURATION is the length in ms of every slide animation. AUTO_RETRACTION is how long an opened
     * bar stays out when it is not touched.
     */
    long DURATION = 300, AUTO_RETRACTION = 2500, LONG_RETRACT = 5000;
    /**
     * Set false when a bar starts sliding out and true when it starts sliding back. Both bar views
     * handle level input only while it is false.
     */
    boolean DUMB_FLAG = true;
    /**
     * A tile release toggles only while this is false; the end of each retraction sets it back to
     * false.
     */
    boolean LONG_FLAG = false;
    /**
     * Number of light levels. LightBar indexes its 10-entry drawable arrays up to this value, so
     * it must not exceed their length.
     */
    int LVL_NUM = 10;

    /**
     * fanOn and lightOn mirror the states last shown on the tiles. updateUI overwrites them from
     * the device.
     */
    boolean fanOn = false;

    /**
     * tempLightOn and tempFanOn hold the state requested by the last toggle. updateUI hides a
     * spinner once the device reports that state.
     */
    boolean tempLightOn;
    boolean lightOn = false;
    boolean tempFanOn;

    private ProgressBar lightProgressIndicator;
    private ProgressBar fanProgressIndicator;
    TextView offlineText;
    private boolean uiUpdated = true;


    /**
     * Each handler holds at most one pending retraction, because the retract methods clear all
     * callbacks before they post.
     */
    Handler mHandler_LightBar = new Handler();
    Handler mHandler_FanBar = new Handler();


    /**
     * Public no-argument constructor so the framework can recreate the fragment. Any state must
     * travel in the arguments bundle.
     */
    public HunterDeviceDetailFragment() {
    }


    /**
     * Create a new instance of HunterDeviceDetailFragment for the given device.
     */
    public static HunterDeviceDetailFragment newInstance(Device device) {
        // Only the DSN goes into the arguments, not the device object, so a recreated fragment
        // looks the device up again in onCreate.
        HunterDeviceDetailFragment frag = new HunterDeviceDetailFragment();
        Bundle args = new Bundle();
        args.putString(ARG_DEVICE_DSN, device.getDeviceDsn());
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        // Find the device we are supposed to be displaying
        _device = null;
        // With no arguments, or a DSN the manager does not know, _device stays null.
        if (getArguments() != null) {
            String dsn = getArguments().getString(ARG_DEVICE_DSN);
            // The cast assumes the manager returns a HunterDevice for this DSN; any other Device
            // subtype throws ClassCastException here.
            _device = (HunterDevice) SessionManager.deviceManager().deviceByDSN(dsn);
        }

        // Disable LAN mode while this screen is shown
        AylaLanMode.disable();
    }

    /**
     * On the way out, asks the device manager to leave LAN mode for this device. The null check
     * covers a session that is already gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        // Exit LAN mode for this device as we leave
        if (SessionManager.deviceManager() != null)
            SessionManager.deviceManager().exitLANMode(new DeviceManager.LANModeListener(_device));

    }


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        // attachToRoot is false because the fragment host adds the returned view to the container
        // itself.
        View myFragmentView = inflater.inflate(FRAGMENT_RESOURCE_ID, container, false);
        // A fan that the device manager no longer knows leaves the page empty
        if (_device == null)
            return myFragmentView;


        // Only the page that the fans pager shows names the screen
        if (getUserVisibleHint())
            MainActivity.getInstance().getSupportActionBar().setTitle(_device.getCustomName());
        // Offline Stuff
        offlineText = (TextView) myFragmentView.findViewById(R.id.offLineTextView);
        // Hidden until updateUI reads the device's online state.
        offlineText.setVisibility(View.INVISIBLE);


        // Spinners stay hidden until a toggle sends a request.
        lightProgressIndicator = (ProgressBar) myFragmentView.findViewById(R.id.activityLight);
        lightProgressIndicator.setVisibility(View.INVISIBLE);
        fanProgressIndicator = (ProgressBar) myFragmentView.findViewById(R.id.activityFan);
        fanProgressIndicator.setVisibility(View.INVISIBLE);


        SCALE = this.getActivity().getResources().getDisplayMetrics().density;
        // One stretch animation and one retract animation serve both bars. Each slider call sets
        // its own listener on the shared stretch animation, replacing the other bar's.
        animation_stretch = AnimationUtils.loadAnimation(getActivity(), R.anim.anim);
        animation_stretch.setInterpolator(new DecelerateInterpolator(1.2f));
        animation_stretch.setDuration(DURATION);

        animation_retract = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_rev);
        animation_retract.setInterpolator(new DecelerateInterpolator());
        animation_retract.setDuration(DURATION);

        // lightset and fanset hold the bars; mask is the overlay that closes them.
        dialog_LightBar = (FrameLayout) myFragmentView.findViewById(R.id.lightset);
        dialog_FanBar = (FrameLayout) myFragmentView.findViewById(R.id.fanset);
        mask = myFragmentView.findViewById(R.id.mask);

        fanTrigger = (Button) myFragmentView.findViewById(R.id.fancontroller);
        fanTrigger_Back = (ImageView) myFragmentView.findViewById(R.id.backfan);

        lightTrigger = (Button) myFragmentView.findViewById(R.id.lightcontroller);
        lightTrigger_Back = (ImageView) myFragmentView.findViewById(R.id.backlight);


        // lightImage and light_toggle are the same view. updateUI tints it through lightImage, and
        // the touch listener below uses light_toggle.
        lightImage = (ImageView) myFragmentView.findViewById(R.id.LightSquare1);
        final ImageView light_toggle = (ImageView) myFragmentView.findViewById(R.id.LightSquare1);
        light_toggle.setVisibility(View.VISIBLE);
        // On press the tile grows 20% around its center. Moving more than 10 dp sideways undoes
        // the press effect. On release the light toggles unless LONG_FLAG is set. The listener
        // returns true so it receives the whole gesture.
        light_toggle.setOnTouchListener(new ImageView.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {

                // Fresh grow and shrink animations are built for every event. setFillAfter keeps
                // the tile at its final scale once an animation ends.
                final ScaleAnimation grow = new ScaleAnimation(1, 1.2f, 1, 1.2f,
                        Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
                final ScaleAnimation shrink = new ScaleAnimation(1.2f, 1, 1.2f, 1,
                        Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);

                final ImageView dialog = (ImageView) myFragmentView.findViewById(R.id.LightSquare1);
                grow.setFillEnabled(true);
                grow.setFillAfter(true);
                grow.setDuration(200);

                shrink.setDuration(200);
                shrink.setFillEnabled(true);
                shrink.setFillAfter(true);

                TextView tv = (TextView) myFragmentView.findViewById(R.id.textView1);

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    tv.setText("Action Down");

                    PRE = true;
                    dialog.startAnimation(grow);
                    mDownX = event.getX();
                    mDownY = event.getY();

                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {

                    // Move threshold: 10 dp rounded to pixels, for example 20 px at density 2.0.
                    int pixels = (int) (10 * SCALE + 0.5f);
                    if (PRE == true) {
                        // The light tile checks only horizontal distance; the fan tile below also
                        // checks vertical distance.
                        float DeltaX = Math.abs(event.getX() - mDownX);
                        if (DeltaX > pixels) {
                            tv.setText("Action Move" + mDownX + " " + event.getX());
                            dialog.setAnimation(shrink);
                            PRE = false;
                        }
                    }

                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {

                    // The toggle does not depend on PRE, so a release after a drag still toggles.
                    // ACTION_CANCEL only shrinks the tile and never toggles.
                    if (!LONG_FLAG) {
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            // The request reads the device's own state, not lightOn, so it does
                            // not matter that it runs before the local flip.
                            appBLESendLightToggle();

                            // Tints the tile at once, yellow for on and white for off; updateUI
                            // later replaces this with the state the device reports.
                            lightOn = !lightOn;
                            if (lightOn) {
                                dialog.setColorFilter(Color.YELLOW);
                            } else {
                                dialog.setColorFilter(Color.WHITE);
                            }

                        }

                    }
                    // The shrink runs only if the grow is still in effect, that is, if no earlier
                    // move past the threshold has already undone it.
                    if (PRE == true) {
                        dialog.setAnimation(shrink);
                        tv.setText("Action UP" + "flag = ");
                        PRE = false;
                    }
                }

                return true;
            }

        });

        // Same scheme as the light tile, except that the move threshold checks both axes and the
        // local state flips before the request goes out.
        fanImage = (ImageView) myFragmentView.findViewById(R.id.FanSquare1);
        final ImageView fan_toggle = (ImageView) myFragmentView.findViewById(R.id.FanSquare1);
        fan_toggle.setVisibility(View.VISIBLE);
        fan_toggle.setOnTouchListener(new ImageView.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {

                final ScaleAnimation grow = new ScaleAnimation(1, 1.2f, 1, 1.2f,
                        Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
                final ScaleAnimation shrink = new ScaleAnimation(1.2f, 1, 1.2f, 1,
                        Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);

                final ImageView dialog = (ImageView) myFragmentView.findViewById(R.id.FanSquare1);
                grow.setFillEnabled(true);
                grow.setFillAfter(true);
                grow.setDuration(200);

                shrink.setDuration(200);
                shrink.setFillEnabled(true);
                shrink.setFillAfter(true);

                TextView tv = (TextView) myFragmentView.findViewById(R.id.textView1);

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    tv.setText("Action Down");
                    PRE1 = true;
                    dialog.startAnimation(grow);

                    mDownX = event.getX();
                    mDownY = event.getY();


                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {

                    int pixels = (int) (10 * SCALE + 0.5f);
                    if (PRE1 == true) {
                        float DeltaX = Math.abs(event.getX() - mDownX);
                        float DeltaY = Math.abs(event.getY() - mDownY);

                        // Either axis past the threshold cancels the press effect. For example, at
                        // 20 px a move of 5 px across and 25 px down cancels it.
                        if ((DeltaX > pixels) || (DeltaY > pixels)) {
                            tv.setText("Action Move" + mDownX + " " + event.getX() + "flag = ");
                            dialog.setAnimation(shrink);
                            PRE1 = false;
                        }
                    }

                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {

                    if (!LONG_FLAG) {
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            fanOn = !fanOn;
                            if (fanOn) {
                                dialog.setColorFilter(Color.YELLOW);
                            } else {
                                dialog.setColorFilter(Color.WHITE);
                            }
                            appBLESendFanToggle();

                        }

                    }
                    if (PRE1 == true) {
                        dialog.setAnimation(shrink);
                        tv.setText("Action UP" + "flag = ");
                        PRE1 = false;
                    }
                }

                return true;
            }

        });


        // On press, plays a click and opens the fan bar with the 2500 ms auto-retraction.
        // Returning false lets the button go on with its normal touch handling.
        fanTrigger.setOnTouchListener(new Button.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    fanTrigger.playSoundEffect(SoundEffectConstants.CLICK);
                    FanSlider(AUTO_RETRACTION);
                }

                return false;
            }

        });

        // The light bar is wired only for devices that dim. Otherwise the trigger and the bar
        // container are removed from the layout. An exception inside leaves the light controls in
        // whatever state they had reached.
        try {
            if (_device.isDimming()) {
                lightTrigger.setVisibility(View.VISIBLE);
                lightTrigger.setOnClickListener(new Button.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LightSlider(AUTO_RETRACTION);
                    }
                });

                // On press, plays a click and opens the light bar. Returning false leaves the
                // button's own click handling in place.
                lightTrigger.setOnTouchListener(new Button.OnTouchListener() {
                    public boolean onTouch(View v, MotionEvent event) {

                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            lightTrigger.playSoundEffect(SoundEffectConstants.CLICK);
                            LightSlider(AUTO_RETRACTION);

                        }

                        return false;
                    }

                });
            } else {
                lightTrigger.setVisibility(View.GONE);
                dialog_LightBar.setVisibility(View.GONE);

            }
        } catch (Exception e) {
        }

        // The three buttons below each push a screen for the same device through the host. They
        // cast the host to MainActivity, so the fragment must live in that activity.
        Button timingbtn = (Button) myFragmentView.findViewById(R.id.timer);
        timingbtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                MainActivity m = ((MainActivity) getActivity());
                m.pushFragment(HunterTimerFragment.newInstance(_device));
            }
        });

        Button schedulebtn = (Button) myFragmentView.findViewById(R.id.schedule);
        schedulebtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                MainActivity m = ((MainActivity) getActivity());
                m.pushFragment(ScheduleContainerFragment.newInstance(_device));
            }
        });

        Button settingbtn = (Button) myFragmentView.findViewById(R.id.set);
        settingbtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                MainActivity m = ((MainActivity) getActivity());
                m.pushFragment(HunterSettingFragment.newInstance(_device));
            }
        });

        // Update the UI for existing device
        updateUI();

        // updateUI has already aligned the tiles with the device, so the first frame shows its
        // current state.
        return myFragmentView;
    }


    /**
     * The pager calls this when the page comes into view or leaves it. It can arrive before
     * onCreate, while _device is still null; in that case onCreateView sets the title instead.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Before onCreate the device is not known yet; onCreateView names the screen then
        if (isVisibleToUser && _device != null)
            MainActivity.getInstance().getSupportActionBar().setTitle(_device.getCustomName());
    }

    /**
     * Shows the spinner, stores the inverse of the device's current light state as the requested
     * one, and asks the device for it. For example, with the light off, tempLightOn becomes true
     * and setLiteState(true) is sent; the spinner hides once a status update reports the light on.
     */
    public void appBLESendLightToggle() {
        lightProgressIndicator.setVisibility(View.VISIBLE);
        tempLightOn = !_device.isLiteState();
        _device.setLiteState(!_device.isLiteState());

    }

    /**
     * Fan version of the light toggle: spinner, requested state in tempFanOn, then the request to
     * the device.
     */
    public void appBLESendFanToggle() {
        System.out.println("HunterFan name get " + (!_device.isFanState()));
        fanProgressIndicator.setVisibility(View.VISIBLE);
        tempFanOn = !_device.isFanState();
        _device.setFanState(!_device.isFanState());
    }


    // Device Management

    @Override
    public void onAttach(Activity activity) {
        // Registers for status callbacks for as long as the fragment is attached; onDetach removes
        // it.
        super.onAttach(activity);

        SessionManager.deviceManager().addDeviceStatusListener(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Stop listening
        if (SessionManager.deviceManager() != null)
            SessionManager.deviceManager().removeDeviceStatusListener(this);
    }

    /**
     * Only updates flagged as changed, and only for this fragment's device (by equals), refresh
     * the screen.
     */
    @Override
    public void statusUpdated(Device device, boolean changed) {
        Log.d(LOG_TAG, "statusUpdated: " + device);
        if (changed && device.equals(_device)) {

            updateUI();

        }
    }

    /**
     * Copies the device's online, fan, light and dimming state into the views. It needs every view
     * that onCreateView looks up, so it must not run before that.
     */
    private void updateUI() {
        if (_device.isOnline()) {
            offlineText.setVisibility(View.INVISIBLE);

        } else {
            offlineText.setVisibility(View.VISIBLE);


        }

        fanOn = _device.isFanState();
        lightOn = _device.isLiteState();

        // A spinner disappears only when the reported state equals the state requested by the last
        // toggle; other updates leave it spinning.
        if (lightOn == tempLightOn) {
            lightProgressIndicator.setVisibility(View.INVISIBLE);
            tempLightOn = _device.isFanState();
        }
        if (fanOn == tempFanOn) {
            fanProgressIndicator.setVisibility(View.INVISIBLE);
            tempFanOn = _device.isFanState();
        }


        // Yellow marks on and white marks off, the same colors the tile listeners use.
        if (fanOn) {
            fanImage.setColorFilter(Color.YELLOW);
        } else {

            fanImage.setColorFilter(Color.WHITE);
        }
        if (lightOn) {
            lightImage.setColorFilter(Color.YELLOW);
        } else {
            lightImage.setColorFilter(Color.WHITE);
        }

        // INVISIBLE keeps the trigger's space in the layout, unlike the GONE that onCreateView
        // uses for devices that do not dim.
        if (_device.isDimming()) {
            lightTrigger.setVisibility(View.VISIBLE);
        } else {
            lightTrigger.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Opens the light bar. It replaces any earlier bar view with a new one, preloads its level
     * from the device, and starts the stretch animation. milli is how long the bar stays out
     * before it retracts on its own.
     */
    void LightSlider(long milli) {
        // Drops the previous bar without asking for a layout pass; the addView below triggers one.
        dialog_LightBar.removeAllViewsInLayout();
        final LightBar lb = new LightBar(getActivity());
        mLB = lb;

        // A null intensity leaves pLightSetting at 0, so the bar opens with no lit icons.
        if (_device.getLightIntensity() != null) {
            mLB.pLightSetting = _device.getLightIntensity().intValue();
        }

        dialog_LightBar.addView(lb);
        dialog_LightBar.setVisibility(View.VISIBLE);
        dialog_LightBar.startAnimation(animation_stretch);

        // The listener is set in the same call as startAnimation, before the animation's first
        // frame runs, so both callbacks still arrive.
        animation_stretch.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(Animation arg0) {

                // Once the bar is out, the mask catches presses outside it and retracts at once
                // (delay 0). Otherwise the retraction fires after milli.
                mask.setVisibility(View.VISIBLE);
                mask.setOnTouchListener(new Button.OnTouchListener() {
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            retractLightBar(lb, true, 0);
                        }
                        return true;
                    }

                });
                retractLightBar(lb, true, milli);
            }

            public void onAnimationRepeat(Animation arg0) {
            }

            // Enables bar input and slides the trigger and its background to the bar's right end.
            // Both triggers stop responding until the retraction ends.
            public void onAnimationStart(Animation arg0) {
                DUMB_FLAG = false;

                // Example: a bar 400 wide and 80 high gives radius 39 and target 360.
                radius = (dialog_LightBar.getHeight() / 2) - 1;
                target = (dialog_LightBar.getWidth() - radius) - 1;

                TranslateAnimation transAnimation = new TranslateAnimation(0, target, 0, 0);
                transAnimation.setInterpolator(new DecelerateInterpolator());
                transAnimation.setDuration(DURATION);
                transAnimation.setFillAfter(true);

                flag_light = 1;
                lightTrigger_Back.startAnimation(transAnimation);
                lightTrigger.startAnimation(transAnimation);
                lightTrigger.setClickable(false);
                lightTrigger.setFocusable(false);
                // Removing the touch listener stops a press on the moved trigger from reopening
                // the bar. The retraction's end installs a new one.
                lightTrigger.setOnTouchListener(null);
                fanTrigger.setClickable(false);
            }
        });
    }

    /**
     * Opens the fan bar the same way LightSlider opens the light bar, preloading the fan speed and
     * disabling both triggers while the bar is out.
     */
    void FanSlider(long milli) {
        dialog_FanBar.removeAllViewsInLayout();
        final FanBar fb = new FanBar(getActivity());
        mFB = fb;

        // A null speed leaves pFanSetting at 0, so no speed icon is lit.
        if (_device.getFanSpeed() != null) {
            mFB.pFanSetting = _device.getFanSpeed().intValue();
        }

        dialog_FanBar.addView(fb);
        dialog_FanBar.setVisibility(View.VISIBLE);
        dialog_FanBar.startAnimation(animation_stretch);

        animation_stretch.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(Animation arg0) {

                mask.setVisibility(View.VISIBLE);
                mask.setOnTouchListener(new Button.OnTouchListener() {
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            retractFanBar(fb, true, 0);
                        }
                        return true;
                    }

                });
                retractFanBar(fb, true, milli);
            }

            public void onAnimationRepeat(Animation arg0) {
            }

            public void onAnimationStart(Animation arg0) {
                DUMB_FLAG = false;

                radius = (dialog_FanBar.getHeight() / 2) - 1;
                target = (dialog_FanBar.getWidth() - radius) - 1;

                TranslateAnimation transAnimation = new TranslateAnimation(0, target, 0, 0);
                transAnimation.setInterpolator(new DecelerateInterpolator());
                transAnimation.setDuration(DURATION);
                transAnimation.setFillAfter(true);

                flag_fan = 1;

                fanTrigger_Back.startAnimation(transAnimation);
                fanTrigger.startAnimation(transAnimation);
                fanTrigger.setClickable(false);
                fanTrigger.setFocusable(false);
                fanTrigger.setOnTouchListener(null);
                lightTrigger.setClickable(false);
            }
        });
    }


    /**
     * Clears any pending light-bar retraction, then posts a new one after milli if enable is true
     * and the bar is non-null. Otherwise it only cancels, which the bar uses to stay open while a
     * finger is down. Because of the clearing, each call restarts the countdown: a lift at any
     * time gives a full 1000 ms from that moment.
     */
    private void retractLightBar(final LightBar lb, boolean enable, long milli) {
        mHandler_LightBar.removeCallbacksAndMessages(null);
        final Runnable retract_Lightbar = new Runnable() {

            public void run() {

                dialog_LightBar.startAnimation(animation_retract);
                mask.setVisibility(View.GONE);

                // Recomputed from the container's current size so the return slide starts where
                // the trigger is.
                radius = (dialog_LightBar.getHeight() / 2) - 1;
                target = (dialog_LightBar.getWidth() - radius) - 1;

                // Mirror of the opening slide: from target back to 0, with fillAfter keeping the
                // trigger in its final place.
                TranslateAnimation transbackAnimation = new TranslateAnimation(target, 0, 0, 0);
                transbackAnimation.setInterpolator(new DecelerateInterpolator());
                transbackAnimation.setDuration(DURATION);
                transbackAnimation.setFillAfter(true);

                lightTrigger_Back.startAnimation(transbackAnimation);
                lightTrigger.startAnimation(transbackAnimation);
                lightTrigger.setVisibility(View.VISIBLE);

                // When the return slide ends, the bar is removed from view and both triggers
                // respond again.
                transbackAnimation.setAnimationListener(new Animation.AnimationListener() {
                    public void onAnimationEnd(Animation arg0) {

                        LONG_FLAG = false;

                        dialog_LightBar.setVisibility(View.GONE);
                        lb.setVisibility(View.GONE);
                        fanTrigger.setClickable(true);
                        lightTrigger.setClickable(true);
                        lightTrigger.setFocusable(true);
                        flag_light = 0;
                        // The reinstalled listener opens the bar on press but, unlike the one set
                        // in onCreateView, plays no click sound.
                        lightTrigger.setOnTouchListener(new Button.OnTouchListener() {
                            public boolean onTouch(View v, MotionEvent event) {

                                if (event.getAction() == MotionEvent.ACTION_DOWN) {

                                    LightSlider(AUTO_RETRACTION);

                                }
                                return false;
                            }

                        });


                    }

                    public void onAnimationRepeat(Animation animation) {
                    }

                    public void onAnimationStart(Animation animation) {
                        // Bar input stops as soon as the return slide begins, so a touch during it
                        // cannot change the level.
                        DUMB_FLAG = true;
                    }

                });


            }

        };


        // The runnable is built on every call but is posted only here.
        if (enable && lb != null) {
            mHandler_LightBar.postDelayed(retract_Lightbar, milli);
        } else {
            mHandler_LightBar.removeCallbacksAndMessages(null);
        }
    }


    /**
     * Fan counterpart of retractLightBar, with the same rules for clearing, posting and
     * cancelling.
     */
    private void retractFanBar(final FanBar fb, boolean enable, long milli) {
        mHandler_FanBar.removeCallbacksAndMessages(null);
        final Runnable retract_Fanbar = new Runnable() {

            public void run() {

                dialog_FanBar.startAnimation(animation_retract);
                mask.setVisibility(View.GONE);

                radius = (dialog_FanBar.getHeight() / 2) - 1;
                target = (dialog_FanBar.getWidth() - radius) - 1;

                // Slides the fan trigger from target back to 0 over DURATION.
                TranslateAnimation transbackAnimation = new TranslateAnimation(target, 0, 0, 0);
                transbackAnimation.setInterpolator(new DecelerateInterpolator());
                transbackAnimation.setDuration(DURATION);
                transbackAnimation.setFillAfter(true);

                fanTrigger_Back.startAnimation(transbackAnimation);
                fanTrigger.startAnimation(transbackAnimation);
                fanTrigger.setVisibility(View.VISIBLE);

                transbackAnimation.setAnimationListener(new Animation.AnimationListener() {
                    public void onAnimationEnd(Animation arg0) {

                        // At the end of the slide the fan bar is hidden and both triggers respond
                        // again.
                        LONG_FLAG = false;

                        dialog_FanBar.setVisibility(View.GONE);
                        fb.setVisibility(View.GONE);
                        flag_fan = 0;
                        lightTrigger.setClickable(true);
                        fanTrigger.setClickable(true);
                        fanTrigger.setFocusable(true);
                        // The reinstalled fan trigger listener opens the bar on press without the
                        // click sound.
                        fanTrigger.setOnTouchListener(new Button.OnTouchListener() {
                            public boolean onTouch(View v, MotionEvent event) {

                                if (event.getAction() == MotionEvent.ACTION_DOWN) {

                                    FanSlider(AUTO_RETRACTION);

                                }
                                return false;
                            }

                        });


                    }

                    public void onAnimationRepeat(Animation animation) {
                    }

                    public void onAnimationStart(Animation animation) {
                        // Fan bar input stops when its return slide starts.
                        DUMB_FLAG = true;

                    }

                });

            }

        };

        // enable false or a null bar only cancels; no retraction runs until a later call posts
        // one.
        if (enable && fb != null) {
            mHandler_FanBar.postDelayed(retract_Fanbar, milli);
        } else {
            mHandler_FanBar.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Sends the light level chosen on the bar: 1 to LVL_NUM, since the bar skips 0.
     */
    public void appBLESendLightSetting(int pSetting) {
        _device.setLighIntensity(pSetting);
    }

    /**
     * Sends the fan speed chosen on the bar, from 0 to 4.
     */
    public void appBLESendFanSetting(int pSetting) {
        _device.setFanSpeed(pSetting);
    }


    /**
     * Bar that draws a rounded gray strip with LVL_NUM light icons. Icons whose index is below
     * pLightSetting use the lit drawable. A press or drag maps the x position to a level, and the
     * lift sends that level and schedules the retraction.
     */
    class LightBar extends View {


        public boolean DISMISS = false;
        /**
         * Number of lit icons, 0 to LVL_NUM. LightSlider preloads it from the device and a lift
         * sets it.
         */
        public int pLightSetting = 0;
        public boolean DOWN = false;

        /**
         * Level computed from the last touch, clamped below at 0.
         */
        int index = 0;
        /**
         * Set in onDraw to the bounds of the circle at the bar's right end.
         */
        final RectF oval = new RectF();
        final RectF touchArea = new RectF();
        float center_x, center_y;
        float left, right;
        float width;
        float height;
        float position;
        Bitmap bm;
        int percent = 0;
        String sweep;

        Context cx;

        Handler mHandler = new Handler();
        Handler mHandler1 = new Handler();

        /**
         * Unlit and lit icon per level, index 0 for level 1 through index 9 for level 10.
         */
        int[] off = {R.drawable.light_1, R.drawable.light_2, R.drawable.light_3, R.drawable.light_4, R.drawable.light_5, R.drawable.light_6, R.drawable.light_7, R.drawable.light_8, R.drawable.light_9, R.drawable.light_10};
        int[] on = {R.drawable.lighto_1, R.drawable.lighto_2, R.drawable.lighto_3, R.drawable.lighto_4, R.drawable.lighto_5, R.drawable.lighto_6, R.drawable.lighto_7, R.drawable.lighto_8, R.drawable.lighto_9, R.drawable.lighto_10};
        int[] toggle = {R.drawable.light_1, R.drawable.light_2, R.drawable.light_3, R.drawable.light_4, R.drawable.light_5, R.drawable.light_6, R.drawable.light_7, R.drawable.light_8, R.drawable.light_9, R.drawable.light_10};
        /**
         * onDraw points this at off before drawing, and the touch handlers write icons into it.
         */
        int[] state = null;


        public LightBar(Context context) {
            super(context);
            this.cx = context;
        }

        public int getPercentage() {
            return this.percent;
        }

        /**
         * When the window hides the view, recycles the last decoded bitmap and drops the
         * reference.
         */
        @Override
        protected void onWindowVisibilityChanged(int visibility) {

            if (visibility == GONE || visibility == INVISIBLE) {
                if (bm != null) {
                    bm.recycle();
                    bm = null;
                }
            }

        }


        /**
         * Draws the bar. Example at density 2 with height 60: pixels = (int)4.5 = 4 and radius =
         * 30 - 2 = 28. The gray rectangle runs to width - 28, and a circle of radius 28 centered
         * at width - 30 closes the right end.
         */
        @Override
        protected void onDraw(Canvas canvas) {

            super.onDraw(canvas);

            setBackgroundColor(Color.TRANSPARENT);

            width = getWidth();
            height = getHeight();
            float scale = this.getResources().getDisplayMetrics().density;
            int pixels = (int) (2 * scale + 0.5f);
            float radius = height / 2 - (pixels / 2);

            // Draw the background and ball
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setColor(Integer.parseInt("646565", 16) + 0xFF000000);
            paint.setStyle(Style.FILL);
            canvas.drawRect(0, 0, width - radius, height, paint);
            canvas.drawCircle(width - radius - pixels / 2, height / 2, radius, paint);

            // Draw the level icons and the outline
            paint.setAntiAlias(true);
            paint.setColor(Integer.parseInt("ffffff", 16) + 0xFF000000);
            paint.setStyle(Style.STROKE);
            paint.setStrokeWidth(pixels);


            state = off;
            // Icon i sits at 30 dp plus i slots, with slots spanning the width minus 70 dp.
            // Example at density 2 with width 600: slot = (600 - 140.5) / 10 = 45.95, so icon 3 is
            // at 60.5 + 137.85 = 198.35, 24.5 px from the top.
            for (int i = 0; i < LVL_NUM; i++) {
                // Level i (0-based) is lit when i < pLightSetting: a setting of 3 lights icons 0,
                // 1 and 2.
                if ((pLightSetting - 1) < i) {
                    bm = BitmapFactory.decodeResource(getResources(), state[i]);
                } else {
                    bm = BitmapFactory.decodeResource(getResources(), on[i]);
                }
                canvas.drawBitmap(bm, (30 * scale + 0.5f) + ((width - (70 * scale + 0.5f)) / LVL_NUM) * i, 12 * scale + 0.5f, null);
            }

            // White outline along the top and bottom edges, inset by half the stroke so the full
            // stroke stays inside the view.
            canvas.drawLine(0, pixels / 2, width - radius - pixels / 2, pixels / 2, paint);
            canvas.drawLine(0, height - pixels / 2, width - pixels / 2 - radius, height - pixels / 2, paint);

            paint.setAntiAlias(true);
            paint.setColor(Integer.parseInt("ffffff", 16) + 0xFF000000);
            paint.setStrokeWidth(pixels);
            paint.setStyle(Style.FILL);

            // Same center as the end circle drawn above.
            center_x = width - radius - pixels / 2;
            center_y = height / 2;
            left = center_x - radius;
            float top = center_y - radius;
            right = center_x + radius;
            float bottom = center_y + radius;
            oval.set(left, top, right, bottom);

            // Requests another frame from inside onDraw, so while visible the bar keeps redrawing
            // and shows pLightSetting changes without any other call.
            invalidate();


        }

        /**
         * While DUMB_FLAG is true, events go to the default View handling. Otherwise this method
         * maps touches to levels and always reports them handled.
         */
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            boolean handled = true;
            if (DUMB_FLAG) {
                handled = super.onTouchEvent(event);
            } else {
                float scale = this.getResources().getDisplayMetrics().density;
                // Map the touch position to the level that was tapped.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // A drag along the bar stays with the bar, not with the fans pager
                    getParent().requestDisallowInterceptTouchEvent(true);
                    DOWN = true;
                    DISMISS = false;
                    float EventPt = event.getX();
                    position = EventPt;

                    // Inverse of the icon placement. Example at density 2 with width 600: x = 198
                    // gives (198 - 60.5) × 10 / 459.5 + 1 = 3.99, so index 3. Any x left of 60.5
                    // gives a value below 1, so index 0.
                    float tempIndex = ((EventPt - (30 * scale + 0.5f)) * LVL_NUM) / (width - (70 * scale + 0.5f)) + 1;
                    if (tempIndex < 1) {
                        index = 0;
                    } else {
                        index = (int) tempIndex;
                    }
                    if (index < 0) {
                        for (int i = 0; i < LVL_NUM; i++) {
                            state[i] = toggle[i];
                        }
                    } else if (index < LVL_NUM) {
                        for (int i = index; i < LVL_NUM; i++) {
                            state[i] = toggle[i];
                        }
                        for (int i = 0; i < index; i++) {
                            state[i] = on[i];
                        }
                    } else {
                        for (int i = 0; i < LVL_NUM; i++) {
                            state[i] = on[i];
                        }
                    }

                    // A press cancels the pending retraction, so the bar stays open for as long as
                    // the finger is down.
                    retractLightBar(this, false, 0);

                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    float EventPt = event.getX();
                    position = EventPt;
                    float tempIndex = ((EventPt - (30 * scale + 0.5f)) * LVL_NUM) / (width - (70 * scale + 0.5f)) + 1;
                    if (tempIndex < 1) {
                        index = 0;
                    } else {
                        index = (int) tempIndex;
                    }
                    if (index < 0) {
                        for (int i = 0; i < LVL_NUM; i++) {
                            state[i] = toggle[i];
                        }
                    } else if (index < LVL_NUM) {
                        for (int i = index; i < LVL_NUM; i++) {
                            state[i] = toggle[i];
                        }
                        for (int i = 0; i < index; i++) {
                            state[i] = on[i];
                        }
                    } else {
                        for (int i = 0; i < LVL_NUM; i++) {
                            state[i] = on[i];
                        }
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    // The user lifted, so apply the selected level and schedule the retraction.

                    DISMISS = true;
                    float EventPt = event.getX();
                    position = EventPt;
                    float tempIndex = ((EventPt - (30 * scale + 0.5f)) * LVL_NUM) / (width - (70 * scale + 0.5f)) + 1;
                    if (tempIndex < 1) {
                        index = 0;
                    } else {
                        index = (int) tempIndex;
                    }

                    if (index < 0) {
                        for (int i = 0; i < LVL_NUM; i++) {
                            state[i] = toggle[i];
                        }
                        pLightSetting = 0;

                    } else if (index < LVL_NUM) {
                        for (int i = index; i < LVL_NUM; i++) {
                            state[i] = toggle[i];
                        }
                        for (int i = 0; i < index; i++) {
                            state[i] = on[i];
                        }
                        // Inside the bar the level is the computed index; from index LVL_NUM up it
                        // is clamped to LVL_NUM.
                        pLightSetting = index;

                    } else {
                        for (int i = 0; i < LVL_NUM; i++) {
                            state[i] = on[i];
                        }
                        pLightSetting = LVL_NUM;
                    }


                    // Level 0 is never sent, so a lift left of the first icon leaves the device's
                    // intensity as it was.
                    if (pLightSetting != 0) {
                        appBLESendLightSetting(pLightSetting);
                    }

                    // After a lift the bar retracts 1000 ms later unless another press cancels it
                    // first.
                    retractLightBar(this, true, 1000);
                    System.out.println("Hunter light setting: " + pLightSetting);
                }
            }

            return handled;
        }


    }

    /**
     * Fan speed bar with four icons. It has the same drawing and touch scheme as LightBar, but the
     * icon for speed i + 1 sits in slot i + 1 of six equal slots over width - radius.
     */
    class FanBar extends View {


        public boolean DISMISS = false, DOWN = false;
        public int pFanSetting = 0;
        int index = 0;
        final RectF oval = new RectF();
        final RectF touchArea = new RectF();
        float center_x, center_y;
        float left, right;
        /**
         * radius is kept as a field because the touch mapping uses it. It is 0 until the first
         * onDraw.
         */
        float width, height, radius;
        float position;
        Bitmap bm;
        int percent = 0;
        String sweep;

        Context cx;

        Handler mHandler = new Handler();
        Handler mHandler1 = new Handler();

        /**
         * Speeds 1 to 4 reuse the light icons for levels 1, 4, 7 and 10.
         */
        int[] off = {R.drawable.light_1, R.drawable.light_4, R.drawable.light_7, R.drawable.light_10};
        int[] on = {R.drawable.lighto_1, R.drawable.lighto_4, R.drawable.lighto_7, R.drawable.lighto_10};
        int[] toggle = {R.drawable.light_1, R.drawable.light_4, R.drawable.light_7, R.drawable.light_10};
        int[] state = null;

        public FanBar(Context context) {
            super(context);
            this.cx = context;
        }

        public int getPercentage() {
            return this.percent;
        }

        @Override
        protected void onWindowVisibilityChanged(int visibility) {

            if (visibility == GONE || visibility == INVISIBLE) {
                if (bm != null) {
                    bm.recycle();
                    bm = null;
                }
            }

        }


        @Override
        protected void onDraw(Canvas canvas) {

            super.onDraw(canvas);

            setBackgroundColor(Color.TRANSPARENT);

            width = getWidth();
            height = getHeight();
            float scale = this.getResources().getDisplayMetrics().density;
            int pixels = (int) (2 * scale + 0.5f);
            radius = height / 2 - (pixels / 2);

            // Draw the background and ball
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setColor(Integer.parseInt("646565", 16) + 0xFF000000);
            paint.setStyle(Style.FILL);
            canvas.drawRect(0, 0, width - radius, height, paint);
            canvas.drawCircle(width - radius - pixels / 2, height / 2, radius, paint);

            // Draw the speed icons and the outline
            paint.setAntiAlias(true);
            paint.setColor(Integer.parseInt("ffffff", 16) + 0xFF000000);
            paint.setStyle(Style.STROKE);
            paint.setStrokeWidth(pixels);
            int pos_x;

            state = off;
            for (int i = 0; i < 4; i++) {
                if ((pFanSetting - 1) < i) {
                    bm = BitmapFactory.decodeResource(getResources(), state[i]);
                } else {
                    bm = BitmapFactory.decodeResource(getResources(), on[i]);
                }
                // Example with width 600 and radius 28: slot = 572 / 6 = 95.33, so icon 0 is at x
                // = 95 and icon 3 at x = 381.
                pos_x = (int) (((width - radius) / 6.0f) * (i + 1.0f));
                canvas.drawBitmap(bm, pos_x, 12 * scale + 0.5f, null);
            }

            canvas.drawLine(0, pixels / 2, width - radius - pixels / 2, pixels / 2, paint);
            canvas.drawLine(0, height - pixels / 2, width - pixels / 2 - radius, height - pixels / 2, paint);

            paint.setAntiAlias(true);
            paint.setColor(Integer.parseInt("ffffff", 16) + 0xFF000000);
            paint.setStrokeWidth(pixels);
            paint.setStyle(Style.FILL);

            center_x = width - radius - pixels / 2;
            center_y = height / 2;
            left = center_x - radius;
            float top = center_y - radius;
            right = center_x + radius;
            float bottom = center_y + radius;
            oval.set(left, top, right, bottom);

            invalidate();


        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            boolean handled = true;
            if (DUMB_FLAG) {
                handled = super.onTouchEvent(event);
            } else {
                // Map the touch position to the speed that was tapped.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // A drag along the bar stays with the bar, not with the fans pager
                    getParent().requestDisallowInterceptTouchEvent(true);
                    DOWN = true;
                    DISMISS = false;
                    float EventPt = event.getX();
                    position = EventPt;
                    // The index is the number of whole slots left of the touch: x = 200 with
                    // 95.33-wide slots gives 2, which lights icons 0 and 1. An index of 4 or more
                    // lights all four.
                    index = (int) (EventPt / ((width - radius) / 6.0f));
                    if (index < 4) {
                        for (int i = index; i < 4; i++) {
                            state[i] = toggle[i];
                        }
                        for (int i = 0; i < index; i++) {
                            state[i] = on[i];
                        }
                    } else {
                        for (int i = 0; i < 4; i++) {
                            state[i] = on[i];
                        }
                    }

                    // A press cancels any pending fan-bar retraction while the finger is down.
                    retractFanBar(this, false, 0);

                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    float EventPt = event.getX();
                    position = EventPt;
                    DISMISS = false;
                    index = (int) (EventPt / ((width - radius) / 6.0f));
                    if (index < 4) {
                        for (int i = index; i < 4; i++) {
                            state[i] = toggle[i];
                        }
                        for (int i = 0; i < index; i++) {
                            state[i] = on[i];
                        }
                    } else {
                        for (int i = 0; i < 4; i++) {
                            state[i] = on[i];
                        }
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    // The user lifted, so apply the selected speed and schedule the retraction.

                    DISMISS = true;
                    float EventPt = event.getX();
                    position = EventPt;
                    index = (int) (EventPt / ((width - radius) / 6.0f));
                    if (index < 4) {
                        for (int i = index; i < 4; i++) {
                            state[i] = toggle[i];
                        }
                        for (int i = 0; i < index; i++) {
                            state[i] = on[i];
                        }
                        // A lift in the first slot gives speed 0, which, unlike light level 0, is
                        // still sent to the device.
                        pFanSetting = index;
                    } else {
                        for (int i = 0; i < 4; i++) {
                            state[i] = on[i];
                        }
                        // Touches past the fourth slot clamp to speed 4.
                        pFanSetting = 4;
                    }

                    appBLESendFanSetting(pFanSetting);

                    // Schedules the fan bar to retract 1000 ms after the lift.
                    retractFanBar(this, true, 1000);
                }
            }

            return handled;
        }
    }
}
