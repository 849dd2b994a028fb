/*
 * Downloads a JSON array of races over an HTTP GET on a background thread and turns each element
 * into a Carrera with its list of Distancia objects. doInBackground reads the whole response into
 * memory, parses it as a JSONArray and hands each element to jsonParse. Any failure makes the
 * result null instead of a partial list. When the task finishes, onPostExecute tells the delegate.
 */
package com.telrator.calendar.adapters;

import android.os.AsyncTask;

import com.telrator.calendar.bean.Carrera;
import com.telrator.calendar.bean.Distancia;
import com.telrator.calendar.interfaces.AsyncResponse;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AsyncListViewLoader extends AsyncTask<String, Void, List<Carrera>> {

    public AsyncResponse delegate = null;

    @Override
    protected void onPreExecute() {

    }

    @Override
    protected List<Carrera> doInBackground(String... params) {
        List<Carrera> result = new ArrayList<>();
        try {
            // Only the first parameter is used, and it must be a full URL.
            URL url = new URL(params[0]);
            HttpURLConnection conn =
                    (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.addRequestProperty("Content-Type", "text/json; charset=utf-8");
            conn.connect();

            InputStream inputStream = conn.getInputStream();
            // The response is copied in 1024-byte chunks until read returns -1 at end of stream,
            // so bodies of any length are collected.
            byte[] buffer = new byte[1024];
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

            int bytesRead;
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, bytesRead);
            }

            // This uses the platform's default charset for decoding.
            String jsonResp = new String(outputStream.toByteArray());

            JSONArray jsonArray = new JSONArray(jsonResp);
            for (int i = 0; i < jsonArray.length(); i++) {
                result.add(jsonParse(jsonArray.getJSONObject(i)));
            }
        } catch (Throwable t) {
            t.printStackTrace();
            // A network error, a non-array body or any other throwable throws away races parsed so
            // far, so the caller gets null rather than an empty or partial list.
            result = null;
        }
        return result;
    }

    @Override
    protected void onPostExecute(List<Carrera> items) {
        delegate.processFinish();
    }

    /**
     * All race fields share one try block, so a missing key stops the remaining setters. For
     * example, a missing "lugar" leaves id and nombre set but url, afiche, fecha, cancelada and
     * distancias unset, and the partly filled Carrera is still returned.
     */
    public Carrera jsonParse(JSONObject jsonObjectCarrera) {
        JSONArray jsonArrayDistancias = null;
        Carrera carrera = new Carrera();
        try {
            carrera.setId(jsonObjectCarrera.getInt("id"));
            carrera.setNombre(jsonObjectCarrera.getString("nombre"));
            carrera.setLugar(jsonObjectCarrera.getString("lugar"));
            carrera.setUrl(jsonObjectCarrera.getString("url"));
            carrera.setAfiche(jsonObjectCarrera.getString("afiche"));
            carrera.setFecha(jsonObjectCarrera.getString("fecha"));
            carrera.esCancelada(jsonObjectCarrera.getBoolean("cancelada"));

            jsonArrayDistancias = jsonObjectCarrera.getJSONArray("distancias");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // setDistancias is called only when at least one distance parsed, so a race without valid
        // distances keeps whatever default Carrera holds.
        if (jsonArrayDistancias != null && jsonArrayDistancias.length() > 0) {
            List<Distancia> listDistancias = new ArrayList<>();
            for (int d = 0; d < jsonArrayDistancias.length(); d++) {
                try {
                    JSONObject jsonObjectDistancia = jsonArrayDistancias.getJSONObject(d);
                    Distancia distancia = new Distancia();
                    distancia.setDistancia((float) jsonObjectDistancia.getDouble("distancia"));
                    distancia.setDistanciaFormat(jsonObjectDistancia.getString("distanciaFormat"));
                    // The value is read as a string and passed to Boolean.parseBoolean, so a JSON
                    // true or the text "true" in any case gives true, and any other text gives
                    // false.
                    distancia.esCaminata(Boolean.parseBoolean(jsonObjectDistancia.getString("esCaminata")));
                    distancia.esCarrera(Boolean.parseBoolean(jsonObjectDistancia.getString("esCarrera")));
                    listDistancias.add(distancia);
                } catch (JSONException e) {
                    // Las distancias mal formadas se omiten
                }
            }
            if (listDistancias.size() > 0) {
                carrera.setDistancias(listDistancias);
            }
        }

        return carrera;
    }
}
