/*
 * Shows the details of one race, fetched by id from a JSON API. onCreateView sets up the shared
 * image loader and starts the fetch; the Volley response is parsed into a Carrera and then written
 * into the views. The options menu can add the race to the device calendar. The carrera field is
 * shared by the response callback, the click handlers and the calendar action, and it stays null
 * until a response arrives. The request queue is created for the fetch and stopped when the view
 * is destroyed.
 */
package com.telrator.calendar;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.telrator.calendar.bean.Carrera;
import com.telrator.calendar.bean.Distancia;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentoCarrera extends Fragment {

    private final String TAG = "Carrera Activity";
    private View view;

    private ImageView postAfiche;
    Context context;
    private Button botonMasInfo;
    /**
     * Null until the GET response is parsed. Volley calls its listeners on the main thread, so the
     * click handlers and addEventToCalendar read it on the same thread that writes it.
     */
    private Carrera carrera;
    /**
     * Created in cargarInfoCarrera, which onCreateView always calls, and stopped in onDestroyView.
     */
    private RequestQueue requestQueue;

    public FragmentoCarrera() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragmento_carrera, container, false);
        context = view.getContext();

        // Posters are cached in memory and on disk, and the same placeholder drawable is shown for
        // an empty URI or a failed load.
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageForEmptyUri(R.drawable.ic_ncs_png)
                .showImageOnFail(R.drawable.ic_ncs_png)
                .build();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .defaultDisplayImageOptions(defaultOptions)
                .build();

        // Configures the singleton that mostrarInfoCarrera later uses through
        // ImageLoader.getInstance(), so this has to run before any displayImage call.
        ImageLoader.getInstance().init(config);

        // The arguments must carry the race id; Bundle.getInt returns 0 when the key is absent,
        // which would request URL_API_BASE + "/0".
        this.cargarInfoCarrera(getArguments().getInt(ActividadPrincipal.EXTRA_ID_CARRERA));
        // Needed for onCreateOptionsMenu to be called, which puts the calendar action on screen.
        setHasOptionsMenu(true);
        return view;
    }

    private void cargarInfoCarrera(int id){
        requestQueue = Volley.newRequestQueue(context);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest
                (Request.Method.GET, ActividadPrincipal.URL_API_BASE+"/"+id, null, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Parsing never throws, so a partly parsed race is still shown with
                        // whatever fields were set.
                        carrera = jsonParse(response);
                        mostrarInfoCarrera();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Failures are only logged: carrera stays null, the views keep their
                        // inflated content and the info button stays hidden.
                        Log.d(TAG, "Error al obtener JSON: "+error.getMessage());
                    }
                });
        requestQueue.add(jsonObjectRequest);

        postAfiche = view.findViewById(R.id.imageView_Afiche);
        postAfiche.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps before the response arrives are ignored.
                if(carrera == null)
                    return;
                Intent imageFull = new Intent(context, ActividadImageFull.class);
                // The afiche value is a path appended to URL_HOST_BASE; mostrarInfoCarrera builds
                // the same full URL for the thumbnail.
                imageFull.putExtra(ActividadPrincipal.EXTRA_AFICHE_URL, ActividadPrincipal.URL_HOST_BASE+carrera.getAfiche());
                startActivity(imageFull);
            }
        });

        // [BUTTON] MAS INFO.
        botonMasInfo = view.findViewById(R.id.button_MasInfo);
        botonMasInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Only reachable once mostrarInfoCarrera has made the button visible, and that
                // happens after carrera is set.
                Uri uriUrl = Uri.parse(carrera.getUrl());
                Intent intent = new Intent(Intent.ACTION_VIEW, uriUrl);
                startActivity(intent);
            }
        });
        // Kept hidden until mostrarInfoCarrera finds a non-empty URL on the race.
        botonMasInfo.setVisibility(View.GONE);
    }

    private void mostrarInfoCarrera(){
        // POST NOMBRE
        TextView postNombre = view.findViewById(R.id.texto_Nombre);
        // POST DISTANCIA
        TextView postDistancia = view.findViewById(R.id.texto_Distancia);
        // POST FECHA
        TextView postFecha = view.findViewById(R.id.texto_Fecha);
        // POST LUGAR
        TextView postLugar = view.findViewById(R.id.texto_Lugar);

        // POST CANCELADA
        TextView postCancelada = view.findViewById(R.id.texto_cancelada);

        final ProgressBar progressBar = view.findViewById(R.id.progressBar);

        // Joins the formatted distances with ", " between entries and none after the last, e.g.
        // "5K" and "10K" give "5K, 10K"; a null or empty list leaves the text empty.
        String txtDistancias = "";
        List<Distancia> distancias = carrera.getDistancias();
        if(distancias != null && distancias.size() > 0){
            for(int i = 0; i < distancias.size(); i++){
                txtDistancias+= distancias.get(i).getDistanciaFormat();

                if(i < distancias.size()-1){
                    txtDistancias+= ", ";
                }
            }
        }

        postNombre.setText(carrera.getNombre());
        postDistancia.setText(txtDistancias);
        postFecha.setText(carrera.getFecha());
        postLugar.setText(carrera.getLugar());

        // The button label comes from the server's urlLabel field rather than a fixed string.
        if(carrera.getUrl().length() > 0){
            botonMasInfo.setVisibility(View.VISIBLE);
            botonMasInfo.setText(carrera.getUrlLabel());
        }

        // The cancelled label is only ever made visible here, never hidden again.
        if(carrera.esCancelada())
            postCancelada.setVisibility(View.VISIBLE);

        // The listener swaps the progress bar and the poster; every end state (complete, failed or
        // cancelled) hides the bar and shows the poster, and on failure the placeholder is
        // displayed.
        ImageLoader.getInstance().displayImage(ActividadPrincipal.URL_HOST_BASE+carrera.getAfiche(), postAfiche, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                progressBar.setVisibility(View.VISIBLE);
                postAfiche.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                progressBar.setVisibility(View.GONE);
                postAfiche.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                progressBar.setVisibility(View.GONE);
                postAfiche.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                progressBar.setVisibility(View.GONE);
                postAfiche.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Reads the fields in a fixed order inside one try block, so the first missing or mistyped key
     * stops parsing and leaves every later field unset. For example, a missing "url" leaves url,
     * tipo, urlLabel, both event dates, cancelada and the distances at their defaults.
     */
    private Carrera jsonParse(JSONObject response){
        Carrera carrera = new Carrera();

        try {
            carrera.setNombre(response.getString("nombre"));
            carrera.setAfiche(response.getString("afiche"));
            carrera.setFecha(response.getString("fecha"));
            carrera.setLugar(response.getString("lugar"));
            carrera.setUrl(response.getString("url"));
            carrera.setTipo(response.getString("tipo"));
            carrera.setUrlLabel(response.getString("urlLabel"));

            // event_from must be in yyyy-MM-dd form for addEventToCalendar to parse it.
            carrera.setEventDateFrom(response.getString("event_from"));
            carrera.setEventDateTo(response.getString("event_to"));

            carrera.esCancelada(response.getBoolean("cancelada"));

            // Parsear Distancias
            JSONArray jsonArrayDistancias = response.getJSONArray("distancias");
            // An empty array leaves distancias unset, which mostrarInfoCarrera treats the same as
            // an empty list.
            if(jsonArrayDistancias.length() > 0){
                List<Distancia> listDistancias = new ArrayList<Distancia>();
                for(int i = 0; i < jsonArrayDistancias.length(); i++){
                    // Each entry has its own try, so a bad entry is logged and skipped while the
                    // others are kept.
                    try{
                        JSONObject jsonObjectDistancia = jsonArrayDistancias.getJSONObject(i);

                        Distancia distancia = new Distancia();
                        distancia.setDistancia((float) jsonObjectDistancia.getDouble("distancia"));
                        distancia.setDistanciaFormat(jsonObjectDistancia.getString("distanciaFormat"));
                        // These flags arrive as strings, and only exactly "1" counts as true.
                        distancia.esCaminata("1".equals(jsonObjectDistancia.getString("esCaminata")));
                        distancia.esCarrera("1".equals(jsonObjectDistancia.getString("esCarrera")));
                        listDistancias.add(distancia);

                    } catch(JSONException error){
                        Log.d(TAG, "ERROR en PARSE DISTANCIA. "+error.getMessage());
                    }
                }

                carrera.setDistancias(listDistancias);
            }

        } catch (JSONException error) {
            Log.d(TAG, "ERROR en PARSE Carrera. "+error.getMessage());
        }
        return carrera;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the queue so a pending response is not delivered after the views are gone.
        requestQueue.stop();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.carrera, menu);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean resultado;
        switch (item.getItemId()) {
            // Consumes the item whatever addEventToCalendar returns.
            case R.id.action_guardarcarrera:
                addEventToCalendar(getActivity());
                resultado = true;
                break;
            default:
                // Other items fall through to the default handling.
                resultado = super.onOptionsItemSelected(item);
                break;
        }
        return resultado;
    }

    /**
     * Returns false, without starting anything, when no race has loaded, when it has no start
     * date, or when the date does not parse. Otherwise it opens the calendar app's event editor
     * prefilled from the race.
     */
    private boolean addEventToCalendar(Activity activity){
        boolean resultado = true;

        if(carrera == null || carrera.getEventDateFrom() == null){
            resultado = false;
        } else {
            // Only the leading yyyy-MM-dd part is parsed, giving midnight in the default time
            // zone.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            Date date = null;
            try {
                date = formatter.parse(carrera.getEventDateFrom());
            } catch (ParseException e) {
                e.printStackTrace();
                return false;
            }
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);

            Intent intent = new Intent(Intent.ACTION_EDIT);
            intent.setType("vnd.android.cursor.item/event");
            intent.putExtra("beginTime", cal.getTimeInMillis());
            // The end is the start plus 60*60*1000 = 3,600,000 ms (one hour), while allDay marks
            // it as an all-day event.
            intent.putExtra("endTime", cal.getTimeInMillis()+60*60*1000);
            intent.putExtra("allDay", true);
            intent.putExtra("title", carrera.getNombre());
            intent.putExtra("description", "Evento agregado desde el Calendario de NCS");
            intent.putExtra("eventLocation", carrera.getLugar());

            activity.startActivity(intent);
        }

        return resultado;

    }

}
