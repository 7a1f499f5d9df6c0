/*
 * Runs an onboarding walkthrough whose current screen index lives in the static passo, so the
 * value survives between instances and is read again in onCreate. Swiping left or right on the
 * main layout moves the index forward or back, and each move ends in RicaricaSchermata. That
 * method lights the matching progress dot and shows the icon and text for the step. On step 7 it
 * applies default settings, and on step 8 it saves the "Tutorial" flag and closes. Index 99 is a
 * standalone screen that is rendered straight from onCreate; it hides the dots and shows the
 * finish text.
 */
package com.jalranor.altimetro;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class tutorial extends Activity {
	public static int passo=0;
	public static int passo_dacuiRipartire = 6;
	public static boolean isCancelButton=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tutorial);
		
		InizializzaGrafica(this);
		InizializzaEventi();
		// Only index 99 is drawn at creation; for any other value the views keep their inflated
		// content until the first swipe.
		if (passo==99) RicaricaSchermata();
	}
	
	
	
	public void InizializzaGrafica(Context c) {
	}

	public void InizializzaEventi() {
		final LinearLayout ll = (LinearLayout)findViewById(R.id.LLayout);
		// The listener's callbacks map a right swipe to the previous step and a left swipe to the
		// next one, while vertical swipes do nothing.
		View.OnTouchListener gestureListener = new OnSwipeTouchListener(this) {
				public void onSwipeRight() {PassoIndietro();}
				public void onSwipeLeft() {PassoAvanti();}
				public void onSwipeBottom() {}
				public void onSwipeTop() {}
			};
		
			ll.setOnTouchListener(gestureListener);
			
		TextView TWFine = (TextView)findViewById(R.id.TWFine);
		// The finish text saves the completion flag and closes, but unlike the back key it does
		// not apply the default settings.
		TWFine.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				MainActivity.SalvaImpostazioni("Tutorial", "OK");
				finish();
			}
		});
	}
	/**
	 * There is no upper bound here: reaching 8 closes the screen, and from 99 a left swipe gives
	 * 100, which matches no branch, so only the dots are redrawn (all off).
	 */
	public void PassoAvanti() {
		passo++;
		RicaricaSchermata();
	}
	public void PassoIndietro() {
		passo--;
		// Clamped at zero so that a right swipe on the first screen redraws step 0 instead of
		// going negative.
		if (passo<0) passo=0;
		RicaricaSchermata();
	}
	
	
	public void RicaricaSchermata() {

		ImageView icona = (ImageView)findViewById(R.id.imgIcona);
		TextView testo = (TextView)findViewById(R.id.TWTesto);
		// The dots are updated before the branch, so they are also refreshed when a value matches
		// no branch.
		ImpostaPuntino();
		if (passo==0) {
			icona.setImageDrawable(getResources().getDrawable(R.drawable.info1));
			testo.setText(getResources().getString(R.string.BenvenutoDesc));
		}
		else if (passo==1) {
			icona.setImageDrawable(getResources().getDrawable(R.drawable.info2));
			testo.setText(getResources().getString(R.string.Passo1));
		}
		else if (passo==2) {
			icona.setImageDrawable(getResources().getDrawable(R.drawable.info3));
			testo.setText(getResources().getString(R.string.Passo2));
		}
		else if (passo==3) {
			icona.setImageDrawable(getResources().getDrawable(R.drawable.info4));
			testo.setText(getResources().getString(R.string.Passo3));
		}
		else if (passo==4) {
			icona.setImageDrawable(getResources().getDrawable(R.drawable.info5));
			testo.setText(getResources().getString(R.string.Passo4));
		}
		else if (passo==5) {
			icona.setImageDrawable(getResources().getDrawable(R.drawable.info6));
			testo.setText(getResources().getString(R.string.Passo5));
		}
		else if (passo==6) {
			icona.setImageDrawable(getResources().getDrawable(R.drawable.info7));
			testo.setText(getResources().getString(R.string.Passo6));
		}
		else if (passo==7) {
			ImpostoParametriDefault();
			icona.setImageDrawable(getResources().getDrawable(R.drawable.info8));
			testo.setText(getResources().getString(R.string.Passo7));
		}
		else if (passo==8) {
			// Step 8 is never shown; passing step 7 counts as completing the tutorial.
			MainActivity.SalvaImpostazioni("Tutorial", "OK");
			finish();
		}
		else if (passo==99)
		{
			tutorial.isCancelButton=false;
			icona.setImageDrawable(getResources().getDrawable(R.drawable.info99));
			testo.setText(getResources().getString(R.string.Passo99));
			// The 99 screen has no place in the sequence, so the dots are hidden and the finish
			// text is shown as the way out.
			LinearLayout LLPuntini = (LinearLayout)findViewById(R.id.LLPuntini);
			LLPuntini.setVisibility(View.GONE);
			TextView TWFine = (TextView)findViewById(R.id.TWFine);
			TWFine.setVisibility(View.VISIBLE);
				
		}
	}
	/**
	 * Each setting is both persisted through SalvaImpostazioni and copied into the matching static
	 * field on MainActivity. The pressure option takes priority; only when it is off and internet
	 * is available is map altitude chosen in that branch. Fast acquisition, always-on and map
	 * altitude are then written whatever the branch.
	 */
	public void ImpostoParametriDefault() {
		if (MainActivity.isPressioneSensoreEnabled) 
			{
				MainActivity.SalvaImpostazioni("UtilizzaPressione", "OK");	
				MainActivity.isUtilizzaPressione=true;
			}
		else 
		{
			if (MainActivity.isInternetOK) 
			{
				MainActivity.SalvaImpostazioni("UtilizzaAltitudineInMappa", "OK"); 			
				MainActivity.isUtilizzaAltitudineInMappa = true;
			}
		}
		MainActivity.SalvaImpostazioni("AcquisizioneVeloce", "OK");
		MainActivity.isAcquisizioneVeloce = true;
		MainActivity.SalvaImpostazioni("SempreAttivo", "OK"); 			
		MainActivity.SempreAttivo = true;
		
		MainActivity.SalvaImpostazioni("UtilizzaAltitudineInMappa", "OK"); 			
		MainActivity.isUtilizzaAltitudineInMappa = true;
		
	}
	/**
	 * All eight dots are reset first, and then dot passo+1 is lit, so passo 3 lights img_step4.
	 * For 8, 99 or any other value outside 0..7, every dot stays off.
	 */
	public void ImpostaPuntino() {
		ImageView puntino1 = (ImageView)findViewById(R.id.img_step1);
		ImageView puntino2 = (ImageView)findViewById(R.id.img_step2);
		ImageView puntino3 = (ImageView)findViewById(R.id.img_step3);
		ImageView puntino4 = (ImageView)findViewById(R.id.img_step4);
		ImageView puntino5 = (ImageView)findViewById(R.id.img_step5);
		ImageView puntino6 = (ImageView)findViewById(R.id.img_step6);
		ImageView puntino7 = (ImageView)findViewById(R.id.img_step7);
		ImageView puntino8 = (ImageView)findViewById(R.id.img_step8);
		
		puntino1.setImageResource(R.drawable.punto_spento);
		puntino2.setImageResource(R.drawable.punto_spento);
		puntino3.setImageResource(R.drawable.punto_spento);
		puntino4.setImageResource(R.drawable.punto_spento);
		puntino5.setImageResource(R.drawable.punto_spento);
		puntino6.setImageResource(R.drawable.punto_spento);
		puntino7.setImageResource(R.drawable.punto_spento);
		puntino8.setImageResource(R.drawable.punto_spento);
		
		
		if (passo==0)
			puntino1.setImageResource(R.drawable.punto_acceso);
		if (passo==1)
			puntino2.setImageResource(R.drawable.punto_acceso);
		if (passo==2)
			puntino3.setImageResource(R.drawable.punto_acceso);
		if (passo==3)
			puntino4.setImageResource(R.drawable.punto_acceso);
		if (passo==4)
			puntino5.setImageResource(R.drawable.punto_acceso);
		if (passo==5)
			puntino6.setImageResource(R.drawable.punto_acceso);
		if (passo==6)
			puntino7.setImageResource(R.drawable.punto_acceso);
		if (passo==7)
			puntino8.setImageResource(R.drawable.punto_acceso);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back or search closes the tutorial as if it had been completed, applying the defaults
		// even if step 7 was never reached.
		if ((keyCode == KeyEvent.KEYCODE_BACK) || (keyCode == KeyEvent.KEYCODE_SEARCH))
		{
			ImpostoParametriDefault();
			MainActivity.SalvaImpostazioni("Tutorial", "OK");
			finish();
		} 
		// False is returned for every key, including the back and search keys that were handled
		// above.
		return false;
	}
}
