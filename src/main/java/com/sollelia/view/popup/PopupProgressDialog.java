/*
 * A loading dialog themed with LoadingDialog whose content is inflated from a layout when it is
 * constructed; at run time only setMessage changes it, showing the given text or hiding the text
 * view when there is none.
 */
package com.sollelia.view.popup;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.sollelia.R;

/** 
 * 提示对话框管理类 
 */  
public class PopupProgressDialog extends Dialog{
	  
    TextView messageView;  
    Context context;  

    public PopupProgressDialog(Context context){   
        super(context,R.style.LoadingDialog);   
        initView(context);   
    }  
    /** 
     * 初始化对话框样式与内容 
     */  
    private void initView(Context context) {   
        this.context = context;
        LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);   
        View view = layoutInflater.inflate(R.layout.progress_dialog,null);   
        // The layout must contain a TextView with this id, or messageView is null when setMessage
        // runs.
        messageView = (TextView)view.findViewById(R.id.itemLabelTextView);   
        setContentView(view);   
    }  
     
    /** 
     * 设置提示信息 
     * 如果没有提示信息 则隐藏 TextView 
     */  
    public void setMessage(CharSequence message){   
        // TextUtils.isEmpty treats both null and a zero-length string as no message.
        if(TextUtils.isEmpty(message))
            messageView.setVisibility(View.GONE);   
        else{   
            messageView.setVisibility(View.VISIBLE);
            messageView.setText(message);   
        }   
    }
}
