/*
 * Exercises the tutorial screen, whose page index is the static field tutorial.passo. Swipes turn
 * the pages and light the matching dot. Moving past page 7 writes the default settings. Leaving
 * the tutorial, by its last page or by Back, saves "OK" under "Tutorial". The last test covers the
 * main screen's side: on a first run it opens the tutorial at page 0. When the saved version
 * differs from the current one, it opens the single page 99.
 */
package com.jalranor.altimetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TutorialTest {
    @Before
    public void setUp() {
        Ambiente.azzera();
    }

    private static String testo(tutorial t) {
        return ((TextView) t.findViewById(R.id.TWTesto)).getText().toString();
    }

    /**
     * Sends down, move and up events at y = 400 over 40 ms; from 600 to 100 is a leftward swipe
     * that moves forward a page, and the reverse moves back.
     */
    private static void swipe(View v, float daX, float aX) {
        long t0 = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t0, t0, MotionEvent.ACTION_DOWN, daX, 400, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t0, t0 + 20, MotionEvent.ACTION_MOVE, (daX + aX) / 2, 400, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t0, t0 + 40, MotionEvent.ACTION_UP, aX, 400, 0));
    }

    @Test
    public void swipesTurnThePagesWithTheirDots() {
        tutorial t = Robolectric.buildActivity(tutorial.class).setup().get();
        View pagina = t.findViewById(R.id.LLayout);
        swipe(pagina, 600, 100);
        assertEquals(1, tutorial.passo);
        assertEquals(t.getString(R.string.Passo1), testo(t));
        // On page 1 the second dot is lit and the first is off.
        assertEquals(R.drawable.punto_acceso, MainActivityTest.immagine(t.findViewById(R.id.img_step2)));
        assertEquals(R.drawable.punto_spento, MainActivityTest.immagine(t.findViewById(R.id.img_step1)));
        swipe(pagina, 100, 600);
        assertEquals(t.getString(R.string.BenvenutoDesc), testo(t));
        swipe(pagina, 100, 600);
        // The second rightward swipe starts on page 0 and leaves it there, so the page never goes
        // below 0.
        assertEquals(0, tutorial.passo);
    }

    /** Page 7 applies the defaults; the page after it closes the tutorial and marks it done. */
    @Test
    public void pageSevenAppliesDefaultsAndPageEightCloses() {
        MainActivity.isInternetOK = true;
        // passo is static and read when the screen is built, so it is set first; the next
        // PassoAvanti then moves to page 7.
        tutorial.passo = 6;
        tutorial t = Robolectric.buildActivity(tutorial.class).setup().get();
        t.PassoAvanti();
        assertEquals(t.getString(R.string.Passo7), testo(t));
        assertEquals("OK", Ambiente.impostazioni().getString("UtilizzaAltitudineInMappa", ""));
        assertEquals("OK", Ambiente.impostazioni().getString("AcquisizioneVeloce", ""));
        assertEquals("OK", Ambiente.impostazioni().getString("SempreAttivo", ""));
        // isPressioneSensoreEnabled is not set here and the pressure key stays empty, unlike in
        // backAppliesDefaultsAndCloses, where a barometer turns it on.
        assertEquals("", Ambiente.impostazioni().getString("UtilizzaPressione", ""));
        // Page 7 does not yet mark the tutorial as done; only the page after it does.
        assertEquals("", Ambiente.impostazioni().getString("Tutorial", ""));
        t.PassoAvanti();
        assertTrue(t.isFinishing());
        assertEquals("OK", Ambiente.impostazioni().getString("Tutorial", ""));
    }

    /** With a barometer the defaults turn the pressure mode on; Back closes and marks the tutorial done. */
    @Test
    public void backAppliesDefaultsAndCloses() {
        MainActivity.isPressioneSensoreEnabled = true;
        tutorial t = Robolectric.buildActivity(tutorial.class).setup().get();
        t.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(t.isFinishing());
        assertEquals("OK", Ambiente.impostazioni().getString("UtilizzaPressione", ""));
        assertEquals("OK", Ambiente.impostazioni().getString("Tutorial", ""));
    }

    @Test
    public void firstRunShowsTheTutorialAndANewVersionItsSinglePage() {
        Ambiente.permessi();
        MainActivity primo = Robolectric.buildActivity(MainActivity.class).setup().get();
        Ambiente.chiudi(primo);
        assertEquals(tutorial.class.getName(), shadowOf(primo).getNextStartedActivity().getComponent().getClassName());
        // A first run sends the main screen to the tutorial at page 0.
        assertEquals(0, tutorial.passo);

        // With the tutorial done but an older version saved, the next start opens page 99 and
        // saves the current version under "nv".
        Ambiente.impostazioni().edit().putString("Tutorial", "OK").putString("nv", "1.0").commit();
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        Ambiente.chiudi(a);
        Intent avvio = shadowOf(a).getNextStartedActivity();
        assertEquals(99, tutorial.passo);
        assertEquals("1.6.2", Ambiente.impostazioni().getString("nv", ""));
        tutorial t = Robolectric.buildActivity(tutorial.class, avvio).setup().get();
        assertEquals(t.getString(R.string.Passo99), testo(t));
        // The single page hides the dots and shows the end button, whose click finishes the
        // screen.
        assertEquals(View.GONE, t.findViewById(R.id.LLPuntini).getVisibility());
        View fine = t.findViewById(R.id.TWFine);
        assertEquals(View.VISIBLE, fine.getVisibility());
        fine.performClick();
        assertTrue(t.isFinishing());
    }
}
