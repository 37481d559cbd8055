/*
 * Builds ready-to-send Android intents for other apps: picking or capturing images, dialing, web
 * search and pages, maps, contacts, sound recording, mail, SMS, package install or removal, audio
 * playback and launching a named component. Each static method only constructs and returns an
 * Intent. Starting it, and holding any permission it needs, is left to the caller. The methods
 * share no state and can be called in any order.
 */
package com.evdatra.canes.util;

import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.Media;

/**
 * 用于启动第三方应用
 */
public class IntentUtility {
	public static Intent invokeGallery() {
		Intent picker = new Intent(Intent.ACTION_GET_CONTENT);
		picker.addCategory(Intent.CATEGORY_OPENABLE);
		picker.setType("image/*");
		picker.putExtra("return-data",true);
		return picker;
	}
	
	public static Intent invokeCamera() {
		return new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	}
	
	public static Intent invokeCallDialog(String phoneNum) {
		Uri uri = Uri.parse("tel:" + phoneNum); 
		return new Intent(Intent.ACTION_DIAL, uri);
	}
	
	public static Intent invokeCall(String phoneNum) {
		Uri uri = Uri.parse("tel:" + phoneNum); 
		// ACTION_CALL places the call without the user confirming, unlike the ACTION_DIAL of
		// invokeCallDialog, and needs the CALL_PHONE permission.
		return new Intent(Intent.ACTION_CALL, uri);
	}
	
	public static Intent invokeGoogleSearch(String search) {
		Intent intent = new Intent(Intent.ACTION_WEB_SEARCH); 
		intent.putExtra(SearchManager.QUERY, search);
		return intent;
	}
	
	public static Intent invokeWeb(String url) {
		Uri uri = Uri.parse(url); 
		return new Intent(Intent.ACTION_VIEW, uri);
	}
	
	public static Intent invokeGoogleMap(String coordinate) {
		// The coordinate is appended to "geo:" as given, so it must already be in the "lat,lng"
		// form of a geo URI.
		Uri uri = Uri.parse("geo:" + coordinate); 
		return new Intent(Intent.ACTION_VIEW, uri);
	}
	
	public static Intent invokeAddContact(String name, String phoneNum, String email) {
		Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT); 
		intent.setType("vnd.android.cursor.item/person"); 
		intent.putExtra("name", name);
		intent.putExtra("phone", phoneNum);
		intent.putExtra("phone_type", 2);
		intent.putExtra("email", email);
		intent.putExtra("email_type", 2); 
		return intent;
	}
	
	public static Intent invokeOtherApp(String pkg, String cls) {
		Intent intent = new Intent();
		// An explicit component sends the intent only to class cls in package pkg; startActivity
		// throws ActivityNotFoundException if that app is not installed.
		ComponentName cn = new ComponentName(pkg, cls);
		intent.setComponent(cn);
		intent.setAction(Intent.ACTION_MAIN);
		return intent;
	}
	
	public static Intent invokeContactList() {
		Uri uri = Uri.parse("content://contacts/people"); 
		return new Intent(Intent.ACTION_PICK, uri);
	}
	
	public static Intent invokeRecordSound() {
		return new Intent(Media.RECORD_SOUND_ACTION);
	}
	
	public static Intent invokeMailTo(String emadr) {
		Uri uri = Uri.parse("mailto:" + emadr);   
		return new Intent(Intent.ACTION_SENDTO, uri);
	}
	
	public static Intent invokeAddPackage(String packageName) {
		Uri uri = Uri.fromParts("package", packageName, null); 
		return new Intent(Intent.ACTION_INSTALL_PACKAGE, uri);
	}
	
	public static Intent invokeDeletePackage(String packageName) {
		Uri uri = Uri.fromParts("package", packageName, null); 
		return new Intent(Intent.ACTION_DELETE, uri);
	}
	
	public static Intent invokeMediaFile(String path) {
		Intent intent = new Intent(Intent.ACTION_VIEW); 
		Uri uri = Uri.parse("file://" + path);
		intent.setDataAndType(uri, "audio/mp3");	
		return intent;
	}
	
	public static Intent invokeSendSMS(String sendNum, String smsBody) {
		// "smsto:" names the recipient, and the "sms_body" extra fills in the message text.
		Uri uri = Uri.parse("smsto:" + sendNum);
		Intent intent = new Intent(Intent.ACTION_SENDTO, uri); 
		intent.putExtra("sms_body", smsBody); 		
		return intent;
	}
	
	public static Intent invokeSendMMS(String sendNum, String text, String media) {
		Uri.parse("mmsto:" + sendNum);
		return null;
	}
}
