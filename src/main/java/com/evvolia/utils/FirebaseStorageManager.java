/*
 * Keeps one save file per Firebase user in Firebase Storage at user/<uid>/mxsave.dat and passes it
 * between the cloud and the native game. onConnected signs in to Firebase with a Play Games server
 * auth code, and a successful sign-in starts loadFile, which downloads the file as text and hands
 * it to native code through JNIManager.receiveChar. A finished load, or a load that finds no file,
 * clears bFirstTime and grants bCloudSaveRight, and both flags are persisted. saveFile does
 * nothing until that right exists, and it uploads at most once per instance.
 */
package com.evvolia.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.PlayGamesAuthProvider;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageException;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.evvolia.util.GdprManager;

import org.cocos2dx.cpp.AppActivity;

public class FirebaseStorageManager
{
	private final String TAG = "FirebaseStorageManager";
	
	//=================================
	//save/load
	//=================================
	private final String KEY_FIRST_TIME = "FIREBASE_STORAGE_FIRST_TIME";
	/**
	 * These keys live inside the preference file named by KEY_CLOUD_LOADING, so the constructor
	 * and both load callbacks share one file.
	 */
	private final String KEY_SAVE_RIGHT = "FIREBASE_STORAGE_SAVE_RIGHT";
	private final String KEY_CLOUD_LOADING = "FIREBASE_STORAGE_CLOUD_LOADING";
	/**
	 * Persisted. Once it is false, loadFile returns at once on this instance and on any instance
	 * built later.
	 */
	public boolean bFirstTime;
	/**
	 * Persisted, and set to true only together with bFirstTime becoming false. saveFile refuses to
	 * upload while it is false.
	 */
	public boolean bCloudSaveRight;				//can save data
	public boolean bCloudLoading = false;		//is loading now?
	/**
	 * Not persisted and reset by the constructor, so a new instance may upload again.
	 */
	public boolean bCloudSaveCompleteOnce;		//already saved once
	public boolean bCloudSaving = false;		//is saving now?
	
	/**
	 * Reads GdprManager.activity, so that activity must already be set before construction.
	 */
	public FirebaseStorageManager()
	{
		// KEY_CLOUD_LOADING names the preference file; the load callbacks write to this same file.
		SharedPreferences preferences = GdprManager.activity.getSharedPreferences(KEY_CLOUD_LOADING, Context.MODE_PRIVATE);
		bFirstTime = preferences.getBoolean(KEY_FIRST_TIME, true);
		bCloudSaveRight = preferences.getBoolean(KEY_SAVE_RIGHT, false);
		bCloudLoading = false;
		bCloudSaveCompleteOnce = false;
		bCloudSaving = false;
	}
	
	private void Log(String str)
	{
		if(AppActivity.DEBUG)
			Log.d(TAG, str);
	}
	
	private void firebaseAuthWithPlayGames(GoogleSignInAccount acct)
	{
		FirebaseAuth mAuth = FirebaseAuth.getInstance();
		
		// The account must come from a sign-in that requested a server auth code; this credential
		// exchanges that code.
		AuthCredential credential = PlayGamesAuthProvider.getCredential(acct.getServerAuthCode());
		mAuth.signInWithCredential(credential)
			.addOnCompleteListener(GdprManager.activity, new OnCompleteListener<AuthResult>()
			{ @Override public void onComplete(@NonNull Task<AuthResult> task)
				{
					// load the cloud save once signed in to Firebase
					if (task.isSuccessful())
					{
						// On failure nothing happens and the flags stay as they were, so a load is
						// tried only on a later sign-in.
						loadFile();
					}
				}
			});
	}
	
	//cloud save load
	void loadFile()
	{
		if(bFirstTime == false)
			return;
		
		if(bCloudLoading)
			return;
		// Set before the asynchronous download, so a second call made while it runs returns at the
		// check above.
		bCloudLoading = true;
		
		String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
		FirebaseStorage storage = FirebaseStorage.getInstance("gs://cloud-save.example");
		// Create a storage reference from our app
		StorageReference storageRef = storage.getReference();
		StorageReference fileRef = storageRef.child("user/"+uid+"/mxsave.dat");
		// 1024*1024 = 1,048,576 bytes. getBytes fails for larger objects, and the failure path
		// then runs.
		int MAX = 1024*1024;
		fileRef.getBytes(MAX)
			.addOnSuccessListener(new OnSuccessListener<byte[]>() {
				@Override
				public void onSuccess(byte[] bytes)
				{
					// Decodes with the platform default charset, which matches the str.getBytes()
					// encoding used in GooglePlayService.saveSavedGame.
					String str = new String(bytes);
					
					JNIManager.receiveChar(AppActivity.MESSAGE.LOAD_SAVEDGAME.ordinal(), str);

					Log("load success data : " + str);
					bCloudLoading = false;
					bFirstTime = false;
					bCloudSaveRight = true;
					
					SharedPreferences.Editor editor = GdprManager.activity.getSharedPreferences(KEY_CLOUD_LOADING,Context.MODE_PRIVATE).edit();
					editor.putBoolean(KEY_FIRST_TIME, false);
					editor.putBoolean(KEY_SAVE_RIGHT, true);
					// commit writes synchronously, so the flags are on disk before the callback
					// returns.
					editor.commit();
				}
			})
			.addOnFailureListener(new OnFailureListener() {
				@Override
				public void onFailure(@NonNull Exception exception)
				{
					// Any other error code leaves bFirstTime true and bCloudSaveRight unchanged,
					// so a later loadFile call can try again.
					int errorCode = ((StorageException) exception).getErrorCode();
					Log("load failed : " + errorCode);
					bCloudLoading = false;
					if(errorCode == StorageException.ERROR_OBJECT_NOT_FOUND) // no save file yet (first time)
					{
						bFirstTime = false;
						bCloudSaveRight = true;
						
						SharedPreferences.Editor editor = GdprManager.activity.getSharedPreferences(KEY_CLOUD_LOADING,Context.MODE_PRIVATE).edit();
						editor.putBoolean(KEY_FIRST_TIME, false);
						editor.putBoolean(KEY_SAVE_RIGHT, true);
						editor.commit();
					}
				}
			});
	}
	
	public void onConnected(GoogleSignInAccount acct)
	{
		firebaseAuthWithPlayGames(acct);
	}

	public void onDisconnected()
	{
		FirebaseAuth.getInstance().signOut();
	}
	
	public void saveFile(byte[] datas)
	{
		if(datas==null)
			return;
		
		Log("save data : " + datas.length + " bytes");
		
		// Uploads stay blocked until a load has either read the cloud file or found none. This
		// means an existing cloud file is read before it can be overwritten.
		if(bCloudSaveRight == false)
			return;
		
		if(bCloudSaveCompleteOnce)
			return;
		
		if(bCloudSaving)
		{
			return;
		}
		
		Log("do save");
		// Set before putBytes, so calls that arrive during the upload return at the check above.
		bCloudSaving=true;
		
		String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
		FirebaseStorage storage = FirebaseStorage.getInstance("gs://cloud-save.example");
		StorageReference storageRef = storage.getReference();
		StorageReference fileRef = storageRef.child("user/"+uid+"/mxsave.dat");
		fileRef.putBytes(datas)
			.addOnFailureListener(new OnFailureListener() {
				@Override
				public void onFailure(@NonNull Exception exception) {
					// Only the in-progress flag is cleared, so the next saveFile call tries the
					// upload again.
					bCloudSaving = false;
				}
			})
			.addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
				@Override
				public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
					bCloudSaveCompleteOnce = true;
					bCloudSaving = false;
				}
			});
		}
}
