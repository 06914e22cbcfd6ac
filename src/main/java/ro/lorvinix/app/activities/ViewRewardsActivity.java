/*
 * Lists rewards paged by a RewardPager through a RewardsAdapter, loads the first page in onCreate
 * and opens DisplayRewardActivity with the reward's id when a Reward row is tapped. On resume it
 * refreshes the pager when the application's lastUpdate is at or after the time this screen was
 * created. Back always starts ViewOffersActivity and finishes this one. The header buttons open
 * the side menu and a pay-only PaymentActivity.
 */
package ro.lorvinix.app.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;

import ro.lorvinix.app.AppConstants;
import ro.lorvinix.app.LorviNix;
import ro.lorvinix.app.R;
import ro.lorvinix.app.adapters.RewardsAdapter;
import ro.lorvinix.app.paging.RewardPager;
import ro.lorvinix.app.model.Reward;
import ro.lorvinix.app.views.RewardsListView;

public class ViewRewardsActivity extends ActivityWithMenu implements 
	AdapterView.OnItemClickListener {
	private LorviNix application;
	private RewardPager rewardsProvider;
	private RewardsAdapter rewardsAdapter;
	private RewardsListView rewardsList;

	private long lastRefresh;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		application=(LorviNix)getApplication();
		application.currentActivity=this;

		setContentView(R.layout.reward_list_layout);

		// Must run before requestNextPage below, because the adapter and pager are created here.
		initRewardList();

		setLeftButton(R.drawable.btn_menu, new android.view.View.OnClickListener() {
			public void onClick(View v) {
				showMenu();
			}
		});
		showLeftButton();
		
		setRightButton(R.drawable.btn_buy_credits, new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent payIntent=new Intent(ViewRewardsActivity.this, PaymentActivity.class);
				payIntent.putExtra("payOnly", true);
				payIntent.putExtra("url", AppConstants.ApiEndpoint.PAY);
				startActivity(payIntent);
			}
		});
		showRightButton();

		lastRefresh=System.currentTimeMillis();
		rewardsAdapter.requestNextPage();
	}

	@Override
	public void onResume() {
		super.onResume();
		overridePendingTransition(0, 0);

		application.currentActivity=this;

		// lastRefresh is set only in onCreate, so once lastUpdate reaches that time every later
		// resume refreshes the pager.
		if (lastRefresh<=LorviNix.instance.lastUpdate) {
			rewardsProvider.refresh();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	public void onStart() {
		super.onStart();
		LorviNix.instance.onStartActivity(this);
	}

	public void onStop() {
		LorviNix.instance.onStopActivity(this);
		super.onStop();
	}

	public void onBackPressed() {
		// Back opens the offers list as a new activity instead of returning to whatever was below
		// this one in the stack.
		startActivity(new Intent(ViewRewardsActivity.this, ViewOffersActivity.class));
		finish();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Object obj=parent.getItemAtPosition(position);
		// Only Reward rows open a detail screen.
		if ((obj!=null) && (obj instanceof Reward))
			showReward((Reward)obj);
	}	

	private void getRewards(){
		rewardsAdapter.requestNextPage();
	}

	private void showReward(Reward reward){
		Intent intent=new Intent(this, DisplayRewardActivity.class);
		intent.putExtra("rewardId", reward._id);
		startActivity(intent);
	}

	private void initViews(){
		setContentView(R.layout.reward_list_layout);
	}

	private void initRewardList(){
		// The list, the pager and the adapter are wired here once; the adapter reads its pages
		// from the pager.
		rewardsList=(RewardsListView)findViewById(R.id.rewards_list);
		rewardsList.setOnItemClickListener(this);

		rewardsProvider=new RewardPager();
		rewardsAdapter=new RewardsAdapter(this, rewardsProvider);
		rewardsList.setAdapter(rewardsAdapter);
	}
}
