/*
 * Base dialog that stores one cancel listener and one OK listener but never calls either;
 * subclasses fire them from their own buttons. Each listener stays null until its setter runs.
 */
package com.android.otengge.activity.dialog;

import android.app.Dialog;
import android.content.Context;

/**
 * Dialog whose buttons report through the cancel and OK listeners.
 */
public class CustomDialog extends Dialog {

    public interface SelectCancelListener {
        public void onSelectCancel(CustomDialog dialog);
    }

    public interface SelectOkListener {
        public void onSelectOK(CustomDialog dialog);
    }

    /**
     * Protected so that subclasses can call them.
     */
    protected SelectCancelListener mSelectCancelListener;
    protected SelectOkListener mSelectOkListener;

    public CustomDialog(Context context, int theme) {
        super(context, theme);
    }

    public void setSelectCancelListener(SelectCancelListener listener) {
        mSelectCancelListener = listener;
    }

    public void setSelectOkListener(SelectOkListener listener) {
        mSelectOkListener = listener;
    }
}
