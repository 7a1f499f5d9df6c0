/*
 * Follows the map button from the main screen. Before any fix the button starts nothing. After a
 * fix, with storage denied, it asks for the storage permission, and the grant starts MappaOsm. The
 * map must then be centred on the fix with one marker, and Back closes it.
 */
package com.jalranor.altimetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.api.IGeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MappaOsmTest {
    /** The map opens only after a fix; without the storage permission it is asked first and the map follows the grant. */
    @Test
    public void mapButtonOpensTheMapOnThePosition() {
        MainActivity a = Ambiente.avviaMain();
        Intent avvio;
        try {
            a.findViewById(R.id.imgClickMap).performClick();
            // With no fix yet the click must not start any activity.
            assertEquals(null, shadowOf(a).getNextStartedActivity());
            Ambiente.fix(46.07, 11.12, 512, 10);
            shadowOf(Ambiente.app()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            a.findViewById(R.id.imgClickMap).performClick();
            assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
            // Clears the recorded intents, so that the next one can only come from the grant.
            shadowOf(a).clearNextStartedActivities();
            a.onRequestPermissionsResult(MainActivity.WRITE_EXTERNAL_STORAGE,
                    new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[] {PackageManager.PERMISSION_GRANTED});
            avvio = shadowOf(a).getNextStartedActivity();
            assertEquals(MappaOsm.class.getName(), avvio.getComponent().getClassName());
        } finally {
            Ambiente.chiudi(a);
        }
        // The intent is kept outside try so the map can be built after the main screen is closed.
        MappaOsm m = Robolectric.buildActivity(MappaOsm.class, avvio).setup().get();
        MapView mappa = m.findViewById(R.id.MappaGps);
        IGeoPoint centro = mappa.getMapCenter();
        assertEquals(46.07, centro.getLatitude(), 0.001);
        assertEquals(11.12, centro.getLongitude(), 0.001);
        // The first overlay must hold exactly one item, the position marker.
        assertEquals(1, ((ItemizedIconOverlay<?>) mappa.getOverlays().get(0)).size());
        // Back is consumed, so onKeyDown returns true and the screen finishes.
        assertTrue(m.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(m.isFinishing());
    }
}
