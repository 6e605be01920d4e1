/*
 * Wraps Google Sign-In and the Play Games achievements and leaderboards clients for the native
 * game, and passes sign-in state on to FirebaseStorageManager. An account arrives either from
 * silent sign-in on each onResume or from the interactive flow started by signIn and finished in
 * onActivityResult. Both paths end in onConnect or onDisconnected. onConnect builds the clients,
 * starts the Firebase login and cloud load, runs any UI request deferred by signIn, and sends
 * SIGNIN to native code. onDisconnected clears the clients and sends SIGNOUT. The game-service
 * methods return silently when no client exists.
 */
package com.evvolia.utils;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.evvolia.nb.R;

import org.cocos2dx.cpp.AppActivity;

public class GooglePlayService
{
	private String TAG = "GooglePlayService";
	/**
	 * Host activity; it is used to check sign-in, build clients and launch every UI intent.
	 */
	Activity _activity = null;
	
	/**
	 * MESSAGE ordinal saved by signIn and read by onConnect, which resets it to 0 after use.
	 */
	private int _signInWith = 0;
	byte[] _multiData = null;
	
	private GoogleSignInClient mGoogleSignInClient = null;
	private GoogleSignInAccount mSignedInAccount = null;
	private FirebaseStorageManager _firebaseStorageManager = null;
	
	private AchievementsClient     mAchievementsClient = null;
	private LeaderboardsClient     mLeaderboardsClient = null;

	/**
	 * Only RC_SIGN_IN is handled in onActivityResult; the achievement and leaderboard codes just
	 * label the launched screens.
	 */
	private static final int RC_SIGN_IN = 9001;
	private static final int RC_ACHIEVEMENT_UI = 9003;
	private static final int RC_LEADERBOARD_UI = 9004;
	
	private void Log(String str)
	{
		if(AppActivity.DEBUG)
			Log.d(TAG, str);
	}
	
	/**
	 * Checks GoogleSignIn's cached account, not mSignedInAccount. It can be true before onConnect
	 * has built the clients, which is why callers also test the clients for null.
	 */
	private boolean isSignedIn()
	{
		if(_activity == null)
			return false;
		
		return (GoogleSignIn.getLastSignedInAccount(_activity) != null);
	}
	
	private void onConnect(final GoogleSignInAccount googleSignInAccount)
	{
		// Reference comparison: when the same account object is delivered again, clients are not
		// rebuilt and native code gets no second SIGNIN.
		if (mSignedInAccount != googleSignInAccount)
		{
			mSignedInAccount = googleSignInAccount;

			mAchievementsClient = Games.getAchievementsClient(_activity, mSignedInAccount);
			mLeaderboardsClient = Games.getLeaderboardsClient(_activity, mSignedInAccount);
			_firebaseStorageManager.onConnected(mSignedInAccount);
			
			// For example, signIn(SHOW_ACHIEVEMENTS.ordinal(), data) opens the achievements screen
			// as soon as sign-in succeeds.
			if(_signInWith==AppActivity.MESSAGE.SHOW_ACHIEVEMENTS.ordinal())
			{
				showAchievements();
			}
			else if(_signInWith==AppActivity.MESSAGE.SHOW_LEADERBOARDS.ordinal())
			{
				showLeaderboards();
			}
			
			JNIManager.receive(AppActivity.MESSAGE.SIGNIN.ordinal());
			
			_signInWith = 0;
		}
	}
	
	/**
	 * Also reached when silent sign-in fails, so each resume without an account signs Firebase out
	 * and sends SIGNOUT.
	 */
	private void onDisconnected()
	{
		mSignedInAccount = null;
		mAchievementsClient = null;
		mLeaderboardsClient = null;
		_firebaseStorageManager.onDisconnected();
		
		JNIManager.receive(AppActivity.MESSAGE.SIGNOUT.ordinal());
	}
	
	private void signInSilently()
	{
		if(_activity==null)
			return;
		
		// Binding the listener to the activity delivers the result on the main thread, and the
		// listener is removed if the activity stops first.
		mGoogleSignInClient.silentSignIn().addOnCompleteListener(_activity, new OnCompleteListener<GoogleSignInAccount>() {
			@Override
			public void onComplete(@NonNull Task<GoogleSignInAccount> task)
			{
				if (task.isSuccessful())
					onConnect(task.getResult());
				else
					onDisconnected();
			}
		});
	}

	/**
	 * The host activity must forward its results here for the interactive sign-in started by
	 * signIn to complete.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{	
		if (requestCode == RC_SIGN_IN)
		{
			GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
			
			// A null result returns without sending SIGNOUT, unlike a failed result.
			if(result==null)
				return;
			
			if (result.isSuccess())
			{
				onConnect(result.getSignInAccount());
			}
			else
			{
				onDisconnected();
			}
		}
	}
	
	public void onResume()
	{
		signInSilently();
	}
	
	public void saveSavedGame(String str)
	{
		if(!isSignedIn())	return;
		
		// Encoded with the default charset; FirebaseStorageManager decodes the download the same
		// way.
		byte[] datas = str.getBytes();
		_firebaseStorageManager.saveFile(datas);
	}
	
	public void setStepsAchievement(final String pID, final int percent)
	{
		if(percent<=0)
			return;
		
		if(mAchievementsClient==null)
			return;
		
		// percent is passed as the step count. A true result means the achievement is now
		// unlocked, which is reported to native code; false only logs.
		mAchievementsClient.setStepsImmediate(pID, percent).addOnCompleteListener(new OnCompleteListener<Boolean>() {
			public void onComplete(@NonNull Task<Boolean> task)
			{
				if(task.isSuccessful() && task.getResult())
				{
					//setting complete
					Log("setStepsAchievements complete : " + percent);
					JNIManager.callbackAchievement( pID );
				}
				else if(task.isSuccessful())
				{
					//setting success
					Log("setStepsAchievements success : " + percent);
				}
				else
				{
					//setting fail
					Log("setStepsAchievements fail : " + percent);
				}
			}
		});
	}
	
	public void showAchievements()
	{
		if(_activity==null)
			return;
		
		if(mAchievementsClient==null)
			return;
		
		mAchievementsClient.getAchievementsIntent().addOnSuccessListener(new OnSuccessListener<Intent>() {
			@Override
			public void onSuccess(Intent intent)
			{
				_activity.startActivityForResult(intent, RC_ACHIEVEMENT_UI);
			}
		});
	}
	
	public void submitLeaderboard(String leaderBoardID, int lScore)
	{
		if(!isSignedIn())	return;
		if (mLeaderboardsClient==null)
			return;
		
		// Submitted with no listener, so native code gets no result.
		mLeaderboardsClient.submitScore(leaderBoardID, lScore);
	}
	
	public void showLeaderBoard(String leaderBoardID)
	{
		// Unlike showLeaderboards, this does not check isSignedIn; only the client's presence is
		// tested.
		if (mLeaderboardsClient==null)
			return;
		
		mLeaderboardsClient.getLeaderboardIntent(leaderBoardID).addOnSuccessListener(new OnSuccessListener<Intent>() {
			@Override
			public void onSuccess(Intent intent)
			{
				_activity.startActivityForResult(intent, RC_LEADERBOARD_UI);
			}
		});
	}
	
	/**
	 * FirebaseStorageManager is built first, so GdprManager.activity must already be set. The
	 * server auth code requested with the web client ID is the code firebaseAuthWithPlayGames
	 * exchanges.
	 */
	public GooglePlayService(Activity activity) {
		_activity = activity;
		
		_firebaseStorageManager = new FirebaseStorageManager();
		
		GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
			.requestServerAuthCode(activity.getString(R.string.default_web_client_id))
			.build();
		mGoogleSignInClient = GoogleSignIn.getClient(_activity, gso);
	}

	/**
	 * Always launches the interactive sign-in screen, even if an account is already signed in.
	 */
	public void signIn(int signInWith, byte[] cData)
	{
		_signInWith = signInWith;
		_multiData = cData;
		Intent signInIntent = mGoogleSignInClient.getSignInIntent();
		_activity.startActivityForResult(signInIntent, RC_SIGN_IN);
	}

	public void signOut()
	{
		// onDisconnected runs whether or not the sign-out task succeeded.
		mGoogleSignInClient.signOut().addOnCompleteListener(_activity, new OnCompleteListener<Void>()
		{
			@Override
			public void onComplete(@NonNull Task<Void> task)
			{
				onDisconnected();
			}
		});
	}
	
	
	public void showLeaderboards()
	{
		if(!isSignedIn())
			return;
		
		if (mLeaderboardsClient == null)
			return;
		mLeaderboardsClient.getAllLeaderboardsIntent().addOnSuccessListener(new OnSuccessListener<Intent>() {
			@Override
			public void onSuccess(Intent intent)
			{
				_activity.startActivityForResult(intent, RC_LEADERBOARD_UI);
			}
		});
	}
	
	public void unlockAchievement(final String achiID)
	{
		Log("unlock achievement");
		
		if(!isSignedIn())
			return;
		
		if(mAchievementsClient==null)
			return;
		
		Log("unlock achievement unlocking");
		mAchievementsClient.unlockImmediate(achiID).addOnCompleteListener(new OnCompleteListener<Void>() {
			public void onComplete(@NonNull Task<Void> task)
			{
				if(task.isSuccessful())
				{
					//unlock complete
					Log("unlockAchievement complete");
					// Native code is told about the unlock only when the task succeeds.
					JNIManager.callbackAchievement( achiID );
				}
				else
				{
					//unlock fail
					Log("unlockAchievement fail");
				}
			}
		});
	}
}
