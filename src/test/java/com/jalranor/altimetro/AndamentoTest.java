/*
 * Drives the andamento screen under Robolectric (recording switch, interval bar, chart, reset and
 * back) and reads its effects from the SETTINGS preferences and the shadow AlarmManager. Each test
 * starts from Ambiente.azzera so statics left by other tests do not leak in.
 * minutiAlProssimoAllarme is shared with AllarmeTest as the one way to read the interval the app
 * chose.
 */
package com.jalranor.altimetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineDataSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AndamentoTest {
    @Before
    public void setUp() {
        Ambiente.azzera();
    }

    /** Minutes from now to the next alarm that the app has set. */
    static long minutiAlProssimoAllarme() {
        AlarmManager am = (AlarmManager) Ambiente.app().getSystemService(Context.ALARM_SERVICE);
        // Trigger time minus now, in minutes, rounded: an alarm set for 15 minutes a few
        // milliseconds before this call reads 14.9999 and rounds to 15. Throws if no alarm has
        // been set, since peek then has nothing to return.
        return Math.round((shadowOf(am).peekNextScheduledAlarm().getTriggerAtMs() - System.currentTimeMillis()) / 60000.0);
    }

    @Test
    public void enablingRecordingStoresASampleAndSchedulesTheAlarm() {
        // Read as the sample stored when recording is enabled; expected back as "512".
        MainActivity.altitudine_reale = 512;
        andamento s = Robolectric.buildActivity(andamento.class).setup().get();
        // Switching on saves "OK", stores one sample at once and sets the first alarm a minute
        // away.
        s.findViewById(R.id.SwitchAbilitaRegistrazione).performClick();
        assertEquals("OK", Ambiente.impostazioni().getString("RecordAbilita", ""));
        assertEquals("512", Ambiente.impostazioni().getString("ServiceStoricoAltitudine", ""));
        assertEquals(1, minutiAlProssimoAllarme());
        // A second click switches recording off again.
        s.findViewById(R.id.SwitchAbilitaRegistrazione).performClick();
        assertEquals("NO", Ambiente.impostazioni().getString("RecordAbilita", ""));
    }

    @Test
    public void intervalBarLabelsSavesAndReschedules() {
        Ambiente.impostazioni().edit().putString("RecordAbilita", "OK").commit();
        andamento s = Robolectric.buildActivity(andamento.class).setup().get();
        // With no RecordMinuti saved the label shows the first step, 1 minute.
        assertEquals("1 " + s.getString(R.string.minuti), ((TextView) s.findViewById(R.id.TWValoreAgg)).getText().toString());
        ((SeekBar) s.findViewById(R.id.seekIntervalloRegistrazione)).setProgress(2);
        // setProgress triggers the bar's listener: step 2 shows 15 minutes, is saved as the step
        // 2f rather than as minutes, and moves the alarm to 15 minutes.
        assertEquals("15 " + s.getString(R.string.minuti), ((TextView) s.findViewById(R.id.TWValoreAgg)).getText().toString());
        assertEquals(2f, Ambiente.impostazioni().getFloat("RecordMinuti", 0), 0);
        assertEquals(15, minutiAlProssimoAllarme());
    }

    /** Samples of 0 or less get no point, but the others keep their index and so their time label. */
    @Test
    public void chartWithTimeLabelsResetAndBack() {
        // The "0" sample at index 1 should get no point, while "520" keeps index 2 and the 10:10
        // label.
        Ambiente.impostazioni().edit().putString("ServiceStoricoAltitudine", "500#0#520")
                .putString("ServiceStoricoAltitudineTime", "10:00#10:05#10:10").putFloat("RecordMinuti", 1).commit();
        andamento s = Robolectric.buildActivity(andamento.class).setup().get();
        LineChart grafico = s.findViewById(R.id.graficoAndamento);
        LineDataSet linea = grafico.getData().getDataSetByIndex(0);
        // Two points from three samples; the second one keeps x = 2, its place in the history.
        assertEquals(2, linea.getEntryCount());
        assertEquals(2f, linea.getEntryForIndex(1).getX(), 0);
        assertEquals(520f, linea.getEntryForIndex(1).getY(), 0);
        // The formatter turns an x index into its saved time; index 7, beyond the three times,
        // shows "-".
        assertEquals("10:10", grafico.getXAxis().getValueFormatter().getFormattedValue(2, null));
        assertEquals("-", grafico.getXAxis().getValueFormatter().getFormattedValue(7, null));
        // The legend gives 10 minutes, the span from 10:00 to 10:10 of the three samples.
        assertEquals(s.getString(R.string.AndamentoUltime) + " 10 " + s.getString(R.string.minuti), linea.getLabel());
        assertEquals(View.GONE, s.findViewById(R.id.TWNoData).getVisibility());
        // Reset empties the history; the default "x" shows the key is kept as an empty string, not
        // removed.
        s.findViewById(R.id.buttReset).performClick();
        assertEquals("", Ambiente.impostazioni().getString("ServiceStoricoAltitudine", "x"));
        assertNull(grafico.getData());
        assertEquals(View.VISIBLE, s.findViewById(R.id.TWNoData).getVisibility());
        // Back finishes the screen.
        s.findViewById(R.id.imgBack).performClick();
        assertTrue(s.isFinishing());
    }
}
