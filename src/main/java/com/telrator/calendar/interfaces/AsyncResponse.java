package com.telrator.calendar.interfaces;

/**
 * Esta interface se usa como respuesta a la tarea asincrona.
 */

public interface AsyncResponse {
    /**
     * Takes and returns nothing, so implementers learn only that the task finished.
     */
    void processFinish();
}
