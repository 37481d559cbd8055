package com.evdatra.canes.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class ProgressDialogFragment extends DialogFragment {
    DialogInterface.OnCancelListener ocl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ParsecProgressDialog dialog = new ParsecProgressDialog(getActivity());
        dialog.setIndeterminate(true);
        dialog.setCancelable(true);
        dialog.setOnCancelListener(ocl);
        return dialog;
    }


    public void setOcl(DialogInterface.OnCancelListener ocl) {
        this.ocl = ocl;
    }


}
