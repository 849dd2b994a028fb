/*
 * Carries six search-filter values, all kept as strings, and is Serializable so the filter can be
 * passed or stored as one object. It does no parsing or checking, so distance and date bounds stay
 * as raw text for the code that reads them.
 */
package com.telrator.calendar.bean;

import java.io.Serializable;

public class Filtro implements Serializable {

    /**
     * Every field starts as the string "0", and the no-argument constructor keeps those defaults.
     */
    private String nombre = "0", desdeDistancia = "0", hastaDistancia = "0", desdeFecha = "0", hastaFecha = "0", tipo = "0";

    public Filtro() {
    }


    /**
     * Overwrites all six defaults with the arguments as given, so a null argument replaces the "0"
     * default with null.
     */
    public Filtro(String nombre, String desdeDistancia, String hastaDistancia, String desdeFecha, String hastaFecha, String tipo) {
        this.nombre = nombre;
        this.desdeDistancia = desdeDistancia;
        this.hastaDistancia = hastaDistancia;
        this.desdeFecha = desdeFecha;
        this.hastaFecha = hastaFecha;
        this.tipo = tipo;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getDesdeDistancia() {
        return desdeDistancia;
    }

    public void setDesdeDistancia(String desdeDistancia) {
        this.desdeDistancia = desdeDistancia;
    }

    public String getHastaDistancia() {
        return hastaDistancia;
    }

    public void setHastaDistancia(String hastaDistancia) {
        this.hastaDistancia = hastaDistancia;
    }

    public String getDesdeFecha() {
        return desdeFecha;
    }

    public void setDesdeFecha(String desdeFecha) {
        this.desdeFecha = desdeFecha;
    }

    public String getHastaFecha() {
        return hastaFecha;
    }

    public void setHastaFecha(String hastaFecha) {
        this.hastaFecha = hastaFecha;
    }

    public String getTipo() {
        return tipo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }
}
