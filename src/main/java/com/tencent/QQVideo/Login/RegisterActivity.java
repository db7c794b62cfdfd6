/*
 * Shows the register layout in a window sized from the screen width, with one back button as its
 * only control. The button closes the activity on a touch release or on an Enter or D-pad center
 * key-down, and no result is set before finishing.
 */
package com.tencent.QQVideo.Login;

import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnKeyListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageButton;

import com.tencent.QQVideo.R;
import com.tencent.QQVideo.datacenter.G;
import com.tencent.QQVideo.utils.QQActivity;
import com.tencent.QQVideo.utils.QQVideoApplication;

public class RegisterActivity extends QQActivity
{
    BitmapDrawable BackGround;
	private ImageButton Back = null;
	
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (BackGround == null) {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inSampleSize = 2;
            BackGround = new BitmapDrawable(BitmapFactory.decodeResource(QQVideoApplication.getContext().getResources(),
                    R.drawable.friends_bg,opts));
        }
        getWindow().getDecorView().setBackgroundDrawable(BackGround);
        setContentView(R.layout.register);
        
        WindowManager m = getWindowManager();
		m.getDefaultDisplay();
		LayoutParams windowParams = getWindow().getAttributes();
		// Height and width both derive from screen width; a 1280-wide screen gives 572 by 1104.
		windowParams.height = (G.getSceenWidth() * 572 / 1280);
		windowParams.width = (G.getSceenWidth() * 1104 / 1280);
		windowParams.alpha = 1.0f;
		windowParams.dimAmount = 0.7f;
		getWindow().setAttributes(windowParams);
		
        Back = (ImageButton)findViewById(R.id.register_back);
        Back.setOnTouchListener(mOnButtonClick);
        Back.setOnKeyListener(mButtonOnKeyListener);
        // The back button takes focus at once so a remote's confirm key reaches its key listener
        // without any navigation.
        Back.requestFocus();
    }
	
	private View.OnTouchListener mOnButtonClick  = new View.OnTouchListener() {
    	// Returns true for every action, consuming the whole gesture; consuming ACTION_DOWN is
    	// what lets the ACTION_UP that finishes arrive.
    	public boolean onTouch(View v, MotionEvent event) {
    		switch (event.getAction()) {
    	    case MotionEvent.ACTION_DOWN:
                break;
    	    case MotionEvent.ACTION_MOVE:
    	    case MotionEvent.ACTION_CANCEL:
    	    	break;
    	    case MotionEvent.ACTION_UP:
    	    	finish();
    	    	break;
    		}	
    		return true;
    	}
    };
    
    private OnKeyListener mButtonOnKeyListener = new OnKeyListener ()
    {
    	public boolean onKey (View v, int keyCode, KeyEvent event)
    	{
    		boolean bret = false;
    		
    		// Only the back button is handled, and only Enter or D-pad center on key-down; every
    		// other key returns false and is left to the system.
    		if (v.equals(Back))
    		{
    			switch(event.getAction())
    			{
    			case KeyEvent.ACTION_DOWN:
    				switch(keyCode)
    				{
    				case KeyEvent.KEYCODE_ENTER:
    				case KeyEvent.KEYCODE_DPAD_CENTER:
    					finish();
    					bret = true;
    									
    					break;					
    				}
    		 		
    			}
    		}

    		return bret;
    	}
    };
}
