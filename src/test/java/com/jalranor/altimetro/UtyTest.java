/*
 * Checks Uty's static helpers under Robolectric: lenient number parsing that falls back to zero,
 * tag and attribute reading from geocode and forecast XML, pressure taken from the shared
 * Pressione fields, the trend read from the ServiceStorico preference, the verdict from a pressure
 * history, and the recording-interval lookup. The pressure test empties both shared fields at its
 * end, and the trend test calls Ambiente.azzera before it writes the preference.
 */
package com.jalranor.altimetro;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Uty's rules: number parsing, the services' XML, pressure, trend and intervals. */
@RunWith(RobolectricTestRunner.class)
public class UtyTest {
    @Test
    public void numberParsingGivesZeroForWhatItCannotRead() {
        // The sign is kept and the fraction dropped: +12.7 gives 12 and -3.9 gives -3, cutting
        // toward zero.
        assertEquals(12, Uty.ConvertToInt32("+12.7"));
        assertEquals(-3, Uty.ConvertToInt32("-3.9"));
        assertEquals(7, Uty.ConvertToInt32("7"));
        // No digit before the point, a bare sign, null or empty all give 0 instead of an
        // exception.
        assertEquals(0, Uty.ConvertToInt32(".5"));
        assertEquals(0, Uty.ConvertToInt32("+"));
        assertEquals(0, Uty.ConvertToInt32(null));
        assertEquals(0, Uty.ConvertToInt32(""));
        assertEquals(1.5, Uty.ConvertToDouble("+1.5"), 0);
        // A comma as the decimal separator is not read, so 12,5 gives 0, not 12.5.
        assertEquals(0, Uty.ConvertToDouble("12,5"), 0);
        assertEquals(0, Uty.ConvertToDouble(null), 0);
        assertEquals(42, Uty.ConvertToLong("+42"));
        // Unlike the int parser, the long parser does not cut a fraction: 1.5 gives 0.
        assertEquals(0, Uty.ConvertToLong("1.5"));
        assertEquals(0, Uty.ConvertToLong(""));
    }

    @Test
    public void geocodeAddressAndCity() {
        String xml = "<result><type>route</type><formatted_address>Via Roma 1, Trento</formatted_address>"
                + "<address_component><long_name>Via Roma</long_name></address_component></result>"
                + "<result><type>locality</type><address_component><long_name>Trento</long_name></address_component></result>";
        assertEquals("Via Roma 1, Trento", Uty.getValore(xml, "<formatted_address>"));
        // The city is the long_name of the result typed locality, not the first address component
        // (Via Roma).
        assertEquals("Trento", Uty.prelevaCitta(xml));
        // An absent tag gives non disponibile, while a tag that is never closed gives an empty
        // string.
        assertEquals("non disponibile", Uty.getValore("<a>1</a>", "<a>"));
        assertEquals("", Uty.getValore("<formatted_address>Via Roma", "<formatted_address>"));
        // With no locality result there is no city.
        assertEquals("non disponibile", Uty.prelevaCitta(xml.replace("locality", "country")));
    }

    @Test
    public void forecastAttributes() {
        String xml = "<weatherdata><location altitude=\"194\" latitude=\"46\"><temperature id=\"TTT\" value=\"-2.5\"/>"
                + "<pressure id=\"pr\" unit=\"hPa\" value=\"1018.3\"/></location></weatherdata>";
        // The tag can be named with or without its opening '<'.
        assertEquals("194", Uty.getValueFromTag(xml, "<location", "altitude"));
        assertEquals("-2.5", Uty.getValueFromTag(xml, "temperature", "value"));
        assertEquals("1018.3", Uty.getValueFromTag(xml, "pressure", "value"));
        // This bare element gives an empty string, not 1.
        assertEquals("", Uty.getValueFromTag("<pressure value=\"1\"/>", "pressure", "value"));
    }

    /** A forecast above 500 hPa wins over the current reading, whose three-character unit is cut off. */
    @Test
    public void pressureFromWeatherAndAtSeaLevel() {
        // The three-character unit is cut: 1012hPa gives 1012 while no forecast is set.
        Uty.Pressione = "1012hPa";
        Uty.Pressione_Forecast = "";
        assertEquals(1012, Uty.getPressioneMeteo(), 0);
        // A forecast of 1020.5, above 500, replaces the current reading.
        Uty.Pressione_Forecast = "1020.5";
        assertEquals(1020.5, Uty.getPressioneMeteo(), 0);
        // 400 is not above 500, so the current 1012 stays.
        Uty.Pressione_Forecast = "400";
        assertEquals(1012, Uty.getPressioneMeteo(), 0);
        // An unreadable forecast gives 0 rather than the current reading.
        Uty.Pressione_Forecast = "n/a";
        assertEquals(0, Uty.getPressioneMeteo(), 0);
        // Both shared fields are emptied so no other test reads these values.
        Uty.Pressione = Uty.Pressione_Forecast = "";
        // PressioneSLM(1000, 800) gives 1100; with 0 the first argument comes back unchanged, and
        // -1 gives -100.
        assertEquals(1100, Uty.PressioneSLM(1000, 800), 1e-9);
        assertEquals(1000, Uty.PressioneSLM(1000, 0), 0);
        assertEquals(-100, Uty.PressioneSLM(1000, -1), 0);
    }

    /** Only the last two hourly entries count, with a threshold of 2 hPa. */
    @Test
    public void weatherTrendFromTheLastTwoHours() {
        Ambiente.azzera();
        // Entries are split by '#': 1010 to 1012 is a rise of exactly 2, so 1; 1010 to 1008 is -1;
        // 1010 to 1011.9 stays 0, as do one entry or none.
        String[] storici = {"1015#1010#1012", "1010#1008", "1010#1011.9", "1010", ""};
        int[] tendenze = {1, -1, 0, 0, 0};
        for (int i = 0; i < storici.length; i++) {
            // commit stores the history before the trend is read.
            Ambiente.impostazioni().edit().putString("ServiceStorico", storici[i]).commit();
            // The history is the assertion message, naming the failing case.
            assertEquals(storici[i], tendenze[i], Uty.AnalizzaDatiMeteoTendenza());
        }
    }

    /** Pressures in tenths of hPa; the last change decides: a rise over 1 hPa is sun, a fall rain, a fall over 3 hPa a storm. */
    @Test
    public void weatherVerdictFromTheLastPressureChange() {
        // 10100 to 10115 is a rise of 1.5 hPa, over 1, so sun.
        assertEquals("sole", Uty.AnalizzaDatiMeteo("10120#10100#10115"));
        // A rise of 0.5 hPa is variable.
        assertEquals("variabile", Uty.AnalizzaDatiMeteo("10100#10105"));
        // A fall of 2 hPa is rain.
        assertEquals("pioggia", Uty.AnalizzaDatiMeteo("10120#10100"));
        // A fall of 5 hPa is over 3, so storm.
        assertEquals("temporale", Uty.AnalizzaDatiMeteo("10150#10100"));
        // One value has no change, so na.
        assertEquals("na", Uty.AnalizzaDatiMeteo("1"));
    }

    @Test
    public void recordingIntervalFromTheBarPosition() {
        int[] minuti = {1, 5, 15, 30, 60};
        // Positions 0 to 4 give 1, 5, 15, 30 and 60 minutes.
        for (int i = 0; i < minuti.length; i++) assertEquals(minuti[i], Uty.getMinuteUpdate(i));
        // A position past the table falls back to 1 minute.
        assertEquals(1, Uty.getMinuteUpdate(7));
    }
}
