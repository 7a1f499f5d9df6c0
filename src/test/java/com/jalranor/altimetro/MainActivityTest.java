/*
 * Drives MainActivity under Robolectric. GPS fixes come in through Ambiente.fix and barometer
 * readings through the shadow SensorManager. Permission results are delivered by calling
 * onRequestPermissionsResult directly. The tests then assert the altitude label, the saved
 * maximum, the indicator images, the prompts and the banners. Most tests start the screen with
 * Ambiente.avviaMain() and close it in finally. The package-level helpers testo and immagine are
 * reused by the other test classes.
 */
package com.jalranor.altimetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    static String testo(MainActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Returns the resource id the drawable was created from, so image checks compare R.drawable
     * ids; throws ClassCastException if v is not an ImageView.
     */
    static int immagine(View v) {
        return shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void startsThenAGpsFixShowsAltitudeRaisesMaxAndLightsMap() {
        MainActivity a = Ambiente.avviaMain();
        try {
            for (int id : new int[] {R.id.textViewAltitudine, R.id.imageViewSetting, R.id.ImageViewScattaFoto,
                    R.id.ImageViewGrafico, R.id.imgClickMap, R.id.imageViewResetMax})
                assertTrue(a.findViewById(id).isShown());
            // Called directly so the indicators are refreshed at a known moment; before any fix
            // the map icon is off.
            a.AggiornaSpie();
            assertEquals(R.drawable.mappa_off, immagine(a.findViewById(R.id.imgClickMap)));
            Ambiente.fix(46.07, 11.12, 512, 10);
            assertEquals("512 m", testo(a, R.id.textViewAltitudine));
            // A fix starts an animation on the needle.
            assertNotNull(a.findViewById(R.id.imageViewLancetta).getAnimation());
            assertEquals("max:512 m", testo(a, R.id.TextViewMaxLab));
            // The maximum is saved under AltitudineMAX, so it can be checked in the preferences as
            // well as on the label.
            assertEquals(512f, Ambiente.impostazioni().getFloat("AltitudineMAX", 0), 0.01);
            a.AggiornaSpie();
            assertEquals(R.drawable.mappa, immagine(a.findViewById(R.id.imgClickMap)));
        } finally {
            Ambiente.chiudi(a);
        }
    }

    @Test
    public void resetMaxClearsTheSavedMaximum() {
        MainActivity a = Ambiente.avviaMain();
        try {
            Ambiente.fix(46.07, 11.12, 512, 10);
            a.findViewById(R.id.imageViewResetMax).performClick();
            assertEquals("max:0 m", testo(a, R.id.TextViewMaxLab));
            // The default of -1 proves that reset writes 0 rather than leaving the key absent.
            assertEquals(0f, Ambiente.impostazioni().getFloat("AltitudineMAX", -1), 0);
        } finally {
            Ambiente.chiudi(a);
        }
    }

    /** On the first run the location permission is asked first; the GPS starts once it is granted. */
    @Test
    public void gpsStartsWhenTheLocationPermissionIsGranted() {
        Ambiente.azzera();
        // Both location permissions are denied, so the first start has to ask for them.
        shadowOf(Ambiente.app()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        try {
            a.AnimazioneAltitudineON = true;
            assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
            Ambiente.permessi();
            // The request code must be MainActivity.ACCESS_FINE_LOCATION, the code the screen used
            // when asking, or the grant is not matched to its request.
            a.onRequestPermissionsResult(MainActivity.ACCESS_FINE_LOCATION,
                    new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, new int[] {PackageManager.PERMISSION_GRANTED});
            Ambiente.fix(46.07, 11.12, 512, 10);
            assertEquals("512 m", testo(a, R.id.textViewAltitudine));
        } finally {
            Ambiente.chiudi(a);
        }
    }

    /** A screen that is destroyed (recreated, or closed by the system) ends its one-second tick and its GPS updates. */
    @Test
    public void destroyEndsTheTickAndTheGpsUpdates() throws Exception {
        // A controller is used instead of avviaMain so the lifecycle can be driven step by step to
        // destroy.
        ActivityController<MainActivity> c = Ambiente.controlloMain();
        MainActivity a = c.get();
        try {
            c.pause().stop().destroy();
            // The first idle runs whatever destroy posted. The counter is then zeroed and more
            // than one real second passes before a second idle. A counter still at 0 proves that
            // no tick ran.
            shadowOf(Looper.getMainLooper()).idle();
            a.contasecondi = 0;
            Thread.sleep(1500);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(0, a.contasecondi);
            assertTrue(shadowOf((LocationManager) a.getSystemService(Context.LOCATION_SERVICE)).getLocationUpdateListeners().isEmpty());
        } finally {
            Ambiente.chiudi(a);
        }
    }

    /** 25 m is the limit, 250 m with fast acquisition; fixes worse than 100 m count toward the indoor notice. */
    @Test
    public void fixAccuracyRulesAndIndoorNotice() {
        MainActivity a = Ambiente.avviaMain();
        try {
            // An accuracy of 30 m is over the 25 m limit, so the fix is rejected and the label
            // shows "-".
            Ambiente.fix(46.07, 11.12, 300, 30);
            assertEquals("-", testo(a, R.id.textViewAltitudine));
            // Four fixes at 300 m accuracy, each worse than 100 m, are enough to bring up the
            // indoor notice.
            for (int i = 1; i <= 4; i++) Ambiente.fix(46.07 + i * 0.01, 11.12, 300, 300);
            a.AggiornaSpie();
            assertEquals(a.getString(R.string.AmbienteChiuso), testo(a, R.id.textViewNotifica));
            MainActivity.isAcquisizioneVeloce = true;
            // With fast acquisition the limit is 250 m, so a 200 m fix is accepted.
            Ambiente.fix(46.2, 11.12, 300, 200);
            assertEquals("300 m", testo(a, R.id.textViewAltitudine));
        } finally {
            Ambiente.chiudi(a);
        }
    }

    /** Sensor 950 hPa with a forecast of 1020 hPa at sea level: (1013.25 - 943.25) * 8.4545 = 592 m. */
    @Test
    public void barometricAltitudeFromSensorAndForecast() {
        Ambiente.azzera();
        Ambiente.sensorePressione();
        // The pressure mode is saved as on before the screen starts, so that the barometer reading
        // drives the altitude.
        Ambiente.impostazioni().edit().putString("UtilizzaPressione", "OK").commit();
        MainActivity a = Ambiente.avviaMain();
        try {
            Uty.Pressione_Forecast = "1020";
            // The forecast and its fresh flag are static fields in Uty, set before the sensor
            // event so that the conversion uses them.
            Uty.DatiMeteoFreschi = true;
            SensorManager sm = (SensorManager) a.getSystemService(Context.SENSOR_SERVICE);
            Sensor barometro = sm.getDefaultSensor(Sensor.TYPE_PRESSURE);
            shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(barometro, new float[] {950f}).build());
            // The pressure label shows the forecast value with one decimal and a trailing space.
            assertEquals("1020.0 hPa ", testo(a, R.id.TextViewPressione));
            assertNotNull(a.findViewById(R.id.imgLancettaPressione).getAnimation());
            a.AggiornaSpie();
            assertEquals("592 m", testo(a, R.id.textViewAltitudine));
            MainActivity.isInFeet = true;
            a.onSensorChanged(SensorEventBuilder.newBuilder(barometro, new float[] {950f}).build());
            // In feet mode pressure is shown in mmHg: 1020 hPa × 0.75006 = 765.06, shown as 765.0.
            assertEquals("765.0 mmHg ", testo(a, R.id.TextViewPressione));
        } finally {
            // isInFeet is static, so it is reset in finally to keep it from reaching later tests.
            MainActivity.isInFeet = false;
            Ambiente.chiudi(a);
        }
    }

    @Test
    public void ratingPromptOnTheSixthLaunchRatesNowOrLater() {
        // A saved launch count of 4 makes this start show the rating banner.
        Ambiente.impostazioni().edit().putFloat("NLanciApp", 4).commit();
        MainActivity a = Ambiente.avviaMain();
        try {
            View banner = a.findViewById(R.id.LayoutVota);
            assertEquals(View.VISIBLE, banner.getVisibility());
            a.findViewById(R.id.TWVotaOra).performClick();
            // "Rate now" saves "OK" under isHoVotatoApp and opens the store page with ACTION_VIEW.
            assertEquals("OK", Ambiente.impostazioni().getString("isHoVotatoApp", ""));
            Intent store = shadowOf(a).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            assertEquals("https://play.google.com/store/apps/details?id=com.jalranor.altimetro&reviewId=0", store.getDataString());
            a.findViewById(R.id.TWPiuTardi).performClick();
            assertEquals(View.GONE, banner.getVisibility());
        } finally {
            Ambiente.chiudi(a);
        }
    }

    /** The protected-apps banner shows only where its system screen resolves, and then hides the rating prompt. */
    @Test
    public void protectedAppsBannerOnlyWhereItsScreenResolves() {
        Ambiente.impostazioni().edit().putFloat("NLanciApp", 4).commit();
        // Registers the protected-apps system activity, so that an intent for it resolves on this
        // device.
        shadowOf(Ambiente.app().getPackageManager()).addActivityIfNotPresent(new ComponentName(
                "com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity"));
        MainActivity a = Ambiente.avviaMain();
        try {
            assertEquals(View.VISIBLE, a.findViewById(R.id.LayoutHuawei).getVisibility());
            // The rating banner stays hidden even though the launch count would show it.
            assertEquals(View.GONE, a.findViewById(R.id.LayoutVota).getVisibility());
            a.findViewById(R.id.TWNonAdesso).performClick();
            assertEquals(View.GONE, a.findViewById(R.id.LayoutHuawei).getVisibility());
            // "Not now" hides the banner but saves nothing under its key.
            assertEquals("", Ambiente.impostazioni().getString("huawei", ""));
        } finally {
            Ambiente.chiudi(a);
        }
    }
}
