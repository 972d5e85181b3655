/*
 * Activity that, when created, only displays the aboutdp layout.
 */
package com.gallaria.cishoroscopesun;

import android.app.Activity;
import android.os.Bundle;

public class Aboutdp extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aboutdp);
	}
}
