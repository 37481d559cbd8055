/*
 * Robolectric tests that drive the account screens against the in-process backend and check both
 * the screens and the backend's stored state. They cover registering with an SMS code, each
 * register error in the order the screen checks them, logging in with the cached token, user and
 * collected workers, editing user info with a camera photo and a gallery avatar, and changing the
 * password. toastAfter ties a click to the toast it causes, and the Pictures provider lets a
 * gallery result point at a real file.
 */
package com.evdatra.canes.activity;

import static com.evdatra.canes.TestBackend.finishing;
import static com.evdatra.canes.TestBackend.main;
import static com.evdatra.canes.TestBackend.newPhone;
import static com.evdatra.canes.TestBackend.newUser;
import static com.evdatra.canes.TestBackend.open;
import static com.evdatra.canes.TestBackend.post;
import static com.evdatra.canes.TestBackend.text;
import static com.evdatra.canes.TestBackend.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdatra.canes.R;
import com.evdatra.canes.TestBackend;
import com.evdatra.canes.model.MobileUser;
import com.evdatra.canes.util.LoginCacheUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import kankan.wheel.widget.WheelView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import com.google.gson.JsonObject;

/**
 * The account jobs through their screens: register, log in, user info with the avatar upload, and
 * the password change.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
	/** Clicks the view and returns the next toast's text. */
	private static String toastAfter(Activity screen, int id) {
		// Counting toasts before the click means an earlier toast with the same text cannot
		// satisfy the wait; the wait ends once any new toast appears, and the latest one's text is
		// returned.
		final int shown = ShadowToast.shownToastCount();
		screen.findViewById(id).performClick();
		TestBackend.waitUntil("toast", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowToast.shownToastCount() > shown;
			}
		});
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * The user LoginCacheUtil has cached, read fresh on each call so later changes are seen.
	 */
	private static MobileUser cachedUser() {
		return new LoginCacheUtil(RuntimeEnvironment.getApplication()).getMobileUser();
	}

	@Test
	public void registerWithAnSmsCodeLogsTheNewUserIn() {
		// Tab 3 is the personal centre; its user-info row opens LoginActivity here, with nobody
		// logged in.
		ActivityController<FirstFrameActivity> main = main(3);
		main.get().findViewById(R.id.go_user_info).performClick();
		LoginActivity login = open(main.get(), LoginActivity.class);
		login.findViewById(R.id.register_btn).performClick();
		// The register button closes the login screen as it starts RegisterActivity.
		assertTrue(login.isFinishing());
		final RegisterActivity reg = open(login, RegisterActivity.class);
		reg.findViewById(R.id.register_protocol).performClick();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		String phone = newPhone();
		type(reg, R.id.reg_telPhone, phone);
		assertEquals("验证码已发送，请收到后提交注册", toastAfter(reg, R.id.get_verify_code_button));
		final TextView codeButton = (TextView) reg.findViewById(R.id.get_verify_code_button);
		// Once a code is sent, the button is disabled while it counts down.
		assertFalse(codeButton.isEnabled());
		TestBackend.waitUntil("countdown", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return codeButton.getText().toString().startsWith("请等待");
			}
		});
		// Sixty seconds of looper time run the countdown out, re-enabling the button with its
		// original label.
		ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
		assertTrue(codeButton.isEnabled());
		assertEquals(reg.getString(R.string.get_verify_code), codeButton.getText().toString());

		// The backend keeps the last SMS code sent to each phone, so the test types the real one.
		type(reg, R.id.reg_verfy_code, TestBackend.start().state().lastSmsCode(phone));
		type(reg, R.id.reg_userName, "小王");
		type(reg, R.id.reg_password, "abc123");
		type(reg, R.id.reg_confirm_password, "abc123");
		// Matching password entries show the confirm marker.
		assertTrue(reg.findViewById(R.id.confirm_password_img).isShown());
		type(reg, R.id.reg_invitation_code, "ZS8001");
		((CheckBox) reg.findViewById(R.id.check)).setChecked(true);
		assertEquals(reg.getString(R.string.register_success), toastAfter(reg, R.id.register_btn));
		// A successful registration logs in by itself and closes the screen.
		TestBackend.waitUntil("auto login", finishing(reg));
		assertEquals("小王", cachedUser().getUserName());
		assertEquals(phone, cachedUser().getTelphone());
		JsonObject stored = TestBackend.start().state().findUser(phone);
		// The invitation code links the new user to inviter id 1 in the backend's stored user.
		assertEquals(1, stored.get("inviterId").getAsInt());
	}

	@Test
	public void registerErrorsStopTheChainWithTheirReason() throws Exception {
		TestBackend.start();
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		// A five-digit number fails the phone check.
		type(reg, R.id.reg_telPhone, "12345");
		assertEquals("请输入正确的手机号", toastAfter(reg, R.id.get_verify_code_button));
		// newUser registers a phone through the backend, so this one is reported taken and the
		// code button stays enabled.
		String taken = newUser();
		type(reg, R.id.reg_telPhone, taken);
		assertEquals("该手机号已注册", toastAfter(reg, R.id.get_verify_code_button));
		assertTrue(reg.findViewById(R.id.get_verify_code_button).isEnabled());

		String phone = newPhone();
		type(reg, R.id.reg_telPhone, phone);
		toastAfter(reg, R.id.get_verify_code_button);
		String code = TestBackend.start().state().lastSmsCode(phone);
		// Chooses a wrong code that surely differs from the real one.
		type(reg, R.id.reg_verfy_code, code.equals("000000") ? "111111" : "000000");
		type(reg, R.id.reg_userName, "u" + phone);
		type(reg, R.id.reg_password, "123456");
		type(reg, R.id.reg_confirm_password, "1234567");
		// Errors come in a fixed order: the unchecked agreement first, then the mismatched
		// confirmation, then the backend's verdicts on the code, the invitation code and the user
		// name.
		assertEquals(reg.getString(R.string.register_is_check), toastAfter(reg, R.id.register_btn));
		((CheckBox) reg.findViewById(R.id.check)).setChecked(true);
		assertEquals(reg.getString(R.string.register_confirm_password_error), toastAfter(reg, R.id.register_btn));
		type(reg, R.id.reg_confirm_password, "123456");
		assertEquals("验证码错误", toastAfter(reg, R.id.register_btn));
		type(reg, R.id.reg_verfy_code, code);
		type(reg, R.id.reg_invitation_code, "NOSUCH");
		assertEquals("邀请码无效", toastAfter(reg, R.id.register_btn));
		type(reg, R.id.reg_invitation_code, "");
		// A user name the backend already holds.
		type(reg, R.id.reg_userName, "zhangsan");
		assertEquals("用户名已存在", toastAfter(reg, R.id.register_btn));
		assertFalse(reg.isFinishing());
		// None of the refused attempts stored a user for this phone.
		assertEquals(null, TestBackend.start().state().findUser(phone));
		// The same code serves the retry.
		type(reg, R.id.reg_userName, "u" + phone);
		reg.findViewById(R.id.register_btn).performClick();
		TestBackend.waitUntil("registered", finishing(reg));
		assertEquals(phone, cachedUser().getTelphone());
	}

	@Test
	public void logInFromThePersonalCentreCachesTokenUserAndCollectedWorkers() throws Exception {
		String phone = newUser();
		// The stored user's id lets the collection be saved directly through the API before
		// logging in.
		int id = TestBackend.start().state().findUser(phone).get("id").getAsInt();
		post("api_collection_save", new JSONObject().put("uid", id).put("mwid", 11).toString());
		ActivityController<FirstFrameActivity> main = main(3);
		// The coupon row, tapped while logged out, opens LoginActivity too.
		main.get().findViewById(R.id.my_coupon).performClick();
		LoginActivity login = open(main.get(), LoginActivity.class);
		type(login, R.id.login_telPhone, phone);
		type(login, R.id.login_password, "654321");
		assertEquals("用户名或密码错误", toastAfter(login, R.id.login_btn));
		assertFalse(login.isFinishing());
		type(login, R.id.login_password, "123456");
		login.findViewById(R.id.login_btn).performClick();
		TestBackend.waitUntil("login", finishing(login));
		LoginCacheUtil cache = new LoginCacheUtil(RuntimeEnvironment.getApplication());
		assertEquals(id, cachedUser().getId().intValue());
		// After login the cache holds a token, an empty password and the collected workers: 11 was
		// saved above, 12 never was.
		assertFalse(cache.getToken().isEmpty());
		assertEquals("", cache.getPassword());
		assertTrue(cache.isCollectionWorker(login, 11));
		assertFalse(cache.isCollectionWorker(login, 12));
		// Pausing and resuming the main screen makes the tab show the logged-in user's name.
		main.pause().resume();
		assertEquals("u" + phone, text(main.get(), R.id.show_name));
	}

	/** Answers any Uri with one row whose MediaStore DATA column is the path in the Uri's query. */
	public static class Pictures extends ContentProvider {
		/**
		 * Returning true marks the provider as loaded.
		 */
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			// The path query parameter becomes the DATA value, so resolving the gallery Uri built
			// below yields the temp file's path.
			c.addRow(new Object[] { uri.getQueryParameter("path") });
			return c;
		}

		// Nothing else is asked of it.
		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String where, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String where, String[] args) {
			return 0;
		}
	}

	/**
	 * Samples the centre pixel of a bitmap drawable, (20, 20) for the 40 by 40 test picture; it
	 * returns 0 when there is no bitmap, which never equals the opaque test colour.
	 */
	private static int colourOf(ImageView view) {
		Bitmap b = view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap() : null;
		return b == null ? 0 : b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
	}

	@Test
	public void userInfoSavesNameAndAddressAndUploadsThePickedAvatar() throws Exception {
		final String phone = newUser();
		TestBackend.login(phone, "123456");
		final ActivityController<FirstFrameActivity> main = main(3);
		main.get().findViewById(R.id.go_user_info).performClick();
		final UserinfoActivity info = open(main.get(), UserinfoActivity.class);
		assertEquals("u" + phone, text(info, R.id.username));
		assertEquals(phone, text(info, R.id.userphone));

		final int colour = Color.rgb(18, 171, 52);
		Bitmap picture = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		picture.eraseColor(colour);
		// The picture is written as a PNG file so the gallery path can name a real image.
		File file = File.createTempFile("avatar", ".png");
		FileOutputStream out = new FileOutputStream(file);
		picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// Registers Pictures under the authority that the gallery Uri below uses.
		Robolectric.setupContentProvider(Pictures.class, "test.pictures");
		ImageView avatar = (ImageView) info.findViewById(R.id.roundImage_network);
		// A photo the media store could not keep is shown, and the gallery's pick is what uploads.
		info.findViewById(R.id.user_head).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_take_photo).performClick();
		Intent camera = shadowOf(info).getNextStartedActivityForResult().intent;
		// The camera result carries the bitmap in the data extra, and it is shown at once.
		shadowOf(info).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", picture));
		assertEquals(colour, colourOf(avatar));
		info.findViewById(R.id.user_head).performClick();
		Dialog pick = ShadowDialog.getLatestDialog();
		pick.findViewById(R.id.btn_pick_photo).performClick();
		Intent gallery = shadowOf(info).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		// The file path is Uri-encoded into the query that Pictures reads back.
		Uri uri = Uri.parse("content://test.pictures/1?path=" + Uri.encode(file.getPath()));
		shadowOf(info).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(uri));
		// The gallery pick shows the same colour, read back from the file.
		assertEquals(colour, colourOf(avatar));

		type(info, R.id.username, "新名字");
		info.findViewById(R.id.user_per).performClick();
		final Dialog city = ShadowDialog.getLatestDialog();
		TestBackend.waitUntil("areas", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Once the areas arrive the picker turns to the middle province.
				return ((WheelView) city.findViewById(R.id.province)).getCurrentItem() > 0;
			}
		});
		// Submitting fills the address field from the wheels' current choice.
		city.findViewById(R.id.submit_button).performClick();
		String address = text(info, R.id.userpermanent);
		assertFalse(address.isEmpty());
		assertEquals("保存成功", toastAfter(info, R.id.saveuser_btn));
		// The avatar upload finishes after the save toast, so the test waits for the cached icon
		// to hold an uploaded path.
		TestBackend.waitUntil("upload", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return cachedUser().getIcon() != null && cachedUser().getIcon().contains("upload/");
			}
		});
		JsonObject stored = TestBackend.start().state().findUser(phone);
		assertEquals("新名字", stored.get("userName").getAsString());
		assertEquals(address, stored.get("address").getAsString());
		// The cached icon may carry a prefix before the stored path, hence endsWith.
		assertTrue(cachedUser().getIcon().endsWith(stored.get("icon").getAsString()));
		assertEquals("新名字", cachedUser().getUserName());
		// The save keeps the token cached.
		assertFalse(new LoginCacheUtil(info).getToken().isEmpty());

		info.finish();
		// Pausing and resuming refreshes the personal centre; the avatar loads asynchronously, so
		// its colour is waited for.
		main.pause().resume();
		assertEquals("新名字", text(main.get(), R.id.show_name));
		TestBackend.waitUntil("avatar", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return colourOf((ImageView) main.get().findViewById(R.id.show_head_photo)) == colour;
			}
		});
	}

	@Test
	public void changePasswordChecksTheOldOneAndTheNewOneLogsIn() throws Exception {
		String phone = newUser();
		TestBackend.login(phone, "123456");
		FirstFrameActivity main = main(3).get();
		main.findViewById(R.id.go_user_info).performClick();
		UserinfoActivity info = open(main, UserinfoActivity.class);
		info.findViewById(R.id.user_cp).performClick();
		RegpwdActivity pwd = open(info, RegpwdActivity.class);
		// A five-character old password fails the length check before any request.
		type(pwd, R.id.regpwd_oldpwd, "12345");
		assertEquals(pwd.getString(R.string.reg_no_oldpwdlen), toastAfter(pwd, R.id.regpwd_btn));
		type(pwd, R.id.regpwd_oldpwd, "999999");
		type(pwd, R.id.regpwd_newpwd, "654321");
		type(pwd, R.id.regpwd_againpwd, "654322");
		assertEquals(pwd.getString(R.string.reg_no_Inconsistent), toastAfter(pwd, R.id.regpwd_btn));
		type(pwd, R.id.regpwd_againpwd, "654321");
		// Only the backend can tell that the old password is wrong; the screen stays open.
		assertEquals("原密码错误", toastAfter(pwd, R.id.regpwd_btn));
		assertFalse(pwd.isFinishing());
		type(pwd, R.id.regpwd_oldpwd, "123456");
		assertEquals("密码修改成功", toastAfter(pwd, R.id.regpwd_btn));
		assertTrue(pwd.isFinishing());

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.login_telPhone, phone);
		type(login, R.id.login_password, "123456");
		// The old password no longer logs in, while the new one does.
		assertEquals("用户名或密码错误", toastAfter(login, R.id.login_btn));
		TestBackend.login(phone, "654321");
	}
}
