/*
 * Hosts the settings screen as a stack of fragments in R.id.settings_fragment, with
 * AccountSettingsFragment as the root and no back-stack entry for it. pushFragment adds a fragment
 * with slide animations and a back-stack entry. popFragment and the back button remove it, and
 * back at the root opens ViewOffersActivity. replaceTopFragment pops the top fragment and pushes
 * the new one 305 ms later.
 */
package ro.lorvinix.app.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.View;

import ro.lorvinix.app.LorviNix;
import ro.lorvinix.app.R;
import ro.lorvinix.app.fragments.AccountSettingsFragment;

public class SettingsActivity extends ActivityWithHeader {
	@Override
	public void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);

		LorviNix.instance.currentActivity = this;

		setContentView(R.layout.settings);

		setHeaderTitle(R.string.menu_settings);
		setLeftButton(R.drawable.ic_menu, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showMenu();
			}
		});

		showLeftButton();

		setFragment(AccountSettingsFragment.class);
	}

	/**
	 * newInstance needs a public no-argument constructor; any failure is rethrown as
	 * IllegalArgumentException. The class name becomes the back-stack entry name.
	 */
	public void pushFragment(Class<? extends Fragment> fragmentClass) {
		try {
			FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
			fragmentTransaction.setCustomAnimations(R.anim.slide_in, R.anim.slide_out, R.anim.slide_off, R.anim.slide_on);
			fragmentTransaction.replace(R.id.settings_fragment, fragmentClass.newInstance());
			fragmentTransaction.addToBackStack(fragmentClass.getName());
			fragmentTransaction.commit();
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
	}

	public void popFragment() {
		getSupportFragmentManager().popBackStackImmediate();
	}

	class ReplaceFragmentRunnable implements Runnable {
		private final Class<? extends Fragment> fragmentClass;

		public ReplaceFragmentRunnable(Class<? extends Fragment> fragmentClass) {
			this.fragmentClass = fragmentClass;
		}

		@Override
		public void run() {
			pushFragment(fragmentClass);
		}
	}

	/**
	 * The push is delayed 305 ms after the pop rather than run at once. Because the Handler uses
	 * the calling thread's Looper, this must be called on a thread that has one, such as the main
	 * thread.
	 */
	public void replaceTopFragment(Class<? extends Fragment> fragmentClass) {
		popFragment();

		Handler handler = new Handler();
		handler.postDelayed(new ReplaceFragmentRunnable(fragmentClass), 305);
	}

	/**
	 * The root fragment is not put on the back stack, so popBackStackImmediate returns false when
	 * only it is shown.
	 */
	private void setFragment(Class<? extends Fragment> fragmentClass) {
		try {
			FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
			fragmentTransaction.replace(R.id.settings_fragment, fragmentClass.newInstance());
			fragmentTransaction.commit();
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		overridePendingTransition(0, 0);

		LorviNix.instance.currentActivity = this;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public void onBackPressed() {
		// Back pops one fragment; when only the root is left, it opens ViewOffersActivity instead
		// of calling super.
		if (!getSupportFragmentManager().popBackStackImmediate()) {
			Intent intent = new Intent(this, ViewOffersActivity.class);
			startActivity(intent);
			finish();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStart() {
		super.onStart();
		LorviNix.instance.onStartActivity(this);
	}

	@Override
	public void onStop() {
		LorviNix.instance.onStopActivity(this);
		super.onStop();
	}
}
