/*
 * The host's part of a phone's launcher, not part of the app: under Robolectric it starts the
 * stand-in race API, launches ActividadPrincipal through its MAIN/LAUNCHER intent, waits for the
 * calendar and prints the title and each row's texts. Start it with: mvn -q test -Dtest=Lanzador
 */
package com.telrator.calendar.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.telrator.calendar.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class Lanzador {

    @Test
    public void iniciarApp() throws Exception {
        ApiCarreras.iniciar();
        Activity actividad = lanzarApp();
        ListView lista = actividad.findViewById(R.id.listView_Posts);
        esperar(() -> lista.getCount() > 0);
        System.out.println(actividad.getTitle());
        for (int i = 0; i < lista.getCount(); i++) {
            View fila = lista.getAdapter().getView(i, null, lista);
            System.out.println(texto(fila, R.id.texto_postNombre) + " | " + texto(fila, R.id.texto_postLugar) + " | "
                    + texto(fila, R.id.texto_postFecha) + " | " + texto(fila, R.id.texto_postDistancias));
        }
    }

    /** Starts the app as a phone's launcher does: the activity that answers MAIN/LAUNCHER. */
    public static Activity lanzarApp() throws Exception {
        Context contexto = RuntimeEnvironment.getApplication();
        return iniciar(contexto.getPackageManager().getLaunchIntentForPackage(contexto.getPackageName()));
    }

    /** Starts the activity that an intent names, as the system does with what the app starts. */
    public static Activity iniciar(Intent intent) throws Exception {
        Class<? extends Activity> clase = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(clase, intent).setup().get();
    }

    /** Runs the main looper until the condition holds, for ten seconds at most. */
    public static void esperar(BooleanSupplier condicion) throws InterruptedException {
        for (int i = 0; i < 200 && !condicion.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    public static String texto(View vista, int id) {
        return ((TextView) vista.findViewById(id)).getText().toString();
    }
}
