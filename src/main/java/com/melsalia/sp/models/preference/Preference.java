/*
 * Holds a single selected-language string, null until set, with a plain getter and setter.
 */
package com.melsalia.sp.models.preference;

public class Preference {
    private String selectedLanguage;

    public String getSelectedLanguage() {
        return selectedLanguage;
    }

    public void setSelectedLanguage(String selectedLanguage) {
        this.selectedLanguage = selectedLanguage;
    }
}
