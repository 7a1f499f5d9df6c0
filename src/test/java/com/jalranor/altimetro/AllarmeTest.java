/*
 * Checks the alarm path under Robolectric: Uty.AlarmServiceProcess sets an alarm, the shadow
 * AlarmManager fires it into AlarmManagerBroadcastReceiver, and the results are read back from the
 * SETTINGS preferences. Each test starts from Ambiente.azzera, because the app keeps altitude and
 * pressure in statics that outlive a test. The time to the next alarm is measured by
 * AndamentoTest.minutiAlProssimoAllarme, in whole minutes.
 */
package com.jalranor.altimetro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AllarmeTest {
    @Before
    public void setUp() {
        Ambiente.azzera();
    }

    /** Fires the alarm that the app has set, as the system does when its time comes. */
    private static void suonaAllarme() {
        AlarmManager am = (AlarmManager) Ambiente.app().getSystemService(Context.ALARM_SERVICE);
        // Firing the alarm only queues the broadcast; idling the main looper delivers it to
        // onReceive before the caller asserts. onReceive sets the following alarm itself, so each
        // call fires a new one.
        shadowOf(am).fireAlarm(shadowOf(am).peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void alarmRecordsTheAltitudeOnlyWhileRecordingAndSetsTheNextOne() {
        Ambiente.impostazioni().edit().putString("RecordAbilita", "OK").putString("ServiceStoricoAltitudine", "500")
                .putString("ServiceStoricoAltitudineTime", "10:00").commit();
        // The history keeps whole metres: 512.7 is expected to be stored as "512" after the
        // existing "500".
        MainActivity.altitudine_reale = 512.7;
        // With true the alarm is set 0 minutes away (see the last test), so it is due at once.
        Uty.AlarmServiceProcess(Ambiente.app(), true);
        suonaAllarme();
        assertEquals("500#512", Ambiente.impostazioni().getString("ServiceStoricoAltitudine", ""));
        // Each sample gets its own time entry, so two altitudes give two times.
        assertEquals(2, Ambiente.impostazioni().getString("ServiceStoricoAltitudineTime", "").split("#").length);
        // The receiver sets the next alarm with false; with recording on and no RecordMinuti saved
        // it comes in one minute.
        assertEquals(1, AndamentoTest.minutiAlProssimoAllarme());
        Ambiente.impostazioni().edit().putString("RecordAbilita", "NO").commit();
        // With recording off the same alarm adds no sample and the next one falls back to 60
        // minutes.
        suonaAllarme();
        assertEquals("500#512", Ambiente.impostazioni().getString("ServiceStoricoAltitudine", ""));
        assertEquals(60, AndamentoTest.minutiAlProssimoAllarme());
    }

    /** 24 hourly pressures, oldest first; a second alarm within the hour adds none. */
    @Test
    public void alarmKeepsTheHourlyPressureHistory() {
        // The receiver appends the float through string concatenation, so 1012.5f is stored as
        // "1012.5" and 1015f as "1015.0".
        MainActivity.pressure_value = 1012.5f;
        Uty.AlarmServiceProcess(Ambiente.app(), true);
        // With no history saved yet the receiver starts from 24 zeros, drops the first and appends
        // 1012.5 as entry 23.
        suonaAllarme();
        String[] storico = Ambiente.impostazioni().getString("ServiceStorico", "").split("#");
        assertEquals(24, storico.length);
        assertEquals("0", storico[0]);
        assertEquals("1012.5", storico[23]);
        MainActivity.pressure_value = 1015f;
        // Less than 60 minutes since ServiceStoricoMinuti, so the receiver returns early and 1015
        // is not added.
        suonaAllarme();
        assertEquals("1012.5", Ambiente.impostazioni().getString("ServiceStorico", "").split("#")[23]);
        // Moving the last entry 61 minutes back passes the 60-minute check: everything shifts
        // left, so 1012.5 moves from entry 23 to 22.
        long unOraFa = Uty.ConvertToLong(Uty.getTimeTotaleMinuti()) - 61;
        Ambiente.impostazioni().edit().putString("ServiceStoricoMinuti", "" + unOraFa).commit();
        suonaAllarme();
        storico = Ambiente.impostazioni().getString("ServiceStorico", "").split("#");
        assertEquals(24, storico.length);
        assertEquals("1012.5", storico[22]);
        assertEquals("1015.0", storico[23]);
    }

    /** Recording sets the interval (shortened to the widget's check when a widget is on), energy saving 5 min, neither 60 min. */
    @Test
    public void intervalThatTheAlarmPicks() {
        Context c = Ambiente.app();
        // Neither recording nor energy saving on: 60 minutes.
        Uty.AlarmServiceProcess(c, false);
        assertEquals(60, AndamentoTest.minutiAlProssimoAllarme());
        // Recording on with RecordMinuti 4 still reads 60 minutes.
        Ambiente.impostazioni().edit().putString("RecordAbilita", "OK").putFloat("RecordMinuti", 4).commit();
        Uty.AlarmServiceProcess(c, false);
        assertEquals(60, AndamentoTest.minutiAlProssimoAllarme());
        // With a widget and energy saving on, the 60 minutes of recording are shortened to 5.
        Ambiente.impostazioni().edit().putString("WidgetON", "OK").putString("RisparmioEnergia", "OK").commit();
        Uty.AlarmServiceProcess(c, false);
        assertEquals(5, AndamentoTest.minutiAlProssimoAllarme());
        Ambiente.impostazioni().edit().putString("RecordAbilita", "NO").commit();
        Uty.AlarmServiceProcess(c, false);
        // Energy saving alone keeps 5 minutes.
        assertEquals(5, AndamentoTest.minutiAlProssimoAllarme());
        // true asks for an immediate alarm, 0 minutes away.
        Uty.AlarmServiceProcess(c, true);
        assertEquals(0, AndamentoTest.minutiAlProssimoAllarme());
    }
}
