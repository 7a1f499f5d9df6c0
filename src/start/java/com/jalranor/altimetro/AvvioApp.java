package com.jalranor.altimetro;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.time.Duration;

import webservices.WebServicesStub;

/**
 * Starts the app under Robolectric, its host here, and does the host's part: the web services
 * stand-in as the HTTP proxy, the permissions a user grants, one pressure sensor and one GPS fix
 * (from -Dlatitude, -Dlongitude, -Daltitude, -Daccuracy and -Dpressure). It lets the app's own
 * timer run until the weather shows and the altitude has counted up, prints the main screen's texts
 * and writes target/avvio.png once the needles have turned. Run: see README.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AvvioApp {
    private static double valore(String nome, double standard) {
        return Double.parseDouble(System.getProperty(nome, "" + standard));
    }

    @Test
    public void avvia() throws Exception {
        WebServicesStub servizi = new WebServicesStub();
        servizi.start();
        Ambiente.permessi();
        Sensor barometro = Ambiente.sensorePressione();
        SensorManager sensori = (SensorManager) Ambiente.app().getSystemService(Context.SENSOR_SERVICE);
        shadowOf((LocationManager) Ambiente.app().getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        // The needles turn by view animations, which Robolectric runs only when asked to.
        ShadowView.setUseRealViewAnimations(true);
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        try {
            float pressione = (float) valore("pressure", 990);
            Ambiente.fix(valore("latitude", 46.0679), valore("longitude", 11.1211), valore("altitude", 194),
                    (float) valore("accuracy", 5));

            TextView meteo = a.findViewById(R.id.textViewMeteoGradi);
            long inizio = System.currentTimeMillis();
            // The weather comes a tick after the fix; the altitude label counts up for secAnimazione.
            while (System.currentTimeMillis() - inizio < 30000
                    && (meteo.getText().length() == 0 || System.currentTimeMillis() - inizio < MainActivity.secAnimazione + 1500)) {
                // The barometer keeps reporting to whoever listens, as a phone's does.
                shadowOf(sensori).sendSensorEventToListeners(SensorEventBuilder.newBuilder(barometro, new float[] {pressione}).build());
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(100);
            }
            stampa(a, "Altitudine", R.id.textViewAltitudine);
            stampa(a, "Massimo", R.id.TextViewMaxLab);
            stampa(a, "Pressione", R.id.TextViewPressione);
            stampa(a, "Temperatura", R.id.textViewMeteoGradi);
            stampa(a, "Dettagli", R.id.textViewMeteoDettagli);
            stampa(a, "Notifica", R.id.textViewNotifica);

            // A turn starts on the first frame drawn after it; the longest, the altitude needle's,
            // lasts secAnimazione. A frame drawn here shows the turns as the frame before left
            // them, so the picture is the second frame drawn once they have ended.
            View schermo = a.getWindow().getDecorView();
            disegna(schermo);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(MainActivity.secAnimazione + 1000));
            disegna(schermo);
            Bitmap immagine = disegna(schermo);
            File png = new File("target/avvio.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                immagine.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Schermata: " + png.getAbsolutePath());
        } finally {
            Ambiente.chiudi(a);
            servizi.stop();
        }
    }

    /**
     * Draws a frame at the host's clock. A phone's frames carry their time to the animations; here
     * nothing draws frames, so the time is set as Robolectric's own screenshot sets it.
     */
    private static Bitmap disegna(View schermo) throws Exception {
        Method tempo = ShadowView.class.getDeclaredMethod("setDrawingTime", long.class);
        tempo.setAccessible(true);
        tempo.invoke(Shadow.extract(schermo), SystemClock.uptimeMillis());
        Bitmap immagine = Bitmap.createBitmap(schermo.getWidth(), schermo.getHeight(), Bitmap.Config.ARGB_8888);
        schermo.draw(new Canvas(immagine));
        return immagine;
    }

    private static void stampa(MainActivity a, String nome, int id) {
        System.out.println(nome + ": " + ((TextView) a.findViewById(id)).getText().toString().replace('\n', ' '));
    }
}
