/*
 * Shows the recorded altitude history as a line chart and lets the user switch recording on or off
 * and pick the recording interval. The history lives in two parallel '#'-joined settings, one of
 * altitudes and one of "HH:mm" times; ProcessaStoricoAltitudine appends to both. CaricaGrafico
 * reads them back, getDataSet turns the altitudes into chart entries, and the axis formatter turns
 * each x index into its time label. getDataSet runs first inside CaricaGrafico because it sets
 * stampati, max, min and minut, which the styling and the legend then read. onCreate restores the
 * controls before attaching listeners, then draws the chart.
 */
package com.jalranor.altimetro;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class andamento extends Activity{

    /**
     * Set to this activity in onCreate; the listeners pass it to Uty.AlarmServiceProcess.
     */
    public static Context contesto;
    /**
     * Time labels split from the stored time list; entry i pairs with altitude i, so x value i is
     * labelled LegendaElement[i].
     */
    private static String[] LegendaElement;
    /**
     * Highest and lowest plotted altitude of the last getDataSet run; min starts at 100000 so the
     * first positive value replaces it.
     */
    private static double max = 0;
    private static double min = 100000;
    int minut =1;
    /**
     * Number of points plotted by the last getDataSet run; zero makes CaricaGrafico clear the
     * chart.
     */
    private static int stampati = 0;

    IAxisValueFormatter formatter = new IAxisValueFormatter() {
        @Override
        public String getFormattedValue(float value, AxisBase axis) {
            String s= "-";
            try{
                s = LegendaElement[(int)value];
            }catch (Exception ex){
                s = "-";
            }
            return s;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.andamento);
        contesto = this;

        // InizializzaValori sets the seek position before InizializzaEventi attaches the listener,
        // so restoring it does not fire onProgressChanged.
        InizializzaValori();
        InizializzaEventi();
        String dati = MainActivity.CaricaImpostazioni("ServiceStoricoAltitudine");
        CaricaGrafico(dati);


    }

    public void InizializzaValori(){
        // The stored value is the seek position 0 to 4, not a number of minutes; AggiornaSeek maps
        // it to the shown label.
        float m = MainActivity.CaricaImpostazioniFloat("RecordMinuti");
        minut = (int)m;
        AggiornaSeek((int)m);

        SeekBar seekMinutiRec = (SeekBar) findViewById(R.id.seekIntervalloRegistrazione);

        seekMinutiRec.setProgress((int)m);
        String aR = MainActivity.CaricaImpostazioni("RecordAbilita");

        final ToggleButton swAbilitaRec = (ToggleButton) findViewById(R.id.SwitchAbilitaRegistrazione);
        if (aR != null && aR.equals("OK"))
            swAbilitaRec.setChecked(true);
        else
            swAbilitaRec.setChecked(false);
    }

    /**
     * Maps the seek position to the label: 0 is 1, 1 is 5, 2 is 15, 3 is 30 and 4 is 60 minutes,
     * and any other value leaves the label as it was. It saves the raw position on each call,
     * including the restore in InizializzaValori.
     */
    public void AggiornaSeek(int minuti){
        TextView TWLab = (TextView) findViewById(R.id.TWValoreAgg);
        if (minuti == 0) TWLab.setText("1 " + this.getResources().getString(R.string.minuti));
        else if (minuti == 1) TWLab.setText("5 " + this.getResources().getString(R.string.minuti));
        else if (minuti == 2) TWLab.setText("15 " + this.getResources().getString(R.string.minuti));
        else if (minuti == 3) TWLab.setText("30 " + this.getResources().getString(R.string.minuti));
        else if (minuti == 4) TWLab.setText("60 " + this.getResources().getString(R.string.minuti));
        MainActivity.SalvaImpostazioniFloat("RecordMinuti", minuti);
    }

    public void InizializzaEventi(){
        //RESET
        Button BUTT = (Button) findViewById(R.id.buttReset);
        BUTT.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                MainActivity.SalvaImpostazioni("ServiceStoricoAltitudine", "");
                CaricaGrafico("");

            }
        });

        final ToggleButton swAbilitaRec = (ToggleButton) findViewById(R.id.SwitchAbilitaRegistrazione);
        swAbilitaRec.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Turning recording on stores the current altitude at once, so the history gains a
                // point before Uty.AlarmServiceProcess is called.
                if (swAbilitaRec.isChecked()){
                    MainActivity.SalvaImpostazioni("RecordAbilita", "OK");
                    ProcessaStoricoAltitudine("" + MainActivity.altitudine_reale);

                    Uty.AlarmServiceProcess(contesto, false);
                }
                else{
                    MainActivity.SalvaImpostazioni("RecordAbilita", "NO");


                }
            }
        });
        SeekBar seekMinutiRec = (SeekBar) findViewById(R.id.seekIntervalloRegistrazione);
        seekMinutiRec.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStopTrackingTouch(SeekBar seekBar) {
            }


            public void onStartTrackingTouch(SeekBar seekBar) {
            }


            // Fires on every step of a drag, so each step saves the position and calls
            // Uty.AlarmServiceProcess again.
            public void onProgressChanged(SeekBar seekBar,int progress, boolean fromUser) {
                AggiornaSeek(progress);

                Uty.AlarmServiceProcess(contesto, false);
            }
        });

        //BACK
        ImageView back = (ImageView) findViewById(R.id.imgBack);
        back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                andamento.this.finish();
            }
        });
    }

    public void CaricaGrafico(String dati){
        LineChart chart = (LineChart) findViewById(R.id.graficoAndamento);

        String tempo = MainActivity.CaricaImpostazioni("ServiceStoricoAltitudineTime");
        // With no '#' in the time list, LegendaElement keeps its previous array, or stays null,
        // and the formatter falls back to "-".
        if (tempo.contains("#"))
            LegendaElement = tempo.split("#");

        minut = (int) MainActivity.CaricaImpostazioniFloat("RecordMinuti");
        // The stored seek position passes through Uty.getMinuteUpdate before it is used in the
        // legend text.
        minut = Uty.getMinuteUpdate(minut);

        // Arguments evaluate left to right, so getDataSet has already multiplied minut by the
        // number of plotted points when the legend text is built; for example minut 5 with 12
        // points makes the legend read 60.
        LineDataSet dataset = new LineDataSet(getDataSet(dati), getResources().getText(R.string.AndamentoUltime) + " " + minut + " " + getResources().getText(R.string.minuti));
        // With no plotted points the chart is cleared and only the no-data text shows.
        if (stampati != 0) {
            dataset.setColor(Color.BLACK);
            // More than 100 points draw no circles and use a line width of 1; smaller sets keep
            // circles and use width 2.
            if (stampati > 100){
                dataset.setDrawCircles(false);
                dataset.setLineWidth(1f);
            }
            else
                dataset.setLineWidth(2f);
            dataset.setDrawFilled(true);



            LineData data = new LineData(dataset);

            chart.setData(data);

            XAxis xAxis = chart.getXAxis();
            xAxis.setGranularity(1f); // minimum axis-step (interval) is 1
            xAxis.setValueFormatter(formatter);



            chart.setDescription(null);
            chart.animateX(1000);

            // A spread over 20 lets the left axis fit the data: for max 520 and min 490, 30
            // exceeds 20 and the axis does not start at zero, while max 500 and min 490 keeps zero
            // as the start.
            if (max - min > 20)
                chart.getAxisLeft().setStartAtZero(false);
            else
                chart.getAxisLeft().setStartAtZero(true);
        }
        else chart.clear();

    }

    /**
     * Builds one entry per value above zero after Uty.ConvertToDouble, keeping the list index i as
     * x. Skipped values leave gaps rather than shifting later points, so each point stays under
     * its own time label.
     */
    private ArrayList<Entry> getDataSet(String d) {
        ArrayList<Entry> entries = new ArrayList<Entry>();

        String elem[]= null;
        // Counters and range are static and reset on every call, so a redraw after reset does not
        // keep the old range.
        stampati = 0;
        max = 0; min = 100000;
        if (d.contains("#"))
            elem = d.split("#");
        if (elem!= null)
        for (int i = 0; i < elem.length ; i++) {
            double valore = Uty.ConvertToDouble(elem[i]);
            if (valore > 0) {
                entries.add(new Entry(i, (float) valore));
                if (valore > max) max = valore;
                if (valore <= min) min = valore;
                stampati++;
            }
        }

        TextView twNodata = (TextView) findViewById(R.id.TWNoData);
        // Toggles the separate no-data text here, alongside the chart clearing done in
        // CaricaGrafico.
        if (stampati == 0)
            twNodata.setVisibility(TextView.VISIBLE);
        else
            twNodata.setVisibility(TextView.GONE);

        minut = minut * stampati;
        return entries;
    }

    /**
     * Appends one sample: the altitude converted by Uty.ConvertToInt32 and the current local time
     * as "HH:mm". Both lists are saved together so their indexes stay aligned; when the altitude
     * list is empty, both lists restart from this one sample and any leftover times are dropped.
     * Being static, it needs no instance of this screen.
     */
    public static void ProcessaStoricoAltitudine(String altitudine){

        int t = Uty.ConvertToInt32(altitudine);
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");

        String ora = sdf.format(cal.getTime());


        String dati = MainActivity.CaricaImpostazioni("ServiceStoricoAltitudine");
        String dati_T = MainActivity.CaricaImpostazioni("ServiceStoricoAltitudineTime");
        if ("".equals(dati)){
            dati = t + "";
            dati_T = ora;
        }
        else{
            dati = dati + "#" + t;
            dati_T = dati_T +"#" + ora;
        }
        MainActivity.SalvaImpostazioni("ServiceStoricoAltitudine", dati);
        MainActivity.SalvaImpostazioni("ServiceStoricoAltitudineTime", dati_T);

    }

}
