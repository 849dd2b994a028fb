/*
 * Holds one distance as a float next to a separately stored display string and two flags. Nothing
 * here builds the string from the number or stops both flags being true, so callers set each value
 * themselves.
 */
package com.telrator.calendar.bean;

public class Distancia {
    private float distancia;
    private String distanciaFormat;
    private boolean esCarrera = false;
    private boolean esCaminata = false;

    public boolean esCarrera() {
        return esCarrera;
    }

    /**
     * Setter that reuses the getter's name with a boolean parameter instead of a setX name.
     */
    public void esCarrera(boolean esCarrera) {
        this.esCarrera = esCarrera;
    }

    public boolean esCaminata() {
        return esCaminata;
    }

    public void esCaminata(boolean esCaminata) {
        this.esCaminata = esCaminata;
    }

    public String getDistanciaFormat() {
        return distanciaFormat;
    }

    public void setDistanciaFormat(String distanciaFormat) {
        this.distanciaFormat = distanciaFormat;
    }

    public float getDistancia() {
        return distancia;
    }

    public void setDistancia(float distancia) {
        this.distancia = distancia;
    }
}
