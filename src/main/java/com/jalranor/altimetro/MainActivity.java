/*
 * Runs the altimeter's main screen. It takes altitude from GPS fixes, from map or forecast
 * altitude values held in Uty, or from the barometer measured against a forecast pressure, and
 * shows it through needle angles, counting labels, a signal bar and weather icons. onCreate loads
 * settings, sizes the dial, wires the buttons and starts location updates and the pressure sensor,
 * then starts a one-second Timer whose RemindTask posts to Handlers so that AggiornaSpie and Ruota
 * run on the main thread. MyLocationListener and onSensorChanged write public static fields that
 * these tick methods read, and Uty, instantfoto and MappaOsm share several of them. Settings live
 * as "OK" strings and floats in one SharedPreferences file, reached through static helpers that
 * need contesto to be set first.
 */
package com.jalranor.altimetro;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends Activity implements SensorEventListener{
    /**
     * Request code shared by every location permission request here; when it is granted,
     * onRequestPermissionsResult runs setupGps again so updates start without a relaunch.
     */
    public static final int ACCESS_FINE_LOCATION = 12345;
    /**
     * Version name filled by SettaVersioneApp, which keeps "n/a" if the package lookup fails;
     * InizializzaTutorial compares it with the stored "nv" value, so SettaVersioneApp must run
     * before it.
     */
    public static String versione = "n/a";
    /**
     * Request code for the camera intent; onActivityResult hands a successful capture to the
     * cropper.
     */
    static final int REQUEST_IMAGE_CAPTURE = 991;
    /**
     * Request codes for the storage and camera permission prompts; onRequestPermissionsResult
     * routes them back to ScattaFoto or to the map.
     */
    static final int WRITE_EXTERNAL_STORAGE = 992;
    static final int CAMERA = 993;
    /**
     * Assigned as the first statement of onCreate. The static settings helpers read it, and if
     * they run while it is null the exception is swallowed: saves are lost and loads return "" or
     * 0.
     */
    public static Context contesto;
    private SensorManager mSensorManager;
    private Sensor mPressione;
    /**
     * Content Uri that ScattaFoto creates through a MediaStore insert; the camera writes the
     * picture into it and onActivityResult passes it to the cropper.
     */
    public static Uri imageUri;  /* immagine scattata */
    /**
     * -10000 marks "no reading yet", and onLocationChanged draws only when altitudine is above it.
     * altitudine_old is the value from the previous Ruota call, used by the counting animation,
     * and altitudine_reale keeps the value before ValCalibrazione is added.
     */
    public static double altitudine = -10000, altitudine_old = -10000, altitudine_reale=-10000;
    /**
     * -1 in both fields means no position; when AggiornaSpie is due to call
     * ThreadScaricamentoMeteo it then tries the stored "UltimaPosizione".
     */
    public static double latitudine = -1, longitudine = -1; /*latitudine e longitudine attuale*/
    /**
     * Read only by the ThreadScaricamentoMeteo step in AggiornaSpie, as a fallback when no
     * accepted fix exists; filled from the network provider's last location and from fixes whose
     * accuracy is worse than 100 m.
     */
    public static double latitudine_perMeteo = -1, longitudine_perMeteo = -1;
    /**
     * Highest altitude shown, persisted as "AltitudineMAX"; Ruota raises it and the reset button
     * sets it to 0.
     */
    public static float altitudine_max = -10000;
    /**
     * Accuracy in metres of the last fix. It stays -1 until the first fix, and until then
     * AggiornaSpie draws the signal bar blinking or at its weakest.
     */
    public static double accuratezza = -1;
    /**
     * Target angle of the last main-needle animation; the next RotateAnimation starts from it, so
     * the needle continues from where it stopped instead of jumping back to 0.
     */
    public static float ultimoangolo = 0;
    /**
     * Subtracted from the raw GPS altitude in onLocationChanged; nothing in this class changes it
     * from 0.
     */
    public static int correzione = 0;
    public static Uty uty;
    public static boolean isDebug = false; //ATTENZIONE
    public static boolean isAltitudineOK = false; /*ha trovato la posizione?*/
    public static boolean isInternetOK = false; /*ha trovato la rete?*/
    public static boolean isHoVotatoApp = false;  /*l'utente ha votato l'app*/
    /**
     * 0 until a position is known, 1 once PrelevaPosizioneDaAGps or onLocationChanged sets one,
     * then 2 after AggiornaSpie has passed that first position to Uty.ThreadScaricamentoMeteo.
     */
    public static int PrimaPosizioneAcquisita = 0;
    /**
     * Latest barometer reading in hPa; it is 0 until the first sensor event, and AggiornaSpie's
     * weather-icon and pressure-altitude block runs only above 0.
     */
    public static float pressure_value = 0; /*rilevamento della pressione*/
    public static float ultimoangolo_pressione = 0; /*per l'animazione della pressione*/
    /**
     * InizializzaValori fills these flags from "OK" settings, except isGPSEnabled, which setupGps
     * sets, and isPressioneSensoreEnabled, which AvviaSensore and onSensorChanged set.
     */
    public static boolean isGPSEnabled = false; public static boolean isInFeet = false; public static boolean SempreAttivo = false; public static boolean isRisparmioEnergia = false; public static boolean isPressioneSensoreEnabled = false; public static boolean isAcquisizioneVeloce = false;
    public static boolean isAutomaticSave = false;
    /**
     * When true, AggiornaSpie computes altitude from the barometer and onLocationChanged stops
     * writing altitudine, though it still records positions.
     */
    public static boolean isUtilizzaPressione = false;
    /**
     * isUtilizzaAltitudineInMappa makes GPS mode take altitude from the map altitude or the
     * forecast in Uty; ValCalibrazione is a metre offset added to every computed altitude.
     */
    public static boolean isUtilizzaAltitudineInMappa = false; public static float ValCalibrazione = 0;
    /**
     * alternanzaInterstiziale counts navigation-button presses. When it reaches
     * alternanzaInterstiziale_default, the next press tries an interstitial and resets the count,
     * so with 5 every sixth press tries one, and with 1 (after more than 50 launches) every second
     * press. ValEsecuzioni is the launch count stored under that key.
     */
    public static boolean isInterstizialeOnDisplay = false; public static float ValEsecuzioni = 0; public static int alternanzaInterstiziale_default = 5; int alternanzaInterstiziale = 0;
    public static boolean isFree = false;
    /**
     * Replaced by each CaricaInterstiziale call. It already exists when AggiornaSpie first reads
     * it, because the first tick message is handled only after onCreate returns.
     */
    private InterstitialAd interstitial;
    /**
     * Set when the map button had to ask for storage permission, so that a grant opens the map
     * rather than the camera.
     */
    static boolean isOpenMap = false;
    /**
     * Fixes worse than 100 m counted in GPS mode since the last accepted fix; above 3,
     * AggiornaSpie shows the AmbienteChiuso notice.
     */
    public static int ambientechiuso = 0;
    /**
     * Ticks since the last location callback, raised by RemindTask only in GPS mode; above 20 the
     * same notice appears.
     */
    public static int secondiSenzaCambioLocation = 0;
    /**
     * When true, the next AggiornaSpie tick reloads ValoreCalibrazione and clears the flag.
     */
    public static boolean aggiornaCalibrazione = false;
    /**
     * densitydpi and unita come from getDensity; for example, 480 dpi gives unita 4.0.
     */
    public static double mtemp = 0; public static int mtemp_c = 0; /* rilevamento della temperatura */ public static int densitydpi = 0; public static double unita = 0;
    /**
     * Ticks before the timed interstitial in AggiornaSpie: 60 by default, 300 when fewer than 10
     * launches were stored, and 300 after each timed ad is shown.
     */
    public static int tempo_Interstiziale = 60;
    /**
     * Length of the main-needle rotation in ms; Ruota divides it by 1000 and passes 7 seconds to
     * the counting animation.
     */
    public static int secAnimazione = 7000;
    public static float contatoreTemp = 0;
    /**
     * Checked in onResume, which finishes the activity and ends the process when it is true.
     */
    public static boolean EscidaApp = false;

    /**
     * Created by setupGps. CloseGps removes the updates and sets lm to null, which
     * ImpostaFrequenzaAggiornamentoGPS and PrelevaPosizioneDaAGps rely on not having happened.
     */
    LocationListener locationListener;   LocationManager lm;

    /**
     * These Handlers are built while the activity is constructed on the main thread, so Timer
     * threads can post to them and the view work in Ruota and AggiornaSpie runs on the main
     * thread.
     */
    Handler ruotaHandler =  new Handler() {
        @Override
        public void handleMessage(Message msg) { Ruota(altitudine); } };

    Handler aggiornaSpieHandler =  new Handler() {
        @Override
        public void handleMessage(Message msg) { AggiornaSpie();  }    };

    /**
     * True while the counting-animation timer runs; Ruota starts no second one until
     * aggiornaAnimazioneAltitudine clears it.
     */
    public boolean AnimazioneAltitudineON = false;
    /**
     * val_altitudine_temp is the number currently shown during counting, and
     * val_altitudine_temp_inc is its step, +1 or -1.
     */
    float val_altitudine_temp = 0; float val_altitudine_temp_inc = 1;

    Handler aggiornaAnimazioneAltitudineHandler =  new Handler() {
        @Override
        public void handleMessage(Message msg) { aggiornaAnimazioneAltitudine();  }    };


    /**
     * Order matters here: contesto must be set before any settings call, SettaVersioneApp before
     * InizializzaTutorial, and InizializzaValori before setupGps, which reads isRisparmioEnergia
     * and isUtilizzaPressione.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        contesto = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Country code of the default locale, lowercased, stored under "LinguaNativa".
        String linguaNativa = Locale.getDefault().getCountry().toLowerCase();
        SalvaImpostazioni("LinguaNativa",linguaNativa);
        Uty.AlarmServiceProcess(this, true);
        getDensity();
        SettaVersioneApp();
        // First network check; the photo button and each accepted fix refresh it.
        isInternetOK = isNetworkAvailable();
        uty = new Uty();


        InizializzaTutorial();

            // Debug-only date check. Calendar.MONTH is zero-based, so mese > 1 means the third
            // month or later, and the return keeps GPS, sensors and the timer from starting on a
            // finishing activity.
            if (isDebug) {
                Calendar c = Calendar.getInstance();
                int mese = c.get(Calendar.DAY_OF_MONTH);
                 mese = c.get(Calendar.MONTH);
                int anno = c.get(Calendar.YEAR);
                Message("Versione Test", "versione 1.6.2");
                if (mese > 1 && anno>2014) {
                    finish();
                    return; // Muy Importante !! Return or Exit.
                }
            }


            InizializzaGrafica();
            InizializzaValori();
            InizializzaEventi();
            setupGps();
            // AvviaSensore only looks up the sensor; onResume, which follows onCreate, registers
            // the listener.
            AvviaSensore();
            // One-second tick whose first run is immediate.
            AvviaTimer(1);
            if (isDebug) {
            }
        CaricaBanner();
        CaricaInterstiziale();
        // Fills the weather coordinates from the network provider, so AggiornaSpie can start
        // ThreadScaricamentoMeteo before any GPS fix.
        GetLocationFromNetwork();

        // Launch counter: below 10 the first timed interstitial waits 300 ticks, and above 50 the
        // button alternation drops to 1. The stored value is incremented after these checks, so
        // the buttons, which need more than 10, compare the new count.
        ValEsecuzioni = CaricaImpostazioniFloat("ValEsecuzioni");
        if (ValEsecuzioni <10) tempo_Interstiziale=300;
        if (ValEsecuzioni >50) alternanzaInterstiziale_default=1;
        ValEsecuzioni++;
        SalvaImpostazioniFloat("ValEsecuzioni",ValEsecuzioni);

    }

    /**
     * Reads this package's versionName into versione; on a lookup failure it keeps "n/a".
     */
    public void SettaVersioneApp(){
        Context context = getApplicationContext();
        PackageManager packageManager = context.getPackageManager();
        String packageName = context.getPackageName();
            try {
                versione = packageManager.getPackageInfo(packageName, 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {e.printStackTrace(); }
    }

    //BANNER & INTERSTIZIALI
    public void  CaricaBanner(){
        // The software layer type is set on KitKat and later, and the banner request is loaded
        // only when isFree is true.
        com.google.android.gms.ads.AdView mAdView = (com.google.android.gms.ads.AdView) findViewById(R.id.adView);
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT) mAdView.setLayerType(View.LAYER_TYPE_SOFTWARE,null);
        AdRequest adRequest = new AdRequest.Builder().build();
        if (isFree) mAdView.loadAd(adRequest);
    }

    /**
     * Builds a new interstitial with the ad unit from resources and starts loading it; it runs
     * after each show so the next ad is ready. It loads even when isFree is false, but nothing
     * shows it then.
     */
    public void CaricaInterstiziale(){    // Prepare the Interstitial Ad
        interstitial = new InterstitialAd(MainActivity.this);// Insert the Ad Unit ID
        interstitial.setAdUnitId(getResources().getString(R.string.interstiziale));
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitial.loadAd(adRequest);
    }

    /**
     * isInterstizialeOnDisplay stays true until onResume clears it; meanwhile AggiornaSpie keeps
     * contasecondi at 0 and VisualizzaInterstiziale refuses to show another ad.
     */
    public void displayInterstitial() {   if (interstitial.isLoaded()) {
        interstitial.show(); isInterstizialeOnDisplay = true;
    }  }

    /**
     * On the first run, with "Tutorial" not "OK", the tutorial opens; later runs open it again
     * only when the stored "nv" differs from versione, with tutorial.passo set to 99. "nv" is
     * saved first in both paths, so a new version shows the tutorial once. onActivityResult does
     * not handle request code 50.
     */
    public void InizializzaTutorial(){
        boolean isOKTutorial = false;
        String tutorialLetto = CaricaImpostazioni("Tutorial");
        if (tutorialLetto.equals("OK") ) isOKTutorial = true;
        if (!isOKTutorial) {
            SalvaImpostazioni("nv",versione);
            Intent intent = new Intent(getBaseContext(), tutorial.class);
            startActivityForResult(intent, 50);
        }
        else {
            String nv = CaricaImpostazioni("nv");
            if (!nv.equals(versione)){
                SalvaImpostazioni("nv",versione);
                tutorial.passo = 99;
                Intent intent = new Intent(getBaseContext(), tutorial.class);
                startActivityForResult(intent, 50);
            }
        }
    }

    /**
     * Shows an ad only when isFree is true, the ad is loaded and none is on screen; resetting
     * contasecondi restarts AggiornaSpie's timed countdown, and a fresh ad starts loading.
     */
    public void VisualizzaInterstiziale(){
        if (isFree && interstitial.isLoaded() && !isInterstizialeOnDisplay ) { displayInterstitial(); contasecondi = 0; CaricaInterstiziale(); } }

    Handler sincronizzaHandler =  new Handler() {
        @Override
        public void handleMessage(Message msg) {

        }   };

    /**
     * NLanciApp is a second launch counter, and div is its remainder by 6, so the rating banner
     * can appear on launches 5, 11, 17 and so on. The protect-banner check runs first because the
     * rating banner shows only while that banner is gone, and isHoVotatoApp was already loaded by
     * InizializzaValori.
     */
    public void InizializzaEventi(){
        float NLanciApp = CaricaImpostazioniFloat("NLanciApp"); NLanciApp++;
        SalvaImpostazioniFloat("NLanciApp",NLanciApp);
        int div = (int) NLanciApp%6;

        String huawei = CaricaImpostazioni("huawei");
        if (!huawei.equals("OK")) {
            ifHuaweiAlert();
        }

        LinearLayout LLHuawei = (LinearLayout)findViewById(R.id.LayoutHuawei);
        if (LLHuawei.getVisibility() == View.GONE  && div==5 && !isHoVotatoApp) {
            LinearLayout ll = (LinearLayout)findViewById(R.id.LayoutVota); ll.setVisibility(LinearLayout.VISIBLE);
        }

        // Settings use request code 1, which onActivityResult treats as the cue to reload
        // settings.
        ImageView BUTT = (ImageView)findViewById(R.id.imageViewSetting);
        BUTT.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The three navigation buttons share this pacing; counting starts only after more
                // than 10 launches.
                if (ValEsecuzioni>10){
                    if (alternanzaInterstiziale>=alternanzaInterstiziale_default){
                        alternanzaInterstiziale = 0;
                        VisualizzaInterstiziale();
                    }
                    else alternanzaInterstiziale++;
                }

                Intent intent = new Intent(getBaseContext(), impostazioni.class);
                startActivityForResult(intent, 1);
            }
        });

        ImageView BUTT_Scatta = (ImageView)findViewById(R.id.ImageViewScattaFoto);
        BUTT_Scatta.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (ValEsecuzioni>10) {
                    if (alternanzaInterstiziale >= alternanzaInterstiziale_default) {
                        alternanzaInterstiziale = 0;
                        VisualizzaInterstiziale();
                    } else alternanzaInterstiziale++;
                }

                // A photo needs an altitude. Without one, the dialog offers the location settings
                // when neither GPS nor pressure mode can supply it, and otherwise only asks the
                // user to wait.
                isInternetOK = isNetworkAvailable();
                if (isAltitudineOK) ScattaFoto();
                else if (!isAltitudineOK) {
                    if (!isGPSEnabled && !isUtilizzaPressione) MessageDomanda(getResources().getString(R.string.app_name), getResources().getString(R.string.GpsAlert),0,true);
                    else MessageDomanda(getResources().getString(R.string.app_name),  getResources().getString(R.string.PrimaDiScattoAttendereDati),0,false);
                }
            }
        });

        ImageView Butt_grafico = (ImageView)findViewById(R.id.ImageViewGrafico);
        Butt_grafico.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (ValEsecuzioni>10){
                    if (alternanzaInterstiziale>=alternanzaInterstiziale_default){
                        alternanzaInterstiziale = 0;
                        VisualizzaInterstiziale();
                    }
                    else alternanzaInterstiziale++;
                }

                Intent intent = new Intent(getBaseContext(), andamento.class);
                startActivity(intent);
            }
        });

        // Clearing the maximum stores 0; RuotaMax then turns the max needle to -1 degrees, because
        // angles under 150 lose 1.
        ImageView BUTT_AzzeraMassimo = (ImageView)findViewById(R.id.imageViewResetMax);
        BUTT_AzzeraMassimo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SalvaImpostazioniFloat("AltitudineMAX",0); altitudine_max = 0;
                RuotaMax(altitudine_max);
            }
        });

        // While the MappaOsm coordinates are still -1 the button just shows the off icon.
        // Otherwise the map needs storage permission, and isOpenMap tells the grant handler to
        // open the map instead of the camera.
        ImageView BUTT_Mappa = (ImageView)findViewById(R.id.imgClickMap);
        BUTT_Mappa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (MappaOsm.latitudineMap==-1 && MappaOsm.longitudineMap==-1) BUTT_Mappa.setImageResource(R.drawable.mappa_off);
                else {
                    if (ActivityCompat.checkSelfPermission(contesto, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        isOpenMap=true;
                        ActivityCompat.requestPermissions((Activity) contesto, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},WRITE_EXTERNAL_STORAGE);
                    } else {
                        Intent intent = new Intent(getBaseContext(), MappaOsm.class);
                        startActivity(intent);
                    }
                }
            }
        });

        // Marks the app as rated so the banner no longer appears, then opens the store listing,
        // using the free variant's package id when isFree is true.
        TextView tw_vota = (TextView)findViewById(R.id.TWVotaOra);
        tw_vota.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SalvaImpostazioni("isHoVotatoApp","OK");
                String url = "https://play.google.com/store/apps/details?id=com.jalranor.altimetro&reviewId=0";
                if (isFree) url = "https://play.google.com/store/apps/details?id=com.jalranor.altimetrofree&reviewId=0";
                Uri uriUrl = Uri.parse(url);
                Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
                startActivity(launchBrowser);
            }
        });

        // Hides the rating banner for this session only; nothing is stored, so it can return on a
        // later launch.
        TextView PiuTardi = (TextView)findViewById(R.id.TWPiuTardi);
        PiuTardi.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                LinearLayout ll = (LinearLayout)findViewById(R.id.LayoutVota);
                ll.setVisibility(LinearLayout.GONE);
            }
        });

        // Opens the system protect screen, hides the banner and stores "OK" under the key that
        // InizializzaEventi checks, so the prompt is not shown again.
        TextView ProteggiApp = (TextView)findViewById(R.id.TWProteggiaApp);
        ProteggiApp.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                huaweiProtectedApps();
                LinearLayout ll = (LinearLayout)findViewById(R.id.LayoutHuawei);
                ll.setVisibility(LinearLayout.GONE);
                SalvaImpostazioni("huawei","OK");
            }
        });

        // Hides the prompt without storing anything, so it returns on the next launch.
        TextView NonOra = (TextView)findViewById(R.id.TWNonAdesso);
        NonOra.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                LinearLayout ll = (LinearLayout)findViewById(R.id.LayoutHuawei);
                ll.setVisibility(LinearLayout.GONE);
            }
        });

    }

    /**
     * Permissions are checked one at a time, storage first and then camera; each grant re-enters
     * ScattaFoto through onRequestPermissionsResult, so with both missing the user sees two
     * prompts. Next, an empty MediaStore image entry is created for the camera to write into, and
     * the intent starts only if some app resolves it.
     */
    public void ScattaFoto(){
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions((Activity) contesto, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},WRITE_EXTERNAL_STORAGE);
        } else if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions((Activity) contesto, new String[]{Manifest.permission.CAMERA},CAMERA);
        } else {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.TITLE, "ImgTempWO");
            values.put(MediaStore.Images.Media.DESCRIPTION, "image");
            imageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[] , int[] grantResults) {
        // Each case reads only grantResults[0], because every request here asks for a single
        // permission.
        switch (requestCode) {
            case WRITE_EXTERNAL_STORAGE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    if(isOpenMap){
                        isOpenMap=false;
                        Intent intent = new Intent(getBaseContext(), MappaOsm.class);
                        startActivity(intent);
                    }
                    else   ScattaFoto();
                // A refused request leaves no map pending for a later photo request.
                isOpenMap=false;
                break;

            case CAMERA:
                // A camera grant re-enters ScattaFoto, which checks both permissions again.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    ScattaFoto();
                break;

            case ACCESS_FINE_LOCATION:
                // setupGps only asked for the permission; with it granted, it starts the updates.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    setupGps();
                break;

            default: break;
        }
    }

    /**
     * Request 1 (settings) is handled whatever the result code: settings reload, the GPS interval
     * becomes 60000 ms with power saving or 1000 ms otherwise, and the max needle is redrawn in
     * the possibly changed unit.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            InizializzaValori();
            if (isRisparmioEnergia)  ImpostaFrequenzaAggiornamentoGPS(60000);
            else ImpostaFrequenzaAggiornamentoGPS(1000);
            RuotaMax(altitudine_max);
        }
        if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == RESULT_OK) {
            // Start cropping of the captured image; a cancelled camera stops here.
            CropImage.activity(imageUri).setGuidelines(CropImageView.Guidelines.ON)
                    .setAspectRatio(100,100)
                    .start(this);
        }
        // The crop result carries the cropped Uri, which reaches instantfoto through its static
        // field; a crop error shows the exception text, and a cancelled crop does nothing.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                instantfoto.fotoUri = result.getUri();
                Intent intent = new Intent(getBaseContext(), instantfoto.class);
                startActivityForResult(intent, 2);
            }
            else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Exception error = result.getError();
                Message(getResources().getString(R.string.app_name), error.toString());
            }
        }

    }

    /**
     * Each flag is true only when its stored string is exactly "OK"; a missing key reads as "" and
     * gives false. onCreate, onResume and the settings result all call this, so changes apply on
     * return.
     */
    public void InizializzaValori(){
        String UsaFeet = CaricaImpostazioni("UsaFeet");
        if (UsaFeet.equals("OK")) isInFeet = true;
        else isInFeet = false;

        String SempreAttivoLetto = CaricaImpostazioni("SempreAttivo");
        if (SempreAttivoLetto.equals("OK")) SempreAttivo = true;
        else SempreAttivo = false;

        String RisparmioEnergiaLetto = CaricaImpostazioni("RisparmioEnergia");
        if (RisparmioEnergiaLetto.equals("OK")) isRisparmioEnergia = true;
        else isRisparmioEnergia = false;

        String AcquisizioneVeloceLetta = CaricaImpostazioni("AcquisizioneVeloce");
        if (AcquisizioneVeloceLetta.equals("OK")) isAcquisizioneVeloce = true;
        else isAcquisizioneVeloce = false;

        String isHoVotatoAppLetta = CaricaImpostazioni("isHoVotatoApp");
        if (isHoVotatoAppLetta.equals("OK")) isHoVotatoApp = true;
        else isHoVotatoApp = false;

        String SalvaAuto = CaricaImpostazioni("SalvataggioAutomaticoFoto");
        if (SalvaAuto.equals("OK")) isAutomaticSave = true;
        else isAutomaticSave = false;

        String UtilizzaPressioneString = CaricaImpostazioni("UtilizzaPressione");
        if (UtilizzaPressioneString.equals("OK")) isUtilizzaPressione = true;
        else isUtilizzaPressione = false;

        String isUtilizzaAltitudineInMappaString = CaricaImpostazioni("UtilizzaAltitudineInMappa");
        if (isUtilizzaAltitudineInMappaString.equals("OK")) isUtilizzaAltitudineInMappa = true;
        else isUtilizzaAltitudineInMappa = false;

        // The max label and needle are set only for a positive stored maximum; 0 or a missing key
        // leaves them as they are.
        altitudine_max = CaricaImpostazioniFloat("AltitudineMAX");
        if (altitudine_max>0) {
            TextView labMax = (TextView )findViewById(R.id.TextViewMaxLab);
            if (isInFeet) labMax.setText(String.format("max:%.0f ft", Uty.ConvertiMetriInFeet(altitudine_max)));
            else labMax.setText(String.format("max:%.0f m", altitudine_max));
            RuotaMax(altitudine_max);
        }

        ValCalibrazione = CaricaImpostazioniFloat("ValoreCalibrazione");

    }

    /**
     * Changes the locale on the app's shared Configuration and applies it with
     * updateConfiguration, so later resource lookups use the new language; AggiornaSpie calls this
     * with "en" when ForzaInglese is set.
     */
    public void ImpostaLingua(String lingua){
            Resources res = contesto.getResources();
            DisplayMetrics dm = res.getDisplayMetrics();
            Configuration conf = res.getConfiguration();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                conf.setLocale(new Locale(lingua.toLowerCase()));
                createConfigurationContext(conf);
            } else
                conf.locale = new Locale(lingua);

        res.updateConfiguration(conf, dm);
    }

    /**
     * Every size derives from the screen width. On a 1080 px screen: main and max needles 830 px
     * square (they share lp), pressure needle 600 px, cloud 145x113 at left 287 and top 225, sun
     * 93x138 at left 201 and top 345.
     */
    public void InizializzaGrafica(){
        int width =  getWidthScreen();
        int width_lancetta = (int)(width/1.3f);
        int width_lancetta_pressione = (int)(width/1.8f);

        ImageView imgLancetta = (ImageView)findViewById(R.id.imageViewLancetta);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width_lancetta, width_lancetta);
        lp.addRule(RelativeLayout.CENTER_VERTICAL); lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        imgLancetta.setLayoutParams(lp);

        ImageView imgLancettaMax = (ImageView)findViewById(R.id.ImageViewLancettaMax);
        imgLancettaMax.setLayoutParams(lp);

        ImageView imgLancettaPressione = (ImageView)findViewById(R.id.imgLancettaPressione);
        RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(width_lancetta_pressione, width_lancetta_pressione);
        lp1.addRule(RelativeLayout.CENTER_VERTICAL); lp1.addRule(RelativeLayout.CENTER_HORIZONTAL);
        imgLancettaPressione.setLayoutParams(lp1);

        ImageView imgNuvolaSpenta = (ImageView)findViewById(R.id.imgNuvolaSpenta);
        RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams((int)(width  / 7.407f), (int)(width  / 9.5238f));
        lp2.setMargins((int)(width  / 3.75589f),(int) (width  / 4.7904f), 0, 0); // left, top, right, bottom
        imgNuvolaSpenta.setLayoutParams(lp2);

        ImageView imgSoleSpento = (ImageView)findViewById(R.id.imgSoleSpento);
        RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams((int)(width  / 11.538f), (int)(width  / 7.7922f));
        lp3.setMargins((int)(width  / 5.3691f),(int)(width  / 3.125f), 0, 0); // left, top, right, bottom
        imgSoleSpento.setLayoutParams(lp3);
    }

    /*WIDGETS*/
    public void AvviaWidget(Context contesto)
    {
        // Repeating wake-up alarm to AlarmManagerBroadcastReceiver, starting now: every 5000 ms,
        // or every 50000 ms with power saving on.
        AlarmManager am = (AlarmManager) contesto.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(contesto, AlarmManagerBroadcastReceiver.class);
        PendingIntent pi = PendingIntent.getBroadcast(contesto, 0, intent, 0);
        int v = 1;
        boolean isRisparmiEnergia =  CaricaImpostazioni("RisparmioEnergia").equals("OK");
        if (isRisparmiEnergia) v = 10;
        am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), v * 5000, pi);
    }

    /**
     * The barometer counts as present only if a default pressure sensor exists and its name is
     * longer than 3 characters; onResume and AggiornaSpie register the listener itself.
     */
    public void AvviaSensore(){
        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        mPressione = mSensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE);
        if (mPressione!=null) {
            if( mPressione.getName().length()>3) {
            isPressioneSensoreEnabled = true;
            }
            else isPressioneSensoreEnabled = false;
        }
        else  isPressioneSensoreEnabled = false;
    }

    /**
     * Returning clears the interstitial flag, so ads and the timed countdown resume, and settings
     * are reloaded in case another screen changed them.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (isPressioneSensoreEnabled) mSensorManager.registerListener(this, mPressione, SensorManager.SENSOR_DELAY_NORMAL);
        isInterstizialeOnDisplay = false;
        if (EscidaApp){
            finish();
            System.exit(0);
        }
        InizializzaValori();
    }

    /**
     * Enables AlarmManagerBroadcastReceiver as a component without killing the app
     * (DONT_KILL_APP), then stops barometer updates.
     */
    @Override
    protected void onPause() {
        super.onPause();
        ComponentName component = new ComponentName(this, AlarmManagerBroadcastReceiver.class);
        getPackageManager().setComponentEnabledSetting(component, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        mSensorManager.unregisterListener(this);
    }

    /**
     * The timer, the barometer listener that it registers again and the GPS updates go on while the
     * screen is in the background, for the history; they end with the screen.
     */
    @Override
    protected void onDestroy() {
        timer.cancel();
        mSensorManager.unregisterListener(this);
        CloseGps();
        super.onDestroy();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {    }

    /**
     * The displayed pressure is based on the forecast pressure: when Uty's offset is non-zero it
     * is the sensor value plus the offset, otherwise the forecast itself. For example, forecast
     * 1015, offset 6 and sensor 1008 show 1014.0 hPa, or 760.5 labelled mmHg in feet mode.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        if (Sensor.TYPE_PRESSURE == event.sensor.getType()) {

            isPressioneSensoreEnabled = true;
            pressure_value = event.values[0];
            double press = Uty.ConvertToDouble(Uty.Pressione_Forecast);

            if (press>0) {
                if (Uty.differenza_di_pressione != 0) {
                    press = pressure_value + Uty.differenza_di_pressione;
                }
                TextView labPressione = (TextView) findViewById(R.id.TextViewPressione);
                if (isInFeet) {
                    double pressT = press / 1.3333f;
                    labPressione.setText(String.format("%.1f mmHg ", pressT));
                } else {
                    labPressione.setText(String.format("%.1f hPa ", press));
                }

                // After a reading with a forecast available, the listener is removed and
                // AggiornaSpie registers it again every 11 ticks; without a forecast it stays
                // registered and keeps updating pressure_value.
                mSensorManager.unregisterListener(this);
                RuotaPressione(press);
            }
        }
        else {
            isPressioneSensoreEnabled = false;
        }
    }
    /*GPS*/
    void setupGps(){
        // With neither location permission granted, only the request is made. Otherwise updates
        // start at 1000 ms and 15 m, the GPS state is recorded and the last known position seeds
        // latitudine, and power saving re-requests at 60000 ms, replacing the earlier request for
        // the same listener. Any exception shows the GPS alert in an info dialog.
        try {
            locationListener = new MyLocationListener();
            lm = (LocationManager)getSystemService(LOCATION_SERVICE);
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions((Activity) contesto, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},ACCESS_FINE_LOCATION);
            }
            else {
                lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 15, locationListener);
                isGPSEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
                PrelevaPosizioneDaAGps();
                if (isRisparmioEnergia) ImpostaFrequenzaAggiornamentoGPS(60000);
                // With GPS off and pressure mode off, no altitude source exists, so the dialog
                // offers the location settings (tipo 0).
                if (!isGPSEnabled && !isUtilizzaPressione) MessageDomanda(getResources().getString(R.string.app_name), getResources().getString(R.string.GpsAlert),0,true);
            }
        }
        catch(Exception e)  {
            Message(getResources().getString(R.string.Informazionidispositivo), getResources().getString(R.string.GpsAlert) );
        }
    }

    /**
     * A second call finds lm null and its exception is swallowed, so onDestroy and onKeyDown can
     * both call this.
     */
    public void CloseGps(){
        try{
            lm.removeUpdates(locationListener); lm = null;
        }
        catch(Exception e)  {}
    }

    /**
     * The argument is used as the minimum time in milliseconds (callers pass 60000 or 1000), with
     * a 15 m minimum distance; it uses lm as set by setupGps.
     */
    public void ImpostaFrequenzaAggiornamentoGPS(long secondi){
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions((Activity) contesto, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},ACCESS_FINE_LOCATION);
        }
        else {
            lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, secondi, 15, locationListener);
        }
    }

    public void GetAltitudineDaPressione(){

    }

    /**
     * Asks for permission only when the network provider is on. Otherwise it reads that provider's
     * last known location and keeps the weather coordinates only when the longitude is non-zero;
     * any exception leaves them at -1.
     */
    public void GetLocationFromNetwork(){
       try {
           LocationManager lm_N = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
           boolean network_enabled = lm_N.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
           if (network_enabled && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
               ActivityCompat.requestPermissions((Activity) contesto, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},ACCESS_FINE_LOCATION);
           }
           else {
               Location net_loc = lm_N.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
               if (net_loc.getLongitude() != 0) {
                   longitudine_perMeteo = net_loc.getLongitude();
                   latitudine_perMeteo = net_loc.getLatitude();
               }
           }
        }
        catch(Exception e)  {}
   }

    /**
     * Takes the best provider for empty criteria, enabled or not; no last location gives -1, -1. A
     * found position moves PrimaPosizioneAcquisita from 0 to 1, which makes the next AggiornaSpie
     * tick call ThreadScaricamentoMeteo.
     */
    public void PrelevaPosizioneDaAGps(){
        Location location;
        Criteria criteria = new Criteria();
        String bestProvider = lm.getBestProvider(criteria, false);
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions((Activity) contesto, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},ACCESS_FINE_LOCATION);
        }
        else {
            location = lm.getLastKnownLocation(bestProvider);
            try {
                latitudine = location.getLatitude();
                longitudine = location.getLongitude(); // Getting longitude
                if (PrimaPosizioneAcquisita == 0) PrimaPosizioneAcquisita = 1;
            }
            catch (NullPointerException e) {latitudine=-1.0; longitudine=-1;}
        }
    }

    /*TIMER*/

    Timer timer; Timer animazione_altitudine;

    /**
     * Runs on the Timer's own thread, first at once and then every seconds*1000 ms; the task only
     * posts messages and updates static fields.
     */
    public void AvviaTimer(int seconds){
        timer = new Timer(); timer.schedule(new RemindTask(), 0, seconds * 1000 );
    }

    /**
     * In GPS mode it counts seconds without a fix. With map altitude enabled, the network up and a
     * positive map altitude that differs from altitudine, it copies that value plus calibration
     * and posts a needle update.
     */
    class RemindTask extends TimerTask {
        @Override
        public void run() {
            aggiornaSpieHandler.sendMessage(aggiornaSpieHandler.obtainMessage());
            if (!isUtilizzaPressione) {secondiSenzaCambioLocation++;
                if (isUtilizzaAltitudineInMappa && isInternetOK && Uty.Altitudine_GoogleMap>0 && Uty.Altitudine_GoogleMap!=altitudine) {
                    altitudine = Uty.Altitudine_GoogleMap;
                    altitudine += MainActivity.ValCalibrazione;
                    instantfoto.altitudine = altitudine;
                    ruotaHandler.sendMessage(ruotaHandler.obtainMessage());
                }
            }
        }
    }

    class RemindTaskAnimazioneAltitudine extends TimerTask {
        @Override
        public void run() {
            aggiornaAnimazioneAltitudineHandler.sendMessage(aggiornaAnimazioneAltitudineHandler.obtainMessage());
        }
    }

    class MyLocationListener implements LocationListener
    {
        /**
         * A fix counts as good at 25 m accuracy or better, or 250 m in fast acquisition; a 40 m
         * fix is ignored normally but accepted in fast mode. Good fixes update the position
         * whatever the altitude source.
         */
        @Override public void onLocationChanged(Location location) {
            secondiSenzaCambioLocation=0;
            accuratezza = location.getAccuracy();


            int valrif = 25;
            if (isAcquisizioneVeloce) valrif = 250;
            if (accuratezza<=valrif)
            {
                if (!isUtilizzaPressione) {
                    isAltitudineOK = true; isInternetOK = isNetworkAvailable();
                    // With map altitude on and a network, a positive map altitude wins, then the
                    // forecast altitude if its string is non-empty, else altitudine keeps its
                    // previous value; without a network, GPS altitude is used.
                    if (isUtilizzaAltitudineInMappa && isInternetOK) {
                        if (Uty.Altitudine_GoogleMap > 0) {
                            altitudine = Uty.Altitudine_GoogleMap;
                            altitudine_reale = altitudine;
                        } else if (Uty.Altitudine_Forecast.length() > 0) {
                            altitudine = Uty.ConvertToDouble(Uty.Altitudine_Forecast);
                            altitudine_reale = altitudine;
                        }
                    } else {
                        altitudine = location.getAltitude(); altitudine -= correzione;
                        altitudine_reale = altitudine;
                    }

                    // A value still at the -10000 sentinel means no source has given one yet, so
                    // calibration is not added and nothing is drawn.
                    if (altitudine > -10000) {
                        altitudine += MainActivity.ValCalibrazione;
                        instantfoto.altitudine=altitudine;
                        Ruota(altitudine);
                    }
                }

                latitudine = location.getLatitude(); longitudine = location.getLongitude(); // Getting longitude
                if (PrimaPosizioneAcquisita == 0) PrimaPosizioneAcquisita=1;
                MappaOsm.latitudineMap = latitudine; MappaOsm.longitudineMap = longitudine;

                // Stores the position through Uty.ComponiDatiPosizione, which AggiornaSpie reads
                // back as three '#'-separated parts with a minute stamp last. Then it calls
                // ThreadScaricamentoCitta, and in map mode also ThreadScaricamentoMeteo.
                SalvaImpostazioni("UltimaPosizione", Uty.ComponiDatiPosizione(latitudine + "", longitudine + ""));
                Uty.ThreadScaricamentoCitta(latitudine + "", longitudine + "");
                if (isUtilizzaAltitudineInMappa) {
                    Uty.ThreadScaricamentoMeteo(latitudine + "", longitudine + "");
                }
                ambientechiuso = 0;
            }

            // This test is independent of the one above: in fast acquisition a 180 m fix passes
            // both, so ambientechiuso is reset and then set to 1.
            if (accuratezza > 100) {
                if (!isUtilizzaPressione) ambientechiuso++;
                latitudine_perMeteo = location.getLatitude(); longitudine_perMeteo = location.getLongitude(); // Getting longitude
            }

        }
        @Override public void onStatusChanged(String s, int i, Bundle bundle) { }
        @Override public void onProviderEnabled(String s) { }
        @Override public void onProviderDisabled(String s) { }
    }

    /**
     * Counts the label one metre per tick over the given seconds; 7 s from 100 m to 240 m gives
     * diff 140 and a period of 50 ms. Counting continues from val_altitudine_temp, the last number
     * shown, which is 0 before the first animation.
     */
    public void AvviaTimerAnimazioneAltitudine(int seconds, int altitudine, int old_altitudine){
        AnimazioneAltitudineON = true;
        if (altitudine>old_altitudine) val_altitudine_temp_inc = 1; else val_altitudine_temp_inc=-1;
        animazione_altitudine = new Timer(); int period = 0;
        int diff =  Math.abs(altitudine - (int)altitudine_old);
        if (diff!=0) {
            period = seconds*1000/diff;
            if (period<1) period = 1;
            animazione_altitudine.schedule(new RemindTaskAnimazioneAltitudine(), 0, period );
        }

    }

    /**
     * Stops once the count passes the current altitudine and then shows that value exactly; rising
     * toward 240, the step to 241 cancels the timer and prints 240. The map icon is refreshed on
     * every step as well.
     */
    public void aggiornaAnimazioneAltitudine(){
        val_altitudine_temp+=val_altitudine_temp_inc;
        TextView labAltitudine = (TextView ) findViewById(R.id.textViewAltitudine);
        if (isInFeet) labAltitudine.setText(String.format("%.0f ft", Uty.ConvertiMetriInFeet(val_altitudine_temp))); else labAltitudine.setText(String.format("%.0f m", val_altitudine_temp));

        if (val_altitudine_temp_inc==1 && (val_altitudine_temp>altitudine)){
                animazione_altitudine.cancel(); AnimazioneAltitudineON = false;
                if (isInFeet) labAltitudine.setText(String.format("%.0f ft", Uty.ConvertiMetriInFeet((float)altitudine))); else labAltitudine.setText(String.format("%.0f m", altitudine));
            }
            else if (val_altitudine_temp_inc==-1 && (val_altitudine_temp<altitudine)){
                animazione_altitudine.cancel(); AnimazioneAltitudineON = false;
                if (isInFeet) labAltitudine.setText(String.format("%.0f ft", Uty.ConvertiMetriInFeet((float)altitudine))); else labAltitudine.setText(String.format("%.0f m", altitudine));
            }

        ImageView BUTT_Mappa = (ImageView)findViewById(R.id.imgClickMap);
        if (MappaOsm.longitudineMap==-1 || MappaOsm.latitudineMap==-1) BUTT_Mappa.setImageResource(R.drawable.mappa_off); else BUTT_Mappa.setImageResource(R.drawable.mappa);
    }

    /*GRAFICA - TIMER*/

    public void getDensity(){

        // Stores the density ratio and the width in pixels as RatioDensity and RatioWidth; unita
        // is dpi over 120, so 320 dpi gives 2.67.
        DisplayMetrics metrics = getResources().getDisplayMetrics();

        densitydpi = metrics.densityDpi;
        float d = metrics.density;
        SalvaImpostazioniFloat("RatioDensity",d);
        SalvaImpostazioniFloat("RatioWidth",metrics.widthPixels);

        unita = densitydpi/120d;

    }

    //dimensione dello schermo
    private int getWidthScreen()
    {
        // Width in pixels of the default display, the basis for all dial and bar layout.
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();   //NOSONAR
        int screenWidth=display.getWidth();  //NOSONAR
        return(screenWidth);
    }

    /**
     * contasecondi counts ticks since the last interstitial, and contasecondi_updateSensPressione
     * counts toward re-registering the barometer; interstizialeCaricato blocks another timed
     * interstitial until more than 100 ticks pass.
     */
    int contasecondi = 0; int contasecondi_updateSensPressione = 0; boolean interstizialeCaricato = false;
    /**
     * Starts at 890 so the first periodic ThreadScaricamentoMeteo check fires on the 11th tick;
     * after a call, 900 ticks (about 15 minutes) pass before the next.
     */
    int contasecondi_ScaricaMeteoWeb = 890;

    /**
     * Minute stamp of the stored pressure, read from "UltimaPressione"; values over 500 make the
     * signal bar show the pressure data's age.
     */
    long minutiValidita = 0;
    /**
     * Blink counters: lampeggio_tutteedue runs while no position is known, and lampeggio_tempo
     * with lampeggiati drives the trend blink.
     */
    int lampeggio_tutteedue = 0; int lampeggio_tempo = 0; int lampeggiati = 0;




    /**
     * Runs once per second on the main thread through RemindTask, in this order: language, ads,
     * screen-on flag, calibration, weather icons and pressure altitude, ThreadScaricamentoMeteo,
     * signal bar, notice, sensor refresh, forecast labels, dial face, map icon and needle skin.
     * The ThreadScaricamentoMeteo step can return early, which skips everything after it for that
     * tick.
     */
    public void AggiornaSpie(){
        String lingua_corrente = contesto.getResources().getString(R.string.locale);
        String ForzaInglese = CaricaImpostazioni("ForzaInglese");
        if (ForzaInglese.equals("OK")  && !lingua_corrente.equals("en")) {
            ImpostaLingua("en");
        }

        // With tempo_Interstiziale at 60, an ad shows on the tick where contasecondi passes 60;
        // the delay then becomes 300 and a new ad starts loading.
        if (contasecondi>100 && interstizialeCaricato) {interstizialeCaricato = false;}
        if (isInterstizialeOnDisplay) contasecondi = 0;
        if (isFree && interstitial.isLoaded() && !interstizialeCaricato && contasecondi>tempo_Interstiziale ) { displayInterstitial();
            interstizialeCaricato = true; tempo_Interstiziale = 300; contasecondi = 0; CaricaInterstiziale();  }


        // Keep-screen-on follows SempreAttivo on every tick, so a settings change applies within a
        // second.
        if (SempreAttivo) getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); else getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        ImageView nuvola = (ImageView)findViewById(R.id.imgNuvolaSpenta); ImageView sole = (ImageView)findViewById(R.id.imgSoleSpento);

        if (aggiornaCalibrazione) {
            aggiornaCalibrazione = false;
            ValCalibrazione = CaricaImpostazioniFloat("ValoreCalibrazione");
        }

        //CENTRALINA METEO
        if (pressure_value>0.0){
            // Before any position, both icons toggle on every tick for 40 ticks and end visible.
            if (PrimaPosizioneAcquisita==0) {
                if (lampeggio_tutteedue<40){
                    lampeggio_tutteedue++; int t = lampeggio_tutteedue%2;
                    if (t == 0) {sole.setVisibility(View.VISIBLE); nuvola.setVisibility(View.VISIBLE);  }
                    else {sole.setVisibility(View.INVISIBLE); nuvola.setVisibility(View.INVISIBLE);  }
                }
            }
            else {
                // A trend of 0 shows both icons, 1 the cloud only and -1 the sun only. The single
                // icon alternates with both icons on every tick; after 10 alternations
                // lampeggio_tempo climbs to 20 and the single icon stays.
                int tempo = Uty.AnalizzaDatiMeteoTendenza();
                if (lampeggio_tempo<20) lampeggio_tempo++;
                if ( tempo==0 || lampeggio_tempo==1){ sole.setVisibility(View.VISIBLE); nuvola.setVisibility(View.VISIBLE);}
                else if (tempo==1 && lampeggio_tempo==2){ nuvola.setVisibility(View.VISIBLE); sole.setVisibility(View.INVISIBLE); lampeggiati++; if (lampeggiati<=10) lampeggio_tempo = 0;}
                else if (tempo==-1 && lampeggio_tempo==2){ nuvola.setVisibility(View.INVISIBLE); sole.setVisibility(View.VISIBLE); lampeggiati++; if (lampeggiati<=10) lampeggio_tempo = 0;}
            }

            // Pressure altitude is recomputed on tick 0 and again once tanim passes 20; Ruota sets
            // tanim to 1 after a jump over 5 degrees, so the next 20 ticks skip recomputation.
            if (isUtilizzaPressione){
                double val = 0;
                if (tanim==0 || tanim>20) {
                    val = Uty.getPressioneMeteo();
                    // A fresh value from Uty.getPressioneMeteo above 500 is stored with
                    // Uty.ComponiDatoPressione and becomes val = 1013.25 - value. Otherwise the
                    // stored "UltimaPressione" (two '#' parts: pressure and minute stamp) is used,
                    // and without it val is 0.
                    if (val>500 && Uty.DatiMeteoFreschi) {
                        SalvaImpostazioni("UltimaPressione",Uty.ComponiDatoPressione(val+""));
                        val = 1013.25f - val;
                        Uty.differenza_di_pressione = Uty.ConvertToDouble(Uty.Pressione_Forecast) - pressure_value;
                        Uty.DatiMeteoFreschi = false;
                    }
                    else {
                        String pMem = CaricaImpostazioni("UltimaPressione");
                        if (pMem != null && pMem.length() > 3) {
                            String[] elem = pMem.split("#");
                            if (elem.length == 2) {
                                val = 1013.25f - Uty.ConvertToDouble(elem[0]);
                                minutiValidita = Uty.ConvertToLong(elem[1]);
                            }
                        }
                        else val = 0;
                    }

                    // With val = 1013.25 - G this reduces to (G - sensor) * 8.4545: G 1020 and
                    // sensor 1000 give about 169.09 m, while val 0 with sensor 1000 gives about
                    // 112.02 m.
                    double p = pressure_value + val;  altitudine =  (1013.25 - p) * 8.4545f;
                    altitudine_reale = altitudine;

                    altitudine += MainActivity.ValCalibrazione;
                    instantfoto.altitudine=altitudine;
                    Ruota(altitudine);
                    isAltitudineOK = true;
                }
                tanim++;
            }
            else {
                // In GPS mode only the display offset is refreshed from fresh data.
                if (Uty.getPressioneMeteo()>500 && Uty.DatiMeteoFreschi) {
                    Uty.differenza_di_pressione = Uty.ConvertToDouble(Uty.Pressione_Forecast) - pressure_value;
                    Uty.DatiMeteoFreschi = false;
                }
            }
        }

        // Runs when the 900-tick counter is due, or on the first tick after a position appears (1
        // becomes 2). With no live position, a stored one is used only if it is under 360 minutes
        // old; stamped at 1000 with now at 1300 gives 300, which passes.
        if (contasecondi_ScaricaMeteoWeb==900 || PrimaPosizioneAcquisita==1){
            PrimaPosizioneAcquisita = 2;
            if (latitudine==-1 && longitudine == -1) {
                String datiMem = CaricaImpostazioni("UltimaPosizione");
                if (datiMem != null && datiMem.length() > 3) {
                    String[] elem = datiMem.split("#");
                    if (elem.length == 3) {
                         long mValidita =  Uty.ConvertToLong(elem[2]); //minuti
                        if (Uty.ConvertToLong(Uty.getTimeTotaleMinuti())-mValidita < 360){ //ulitma posizione memorizza solo la posizione che ha 6 ore.
                            latitudine = Uty.ConvertToDouble(elem[0]);  longitudine = Uty.ConvertToDouble(elem[1]);
                        }
                    }
                }
            }

            // Live coordinates come first, then the weather coordinates; with neither, the counter
            // is set to 860 so the check repeats 41 ticks later, and the return skips the rest of
            // this tick.
            if (latitudine != -1 && longitudine != -1)
                Uty.ThreadScaricamentoMeteo(latitudine + "", longitudine + "");
            else if (latitudine_perMeteo != -1 && longitudine_perMeteo != -1)
                Uty.ThreadScaricamentoMeteo(latitudine_perMeteo + "", longitudine_perMeteo + "");
            else {contasecondi_ScaricaMeteoWeb = 860;return;}
            contasecondi_ScaricaMeteoWeb = 0;


        }
        contasecondi_ScaricaMeteoWeb++;

        //SEGNALE
        ImageView imgsegnale = (ImageView)findViewById(R.id.imgSegnale);
        // Bar geometry from the screen width, e.g. for 1080 px: bar 360 wide, weakest left margin
        // min 600, strongest max 315, tacca 46, so min - 2*tacca is 508.
        int w = getWidthScreen();
        int lunghezzaBarraTotale = w/3;
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(w/3 , (int)(w/2.8888f/3));
        int centro = w/2 - lunghezzaBarraTotale/2;
        int min = centro + (int)(lunghezzaBarraTotale/1.5f);
        int max = centro - (int)(lunghezzaBarraTotale/8.0f);
        int tacca = (int)(lunghezzaBarraTotale/7.8f);
        int l;
        double margine;
        // With no accuracy yet and GPS on, the bar blinks between 600 and 508; otherwise it sits
        // at 600.
        if (accuratezza==-1) {
            if (isGPSEnabled) {
                if (acceso) { acceso = false; margine = min;} else { acceso = true; margine = min-tacca*2; }
            }
            else margine = min;
        }
        else {
            // Accuracy maps linearly onto the margin: 20 m gives fat 80 and rm 193, so elem is 38
            // and the margin 353; 100 m or worse gives 508.
            int fat = (int)accuratezza;
            fat = 100 - fat;
            if (fat>100) fat = 100; if (fat<0) fat=0;
            int rm = min-tacca*2 - max; double d = fat/100f;int elem = (int) (rm*(1-d)); margine = max + elem;
        }
        // In pressure mode the bar shows the stored pressure's age: under 30 minutes it is
        // strongest, then it moves fatt_inc pixels per minute, capped at 120 minutes. At 1080 px
        // fatt_inc is 1, so 150 minutes or more gives 435; without a stamp it sits at 508.
        if (isUtilizzaPressione)
        {
            if (minutiValidita>500) {
                long diff = Uty.ConvertToLong(Uty.getTimeTotaleMinuti())-minutiValidita;
                if(diff<30) {margine = max; }
                else {
                    diff = diff - 30;  //attendo 30 minuti
                    int rm = min - tacca*2 - max;
                    int fatt_inc = (int) (rm/120.0f);
                    if (diff>120) diff = 120;
                    margine = max + fatt_inc*diff;
                }
            }
            else { margine = min - tacca*2;  }
        }
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        l = (int)margine;
        // The right margin keeps the bar at w/3 wide whatever the left margin is.
        int r = w - lunghezzaBarraTotale - l;
        lp.setMargins( l, 0, r , 0); // left, top, right, bottom
        imgsegnale.setLayoutParams(lp);

        TextView labNotif = (TextView ) findViewById(R.id.textViewNotifica);
        // The notice shows after more than 3 poor fixes or more than 20 ticks without a location
        // callback.
        if (ambientechiuso>3 || secondiSenzaCambioLocation>20) labNotif.setText(getResources().getString(R.string.AmbienteChiuso)); else labNotif.setText("");


        //RAFFRESCA SENSORI
        contasecondi++;
        // onSensorChanged removes the barometer listener after a reading, so it is registered
        // again every 11th tick.
        contasecondi_updateSensPressione++;
        if (contasecondi_updateSensPressione>10) {
            if (isPressioneSensoreEnabled) mSensorManager.registerListener(this, mPressione, SensorManager.SENSOR_DELAY_NORMAL);
            contasecondi_updateSensPressione = 0;
        }

        //METEO
        if (Uty.Temperatura_Forecast!="") {
            // Feet mode converts the temperature to Fahrenheit, so 20 becomes 68.0 °F; otherwise
            // the forecast string is shown with "°c".
            TextView lab = (TextView ) findViewById(R.id.textViewMeteoGradi);
            if (isInFeet) {
                double valTemp = Uty.ConvertToDouble(Uty.Temperatura_Forecast);
                valTemp = 1.8f * valTemp + 32;
                lab.setText(String.format("%.1f °F", valTemp));
            } else lab.setText(Uty.Temperatura_Forecast + "°c");

            String umidita = getResources().getString(R.string.umidita); String nuvole = getResources().getString(R.string.nuvole);
            String dati_dettagli = Uty.Umidita_Forecast + "% " + umidita + "\n" + Uty.PercNuvolosita_Forecast + "% " + nuvole;
            TextView lab1 = (TextView ) findViewById(R.id.textViewMeteoDettagli);
            lab1.setText(dati_dettagli);

            ImageView img = (ImageView ) findViewById(R.id.imageViewMeteo);
                 // "Sun" and "Cloud" must match exactly, while "Rain" and "Snow" match as
                 // substrings; anything else gets the variable icon.
                 if (Uty.StatoMeteo_Forecast.equals("Sun")) img.setImageResource(R.drawable.meteo_sole);
            else if (Uty.StatoMeteo_Forecast.equals("Cloud")) img.setImageResource(R.drawable.meteo_nuvoloso);
            else if (Uty.StatoMeteo_Forecast.contains("Rain")) img.setImageResource(R.drawable.meteo_pioggia);
            else if (Uty.StatoMeteo_Forecast.contains("Snow")) img.setImageResource(R.drawable.meteo_neve);
            else img.setImageResource(R.drawable.meteo_variabile);

        }


        ImageView sfondo = (ImageView ) findViewById(R.id.imageViewBase);
        // Feet mode uses the feet dial and hides both weather icons, overriding what the blink
        // steps set earlier in this tick.
        if (isInFeet) {
            sfondo.setImageResource(R.drawable.base_feet);
            nuvola.setVisibility(View.INVISIBLE); sole.setVisibility(View.INVISIBLE);
        }
        else sfondo.setImageResource(R.drawable.basen);

        ImageView BUTT_Mappa = (ImageView)findViewById(R.id.imgClickMap);
        if (MappaOsm.longitudineMap==-1 || MappaOsm.latitudineMap==-1) {
            BUTT_Mappa.setImageResource(R.drawable.mappa_off);
        }
        else {
            BUTT_Mappa.setImageResource(R.drawable.mappa);
        }

        //SKIN SPORT
        String s_s = CaricaImpostazioni("SkinSport");
        // The needle image is reread from "SkinSport" on every tick.
        ImageView lancetta = (ImageView)findViewById(R.id.imageViewLancetta);
        if (s_s!=null && s_s.equals("OK")) lancetta.setImageResource(R.drawable.lancettaarancione); else lancetta.setImageResource(R.drawable.lancettaalternativa);
    }

    /*MESSAGGI*/
    public void Message(String titolo, String testo){
        // A single button that only dismisses the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(titolo); builder.setMessage(testo);  builder.setNegativeButton("Ok",null);
        builder.show();
    }

    /**
     * Static lock around Ruota's body, so calls do not interleave their reads and writes of
     * ultimoangolo, altitudine_old and altitudine_max.
     */
    public static Object lock = new Object();
    /**
     * Blink phase of the signal bar while no accuracy is known.
     */
    public boolean acceso = false;
    /**
     * Ticks since the last large needle jump, read by the pressure-mode branch of AggiornaSpie.
     */
    int tanim = 0;

    /*ROTAZIONE*/
    public void Ruota(double altitudine){
        // In metres the dial maps 360 degrees to 3500 m, so 1750 m gives 180, and the range tweak
        // adds 1.1 for 181.1; in feet it maps 360 degrees to 13100 ft with no tweak. A new maximum
        // is saved and drawn before the main needle moves.
        synchronized (lock){
            if (isDebug) {}

            if ((float)altitudine>altitudine_max){
                altitudine_max = (float)altitudine;
                SalvaImpostazioniFloat("AltitudineMAX",altitudine_max);
                RuotaMax(altitudine_max);
            }

            float angolo = (float)  (360 * altitudine/3500); TextView labAltitudine = (TextView )findViewById(R.id.textViewAltitudine);
            TextView labMax = (TextView )findViewById(R.id.TextViewMaxLab);

            if (isInFeet) {
                    float alt_feet = Uty.ConvertiMetriInFeet((float)altitudine);
                    angolo = 360f * alt_feet/13100f;
                    labAltitudine.setText(String.format("%.0f ft", alt_feet));
                    labMax.setText(String.format("max:%.0f ft", Uty.ConvertiMetriInFeet(altitudine_max)));
                }
            else
                {
                if (angolo >= 110 && angolo < 150) angolo += 0.7f;
                else if (angolo >= 150 && angolo < 185) angolo += 1.1f;
                else if (angolo >= 185 && angolo < 280) angolo += 1.7f;
                else if (angolo >= 280 && angolo < 300) angolo += 1.4f;
                else if (angolo >= 300 && angolo < 350) angolo += 0.7f;
                labAltitudine.setText(String.format("%.0f m", altitudine)); labMax.setText(String.format("max:%.0f m", altitudine_max));
            }

                // A jump over 5 degrees sets tanim to 1, which pauses pressure-altitude
                // recomputation in AggiornaSpie for 20 ticks.
                if (Math.abs(ultimoangolo-angolo)>5) tanim=1;
                ImageView animationTarget = (ImageView)findViewById(R.id.imageViewLancetta);
                // Rotates about the image centre from the last angle and holds the end through
                // fillAfter.
                Animation newAnimation = new RotateAnimation(ultimoangolo, angolo, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                newAnimation.setDuration(secAnimazione); newAnimation.setFillEnabled(true); newAnimation.setFillAfter(true);
                animationTarget.startAnimation(newAnimation);
                // A counting animation starts only when none is running and the change is at least
                // 7 whole metres; smaller changes keep the label set above.
                if (!AnimazioneAltitudineON) {
                    int s = secAnimazione / 1000;
                    if (Math.abs((int) altitudine - (int) altitudine_old) >= 7 || AnimazioneAltitudineON)
                        AvviaTimerAnimazioneAltitudine(s, (int) altitudine, (int) altitudine_old);
                }
                // Saved after the animations start, because both read the previous values.
                ultimoangolo = angolo; altitudine_old = altitudine;

            //PRESSIONE
            TextView labPressione = (TextView) findViewById(R.id.TextViewPressione);
            // Same display rule as onSensorChanged; the label is hidden whenever no barometer is
            // known.
            double press = Uty.ConvertToDouble(Uty.Pressione_Forecast);
            if (press>0) {

                if (Uty.differenza_di_pressione != 0) {
                    press = pressure_value + Uty.differenza_di_pressione;
                }
                if (isInFeet) {
                    double pressT = press / 1.3333f;
                    labPressione.setText(String.format("%.1f mmHg ", pressT));
                } else {
                    labPressione.setText(String.format("%.1f hPa ", press));
                }
            }
            if (!isPressioneSensoreEnabled)  labPressione.setVisibility(View.INVISIBLE); else labPressione.setVisibility(View.VISIBLE);



        }
    }

    /**
     * Sets the max needle instantly from 0 (duration 0, held by fillAfter); angles under 150 lose
     * 1 degree, so 700 m gives 72 and then 71.
     */
    public void RuotaMax(double altitudineMax){
        float angolo = (float)  (360 * altitudineMax/3500);  TextView labMax = (TextView )findViewById(R.id.TextViewMaxLab);
        if (isInFeet) {
            float alt_feet = Uty.ConvertiMetriInFeet((float)altitudineMax);
            angolo = 360f * alt_feet/13100f; if (angolo<150) angolo = angolo - 1;
            labMax.setText(String.format("max:%.0f ft", alt_feet));
        }
        else {
            if (angolo <150) angolo = angolo - 1;  labMax.setText(String.format("max:%.0f m", altitudine_max));
        }
        ImageView animationTarget = (ImageView)findViewById(R.id.ImageViewLancettaMax);
        Animation newAnimation = new RotateAnimation(0, angolo, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        newAnimation.setDuration(0); newAnimation.setFillEnabled(true); newAnimation.setFillAfter(true); animationTarget.startAnimation(newAnimation);
    }

    /**
     * The angle is -345.73123 - (p - 1000) * 0.9, so each hPa turns the needle 0.9 degrees
     * counter-clockwise: 1000 hPa gives -345.73 and 1013 gives -357.43, animated over 5 s from the
     * last angle.
     */
    public void RuotaPressione(double pressione){
        float diff  = (float)(pressione-1000)*0.9f;
        float tmp = -355.73123f; tmp+=10;  tmp = tmp-diff		;
        ImageView animationTarget = (ImageView)findViewById(R.id.imgLancettaPressione);
        Animation newAnimation = new RotateAnimation(ultimoangolo_pressione, tmp, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        newAnimation.setDuration(5000); newAnimation.setFillEnabled(true); newAnimation.setFillAfter(true);
        animationTarget.startAnimation(newAnimation);
        ultimoangolo_pressione=tmp;
    }

    /* SALVATAGGIO */
    public static void SalvaImpostazioni(String key, String value) {
        // All four helpers use the private "SETTINGS" file; commit writes synchronously, and any
        // exception is swallowed, so a failed save goes unnoticed.
        try
        {
            SharedPreferences sharedPreferences = MainActivity.contesto.getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(key, value);
            editor.commit();
        }  catch (Exception e) {}
    }

    public static void SalvaImpostazioniFloat(String key, float value) {
        try
        {
            SharedPreferences sharedPreferences = MainActivity.contesto.getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putFloat(key, value);
            editor.commit();
        }  catch (Exception e) {}
    }

    /**
     * Returns 0 when the key is missing or the read fails.
     */
    public static float CaricaImpostazioniFloat(String key) {
        float value = 0;
        try
        {
            SharedPreferences sharedPreferences = MainActivity.contesto.getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
            value  = sharedPreferences.getFloat(key, 0);
        }  catch (Exception e) {}

        return value;
    }

    /**
     * Returns "" when the key is missing or the read fails, so callers compare with "OK" without a
     * null check.
     */
    public static String CaricaImpostazioni(String key) {
        String value = "";
        try
        {
            SharedPreferences sharedPreferences = MainActivity.contesto.getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
            value  = sharedPreferences.getString(key, "");
        }  catch (Exception e) {}

        return value;
    }

    /*MESSAGGI*/
    public void MessageDomanda(String titolo, String testo,final int tipo,boolean conDomanda) {
        // With conDomanda the dialog has Yes and No, and Yes acts on tipo: 0 opens the location
        // settings, 1 the roaming settings, 2 the rating page (storing the flag) and 3 the
        // com.jalranor.altimetro listing. Without a question only an OK button appears and tipo is
        // ignored; exceptions are swallowed.
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(titolo);
            builder.setMessage(testo);
            if (conDomanda) {
                builder.setPositiveButton(getResources().getString(R.string.Si), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (tipo == 0) {
                            Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivity(myIntent);
                        } else if (tipo == 1) {
                            Intent myIntent = new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS);
                            startActivity(myIntent);
                        } else if (tipo == 2) {
                            SalvaImpostazioni("isHoVotatoApp","OK");
                            String url = "https://play.google.com/store/apps/details?id=com.jalranor.altimetro&reviewId=0";
                            if (isFree) url = "https://play.google.com/store/apps/details?id=com.jalranor.altimetrofree&reviewId=0";
                            Uri uriUrl = Uri.parse(url);
                            Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
                            startActivity(launchBrowser);
                        }
                        else if (tipo == 3) {
                            String url = "https://play.google.com/store/apps/details?id=com.jalranor.altimetro";
                            Uri uriUrl = Uri.parse(url);
                            Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
                            startActivity(launchBrowser);
                        }
                    }
                });
                builder.setNegativeButton(getResources().getString(R.string.No), null);
            } else builder.setNegativeButton("OK", null);
            builder.show();
        }   catch (Exception e) {}
    }

    /**
     * True only when an active network exists and reports itself connected.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Shows the protect banner only when the system-manager activity named in the intent resolves
     * on this device; any exception leaves the banner hidden.
     */
    private void ifHuaweiAlert(){
        try{
            Intent intent = new Intent();
            intent.setClassName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity");
            if(isCallable(intent)){
                LinearLayout ll = (LinearLayout)findViewById(R.id.LayoutHuawei);
                ll.setVisibility(LinearLayout.VISIBLE);
            }

        }catch (Exception exx){ }
    }

    /**
     * True when at least one activity matches under MATCH_DEFAULT_ONLY.
     */
    private boolean isCallable(Intent intent){
        List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent,PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }

    /**
     * Starts that activity through an "am start" shell command, adding the user serial from
     * getUserSerial on API 17 and later; an IOException is ignored.
     */
    private void huaweiProtectedApps() {
        try {
            String cmd = "am start -n com.huawei.systemmanager/.optimize.process.ProtectActivity";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) cmd += " --user " + getUserSerial();
            Runtime.getRuntime().exec(cmd);
        }catch (IOException ignored) {}
    }
    /**
     * Uses reflection to call Process.myUserHandle and then UserManager.getSerialNumberForUser for
     * that handle; returns "" when the service is missing or any step fails.
     */
    private String getUserSerial() {
        Object userManager = getSystemService(Context.USER_SERVICE);
        if (userManager == null) return "";
        try {
            Method myUserHandleMethod = android.os.Process.class.getMethod("myUserHandle", (Class<?>[]) null);
            Object myUserHandle = myUserHandleMethod.invoke(android.os.Process.class);
            Method getSerialNumberForUser = userManager.getClass().getMethod("getSerialNumberForUser", myUserHandle.getClass());
            Long userSerial = (Long) getSerialNumberForUser.invoke(userManager, myUserHandle);
            if (userSerial != null) return String.valueOf(userSerial);
            else return "";
        } catch (Exception ignored) {}
        return "";
    }

    /**
     * Back, search and home all stop GPS, finish the activity and end the process, so the final
     * super call runs only for other keys.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        if((keyCode==KeyEvent.KEYCODE_BACK)||(keyCode==KeyEvent.KEYCODE_SEARCH)){
            CloseGps();
            finish(); System.exit(0);
        }
        else if(keyCode==KeyEvent.KEYCODE_HOME){
            CloseGps();
            finish(); System.exit(0);
        }
        return super.onKeyDown(keyCode, event);
    }
}
