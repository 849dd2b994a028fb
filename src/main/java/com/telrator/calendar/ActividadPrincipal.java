/*
 * Runs the main screen: a toolbar with a navigation drawer and one container whose fragment is
 * swapped for each section. onCreate checks connectivity first and only when online chooses the
 * fragment from the launching intent: a race id opens the race detail, else a filter from
 * ActividadFiltro opens the filtered results, else the full calendar loads. Drawer items either
 * replace the fragment through the same transaction pattern or hand off to external browser and
 * mail apps. The public string constants are the extra and argument keys shared with the filter
 * screen and the fragments, plus base web and API addresses.
 */
package com.telrator.calendar;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.telrator.calendar.bean.Filtro;

public class ActividadPrincipal extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    public static final String URL_HOST_BASE="http://carreras.example/";
    public static final String URL_API_BASE="http://api.carreras.example/API_KEY";
    public static final String URL_QUERY_SEARCH ="http://api.carreras.example/API_KEY/tipo/desde/hasta/deK/aK/nombre";
    /**
     * Key for a race id, read here from the intent and passed on in a Bundle to FragmentoCarrera.
     */
    public static final String EXTRA_ID_CARRERA="ID_CARRERA";
    /**
     * Key shared with ActividadFiltro for the Serializable Filtro, both as an intent extra and as
     * a fragment argument.
     */
    public static final String EXTRA_SEARCH_FILTRO="EXTRA_SEARCH_FILTRO";
    public static final String EXTRA_AFICHE_URL="EXTRA_AFICHE_URL";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_actividad_principal);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setLogo(R.mipmap.ic_launcher);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);

        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        // syncState draws the drawer indicator in line with the drawer's current open or closed
        // state.
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // When offline no fragment is loaded and the container stays empty; estaConectado has
        // already shown a notice.
        if (estaConectado()) {
            Intent intent = getIntent();
            // 0 is the default and means "no race", so a race with id 0 cannot be opened this way.
            int    idCarrera = intent.getIntExtra(EXTRA_ID_CARRERA, 0);
            Filtro filtroCarrera = (Filtro) intent.getSerializableExtra(EXTRA_SEARCH_FILTRO);
            // A race id wins over a filter when the intent carries both.
            if (idCarrera != 0) {
                cargarCarrera(idCarrera);
            } else {
                if (filtroCarrera != null) {
                    cargarCalendario(filtroCarrera);
                } else {
                    cargarCalendario();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.actividad_principal, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.nav_calendario) {
            cargarCalendario();
        } else if (id == R.id.nav_suscribir) {
            Uri urlMail = Uri.parse("http://eepurl.com/XXXXXX");
            Intent launchBrowser = new Intent(Intent.ACTION_VIEW, urlMail);
            startActivity(launchBrowser);


        } else if (id == R.id.nav_ncs_web) {

            Uri url = Uri.parse("http://carreras.example");
            Intent launchBrowser = new Intent(Intent.ACTION_VIEW, url);
            startActivity(launchBrowser);

        } else if (id == R.id.nav_ncs_facebook) {

            Uri url = Uri.parse("https://www.facebook.com/ejemplo/");
            Intent launchBrowser = new Intent(Intent.ACTION_VIEW, url);
            startActivity(launchBrowser);

        } else if (id == R.id.nav_ncs_contactenos) {

           this.iniciarGmail();


        } else if (id == R.id.nav_ncs_acercade) {

            cargarAcercaDe();

        }

        // The drawer closes after any item, and returning true marks the item as handled.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Unlike the filtered overload, this sends no arguments to FragmentoCarreras.
     */
    private void cargarCalendario(){
        Fragment fragmento=new FragmentoCarreras();
        FragmentManager fragmentManager=getFragmentManager();
        fragmentManager.beginTransaction().replace(R.id.contenedorFragmento,fragmento).commit();
        setTitle("Calendario Carreras");


    }

    private void cargarAcercaDe(){
        Fragment fragmento=new FragmentoAcercaDe();
        FragmentManager fragmentManager=getFragmentManager();
        fragmentManager.beginTransaction().replace(R.id.contenedorFragmento,fragmento).commit();
        setTitle("Acerca de");


    }


    /**
     * The filter goes under the same key the filter screen uses, so the fragment reads it from its
     * arguments.
     */
    private void cargarCalendario(Filtro filtro) {
        Bundle   argumentos= new Bundle();
        argumentos.putSerializable(EXTRA_SEARCH_FILTRO,filtro);
        Fragment fragmento=new FragmentoCarreras();
        fragmento.setArguments(argumentos);
        FragmentManager fragmentManager=getFragmentManager();
        fragmentManager.beginTransaction().replace(R.id.contenedorFragmento,fragmento).commit();
        setTitle("Carreras Encontradas");

    }

    public void cargarCarrera(int idCarrera) {
        Bundle   argumentos= new Bundle();
        argumentos.putInt(EXTRA_ID_CARRERA,idCarrera);
        Fragment fragmento=new FragmentoCarrera();
        fragmento.setArguments(argumentos);
        FragmentManager fragmentManager=getFragmentManager();
        fragmentManager.beginTransaction().replace(R.id.contenedorFragmento,fragmento).commit();
        setTitle("Carrera");
    }

    public void iniciarGmail()
    {

        // setData clears the type set just before, so the intent is a plain view of the mailto
        // address with recipient and subject extras.
        Intent sendIntent = new Intent(android.content.Intent.ACTION_VIEW);
        sendIntent.setType("plain/text");
        sendIntent.setData(Uri.parse("mailto:info@carreras.example"));
        sendIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { "info@carreras.example" });
        sendIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Carreras Contactenos APP");

        try {
            startActivity(sendIntent);
        }
        catch (ActivityNotFoundException ex) {
           Uri url = Uri.parse("http://carreras.example/contactenos/");
           Intent launchBrowser = new Intent(Intent.ACTION_VIEW, url);
           startActivity(launchBrowser);

        }
    }



    /**
     * Returns true only when the manager exists, reports mobile network info and that network is
     * connected; a null at any step gives false.
     */
    protected Boolean conectadoRedMovil(){

        ConnectivityManager connec=(ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connec !=null){
            NetworkInfo equipo=connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (equipo != null) {
                if (equipo.isConnected()){
                    return true;
                }

            }

        }

        return false;

    }

    /**
     * Same check as conectadoRedMovil but for the Wi-Fi network type.
     */
    protected Boolean conectadoWifi(){
        ConnectivityManager connec=(ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connec !=null){
            NetworkInfo equipo=connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (equipo != null) {
                if (equipo.isConnected()){
                    return true;
                }

            }

        }

        return false;
    }

    protected Boolean estaConectado() {
        boolean conectado = true;
        // Either network is enough; only when both fail is the notice shown and false returned.
        if (!conectadoWifi() && !conectadoRedMovil()){
          Toast.makeText(this,"Sin Conexi\u00f3n a Internet",Toast.LENGTH_LONG).show();
            conectado = false;
        }
        return conectado;

    }
}
