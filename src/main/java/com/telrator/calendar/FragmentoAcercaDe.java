/*
 * Inflates fragmento_acerca_de as this fragment's whole view; false keeps inflate from attaching
 * it, because the fragment manager adds it to the container.
 */
package com.telrator.calendar;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class FragmentoAcercaDe extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragmento_acerca_de, container, false);
    }
}
