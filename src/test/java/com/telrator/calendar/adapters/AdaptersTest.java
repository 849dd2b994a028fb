/*
 * Tests the JSON parsing in AsyncListViewLoader and CarrerasAdapter. One test loads carreras.json
 * from the local server through the task and checks the resulting Carrera objects and the
 * completion callback; the other feeds jsonParse hand-written JSON to check what a bad entry
 * discards.
 */
package com.telrator.calendar.adapters;

import static com.telrator.calendar.stubs.Lanzador.esperar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telrator.calendar.ActividadPrincipal;
import com.telrator.calendar.bean.Carrera;
import com.telrator.calendar.stubs.ApiCarreras;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AdaptersTest {

    @Test
    public void asyncListViewLoaderCargaCadaCarrera() throws Exception {
        ApiCarreras.iniciar();
        // A one-element array lets the lambda set the flag, since a lambda can't assign a local
        // variable.
        boolean[] terminado = {false};
        AsyncListViewLoader loader = new AsyncListViewLoader();
        loader.delegate = () -> terminado[0] = true;
        loader.execute(ActividadPrincipal.URL_HOST_BASE + "carreras.json");

        // get blocks up to 10 s for the background result, but the delegate runs on the main
        // thread, so esperar idles the looper until it has fired.
        List<Carrera> carreras = loader.get(10, TimeUnit.SECONDS);
        esperar(() -> terminado[0]);
        assertTrue(terminado[0]);
        assertEquals(3, carreras.size());
        assertEquals(2, carreras.get(1).getId());
        assertEquals("Trail del Volcan", carreras.get(1).getNombre());
        assertTrue(carreras.get(0).esCancelada());
        assertEquals("5K", carreras.get(2).getDistancias().get(0).getDistanciaFormat());
        assertTrue(carreras.get(2).getDistancias().get(0).esCaminata());
        // A race without some fields keeps those it has.
        assertEquals("Sin datos", loader.jsonParse(new JSONObject("{id:4, nombre:'Sin datos'}")).getNombre());
    }

    @Test
    public void jsonParseDescartaSoloLoQueFalla() throws Exception {
        CarrerasAdapter adapter = new CarrerasAdapter(RuntimeEnvironment.getApplication());
        adapter.delegate = () -> { };
        // org.json's lenient parser accepts the unquoted keys and single quotes used here;
        // esCaminata arrives as the string 'true'.
        String buena = "{id:1, nombre:'A', lugar:'L', url:'', afiche:'a.png', fecha:'2027-01-01', cancelada:false,"
                + " distancias:[{distancia:5, distanciaFormat:'5K', esCaminata:'true', esCarrera:'false'}, {distancia:'x'}]}";

        // A bad distance and a bad race are skipped.
        List<Carrera> carreras = adapter.jsonParse(new JSONObject("{rows:2, items:[" + buena + ", {id:'x'}]}"));
        // Only the first race survives, since {id:'x'} is dropped, and inside it only the first
        // distance, since distancia 'x' isn't a number.
        assertEquals(1, carreras.size());
        assertEquals(1, carreras.get(0).getDistancias().size());
        assertTrue(carreras.get(0).getDistancias().get(0).esCaminata());

        // Without rows nothing is parsed.
        assertTrue(adapter.jsonParse(new JSONObject("{items:[" + buena + "]}")).isEmpty());
    }
}
