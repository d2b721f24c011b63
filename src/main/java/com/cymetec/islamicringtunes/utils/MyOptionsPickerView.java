/*
 * Shows a list of values as one NumberPicker wheel inside an AlertDialog with cancel and OK
 * buttons. setPicker fills the wheel: its values are the list's indices from 0 to size-1, and each
 * label is the item's String.valueOf. OK passes the current index to the listener as the first
 * argument, with 0 for the other two, and the dialog then closes. Call setPicker before
 * setSelectOptions so the index falls inside the wheel's range.
 */
package com.cymetec.islamicringtunes.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.NumberPicker;

import java.util.ArrayList;

/**
 * A dialog with a title and one wheel of options. Confirming calls the listener with the chosen
 * index first and closes the dialog.
 */
public class MyOptionsPickerView<T> {
    private final NumberPicker wheel;
    private final AlertDialog dialog;
    private OnOptionsSelectListener optionsSelectListener;

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int option2, int options3);
    }

    public MyOptionsPickerView(Context context) {
        wheel = new NumberPicker(context);
        dialog = new AlertDialog.Builder(context)
                .setView(wheel)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        if (optionsSelectListener != null) {
                            // wheel.getValue() is already the list index because setPicker sets
                            // the minimum to 0. With no listener set, OK only closes the dialog.
                            optionsSelectListener.onOptionsSelect(wheel.getValue(), 0, 0);
                        }
                    }
                })
                .create();
    }

    public void setPicker(ArrayList<T> options) {
        String[] labels = new String[options.size()];
        for (int i = 0; i < labels.length; i++) {
            // String.valueOf turns a null item into the label "null" rather than throwing.
            labels[i] = String.valueOf(options.get(i));
        }
        // The old labels are cleared before the range changes because NumberPicker indexes its
        // current labels with the new range, and a longer list would run past them. An empty list
        // gives a maximum of -1, which NumberPicker rejects.
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(labels.length - 1);
        wheel.setDisplayedValues(labels);
    }

    public void setTitle(String title) {
        dialog.setTitle(title);
    }

    /** Cyclic: the wheel wraps from the last option to the first. */
    public void setCyclic(boolean cyclic) {
        wheel.setWrapSelectorWheel(cyclic);
    }

    public void setSelectOptions(int option) {
        wheel.setValue(option);
    }

    public void setOnoptionsSelectListener(OnOptionsSelectListener listener) {
        optionsSelectListener = listener;
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }
}
