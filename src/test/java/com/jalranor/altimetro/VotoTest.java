/*
 * Builds the vote activity under Robolectric and checks both its actions: the +1 button is
 * initialised with the market details URL, and a click on the rate image starts a VIEW intent on
 * the Play Store review page.
 */
package com.jalranor.altimetro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.android.gms.plus.PlusOneButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VotoTest {
    @Test
    public void rateButtonOpensTheStorePageAndPlusOneIsInitialised() {
        vote v = Robolectric.buildActivity(vote.class).setup().get();
        // The +1 button here keeps the URL that initialize was given.
        assertEquals("https://market.android.com/details?id=com.jalranor.altimetro",
                ((PlusOneButton) v.findViewById(R.id.plus_one_button)).getUrl());
        v.findViewById(R.id.ImageViewVota).performClick();
        // Robolectric records started activities instead of launching them.
        Intent store = shadowOf(v).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.jalranor.altimetro&reviewId=0", store.getDataString());
    }
}
