package com.jalranor.altimetro;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;

import java.util.ArrayList;

import org.osmdroid.api.IMapController;
import org.osmdroid.tileprovider.constants.OpenStreetMapTileProviderConstants;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.OverlayItem;
import org.osmdroid.views.util.constants.MapViewConstants;

public class MappaOsm extends Activity implements MapViewConstants {
	
	ArrayList<OverlayItem> overlayItemArray;

	// posizione su cui viene centrata la mappa
	public static double latitudineMap=-1;
	/**
	 * Set by the caller before starting this activity; otherwise the map centres on (-1, -1).
	 */
	public static double longitudineMap=-1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mappaosm);
        
        // Set before the map view requests tiles, so every tile download carries this user agent.
        OpenStreetMapTileProviderConstants.setUserAgentValue("com.jalranor.altimetro");
        
        MapView map = (MapView) findViewById(R.id.MappaGps); //The map view from the layout xml file
        map.setTileSource(TileSourceFactory.MAPNIK); //Declare the map source
        map.setBuiltInZoomControls(true); //Choose to show the zoom controls (The +/- buttons that you click)
        map.setMultiTouchControls(true); //This enables the multi touch controls for the map
        map.setTilesScaledToDpi(true); //This scales the map to the dpi of your device so the tiles dont look tiny on device with high dpi
      
        IMapController mapController = map.getController();
        // 19 is a close street-level zoom, showing the area right around the saved point.
        mapController.setZoom(19);
        
        // centra la mappa sulla posizione salvata
        mapController.setCenter(new GeoPoint(latitudineMap, longitudineMap));

        GeoPoint geoPoint = new GeoPoint(latitudineMap, longitudineMap);
        // creo un item con il sampleoverlay di openstreetmap
        OverlayItem olItem;
        // The marker must be set before the item goes into the overlay.
        olItem = new OverlayItem("Here", "SampleDescription", geoPoint);
        //sostituisco l'icona del marker 
        Drawable newMarker = this.getResources().getDrawable(R.drawable.punto);
        olItem.setMarker(newMarker);
        
        overlayItemArray = new ArrayList<OverlayItem>();
        overlayItemArray.add(olItem);
        
        // A null gesture listener means taps on the marker are not handled.
        ItemizedIconOverlay<OverlayItem> itemizedIconOverlay 
       = new ItemizedIconOverlay<OverlayItem>(MappaOsm.this, overlayItemArray, null);

        //aggiunge il marcatore con la posizione
        map.getOverlays().add(itemizedIconOverlay);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent)
    {
	    boolean gestito;
	    
	    // Back closes the map and returns true, so the key event stops here. Other keys go to the
	    // default handling.
	    if (keyCode == KeyEvent.KEYCODE_BACK ) {
	    	finish();
	    	gestito=true;
	    	}
	    else gestito=super.onKeyDown(keyCode, keyEvent);
    
       return gestito;
    }
}
