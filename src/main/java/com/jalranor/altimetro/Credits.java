package com.jalranor.altimetro;

import android.app.Activity;
import android.os.Bundle;

/**
 * Language credits screen, opened from info. Back closes it.
 */
public class Credits extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.crediti);
    }
}
