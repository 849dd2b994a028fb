/*
 * Robolectric tests of the search-filter screen ActividadFiltro. Each test opens it from the main
 * screen's button or with a Filtro in EXTRA_SEARCH_FILTRO, fills or clears the form, and checks
 * the Filtro carried by the next intent to ActividadPrincipal. The @Before step runs
 * ApiCarreras.iniciar, so list screens load their races from the local server over the proxy
 * settings. formulario and campos render the form and a Filtro as pipe-joined strings in the same
 * field order, so one assertEquals compares all six fields. The last test reaches
 * FragmentoCarreras's private getURL by reflection to check how missing dates are filled.
 */
package com.telrator.calendar;

import static com.telrator.calendar.stubs.Lanzador.esperar;
import static com.telrator.calendar.stubs.Lanzador.iniciar;
import static com.telrator.calendar.stubs.Lanzador.lanzarApp;
import static com.telrator.calendar.stubs.Lanzador.texto;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.telrator.calendar.bean.Filtro;
import com.telrator.calendar.stubs.ApiCarreras;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class ActividadFiltroTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Today's date in the yyyy-MM-dd form that a fresh form puts in its desde field.
     */
    private final String hoy = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

    @Before
    public void iniciarApi() throws Exception {
        ApiCarreras.iniciar();
    }

    private Activity abrirFiltro(Filtro filtro) throws Exception {
        return iniciar(new Intent(app, ActividadFiltro.class).putExtra(ActividadPrincipal.EXTRA_SEARCH_FILTRO, filtro));
    }

    /** The form's fields: nombre|kmDesde|kmHasta|desde|hasta|tipo. */
    private static String formulario(Activity filtro) {
        View vista = filtro.getWindow().getDecorView();
        return texto(vista, R.id.texto_Nombre) + "|" + texto(vista, R.id.texto_KmDesde) + "|" + texto(vista, R.id.texto_KmHasta)
                + "|" + texto(vista, R.id.texto_DesdeFecha) + "|" + texto(vista, R.id.texto_HastaFecha)
                + "|" + ((Spinner) vista.findViewById(R.id.spinnerTiposCarreras)).getSelectedItem();
    }

    /** The filter that ActividadPrincipal was started with, in the form's order. */
    private Filtro filtroEnviado() {
        // Each call removes one started intent, so every search or exit reads exactly the intent
        // it caused; the component check fails the test if anything other than ActividadPrincipal
        // was started.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(ActividadPrincipal.class.getName(), intent.getComponent().getClassName());
        return (Filtro) intent.getSerializableExtra(ActividadPrincipal.EXTRA_SEARCH_FILTRO);
    }

    private static String campos(Filtro f) {
        return f.getNombre() + "|" + f.getDesdeDistancia() + "|" + f.getHastaDistancia() + "|" + f.getDesdeFecha()
                + "|" + f.getHastaFecha() + "|" + f.getTipo();
    }

    /**
     * Clicking the field opens a DatePickerDialog, and pressing its positive button fires the
     * app's listener; idling the main looper lets the field's text update before the next
     * assertion. mes is zero-based as in Calendar, so 0 gives January and 11 December: 2027-01-01
     * and 2027-12-31 below.
     */
    private static void elegirFecha(Activity filtro, int campo, int anio, int mes, int dia) {
        filtro.findViewById(campo).performClick();
        DatePickerDialog dialogo = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialogo.updateDate(anio, mes, dia);
        dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void buscarMuestraSoloLasCarrerasDelFiltro() throws Exception {
        Activity principal = lanzarApp();
        esperar(() -> principal.findViewById(R.id.layoutCargando).getVisibility() == View.GONE);
        principal.findViewById(R.id.fab).performClick();
        Activity filtro = iniciar(shadowOf(app).getNextStartedActivity());
        // A form opened from the main screen is blank except desde, which holds today, and the
        // type spinner, which shows Todas.
        assertEquals("|||" + hoy + "||Todas", formulario(filtro));

        ((TextView) filtro.findViewById(R.id.texto_KmDesde)).setText("10");
        ((TextView) filtro.findViewById(R.id.texto_KmHasta)).setText("30");
        elegirFecha(filtro, R.id.texto_DesdeFecha, 2027, 0, 1);
        elegirFecha(filtro, R.id.texto_HastaFecha, 2027, 11, 31);
        filtro.findViewById(R.id.btnBuscar).performClick();
        Filtro enviado = filtroEnviado();
        // Blank fields travel as "0": the empty nombre and the Todas type both arrive as 0, while
        // the distances and the picked dates keep their values.
        assertEquals("0|10|30|2027-01-01|2027-12-31|0", campos(enviado));

        // Starts the result screen with the sent Filtro, as the search does; the server's coincide
        // keeps races dated within 2027 that have at least one distance from 10 to 30 km.
        Activity encontradas = iniciar(new Intent(app, ActividadPrincipal.class).putExtra(ActividadPrincipal.EXTRA_SEARCH_FILTRO, enviado));
        ListView lista = encontradas.findViewById(R.id.listView_Posts);
        esperar(() -> lista.getCount() > 0);
        // A filtered list is titled differently from the plain calendar, which shows "Calendario
        // Carreras".
        assertEquals("Carreras Encontradas", encontradas.getTitle().toString());
        assertEquals(2, lista.getCount());
        assertEquals("Maraton de la Ciudad", texto(lista.getAdapter().getView(0, null, lista), R.id.texto_postNombre));
        assertEquals("Trail del Volcan", texto(lista.getAdapter().getView(1, null, lista), R.id.texto_postNombre));
    }

    @Test
    public void limpiarVuelveAlFiltroLimpio() throws Exception {
        // Limpiar drops every value the incoming Filtro put in the form and leaves the same
        // defaults as a fresh form.
        Activity filtro = abrirFiltro(new Filtro("volcan", "10", "30", "2027-01-01", "2027-12-31", "Trail"));
        filtro.findViewById(R.id.btnLimpiar).performClick();
        assertEquals("|||" + hoy + "||Todas", formulario(filtro));
    }

    @Test
    public void salirDevuelveElFiltroQueLlego() throws Exception {
        // Back and the action bar's home item both restart ActividadPrincipal with the Filtro the
        // screen received, so the nombre typed afterwards is discarded.
        Filtro original = new Filtro("volcan", "10", "30", "2027-01-01", "2027-12-31", "Trail");
        Activity filtro = abrirFiltro(original);
        ((TextView) filtro.findViewById(R.id.texto_Nombre)).setText("otra");
        filtro.onBackPressed();
        assertEquals(campos(original), campos(filtroEnviado()));

        filtro = abrirFiltro(original);
        ((TextView) filtro.findViewById(R.id.texto_Nombre)).setText("otra");
        shadowOf(filtro).clickMenuItem(android.R.id.home);
        assertEquals(campos(original), campos(filtroEnviado()));
    }

    @Test
    public void formularioYFiltroUsanLosMismosMarcadores() throws Exception {
        // Unlike the form opened from the main screen, an empty Filtro leaves desde blank too;
        // searching then sends "0" for all six fields.
        Activity filtro = abrirFiltro(new Filtro());
        assertEquals("|||||Todas", formulario(filtro));
        filtro.findViewById(R.id.btnBuscar).performClick();
        assertEquals("0|0|0|0|0|0", campos(filtroEnviado()));

        // A filled Filtro round-trips: the form shows each value and Buscar sends the same six
        // back.
        filtro = abrirFiltro(new Filtro("familiar", "1", "9", "2027-01-01", "2027-02-01", "Caminata"));
        assertEquals("familiar|1|9|2027-01-01|2027-02-01|Caminata", formulario(filtro));
        filtro.findViewById(R.id.btnBuscar).performClick();
        assertEquals("familiar|1|9|2027-01-01|2027-02-01|Caminata", campos(filtroEnviado()));
    }

    @Test
    public void getURLCompletaLasFechas() throws Exception {
        Method getURL = FragmentoCarreras.class.getDeclaredMethod("getURL", Filtro.class);
        getURL.setAccessible(true);
        FragmentoCarreras fragmento = new FragmentoCarreras();
        String base = "http://api.carreras.example/API_KEY/";

        // After the base, the path carries tipo, desde, hasta, kmDesde, kmHasta and nombre in that
        // order, and nombre is percent-encoded, a space as %20 and $ as %24.
        assertEquals(base + "Trail/2027-01-01/2027-02-01/5/10/del%20volcan%20%24",
                getURL.invoke(fragmento, new Filtro("del volcan $", "5", "10", "2027-01-01", "2027-02-01", "Trail")));
        // Only hasta: desde is a year earlier, a day later.
        assertEquals(base + "0/2026-02-02/2027-02-01/0/0/0", getURL.invoke(fragmento, new Filtro("0", "0", "0", "0", "2027-02-01", "0")));
        // No dates: from tomorrow to the same day a year on.
        Calendar c = Calendar.getInstance();
        // The year is read after adding the day, so on a run on 2027-12-31 the expected range is
        // 2028-01-01 to 2029-01-01.
        c.add(Calendar.DATE, 1);
        // Only month and day are formatted; the two years are joined in separately so the end can
        // be one year later.
        String dia = new SimpleDateFormat("MM-dd").format(c.getTime());
        assertEquals(base + "0/" + c.get(Calendar.YEAR) + "-" + dia + "/" + (c.get(Calendar.YEAR) + 1) + "-" + dia + "/0/0/0",
                getURL.invoke(fragmento, new Filtro()));
    }
}
