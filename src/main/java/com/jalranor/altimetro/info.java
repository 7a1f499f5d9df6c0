/*
 * Shows the device's location and sensor status, lets the user set an altitude calibration offset,
 * and draws a bar chart of stored history values read from settings. onCreate first loads the
 * saved calibration, then wires the listeners, then fills the labels and chart. The static fields
 * alt and ValoreCalibrazione are shared between the loader, the seek bar listener and the label
 * refresh. Every calibration change is saved through MainActivity and flagged for it to pick up.
 */
package com.jalranor.altimetro;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.util.ArrayList;

public class info extends Activity{

	/**
	 * Calibrated altitude: MainActivity.altitudine_reale plus ValoreCalibrazione, in the same
	 * units.
	 */
	public static double alt=0;
	public static int ValoreSeek=0;
	/**
	 * Calibration offset as a whole number; the saved float is truncated, so 12.7 becomes 12.
	 */
	public static int ValoreCalibrazione=0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info);
        InizializzaValori();
		InizializzaEventi();
		// Must run after InizializzaValori, because it reads alt and ValoreCalibrazione to set the
		// text and the seek bar position.
		AggiornaLabel();

	}

	public static void InizializzaValori()
	{
		float calibrazione=MainActivity.CaricaImpostazioniFloat("ValoreCalibrazione");
		ValoreCalibrazione=(int)calibrazione;
		// Example: a real altitude of 300 with a saved calibration of -20 gives alt = 280.
		alt=MainActivity.altitudine_reale+ValoreCalibrazione;
	}

	public void AggiornaLabel()
	{
		String tmp="";
		if(MainActivity.isGPSEnabled)
			tmp=" ON";
		else
			tmp=" off";
		TextView labS=(TextView)findViewById(R.id.TextViewGpsStatus);
		labS.setText(String.format(this.getResources().getString(R.string.StatoGPS),tmp));

		// Accuracy is stored in metres and converted only for display when feet are selected.
		if (MainActivity.isInFeet)
			tmp = String.format("(+/-) %.1f ft",Uty.ConvertiMetriInFeet((float) MainActivity.accuratezza));
		else
			tmp = String.format("(+/-) %.1f m",(float)  MainActivity.accuratezza);

		TextView labS1=(TextView)findViewById(R.id.TextViewErroreVerticale);
		labS1.setText(String.format(this.getResources().getString(R.string.Erroreverticale),tmp));

		tmp=String.format("%.4f", MainActivity.latitudine)+" lat,   "+String.format("%.4f", MainActivity.longitudine)+" long";
		TextView labS2=(TextView)findViewById(R.id.TextViewLatLong);
		labS2.setText(String.format(this.getResources().getString(R.string.LATLONG),tmp));

		if(MainActivity.isPressioneSensoreEnabled)
			tmp=" ON";
		else
			tmp=" off";

		TextView labS3=(TextView)findViewById(R.id.TextViewStatoSensorediPressione);
		labS3.setText(String.format(this.getResources().getString(R.string.StatoSensorePressione),tmp));

		// The same stored string is shown as text and also parsed by the chart as '#'-separated
		// values.
		tmp=MainActivity.CaricaImpostazioni("ServiceStorico");

		TextView labS4=(TextView)findViewById(R.id.TextViewPressione12h);
		labS4.setText(String.format(this.getResources().getString(R.string.Pressione12h),tmp));

		// Only the last 12 of the 24 hourly slots are drawn.
		CaricaGrafico(12,tmp);

		TextView AltitudineCalibrazione=(TextView)findViewById(R.id.TextViewAltitudineCalibrazione);
		AltitudineCalibrazione.setText(String.format("%.1f m",alt));

		// the seek bar is offset by 200 so that negative calibrations can be selected
		SeekBar calibrazioneSeek=(SeekBar)findViewById(R.id.seekBarCalibra);
		calibrazioneSeek.setProgress(ValoreCalibrazione+200);
	}

	public void InizializzaEventi()
	{
		SeekBar calibrazioneSeek=(SeekBar)findViewById(R.id.seekBarCalibra);
		calibrazioneSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
				ValoreSeek=progress;
				// Undoes the 200 offset, so progress 150 gives a calibration of -50 and progress
				// 200 gives 0.
				ValoreCalibrazione=ValoreSeek-200;
				MainActivity.SalvaImpostazioniFloat("ValoreCalibrazione", ValoreCalibrazione);
				alt=MainActivity.altitudine_reale+ValoreCalibrazione;
				AggiornaLabel();
				// Tells MainActivity that the calibration changed.
				MainActivity.aggiornaCalibrazione=true;
			}
		});
		
		Button Butt_CreditiLingue= (Button)findViewById(R.id.ButtCreditiLingue);
		Butt_CreditiLingue.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getBaseContext(), Credits.class);
				startActivity(intent);
				
			}
		});
		
		Button BUTT= (Button)findViewById(R.id.ButtonResetCalibration);
		BUTT.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MainActivity.SalvaImpostazioniFloat("ValoreCalibrazione",0);
				alt=MainActivity.altitudine_reale;
				SeekBar calibrazioneSeek=(SeekBar)findViewById(R.id.seekBarCalibra);
				// Progress 200 maps to a calibration of 0 through the listener above.
				calibrazioneSeek.setProgress(200);
				AggiornaLabel();
			}
		});
		
		Button BUTT_barometro= (Button)findViewById(R.id.buttBarometro);
		BUTT_barometro.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String url = "https://play.google.com/store/apps/details?id=ffz.com.barometerprofree"; 
				Uri uriUrl = Uri.parse(url);
				Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
				startActivity(launchBrowser);
			}
		});


		ImageView back =(ImageView)findViewById(R.id.imgBack);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
	}

	/**
	 * Left-pads a space-separated list with "0 " entries until it has at least 12 items, so "5 6"
	 * gains ten leading zeros. The value " nA" becomes twelve zeros. Input must not be empty,
	 * because charAt(0) is read first.
	 */
	public String NormalizzaDatiMeteo(String tmp)
	{
		String s="";

		if(tmp.equals(" nA"))
			s="0 0 0 0 0 0 0 0 0 0 0 0";
		else
		{
			if(tmp.charAt(0)==' ')
				tmp=tmp.substring(1,tmp.length());

			String[] elem= tmp.split(" ");
			int q=0;
			if(elem.length<12)
				q=12-elem.length;

			String t="";
			for(int i=0;i<q;i++)
				t=t+"0 ";

			s=t+tmp;
		}

		return s;
	}

	public void CaricaGrafico(int ore,String dati){
		BarChart chart = (BarChart) findViewById(R.id.graficoAndamento);

		BarDataSet dataset = new BarDataSet(getDataSet(ore,dati), getResources().getText(R.string.AndamentoUltime)+" "+ore+" "+getResources().getText(R.string.ore));
		dataset.setColor(Color.DKGRAY);

		BarData data = new BarData(dataset);
		chart.setData(data);

		final XAxis xAxis = chart.getXAxis();
		// Granularity 1 keeps axis labels on whole indexes, which is what the label lookup
		// expects.
		xAxis.setGranularity(1f);
		xAxis.setValueFormatter(formatter);
		chart.setDescription(null);

		chart.animateX(1000);
	}

	/**
	 * Label for each bar index: index 0 is "24" and index 23 is "1", counting hours back from now.
	 */
	final String[] etichetteOre = new String[] { "24", "23", "22", "21", "20", "19","18" ,"17","16","15","14","13",
			"12", "11", "10", "9", "8", "7","6","5","4","3","2","1" };

	IAxisValueFormatter formatter = new IAxisValueFormatter() {

		@Override
		public String getFormattedValue(float value, AxisBase axis) {

			String s="-";

			try {
				 // The float value is truncated to an index; any index outside 0 to 23 throws and
				 // leaves "-" as the label.
				 s=etichetteOre[(int)value];
			}
			catch (Exception e){

			}

			return s;
		}
	};

	private ArrayList<BarEntry> getDataSet(int ore,String d) {
		ArrayList<BarEntry> entries = new ArrayList<BarEntry>();

		String[] elem=null;
		int stampati=0;

		if(d.contains("#"))
			elem=d.split("#");

		// With ore = 12, diff is 12, so only items 12 to 23 are kept, each at its own index as the
		// x position.
		int diff=24-ore;

		if(elem!=null)
			for(int i=0;i<elem.length;i++) {
				if (i >= diff) {
					double valore=Uty.ConvertToDouble(elem[i]);
					// Values of zero or below are treated as missing and get no bar.
					if(valore>0) {
						entries.add(new BarEntry(i, (float) valore));
						stampati++;
					}
				}
			}

		// Shows the no-data notice when no bar was added. This includes input with no '#' at all.
		TextView twNodata= (TextView)findViewById(R.id.TWNoData);
		if(stampati==0)
			twNodata.setVisibility(View.VISIBLE);
		else
			twNodata.setVisibility(View.GONE);

		return entries;
	}
}
