/*
 * Settings screen. Each toggle is loaded from a stored "OK" or "NO" string through
 * MainActivity.CaricaImpostazioni. On a tap it is saved back with SalvaImpostazioni and, for most
 * toggles, copied into a static MainActivity flag as well. Other controls open store pages, the
 * trend chart (andamento) and the info screen. The force-English toggle changes the locale of
 * MainActivity.contesto's resources and then calls RefreshLabel to rewrite the visible texts.
 */
package com.jalranor.altimetro;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.Locale;

public class impostazioni  extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.impostazioni);
        // Listeners are wired before the version label is filled in; both depend on the layout set
        // just above.
        InizializzaEventi();

        TextView labS = (TextView) findViewById(R.id.TextViewVersione);
        String sf = "";
        // In the free build the version gets a " free" suffix and the upgrade button is made
        // visible; otherwise the button keeps its layout visibility.
        if (MainActivity.isFree ){
            sf = " free";
            Button b = (Button) findViewById(R.id.ButtonPassaAllaPro);
            b.setVisibility(Button.VISIBLE);
        }
        // R.string.Versione is a format pattern whose placeholder receives the version plus the
        // optional suffix.
        labS.setText(String.format(this.getResources().getString(R.string.Versione),MainActivity.versione + sf));


    }



    /**
     * Reapplies every label and the version text from resources after a locale change, because
     * views keep the text they were given and would otherwise stay in the old language until the
     * screen is rebuilt. Any new label on this screen must be added here too, or it will not
     * follow the switch.
     */
    public void RefreshLabel(){
        TextView TWtemp = (TextView) findViewById(R.id.textView3);
        TWtemp.setText(getResources().getText(R.string.Impostazioni));

        TextView TWtemp1 = (TextView) findViewById(R.id.textView);
        TWtemp1.setText(getResources().getText(R.string.SempreAttivo));

        TextView TWtemp2 = (TextView) findViewById(R.id.textView2);
        TWtemp2.setText(getResources().getText(R.string.SempreAttivo_desc));
        TextView TWtemp3 = (TextView) findViewById(R.id.TextViewRisparmioEnergia);
        TWtemp3.setText(getResources().getText(R.string.RisparmioEnergia));

        TextView TWtemp4 = (TextView) findViewById(R.id.TextView03);
        TWtemp4.setText(getResources().getText(R.string.RisparmioEnergia_desc));

        TextView TWtemp5 = (TextView) findViewById(R.id.textViewFeet);
        TWtemp5.setText(getResources().getText(R.string.UtilizzaFeet));

        TextView TWtemp6 = (TextView) findViewById(R.id.textViewSport);
        TWtemp6.setText(getResources().getText(R.string.UsaSportSkin));

        TextView TWtemp7 = (TextView) findViewById(R.id.TextView02);
        TWtemp7.setText(getResources().getText(R.string.AcquisizioneVeloce));

        TextView TWtemp8 = (TextView) findViewById(R.id.textViewAcquisizioneVeloceDesc);
        TWtemp8.setText(getResources().getText(R.string.AcquisizioneVeloceDesc));

        TextView TWtemp9 = (TextView) findViewById(R.id.TextView01);
        TWtemp9.setText(getResources().getText(R.string.SalvaFotoAutomatico));

        TextView TWtemp10 = (TextView) findViewById(R.id.TextView05);
        TWtemp10.setText(getResources().getText(R.string.UtilizzaSensorePressione));
        TextView TWtemp11 = (TextView) findViewById(R.id.TextView04);
        TWtemp11.setText(getResources().getText(R.string.UtilizzaSensorePressione_desc));

        TextView TWtemp12 = (TextView) findViewById(R.id.textViewP3);
        TWtemp12.setText(getResources().getText(R.string.UsaAltitudineInMappa));
        TextView TWtemp13 = (TextView) findViewById(R.id.textView4);
        TWtemp13.setText(getResources().getText(R.string.UsaAltitudineInMappa_desc));


        TextView TWtemp14 = (TextView) findViewById(R.id.TWAndamento);
        TWtemp14.setText(getResources().getText(R.string.Andamento));

        TextView TWtemp15 = (TextView) findViewById(R.id.TWCalibrazione);
        TWtemp15.setText(getResources().getText(R.string.Calibrazione));

        TextView TWtemp16 = (TextView) findViewById(R.id.TWVotaApp);
        TWtemp16.setText(getResources().getText(R.string.VotaApp));

        Button b = (Button) findViewById(R.id.ButtonPassaAllaPro);
        b.setText(getResources().getText(R.string.PassaAPro));


        TextView TWtemp17 = (TextView) findViewById(R.id.TextViewCopyright);
        TWtemp17.setText(getResources().getText(R.string.Copyright));

        TextView TWtemp18 = (TextView) findViewById(R.id.TextViewVersione);
        // Rebuilds the version text with the same pattern and suffix rule used in onCreate.
        TWtemp18.setText(String.format(getResources().getString(R.string.Versione), MainActivity.versione + (MainActivity.isFree ? " free" : "")));

    }

    /**
     * Wires the navigation buttons, then handles each toggle in two steps: it shows the stored
     * value, then attaches a listener. A stored value other than "OK", including null, shows the
     * toggle off. The listeners are click listeners, so the setChecked calls here save nothing;
     * only user taps write settings.
     */
    public void InizializzaEventi(){

        //INFO PRO
        Button BUTT_PassaAPro = (Button) findViewById(R.id.ButtonPassaAllaPro);
        BUTT_PassaAPro.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opens the paid app's store page through an ACTION_VIEW intent, handled by
                // whatever app accepts the link.
                String url = "https://play.google.com/store/apps/details?id=com.jalranor.altimetro";
                Uri uriUrl = Uri.parse(url);
                Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
                startActivity(launchBrowser);
            }
        });

        //ANDAMENTO
        ImageView trend = (ImageView) findViewById(R.id.imgTrend);
        trend.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opens the trend chart screen defined in andamento; its back arrow finishes it
                // and returns here.
                Intent intent = new Intent(getBaseContext(), andamento.class);
                startActivity(intent);
            }
        });

        //CALIBRAZIONE
        ImageView calibrazione = (ImageView) findViewById(R.id.imgCalibrazione);
        calibrazione.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The calibration icon opens the info activity.
                Intent intent = new Intent(getBaseContext(), info.class);
                startActivity(intent);
            }
        });

        //VOTA APP
        ImageView vota = (ImageView) findViewById(R.id.imgVota);
        vota.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String url = "https://play.google.com/store/apps/details?id=com.jalranor.altimetro&reviewId=0";
                // The free build points the rating link at the free app's listing, and the paid
                // build at its own.
                if (MainActivity.isFree)
                     url = "https://play.google.com/store/apps/details?id=com.jalranor.altimetrofree&reviewId=0";

                Uri uriUrl = Uri.parse(url);
                Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
                startActivity(launchBrowser);

            }
        });


        //BACK
        ImageView back = (ImageView) findViewById(R.id.imgBack);
        back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Closes the settings screen; every change has already been saved by the toggle
                // that made it.
                impostazioni.this.finish();
            }
        });



        //CHECK SEMPRE ATTIVO
        final ToggleButton tb_SempreAttivo = (ToggleButton) findViewById(R.id.toggleButtonSempreAttivo);
        // Same read pattern for each toggle below: only the exact string "OK" counts as on.
        String s_a = MainActivity.CaricaImpostazioni("SempreAttivo");
        if (s_a != null && s_a.equals("OK"))
            tb_SempreAttivo.setChecked(true);
        else
            tb_SempreAttivo.setChecked(false);

        tb_SempreAttivo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The saved value and MainActivity.SempreAttivo are updated together, so the
                // in-memory flag matches storage right away.
                if (tb_SempreAttivo.isChecked()){
                    MainActivity.SalvaImpostazioni("SempreAttivo", "OK");
                    MainActivity.SempreAttivo = true;
                }
                else{
                    MainActivity.SalvaImpostazioni("SempreAttivo", "NO");
                    MainActivity.SempreAttivo = false;
                }
            }
        });

        //CHECK UTILIZZA FEET
        final ToggleButton tb = (ToggleButton) findViewById(R.id.toggleButtonFeet);
        String u_f = MainActivity.CaricaImpostazioni("UsaFeet");
        if (u_f != null && u_f.equals("OK"))
            tb.setChecked(true);
        else
            tb.setChecked(false);

        tb.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (tb.isChecked()) {
                    // Updates MainActivity.isInFeet along with the stored "UsaFeet" value.
                    MainActivity.SalvaImpostazioni("UsaFeet", "OK");
                    MainActivity.isInFeet = true;
                }
                else{
                    MainActivity.SalvaImpostazioni("UsaFeet", "NO");
                    MainActivity.isInFeet = false;
                }
            }
        });

        //USA SKIN SPORT
        final ToggleButton tb_Sport = (ToggleButton) findViewById(R.id.toggleButtonSport);
        String s_s = MainActivity.CaricaImpostazioni("SkinSport");
        if (s_s != null && s_s.equals("OK"))
            tb_Sport.setChecked(true);
        else
            tb_Sport.setChecked(false);
        tb_Sport.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // SkinSport is only saved; no MainActivity field is updated here, unlike the other
                // toggles.
                if (tb_Sport.isChecked())
                    MainActivity.SalvaImpostazioni("SkinSport", "OK");
                else
                    MainActivity.SalvaImpostazioni("SkinSport", "NO");

            }
        });

        //RISPARMIO ENERGIA
        final ToggleButton tb_risparmio = (ToggleButton) findViewById(R.id.ToggleButtonRisparmioEnergia);
        String r_e = MainActivity.CaricaImpostazioni("RisparmioEnergia");
        if (r_e != null && r_e.equals("OK"))
            tb_risparmio.setChecked(true);
        else
            tb_risparmio.setChecked(false);

        tb_risparmio.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Power saving keeps the stored value and MainActivity.isRisparmioEnergia in step.
                if (tb_risparmio.isChecked()){
                    MainActivity.SalvaImpostazioni("RisparmioEnergia", "OK");
                    MainActivity.isRisparmioEnergia = true;
                }
                else{
                    MainActivity.SalvaImpostazioni("RisparmioEnergia", "NO");
                    MainActivity.isRisparmioEnergia = false;
                }
            }
        });

        //ACQUISIZIONE VELOCE
        final ToggleButton tb_acquisizioneVeloce = (ToggleButton) findViewById(R.id.ToggleButtonAcquisizioneVeloce);
        String a_v = MainActivity.CaricaImpostazioni("AcquisizioneVeloce");
        if (a_v != null && a_v.equals("OK"))
            tb_acquisizioneVeloce.setChecked(true);
        else
            tb_acquisizioneVeloce.setChecked(false);

        tb_acquisizioneVeloce.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Fast acquisition keeps the stored value and MainActivity.isAcquisizioneVeloce in
                // step.
                if (tb_acquisizioneVeloce.isChecked()) {
                    MainActivity.SalvaImpostazioni("AcquisizioneVeloce", "OK");
                    MainActivity.isAcquisizioneVeloce = true;
                }
                else{
                    MainActivity.SalvaImpostazioni("AcquisizioneVeloce", "NO");
                    MainActivity.isAcquisizioneVeloce = false;
                }
            }
        });

        //AUTOMATIC SAVE
        final ToggleButton tbStore = (ToggleButton) findViewById(R.id.ToggleButtonSalvataggioAutomaticoFoto);
        String s_auto = MainActivity.CaricaImpostazioni("SalvataggioAutomaticoFoto");
        if (s_auto != null && s_auto.equals("OK"))
            tbStore.setChecked(true);
        else
            tbStore.setChecked(false);

        tbStore.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Automatic photo saving keeps the stored value and MainActivity.isAutomaticSave
                // in step.
                if (tbStore.isChecked()){
                    MainActivity.SalvaImpostazioni("SalvataggioAutomaticoFoto", "OK");
                    MainActivity.isAutomaticSave = true;
                }
                else{
                    MainActivity.SalvaImpostazioni("SalvataggioAutomaticoFoto", "NO");
                    MainActivity.isAutomaticSave = false;
                }
            }
        });

        //UTILIZZA PRESSIONE
        final ToggleButton tbUtilizzaPressione = (ToggleButton) findViewById(R.id.ToggleButtonUtilizzaPressione);
        String u_p = MainActivity.CaricaImpostazioni("UtilizzaPressione");
        if (u_p != null && u_p.equals("OK"))
            tbUtilizzaPressione.setChecked(true);
        else
            tbUtilizzaPressione.setChecked(false);

        tbUtilizzaPressione.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Pressure-sensor use keeps the stored value and MainActivity.isUtilizzaPressione
                // in step.
                if (tbUtilizzaPressione.isChecked()){
                    MainActivity.SalvaImpostazioni("UtilizzaPressione", "OK");
                    MainActivity.isUtilizzaPressione = true;
                }
                else{
                    MainActivity.SalvaImpostazioni("UtilizzaPressione", "NO");
                    MainActivity.isUtilizzaPressione = false;
                }
            }
        });

        //UTILIZZA ALTITUDINE IN MAPPA
        final ToggleButton tbUtilizzaAltitudineInMappa = (ToggleButton) findViewById(R.id.ToggleButtonUtilizzaAltitudineInMappa);
        String u_a_m = MainActivity.CaricaImpostazioni("UtilizzaAltitudineInMappa");
        if (u_a_m != null && u_a_m.equals("OK"))
            tbUtilizzaAltitudineInMappa.setChecked(true);
        else
            tbUtilizzaAltitudineInMappa.setChecked(false);

        tbUtilizzaAltitudineInMappa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Altitude-on-map keeps the stored value and
                // MainActivity.isUtilizzaAltitudineInMappa in step.
                if (tbUtilizzaAltitudineInMappa.isChecked()){
                    MainActivity.SalvaImpostazioni("UtilizzaAltitudineInMappa", "OK");
                    MainActivity.isUtilizzaAltitudineInMappa = true;
                }
                else{
                    MainActivity.SalvaImpostazioni("UtilizzaAltitudineInMappa", "NO");
                    MainActivity.isUtilizzaAltitudineInMappa = false;
                }
            }
        });

        //CHECK FORZA INGLESE
        final ToggleButton tb_ForzaInglese = (ToggleButton) findViewById(R.id.toggleButtonForceEnglish);
        String s_ForzaInglese = MainActivity.CaricaImpostazioni("ForzaInglese");
        if (s_ForzaInglese != null && s_ForzaInglese.equals("OK"))
            tb_ForzaInglese.setChecked(true);
        else
            tb_ForzaInglese.setChecked(false);
        tb_ForzaInglese.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Turning it on saves the choice first, then sets an "en" locale on
                // MainActivity.contesto's resources and applies it with updateConfiguration.
                // RefreshLabel then rewrites this screen's texts, and the translation notice panel
                // is shown.
                if (tb_ForzaInglese.isChecked()) {
                    MainActivity.SalvaImpostazioni("ForzaInglese", "OK");
                    String language_code = "en";
                    Resources res = MainActivity.contesto.getResources();
                    DisplayMetrics dm = res.getDisplayMetrics();
                    Configuration conf = res.getConfiguration();
                    conf.locale = new Locale(language_code.toLowerCase());
                    res.updateConfiguration(conf, dm);
                    RefreshLabel();
                    LinearLayout ll = (LinearLayout)findViewById(R.id.LLMessageTraduci);
                    ll.setVisibility(LinearLayout.VISIBLE);

                }
                else{
                    MainActivity.SalvaImpostazioni("ForzaInglese", "NO");
                    // Turning it off takes only the language code of Locale.getDefault(),
                    // lowercased, applies it the same way and redraws the labels; the notice panel
                    // is left as it is.
                    String language_code = Locale.getDefault().getLanguage();
                    Resources res = MainActivity.contesto.getResources();
                    DisplayMetrics dm = res.getDisplayMetrics();
                    Configuration conf = res.getConfiguration();
                    conf.locale = new Locale(language_code.toLowerCase());
                    res.updateConfiguration(conf, dm);
                    RefreshLabel();
                }
            }
        });

        // Tapping the notice panel hides it; nothing is saved, so it reappears the next time
        // English is forced.
        final LinearLayout LL_Pop  = (LinearLayout) findViewById(R.id.LLMessageTraduci);
        LL_Pop.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                LL_Pop.setVisibility(LinearLayout.GONE);
            }

        });

        // With no pressure sensor, the pressure toggle is disabled so it cannot be tapped, though
        // it still shows the stored state loaded above.
        if (!MainActivity.isPressioneSensoreEnabled){
            tbUtilizzaPressione.setEnabled(false);

        }
    }

}
