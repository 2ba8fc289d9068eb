/*
 * Base of every screen. Subclasses supply the layout, the toolbar flags and the parent class
 * names, and this class drives the lifecycle around them. onCreate builds the content and either
 * sets up or hides the action bar. onPostCreate reports no toolbar colours and then, on a later
 * turn of the main thread, starts the ad load. The up arrow reopens the first parent screen that
 * exists and clears the screens above it.
 */
package com.ixlerel.dev6618.app54804;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

/**
 * Base of every screen: the action bar with its title and up arrow, the content view hook and the
 * delayed ad load.
 */
public abstract class AndromoActivity extends AppCompatActivity {

	protected abstract String getActivityTitleForAnalytics();

	protected abstract String getActivityTypeForAnalytics();

	protected abstract boolean getHandleCustomWindowColor();

	public abstract String[] getParentClassNamesArray();

	protected abstract boolean isDetailActivity();

	protected abstract boolean isParentReachable();

	protected abstract boolean isToolbarEnabled();

	protected abstract void setContentView();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView();
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			// The up arrow shows only when a parent is reachable; a screen without a toolbar hides
			// the bar altogether.
			if (isToolbarEnabled()) {
				actionBar.setDisplayHomeAsUpEnabled(isParentReachable());
			} else {
				actionBar.hide();
			}
		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		onToolbarSwatchReady(-1, -1);
		// Posted rather than called directly, so the ad load runs after the current lifecycle
		// work. isFinishing skips it for a screen that was closed in the meantime.
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				if (!isFinishing()) {
					onDelayedAdLoad();
				}
			}
		});
	}

	protected void setToolbarTitle(int titleResId) {
		setTitle(titleResId);
	}

	/** Called once the content is built, with the toolbar's swatch and text colours (-1: none). */
	protected void onToolbarSwatchReady(int swatch, int themeColor) {
	}

	public void onDelayedAdLoad() {
	}

	protected boolean onCreateOptionsMenu(MenuInflater inflater, Menu menu, boolean showShare) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// isParentReachable is checked again, so a screen with no parent leaves home to the
		// default handling.
		if (item.getItemId() == android.R.id.home && isParentReachable()) {
			Intent up = new Intent(this, ParentReachabilityChecker.findParent(this));
			// CLEAR_TOP with SINGLE_TOP brings back an existing parent instance and drops the
			// screens above it, instead of stacking a new one.
			up.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(up);
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/** Finds the screen that the up arrow leads to: the first parent class that exists. */
	public static class ParentReachabilityChecker {

		static Class<?> findParent(AndromoActivity activity) {
			// Names are tried in array order. A class that is missing, that is this screen's own
			// class, or that is not an Activity is skipped; null means no name qualifies.
			for (String name : activity.getParentClassNamesArray()) {
				try {
					Class<?> parent = Class.forName(name);
					if (parent != activity.getClass() && Activity.class.isAssignableFrom(parent)) {
						return parent;
					}
				} catch (ClassNotFoundException e) {
					// not in this build
				}
			}
			return null;
		}

		public boolean isReachable(AndromoActivity activity, String style) {
			return findParent(activity) != null;
		}
	}
}
