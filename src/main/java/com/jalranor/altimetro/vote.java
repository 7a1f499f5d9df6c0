/*
 * Shows a rating screen for the app. InizializzaEventi picks the store page address for the free
 * or paid build from MainActivity.isFree and stores it in the static URL. It also wires the vote
 * button, which opens the review page through an ACTION_VIEW intent. InizializzaGooglePlus runs
 * after it so that the PlusOneButton is initialized with that URL, and onResume initializes the
 * button again each time the screen returns. contesto exposes the running instance statically and
 * is cleared in onDestroy.
 */
package com.jalranor.altimetro;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.PlusOneButton;

public class vote extends Activity {
	/**
	 * Set before super.onCreate and kept in a static field. It holds this activity instance until
	 * it is destroyed.
	 */
	public static Context contesto;
	/**
	 * The initial value stays in effect only until InizializzaEventi reassigns the URL on the
	 * first onCreate.
	 */
	private static String URL = "https://market.android.com/details?id=com.jalranor.altimetrofree";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		vote.contesto = this;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vote);
		InizializzaEventi();
		// This call must follow InizializzaEventi, because the button reads URL, which that method
		// sets.
		InizializzaGooglePlus(contesto);
	}
	
	public void InizializzaEventi() {
		if (MainActivity.isFree) URL = "https://market.android.com/details?id=com.jalranor.altimetrofree";
		else URL = "https://market.android.com/details?id=com.jalranor.altimetro";
		Button BUTT_Vota = (Button)findViewById(R.id.ImageViewVota);
		BUTT_Vota.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			    // The review address is chosen again on each click from isFree, independently of
			    // the static URL.
			    String url = "https://play.google.com/store/apps/details?id=com.jalranor.altimetro&reviewId=0";
			    if (MainActivity.isFree) url = "https://play.google.com/store/apps/details?id=com.jalranor.altimetrofree&reviewId=0";
			    
		        Uri uriUrl = Uri.parse(url); 
				Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
				startActivity(launchBrowser);
			}
		});
	}
	
	
	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.ECLAIR)
	public String getGoogleAccount(Context contesto)
	{
		// Collects the names of all accounts of type "com.google" and returns the first one, or an
		// empty string when there are none.
		Account[] accounts = AccountManager.get(contesto).getAccountsByType("com.google"); 
		final int size = accounts.length; 
		String[] names = new String[size]; 
		for (int i=0; i < size; i++) { 
					names[i] = accounts[i].name;      
		} 		
		return size>0 ? names[0] : ""; 
	}
	
	
	
	GoogleApiClient mGoogleApiClient;
	private PlusOneButton mPlusOneSmallButton;
	 /**
	  * This request code is handed to the button on every initialize call.
	  */
	 private static final int PLUS_ONE_REQUEST_CODE = 0;
	
	 public void InizializzaGooglePlus(Context contesto){
		 mPlusOneSmallButton = (PlusOneButton) findViewById(R.id.plus_one_button);
		 mPlusOneSmallButton.initialize(URL, PLUS_ONE_REQUEST_CODE);
	 }
	 
	 @Override
	 protected void onResume() {
	     super.onResume();
		 mPlusOneSmallButton = (PlusOneButton) findViewById(R.id.plus_one_button);
	     	// Refresh the state of the +1 button each time the activity receives focus.
	     	mPlusOneSmallButton.initialize(URL, PLUS_ONE_REQUEST_CODE);
	 }
	
	@Override
	protected void onDestroy() {
		// Cleared before the superclass teardown so that vote.contesto reads null once this screen
		// is gone.
		contesto = null;
		super.onDestroy();
	}

	public void InizializzaFacebook() {
		
	}
}
