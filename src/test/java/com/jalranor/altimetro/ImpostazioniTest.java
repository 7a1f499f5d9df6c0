/*
 * Drives the settings screen (impostazioni) under Robolectric with an Italian locale. The toggles
 * must come up from the saved preferences. Each click writes "NO" or "OK" at once and updates the
 * matching static flag in MainActivity. The pressure toggle is locked when no barometer is
 * reported. Forcing English relabels the open screen. The icons start the trend, info and store
 * screens. Tests share state through the preferences reached with Ambiente.impostazioni() and
 * through MainActivity's static fields, so setUp prepares both before each activity is built.
 */
package com.jalranor.altimetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The device speaks Italian, the app's own language. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "it")
public class ImpostazioniTest {
    /**
     * TOGGLE and CHIAVI are parallel arrays: the button at index i stores its state under
     * CHIAVI[i], and flag() returns its static flag at the same index, so a new toggle must be
     * added at the same position in all three.
     */
    private static final int[] TOGGLE = {R.id.toggleButtonSempreAttivo, R.id.toggleButtonFeet, R.id.toggleButtonSport,
            R.id.ToggleButtonRisparmioEnergia, R.id.ToggleButtonAcquisizioneVeloce, R.id.ToggleButtonSalvataggioAutomaticoFoto,
            R.id.ToggleButtonUtilizzaPressione, R.id.ToggleButtonUtilizzaAltitudineInMappa};
    private static final String[] CHIAVI = {"SempreAttivo", "UsaFeet", "SkinSport", "RisparmioEnergia",
            "AcquisizioneVeloce", "SalvataggioAutomaticoFoto", "UtilizzaPressione", "UtilizzaAltitudineInMappa"};

    @Before
    public void setUp() {
        Ambiente.azzera();
        // Every test here assumes a barometer, so the pressure toggle starts enabled;
        // pressureToggleIsLockedWithoutASensor overrides this before building its activity.
        MainActivity.isPressioneSensoreEnabled = true;
    }

    /**
     * Reads the MainActivity static flags in TOGGLE order; the sport skin at index 2 has no flag
     * checked here, so a constant false fills its slot and the loop skips i == 2.
     */
    private static boolean[] flag() {
        return new boolean[] {MainActivity.SempreAttivo, MainActivity.isInFeet, false, MainActivity.isRisparmioEnergia,
                MainActivity.isAcquisizioneVeloce, MainActivity.isAutomaticSave, MainActivity.isUtilizzaPressione,
                MainActivity.isUtilizzaAltitudineInMappa};
    }

    @Test
    public void everyToggleIsRestoredSavedAndApplied() {
        // Stores "OK" under every key before the activity starts, so that each toggle should come
        // up checked from the saved preferences rather than from a default.
        for (String chiave : CHIAVI) Ambiente.impostazioni().edit().putString(chiave, "OK").commit();
        impostazioni s = Robolectric.buildActivity(impostazioni.class).setup().get();
        for (int i = 0; i < TOGGLE.length; i++) {
            ToggleButton t = s.findViewById(TOGGLE[i]);
            assertTrue(CHIAVI[i], t.isChecked());
            // The first click turns the toggle off and must write "NO" immediately; the second
            // restores "OK", so both directions are checked and the preference ends as it started.
            t.performClick();
            assertEquals(CHIAVI[i], "NO", Ambiente.impostazioni().getString(CHIAVI[i], ""));
            t.performClick();
            assertEquals(CHIAVI[i], "OK", Ambiente.impostazioni().getString(CHIAVI[i], ""));
            // The toggle is on again after the second click, so its static flag must be true;
            // index 2 is skipped because flag() holds only a false placeholder there.
            if (i != 2) assertTrue(CHIAVI[i], flag()[i]);
        }
    }

    @Test
    public void pressureToggleIsLockedWithoutASensor() {
        // Set before the activity is built, so that its setup sees no barometer.
        MainActivity.isPressioneSensoreEnabled = false;
        impostazioni s = Robolectric.buildActivity(impostazioni.class).setup().get();
        assertFalse(s.findViewById(R.id.ToggleButtonUtilizzaPressione).isEnabled());
    }

    @Test
    public void forceEnglishRelabelsTheScreenAndShowsTheNotice() {
        MainActivity a = Ambiente.avviaMain();
        Ambiente.chiudi(a);
        impostazioni s = Robolectric.buildActivity(impostazioni.class).setup().get();
        // Under the Italian qualifier the title starts in Italian; after the force-English click
        // the same TextView must read the English string without the activity being recreated.
        assertEquals("Impostazioni", ((TextView) s.findViewById(R.id.textView3)).getText().toString());
        s.findViewById(R.id.toggleButtonForceEnglish).performClick();
        assertEquals("OK", Ambiente.impostazioni().getString("ForzaInglese", ""));
        assertEquals("Settings", ((TextView) s.findViewById(R.id.textView3)).getText().toString());
        assertEquals("Get the Pro version", ((TextView) s.findViewById(R.id.ButtonPassaAllaPro)).getText().toString());
        // The translation notice appears after the switch, and a click on it hides it with GONE
        // rather than INVISIBLE.
        View avviso = s.findViewById(R.id.LLMessageTraduci);
        assertEquals(View.VISIBLE, avviso.getVisibility());
        avviso.performClick();
        assertEquals(View.GONE, avviso.getVisibility());
    }

    @Test
    public void versionLabelLinksAndBack() {
        // The static version is read while the screen is built, so it must be set before setup();
        // the label then reads "Versione " followed by it.
        MainActivity.versione = "1.6.2";
        impostazioni s = Robolectric.buildActivity(impostazioni.class).setup().get();
        assertEquals("Versione 1.6.2", ((TextView) s.findViewById(R.id.TextViewVersione)).getText().toString());
        assertEquals(View.GONE, s.findViewById(R.id.ButtonPassaAllaPro).getVisibility());
        s.findViewById(R.id.imgTrend).performClick();
        // getNextStartedActivity removes the intent it returns, so each icon click is checked
        // against its own intent.
        assertEquals(andamento.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
        s.findViewById(R.id.imgCalibrazione).performClick();
        assertEquals(info.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
        s.findViewById(R.id.imgVota).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.jalranor.altimetro&reviewId=0",
                shadowOf(s).getNextStartedActivity().getDataString());
        s.findViewById(R.id.imgBack).performClick();
        assertTrue(s.isFinishing());
    }

    /** Back on the main screen reloads the settings: feet on the label, the sport needle, the feet dial. */
    @Test
    public void mainScreenAppliesTheSettingsOnReturn() {
        MainActivity a = Ambiente.avviaMain();
        try {
            a.findViewById(R.id.imageViewSetting).performClick();
            // The intent fired by the settings icon is reused to build the settings screen, so the
            // result later delivered to the main screen answers that same request.
            Intent avvio = shadowOf(a).getNextStartedActivity();
            impostazioni s = Robolectric.buildActivity(impostazioni.class, avvio).setup().get();
            // Both clicks turn feet and the sport skin on from their unset state and save them as
            // "OK".
            s.findViewById(R.id.toggleButtonFeet).performClick();
            s.findViewById(R.id.toggleButtonSport).performClick();
            // Clearing the static flag set by the click proves that the feet label comes from the
            // main screen reloading the preferences when the result arrives.
            MainActivity.isInFeet = false;
            // The result is RESULT_CANCELED with no data, yet the main screen must still apply the
            // new settings.
            shadowOf(a).receiveResult(avvio, Activity.RESULT_CANCELED, null);
            Ambiente.fix(46.07, 11.12, 512, 10);
            // 512 m is 1679.8 ft, shown rounded as 1680.
            assertEquals("1680 ft", MainActivityTest.testo(a, R.id.textViewAltitudine));
            a.AggiornaSpie();
            assertEquals(R.drawable.lancettaarancione, MainActivityTest.immagine(a.findViewById(R.id.imageViewLancetta)));
            assertEquals(R.drawable.base_feet, MainActivityTest.immagine(a.findViewById(R.id.imageViewBase)));
        } finally {
            // Runs in finally so the main screen is closed even when an assertion fails.
            Ambiente.chiudi(a);
        }
    }
}
