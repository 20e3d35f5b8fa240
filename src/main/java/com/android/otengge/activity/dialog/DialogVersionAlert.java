/*
 * Asks a yes-or-no question about a version in a non-cancelable dialog. Each button dismisses the
 * dialog first and then calls its matching inherited listener, onSelectCancel or onSelectOK, if
 * one is set.
 */
package com.android.otengge.activity.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.android.otengge.R;

public class DialogVersionAlert extends CustomDialog {

    private static final String TAG = "DialogVersionAlert";

    public DialogVersionAlert(Context context) {
        super(context,R.style.dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_version);
        // The back key does not dismiss it, so the user must pick one of the two buttons.
        setCancelable(false);
        init();
    }
    
    private void init() {
        // findViewById finds these buttons only after setContentView, so init must follow it in
        // onCreate.
        findViewById(R.id.button_cancel).setOnClickListener(new android.view.View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                DialogVersionAlert.this.dismiss();
                if(mSelectCancelListener != null) {
                    mSelectCancelListener.onSelectCancel(DialogVersionAlert.this);
                }
                
            }
        });
        
        findViewById(R.id.button_ok).setOnClickListener(new android.view.View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                DialogVersionAlert.this.dismiss();
                if(mSelectOkListener != null) {
                    mSelectOkListener.onSelectOK(DialogVersionAlert.this);
                }
                
            }
        });
    }

    @Override
    public void show() {
        super.show();
    }

    
}
