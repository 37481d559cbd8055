/*
 * Keeps login state and user preferences in one private SharedPreferences file, "login_cache". It
 * holds the auth token, the cached user as JSON, the password length, the save-password and
 * auto-login flags, whether to show the pay message, a default contact and a list of favourite
 * worker ids. Every writer stores with commit(), which writes synchronously before returning, so
 * the next read from any instance sees the value. Most instance methods use the Context given to
 * the constructor. The favourite-worker methods, saveDefaultContact and the static getDevicetoken
 * take their own Context instead.
 */
package com.evdatra.canes.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.evdatra.canes.model.MobileUser;

public class LoginCacheUtil {
	public static final String LOGIN_CACHE_FILE = "login_cache";
	public static final String GETUI_TOKEN = "GETUI_TOKEN";
	public static final String AUTO_LOGIN_KEY = "autoLogin";
	public static final String TOKEN_KEY = "token";
	public static final String LENGTH_KEY = "lk";
	public static final String MOBILE_USER_KEY = "user";
	public static final String PASSWORD_KEY = "password";
	public static final String SAVE_PASSOWRD_KEY = "savePassword";
	public static final String SHOW_PAY_MESSAGE_KEY = "show_pay_message";
	public static final String CONTACT_NAME_KEY = "name_key";
	public static final String CONTACT_PHONE_KEY = "phone_key";
	/**
	 * Favourite workers are kept as one string of ids, each followed by '-', such as "3-17-".
	 */
	public static final String WORKER_IDS_KEY = "worker_ids_key";
	
	/**
	 * Set once in the constructor. getToken, getMobileUser and getPassword return null when it is
	 * null; the other instance methods use it directly.
	 */
	Context mContext;
	
	public LoginCacheUtil(Context context){
		this.mContext = context;
	}
	
	/**
	 * Only non-null arguments and a positive passLength are written, so other keys keep their
	 * earlier values: saveLoginInfo(t, null, null, 0) replaces just the token.
	 */
	public void saveLoginInfo(String token, MobileUser user,String password, int passLength){
		SharedPreferences loginCachePreference = mContext.getSharedPreferences(LOGIN_CACHE_FILE, Context.MODE_PRIVATE);
		Editor loginCachePreferenceEdit = loginCachePreference.edit();
		if (token != null) {
			loginCachePreferenceEdit.putString(TOKEN_KEY, token);
		}
		if (user != null) {
			loginCachePreferenceEdit.putString(MOBILE_USER_KEY, user.toJSONString());
		}
		if (password != null) {
			// Only the password's length is kept; the token keeps the login. A password stored
			// in plain text by an earlier version is dropped.
			loginCachePreferenceEdit.remove(PASSWORD_KEY);
		}
		if (passLength > 0) {
			loginCachePreferenceEdit.putInt(LENGTH_KEY, passLength);
		}
		loginCachePreferenceEdit.commit();
	}
	
	public void saveAutoLogin(boolean savePassword, boolean autoLogin) {
		SharedPreferences loginCachePreference = mContext.getSharedPreferences(LOGIN_CACHE_FILE, Context.MODE_PRIVATE);
		Editor loginCachePreferenceEdit = loginCachePreference.edit();
		loginCachePreferenceEdit.putBoolean(SAVE_PASSOWRD_KEY, savePassword);
		loginCachePreferenceEdit.putBoolean(AUTO_LOGIN_KEY, autoLogin);
		loginCachePreferenceEdit.commit();
	}
	
	public void clearLoginInfo(){
		SharedPreferences loginCachePreference = mContext.getSharedPreferences(LOGIN_CACHE_FILE, Context.MODE_PRIVATE);
		Editor loginCachePreferenceEdit = loginCachePreference.edit();
		// An Editor applies clear() before every put of the same commit, whatever the call order,
		// so the id put back on the next line survives. getDevicetoken reads it from the stored
		// file, which still holds it at this point.
		loginCachePreferenceEdit.clear();
		// The push client id belongs to the device, not to the login: the next login sends it too.
		loginCachePreferenceEdit.putString(GETUI_TOKEN, getDevicetoken(mContext));
		loginCachePreferenceEdit.commit();
	}
	
	public boolean isSavePassword(){
		SharedPreferences loginCachePreference = mContext.getSharedPreferences(LOGIN_CACHE_FILE, Context.MODE_PRIVATE);
		return loginCachePreference.getBoolean(SAVE_PASSOWRD_KEY, false);
	}
	
	public boolean isAutoLogin(){
		SharedPreferences loginCachePreference = mContext.getSharedPreferences(LOGIN_CACHE_FILE, Context.MODE_PRIVATE);
		return loginCachePreference.getBoolean(AUTO_LOGIN_KEY, false);
	}
	
	public boolean isShowPayMessage(){
		SharedPreferences loginCachePreference = mContext.getSharedPreferences(LOGIN_CACHE_FILE, Context.MODE_PRIVATE);
		// Unlike the other flags, this one defaults to true, so the pay message shows until
		// setShowPayMessage(false) is stored.
		return loginCachePreference.getBoolean(SHOW_PAY_MESSAGE_KEY, true);
	}
	
	public void setShowPayMessage(boolean status) {
		SharedPreferences loginCachePreference = mContext.getSharedPreferences(LOGIN_CACHE_FILE, Context.MODE_PRIVATE);
		Editor loginCachePreferenceEdit = loginCachePreference.edit();
		loginCachePreferenceEdit.putBoolean(SHOW_PAY_MESSAGE_KEY, status);
		loginCachePreferenceEdit.commit();
	}
	
	
	public String getToken(){
		if (mContext == null) return null;
		SharedPreferences loginCachePreference = mContext.getSharedPreferences(LOGIN_CACHE_FILE, Context.MODE_PRIVATE);
		// Returns "" when no token has been saved.
		return loginCachePreference.getString(TOKEN_KEY, "");
	}

	public int getPassLength(){
		SharedPreferences loginCachePreference = mContext.getSharedPreferences(LOGIN_CACHE_FILE, Context.MODE_PRIVATE);
		return loginCachePreference.getInt(LENGTH_KEY, 0);
	}
	
	public MobileUser getMobileUser(){
		if (mContext == null) return null;
	
		SharedPreferences loginCachePreference = mContext.getSharedPreferences(LOGIN_CACHE_FILE,Context.MODE_PRIVATE);
		String mobileUser = loginCachePreference.getString(MOBILE_USER_KEY, "");
		return MobileUser.getInstanceFromJSON(mobileUser);
	}
	
	public String getPassword(){
		if (mContext == null) return null;
	
		SharedPreferences loginCachePreference = mContext.getSharedPreferences(LOGIN_CACHE_FILE,Context.MODE_PRIVATE);
		return loginCachePreference.getString(PASSWORD_KEY, "");
	}
	
	/**
	 * Static, so callers without an instance can read the push client id. Returns "" when none is
	 * stored.
	 */
	public static String getDevicetoken(Context ctx){
		SharedPreferences loginCachePreference = ctx.getSharedPreferences(LOGIN_CACHE_FILE,Context.MODE_PRIVATE);
		return loginCachePreference.getString(GETUI_TOKEN, "");
	}
	
	public void saveDefaultContact(Context ctx,String name,String number){
		SharedPreferences loginCachePreference = ctx.getSharedPreferences(LOGIN_CACHE_FILE,Context.MODE_PRIVATE);
		Editor loginCachePreferenceEdit = loginCachePreference.edit();
		loginCachePreferenceEdit.putString(CONTACT_NAME_KEY, name);
		loginCachePreferenceEdit.putString(CONTACT_PHONE_KEY, number);
		loginCachePreferenceEdit.commit();
	}
	
	public void saveFavouriteWorker(Context ctx,String workerIds){
		SharedPreferences loginCachePreference = ctx.getSharedPreferences(LOGIN_CACHE_FILE,Context.MODE_PRIVATE);
		Editor loginCachePreferenceEdit = loginCachePreference.edit();
		loginCachePreferenceEdit.putString(WORKER_IDS_KEY, workerIds);
		loginCachePreferenceEdit.commit();
	}
	public String getFavouriteWorker(Context ctx,String workerIds){
		SharedPreferences loginCachePreference = ctx.getSharedPreferences(LOGIN_CACHE_FILE,Context.MODE_PRIVATE);
		return loginCachePreference.getString(WORKER_IDS_KEY,"");
	}
	
	public void addFavouriteWorker(Context ctx,int workerId){
		SharedPreferences loginCachePreference = ctx.getSharedPreferences(LOGIN_CACHE_FILE,Context.MODE_PRIVATE);
		String oldString =loginCachePreference.getString(WORKER_IDS_KEY,"");
		Editor loginCachePreferenceEdit = loginCachePreference.edit();
		// Appends without checking for duplicates: adding 3 to "3-" stores "3-3-".
		loginCachePreferenceEdit.putString(WORKER_IDS_KEY, oldString+workerId+"-");
		loginCachePreferenceEdit.commit();
	}
	
	public void cancelFavouriteWorker(Context ctx,int workerId){
		SharedPreferences loginCachePreference = ctx.getSharedPreferences(LOGIN_CACHE_FILE,Context.MODE_PRIVATE);
		String oldString =loginCachePreference.getString(WORKER_IDS_KEY,"");
		String[] idString;
		if(!TextUtility.isEmpty(oldString)){
			// Splitting "3-17-3-" on '-' gives "3", "17", "3"; the trailing separator leaves no
			// empty last element.
			idString = oldString.split("-");
			String newString = "";
			if(idString!=null&&idString.length>0){
				for (int i=0;i<idString.length;i++){
					String id = idString[i];
					// Each token that parses and differs from workerId is appended again with its
					// '-', so every copy of the id goes: cancelling 3 from "3-17-3-" stores "17-".
					// A token that fails to parse is logged and left out of the new string.
					if(!TextUtility.isEmpty(id)){
						try{
							if(workerId!=Integer.valueOf(id)){
								newString = newString+id+"-";
							}
						}catch(Exception e){
							e.printStackTrace();
						}
					}
				}
			}
			// Reached only when the stored list is not blank; a blank list is never rewritten.
			Editor loginCachePreferenceEdit = loginCachePreference.edit();
			loginCachePreferenceEdit.putString(WORKER_IDS_KEY,newString);
			loginCachePreferenceEdit.commit();
		}
	}
	
	public boolean isCollectionWorker(Context ctx,int workerId){
		SharedPreferences loginCachePreference = ctx.getSharedPreferences(LOGIN_CACHE_FILE,Context.MODE_PRIVATE);
		String oldString =loginCachePreference.getString(WORKER_IDS_KEY,"");
		String[] idString;
		if(!TextUtility.isEmpty(oldString)){
			idString = oldString.split("-");
			if(idString!=null&&oldString.length()>0){
				for (int i=0;i<idString.length;i++){
					String id = idString[i];
					if(!TextUtility.isEmpty(id)){
						try{
							// Returns true on the first token equal to workerId; tokens that fail
							// to parse are logged and skipped.
							if(workerId==Integer.valueOf(id)){
								return true;
							}
						}catch(Exception e){
							e.printStackTrace();
						}
					}
				}
			}
		}
		return false;
	}
	
	public String getDefaultContactName(){
		SharedPreferences loginCachePreference = mContext.getSharedPreferences(LOGIN_CACHE_FILE,Context.MODE_PRIVATE);
		return loginCachePreference.getString(CONTACT_NAME_KEY,"");
	}
	
	public String getDefaultContactPhone(){
		SharedPreferences loginCachePreference = mContext.getSharedPreferences(LOGIN_CACHE_FILE,Context.MODE_PRIVATE);
		return loginCachePreference.getString(CONTACT_PHONE_KEY,"");
	}
}
