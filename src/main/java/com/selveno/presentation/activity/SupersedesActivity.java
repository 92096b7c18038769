/*
 * Displays the supersedes layout and has no behavior beyond the standard AppCompat activity
 * lifecycle.
 */
package com.selveno.presentation.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.resources.ViewIds;

public class SupersedesActivity extends AppCompatActivity {


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ViewIds.activitySupersedes);
	}
}
