/*
 * Restricts what can be typed into form fields by attaching character filters through a lazily
 * created shared instance that holds no state. Each public setter builds its filters and passes
 * them to setFilters, which rebuilds the field's filter array so that this class's filters never
 * pile up on a field. A field can therefore be switched from one kind to another, say phone to
 * email, and only the last kind applies.
 */
package com.melsalia.sp.utils;

import android.text.InputFilter;
import android.text.Spanned;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

/**
 * Input filters for the form fields, so only acceptable characters can be typed. Each setter puts
 * its filter on the field next to the field's other filters (a maxLength from the layout stays),
 * replacing a filter that an earlier call of this class put there. Filters apply to setText too;
 * screens that show stored values read-only clear them with setFilters(new InputFilter[]{}).
 */
public class Validations {

    /**
     * Phone numbers are typed without the country code, which has its own picker: 9 or 10 digits.
     */
    private static final int PHONE_NUMBER_MAX_LENGTH = 10;

    private static Validations instance;

    private Validations() {
    }

    public static Validations getInstance() {
        if (instance == null) {
            instance = new Validations();
        }
        return instance;
    }

    /**
     * Names keep letters of any script (Amharic included), spaces, dots, apostrophes and hyphens.
     */
    public void setPersonNameWatcher(EditText editText) {
        setFilters(editText, new CharacterFilter() {
            @Override
            boolean isAllowed(char c) {
                // NON_SPACING_MARK keeps combining marks, such as an accent typed as its own
                // character after a letter.
                return Character.isLetter(c) || Character.getType(c) == Character.NON_SPACING_MARK
                        || c == ' ' || c == '.' || c == '\'' || c == '-';
            }
        });
    }

    /**
     * Email addresses never contain whitespace.
     */
    public void setEmailTextWatcher(EditText editText) {
        setFilters(editText, new CharacterFilter() {
            @Override
            boolean isAllowed(char c) {
                return !Character.isWhitespace(c);
            }
        });
    }

    /**
     * Digits only, at most 10 of them.
     */
    public void setPhoneNumberTextWatcher(EditText editText) {
        setFilters(editText, new CharacterFilter() {
            @Override
            boolean isAllowed(char c) {
                // Only ASCII digits; Character.isDigit would also accept the digits of other
                // scripts.
                return c >= '0' && c <= '9';
            }
        }, new PhoneLengthFilter(PHONE_NUMBER_MAX_LENGTH));
    }

    /**
     * The field's other filters come first, then the new ones. For a field with a layout maxLength
     * of 20 that had a name filter, setting the phone filters gives LengthFilter(20), the digit
     * filter, then PhoneLengthFilter(10).
     */
    private static void setFilters(EditText editText, InputFilter... ownFilters) {
        List<InputFilter> filters = new ArrayList<>();
        for (InputFilter filter : editText.getFilters()) {
            if (!(filter instanceof CharacterFilter) && !(filter instanceof PhoneLengthFilter)) {
                filters.add(filter);
            }
        }
        for (InputFilter filter : ownFilters) {
            filters.add(filter);
        }
        editText.setFilters(filters.toArray(new InputFilter[0]));
    }

    /**
     * Drops every character that isAllowed rejects from the inserted text.
     */
    private abstract static class CharacterFilter implements InputFilter {

        abstract boolean isAllowed(char c);

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            StringBuilder kept = new StringBuilder(end - start);
            boolean changed = false;
            // A deletion passes an empty source (start equals end), so nothing is rejected and
            // null lets the deletion through. Pasting "ab1c" into a phone field returns "1".
            for (int i = start; i < end; i++) {
                char c = source.charAt(i);
                if (isAllowed(c)) {
                    kept.append(c);
                } else {
                    changed = true;
                }
            }
            // null keeps the inserted text as it is, spans included
            return changed ? kept.toString() : null;
        }
    }

    /**
     * LengthFilter under its own type, so a later call can tell it apart from a layout maxLength.
     */
    private static class PhoneLengthFilter extends InputFilter.LengthFilter {
        PhoneLengthFilter(int max) {
            super(max);
        }
    }
}
