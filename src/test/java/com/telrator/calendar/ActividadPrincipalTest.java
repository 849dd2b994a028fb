/*
 * Robolectric tests of ActividadPrincipal and the screens it opens: the race list, its empty and
 * offline states, one race's detail, the full-screen poster, saving to the device calendar and the
 * navigation drawer. Before each test ApiCarreras.iniciar routes HTTP through the local server,
 * and the Lanzador helpers start activities and poll the main looper until loading ends. Tests
 * read what a screen started through siguiente, and a null from it shows nothing was started.
 */
package com.telrator.calendar;

import static com.telrator.calendar.stubs.Lanzador.esperar;
import static com.telrator.calendar.stubs.Lanzador.iniciar;
import static com.telrator.calendar.stubs.Lanzador.lanzarApp;
import static com.telrator.calendar.stubs.Lanzador.texto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.telrator.calendar.bean.Filtro;
import com.telrator.calendar.stubs.ApiCarreras;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ActividadPrincipalTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void iniciarApi() throws Exception {
        ApiCarreras.iniciar();
    }

    /**
     * Waits for layoutCargando to hide rather than for rows, so it also returns for empty and
     * failed loads; esperar stops after about ten seconds without failing, leaving the assertions
     * to catch a load that never ended.
     */
    private static ListView listaCargada(Activity actividad) throws InterruptedException {
        ListView lista = actividad.findViewById(R.id.listView_Posts);
        esperar(() -> actividad.findViewById(R.id.layoutCargando).getVisibility() == View.GONE);
        return lista;
    }

    /**
     * Gives true only once the loaded poster, not the placeholder, is in the view; images load off
     * the main thread, so callers poll it with esperar.
     */
    private static boolean afiche(View vista, int id) {
        ImageView imagen = vista.findViewById(id);
        // The stand-in's posters are 80 pixels high; the placeholder ic_ncs_png is 64.
        return imagen.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) imagen.getDrawable()).getBitmap().getHeight() == 80;
    }

    /**
     * carrera doesn't wait, so it also serves ids that never load; abrirCarrera waits until
     * texto_Nombre is filled, which shows the race's data has arrived.
     */
    private Activity carrera(int id) throws Exception {
        return iniciar(new Intent(app, ActividadPrincipal.class).putExtra(ActividadPrincipal.EXTRA_ID_CARRERA, id));
    }

    private Activity abrirCarrera(int id) throws Exception {
        Activity actividad = carrera(id);
        esperar(() -> texto(actividad.getWindow().getDecorView(), R.id.texto_Nombre).length() > 0);
        return actividad;
    }

    /**
     * Each call removes one started intent and gives null once none remain.
     */
    private Intent siguiente() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void calendarioMuestraCadaCarrera() throws Exception {
        Activity actividad = lanzarApp();
        ListView lista = listaCargada(actividad);

        assertEquals("Calendario Carreras", actividad.getTitle().toString());
        // The unfiltered list asks for every race, and the server data holds three.
        assertEquals(3, lista.getCount());
        View fila = lista.getAdapter().getView(0, null, lista);
        assertEquals("Maraton de la Ciudad", texto(fila, R.id.texto_postNombre));
        // A cancelled race shows a dashed Cancelada marker in the place column instead of its
        // place.
        assertEquals("-------------------Cancelada", texto(fila, R.id.texto_postLugar));
        assertEquals("2027-03-14", texto(fila, R.id.texto_postFecha));
        // The formatted distances are joined with ", " in list order.
        assertEquals("42K, 21K", texto(fila, R.id.texto_postDistancias));
        assertEquals("Volcan Irazu", texto(lista.getAdapter().getView(1, null, lista), R.id.texto_postLugar));
        // The poster arrives after the text, so the test polls before asserting.
        esperar(() -> afiche(fila, R.id.imagen_postAfiche));
        assertTrue(afiche(fila, R.id.imagen_postAfiche));
    }

    @Test
    public void calendarioSinCarrerasLoAvisa() throws Exception {
        // No race's name contains "ninguna", and "0" sets no condition on the other fields, so the
        // search returns an empty item list.
        Filtro filtro = new Filtro("ninguna", "0", "0", "0", "0", "0");
        Activity actividad = iniciar(new Intent(app, ActividadPrincipal.class).putExtra(ActividadPrincipal.EXTRA_SEARCH_FILTRO, filtro));
        ListView lista = listaCargada(actividad);

        // An empty result hides the list, shows layoutSinCarreras and posts a toast.
        assertEquals(View.GONE, lista.getVisibility());
        assertEquals(View.VISIBLE, actividad.findViewById(R.id.layoutSinCarreras).getVisibility());
        assertEquals("No se encontraron carreras", ShadowToast.getTextOfLatestToast());

        // The server can't be reached: the same empty state, not an endless spinner.
        String puerto = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyPort", "1");
        try {
            Activity sinServidor = lanzarApp();
            listaCargada(sinServidor);
            assertEquals(View.VISIBLE, sinServidor.findViewById(R.id.layoutSinCarreras).getVisibility());
        } finally {
            // puerto isn't null here because the @Before step left http.proxyPort set; restoring
            // it in finally keeps later tests in this JVM on the working server.
            System.setProperty("http.proxyPort", puerto);
        }
    }

    @Test
    public void sinConexionNoCargaNada() throws Exception {
        // With the mobile network's info removed, the app finds no connection: it only toasts and
        // never adds a fragment to contenedorFragmento.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        Activity actividad = lanzarApp();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Sin Conexi\u00f3n a Internet", ShadowToast.getTextOfLatestToast());
        assertNull(actividad.getFragmentManager().findFragmentById(R.id.contenedorFragmento));
    }

    @Test
    public void tocarUnaFilaMuestraLaCarrera() throws Exception {
        ListView lista = listaCargada(lanzarApp());
        // Passing the row's view and position 0 fires the list's item listener as a tap would,
        // which starts the first race's detail screen.
        lista.performItemClick(lista.getAdapter().getView(0, null, lista), 0, 0);
        Activity actividad = iniciar(siguiente());
        View vista = actividad.getWindow().getDecorView();
        esperar(() -> afiche(vista, R.id.imageView_Afiche));

        assertEquals("Carrera", actividad.getTitle().toString());
        assertEquals("Maraton de la Ciudad", texto(vista, R.id.texto_Nombre));
        assertEquals("42K, 21K", texto(vista, R.id.texto_Distancia));
        assertEquals("2027-03-14", texto(vista, R.id.texto_Fecha));
        assertEquals("Parque Central", texto(vista, R.id.texto_Lugar));
        // The first race is cancelled, so its detail shows the cancelled marker.
        assertEquals(View.VISIBLE, vista.findViewById(R.id.texto_cancelada).getVisibility());
        assertEquals("Inscripciones", texto(vista, R.id.button_MasInfo));
        assertTrue(afiche(vista, R.id.imageView_Afiche));
    }

    @Test
    public void masInfoAbreLaWebDeLaCarrera() throws Exception {
        abrirCarrera(1).findViewById(R.id.button_MasInfo).performClick();
        Intent intent = siguiente();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The button opens the race's url with ACTION_VIEW; for race 2 it is GONE, so there is
        // nothing to tap.
        assertEquals("http://carreras.example/maraton", intent.getDataString());

        assertEquals(View.GONE, abrirCarrera(2).findViewById(R.id.button_MasInfo).getVisibility());
    }

    @Test
    public void tocarElAficheLoMuestraEnPantallaCompleta() throws Exception {
        abrirCarrera(1).findViewById(R.id.imageView_Afiche).performClick();
        Intent intent = siguiente();
        assertEquals(ActividadImageFull.class.getName(), intent.getComponent().getClassName());

        View completa = iniciar(intent).getWindow().getDecorView();
        esperar(() -> afiche(completa, R.id.imageView_AficheFull));
        assertTrue(afiche(completa, R.id.imageView_AficheFull));

        // An unknown race never loads: tapping its empty poster starts nothing.
        carrera(99).findViewById(R.id.imageView_Afiche).performClick();
        assertNull(siguiente());
    }

    @Test
    public void guardarEnCalendarioPideElEvento() throws Exception {
        shadowOf(abrirCarrera(1)).clickMenuItem(R.id.action_guardarcarrera);
        Intent intent = siguiente();
        // beginTime is midnight of the race date in the JVM's default time zone, the zone
        // SimpleDateFormat parses in here; endTime adds 60 * 60 * 1000 = 3,600,000 ms, one hour.
        long inicio = new SimpleDateFormat("yyyy-MM-dd").parse("2027-03-14").getTime();
        assertEquals(Intent.ACTION_EDIT, intent.getAction());
        // This MIME type is the calendar provider's event item type, so the intent asks a calendar
        // app to edit a new event.
        assertEquals("vnd.android.cursor.item/event", intent.getType());
        assertEquals(inicio, intent.getLongExtra("beginTime", 0));
        assertEquals(inicio + 60 * 60 * 1000, intent.getLongExtra("endTime", 0));
        assertTrue(intent.getBooleanExtra("allDay", false));
        assertEquals("Maraton de la Ciudad", intent.getStringExtra("title"));
        assertEquals("Parque Central", intent.getStringExtra("eventLocation"));
        // Only the presence of a description is checked, not its text.
        assertTrue(intent.hasExtra("description"));

        // The second race has no event_from.
        shadowOf(abrirCarrera(2)).clickMenuItem(R.id.action_guardarcarrera);
        assertNull(siguiente());
        // The third race's event_from is not year-month-day; an unknown race never loads.
        shadowOf(abrirCarrera(3)).clickMenuItem(R.id.action_guardarcarrera);
        assertNull(siguiente());
        // carrera, not abrirCarrera, since race 99 never fills texto_Nombre and waiting would only
        // time out.
        shadowOf(carrera(99)).clickMenuItem(R.id.action_guardarcarrera);
        assertNull(siguiente());
    }

    /**
     * Opens the drawer without animation, runs the menu action directly, then advances the main
     * looper 20 ms at a time and calls computeScroll to drive the closing slide, for at most 100
     * steps, 2 seconds of looper time; the assert fails if the drawer is still open.
     */
    private static void elegir(Activity actividad, int item) {
        DrawerLayout drawer = actividad.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        ((NavigationView) actividad.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        for (int i = 0; i < 100 && drawer.isDrawerOpen(GravityCompat.START); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            drawer.computeScroll();
        }
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void cajonAbreCadaDestino() throws Exception {
        Activity actividad = lanzarApp();
        listaCargada(actividad);
        // Six items, one for each id this test and acercaDeMuestraSuFragmento pick.
        assertEquals(6, ((NavigationView) actividad.findViewById(R.id.nav_view)).getMenu().size());

        // Choosing the calendar again swaps in a new FragmentoCarreras rather than keeping the one
        // shown.
        Fragment antes = actividad.getFragmentManager().findFragmentById(R.id.contenedorFragmento);
        elegir(actividad, R.id.nav_calendario);
        listaCargada(actividad);
        Fragment despues = actividad.getFragmentManager().findFragmentById(R.id.contenedorFragmento);
        assertTrue(despues instanceof FragmentoCarreras);
        assertNotSame(antes, despues);
        assertEquals("Calendario Carreras", actividad.getTitle().toString());

        // Each remaining item starts an ACTION_VIEW intent whose data must equal the address at
        // the same index.
        int[] items = {R.id.nav_suscribir, R.id.nav_ncs_web, R.id.nav_ncs_facebook, R.id.nav_ncs_contactenos};
        String[] direcciones = {"http://eepurl.com/XXXXXX", "http://carreras.example", "https://www.facebook.com/ejemplo/", "mailto:info@carreras.example"};
        for (int i = 0; i < items.length; i++) {
            elegir(actividad, items[i]);
            Intent intent = siguiente();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(direcciones[i], intent.getDataString());
        }

        // No app takes the mail intent: Contáctenos opens the contact page.
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://carreras.example/contactenos/"));
        // Registers an activity only for the contact page's web intent, so that intent resolves
        // while the mailto one does not.
        ResolveInfo navegador = new ResolveInfo();
        navegador.activityInfo = new ActivityInfo();
        navegador.activityInfo.packageName = "navegador";
        navegador.activityInfo.name = "Navegador";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, navegador);
        // With this on, Robolectric refuses to start an intent that no activity resolves, so the
        // mailto attempt fails and the app falls back to the web page.
        shadowOf(app).checkActivities(true);
        elegir(actividad, R.id.nav_ncs_contactenos);
        // Only the data is compared; the intent's other fields are not checked.
        assertEquals(web.getData(), siguiente().getData());
    }

    @Test
    public void acercaDeMuestraSuFragmento() throws Exception {
        Activity actividad = lanzarApp();
        listaCargada(actividad);
        elegir(actividad, R.id.nav_ncs_acercade);
        // Idling lets the fragment transaction and title change run before they are checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Acerca de", actividad.getTitle().toString());
        assertTrue(actividad.getFragmentManager().findFragmentById(R.id.contenedorFragmento) instanceof FragmentoAcercaDe);
    }
}
