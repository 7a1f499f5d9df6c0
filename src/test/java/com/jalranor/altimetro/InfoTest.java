/*
 * Checks the info screen. Its status labels are built from MainActivity's static GPS and sensor
 * fields. Its bar chart is drawn from the hourly pressure history saved under "ServiceStorico".
 * Its calibration bar is saved as an offset that the main screen adds to later fixes. Its buttons
 * lead to the store, the credits screen and back. Every test begins with Ambiente.azzera(). The
 * calibration test keeps a main screen running, so that the offset can be seen on its altitude
 * label.
 */
package com.jalranor.altimetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarDataSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InfoTest {
    @Before
    public void setUp() {
        Ambiente.azzera();
    }

    /**
     * Reads a label's text as a String; throws ClassCastException if the view with that id is not
     * a TextView.
     */
    private static String testo(info i, int id) {
        return ((TextView) i.findViewById(id)).getText().toString();
    }

    @Test
    public void labelsAndTheLastTwelveHoursOfPressure() {
        MainActivity.isGPSEnabled = true;
        MainActivity.accuratezza = 4.5;
        MainActivity.latitudine = 46.07;
        MainActivity.longitudine = 11.12;
        StringBuilder storico = new StringBuilder("990");
        // Builds 24 '#'-separated hourly values: index 0 is 990, index h is 1000 + h, except index
        // 20, which is 0.
        for (int ora = 1; ora < 24; ora++) storico.append('#').append(ora == 20 ? "0" : "" + (1000 + ora));
        Ambiente.impostazioni().edit().putString("ServiceStorico", storico.toString()).commit();
        info i = Robolectric.buildActivity(info.class).setup().get();
        assertTrue(testo(i, R.id.TextViewGpsStatus).endsWith(" ON"));
        assertTrue(testo(i, R.id.TextViewErroreVerticale).endsWith("(+/-) 4.5 m"));
        assertTrue(testo(i, R.id.TextViewLatLong).contains("46.0700 lat"));
        assertTrue(testo(i, R.id.TextViewStatoSensorediPressione).endsWith(" off"));
        assertTrue(testo(i, R.id.TextViewPressione12h).endsWith(storico.toString()));
        BarDataSet barre = ((BarChart) i.findViewById(R.id.graficoAndamento)).getData().getDataSetByIndex(0);
        // Of the last twelve hours, indexes 12 to 23, the zero at index 20 gives no bar, leaving
        // 11; the first bar is x = 12 with y = 1000 + 12 = 1012.
        assertEquals(11, barre.getEntryCount());
        assertEquals(12f, barre.getEntryForIndex(0).getX(), 0);
        assertEquals(1012f, barre.getEntryForIndex(0).getY(), 0);
        // The newest hour, x = 23, must be labelled "1" on the axis.
        assertEquals("1", ((BarChart) i.findViewById(R.id.graficoAndamento)).getXAxis().getValueFormatter().getFormattedValue(23, null));
        assertEquals(View.GONE, i.findViewById(R.id.TWNoData).getVisibility());
    }

    @Test
    public void noHistoryShowsNoData() {
        info i = Robolectric.buildActivity(info.class).setup().get();
        assertEquals(View.VISIBLE, i.findViewById(R.id.TWNoData).getVisibility());
        // With no history the chart still holds one data set, but it is empty, and the no-data
        // label is shown.
        assertEquals(0, ((BarChart) i.findViewById(R.id.graficoAndamento)).getData().getDataSetByIndex(0).getEntryCount());
    }

    /** The bar is offset by 200: progress 250 is +50 m, which the main screen adds to the next fix. */
    @Test
    public void calibrationBarMovesTheMainAltitudeAndResetClearsIt() {
        MainActivity a = Ambiente.avviaMain();
        try {
            Ambiente.fix(46.07, 11.12, 512, 10);
            info i = Robolectric.buildActivity(info.class).setup().get();
            SeekBar barra = i.findViewById(R.id.seekBarCalibra);
            // Progress 200 is the zero point of the offset.
            assertEquals(200, barra.getProgress());
            barra.setProgress(250);
            // Progress 250 minus 200 saves an offset of 50, and the screen shows 512 + 50 = 562.0.
            assertEquals(50f, Ambiente.impostazioni().getFloat("ValoreCalibrazione", 0), 0);
            assertEquals("562.0 m", testo(i, R.id.TextViewAltitudineCalibrazione));
            a.AggiornaSpie();
            // A second fix at a new latitude makes the main screen recompute its altitude, now
            // including the saved offset.
            Ambiente.fix(46.08, 11.12, 512, 10);
            assertEquals("562 m", MainActivityTest.testo(a, R.id.textViewAltitudine));
            i.findViewById(R.id.ButtonResetCalibration).performClick();
            assertEquals(200, barra.getProgress());
            // The default of -1 proves that reset writes 0 under the key rather than removing it.
            assertEquals(0f, Ambiente.impostazioni().getFloat("ValoreCalibrazione", -1), 0);
        } finally {
            Ambiente.chiudi(a);
        }
    }

    @Test
    public void barometerCreditsAndBack() {
        info i = Robolectric.buildActivity(info.class).setup().get();
        i.findViewById(R.id.buttBarometro).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=ffz.com.barometerprofree",
                shadowOf(i).getNextStartedActivity().getDataString());
        i.findViewById(R.id.ButtCreditiLingue).performClick();
        Intent avvio = shadowOf(i).getNextStartedActivity();
        assertEquals(Credits.class.getName(), avvio.getComponent().getClassName());
        // The credits screen is built from the intent the button fired; its content's first child
        // must show the credits string.
        Credits c = Robolectric.buildActivity(Credits.class, avvio).setup().get();
        ViewGroup contenuto = c.findViewById(android.R.id.content);
        assertEquals(c.getString(R.string.Crediti), ((TextView) contenuto.getChildAt(0)).getText().toString());
        c.onBackPressed();
        assertTrue(c.isFinishing());
        i.findViewById(R.id.imgBack).performClick();
        assertTrue(i.isFinishing());
    }
}
