// Stand-in for the country picker library's CountryPicker: a dialog listing the countries with
// their flags and dialling codes, taken from the Country Code Picker library (com.hbb20) that the
// app already uses. Tapping one tells the listener and closes the dialog. Not the real library.
package com.mukesh.countrypicker.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.hbb20.CCPCountry;
import com.hbb20.CountryCodePicker;
import com.mukesh.countrypicker.interfaces.CountryPickerListener;

import java.util.List;
import java.util.Locale;

public class CountryPicker extends DialogFragment {
    private static final String ARG_TITLE = "dialogTitle";

    private CountryPickerListener listener;

    public static CountryPicker newInstance(String dialogTitle) {
        CountryPicker picker = new CountryPicker();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, dialogTitle);
        picker.setArguments(args);
        return picker;
    }

    public void setListener(CountryPickerListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        if (getArguments() != null && getDialog() != null) {
            getDialog().setTitle(getArguments().getString(ARG_TITLE));
        }
        final List<CCPCountry> countries = CCPCountry.getLibraryMasterCountryList(context, CountryCodePicker.Language.ENGLISH);
        // The dialog is a bare list with no search field, whereas the library's dialog lets the
        // user type to filter the countries.
        ListView list = new ListView(context);
        list.setAdapter(new ArrayAdapter<CCPCountry>(context, android.R.layout.simple_list_item_1, countries) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView row = (TextView) super.getView(position, convertView, parent);
                CCPCountry country = getItem(position);
                row.setText(country.getName() + " (+" + country.getPhoneCode() + ")");
                row.setCompoundDrawablesWithIntrinsicBounds(country.getFlagID(), 0, 0, 0);
                row.setCompoundDrawablePadding(row.getPaddingLeft());
                return row;
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CCPCountry country = countries.get(position);
                if (listener != null) {
                    listener.onSelectCountry(country.getName(), country.getNameCode().toUpperCase(Locale.US),
                            "+" + country.getPhoneCode(), country.getFlagID());
                }
                dismiss();
            }
        });
        return list;
    }
}
