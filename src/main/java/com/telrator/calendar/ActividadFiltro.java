/*
 * Lets the user edit a race search filter and hands it back to the parent screen. onCreate takes
 * the filter passed in the intent, or builds a blank one dated today, fills the form through
 * prellenarFormulario and keeps that filter as filtroOriginal. Buscar reads the form back with
 * getFiltro and restarts the parent with the new filter, while back and the home button restart it
 * with filtroOriginal, so edits are dropped. The two date fields take no typed input and change
 * only through the DatePickerDialogs that setDateTimeField builds.
 */
package com.telrator.calendar;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.telrator.calendar.bean.Filtro;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class ActividadFiltro extends AppCompatActivity {
    private EditText txtDesdeFecha;
    private EditText txtHastaFecha;
    /**
     * One pattern serves both directions: prellenarFormulario parses stored dates with it and the
     * picker listeners format chosen dates with it, so stored and picked dates share the
     * "yyyy-MM-dd" shape.
     */
    private SimpleDateFormat dateFormatter;
    private DatePickerDialog desdeDatePickerDialog;
    private DatePickerDialog hastaDatePickerDialog;
    private Context contexto=null;
    /**
     * The filter this screen opened with, or the blank default, which back and home send back
     * unchanged.
     */
    private Filtro filtroOriginal=null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_actividad_filtro);

        txtDesdeFecha =findViewById(R.id.texto_DesdeFecha);
        // With TYPE_NULL the soft keyboard does not open, so the date pickers are the only way to
        // change these fields.
        txtDesdeFecha.setInputType(InputType.TYPE_NULL);
        txtHastaFecha =findViewById(R.id.texto_HastaFecha);
        txtHastaFecha.setInputType(InputType.TYPE_NULL);

        dateFormatter = new SimpleDateFormat("yyyy-MM-dd");

        Button btnSearch =findViewById(R.id.btnBuscar);
        Button btnLimpiar=findViewById(R.id.btnLimpiar);
        // Null when the parent starts this screen without a filter extra.
        Filtro filtro=(Filtro) getIntent().getSerializableExtra(ActividadPrincipal.EXTRA_SEARCH_FILTRO);
        // Declared final so the Limpiar listener can capture it; its only set value is today's
        // date as the start date.
        final Filtro filtroLimpio = new Filtro();
        filtroLimpio.setDesdeFecha(new SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().getTime()));


        // Used by iniciarActividad to resolve the parent activity declared for this class.
        contexto=this.getBaseContext();


        // Must run before prellenarFormulario, which calls updateDate on both dialogs and would hit
        // null fields otherwise.
        setDateTimeField();

        if (filtro==null) {
            prellenarFormulario(filtroLimpio);
            filtroOriginal=filtroLimpio;
        } else {
            prellenarFormulario(filtro);
            filtroOriginal=filtro;
        }

        btnSearch.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                                                     // finish after starting the parent removes this
                                                     // screen, so the parent is reached with the new
                                                     // filter rather than by returning here.
                                                     iniciarActividad(getFiltro());
                                                     finish();

                                                }

                                            }
                                    );
        btnLimpiar.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){

                                         // Only the form is reset; filtroOriginal stays as it was,
                                         // so back still returns the filter the screen opened
                                         // with.
                                         prellenarFormulario(filtroLimpio);

                                     }

                                 }
        );



    }

    private void prellenarFormulario(Filtro filtro){


        TextView txtNombre    =findViewById(R.id.texto_Nombre);

        TextView txtKmDesde  =findViewById(R.id.texto_KmDesde);

        TextView txtKmHasta   =findViewById(R.id.texto_KmHasta);

        Spinner  spinnerTipo = findViewById(R.id.spinnerTiposCarreras);

        // One Calendar is shared by both date branches, and each branch resets it with setTime
        // before reading it.
        Calendar fecha =Calendar.getInstance();

        // "0" marks a field without a value
        String nombre=(filtro.getNombre().equalsIgnoreCase("0")) ? "" : filtro.getNombre();
        String deKm =(filtro.getDesdeDistancia().equalsIgnoreCase("0")) ? "" : filtro.getDesdeDistancia();
        String aKm =(filtro.getHastaDistancia().equalsIgnoreCase("0")) ? "" : filtro.getHastaDistancia();
        String desdeFecha =(filtro.getDesdeFecha().equalsIgnoreCase("0")) ? "" : filtro.getDesdeFecha();
        String hastaFecha=(filtro.getHastaFecha().equalsIgnoreCase("0")) ? "" : filtro.getHastaFecha();
        // The spinner shows "Todas" for "any type", while the filter stores it as "0".
        String tipo=(filtro.getTipo().equalsIgnoreCase("0")) ? "Todas" : filtro.getTipo();


        txtNombre.setText(nombre);
        txtKmHasta.setText(aKm);
        txtKmDesde.setText(deKm);
        txtDesdeFecha.setText(desdeFecha);
        txtHastaFecha.setText(hastaFecha);

        // The spinner is selected by the position of the type text in its ArrayAdapter, so the
        // stored type must match an item's text exactly.
        spinnerTipo.setSelection(((ArrayAdapter<String>)spinnerTipo.getAdapter()).getPosition(tipo));



        // If parsing fails, fecha keeps its prior time (now, or the start date in the end-date
        // branch) and the dialog is still moved to that day.
        if (desdeFecha.length() >0 ) {
            try {
                fecha.setTime(dateFormatter.parse(desdeFecha));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            desdeDatePickerDialog.updateDate(fecha.get(Calendar.YEAR),fecha.get(Calendar.MONTH),fecha.get(Calendar.DAY_OF_MONTH));
        }
        if (hastaFecha.length() >0 ) {
            try {
                fecha.setTime(dateFormatter.parse(hastaFecha));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            hastaDatePickerDialog.updateDate(fecha.get(Calendar.YEAR),fecha.get(Calendar.MONTH),fecha.get(Calendar.DAY_OF_MONTH));
        }


    }

    /**
     * Empty fields are sent as "0" and "Todas" as type "0", matching the marker prellenarFormulario
     * reads back.
     */
    private Filtro getFiltro(){

        TextView txtNombre=findViewById(R.id.texto_Nombre);
        TextView txtKmDesde=findViewById(R.id.texto_KmDesde);
        TextView txtKmHasta=findViewById(R.id.texto_KmHasta);
        Spinner spiTipo=findViewById(R.id.spinnerTiposCarreras);
        // String.valueOf turns a null selection into "null" instead of throwing.
        String tipoCarrera=String.valueOf(spiTipo.getSelectedItem());
        // An empty field becomes "0"; for example, a blank minimum distance is sent as kmDe "0".
        String nombre=(txtNombre.getText().toString().length()>0) ? txtNombre.getText().toString() : "0";
        String kmDe=(txtKmDesde.getText().toString().length()>0) ? txtKmDesde.getText().toString() : "0";
        String kmA=(txtKmHasta.getText().toString().length()>0) ? txtKmHasta.getText().toString() : "0";
        String tipo=(tipoCarrera.equalsIgnoreCase("Todas")) ? "0" :tipoCarrera;
        String desde=(txtDesdeFecha.getText().toString().length()>0) ? txtDesdeFecha.getText().toString() : "0";
        String hasta=(txtHastaFecha.getText().toString().length()>0) ? txtHastaFecha.getText().toString() : "0";

        // Argument order is name, min km, max km, start date, end date, type.
        return new Filtro(nombre,kmDe,kmA,desde,hasta,tipo);

    }

    private void setDateTimeField() {
        // Both a click and a focus listener open the picker: a tap on an unfocused field gives it
        // focus, and later taps on the focused field arrive as clicks.
        txtDesdeFecha.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(android.view.View v) {
                desdeDatePickerDialog.show();
            }
        });
        txtDesdeFecha.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    desdeDatePickerDialog.show();
                }
            }
        });

        txtHastaFecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                hastaDatePickerDialog.show();
            }
        });

        txtHastaFecha.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    hastaDatePickerDialog.show();
                }
            }
        });

        // Both dialogs start on today until prellenarFormulario moves them.
        Calendar newCalendar = Calendar.getInstance();
        desdeDatePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // Starts from now and overwrites year, month and day; the time part is dropped by
                // the formatter. monthOfYear is zero-based, so 2 is written as "03".
                Calendar newDate = Calendar.getInstance();
                newDate.set(year, monthOfYear, dayOfMonth);
                txtDesdeFecha.setText(dateFormatter.format(newDate.getTime()));
            }

        },newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));

        hastaDatePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                newDate.set(year, monthOfYear, dayOfMonth);
                txtHastaFecha.setText(dateFormatter.format(newDate.getTime()));
            }

        },newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));


    }

    /**
     * Instead of default back handling, the parent is restarted with the original filter and this
     * screen closes.
     */
    @Override
    public void onBackPressed() {
        iniciarActividad(filtroOriginal);
        finish();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean manejado=false;
        // The toolbar's up arrow behaves like back; any other item goes to the default handling.
        if (item.getItemId()==android.R.id.home) {
            iniciarActividad(filtroOriginal);
            finish();
            manejado=true;
        }
            else
            {manejado= super.onOptionsItemSelected(item);}
    return manejado;


    }
    /**
     * Builds the intent for the parent activity declared for this class through NavUtils and
     * attaches the filter under EXTRA_SEARCH_FILTRO, the key ActividadPrincipal.onCreate reads.
     */
    private void iniciarActividad(Filtro filtro) {
        Intent actividadPrincipal=null;
        try {
            actividadPrincipal = NavUtils.getParentActivityIntent(contexto,ActividadFiltro.class);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        actividadPrincipal.putExtra(ActividadPrincipal.EXTRA_SEARCH_FILTRO,filtro);
        startActivity(actividadPrincipal);
    }



}
