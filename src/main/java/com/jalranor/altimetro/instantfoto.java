/*
 * Loads the photo at the static fotoUri, stretches it to a square whose side comes from the saved
 * "RatioWidth" setting (1000 when that is 0), then stamps altitude, address and a branded overlay
 * onto it, and lets the user save it to external storage and the media gallery or share it as a
 * JPEG. Control runs onCreate, then InizializzaEventi, then CaricaImmagine, which decodes and
 * scales the image and starts a background thread that waits on Uty.CaricamentoInCorso and posts
 * to DisegnaHandler, so DisegnaSuImg runs on the main thread. DisegnaSuImg reads static state
 * shared with MainActivity and Uty (altitude, unit, free flag, geocoded text) and chains drawing
 * helpers that each return a new bitmap, replacing the bitmap field. Saving and sharing both read
 * that field.
 */
package com.jalranor.altimetro;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;

public class instantfoto extends Activity {
	public static final int SELECT_IMAGE_CODE = 123;
	private static final int TAKE_PHOTO_CODE = 1;
	/**
	 * Must be set before this activity is created: CaricaImmagine opens it, and a null or
	 * unreadable Uri ends in its catch with no image loaded.
	 */
	public static Uri fotoUri;
	/**
	 * Fallback altitude used by DisegnaSuImg only when MainActivity.altitudine is -1.
	 */
	public static double altitudine = -1;
	public static float fattoreSchermo = 0;
	public static float conversioneSchermo = 1.125f;
	public static boolean avviaSubito = false;
	/**
	 * The image being edited; every drawing step replaces it with a new copy, and save and share
	 * read whatever it holds at that moment.
	 */
	private Bitmap bitmap;
	private Bitmap icon;
	private Bitmap logoffz;
    /**
     * Created with the activity on the main thread, so handleMessage runs DisegnaSuImg on that
     * thread, where the ImageView may be changed.
     */
    Handler DisegnaHandler = new Handler() { 
    	@Override public void handleMessage(Message msg) {
    		DisegnaSuImg();
        } };
        
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.instantfoto);	
		fattoreSchermo = GetScreenFactorWH(instantfoto.this);
		// Listeners are attached before loading, so the buttons are live even if CaricaImmagine
		// fails.
		InizializzaEventi();
		CaricaImmagine();
	}
	
	public void InizializzaEventi() {
		ImageView BUTT_gallery = (ImageView) findViewById(R.id.buttGallery);
		BUTT_gallery.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v){				
				try {
					SaveImageToGallery(false);
				} catch (IOException e) {
					e.printStackTrace();
				}	
			}
		});
		ImageView BUTT_Share = (ImageView) findViewById(R.id.buttShare);
		BUTT_Share.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v){	
				//verifica e salva l'immagine
				try {
					if (icon!=null) {icon.recycle();icon=null;}
					// Plain reference assignment: icon and bitmap are the same object here, no
					// copy is made.
					icon=bitmap;
					Intent share = new Intent(Intent.ACTION_SEND);
					share.setType("image/jpeg");
					ByteArrayOutputStream bytes = new ByteArrayOutputStream();
					// Full-quality JPEG is built in memory, then written to temporary_file.jpg at
					// the root of external storage, overwriting the previous share.
					icon.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
					File f = new File(Environment.getExternalStorageDirectory() + File.separator + "temporary_file.jpg");
					try {
						f.createNewFile();
						FileOutputStream fo = new FileOutputStream(f);
						fo.write(bytes.toByteArray());
						fo.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					// A file:// Uri may not leave the app from Android 7 on: the file goes out through
					// the app's FileProvider, readable by the app that receives it.
					share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(instantfoto.this, getPackageName() + ".fileprovider", f));
					share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					startActivity(Intent.createChooser(share, "Share Image"));
				} catch (Exception e) {
				}
				// Runs whether or not sharing succeeded, closing this screen as soon as the
				// chooser is started.
				finish();
			}
		});
		ImageView back = (ImageView) findViewById(R.id.imgBack);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v){				
				finish();
			}
		});
	}
	
	public void SaveImageToGallery(boolean automaticSave) throws IOException {
		Calendar c = Calendar.getInstance();
	    // The name has minute resolution (month gets +1 because Calendar months start at 0), so
	    // two saves in the same minute map to the same file and the later one overwrites the
	    // earlier.
	    String currentDateandTime = String.format("%04d%02d%02d_%02d%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DATE), c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
		String imageName = currentDateandTime + "-Altimetro";
		// Nothing to write: return before any directory or file is created.
		if (bitmap==null || bitmap.isRecycled()) return;
		String appDirectoryName = "AltimetroPhoto";
	    File storagePath = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + appDirectoryName + "/");
	    storagePath.mkdirs();	//TODO controllare se va ok con storage temporaneo
	    FileOutputStream out = null;
	    File imageFile = null;
	    imageFile = new File(storagePath,String.format("%s.jpg", imageName));
	    boolean scritta = false;
		try {
			out = new FileOutputStream(imageFile);
			// compress returns false when nothing is written; an exception is swallowed and also
			// leaves scritta false, which triggers the throw below.
			scritta = bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}  catch (Exception ignored) {
		} finally {
		    // flush and close may themselves throw IOException, which propagates to the caller.
		    if (out != null) {
		      out.flush();
		      out.close();
		    }
		}
		// A photo that was not written gets no gallery entry and no message: the caller gets the error.
		if (!scritta) throw new IOException("photo not written: " + imageFile);
		// aggiorna Galleria di sistema
		ContentValues values = new ContentValues(3);
		values.put(MediaStore.Images.Media.TITLE, imageName);
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		// Registers the written file by its absolute path, so the gallery lists it without a media
		// scan.
		values.put(MediaStore.Images.Media.DATA, imageFile.getAbsolutePath());
		getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		//mostra messaggio;
		if (!automaticSave) {
			final String msg = getResources().getString(R.string.SalvaFotoDesc);
			Message(getResources().getString(R.string.SalvaFoto), msg);
		}
	}
	
	public void AvviaFotocamera () {
		//start diretto a  camera
		try {
			final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The camera app writes the full-size picture to the file from getTempFile; the result
			// comes back to this activity with request code TAKE_PHOTO_CODE, and failures are
			// recorded under the "eccezione" setting.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(getTempFile(this)));
			startActivityForResult(intent, TAKE_PHOTO_CODE);
		} catch (Exception e) {
			MainActivity.SalvaImpostazioni("eccezione", "AvviaFotocamera:" + e.toString());
		}
	}
	
	private File getTempFile(Context context){
		File path = new File(Environment.getExternalStorageDirectory(), context.getPackageName());
		// mkdir creates only this one level, directly under the external storage root; the same
		// file name is reused on every call.
		if(!path.exists()) path.mkdir();
		return new File(path, "imageAltimetro.tmp");
	}
	
	private void CaricaImmagine() {
		try {
			// Frees bitmaps from any earlier load before decoding a new one.
			if (bitmap!=null) {bitmap.recycle();bitmap=null;}
			if (logoffz!=null) {logoffz.recycle();logoffz=null;}
			
			BitmapFactory.Options opts = new BitmapFactory.Options();
		    opts.inDither = false;
		    // Decodes at half width and half height, a quarter of the pixels: a 4000x3000 photo
		    // arrives as 2000x1500.
		    opts.inSampleSize = 2;
		    opts.inPurgeable = true;
		    opts.inInputShareable = true;
		    opts.inTempStorage = new byte[16 * 1024];
	 
			InputStream foto = getContentResolver().openInputStream(fotoUri);
			bitmap = BitmapFactory.decodeStream(foto, null, opts);
			foto.close();
			// Replaces the decoded bitmap with its square scaled version before any drawing.
			EseguiOperazioniImmaginesuBitmap(fotoUri,false);
		
			// Drawing runs later on the main thread, so the ImageView first shows the plain scaled
			// photo and is updated by DisegnaSuImg.
			AvviaThreadDisegno();
		
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(0, 0, 0, 0);
			ImageView imageView = (ImageView)findViewById(R.id.imageViewFoto);
			imageView.setImageBitmap(bitmap);
			imageView.setLayoutParams(params);
		
		} catch (Exception e) {
			// Any failure here, such as a missing Uri or stream, is recorded under "eccezione" and
			// the screen stays empty.
			MainActivity.SalvaImpostazioni("eccezione", e.toString());
		}
	}
	
    		public void AvviaThreadDisegno () {
    			Thread caricamento = new Thread(new Runnable(){
    				public void run(){
    					try {
    						//resto in attesa per terminare caricamento dati e salvataggio foto
    						while (Uty.CaricamentoInCorso) {}
    						//disegna su immagine
    						DisegnaHandler.sendMessage(DisegnaHandler.obtainMessage());
    					} catch (Exception ee) {
    					}	
    				}
    			});
    			caricamento.start();
    		}
    		
    		public void DisegnaSuImg() {
    				//pparametri img
   				boolean nonHoLuogo=false;
   				String via ="";
   				String citta="";
        		double alt;
        		// MainActivity's altitude wins; -1 there means unknown and switches to this
        		// class's static value.
        		alt=MainActivity.altitudine;
        		if (alt==-1) alt=altitudine;
        		// Geocoded text shorter than 10 characters, or a city of "non disponibile",
        		// selects the layout without place names.
        		if (Uty.htmlCode.length()<10) {
        			nonHoLuogo=true; 
        		} else {
        			via = Uty.getValore(Uty.htmlCode, "<formatted_address>");
        			citta = Uty.prelevaCitta(Uty.htmlCode);
        			if (citta.equals("non disponibile")) nonHoLuogo=true;
        		}
        		
        		int w = (int) MainActivity.CaricaImpostazioniFloat("RatioWidth");
        		if (w==0) w=1000;
        		// The overlay is scaled to the same w x w square as the photo, so both line up at
        		// the origin in overlay.
        		int h = w;
        		// No-place layout: lower shade band, large altitude and label, and the
        		// sovraimpress2 overlay.
        		if (nonHoLuogo) {
        			bitmap=drawTendina(bitmap,true);
        			// "%.0f" rounds to whole units, so 1234.6 m prints as "1235 m".
        			if (MainActivity.isInFeet) bitmap = drawTextToBitmap(instantfoto.this, bitmap, String.format("%.0f ft", Uty.ConvertiMetriInFeet((float)alt)), "altitudineBIG", w);
        			else bitmap = drawTextToBitmap(instantfoto.this, bitmap, String.format("%.0f m", alt), "altitudineBIG", w);
        			bitmap = drawTextToBitmap(instantfoto.this, bitmap, getResources().getString(R.string.slm), "altitudineslmBIG", w);
        			if (MainActivity.isFree) logoffz=Uty.ConvertDrawableToBitmap(getResources().getDrawable(R.drawable.sovraimpress2_demo));
        			else logoffz=Uty.ConvertDrawableToBitmap(getResources().getDrawable(R.drawable.sovraimpress2));
    				logoffz = Bitmap.createScaledBitmap(logoffz, w, h, false);
        			bitmap=overlay(bitmap,logoffz);
        		}
        		else {
        			bitmap=drawTendina(bitmap,false);
        			// Rotating by 90, drawing, then rotating back makes the "mitrovo" text run
        			// vertically along an edge of the final image.
        			bitmap=RotateBitmap(bitmap,90);
        			bitmap = drawTextToBitmap(instantfoto.this, bitmap, getResources().getString(R.string.MiTrovoQui), "mitrovo",w);
        			bitmap=RotateBitmap(bitmap,-90);
        			// When no street address is available, the city is shown in the street slot.
        			if (!via.equals("non disponibile")) bitmap = drawTextToBitmap(instantfoto.this, bitmap, via, "via", w);
        			else bitmap = drawTextToBitmap(instantfoto.this, bitmap, citta, "via", w);
        			if (MainActivity.isInFeet) bitmap = drawTextToBitmap(instantfoto.this, bitmap, String.format("%.0f ft", Uty.ConvertiMetriInFeet((float)alt)), "altitudine",w);
        			else bitmap = drawTextToBitmap(instantfoto.this, bitmap, String.format("%.0f m", alt), "altitudine",w);
        			bitmap = drawTextToBitmap(instantfoto.this, bitmap, getResources().getString(R.string.slm), "altitudineslm",w);
        			bitmap = drawTextToBitmap(instantfoto.this, bitmap, citta, "citta", w);
        			bitmap = drawTextToBitmap(instantfoto.this, bitmap, "________________________________________", "puntini",w);
        			if (MainActivity.isFree) logoffz=Uty.ConvertDrawableToBitmap(getResources().getDrawable(R.drawable.sovraimpress1_demo));
        			else logoffz=Uty.ConvertDrawableToBitmap(getResources().getDrawable(R.drawable.sovraimpress1));
        			logoffz = Bitmap.createScaledBitmap(logoffz, w, h, false);
        			// The overlay is composited last, so it sits above the shade and all text.
        			bitmap=overlay(bitmap,logoffz);
        		}
        		ImageView imageView = (ImageView)findViewById(R.id.imageViewFoto);
        		imageView.setImageBitmap(bitmap);
        		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        		params.setMargins(0, 0, 0, 0);
        		imageView.setLayoutParams(params);
        		
    			//eventuale salvataggio automatico
        		if (MainActivity.isAutomaticSave) {
        			try {
        				// Automatic save: true suppresses the dialog, and a failed write is
        				// ignored.
        				SaveImageToGallery(true);
        			} catch (IOException e) {}
        			
        		}
    }
	
	public void EseguiOperazioniImmaginesuBitmap(Uri selectedImageUri, boolean isGalleria) {
		int w = (int) MainActivity.CaricaImpostazioniFloat("RatioWidth");
		if (w==0) w=1000;
		int h = w;
		// Scaling ignores aspect ratio: 2000x1500 becomes 1000x1000, stretching the shorter side.
		bitmap = Bitmap.createScaledBitmap(bitmap, w, h, false);
	}
	
	public static int getOrientation(Context context, Uri photoUri) {
	    // Reads the orientation column from the media provider; returns -1 when the query yields
	    // no row.
	    Cursor cursor = context.getContentResolver().query(photoUri,
	    new String[] { MediaStore.Images.ImageColumns.ORIENTATION}, null, null, null);
	    try {
	    if (cursor.moveToFirst()) {
	    return cursor.getInt(0);
	    } else {
	    return -1;
	    }
	    } finally {
	    cursor.close();
	    }

	}
	
	@SuppressLint("NewApi")
	public static float GetScreenFactorWH(Context c){
		WindowManager wm = (WindowManager) c.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		// Width over height: a 1080x1920 portrait display gives 0.5625.
		return (float)width / (float)height;    
	}
	
	public static int getCameraPhotoOrientation(Context context, Uri imageUri, String imagePath){
	    int rotate = 0;
	    try {
	        context.getContentResolver().notifyChange(imageUri, null);
	        File imageFile = new File(imagePath);
	        ExifInterface exif = new ExifInterface(imageFile.getAbsolutePath());
	        // Only the three rotation tags map to degrees; any other value, or a read error,
	        // leaves 0.
	        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,ExifInterface.ORIENTATION_NORMAL);
	        switch (orientation) {
	            case ExifInterface.ORIENTATION_ROTATE_270:
	                rotate = 270;
	                break;
	            case ExifInterface.ORIENTATION_ROTATE_180:
	                rotate = 180;
	                break;
	            case ExifInterface.ORIENTATION_ROTATE_90:
	                rotate = 90;
	                break;
	        }
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	    return rotate;
	}
	
	//ritaglia bitmap in quadrato
	public Bitmap Crop (Bitmap srcBmp)
	{
		Bitmap dstBmp;
		// Cuts a centred square with side equal to the shorter edge: 4000x3000 starts at x = 2000
		// - 1500 = 500 and keeps 3000x3000.
		if (srcBmp.getWidth() >= srcBmp.getHeight()){
		    dstBmp = Bitmap.createBitmap(
		       srcBmp, 
		       srcBmp.getWidth()/2 - srcBmp.getHeight()/2,
		       0,
		       srcBmp.getHeight(), 
		       srcBmp.getHeight()
		       );
		} else {
		    dstBmp = Bitmap.createBitmap(
		       srcBmp,
		       0, 
		       srcBmp.getHeight()/2 - srcBmp.getWidth()/2,
		       srcBmp.getWidth(),
		       srcBmp.getWidth() 
		       );
		}
		return dstBmp;
	}
	
	public static Bitmap RotateBitmap(Bitmap source, float angle)
	{
	      Matrix matrix = new Matrix();
	      matrix.postRotate(angle);
	      // Returns a new bitmap with filtering; 90 or -90 swaps width and height.
	      return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
	}
	
	private Bitmap overlay(Bitmap bmp1, Bitmap bmp2) {
	    // The result takes the first bitmap's size and config; both are drawn at the origin, the
	    // second over the first, and parts of the second outside that size are cut off.
	    Bitmap bmOverlay = Bitmap.createBitmap(bmp1.getWidth(), bmp1.getHeight(), bmp1.getConfig());
	    Canvas canvas = new Canvas(bmOverlay);
	    canvas.drawBitmap(bmp1, new Matrix(), null);
	    canvas.drawBitmap(bmp2, new Matrix(), null);
	    return bmOverlay;
	}
	
	public Bitmap drawTendina(Bitmap source,boolean bassa) {
	      int posy;
	      Bitmap.Config bitmapConfig = source.getConfig();
	      // set default bitmap config if none
	      if(bitmapConfig == null) {
	        bitmapConfig = Bitmap.Config.ARGB_8888;
	      }
	      // resource bitmaps are imutable,
	      // so we need to convert it to mutable one
	      Bitmap bitmap = source.copy(bitmapConfig, true);
	      Canvas canvas = new Canvas(bitmap);
	      // new antialised Paint
	      Paint innerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	      innerPaint.setARGB(50, 0, 0, 0);
	      // The band covers the bottom 1/3.77 of the height, or 1/4.76 when bassa: at 1000 px it
	      // starts at 735, or at 790.
	      posy=(bitmap.getHeight() - (int)(bitmap.getHeight()/3.77f));
	      if (bassa) {
	    	  posy=(bitmap.getHeight() - (int)(bitmap.getHeight()/4.76f));
	      }
	      // Alpha 50 black darkens the band slightly so white text stays readable.
	      canvas.drawRect(0, posy, bitmap.getWidth(), bitmap.getHeight(), innerPaint);
	      return bitmap;
	}	
	
	   public Bitmap drawTextToBitmap(Context mContext,  Bitmap source, String gText, String Tipo, int width) {
		      Resources resources = mContext.getResources();
		      // Defaults used when Tipo matches none of the cases below.
		      int textsize=30,posy=100,x=40;
		      Bitmap.Config bitmapConfig = source.getConfig();
		      // set default bitmap config if none
		      if(bitmapConfig == null) {
		        bitmapConfig = Bitmap.Config.ARGB_8888;
		      }
		      // resource bitmaps are imutable,
		      // so we need to convert it to mutable one
		      Bitmap bitmap = source.copy(bitmapConfig, true);
		      
		      Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		      
		      Canvas canvas = new Canvas(bitmap);
		      paint.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/regular.ttf"));
		      if (Tipo=="citta") {
		    	  textsize=determineMaxTextSize(gText, width*39/100, 208);
		    	  posy=(int)(width/6.5f);
		    	  x=(int)(width/7.14f);
		      }
		      if (Tipo=="via") {
		    	  String[] tmp = gText.split(","); 
		    	  // Addresses with more than three comma-separated parts keep only the first part.
		    	  if (tmp.length>3) gText = tmp[0];
		    	  textsize=determineMaxTextSize(gText, width * 50 / 100, width/30);
		    	  posy=(int)(width/9.2f);
		    	  x=(int)(width/6.65f);
		      }
		      if (Tipo=="altitudine") {
		    	  // With w = 1000: size capped at 40, baseline 45 px above the bottom (y = 955), x
		    	  // = 140.
		    	  textsize=determineMaxTextSize(gText, width * 20 / 100, width/25);
		    	  posy=(int)(width/22.22f);
		    	  x=(int)(width/7.14f);
		      }
		      // Only from here on the cases form an else-if chain; the three checks above are
		      // independent.
		      if (Tipo=="altitudineBIG") {
		    	  textsize=determineMaxTextSize(gText, width * 60 / 100, 108);
		    	  posy=(int)(width/12.2f);
		    	  x=(int)(width/4.7f);
		      } else if (Tipo=="puntini") {
		    	  textsize=determineMaxTextSize(gText, width * 90 / 100, 208);
		    	  posy=(int)(width/6.9f);
		    	  x=(int)(width/6.65f);
		      } else if (Tipo=="mitrovo") {
		    	  textsize=determineMaxTextSize(gText, width * 14 / 100,208);
		    	  posy=width-(int)(width/25.64f);
		    	  x=(int)(width/33.33f);
		      } else if (Tipo=="altitudineslm") {
		    	  textsize=determineMaxTextSize(gText, width * 5 / 100,900);
		    	  posy=(int)(width/25.64);
		    	  x=(int)(width/12.5f);
		      } else if (Tipo=="altitudineslmBIG") {
		    	  textsize=determineMaxTextSize(gText, width * 9 / 100,900);
		    	  posy=(int)(width/15.5f);
		    	  x=(int)(width/11.36f);
		      }
		      paint.setColor(Color.rgb(255, 255, 255));
		      // Only the "mitrovo" label is grey; every other text is white.
		      if (Tipo=="mitrovo") paint.setColor(Color.rgb(136, 136, 136));
		      float scale = 1;
		      paint.setTextSize((int) (textsize * scale));
		      paint.setShadowLayer(1f, 0f, 1f, Color.BLACK);
		 
		      // measure text width
		      Rect bounds = new Rect();
		      paint.getTextBounds(gText, 0, gText.length(), bounds);
		 
		      // posy holds a distance from the bottom edge; this turns it into the top-based
		      // baseline drawText needs.
		      posy=(bitmap.getHeight() - posy);
		      canvas.drawText(gText, x * scale, posy * scale, paint);
		      return bitmap;
		   }
	   /**
	    * Raises the size by 1 until the text is at least maxWidth wide, so the returned size
	    * slightly exceeds the width, then caps it at max.
	    */
	   private int determineMaxTextSize(String str, float maxWidth,int max) {
			int size = 0;
			Paint paint = new Paint();
			do
			{
				size++;
				paint.setTextSize(size);
			} while (paint.measureText(str) < maxWidth);
			if (size>max) return max;
			else return size;
		}
	   public void Message(String titolo, String testo) {
			// Informational dialog whose single "Ok" button only dismisses it.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			 builder.setTitle(titolo);
			 builder.setMessage(testo);
			 builder.setNegativeButton("Ok",null);
			 builder.show();
		}
}
