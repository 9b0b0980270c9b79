/*
 * An EditText preset for a centered, single-line entry that starts at "0", with vertical padding
 * scaled to its height and a helper that sets text later through the view's message queue.
 */
package com.velrimex.dorrato;

import android.content.Context;
import android.graphics.Color;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.LinearLayout;

public class ViewEditText extends EditText {

	public ViewEditText(Context context) {
		super(context);
		
		setBackgroundResource(R.drawable.bg_button);
		this.setText("0");
	    this.setClickable(true);
	    this.setEnabled(true);
	    this.setFocusable(true);
	    this.setFocusableInTouchMode(true);
	    this.setInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);			
	    this.setTextColor(Color.BLACK);
	    this.setGravity(Gravity.CENTER);
	    this.setTextAlignment(TEXT_ALIGNMENT_GRAVITY);
	    
	    LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	    param.gravity = Gravity.CENTER;
	    this.setLayoutParams(param);
	    this.setMaxLines(1);
		
	}
	

	  @Override
	    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
	      super.onLayout(changed, left, top, right, bottom);	
	      if (!changed) return;
	      this.setGravity(Gravity.CENTER);
	      // Sets each vertical padding to 2/7 of the height, leaving 3/7 for text. A 70px box gets
	      // 20px top and bottom.
	      int vPadding = (int) ((double)(bottom - top)*2.0/7.0);
	      this.setPadding(0, vPadding, 0, vPadding);
	    }


	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {

		super.onKeyPreIme(keyCode, event);

		// Returns false whatever the superclass returns, so the key goes on to normal dispatch.
		return false;
	}
	


	/**
	 * Posts setText to the view's queue, so it runs on the UI thread after work already queued.
	 */
	public void setTextDeferred(final String s) {
		post(new Runnable() {
		public void run() {
			setText(s);
		}});	
	}
	


}
