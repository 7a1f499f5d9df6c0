/*
 * Follows the photo path: MainActivity's camera button, the capture intent, the CropImageActivity
 * crop, then instantfoto drawing the altitude on the picture, saving it to the gallery and sharing
 * it. Galleria answers the media store authority and keeps each inserted row in RIGHE, which setUp
 * empties and registers again before every test. Drawing finishes on the main looper after a
 * background wait, so attendiDisegno idles the looper until white text pixels appear in the bottom
 * quarter of the photo. Native graphics mode gives the text a measured size and real pixels to
 * count.
 */
package com.jalranor.altimetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.provider.Settings;
import android.widget.ImageView;

import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/** Real pixels, so that the text measured and drawn on the photo has a size. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FotoTest {
    /** The phone's media store as it answers an app that targets SDK 26: it takes the file path (_data) too. */
    public static class Galleria extends ContentProvider {
        /**
         * Static, so it outlives a test: setUp clears it; rows are kept in insert order, and tests
         * read them by index.
         */
        static final List<ContentValues> RIGHE = new ArrayList<>();

        @Override public boolean onCreate() { return true; }
        @Override public Uri insert(Uri uri, ContentValues values) {
            RIGHE.add(values);
            // The id is the row count, so the first insert returns the Uri ending in 1; ids stay
            // distinct within a test because the list only grows.
            return ContentUris.withAppendedId(uri, RIGHE.size());
        }
        /**
         * Only insert keeps anything; the other calls answer nothing or zero rows.
         */
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void setUp() {
        Galleria.RIGHE.clear();
        // Registering under MediaStore.AUTHORITY sends the app's gallery inserts to Galleria.
        Robolectric.setupContentProvider(Galleria.class, MediaStore.AUTHORITY);
    }

    @Test
    public void withoutAnAltitudeTheButtonOnlyExplains() {
        // Started without a GPS fix, so no altitude is known yet.
        MainActivity a = Ambiente.avviaMain();
        try {
            // With no altitude the button only shows a dialog asking to wait for data.
            a.findViewById(R.id.ImageViewScattaFoto).performClick();
            assertEquals(a.getString(R.string.PrimaDiScattoAttendereDati),
                    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
            // With GPS off the button asks instead to open the location settings.
            MainActivity.isGPSEnabled = false;
            a.findViewById(R.id.ImageViewScattaFoto).performClick();
            AlertDialog domanda = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(a.getString(R.string.GpsAlert), shadowOf(domanda).getMessage().toString());
            // Clears earlier starts so the next read returns the intent that the positive button
            // starts.
            shadowOf(a).clearNextStartedActivities();
            domanda.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
        } finally {
            Ambiente.chiudi(a);
        }
    }

    /** Camera, square crop, then the altitude over the photo; saved to the gallery and shared. */
    @Test
    public void photoIsCroppedSquareDrawnOnSavedAndShared() throws Exception {
        // An activity that accepts ACTION_IMAGE_CAPTURE, so the capture intent resolves to a
        // camera.
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Scatta");
        shadowOf(Ambiente.app().getPackageManager()).addActivityIfNotPresent(camera);
        shadowOf(Ambiente.app().getPackageManager()).addIntentFilterForActivity(camera, filtroCamera());
        MainActivity a = Ambiente.avviaMain();
        Intent avvioFoto;
        try {
            // The fix gives the altitude that the button needs before it starts the camera.
            Ambiente.fix(46.07, 11.12, 512, 10);
            shadowOf(a).clearNextStartedActivities();
            a.findViewById(R.id.ImageViewScattaFoto).performClick();
            // Cancelled in the camera: no crop screen follows.
            shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
            // Null: a cancelled capture starts nothing after it.
            assertNull(shadowOf(a).getNextStartedActivity());
            a.findViewById(R.id.ImageViewScattaFoto).performClick();
            Intent scatto = shadowOf(a).getNextStartedActivity();
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, scatto.getAction());
            // A 400 by 300 landscape photo; a square crop keeps the shorter side, so 300 by 300 is
            // expected.
            Bitmap foto = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
            foto.eraseColor(Color.rgb(40, 90, 160));
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            foto.compress(Bitmap.CompressFormat.PNG, 100, png);
            // The app reads the photo back from imageUri, the Uri it handed to the camera;
            // registering a stream there plays the camera's write.
            shadowOf(a.getContentResolver()).registerInputStream(MainActivity.imageUri, new ByteArrayInputStream(png.toByteArray()));
            shadowOf(a).receiveResult(scatto, Activity.RESULT_OK, null);

            Intent ritaglio = shadowOf(a).getNextStartedActivity();
            // Runs the crop screen on the app's own intent, then hands its result code and data
            // back to MainActivity as the system would.
            CropImageActivity c = Robolectric.buildActivity(CropImageActivity.class, ritaglio).setup().get();
            shadowOf(a).receiveResult(ritaglio, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
            // The cropped photo is read from the file behind instantfoto.fotoUri.
            Bitmap quadrata = android.graphics.BitmapFactory.decodeFile(instantfoto.fotoUri.getPath());
            assertEquals(300, quadrata.getWidth());
            assertEquals(300, quadrata.getHeight());
            avvioFoto = shadowOf(a).getNextStartedActivity();
            // A finished crop opens instantfoto.
            assertEquals(instantfoto.class.getName(), avvioFoto.getComponent().getClassName());
        } finally {
            Ambiente.chiudi(a);
        }
        // Built after MainActivity's timers are stopped, from the intent MainActivity started.
        instantfoto f = Robolectric.buildActivity(instantfoto.class, avvioFoto).setup().get();
        Bitmap disegnata = attendiDisegno(f);
        // The drawn photo stays square.
        assertEquals(disegnata.getWidth(), disegnata.getHeight());

        // The gallery button saves: the newest row's _data path must name a file with content, and
        // a dialog titled SalvaFoto follows.
        f.findViewById(R.id.buttGallery).performClick();
        ContentValues salvata = Galleria.RIGHE.get(Galleria.RIGHE.size() - 1);
        assertTrue(new File(salvata.getAsString(MediaStore.Images.Media.DATA)).length() > 0);
        assertEquals(f.getString(R.string.SalvaFoto), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        // Kept to restore the previous policy after sharing.
        StrictMode.VmPolicy politica = StrictMode.getVmPolicy();
        // As the host sets it for an app that targets Android 7 or later: a file:// Uri may not leave the app.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectFileUriExposure().penaltyDeathOnFileUriExposure().build());
        try {
            f.findViewById(R.id.buttShare).performClick();
        } finally {
            StrictMode.setVmPolicy(politica);
        }
        Intent scelta = shadowOf(f).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, scelta.getAction());
        Intent invio = scelta.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/jpeg", invio.getType());
        // The shared stream opens through the content resolver and decodes to the same width as
        // the drawn photo.
        try (InputStream condivisa = f.getContentResolver().openInputStream(invio.getParcelableExtra(Intent.EXTRA_STREAM))) {
            assertEquals(disegnata.getWidth(), android.graphics.BitmapFactory.decodeStream(condivisa).getWidth());
        }
        // Sharing also finishes the screen.
        assertTrue(f.isFinishing());
    }

    /**
     * With the geocode's answer the band is taller, to hold the address and city; automatic save
     * needs no click. Photos saved twelve hours apart keep their own files.
     */
    @Test
    public void addressBandAndAutomaticSave() throws Exception {
        // Fresh statics; the altitude is set directly instead of by a fix.
        Ambiente.azzera();
        MainActivity.altitudine = 512;
        MainActivity.isAutomaticSave = true;
        // The geocode answer: one street_address result with the formatted address and one
        // locality result with the city.
        Uty.htmlCode = "<result><type>street_address</type><formatted_address>Via Belenzani 1, Trento</formatted_address></result>"
                + "<result><type>locality</type><address_component><long_name>Trento</long_name></address_component></result>";
        instantfoto.fotoUri = Uri.fromFile(fotoQuadrata());
        TimeZone zona = TimeZone.getDefault();
        try {
            instantfoto f = Robolectric.buildActivity(instantfoto.class).setup().get();
            Bitmap disegnata = attendiDisegno(f);
            int w = disegnata.getWidth();
            // A row 5 pixels above a band of width / 4.76: for the 300-pixel photo 300 / 4.76 =
            // 63.02, cast to 63, so y = 300 - 63 - 5 = 232.
            int sopraBandaBassa = w - (int) (w / 4.76f) - 5;
            // The photo's red is 200 there; a lower red means the taller address band covers that
            // row.
            assertTrue(Color.red(disegnata.getPixel(w - 2, sopraBandaBassa)) < 200);
            // Automatic save stores one row with no click.
            assertEquals(1, Galleria.RIGHE.size());
            // The same minute on the same day, at 1 and at 13 o'clock.
            int ora = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
            TimeZone.setDefault(new SimpleTimeZone((1 - ora) * 3600000, "una"));
            f.findViewById(R.id.buttGallery).performClick();
            TimeZone.setDefault(new SimpleTimeZone((13 - ora) * 3600000, "tredici"));
            f.findViewById(R.id.buttGallery).performClick();
            // Row 0 is the automatic save; rows 1 and 2 are the two clicks, which must name
            // different files.
            assertNotEquals(Galleria.RIGHE.get(1).getAsString(MediaStore.Images.Media.DATA),
                    Galleria.RIGHE.get(2).getAsString(MediaStore.Images.Media.DATA));
        } finally {
            // The default zone and the statics outlive the test, so they are put back.
            TimeZone.setDefault(zona);
            MainActivity.isAutomaticSave = false;
            Uty.htmlCode = "";
        }
    }

    /** A photo that cannot be written gets no gallery entry. */
    @Test
    public void aPhotoThatCannotBeWrittenGetsNoGalleryEntry() throws Exception {
        Ambiente.azzera();
        MainActivity.isAutomaticSave = true;
        // A file where the photos' folder should be.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "AltimetroPhoto").createNewFile());
        instantfoto.fotoUri = Uri.fromFile(fotoQuadrata());
        try {
            attendiDisegno(Robolectric.buildActivity(instantfoto.class).setup().get());
            // The failed write inserts no row.
            assertEquals(0, Galleria.RIGHE.size());
        } finally {
            MainActivity.isAutomaticSave = false;
        }
    }

    /** A square grey photo, as the crop screen leaves it. */
    private static File fotoQuadrata() throws IOException {
        // A grey photo with red 200, the reference that the band check compares against.
        Bitmap foto = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        foto.eraseColor(Color.rgb(200, 200, 200));
        File file = new File(Ambiente.app().getCacheDir(), "quadrata.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            foto.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static IntentFilter filtroCamera() {
        IntentFilter filtro = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        // Without CATEGORY_DEFAULT an activity is not matched by an implicit intent, and the
        // capture intent would not resolve.
        filtro.addCategory(Intent.CATEGORY_DEFAULT);
        return filtro;
    }

    /** White text pixels in the bottom quarter of what the screen shows. */
    private static int bianchi(Bitmap b) {
        int n = 0;
        for (int x = 0; x < b.getWidth(); x++)
            for (int y = b.getHeight() * 3 / 4; y < b.getHeight(); y++) if (b.getPixel(x, y) == Color.WHITE) n++;
        return n;
    }

    /** The drawing waits on a thread, then runs on the main looper: wait until its text shows. */
    private static Bitmap attendiDisegno(instantfoto f) throws InterruptedException {
        ImageView vista = f.findViewById(R.id.imageViewFoto);
        // Up to 100 tries 20 ms apart, about two seconds; each idle runs whatever the drawing
        // thread has posted, and 20 white pixels count as drawn text.
        for (int i = 0; i < 100 && bianchi(((BitmapDrawable) vista.getDrawable()).getBitmap()) < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        Bitmap disegnata = ((BitmapDrawable) vista.getDrawable()).getBitmap();
        // Fails with a message if the text never appeared.
        assertTrue("no text drawn", bianchi(disegnata) >= 20);
        return disegnata;
    }
}
