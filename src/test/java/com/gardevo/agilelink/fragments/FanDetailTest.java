package com.gardevo.agilelink.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.gardevo.agilelink.R;
import com.gardevo.agilelink.device.HunterDevice;

import org.junit.Test;

import java.time.Duration;

public class FanDetailTest extends ScreenTestBase {

    @Test
    public void probe() {
        HunterDevice fan = startWithFan();
        HunterDeviceDetailFragment detail = find(HunterDeviceDetailFragment.class);
        View v = detail.getView();
        View light = v.findViewById(R.id.LightSquare1);
        touch(light, MotionEvent.ACTION_DOWN, 10);
        touch(light, MotionEvent.ACTION_UP, 10);
        assertEquals(View.VISIBLE, v.findViewById(R.id.activityLight).getVisibility());
        poll();
        assertTrue(fan.isLiteState());
        assertEquals(View.INVISIBLE, v.findViewById(R.id.activityLight).getVisibility());

        View trigger = v.findViewById(R.id.fancontroller);
        touch(trigger, MotionEvent.ACTION_DOWN, 10);
        System.out.println("DUMB " + detail.DUMB_FLAG + " " + detail.mFB + " w=" + v.getWidth());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        System.out.println("DUMB " + detail.DUMB_FLAG + " " + detail.mFB.getWidth() + " state=" + detail.mFB.state + " width=" + detail.mFB.width);
        detail.mFB.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(detail.mFB.getWidth(), detail.mFB.getHeight(), android.graphics.Bitmap.Config.ARGB_8888)));
        touch(detail.mFB, MotionEvent.ACTION_DOWN, detail.mFB.getWidth() - 60);
        touch(detail.mFB, MotionEvent.ACTION_UP, detail.mFB.getWidth() - 60);
        poll();
        System.out.println("speed " + fan.getFanSpeed()+" "+fan.getProperty("GET_FAN_SPEED_CTL").value + " h="+detail.mFB.getHeight());
    }
}
