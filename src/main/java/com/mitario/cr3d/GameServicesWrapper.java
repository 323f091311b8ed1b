package com.mitario.cr3d;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.Achievements;
import com.google.example.games.basegameutils.BaseGameUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Static wrapper around one GoogleApiClient for Play Games. setup() must run before onStart() or
 * any other call that uses the client.
 */
public class GameServicesWrapper
{
    static final String TAG = "cr3d_java";
    
    private static GoogleApiClient mGoogleApiClient = null;
    
    private static String LB_HIGHEST_FAME = "";
    
    // Request code used to invoke sign in user interactions.
    private static int RC_SIGN_IN = 9001;
    
    // True while a connection failure resolution is in progress.
    private static boolean mResolvingConnectionFailure = false;
    
    // Set to true to automatically start the sign in flow when the Activity starts. Set to false to require the user to
    // click the button in order to sign in.
    private static boolean mAutoStartSignInFlow = true;
    
    // Set to true to require the user to click the button in order to sign in.
    private static boolean mSignInClicked = false;
    
    // callback for when the achievements are loaded
    private static ResultCallback<Achievements.LoadAchievementsResult> achievementsLoadCallback = null;
    
    
    
    private static Map<String, AchievementData> mapAchievements = new HashMap<String, AchievementData>();
    private static boolean loadedAchievements = false;
    
    
    public static void setup(Activity act)
    {
        Log.i(TAG, "GameServicesWrapper Google");
        
        // Leaderboard id read from string resources. It is used both to submit scores and to show
        // the leaderboard.
        LB_HIGHEST_FAME = act.getResources().getString(ru.mitario.cr3d_ru.R.string.gps_highest_fame);
        
        achievementsLoadCallback = new ResultCallback<Achievements.LoadAchievementsResult>() {
            @Override
            public void onResult(Achievements.LoadAchievementsResult loadResult) {
                // On failure loadedAchievements stays false, so reportAchievement keeps doing
                // nothing.
                Status mStatus = loadResult.getStatus();
                
                if (mStatus.isSuccess()) {
                    for (Achievement ac : loadResult.getAchievements()) {
                        // Save achievement in the storage
                        AchievementData ad = new AchievementData();
                        ad.id = ac.getAchievementId();
                        ad.unlocked = ac.getState() == Achievement.STATE_UNLOCKED;
                        // Achievements that are not incremental keep val at 0.
                        ad.val = ac.getType() == Achievement.TYPE_INCREMENTAL ? ac.getCurrentSteps() : 0;
                        mapAchievements.put(ad.id, ad);
                    }
                    loadedAchievements = true;
                }
                // Released in every case, after the achievement data has been copied into the
                // cache.
                loadResult.release();
            }
        };
        
        mGoogleApiClient = new GoogleApiClient.Builder(act)
                // add callbacks
                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                    // if the connection is successful
                    @Override
                    public void onConnected(Bundle bundle) {
                        // Every successful connection reloads achievements. false lets cached data
                        // be used instead of forcing a reload.
                        Games.Achievements.load(mGoogleApiClient, false).setResultCallback(achievementsLoadCallback);
                    }

                    // if the client was suspended
                    @Override
                    public void onConnectionSuspended(int cause) {
                        // Reconnects straight away after a suspension.
                        mGoogleApiClient.connect();
                    }
                })

                // when a connection error occours
                .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(ConnectionResult result) {
                        if (mResolvingConnectionFailure) {
                            // Already resolving.
                            return;
                        }
                        // if the user clicked the sign-in button, or if they have previously
                        // allowed auto sign in, then start the resolution to sign in.
                        if (mSignInClicked || mAutoStartSignInFlow) 
                        {
                            // Both flags are cleared, so after this attempt only an explicit
                            // sign-in click starts another resolution.
                            mAutoStartSignInFlow = false;
                            mSignInClicked = false;
                            mResolvingConnectionFailure = true;
                            if (!BaseGameUtils.resolveConnectionFailure(act, mGoogleApiClient, result, RC_SIGN_IN,
                                    act.getResources().getString(ru.mitario.cr3d_ru.R.string.signin_other_error))) {
                                // No resolution is pending, so a later failure is not blocked by
                                // the resolving flag.
                                mResolvingConnectionFailure = false;
                            }
                        }
                    }
                })

                // connect to the games API only
                .addApi(Games.API).addScope(Games.SCOPE_GAMES).build();
    }
    
    
    public static void onStart()
    {
        mGoogleApiClient.connect();
    }
    
    public static void onStop()
    {
        mGoogleApiClient.disconnect();
    }
    
    // The player asked to sign in from the startup screen.
    public static void startupGameServicesClicked(Activity act)
    {
        mSignInClicked = true;
        mGoogleApiClient.connect();
    }
    
    // This build's startup screen has no game services controls to hide.
    public static void hideStartupControls(Activity act)
    {
    }
    
    
    // The activity calls this to ask us to handle onActivityResult events for request codes
    // we may have sent to it.
    public static boolean handleActivityResult(Activity act, int requestCode, int resultCode, Intent intent) {
        // Only the sign-in request code is handled here. Other codes return false so the caller
        // handles them.
        if (requestCode == RC_SIGN_IN) {
            mSignInClicked = false;
            mResolvingConnectionFailure = false;
            if (resultCode == Activity.RESULT_OK) {
                mGoogleApiClient.connect();
            } else {
                // Bring up an error dialog to alert the user that sign-in failed. The R.string.signin_failure 
                // should reference an error string in your strings.xml file that tells the user they
                // could not be signed in, such as "Unable to sign in."
                BaseGameUtils.showActivityResultError(act, requestCode, resultCode, ru.mitario.cr3d_ru.R.string.signin_failure);
            }
            return true;
        }
        return false;
    }
    
    private static boolean isConnected()
    {
        return mGoogleApiClient != null && mGoogleApiClient.isConnected();
    }
    
    /**
     * Ignored until achievements are loaded and the client is connected. curr above 0 with max
     * above 1 counts as incremental progress. Otherwise unlocked triggers an unlock. Example: with
     * curr 3, max 10 and a cached val of 2, setSteps(3) is sent. Repeating curr 3 sends nothing.
     */
    public static void reportAchievement(String achID, boolean unlocked, int curr, int max)
    {
        if(loadedAchievements && isConnected())
        {
            // Ids the server did not list are cached as locked with no progress.
            if (!mapAchievements.containsKey(achID)) {
                AchievementData ad = new AchievementData();
                ad.id = achID;
                ad.unlocked = false;
                ad.val = 0;
                mapAchievements.put(ad.id, ad);
            }
            AchievementData ad = mapAchievements.get(achID);
            // Once an achievement is cached as unlocked, no further report is sent for it.
            if (!ad.unlocked) 
            {
                if(curr > 0 && max > 1)
                {
                    if(curr > ad.val) Games.Achievements.setSteps(mGoogleApiClient, achID, curr);
                }
                else if(unlocked) Games.Achievements.unlock(mGoogleApiClient, achID);
                
                // The cache takes the reported values even when nothing was sent, so a lower curr
                // lowers val.
                ad.unlocked = unlocked;
                ad.val = curr;
            }
        }
    }
    
    public static void reportScoreFame(int score)
    {
        // Scores are dropped while the client is not connected.
        if(isConnected()) Games.Leaderboards.submitScore(mGoogleApiClient, LB_HIGHEST_FAME, score);
    }
    
    public static void showAchievements(Activity act, int reqCode)
    {
        if(isConnected()) act.startActivityForResult(Games.Achievements.getAchievementsIntent(mGoogleApiClient), reqCode);
    }
    
    public static void showHighesFameLeaderboard(Activity act, int reqCode)
    {
        if(isConnected()) act.startActivityForResult(Games.Leaderboards.getLeaderboardIntent(mGoogleApiClient, LB_HIGHEST_FAME), reqCode);
    }
}
