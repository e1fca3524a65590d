/*
 * Ties a text field to the soft keyboard. Gaining focus asks the input method to show the
 * keyboard, and losing focus or any editor action hides it again. Both listeners call the same
 * private hide helper.
 */
package com.lanvadex.utils;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Opens the soft keyboard for a field while it has focus.
 */
public class KeyboardUtils {

    public static void setKeyboardOpen(EditText editText) {
        // A view keeps only one focus listener, so this replaces any listener set on the field
        // earlier.
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        // SHOW_IMPLICIT is a request the input method may decline, unlike a forced
                        // show.
                        imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
                    }
                } else {
                    hideKeyboard(v);
                }
            }
        });
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                hideKeyboard(v);
                // Returning false leaves the action unconsumed, so the field's default
                // editor-action handling still runs after the keyboard is hidden.
                return false;
            }
        });
    }

    private static void hideKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Flags 0 hides the keyboard even when it was opened explicitly rather than
            // implicitly.
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }
}
