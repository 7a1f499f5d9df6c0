package com.jalranor.altimetro;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

/**
 * The host's part for the tests: fresh static state, the app's settings, permissions, the sensor
 * and the GPS. The app keeps its state in statics that outlive one test, so each test starts here.
 */
final class Ambiente {
    private Ambiente() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static SharedPreferences impostazioni() {
        return app().getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
    }

    /**
     * Puts the app's statics back to their first values, as a new process has them. The other
     * screens reach the settings through MainActivity.contesto, which the main screen sets first.
     */
    static void azzera() {
        MainActivity.contesto = app();
        MainActivity.altitudine = MainActivity.altitudine_old = MainActivity.altitudine_reale = -10000;
        MainActivity.latitudine = MainActivity.longitudine = -1;
        MainActivity.latitudine_perMeteo = MainActivity.longitudine_perMeteo = -1;
        MainActivity.altitudine_max = -10000;
        MainActivity.accuratezza = -1;
        MainActivity.ultimoangolo = MainActivity.ultimoangolo_pressione = 0;
        MainActivity.isAltitudineOK = MainActivity.isInternetOK = MainActivity.isGPSEnabled = false;
        MainActivity.PrimaPosizioneAcquisita = 0;
        MainActivity.pressure_value = 0;
        MainActivity.isPressioneSensoreEnabled = false;
        MainActivity.ValCalibrazione = 0;
        MainActivity.isOpenMap = false;
        MainActivity.ambientechiuso = MainActivity.secondiSenzaCambioLocation = 0;
        MainActivity.aggiornaCalibrazione = false;
        Uty.htmlCode = "";
        Uty.CaricamentoInCorso = false;
        Uty.Pressione = "";
        Uty.Altitudine_GoogleMap = -10000;
        Uty.Altitudine_Forecast = Uty.Temperatura_Forecast = Uty.Umidita_Forecast = "";
        Uty.Pressione_Forecast = Uty.PercNuvolosita_Forecast = Uty.StatoMeteo_Forecast = "";
        Uty.differenza_di_pressione = 0;
        Uty.DatiMeteoFreschi = false;
        Uty.elem_caricati = 0;
        tutorial.passo = 0;
        MappaOsm.latitudineMap = MappaOsm.longitudineMap = -1;
        instantfoto.fotoUri = null;
        instantfoto.altitudine = -1;
    }

    static void permessi() {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA);
    }

    /** A barometer with a name, as a phone has. */
    static Sensor sensorePressione() {
        Sensor sensore = ShadowSensor.newInstance(Sensor.TYPE_PRESSURE);
        shadowOf(sensore).setName("Barometro BMP280");
        shadowOf((SensorManager) app().getSystemService(Context.SENSOR_SERVICE)).addSensor(sensore);
        return sensore;
    }

    /** Fresh statics, the tutorial already seen for this version, GPS on and every permission. */
    static MainActivity avviaMain() {
        return controlloMain().get();
    }

    /** As avviaMain, for a test that drives the screen's life cycle. */
    static ActivityController<MainActivity> controlloMain() {
        azzera();
        impostazioni().edit().putString("Tutorial", "OK").putString("nv", "1.6.2").commit();
        permessi();
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = c.get();
        // The label's count-up runs on a real-time timer of its own: tests read the value that
        // Ruota writes, so no count-up starts.
        a.AnimazioneAltitudineON = true;
        return c;
    }

    /** Stops the app's own timers, which run on real time. */
    static void chiudi(MainActivity a) {
        a.timer.cancel();
        if (a.animazione_altitudine != null) a.animazione_altitudine.cancel();
    }

    static void fix(double lat, double lon, double altitudine, float accuratezza) {
        // The app asks for updates at most once a second.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setAltitude(altitudine);
        l.setAccuracy(accuratezza);
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
