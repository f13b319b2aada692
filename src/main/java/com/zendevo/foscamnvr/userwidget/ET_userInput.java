/*
 * EditText that, in every constructor, applies a fixed 20 px left padding with zero on the other
 * sides, a hint colour and a selector background, and reapplies that padding after each layout
 * pass.
 */
package com.zendevo.foscamnvr.userwidget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import com.quatelio.xpyguardian.R;

public class ET_userInput extends EditText{
    
    final int paddingLeft = 20;
    public ET_userInput(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
       setEditTextStyle();
    }
    
    public ET_userInput(Context context, AttributeSet attrs) {
        super(context, attrs);
       setEditTextStyle();
    }
    
    public ET_userInput(Context context) {
        super(context);
       setEditTextStyle();
    }
    
    @Override  
    protected void onLayout(boolean changed,int left,int top, int right,  
            int bottom) {  
        super.onLayout(changed, left, top, right, bottom);  
        // Reapplied on every layout so the 20 px left padding holds even if setting the background
        // drawable replaced it; the value is raw pixels, not dp.
        this.setPadding(paddingLeft,0,0,0);  
    }  
    
    private void setEditTextStyle(){
        int paddingPx = paddingLeft;
        setPadding(paddingPx, 0, 0,0);
        setHintTextColor(getResources().getColor(R.color.text_assist_default));
        setBackgroundResource(R.drawable.a_sel_edit_bg);
        
    }
}
