/*
 * Lists races, optionally narrowed by a filter passed in the fragment arguments. If a Filtro is
 * present, getURL turns its dates, type, distance range and name into a search URL by replacing
 * placeholder words in URL_QUERY_SEARCH. The adapter loads from that URL or from its default
 * source, then calls processFinish through its delegate, which swaps the loading layout for either
 * the list or the empty-state layout. Tapping a row opens ActividadPrincipal with that race's id.
 * The floating button opens the filter screen with the current filter and finishes this activity.
 */
package com.telrator.calendar;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.telrator.calendar.adapters.CarrerasAdapter;
import com.telrator.calendar.bean.Carrera;
import com.telrator.calendar.bean.Filtro;
import com.telrator.calendar.interfaces.AsyncResponse;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class FragmentoCarreras extends Fragment implements AsyncResponse {

    private final String TAG = "Fragment";
    private ListView listView;
    private CarrerasAdapter adapter;
    private Context context;
    private View view;

    private LinearLayout layoutCargandoCarreras;
    private LinearLayout layoutSinCarreras;

    private Filtro filtro = null;

    /**
     * Stays at the plain API base unless a filter is given and getURL succeeds; a ParseException
     * leaves this default.
     */
    private String urlGet = ActividadPrincipal.URL_API_BASE;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragmento_carreras, container, false);
        context = view.getContext();

        // Obtener la información de filtros.
        Bundle bundle = getArguments();
        if(bundle != null){
            filtro = (Filtro) bundle.getSerializable(ActividadPrincipal.EXTRA_SEARCH_FILTRO);
            if(filtro != null){
                try {
                    urlGet = getURL(filtro);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

        }

        layoutCargandoCarreras = view.findViewById(R.id.layoutCargando);
        layoutSinCarreras =  view.findViewById(R.id.layoutSinCarreras);

        listView = view.findViewById(R.id.listView_Posts);
        layoutCargandoCarreras.setVisibility(View.VISIBLE);

        // A non-empty URL selects the adapter constructor that loads from it; otherwise the
        // adapter uses its own default source.
        adapter = (urlGet != null && urlGet.length() > 0) ? new CarrerasAdapter(context, urlGet) : new CarrerasAdapter(context);

        // processFinish is called back through this delegate when the adapter has finished
        // loading.
        adapter.delegate = this;

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Carrera carrera = adapter.getItem(position);

                Intent intent = new Intent(context, ActividadPrincipal.class);
                intent.putExtra(ActividadPrincipal.EXTRA_ID_CARRERA, carrera.getId());
                context.startActivity(intent);
            }
        });

        FloatingActionButton fab = view.findViewById(R.id.fab);
        fab.setImageResource(R.drawable.ic_filter_list);
        fab.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                Intent intentFiltro = new Intent(context, ActividadFiltro.class);
                intentFiltro.putExtra(ActividadPrincipal.EXTRA_SEARCH_FILTRO, filtro);
                startActivity(intentFiltro);
                // Finishing here means the filter screen takes this activity's place instead of
                // stacking on top of it.
                getActivity().finish();
            }
        });

        return view;
    }


    /**
     * A date value of "0" means unset. With both unset, the range runs from tomorrow to the same
     * day one year later. With only the end set, the start is one year before the day after that
     * end. Otherwise both values are passed through unchanged, so a set start with an unset end
     * yields "0" as the end.
     */
    private String getURL(Filtro filtro) throws ParseException {
        Calendar calendar = Calendar.getInstance();
        Date dNow = new Date();
        String desde = null;
        String hasta = null;

        DateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);

        if(filtro.getDesdeFecha().equals("0") && filtro.getHastaFecha().equals("0")){
            calendar.setTime(dNow);
            calendar.add(Calendar.DATE, 1);
            // Calendar.MONTH is zero-based, hence the +1. Because the day was added first, month
            // and year rollovers are already applied.
            desde = calendar.get(Calendar.YEAR)+"-"+customFormat(calendar.get(Calendar.MONTH)+1)+"-"+customFormat(calendar.get(Calendar.DATE));
            hasta = (calendar.get(Calendar.YEAR)+1)+"-"+customFormat(calendar.get(Calendar.MONTH)+1)+"-"+customFormat(calendar.get(Calendar.DATE));

        } else {
            if (filtro.getDesdeFecha().equals("0")) {
                hasta = filtro.getHastaFecha();
                Date dHasta = format.parse(hasta);

                calendar.setTime(dHasta);
                calendar.add(Calendar.DATE, 1);
                desde = (calendar.get(Calendar.YEAR) - 1) + "-" + customFormat(calendar.get(Calendar.MONTH) + 1) + "-" + customFormat(calendar.get(Calendar.DATE));
            } else {
                desde = filtro.getDesdeFecha();
                hasta = filtro.getHastaFecha();
            }
        }

        // Each replaceAll replaces every occurrence of that word in the string built so far. Later
        // words are therefore also matched inside text inserted by earlier replacements, and the
        // order of these calls matters. Only the name is URI-encoded.
        return ActividadPrincipal.URL_QUERY_SEARCH
                .replaceAll("tipo", filtro.getTipo())
                .replaceAll("desde", desde)
                .replaceAll("hasta", hasta)
                .replaceAll("deK", filtro.getDesdeDistancia())
                .replaceAll("aK", filtro.getHastaDistancia())
                .replaceAll("nombre", Uri.encode(filtro.getNombre()));
    }

    /**
     * Pads to at least two digits, e.g. 3 gives "03" and 12 gives "12".
     */
    public String customFormat(int value){
        DecimalFormat myFormatter = new DecimalFormat("00");
        return myFormatter.format(value);
    }

    @Override
    public void processFinish() {

        // The loading layout is always hidden; the count then decides whether the list or the
        // empty-state layout with a toast is shown.
        int cantidadItems = adapter.getCount();
        layoutCargandoCarreras.setVisibility(View.GONE);

        if(cantidadItems > 0){
            listView.setVisibility(View.VISIBLE);
            layoutSinCarreras.setVisibility(View.GONE);
        } else {
            listView.setVisibility(View.GONE);
            layoutSinCarreras.setVisibility(View.VISIBLE);

            Toast.makeText(getActivity(), "No se encontraron carreras", Toast.LENGTH_SHORT).show();

        }
    }
}
