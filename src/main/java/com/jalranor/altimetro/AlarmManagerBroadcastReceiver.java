package com.jalranor.altimetro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Arrays;

/**
 * Runs on each alarm that Uty.AlarmServiceProcess sets: records the altitude while recording is
 * on, keeps the hourly pressure history and sets the next alarm.
 */
public class AlarmManagerBroadcastReceiver extends BroadcastReceiver {
    /** Entries in "ServiceStorico": one an hour for the last 24 hours, oldest first. */
    private static final int ORE_STORICO = 24;

    @Override
    public void onReceive(Context context, Intent intent) {
        // The MainActivity settings helpers read through contesto, which is unset when only the
        // alarm has started the process.
        if (MainActivity.contesto == null) MainActivity.contesto = context.getApplicationContext();

        if (Uty.CaricaImpostazioni(context, "RecordAbilita").equals("OK"))
            andamento.ProcessaStoricoAltitudine("" + MainActivity.altitudine_reale);

        AggiornaStoricoPressione(context);

        Uty.AlarmServiceProcess(context, false);
    }

    /**
     * At most once an hour drops the oldest pressure and appends the current reading in hPa (0.0
     * when none was read). The minute of the last entry is kept in "ServiceStoricoMinuti".
     */
    private static void AggiornaStoricoPressione(Context context) {
        long adesso = Uty.ConvertToLong(Uty.getTimeTotaleMinuti());
        long ultimo = Uty.ConvertToLong(Uty.CaricaImpostazioni(context, "ServiceStoricoMinuti"));
        if (adesso - ultimo < 60) return;

        String[] valori = Uty.CaricaImpostazioni(context, "ServiceStorico").split("#");
        if (valori.length != ORE_STORICO) {
            valori = new String[ORE_STORICO];
            Arrays.fill(valori, "0");
        }
        StringBuilder storico = new StringBuilder();
        for (int i = 1; i < ORE_STORICO; i++) storico.append(valori[i]).append('#');
        storico.append(MainActivity.pressure_value);

        Uty.SalvaImpostazioni(context, "ServiceStorico", storico.toString());
        Uty.SalvaImpostazioni(context, "ServiceStoricoMinuti", "" + adesso);
    }
}
