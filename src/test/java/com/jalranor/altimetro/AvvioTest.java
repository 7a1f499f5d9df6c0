package com.jalranor.altimetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AvvioTest {
    @Test
    public void mainScreenShows() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = c.get();
        try {
            assertEquals(View.VISIBLE, a.findViewById(R.id.textViewAltitudine).getVisibility());
            assertNotNull(a.findViewById(R.id.imageViewSetting));
        } finally {
            a.timer.cancel();
        }
    }
}
