/*
 * Static helpers for an altimeter and weather app: lenient number parsing, pressure trend analysis
 * over '#'-separated stored readings, background downloads of geocoding, elevation and weather
 * text, tag-scanning parsers, SharedPreferences wrappers and AlarmManager scheduling. Data flows
 * from a Thread* method that starts a worker, to a Carica* method that stores raw response text in
 * a static field, to a Processa* method that cuts values out of that text into further static
 * string fields. Readers such as getPressioneMeteo then use those fields. All of this state is
 * static and is written by background threads and read elsewhere without locking.
 */
package com.jalranor.altimetro;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.Calendar;

public class Uty {
    /**
     * Feet per metre, used by ConvertiMetriInFeet.
     */
    public static float piede = 3.2808f;
    /**
     * Hectopascals added per metre of altitude in PressioneSLM, so 1000 m adds 125 hPa.
     */
    public static float hPaperMetro = 0.1250f;
    /**
     * Geocoding response from CaricaDati with line breaks removed, suited to prelevaCitta.
     */
    public static String htmlCode = "";
    public static boolean CaricamentoInCorso = false;
    public static String htmlCodeMeteo = "";
    public static String htmlCodeMeteoForecast = "";
    /**
     * Count of finished weather downloads, shared by CaricaMeteo and CaricaMeteoForecast.
     */
    public static int elem_caricati = 0;
    public static boolean CaricamentoMeteoInCorso = false;

    public static String Temperatura = "";
    public static String Umidita = "";
    public static String Vento = "";
    public static String Pressione = "";
    public static String PercNuvolosita = "";
    public static String StatoMeteo = "";
    /**
     * Holds -10000 until CaricaMeteoForecast runs its elevation lookup, which stores -100 when
     * that lookup fails.
     */
    public static double Altitudine_GoogleMap = -10000;

    public static String Altitudine_Forecast = "";
    public static String Temperatura_Forecast = "";
    public static String Umidita_Forecast = "";
    public static String Vento_Forecast = "";
    public static String Pressione_Forecast = "";
    public static String PercNuvolosita_Forecast = "";
    public static String StatoMeteo_Forecast = "";
    public static double differenza_di_pressione = 0;

    /**
     * Set by ProcessaDatiMeteoForecast and never cleared in this class.
     */
    public static boolean DatiMeteoFreschi = false;
    /**
     * Both alarm fields are overwritten on each AlarmServiceProcess or RemoveAllAlarm call.
     */
    public static AlarmManager alarmMgr;
    public static PendingIntent alarmIntent;

    /**
     * Any failure returns 0, so a parsed zero and bad input look the same; null or empty input
     * also gives 0.
     */
    public static int ConvertToInt32(String val) {
        int ret = 0;
        try {
            if ((val != null) && (val.length() >= 1)) {
                String aus = val;
                // Single-character input skips the '+' and '.' handling, so "+" alone fails to
                // parse and yields 0.
                if (val.length() > 1) {
                    if (val.charAt(0) == '+') {
                        aus = val.substring(1, val.length());
                    }
                    int ind;
                    ind = aus.indexOf(".");
                    // Truncates at the first dot only when it is not the first character: "+12.7"
                    // becomes "12" and "-3.9" becomes -3, while ".5" stays intact and fails to
                    // parse, giving 0.
                    if (ind > 0) {
                        aus = aus.substring(0, ind);
                    }
                }
                ret = Integer.parseInt(aus);
            }
        } catch (Exception ex) {

        }
        return ret;
    }

    /**
     * Same leading '+' stripping as ConvertToInt32 but keeps decimals, so "+1013.2" gives 1013.2;
     * failure or null gives 0.
     */
    public static double ConvertToDouble(String val) {
        double ret = 0;
        try {
            if ((val != null) && (val.length() >= 1)) {
                String aus = val;
                if (val.length() > 1) {
                    if (val.charAt(0) == '+') {
                        aus = val.substring(1, val.length());
                    }
                }
                ret = Double.parseDouble(aus);
            }
        } catch (Exception ex) {
        }

        return ret;
    }

    /**
     * Unlike ConvertToInt32 there is no decimal truncation, so "12.5" fails and returns 0.
     */
    public static long ConvertToLong(String val) {
        long ret = 0;
        try {
            if ((val != null) && (val.length() >= 1)) {
                String aus = val;
                if (val.length() > 1) {
                    if (val.charAt(0) == '+') {
                        aus = val.substring(1, val.length());
                    }
                }
                ret = Long.parseLong(aus);
            }
        } catch (Exception ex) {
        }

        return ret;
    }

    public static float ConvertiMetriInFeet(float valoreInMetri) {
        return piede * valoreInMetri;
    }

    /**
     * Values are integers separated by '#'; each one is compared with the one before it, and
     * because ris is overwritten on each step only the last pair decides the result. Input shorter
     * than two characters, or a single value, returns "na". A non-numeric element throws
     * NumberFormatException to the caller.
     */
    public static String AnalizzaDatiMeteo(String valoriMeteoAllarmi) {
        //analizza il meteo in base alla pressione
        String ris = "na";
        int valPrecedente = 0;

        String[] elem = valoriMeteoAllarmi.split("#");
        if (valoriMeteoAllarmi.length() < 2) {
            ris = "na";
        } else {
            for (int i = 0; i < elem.length; i++) {

                // A previous value of 0 counts as "no previous reading", so a stored 0 is never
                // compared.
                if (valPrecedente != 0) {
                    int valoreCorrente = Integer.parseInt(elem[i]);
                    int diff = valoreCorrente - valPrecedente;
                    ris = "variabile";
                    if (diff > 10) {
                        ris = "sole";
                    }
                    if (diff < -10) {
                        ris = "pioggia";
                    }
                    // Checked after the rain test so it overrides it; for "10130#10095" the
                    // difference is -35 and the result is "temporale".
                    if (diff < -30) {
                        ris = "temporale";
                    }
                }
                valPrecedente = Integer.parseInt(elem[i]);
            }
        }
        return ris;
    }

    /**
     * Stored values are tenths of hPa and the current pressure is in hPa. Each stored value adds
     * one token with a leading space, in stored order.
     */
    public static String AnalizzaDatiMeteo12H(String valoriPressioneAllarmi, float valorePressioneCorrente) {
        //analizza il meteo in base alla pressione
        String ris = "";

        if (valoriPressioneAllarmi.length() < 2) {
            ris = " nA";
        } else {
            String[] elem = valoriPressioneAllarmi.split("#");

            int valoreCorrente = (int) (valorePressioneCorrente * 10);
            for (int i = 0; i < elem.length; i++) {
                int valPrec = Integer.parseInt(elem[i]);
                // Integer division truncates toward zero: a current 1015.3 gives 10153, so a
                // stored 10120 gives 33/10 = " +3", while a stored 10160 gives -7/10 = " 0".
                int diff = (valoreCorrente - valPrec) / 10;
                if (diff > 0) {
                    ris = ris + " +" + diff;
                } else {
                    ris = ris + " " + diff;
                }
            }
        }
        return ris;
    }

    /**
     * Converts each stored tenth-of-hPa reading to hPa and adds the altitude correction for
     * MainActivity.altitudine. The values are joined by single spaces in Java's default double
     * formatting. When that altitude is negative, every entry becomes -100.0.
     */
    public static String RiportaValoriPressioneSLM(String valoriPressioneAllarmi, float valorePressioneCorrente) {
        //riporta i valori di pressione al livello del mare
        String ris = "";

        if (valoriPressioneAllarmi.length() < 2) {
            ris = " nA";
        } else {
            String[] elem = valoriPressioneAllarmi.split("#");
            int valoreCorrente = (int) (valorePressioneCorrente * 10);
            for (int i = 0; i < elem.length; i++) {
                int valPrec = Integer.parseInt(elem[i]);
                double valRilevato = valPrec / 10.0;
                double valoreSLM = PressioneSLM(valRilevato, MainActivity.altitudine);
                if (ris == "") {
                    ris = "" + valoreSLM;
                } else {
                    ris = ris + " " + valoreSLM;
                }
            }
        }
        return ris;
    }

    /**
     * Linear correction: 1000 hPa at 200 m gives 1000 + 200 * 0.125 = 1025. Zero altitude is
     * accepted unchanged, and any negative altitude returns the -100 sentinel.
     */
    public static double PressioneSLM(double PressioneReale, double altitudinel) {
        if (altitudinel < 0) {
            return -100;
        }
        double subProfondita = (altitudinel * hPaperMetro);
        double ris = 0;
        ris = PressioneReale + subProfondita;
        return ris;
    }

    public static int AnalizzaDatiMeteoTendenza() {
        //0=stabile
        //1=in crescita, tempo bello
        //-1=in calo, tempo brutto
        int ris = 0;
        double tempoAttuale = 0;
        double tempoPassato = 0;

        // Reads the stored history; without a '#' there is nothing to compare and the result stays
        // 0.
        String valori = MainActivity.CaricaImpostazioni("ServiceStorico");
        String[] valoriv = null;
        // String.split drops trailing empty strings, so "1012#" yields one element and the trend
        // stays 0.
        if (valori.contains("#")) {
            valoriv = valori.split("#");
        }
        if (valoriv != null) {
                if (valoriv.length >= 2) {
                //ho 2 elementi o + da confrontare
                int indUlt = valoriv.length - 1;
                int indPassato = indUlt - 1;
                tempoAttuale = Uty.ConvertToDouble(valoriv[indUlt]);
                tempoPassato = Uty.ConvertToDouble(valoriv[indPassato]);
                // Only the last two entries count, with a threshold of 2 units: "1012#1015" gives
                // +3 and returns 1.
                if (tempoAttuale - tempoPassato >= 2) {
                    ris = 1;
                    //in crescita
                } else if (tempoAttuale - tempoPassato <= -2) {
                    ris = -1;
                    //in calo
                }
            }
        }
        return ris;
    }

    /**
     * Blocks the calling thread until the whole response is read. The loading flag is cleared on
     * both success and failure, so callers can poll it.
     */
    public static void CaricaDati(String latitudine, String longitudine) {
        try {
            URL url;
            CaricamentoInCorso = true;
            url = new URL("http://maps.googleapis.com/maps/api/geocode/xml?latlng=" + latitudine + "," + longitudine + "&sensor=true");
            BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream()));
            String inputLine;
            htmlCode = "";
            while ((inputLine = in.readLine()) != null) {
                htmlCode = htmlCode + inputLine;
            }
            in.close();
            CaricamentoInCorso = false;
        } catch (Exception ex) {
            CaricamentoInCorso = false;
        }
    }

    /**
     * Reads the text between the first <elevation> and the first </elevation>. It returns -100
     * when the tag is absent or the request fails, and 0 when the text does not parse. Each
     * connect and read is limited to 25 seconds. Unlike the Context overload, it saves nothing.
     */
    private static double getElevationFromGoogleMaps(String latitude, String longitude) {
        double result = -100;
        try {
            String url = "http://maps.googleapis.com/maps/api/elevation/xml?locations="
                    + latitude+","+longitude+ "&sensor=true";

            URLConnection conn = new URL(url)
                    .openConnection();
            conn.setConnectTimeout(25000);
            conn.setReadTimeout(25000);

            BufferedReader in = new BufferedReader(
                    new InputStreamReader(conn.getInputStream()));
            String inputLine;
            String htmlGG = "";
            while ((inputLine = in.readLine()) != null) {
                htmlGG = htmlGG + inputLine;
            }
            in.close();

            String tagOpen = "<elevation>";
            String tagClose = "</elevation>";
            if (htmlGG.indexOf(tagOpen) != -1) {

                int start = htmlGG.indexOf(tagOpen) + tagOpen.length();
                int end = htmlGG.indexOf(tagClose);
                String value = htmlGG.substring(start, end);
                result = Uty.ConvertToDouble(value);
            }

            return result;
        } catch (Exception ex) {

        }
        return result;
    }

    /**
     * Returns at once, so callers learn the result only by polling CaricamentoInCorso and then
     * reading htmlCode.
     */
    public static void ThreadScaricamentoCitta(final String latitudine, final String longitudine) {
        Thread caricamento = new Thread(new Runnable() {
            public void run() {
                try {
                    Uty.CaricaDati(latitudine, longitudine);
                } catch (Exception ex) {

                }
            }
        });

        caricamento.start();
    }

    /**
     * TAG is passed with angle brackets, such as "<long_name>", and the closing tag is built by
     * inserting '/', giving "</long_name>". For "<x><long_name>Pisa</long_name>" the result is
     * "Pisa". Input under 10 characters gives "non disponibile". A missing open or close tag gives
     * "".
     */
    public static String getValore(String xml, String TAG) {
        //assegna il valore all'elemento <elemento>valore</elemento>
        String ris;
        if (xml.length() < 10) {
            ris = "non disponibile";
        } else {
            ris = "";
            try {
                String TAG_OPEN = TAG;
                int lung = TAG_OPEN.length();
                String TAG_CLOSE = "</" + TAG.substring(1);
                // A missing open tag gives -1, and substring then throws, so the catch leaves ris
                // empty.
                int i = xml.indexOf(TAG_OPEN);
                String s = xml.substring(i, xml.length());
                //s inizia con il tag di apertura
                i = 0;
                int f = s.indexOf(TAG_CLOSE);
                if (i < f) {
                    ris = s.substring(i + lung, f);
                }
            } catch (Exception ex) {

            }
        }
        return ris;
    }

    /**
     * Starts from the first locality type marker and takes the long_name of the first
     * address_component that follows it. Without that marker, substring(-1) throws and "non
     * disponibile" is returned.
     */
    public static String prelevaCitta(String xml) {
        String ris = "non disponibile";
        try {
            String tag_ric = "<type>locality</type>";
            int indice = xml.indexOf(tag_ric);
            String temp = xml.substring(indice, xml.length());
            String addr_component = getValore(temp, "<address_component>");
            ris = getValore(addr_component, "<long_name>");
        } catch (Exception ex) {

        }
        return ris;
    }

    /**
     * Returns the drawable's own bitmap, or null for null input. A drawable that is not a
     * BitmapDrawable throws ClassCastException to the caller.
     */
    public static Bitmap ConvertDrawableToBitmap(Drawable drawable) {

        if (drawable == null) {
            return null;
        }

        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();

        ByteArrayOutputStream stream = new ByteArrayOutputStream();

        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
        return bitmap;
    }

    /**
     * Only CaricaMeteoForecast runs here, so each successful call raises elem_caricati by one.
     */
    public static void ThreadScaricamentoMeteo(final String latitudine, final String longitudine) {
        Thread caricamento = new Thread(new Runnable() {
            public void run() {
                try {
                    Uty.CaricaMeteoForecast(latitudine, longitudine);

                } catch (Exception ex) {

                }
            }
        });

        caricamento.start();
    }

    /**
     * SalvaDatiPressione ignores values of 500 or less, so an empty or unparsable forecast
     * pressure stores nothing and keeps the previous saved reading.
     */
    public static void ThreadScaricamentoMeteoDaWidget(final Context contesto, final String latitudine, final String longitudine) {
        Thread caricamento = new Thread(new Runnable() {
            public void run() {
                try {
                    Uty.CaricaMeteoForecast(latitudine, longitudine);
                    SalvaDatiPressione(contesto, Uty.Pressione_Forecast);
                } catch (Exception ex) {

                }
            }
        });

        caricamento.start();
    }

    public static void CaricaMeteo(String latitudine, String longitudine) {
        try {
            URL url;
            CaricamentoMeteoInCorso = true;
            // Asks for HTML mode, which ProcessaDatiMeteo parses by its visible label text.
            url = new URL("http://api.openweathermap.org/data/2.5/weather?lat=" + latitudine + "&lon=" + longitudine + "&mode=html");
            URLConnection conn = url
                    .openConnection();
            conn.setConnectTimeout(25000);
            conn.setReadTimeout(25000);

            BufferedReader in = new BufferedReader(
                    new InputStreamReader(conn.getInputStream()));
            String inputLine;
            htmlCodeMeteo = "";
            while ((inputLine = in.readLine()) != null) {
                htmlCodeMeteo = htmlCodeMeteo + inputLine;
            }
            in.close();
            elem_caricati++;
            // elem_caricati is shared with CaricaMeteoForecast, so the loading flag clears only after
            // two completed downloads. A failed download never increments it, and the flag stays
            // true.
            if (elem_caricati == 2) {
                CaricamentoMeteoInCorso = false;
                elem_caricati = 0;
            }
            // Parsing runs after the counter update; if it throws, the catch keeps any fields
            // already assigned.
            ProcessaDatiMeteo();
        } catch (Exception ex) {
        }
    }

    public static void CaricaMeteoForecast(String latitudine, String longitudine) {
        try {
            // The elevation request runs first on the same thread, so this call can wait up to two
            // 25-second timeouts before the forecast request starts.
            Altitudine_GoogleMap = getElevationFromGoogleMaps(latitudine, longitudine);
            URL url;
            CaricamentoMeteoInCorso = true;
            // The forecast query separates latitude and longitude with ';' rather than '&'.
            url = new URL("http://api.yr.no/weatherapi/locationforecast/1.9/?lat=" + latitudine + ";lon=" + longitudine);
            URLConnection conn = url
                    .openConnection();
            conn.setConnectTimeout(25000);
            conn.setReadTimeout(25000);

            BufferedReader in = new BufferedReader(
                    new InputStreamReader(conn.getInputStream()));
            String inputLine;
            htmlCodeMeteoForecast = "";
            while ((inputLine = in.readLine()) != null) {
                htmlCodeMeteoForecast = htmlCodeMeteoForecast + inputLine;
            }
            in.close();
            elem_caricati++;
            if (elem_caricati == 2) {
                CaricamentoMeteoInCorso = false;
                elem_caricati = 0;
            }
            ProcessaDatiMeteoForecast();
        } catch (Exception ex) {
        }
    }

    /**
     * Each label is searched in the text that remains after the previous value, so the labels must
     * appear in this order: temperature, clouds, humidity, wind, pressure. Each value runs up to
     * the next '<'.
     */
    public static void ProcessaDatiMeteo() {
        String dati = htmlCodeMeteo;
        int indice = 0;
        String tag_ric = "Current Temperature";
        indice = dati.indexOf(tag_ric);
        // Skips two characters after the temperature label, while later labels skip one character
        // after their colon.
        indice += tag_ric.length() + 2;
        dati = dati.substring(indice, dati.length());
        indice = dati.indexOf("<");
        Temperatura = dati.substring(0, indice);

        tag_ric = "Clouds:";
        indice = dati.indexOf(tag_ric) + tag_ric.length() + 1;
        dati = dati.substring(indice, dati.length());
        indice = dati.indexOf("<");
        PercNuvolosita = dati.substring(0, indice);

        tag_ric = "Humidity:";
        indice = dati.indexOf(tag_ric) + tag_ric.length() + 1;
        dati = dati.substring(indice, dati.length());
        indice = dati.indexOf("<");
        Umidita = dati.substring(0, indice);

        tag_ric = "Wind:";
        indice = dati.indexOf(tag_ric) + tag_ric.length() + 1;
        dati = dati.substring(indice, dati.length());
        indice = dati.indexOf("<");
        Vento = dati.substring(0, indice);

        tag_ric = "Pressure:";
        indice = dati.indexOf(tag_ric) + tag_ric.length() + 1;
        dati = dati.substring(indice, dati.length());
        indice = dati.indexOf("<");
        // Keeps any unit text that precedes '<'; getPressioneMeteo drops the last three characters
        // before parsing.
        Pressione = dati.substring(0, indice);
    }

    /**
     * Each lookup scans from the start of the document, so every field comes from the first
     * matching element. If a tag is missing, getValueFromTag throws, later fields and
     * DatiMeteoFreschi are left as they were, and CaricaMeteoForecast's catch absorbs the error.
     */
    public static void ProcessaDatiMeteoForecast() {
        String dati = htmlCodeMeteoForecast;
        Altitudine_Forecast = getValueFromTag(dati, "<location", "altitude");
        Temperatura_Forecast = getValueFromTag(dati, "temperature", "value");
        Vento_Forecast = getValueFromTag(dati, "windSpeed", "mps");
        Umidita_Forecast = getValueFromTag(dati, "humidity", "value");
        Pressione_Forecast = getValueFromTag(dati, "pressure", "value");
        PercNuvolosita_Forecast = getValueFromTag(dati, "cloudiness", "percent");
        StatoMeteo_Forecast = getValueFromTag(dati, "symbol", "id");
        DatiMeteoFreschi = true;
    }

    /**
     * Finds the first Tag, then the first name= after it, and skips the name, '=' and the opening
     * quote (name length + 2) before reading up to the next '"'. For <temperature unit="celsius"
     * value="12.3"/> with Tag "temperature" and name "value", the result is "12.3". Input under 50
     * characters returns "".
     */
    public static String getValueFromTag(String xml, String Tag, String namePropriety) {
        String ris = "";
        if (xml == "" || xml.length() < 50) {
            ris = "";
        } else {
            String elab = xml;
            int indice = 0;
            indice = elab.indexOf(Tag);
            elab = elab.substring(indice, elab.length());
            indice = elab.indexOf(namePropriety + "=");
            int lung = namePropriety.length() + 1 + 1;
            elab = elab.substring(indice + lung, elab.length());
            indice = elab.indexOf("\"");
            ris = elab.substring(0, indice);
        }
        return ris;
    }

    /**
     * Prefers the forecast pressure whenever it exceeds 500 hPa, and otherwise uses the
     * current-weather value with its last three characters removed. Any parse failure returns 0. A
     * failure on the current value also skips the forecast check.
     */
    public static double getPressioneMeteo() {
        double val = 0;
        double val_f = 0;
        try {
            if ((Pressione != "") && (Pressione.length() > 2)) {
                String el = Pressione.substring(0, Pressione.length() - 3);
                val = Double.parseDouble(el);
            }
            if ((Pressione_Forecast != "") && (Pressione_Forecast.length() > 2)) {
                val_f = Double.parseDouble(Pressione_Forecast);
            }
            if (val_f > 500) {
                val = val_f;
            }
        } catch (Exception ex) {
            val = 0;
        }

        return val;
    }

    /**
     * Builds local time as dd/MM/yyyy HH:mm, zero-padded; Calendar months start at 0, hence the
     * +1.
     */
    public static String getTimeString() {
        Calendar c = Calendar.getInstance();
        int day = c.get(Calendar.DATE);
        int month = c.get(Calendar.MONTH) + 1;
        int year = c.get(Calendar.YEAR);
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
        String r = String.format("%02d", day) + "/" + String.format("%02d", month) + "/" + String.format("%04d", year) + " " + String.format("%02d", hour) + ":" + String.format("%02d", minute);
        return r;
    }

    /**
     * Minutes since the Unix epoch, truncated by integer division, used as the timestamp in the
     * widget strings.
     */
    public static String getTimeTotaleMinuti() {
        long t = System.currentTimeMillis() / 1000 / 60;
        return "" + t;
    }

    /**
     * The minute timestamp lets a reader tell how old the stored position is.
     */
    public static String ComponiDatiPosizione(String latitudine, String longitudine) {
        //componi la stringa con le coordinate per il widget!
        //  lat # long # timeInMinuti
        String WidgetString = "";

        WidgetString = latitudine + "#" + longitudine + "#" + getTimeTotaleMinuti();
        return WidgetString;
    }

    public static String ComponiDatoPressione(String valorePressione) {
        //componi la stringa con la pressione atmosferica per il widget!
        //  10122.3#timeInMinuti
        String WidgetString = "";

        WidgetString = valorePressione + "#" + getTimeTotaleMinuti();
        return WidgetString;
    }

    //Salva Ultima Pressione Memorizzata
    public static void SalvaDatiPressione(Context contesto, String valorePressione) {
        int valoreInt = Uty.ConvertToInt32(valorePressione);
        if (valoreInt > 500) {
            String s = ComponiDatoPressione(valorePressione);
            SalvaImpostazioni(contesto, "UltimaPressione", s);
        }
    }

    public static void SalvaImpostazioni(Context contesto, String variabile, String valore) {
        SharedPreferences settings;
        SharedPreferences.Editor editor;
        try {
            // All four helpers use the same private "SETTINGS" file, and errors are swallowed.
            settings = contesto.getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
            editor = settings.edit();
            editor.putString(variabile, valore);
            // commit writes synchronously; its boolean result is not checked.
            editor.commit();
        } catch (Exception ex) {
        }
    }

    public static void SalvaImpostazioniFloat(Context contesto, String variabile, float valore) {
        SharedPreferences settings;
        SharedPreferences.Editor editor;
        try {
            settings = contesto.getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
            editor = settings.edit();
            editor.putFloat(variabile, valore);
            editor.commit();
        } catch (Exception ex) {
        }

    }

    /**
     * Returns 0 when the key is missing, or when it holds a non-float and getFloat throws
     * ClassCastException.
     */
    public static float CaricaImpostazioniFloat(Context contesto, String variabile) {
        float ris = 0;
        SharedPreferences settings;
        try {
            settings = contesto.getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
            ris = settings.getFloat(variabile, 0);
        } catch (Exception ex) {

        }
        return ris;
    }

    /**
     * Returns "" for a missing key or any failure, so callers compare against "OK" without a null
     * check.
     */
    public static String CaricaImpostazioni(Context contesto, String variabile) {
        String ris = "";
        SharedPreferences settings;
        try {
            settings = contesto.getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
            ris = settings.getString(variabile, "");
        } catch (Exception ex) {

        }
        return ris;
    }

    /**
     * The elevation value returned is discarded; callers read it later from the
     * "AltitudineInMappa" float setting.
     */
    public static void ThreadAltitudineGoogleMap(final Context contesto, final double latitudine, final double longitudine) {
        Thread caricamento = new Thread(new Runnable() {
            public void run() {
                try {
                    Uty.getElevationFromGoogleMaps(contesto, latitudine, longitudine);
                } catch (Exception ex) {

                }
            }
        });

        caricamento.start();
    }

    /**
     * Like the String overload, but it also saves the value as a float, only when the tag is
     * found. An unparsable value therefore saves 0, while a failed request saves nothing, logs the
     * exception and returns -100.
     */
    public static double getElevationFromGoogleMaps(Context contesto, double latitude, double longitude) {
        double result = -100;
        try {
            String url = "http://maps.googleapis.com/maps/api/elevation/xml?locations="
                    + String.valueOf(latitude) + "," + String.valueOf(longitude)
                    + "&sensor=true";
            URLConnection conn = new URL(url)
                    .openConnection();
            conn.setConnectTimeout(25000);
            conn.setReadTimeout(25000);

            BufferedReader in = new BufferedReader(
                    new InputStreamReader(conn.getInputStream()));
            String inputLine;
            String htmlGG = "";
            while ((inputLine = in.readLine()) != null) {
                htmlGG = htmlGG + inputLine;
            }
            in.close();

            String tagOpen = "<elevation>";
            String tagClose = "</elevation>";
            if (htmlGG.indexOf(tagOpen) != -1) {

                int start = htmlGG.indexOf(tagOpen) + tagOpen.length();
                int end = htmlGG.indexOf(tagClose);
                String value = htmlGG.substring(start, end);
                result = Uty.ConvertToDouble(value);
                SalvaImpostazioniFloat(contesto, "AltitudineInMappa", (float) result);
            }

            return result;
        } catch (Exception ex) {
            Log.e("UTY", "getElevationFromGoogleMaps ECCEZIONE:" + ex.toString());
        }
        return result;
    }

    /**
     * Maps a settings index to minutes: 0→1, 1→5, 2→15, 3→30, 4→60; any other index falls back to
     * 1.
     */
    public static int getMinuteUpdate(int setting) {
        int ret = 1;
        //0=ogni minuto
        //1= 5  minuto
        //2= 15 minuto
        //3=30 minuto
        //4=60 minuto
        if (setting == 0) {
            ret = 1;
        } else if (setting == 1) {
            ret = 5;
        } else if (setting == 2) {
            ret = 15;
        } else if (setting == 3) {
            ret = 30;
        } else if (setting == 4) {
            ret = 60;
        }
        return ret;
    }

    /**
     * Schedules the next one-shot broadcast to AlarmManagerBroadcastReceiver, cancelling any
     * pending one first. The same request code 0 and intent make every call replace the single
     * alarm. With subito the alarm fires after 10 seconds. Otherwise the delay depends on the
     * widget, recording and battery-saving settings, each of which is on only when its text is
     * exactly "OK".
     */
    public static void AlarmServiceProcess(Context contesto, boolean subito) {
        alarmMgr = (AlarmManager) contesto.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(contesto, AlarmManagerBroadcastReceiver.class);
        String risparmio = Uty.CaricaImpostazioni(contesto, "RisparmioEnergia");
        alarmIntent = PendingIntent.getBroadcast(contesto, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Calendar calendar = Calendar.getInstance();
        alarmMgr.cancel(alarmIntent);
        boolean isWidgetON = (CaricaImpostazioni(contesto, "WidgetON").equals("OK"));
        boolean isAndamentoRec = (CaricaImpostazioni(contesto, "RecordAbilita").equals("OK"));
        // Base interval in minutes: 1 normally, or 5 with battery saving on.
        int tempoCheck = 1;
        if (risparmio != null) {
            if (risparmio.equals("OK")) {
                tempoCheck = 5;
                Log.e("ALARM", "Attivato risparmio BATTERIA");
            }
        }
        int m = 0;
        if (subito) {
            calendar.add(Calendar.SECOND, 10);
        } else {
            // With neither widget nor recording active, a check still runs every 60 minutes.
            if (!isWidgetON && !isAndamentoRec) {
                calendar.add(Calendar.MINUTE, 60);
                Log.e("ALARM", "NO WIDGET NO REC, IMPOSTO A 60 MINUTI!");
            } else {
                if (isAndamentoRec) {
                    m = Uty.getMinuteUpdate((int) Uty.CaricaImpostazioniFloat(contesto, "RecordMinuti"));
                    // An active widget caps the recording interval: recording every 30 minutes
                    // with the widget and saver on gives 30 > 5, so 5 minutes is used. With the
                    // widget off, 30 minutes is used. A 1-minute recording interval is kept even
                    // with saver on, since 1 is not greater than 5.
                    if ((m > tempoCheck) && (isWidgetON)) {
                        calendar.add(Calendar.MINUTE, tempoCheck);
                        Log.e("ALARM", "Tempo=" + tempoCheck + " - perchè HO WIDGET ATTIVO m=" + m);
                    } else {
                        calendar.add(Calendar.MINUTE, m);
                        Log.e("ALARM", "Tempo=" + m);
                    }
                } else {
                    m = tempoCheck;
                    calendar.add(Calendar.MINUTE, m);
                }
            }

        }

        Log.e("ALARM", "ora check->" + calendar.getTime());
        // From Android 6.0 (API 23), setExactAndAllowWhileIdle is used so the alarm can still fire in Doze. The
        // alarm is one-shot and must be rescheduled after each run.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            alarmMgr.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), alarmIntent);
        } else {
            alarmMgr.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), alarmIntent);
        }

    }

    /**
     * Rebuilds the same PendingIntent (receiver class and request code 0) so the cancel matches
     * the alarm set by AlarmServiceProcess.
     */
    public static void RemoveAllAlarm(Context contesto) {
        alarmMgr = (AlarmManager) contesto.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(contesto, AlarmManagerBroadcastReceiver.class);
        alarmIntent = PendingIntent.getBroadcast(contesto, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmMgr.cancel(alarmIntent);
    }

    /**
     * FLAG_NO_CREATE returns null when no matching PendingIntent exists, so this reports whether
     * that PendingIntent exists, not whether AlarmManager still holds an alarm. To match
     * AlarmServiceProcess, pass 0 and an intent for AlarmManagerBroadcastReceiver.
     */
    public static boolean hasAlarm(Context context, Intent intent, int num) {
        boolean alarmUp = (PendingIntent.getBroadcast(context, num, intent, PendingIntent.FLAG_NO_CREATE) != null);
        return alarmUp;
    }
}
