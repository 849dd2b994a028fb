/*
 * Loads its own data for a list of races. Construction sets up the shared image loader and queues
 * a Volley GET for a JSON object. The response is parsed into items, the list is refreshed and the
 * delegate is told. getView binds each race to a recycled row through a ViewHolder, joins the
 * distance labels and loads the poster image while showing a progress bar. items stays null until
 * the response arrives or setItemList is called, and getCount reports 0 until then.
 */
package com.telrator.calendar.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.telrator.calendar.ActividadPrincipal;
import com.telrator.calendar.R;
import com.telrator.calendar.bean.Carrera;
import com.telrator.calendar.bean.Distancia;
import com.telrator.calendar.interfaces.AsyncResponse;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CarrerasAdapter extends ArrayAdapter {

    private static final String TAG = "CarrerasAdapter";
    /**
     * This is the endpoint used by the one-argument constructor. The two-argument constructor
     * replaces it before init builds the request.
     */
    private String urlGet = "http://api.carreras.example/YOUR_API_KEY";
    private List<Carrera> items;
    private List posicionesCanceladas;
    private RequestQueue requestQueue;
    private JsonObjectRequest jsonObjectRequest;
    /**
     * This holds the "rows" value from the last response parsed by jsonParse.
     */
    private int cantidad = 0;
    /**
     * Both the success listener and the error listener call this on the main thread, so it has to
     * be assigned before the request completes.
     */
    public AsyncResponse delegate = null;


    public CarrerasAdapter(Context context) {
        // Resource id 0 is passed because getView inflates its own layout. getItem and getCount
        // are overridden to read items instead of ArrayAdapter's internal list.
        super(context, 0);
        init(context);
    }

    public CarrerasAdapter(Context context, String urlGet) {
        super(context, 0);
        // The assignment must come before init, because the request captures urlGet at the moment
        // it is built.
        this.urlGet = urlGet;
        init(context);
    }


    public void onPreExecute() {

    }

    private void init(Context context) {
        DisplayImageOptions defaultOptions =
                new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(false).
                        showImageForEmptyUri(R.drawable.ic_ncs_png).
                        showImageOnFail(R.drawable.ic_ncs_png).build();
        ImageLoaderConfiguration config =
                new ImageLoaderConfiguration.Builder(context).defaultDisplayImageOptions(defaultOptions).
                        build();
        // The singleton ImageLoader is configured here so getView can call displayImage. With
        // these options an empty or failed poster URI shows ic_ncs_png, and images are cached in
        // memory only.
        ImageLoader.getInstance().init(config);

        // The request runs asynchronously, so the constructor returns before any data exists, and
        // the listeners fill the adapter later.
        requestQueue = Volley.newRequestQueue(context);
        jsonObjectRequest =
                new JsonObjectRequest(Request.Method.GET, urlGet, null, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The whole list is replaced, so a list set earlier through setItemList is
                        // overwritten.
                        items = jsonParse(response);
                        notifyDataSetChanged();
                        delegate.processFinish();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On error the items list stays as it was and the delegate is called.
                        Log.d(TAG, "Error al obtener JSON: " + error.getMessage());
                        delegate.processFinish();
                    }
                });

        requestQueue.add(jsonObjectRequest);
    }

    @Override
    public Carrera getItem(int position) {
        // This expects items to be loaded, with position between 0 and getCount() - 1.
        return items.get(position);
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        LayoutInflater layoutInflater =
                LayoutInflater.from(parent.getContext());

        // A new row is inflated only when there is no view to reuse. The holder is stored as the
        // view's tag, so findViewById runs once per row view rather than once per bind.
        if ( convertView == null ) {
            convertView              = layoutInflater.inflate(R.layout.post, parent, false);
            holder                   = new ViewHolder();
            holder.postNombre        = convertView.findViewById(R.id.texto_postNombre);
            holder.postLugar         = convertView.findViewById(R.id.texto_postLugar);
            holder.postFecha         = convertView.findViewById(R.id.texto_postFecha);
            holder.postDistancias    = convertView.findViewById(R.id.texto_postDistancias);
            holder.postCancelada     = convertView.findViewById(R.id.texto_cancelada);
            holder.progressBar       = convertView.findViewById(R.id.progressBar);
            holder.postAfiche        = convertView.findViewById(R.id.imagen_postAfiche);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Carrera item = items.get(position);

        holder.postNombre.setText(item.getNombre());
        holder.postLugar.setText(item.getLugar());
        holder.postFecha.setText(item.getFecha());

        // A cancelled race overwrites the place text with a marker. Because lugar is set again on
        // every bind, a recycled row that was marked gets its normal text back.
        if (item.esCancelada()) {
            holder.postLugar.setText("-------------------Cancelada");
        }

        // For distances labelled "5K", "10K" and "21K", the loop builds "5K, 10K, 21K", with no
        // separator after the last one. A null or empty list gives an empty string, which clears
        // text left in a recycled row.
        String textoDistancias = "";
        List<Distancia> distancias = item.getDistancias();
        if (distancias != null && distancias.size() > 0) {
            for (int i = 0; i < distancias.size(); i++) {
                textoDistancias += distancias.get(i).getDistanciaFormat();
                if ( i < distancias.size() - 1 ) {
                    textoDistancias += ", ";
                }
            }
        }
        holder.postDistancias.setText(textoDistancias);

        // holder is assigned in both branches, so it is not effectively final. The anonymous
        // listener needs this final copy to capture it.
        final ViewHolder holderCopy = holder;
        // The image URL is ActividadPrincipal.URL_HOST_BASE followed by the race's afiche path.
        ImageLoader.getInstance().displayImage(ActividadPrincipal.URL_HOST_BASE + item.getAfiche(),
                        holder.postAfiche, new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                                // While the image loads, the spinner replaces the image view. Each
                                // of the other three callbacks swaps them back, so the image view
                                // shows again after success, failure or cancellation.
                                holderCopy.progressBar.setVisibility(View.VISIBLE);
                                holderCopy.postAfiche.setVisibility(View.GONE);
                            }
                            @Override
                            public void onLoadingFailed(String imageUri, View view,
                                                        FailReason failReason) {
                                holderCopy.progressBar.setVisibility(View.GONE);
                                holderCopy.postAfiche.setVisibility(View.VISIBLE);
                            }
                            @Override
                            public void onLoadingComplete(String imageUri, View view,
                                                          Bitmap loadedImage) {
                                holderCopy.progressBar.setVisibility(View.GONE);
                                holderCopy.postAfiche.setVisibility(View.VISIBLE);
                            }
                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {
                                holderCopy.progressBar.setVisibility(View.GONE);
                                holderCopy.postAfiche.setVisibility(View.VISIBLE);
                            }
                        });

        return convertView;
    }

    /**
     * This caches the row's child views so rebinding a recycled row skips the view lookups.
     */
    static class ViewHolder {
        TextView   postNombre;
        TextView   postLugar;
        TextView   postCancelada;
        TextView   postDistancias;
        ImageView  postAfiche;
        ProgressBar progressBar;
        TextView   postFecha;
    }

    /**
     * The response must be an object holding an "items" array and an integer "rows". If either is
     * missing, the outer catch returns an empty list. Each race has its own try, so any missing
     * race field, including "distancias", drops only that race. For example, three races where one
     * lacks "fecha" yield two. A bad distance drops only that distance.
     */
    public List<Carrera> jsonParse(JSONObject response) {
        List<Carrera> carreras = new ArrayList<>();
        JSONArray jsonArrayCarreras;
        try {

            jsonArrayCarreras = response.getJSONArray("items");
            cantidad          = response.getInt("rows");
            Carrera carrera;
            JSONArray jsonArrayDistancias;
            for (int c = 0; c < jsonArrayCarreras.length(); c++) {
                try {
                    JSONObject jsonObjectCarrera = jsonArrayCarreras.getJSONObject(c);
                    carrera = new Carrera();
                    carrera.setId(jsonObjectCarrera.getInt("id"));
                    carrera.setNombre(jsonObjectCarrera.getString("nombre"));
                    carrera.setLugar(jsonObjectCarrera.getString("lugar"));
                    carrera.setUrl(jsonObjectCarrera.getString("url"));
                    carrera.setAfiche(jsonObjectCarrera.getString("afiche"));
                    carrera.setFecha(jsonObjectCarrera.getString("fecha"));
                    carrera.esCancelada(jsonObjectCarrera.getBoolean("cancelada"));

                    jsonArrayDistancias = jsonObjectCarrera.getJSONArray("distancias");
                    if ( jsonArrayDistancias.length() > 0 ) {
                        List<Distancia> listDistancias = new ArrayList<>();
                        for ( int d = 0; d < jsonArrayDistancias.length(); d++) {
                            try {
                                JSONObject jsonObjectDistancia = jsonArrayDistancias.getJSONObject(d);
                                Distancia distancia            = new Distancia();
                                distancia.setDistancia((float) jsonObjectDistancia.getDouble("distancia"));
                                distancia.setDistanciaFormat(jsonObjectDistancia.getString("distanciaFormat"));
                                distancia.esCaminata(Boolean.parseBoolean(jsonObjectDistancia.getString("esCaminata")));
                                distancia.esCarrera(Boolean.parseBoolean(jsonObjectDistancia.getString("esCarrera")));
                                listDistancias.add(distancia);
                            } catch (JSONException errorDistancia) {
                                Log.d(TAG, "Error en parse distancia: " + errorDistancia.getMessage());
                            }
                        }
                        // Only a non-empty list is attached, so a race whose distances all failed
                        // keeps the Carrera default.
                        if ( listDistancias.size() > 0 ) {
                            carrera.setDistancias(listDistancias);
                        }
                    }
                    carreras.add(carrera);
                } catch (JSONException errorCarrera) {
                    Log.d(TAG, "Error en parse: " + errorCarrera.getMessage());
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return carreras;
    }

    /**
     * This does not call notifyDataSetChanged, so the caller must refresh the view. A response
     * that arrives later replaces this list.
     */
    public void setItemList(List<Carrera> itemList) {
        this.items = itemList;
    }
}
