/*
 * Builds and shows a custom-layout toast holding the given text near the bottom centre, with
 * offsets scaled to screen width. When QQConfig.ENABLE_DIPRES is set, it first rewrites the
 * application's display density so layouts are sized as if the screen were 1280 pixels wide. The
 * shown toast is returned so the caller can cancel it.
 */
package com.tencent.QQVideo.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.QQVideo.R;
import com.tencent.QQVideo.datacenter.G;
import com.tencent.QQVideo.datacenter.QQConfig;

public class QQToast {
	
	static public Toast ShowQQToast(Context c,String In_Str,boolean lengthLong){
		
		if(QQConfig.ENABLE_DIPRES){
			Resources re=QQVideoApplication.getContext().getResources();
			Configuration config = re.getConfiguration();
			DisplayMetrics dm=QQVideoApplication.getContext().getResources().getDisplayMetrics();
			// Density becomes width/1280, for example 1.5 on a 1920-pixel-wide screen. This
			// changes the application's shared resources, not just this toast.
			dm.density=dm.widthPixels/1280f;
			dm.scaledDensity=dm.widthPixels/1280f;
			re.updateConfiguration(config, dm);
		}
		
		LayoutInflater inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v=inflater.inflate(R.layout.texttoast, null);
		TextView ttitle=(TextView)v.findViewById(R.id.toast_text);
		ttitle.setText(In_Str);
		Toast tmpT =new Toast(c);
		// Offsets are 12 and 40 pixels on a 1280-wide screen and scale linearly, for example 18
		// and 60 at 1920. Multiplying before dividing keeps integer precision.
		tmpT.setGravity(Gravity.BOTTOM|Gravity.CENTER, G.getSceenWidth()*12/1280, G.getSceenWidth()*40/1280);
		if(lengthLong){
			tmpT.setDuration(Toast.LENGTH_LONG);
		}else{
			tmpT.setDuration(Toast.LENGTH_SHORT);
		}
		tmpT.setView(v);
		tmpT.show();
		return tmpT;
	}
}
