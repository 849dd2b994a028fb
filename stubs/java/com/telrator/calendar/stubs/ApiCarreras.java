/*
 * Stand-in for the race API and the web host of the app (not the real service): a small HTTP server
 * on 127.0.0.1 that the JVM's proxy setting (http.proxyHost, http.proxyPort) points the app's
 * requests at, so the app keeps its own addresses. Every answer is computed from stubs/datos.
 */
package com.telrator.calendar.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ApiCarreras {
    static final File DATOS = new File("stubs/datos");

    /** Starts the server once a JVM and points the proxy setting at it. */
    public static synchronized void iniciar() throws IOException {
        if (System.getProperty("http.proxyPort") != null) {
            return;
        }
        HttpServer servidor = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        servidor.createContext("/", ApiCarreras::responder);
        servidor.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(servidor.getAddress().getPort()));
    }

    static void responder(HttpExchange intercambio) throws IOException {
        String ruta = intercambio.getRequestURI().getPath().substring(1);
        File archivo = new File(DATOS, ruta);
        byte[] cuerpo = null;
        try {
            if (!ruta.isEmpty() && archivo.isFile()) {
                cuerpo = Files.readAllBytes(archivo.toPath());
            } else {
                String json = api(ruta.split("/"));
                if (json != null) {
                    cuerpo = json.getBytes(StandardCharsets.UTF_8);
                    intercambio.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        intercambio.sendResponseHeaders(cuerpo == null ? 404 : 200, cuerpo == null ? -1 : cuerpo.length);
        try (OutputStream salida = intercambio.getResponseBody()) {
            if (cuerpo != null) {
                salida.write(cuerpo);
            }
        }
    }

    /** The segments after the key: none lists every race, an id gives one, six search. */
    static String api(String[] segmentos) throws Exception {
        JSONArray carreras = new JSONArray(new String(Files.readAllBytes(new File(DATOS, "carreras.json").toPath()), StandardCharsets.UTF_8));
        JSONArray items = new JSONArray();
        for (int i = 0; i < carreras.length(); i++) {
            JSONObject carrera = carreras.getJSONObject(i);
            if (segmentos.length == 2 && segmentos[1].equals(carrera.optString("id"))) {
                return detalle(carrera).toString();
            }
            if (segmentos.length == 1 || (segmentos.length == 7 && coincide(carrera, segmentos))) {
                items.put(carrera);
            }
        }
        if (segmentos.length != 1 && segmentos.length != 7) {
            return null;
        }
        return new JSONObject().put("items", items).put("rows", items.length()).toString();
    }

    /** The one-race form: the distances' flags as "1" or "0". */
    static JSONObject detalle(JSONObject carrera) throws Exception {
        JSONObject detalle = new JSONObject(carrera.toString());
        JSONArray distancias = detalle.getJSONArray("distancias");
        for (int i = 0; i < distancias.length(); i++) {
            JSONObject distancia = distancias.getJSONObject(i);
            distancia.put("esCaminata", distancia.getBoolean("esCaminata") ? "1" : "0");
            distancia.put("esCarrera", distancia.getBoolean("esCarrera") ? "1" : "0");
        }
        return detalle;
    }

    /** tipo/desde/hasta/deK/aK/nombre, where "0" sets no condition. */
    static boolean coincide(JSONObject carrera, String[] s) throws Exception {
        SimpleDateFormat formato = new SimpleDateFormat("yyyy-M-d");
        Date fecha = formato.parse(carrera.getString("fecha"));
        if ((!s[1].equals("0") && !s[1].equalsIgnoreCase(carrera.optString("tipo")))
                || (!s[2].equals("0") && fecha.before(formato.parse(s[2])))
                || (!s[3].equals("0") && fecha.after(formato.parse(s[3])))
                || (!s[6].equals("0") && !carrera.getString("nombre").toLowerCase().contains(s[6].toLowerCase()))) {
            return false;
        }
        boolean enRango = s[4].equals("0") && s[5].equals("0");
        JSONArray distancias = carrera.getJSONArray("distancias");
        for (int i = 0; i < distancias.length(); i++) {
            double km = distancias.getJSONObject(i).getDouble("distancia");
            enRango |= (s[4].equals("0") || km >= Double.parseDouble(s[4])) && (s[5].equals("0") || km <= Double.parseDouble(s[5]));
        }
        return enRango;
    }
}
