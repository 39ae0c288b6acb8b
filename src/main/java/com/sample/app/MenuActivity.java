package com.sample.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

/**
 * Base screen: builds its layout and options menu from the subclass, routes menu actions and the
 * back key to it, and owns the task manager its tasks share.
 */
public abstract class MenuActivity extends Activity {
	private final TaskManager taskManager = new TaskManager();

	public abstract boolean onBackKey();

	protected abstract int[] getTabIds();

	protected abstract int getMenuResId();

	protected abstract void initViews();

	protected abstract int getLayoutResId();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayoutResId());
		// Runs after setContentView so the layout's views can be found.
		initViews();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(getMenuResId(), menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return handleMenuAction(item.getItemId()) || super.onOptionsItemSelected(item);
	}

	protected boolean handleMenuAction(int action) {
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Super is skipped, so back does nothing by itself unless onBackKey acts.
			return onBackKey();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Marks the tab at position as selected; every selection, a repeated one included, goes
	 * through.
	 */
	boolean selectItem(int position, boolean fromCode) {
		int[] tabIds = getTabIds();
		for (int i = 0; i < tabIds.length; i++) {
			// Each tab id must be in the layout, else this throws NullPointerException.
			findViewById(tabIds[i]).setSelected(i == position);
		}
		return true;
	}

	TaskManager getTaskManager() {
		return taskManager;
	}

	int dpToPx(float dp) {
		// Rounds to nearest: 3 dp at density 1.5 is 4.5, giving 5 px.
		return (int) (dp * getResources().getDisplayMetrics().density + 0.5F);
	}
}
