package plugin.supersonic;

import android.util.Log;

import br.com.draderex.tpnlibrary.IncentivizedInterstitialWrapper;
import br.com.draderex.tpnlibrary.InterstitialWrapper;
import br.com.draderex.tpnlibrary.TPNAdNetwork;
import br.com.draderex.tpnlibrary.TPNIncentivizedInterstitialNetwork;
import br.com.draderex.tpnlibrary.TPNInterstitialNetwork;

import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeListener;
import com.naef.jnlua.LuaState;
import com.supersonic.mediationsdk.integration.IntegrationHelper;
import com.supersonic.mediationsdk.logger.SupersonicError;
import com.supersonic.mediationsdk.model.Placement;
import com.supersonic.mediationsdk.sdk.InterstitialListener;
import com.supersonic.mediationsdk.sdk.RewardedVideoListener;
import com.supersonic.mediationsdk.sdk.Supersonic;
import com.supersonic.mediationsdk.sdk.SupersonicFactory;

/**
 * Bridges one Supersonic mediation agent to the interstitial and rewarded-video wrappers; the
 * agent is created in init, so every Lua-facing method assumes init has run first.
 */
public class TPNSupersonic extends TPNAdNetwork implements TPNInterstitialNetwork, TPNIncentivizedInterstitialNetwork {
    private CoronaRuntimeEventHandler coronaRuntimeEventHandler;

    private Supersonic mMediationAgent;
    private String mUserId;
    private String mAppKey;
    private InterstitialWrapper interstitialWrapper;
    private IncentivizedInterstitialWrapper incentivizedInterstitialWrapper;
    /**
     * Set by the reward callback and read when the video closes; it is reset before each show so a
     * reward from an earlier video is not reported again.
     */
    private boolean hasReward = false;

    @Override
    protected void init(LuaState luaState) {


        // Lua argument 1 is the user id and argument 2 the app key; checkString raises a Lua error
        // if either is missing or not a string.
        this.mUserId = luaState.checkString(1);
        this.mAppKey = luaState.checkString(2);

        Log.d("TPSupersonic","userid: " + this.mUserId + " mAppKey: "+ this.mAppKey);

        // Save CoronaRuntimeEventHandler object
        if (this.coronaRuntimeEventHandler == null) {
            this.coronaRuntimeEventHandler = new CoronaRuntimeEventHandler();
            CoronaEnvironment.addRuntimeListener(this.coronaRuntimeEventHandler);
        }

        this.mMediationAgent = SupersonicFactory.getInstance();

        // Each listener is set before its matching init call, so callbacks fired during
        // initialization reach the wrappers.
        this.mMediationAgent.setInterstitialListener(this.mInterstitialListener);

        this.mMediationAgent.initInterstitial(CoronaEnvironment.getCoronaActivity(), this.mAppKey, this.mUserId);

        this.mMediationAgent.setRewardedVideoListener(this.mRewardedVideoListener);

        this.mMediationAgent.initRewardedVideo(CoronaEnvironment.getCoronaActivity(), this.mAppKey, this.mUserId);


        /* Live API verification */
        IntegrationHelper.validateIntegration(CoronaEnvironment.getCoronaActivity());


    }

    @Override
    protected void addWrappers () {
        // The wrapper fields are assigned here, and the listeners use them unguarded, so this must
        // run before any ad callback arrives.
        this.wrappers.add(interstitialWrapper = new InterstitialWrapper(this));
        this.wrappers.add(incentivizedInterstitialWrapper = new IncentivizedInterstitialWrapper(this));
    }

    /**
     * Left empty; rewarded videos are fetched by the agent on its own, and readiness arrives
     * through onVideoAvailabilityChanged.
     */
    public void cacheIncentivizedInterstitial(LuaState L) {

    }
    public void showIncentivizedInterstitial(LuaState L) {
        // When no video is available this does nothing, and no closed notification follows.
        if(this.mMediationAgent.isRewardedVideoAvailable()){
            Log.d("TPSupersonic","showIncentivizedInterstitial");
            // Cleared before showing so the close callback reports only a reward earned by this
            // video.
            hasReward = false;
            this.mMediationAgent.showRewardedVideo();
        }
    }
    public boolean hasIncentivizedInterstitialReady(LuaState L) {
        Log.d("TPSupersonic","hasIncentivizedInterstitialReady - "+this.mMediationAgent.isRewardedVideoAvailable());
        return this.mMediationAgent.isRewardedVideoAvailable();
    }
    public void showInterstitial(LuaState L) {
        // When no interstitial is ready this does nothing, and the wrapper receives no closed or
        // failed notification.
        if(this.mMediationAgent.isInterstitialReady()){
            Log.d("TPSupersonic","showInterstitial");
            mMediationAgent.showInterstitial();
        }
    }
    public void cacheInterstitial(LuaState L){

        // The outcome arrives later as onInterstitialReady or onInterstitialLoadFailed, each
        // reporting to the wrapper.
        mMediationAgent.loadInterstitial();
    }
    public boolean hasInterstitialReady(LuaState L) {

        Log.d("TPSupersonic","hasInterstitialReady - "+this.mMediationAgent.isInterstitialReady());
        return this.mMediationAgent.isInterstitialReady();

    }
    /**
     * Name under which this network identifies itself.
     */
    public String getModuleName(){

        return "TPNSupersonic";

    }

    /*
    * CoronaRuntimeListener
    */


    private class CoronaRuntimeEventHandler implements CoronaRuntimeListener {

        @Override
        public void onLoaded(CoronaRuntime runtime) {
        }

        @Override
        public void onStarted(CoronaRuntime runtime) {

        }

        @Override
        public void onResumed(CoronaRuntime runtime) {
            // The agent's resume and pause calls are posted to the UI thread; the null check
            // covers lifecycle events that arrive before init has created the agent.
            CoronaEnvironment.getCoronaActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mMediationAgent != null) {
                        mMediationAgent.onResume(CoronaEnvironment.getCoronaActivity());
                    }
                }
            });
        }

        @Override
        public void onSuspended(CoronaRuntime runtime) {


            CoronaEnvironment.getCoronaActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mMediationAgent != null) {
                        mMediationAgent.onPause(CoronaEnvironment.getCoronaActivity());
                    }
                }
            });
        }

        @Override
        public void onExiting(CoronaRuntime runtime) {
            // Unregisters and clears the field, so a later init registers a fresh handler.
            CoronaEnvironment.removeRuntimeListener(this);
            coronaRuntimeEventHandler = null;
        }
    }
    RewardedVideoListener mRewardedVideoListener = new RewardedVideoListener() {
        /*************************  RewardedVideo Listener **************************/

        /**
         * Called after the rewarded video has initialized successfully.
         */
        @Override
        public void onRewardedVideoInitSuccess() {
            Log.d("TPSupersonic","onRewardedVideoInitSuccess");

        }

        /**
         * Called after a rewarded video has attempted to initialize and failed
         * @param error - rewarded video init error.
         */
        @Override
        public void onRewardedVideoInitFail(SupersonicError error) {
            Log.d("TPSupersonic","onRewardedVideoInitFail : "+error.toString());
            int errorCode = error.getErrorCode();
            String errorMessage = error.getErrorMessage();
            // Only code 510 gets its message logged separately; all init failures are only logged
            // and not passed to the wrapper.
            if(errorCode == 510){
                Log.d("TPSupersonic","onRewardedVideoInitFail - errorMessage: "+errorMessage);
            }
        }

        /**
         * Called after a rewarded video has been opened.
         */
        @Override
        public void onRewardedVideoAdOpened() {
            Log.d("TPSupersonic","onRewardedVideoAdOpened");
        }

        /**
         * Called after a rewarded video has been dismissed.
         */
        @Override
        public void onRewardedVideoAdClosed() {
            Log.d("TPSupersonic","onRewardedVideoAdClosed: hasReward? "+hasReward);
            // Reports whether onRewardedVideoAdRewarded fired before the close; if the reward
            // callback comes after the close, it is reported as no reward.
            incentivizedInterstitialWrapper.notifyClosed(hasReward);
        }


        /**
         * Called after a rewarded video has changed its availability.
         *
         * @param available The new rewarded video availability. True if available and false otherwise.
         */
        @Override
        public void onVideoAvailabilityChanged(boolean available) {
            Log.d("TPSupersonic","onVideoAvailabilityChanged : "+available);

            // Forwarded as is; the wrapper sees every change, including a change back to
            // unavailable.
            incentivizedInterstitialWrapper.notifyAvailabilityChanged(available);
        }
        @Override
        public void onVideoStart() {
            Log.d("TPSupersonic","onVideoStart");
            notifyVideoStarted();
        }

        @Override
        public void onVideoEnd() {
            Log.d("TPSupersonic","onVideoEnd");
            notifyVideoEnded();
        }

        /**
         * Invoked when the user completed the video and should be rewarded.
         *
         * @param placement - the Placement the user completed a video from.
         */
        @Override
        public void onRewardedVideoAdRewarded(Placement placement) {
            String rewardName = placement.getRewardName();
            int rewardAmount = placement.getRewardAmount();
            Log.d("TPSupersonic","onRewardedVideoAdRewarded: rewardName=" + rewardName+", rewardAmount="+rewardAmount);

            // Only the flag is kept; the reward name and amount are logged but not passed on.
            hasReward = true;

        }

        /**
         * Called after a rewarded video has attempted to show but failed.
         *
         * @param error The reason why the video did not show
         */
        @Override
        public void onRewardedVideoShowFail(SupersonicError error) {
            // A show failure is only logged; the wrapper receives no closed notification for it.
            Log.d("TPSupersonic","onRewardedVideoShowFail"+error.toString());

        }
    };



     /*
    * InterstitialListener
    */

    InterstitialListener mInterstitialListener = new InterstitialListener() {
        /**
         * Invoked when SDK failed to load the interstitial ad.
         * @param error - an object which represents the reason of loading failure
         */
        @Override
        public void onInterstitialLoadFailed(SupersonicError error) {
            // A load failure is reported as a load result of false, so the wrapper can tell it
            // apart from a success.
            interstitialWrapper.notifyInterstitialLoaded(false);
        }
        /**
         * invoked when  initInterstitial finished successfully .
         */
        @Override
        public void onInterstitialInitSuccess() {
            Log.d("TPSupersonic","onInterstitialInitSuccess");
        }
        /**
         * invoked when the ad was loaded successfuly.
         */
        @Override
        public void onInterstitialReady() {
            interstitialWrapper.notifyInterstitialLoaded(true);
        }

        /**
         * invoked when  initInterstitial function called but failed.
         * @param error object represents the reason of initialisation failure
         */
        @Override
        public void onInterstitialInitFailed(SupersonicError error) {
            Log.d("TPSupersonic","onInterstitialInitFail : "+error.toString());
        }

        /**
         * invoked when the Interstitial Ad Unit has opened.
         */
        @Override
        public void onInterstitialOpen() {
        }

        /**
         * Invoked when the ad is closed and the user goes back to the application screen.
         */
        @Override
        public void onInterstitialClose() {
            Log.d("TPSupersonic","onInterstitialAdClosed");
            // Only the close is forwarded; show failures and clicks are just logged.
            interstitialWrapper.notifyInterstitialClosed();
        }

        /**
         * Invoked when the interstitial ad was shown successfully.
         */
        @Override
        public void onInterstitialShowSuccess() {
            Log.d("TPSupersonic","onInterstitialShowSuccess");
        }

        /**
         * Invoked when showing the interstitial ad failed.
         * @param error an object represents the reason of failing to show the interstitial ad
         */
        @Override
        public void onInterstitialShowFailed(SupersonicError error) {
            Log.d("TPSupersonic","onInterstitialShowFail : "+error.toString());

        }

        /**
         * called when the user clicked on the Interstitial ad
         */
        @Override
        public void onInterstitialClick() {
            Log.d("TPSupersonic","onInterstitialAdClicked");
        }
    };



}
