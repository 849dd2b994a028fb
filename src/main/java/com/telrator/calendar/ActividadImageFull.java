package com.telrator.calendar;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Shows the poster at EXTRA_AFICHE_URL full screen.
 */
public class ActividadImageFull extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_actividad_image_full);
        ImageView imagen = findViewById(R.id.imageView_AficheFull);
        // The loader is normally set up already by the screen that opened this one.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        ImageLoader.getInstance().displayImage(getIntent().getStringExtra(ActividadPrincipal.EXTRA_AFICHE_URL), imagen);
    }
}
