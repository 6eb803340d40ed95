// Stand-in for the country picker library's CountryPickerListener: hears which country was
// picked. Not the real library.
package com.mukesh.countrypicker.interfaces;

public interface CountryPickerListener {
    void onSelectCountry(String name, String code, String dialCode, int flagDrawableResID);
}
