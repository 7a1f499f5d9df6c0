package com.jalranor.altimetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;

import java.util.function.BooleanSupplier;

import webservices.WebServicesStub;

/** Elevation and weather downloads through the web services stand-in, reached as the HTTP proxy. */
@RunWith(RobolectricTestRunner.class)
public class ServiziWebTest {
    private WebServicesStub servizi;

    @Before
    public void setUp() throws Exception {
        servizi = new WebServicesStub();
        servizi.start();
    }

    @After
    public void tearDown() {
        servizi.stop();
    }

    /** Idles the main looper while the app's one-second timer runs, until the condition holds. */
    private static void attendi(BooleanSupplier condizione) throws InterruptedException {
        for (int i = 0; i < 150 && !condizione.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        assertTrue(condizione.getAsBoolean());
    }

    /** Whether, within three ticks, the off overlay spento hides (its lit shape shows) while altro covers its own. */
    private static boolean acceso(MainActivity a, int spento, int altro) {
        boolean visto = false;
        for (int i = 0; i < 3; i++) {
            a.AggiornaSpie();
            visto |= a.findViewById(spento).getVisibility() == View.INVISIBLE
                    && a.findViewById(altro).getVisibility() == View.VISIBLE;
        }
        return visto;
    }

    @Test
    public void mapAltitudeComesFromTheElevationService() throws Exception {
        Ambiente.azzera();
        Ambiente.impostazioni().edit().putString("UtilizzaAltitudineInMappa", "OK").commit();
        MainActivity a = Ambiente.avviaMain();
        try {
            Ambiente.fix(46.07, 11.12, 900, 10);
            attendi(() -> "194 m".equals(MainActivityTest.testo(a, R.id.textViewAltitudine)));
            Ambiente.fix(46.08, 11.12, 900, 10);
            assertEquals("194 m", MainActivityTest.testo(a, R.id.textViewAltitudine));
        } finally {
            Ambiente.chiudi(a);
        }
    }

    /** Without a barometer the weather is still downloaded once the first fix gives a position. */
    @Test
    public void weatherWithoutABarometer() throws Exception {
        MainActivity a = Ambiente.avviaMain();
        try {
            Ambiente.fix(46.07, 11.12, 194, 10);
            attendi(() -> "12.5°c".equals(MainActivityTest.testo(a, R.id.textViewMeteoGradi)));
        } finally {
            Ambiente.chiudi(a);
        }
    }

    /**
     * The forecast fills the weather; a rise of 2 hPa or more in the hourly history lights the sun
     * (cloud off), a fall lights the cloud (sun off).
     */
    @Test
    public void weatherDownloadFillsTheMainScreen() throws Exception {
        Ambiente.azzera();
        Ambiente.sensorePressione();
        Ambiente.impostazioni().edit().putString("ServiceStorico", "1009#1012").commit();
        MainActivity a = Ambiente.avviaMain();
        try {
            SensorManager sm = (SensorManager) a.getSystemService(Context.SENSOR_SERVICE);
            shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(
                    sm.getDefaultSensor(Sensor.TYPE_PRESSURE), new float[] {990f}).build());
            Ambiente.fix(46.07, 11.12, 194, 10);
            attendi(() -> !MainActivityTest.testo(a, R.id.textViewMeteoGradi).isEmpty());
            assertEquals("12.5°c", MainActivityTest.testo(a, R.id.textViewMeteoGradi));
            assertEquals("70% " + a.getString(R.string.umidita) + "\n40% " + a.getString(R.string.nuvole),
                    MainActivityTest.testo(a, R.id.textViewMeteoDettagli));
            assertEquals(R.drawable.meteo_nuvoloso, MainActivityTest.immagine(a.findViewById(R.id.imageViewMeteo)));
            a.timer.cancel();
            assertTrue(acceso(a, R.id.imgSoleSpento, R.id.imgNuvolaSpenta));
            Ambiente.impostazioni().edit().putString("ServiceStorico", "1012#1009").commit();
            assertTrue(acceso(a, R.id.imgNuvolaSpenta, R.id.imgSoleSpento));
        } finally {
            Ambiente.chiudi(a);
        }
    }
}
