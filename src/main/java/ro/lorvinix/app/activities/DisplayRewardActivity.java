/*
 * Shows one reward's details and lets the user act on it. The reward is looked up by the
 * "rewardId" extra. onCreate sends a RewardGetRequest with this activity as both success and
 * failure listener. A main-looper RewardResponse fills the banner, image pager, progress image,
 * description and action button through displayRewardFromResponse and updateUI, then schedules
 * PointsAnnouncer to send a CampaignUpdateRequest 10 s later. A 401 on the reward request shows a
 * login dialog, and authState carries that through LoginActivity so onResume fetches again.
 * Tapping the action button opens PaymentActivity for a result, which is forwarded to WinActivity.
 */
package ro.lorvinix.app.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import ro.lorvinix.app.AppConstants;
import ro.lorvinix.app.LorviNix;
import ro.lorvinix.app.R;
import ro.lorvinix.app.adapters.ImagePagerAdapter;
import ro.lorvinix.app.model.Reward;
import ro.lorvinix.app.net.ApiCallListener;
import ro.lorvinix.app.net.ApiFailureListener;
import ro.lorvinix.app.net.ApiRequest;
import ro.lorvinix.app.net.response.RewardResponse;
import ro.lorvinix.app.net.response.WonPointsResponse;
import ro.lorvinix.app.net.request.CampaignUpdateRequest;
import ro.lorvinix.app.net.request.RewardGetRequest;
import ro.lorvinix.app.views.PointsWinToastView;
import ro.lorvinix.app.views.RewardDetailsBanner;
import ro.lorvinix.app.views.TouchInterceptScrollView;
import ro.lorvinix.app.views.WhiteDialogBuilder;

/**
 * Receives clicks on the action button and both the success and the failure callbacks of the
 * requests it sends.
 */
public class DisplayRewardActivity extends ActivityWithMenu implements View.OnClickListener, ApiCallListener, ApiFailureListener {

    /**
     * Login progress for this screen: the login dialog sets AUTHENTICATING, onResume then fetches
     * the reward, a 401 failure resets to NOT_AUTHENTICATED, and a main-looper reward response sets
     * AUTHENTICATED.
     */
    enum AuthState {
        NOT_AUTHENTICATED,
        AUTHENTICATING,
        AUTHENTICATED
    }

    /**
     * Request code given to startActivityForResult in scan and matched again in onActivityResult.
     */
    private static final int QR_RESULT_CODE = 1;
    private LorviNix application;
    private ViewPager rewardImagePager;
    private TouchInterceptScrollView activityContent;
    private RewardDetailsBanner banner;
    private TextView description;
    /**
     * Holds only the id until a reward response replaces it with the server's copy; updateUI and
     * scan read the button, text and image fields of that copy.
     */
    private Reward reward;
    /**
     * Action extra from the launching intent; "view" in any letter case counts as no action, and
     * any action is dropped once a reward has been displayed.
     */
    private String pendingAction;
    private Handler handler;
    /**
     * Delayed task posted on handler; its pending flag tells onResume whether it still has to run.
     */
    private PointsAnnouncer announcer;
    /**
     * True from onPause until the next onResume, so a reward response that arrives in the
     * background does not post the announcer.
     */
    private boolean paused;

    /**
     * Read in onResume and written by the dialog and network callbacks; volatile makes each write
     * visible to any thread that reads it later.
     */
    private volatile AuthState authState = AuthState.NOT_AUTHENTICATED;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        application = (LorviNix) getApplication();
        setContentView(R.layout.activity_reward_details);

        // The intent must carry extras with a "rewardId" string, since trimming a missing one
        // throws NullPointerException.
        String rewardId = getIntent().getExtras().getString("rewardId").trim();
        pendingAction = getIntent().getExtras().getString("action");
        if(pendingAction != null){
            pendingAction = pendingAction.trim();
            // Compared after trim and ignoring case, so " VIEW " also clears the action.
            if(pendingAction.compareToIgnoreCase("view") == 0){
                pendingAction = null;
            }
        }

        reward = new Reward();
        reward._id = rewardId;
        // The first request is sent as not authenticated; the callbacks and the login dialog move
        // the state on from here.
        authState = AuthState.NOT_AUTHENTICATED;
        (application.networkClient()).send(new RewardGetRequest(reward._id), this, this);

        initMembers();
        setLeftButton(R.drawable.ic_left, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        showLeftButton();

        // The cart button opens PaymentActivity in pay-only mode with the PAY endpoint, with no
        // reward id attached.
        setRightButton(R.drawable.ic_cart, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent payIntent = new Intent(DisplayRewardActivity.this, PaymentActivity.class);
                payIntent.putExtra("payOnly", true);
                payIntent.putExtra("url", AppConstants.ApiEndpoint.PAY);
                startActivity(payIntent);
            }
        });
        showRightButton();

        // Created on the main thread in onCreate, so the announcer posted on it runs on the main
        // looper.
        handler = new Handler();
        // The announcer keeps the id string from the intent, not the id of a later response copy.
        announcer = new PointsAnnouncer(reward._id, this);
    }

    @Override
    public void onResume(){
        super.onResume();
        overridePendingTransition(0, 0);

        // showLoginDialog starts LoginActivity from application.currentActivity, so this screen
        // registers itself on every resume.
        application.currentActivity = this;
        paused = false;
        // Reposts an announcer that onPause removed before it ran; the delay restarts at 10 * 1000
        // = 10,000 ms, so time spent before the pause does not count.
        if(announcer.pending){
            handler.postDelayed(announcer, 10 * 1000L);
        }
        // Returning from LoginActivity after choosing Login lands here, so the reward is
        // requested again.
        if(authState == AuthState.AUTHENTICATING){
            (application.networkClient()).send(new RewardGetRequest(reward._id), this, this);
        }
    }

    @Override
    public void onPause(){
        paused = true;
        // Removing the callback keeps the announcer from firing while paused; pending stays true,
        // so onResume posts it again.
        handler.removeCallbacks(announcer);
        super.onPause();
    }

    @Override
    public void onBackPressed(){
        // Back explicitly opens ViewRewardsActivity before finishing instead of only leaving this
        // screen.
        startActivity(new Intent(this, ViewRewardsActivity.class));
        finish();
    }

    /**
     * Replaces the local reward with the one in the response and redraws the whole screen from it
     * through updateUI.
     */
    public void displayRewardFromResponse(ApiRequest request){
        reward = ((RewardResponse)request.apiResult).reward;
        banner.setReward(reward);
        updateUI();
        if(pendingAction != null){
            pendingAction = null;
        }
    }

    @Override
    public void onApiCallComplete(ApiRequest request, boolean fromThread) {
        // Worker-thread calls are ignored; only main-looper calls update the screen.
        if(!fromThread) {
            if(request.apiResult instanceof RewardResponse) {
                displayRewardFromResponse(request);
                // Marks the screen authenticated after the reward is shown, so a later onResume
                // does not request it again.
                authState = AuthState.AUTHENTICATED;
                // The view points request goes out 10 s after each main-looper reward load; onPause
                // removes it and the next resume posts it again until it has run.
                announcer.pending = true;
                if(!paused) {
                    handler.postDelayed(announcer, 10 * 1000L);
                }
            } else if(request.apiResult instanceof WonPointsResponse){
                WonPointsResponse response = (WonPointsResponse)request.apiResult;
                // Only a nonzero won shows the points crouton, using the message and logo from the
                // response.
                if(response.won != 0) {
                    PointsWinToastView.showPointsWinCrouton(this, response.message, response.pLogo);
                }
            }
        }
    }

    @Override
    public boolean onApiCallFailed(ApiRequest request, boolean fromThread) {
        // Only reward request failures are handled here; all others fall through to return true.
        if(request.apiResult instanceof RewardResponse){
            if(fromThread){
                // A worker-thread failure of the reward request returns false without touching the
                // views.
                return false;
            }
            // A failure response may still carry a reward, and it is displayed before the 401
            // check, so the login dialog opens over the loaded details.
            if(((RewardResponse)request.apiResult).reward != null){
                displayRewardFromResponse(request);
            }
            if(request.statusCode == 401) {//unauthorized
                authState = AuthState.NOT_AUTHENTICATED;
                showLoginDialog();
                return false;
            }
        }
        // Reached for failures of other requests and for main-looper reward failures whose status
        // is not 401.
        return true;
    }

    /**
     * Must run after setContentView; the image pager serves both as the banner's pager and as the
     * scroll view's parallax view, and three areas are registered as handling views with the flags
     * shown.
     */
    private void initMembers(){
        rewardImagePager = (ViewPager)findViewById(R.id.reward_image);
        activityContent = (TouchInterceptScrollView) findViewById(R.id.activity_content);
        banner = (RewardDetailsBanner)findViewById(R.id.reward_details_banner);
        description = (TextView)findViewById(R.id.description);
        rewardImagePager.setPageMargin(0);
        banner.setImageViewPager(rewardImagePager);
        activityContent.setParallaxView(rewardImagePager);
        activityContent.addHandlingView(new TouchInterceptScrollView.HandlingView(
                banner.getViewPagerTouchInterceptorView(),
                true,
                false));
        activityContent.addHandlingView(new TouchInterceptScrollView.HandlingView(
                description,
                false,
                false));
        activityContent.addHandlingView(new TouchInterceptScrollView.HandlingView(
                findViewById(R.id.scan_container),
                false,
                false));
    }

    private void updateUI(){
        final TextView scan = (TextView) findViewById(R.id.scan);
        // Button text and colours come from the reward; Color.parseColor throws
        // IllegalArgumentException for a colour string it cannot parse.
        scan.setText(reward.button.text);
        scan.setTextColor(Color.parseColor(reward.button.textColor));
        findViewById(R.id.scan_container).setBackgroundColor(Color.parseColor(reward.button.color));
        banner.setReward(reward);
        // A new adapter is set on every update, so a refetched reward replaces the images already
        // shown.
        rewardImagePager.setAdapter(new ImagePagerAdapter(this, reward.detailImages));
        // A null or whitespace-only progress value hides the progress image; any other value is
        // loaded into it by the app's image loader.
        if(reward.progress == null || reward.progress.trim().compareTo("") == 0) {
            findViewById(R.id.progress).setVisibility(View.GONE);
        } else {
            findViewById(R.id.progress).setVisibility(View.VISIBLE);
            LorviNix.instance.imageLoader().displayImage(
                    reward.progress,
                    (ImageView)findViewById(R.id.progress));
        }

        description.setText(reward.text);
        // Tapping the description removes the ellipsis and the line limit so the full text shows;
        // nothing here restores the limit.
        description.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                description.setEllipsize(null);
                description.setMaxLines(Integer.MAX_VALUE);
                description.requestLayout();
            }
        });

        ((RelativeLayout)findViewById(R.id.scan_container)).setOnClickListener(this);
        activityContent.requestLayout();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with onStop, which tells the banner and LorviNix about the stop in the reverse
        // order.
        LorviNix.instance.onStartActivity(this);
        banner.onActivityStart();
    }

    @Override
    public void onStop() {
        banner.onActivityStop();
        LorviNix.instance.onStopActivity(this);
        super.onStop();
    }

    @Override
    public void onClick(View view) {
        // Only the scan container is handled; other views routed here are ignored.
        switch(view.getId()){
            case R.id.scan_container:
                scan();
                break;
            default:break;
        }
    }

    private void scan(){
        // An active button opens PaymentActivity for a result with this reward's id and the type
        // "reward"; an inactive one shows its message only when that message is not blank,
        // otherwise the tap does nothing.
        if(reward.button.active) {
            Intent payIntent = new Intent(this, PaymentActivity.class);
            payIntent.putExtra("id", reward._id);
            payIntent.putExtra("type", "reward");
            startActivityForResult(payIntent, QR_RESULT_CODE);
        } else {
            if(reward.button.inactiveMessage != null && reward.button.inactiveMessage.trim().compareTo("") != 0) {
                Toast.makeText(this, reward.button.inactiveMessage, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Copies five extras from the payment result to WinActivity; a missing hasPoints becomes
     * false, a missing points becomes 0, and missing strings stay null.
     */
    private void qrScanned(Intent data){
        Bundle b = data.getExtras();
        String message = b.getString("message");
        String topLogo = b.getString("topLogo");
        boolean hasPoints = b.getBoolean("hasPoints", false);
        int points = b.getInt("points", 0);
        String pLogo = b.getString("pLogo");

        Intent intent = new Intent(this, WinActivity.class);
        intent.putExtra("message", message);
        intent.putExtra("topLogo", topLogo);
        intent.putExtra("hasPoints", hasPoints);
        intent.putExtra("points", points);
        intent.putExtra("pLogo", pLogo);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result code other than RESULT_CANCELED counts, for example RESULT_OK (-1) or a
        // custom code; qrScanned then needs data with extras.
        if(resultCode != RESULT_CANCELED) {
            if(requestCode == QR_RESULT_CODE){
                qrScanned(data);
            }
        }
    }

    /**
     * Login sets AUTHENTICATING and opens LoginActivity; Cancel only dismisses, so the state stays
     * NOT_AUTHENTICATED and onResume does not refetch.
     */
    private void showLoginDialog(){
        WhiteDialogBuilder alert = new WhiteDialogBuilder(this);
        alert.setTitle("Hello");
        alert.setMessage("Please login");
        alert.setPositiveButton("Login", new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int whichButton){
                // Set before LoginActivity starts so the onResume after login refetches the
                // reward.
                authState = AuthState.AUTHENTICATING;
                dialog.dismiss();
                // The intent uses application.currentActivity as its context and is started from
                // it only when the application and that activity are non-null.
                Intent intent = new Intent(application.currentActivity, LoginActivity.class);
                intent.putExtra("fromStart", true);
                if(application != null && application.currentActivity != null) {
                    application.currentActivity.startActivity(intent);
                }
            }});
        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int whichButton){
                dialog.dismiss();
            }});
        alert.show();
    }

    /**
     * Runnable posted on the activity's handler; since the class is static, its only link to the
     * activity is the listener it is given.
     */
    static class PointsAnnouncer implements Runnable {

        private String id;
        private ApiCallListener listener;
        boolean pending;

        public PointsAnnouncer(String id, ApiCallListener listener){
            this.id = id;
            this.listener = listener;
        }

        @Override
        public void run() {
            // Clears pending before sending so a later onResume does not post it again; only the
            // success listener is passed with the request.
            pending = false;
            LorviNix.instance.networkClient().send(new CampaignUpdateRequest(id), listener);
        }
    }
}
