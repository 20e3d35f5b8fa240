/*
 * Shows download progress in a non-cancelable dialog. update turns byte counts into a bar
 * position, a percent and a kilobyte text. The cancel button dismisses the dialog and then calls
 * the inherited cancel listener.
 */
package com.android.otengge.activity.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.otengge.R;

public class DialogDownLoad extends CustomDialog {

    private static final String TAG = "DownLoadDialog";
    private TextView mTextProgress;
    private ProgressBar mProgressBar;
    private TextView mTextPercent;
    private View mBtnCancel;

    public DialogDownLoad(Context context) {
        super(context,R.style.dialog);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_download);
        // The back key does not close the dialog; the cancel button is the way out.
        setCancelable(false);
        init();
    }

    private void init() {
        mTextProgress = (TextView)findViewById(R.id.progress_text);
        mProgressBar  = (ProgressBar) findViewById(R.id.progress_bar);
        mTextPercent  = (TextView) findViewById(R.id.progress_percent);
        mBtnCancel = findViewById(R.id.button_cancel);
        
        mBtnCancel.setOnClickListener(new android.view.View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                DialogDownLoad.this.dismiss();
                if(mSelectCancelListener != null) {
                    mSelectCancelListener.onSelectCancel(DialogDownLoad.this);
                }
                
            }
        });
    }

    /**
     * Takes sizes in bytes. The views exist only after onCreate, hence the null checks, and a zero
     * total returns early, leaving the display unchanged.
     */
    public void update(long totalSize, long current) {
        if(totalSize == 0) {
            return;
        }
        
        // The float cast stops integer division from truncating to 0; for example, current 512000
        // of 2048000 gives 25, shown as 25% and 500K / 2000K.
        int curProgress = (int) ((float)current / totalSize * 100);
        
        if(mProgressBar != null) {
            mProgressBar.setProgress(curProgress);
            
        }
        
        if(mTextProgress != null) {
            mTextProgress.setText("已下载 : " + current / 1024 + "K / " + totalSize / 1024 + "K");
        }
        
        if(mTextPercent != null) {
            mTextPercent.setText( curProgress  + "%");
        }
    }

    @Override
    public void show() {
        super.show();
    }

}
