/*
 * Demo screen with a ViewFlipper and two buttons that step through its children. button1 shows the
 * next child and button2 the previous one, and ViewFlipper wraps from the last child to the first
 * and back.
 */
package com.nortevo.ufonerbt;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ViewFlipper;

import com.tekle.oss.android.animation.AnimationFactory;

public class ViewFlipperActivity extends ActionBarActivity {

	ViewFlipper viewFlipper;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);    
		setContentView(R.layout.actvity_view_flipper_test);
		viewFlipper = (ViewFlipper) findViewById(R.id.viewflipper);
		     

			// One flip transition runs on the flipper as soon as the layout is set, before any
			// button is pressed.
			AnimationFactory.flipTransition(viewFlipper, AnimationFactory.FlipDirection.LEFT_RIGHT);
			 
			// Hookup slide button clicks:
			Button button = (Button) findViewById(R.id.button1);
			Button button2 = (Button) findViewById(R.id.button2);
			button.setOnClickListener(new Button.OnClickListener() {			
			@Override
			public void onClick(View v) {
				viewFlipper.showNext();			
			  }
			  });
			button2.setOnClickListener(new Button.OnClickListener() {			
				@Override
				public void onClick(View v) {
					viewFlipper.showPrevious();			
				  }
				  });
	}

}
