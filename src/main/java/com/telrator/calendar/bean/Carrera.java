/*
 * Holds one race's data as plain mutable fields, each written and read through a matching accessor
 * with no checks or conversions. Dates stay as the strings they are given, and setDistancias keeps
 * the very list it receives rather than a copy.
 */
package com.telrator.calendar.bean;

import java.util.List;

/**
 * A race as the API sends it. The distances stay null until setDistancias is called.
 */
public class Carrera {
    /**
     * Stays 0 until setId is called.
     */
    private int id;
    private String nombre;
    private String lugar;
    private String url;
    private String urlLabel;
    private String afiche;
    private String fecha;
    private String tipo;
    private String eventDateFrom;
    private String eventDateTo;
    /**
     * Starts false, so a race counts as not cancelled unless esCancelada(true) is called.
     */
    private boolean cancelada = false;
    private List<Distancia> distancias;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getLugar() {
        return lugar;
    }

    public void setLugar(String lugar) {
        this.lugar = lugar;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrlLabel() {
        return urlLabel;
    }

    public void setUrlLabel(String urlLabel) {
        this.urlLabel = urlLabel;
    }

    public String getAfiche() {
        return afiche;
    }

    public void setAfiche(String afiche) {
        this.afiche = afiche;
    }

    public String getFecha() {
        return fecha;
    }

    public void setFecha(String fecha) {
        this.fecha = fecha;
    }

    /**
     * tipo and eventDateTo have setters but no getters in this class.
     */
    public void setTipo(String tipo) {
        this.tipo = tipo;
    }

    public String getEventDateFrom() {
        return eventDateFrom;
    }

    public void setEventDateFrom(String eventDateFrom) {
        this.eventDateFrom = eventDateFrom;
    }

    public void setEventDateTo(String eventDateTo) {
        this.eventDateTo = eventDateTo;
    }

    public boolean esCancelada() {
        return cancelada;
    }

    /**
     * Shares the getter's name: with a boolean argument it sets the flag instead of reading it.
     */
    public void esCancelada(boolean cancelada) {
        this.cancelada = cancelada;
    }

    public List<Distancia> getDistancias() {
        return distancias;
    }

    public void setDistancias(List<Distancia> distancias) {
        this.distancias = distancias;
    }
}
