// Stand-in for the app's backend server, which can't be had: accounts (SMS code, invitation code,
// register, login, password, profile, avatar upload, push device token).
package backend;

import static backend.BackendState.fail;
import static backend.BackendState.i;
import static backend.BackendState.log;
import static backend.BackendState.ok;
import static backend.BackendState.s;

import java.security.SecureRandom;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.function.Function;
import java.util.regex.Pattern;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class AccountApi {
	/** The app's own mobile number rule (TextUtility.isMobilePhone). */
	private static final Pattern MOBILE = Pattern.compile("^1[3578]\\d{9}$");
	private final BackendState st;
	private final Random random = new SecureRandom();

	AccountApi(BackendState st) {
		this.st = st;
	}

	void register(Map<String, Function<Params, JsonElement>> r) {
		r.put("api_dxton_get_validate_code", this::sendCode);
		r.put("api_dxton_verify", this::verifyCode);
		r.put("interface_invitationCode_iswork", this::checkInvitation);
		r.put("interface_user_regist", this::registerUser);
		r.put("interface_user_login", this::login);
		r.put("api_user_regpwd", this::changePassword);
		r.put("api_user_save", this::saveProfile);
		r.put("api_file_upload", this::upload);
		r.put("interface_user_devicetoken", this::deviceToken);
	}

	/** The SMS gateway gets a fresh code for the phone (read back with lastSmsCode). */
	private JsonElement sendCode(Params p) {
		String phone = p.str("phoneNum");
		if (!MOBILE.matcher(phone).matches()) {
			throw fail(400, "手机号格式不正确");
		}
		if (st.findUser(phone) != null) {
			throw fail(400, "该手机号已注册");
		}
		String code = String.format("%06d", random.nextInt(1000000));
		st.smsCodes.put(phone, code);
		log("SMS to " + phone + ": 验证码 " + code);
		return ok("验证码已发送");
	}

	private JsonElement verifyCode(Params p) {
		String phone = p.str("phoneNum");
		String code = st.smsCodes.get(phone);
		if (code == null || !code.equals(p.str("validateCode"))) {
			throw fail(400, "验证码错误");
		}
		// The code stays valid until the phone is registered, so a refused registration can be retried.
		st.verifiedPhones.add(phone);
		return ok("验证成功");
	}

	private JsonObject inviter(String code) {
		for (JsonObject u : st.users) {
			if (!code.isEmpty() && code.equals(s(u, "myInvitation"))) {
				return u;
			}
		}
		return null;
	}

	private JsonElement checkInvitation(Params p) {
		if (inviter(p.str("invitationCode")) == null) {
			throw fail(400, "邀请码无效");
		}
		return ok("邀请码有效");
	}

	/** Needs a phone verified by SMS code; an invitation code earns the newcomer a coupon. */
	private JsonElement registerUser(Params p) {
		String phone = p.str("telphone");
		String name = p.str("loginName");
		if (!st.verifiedPhones.contains(phone)) {
			throw fail(400, "请先验证手机号");
		}
		if (st.findUser(phone) != null) {
			throw fail(400, "该手机号已注册");
		}
		if (name.isEmpty() || st.findUser(name) != null) {
			throw fail(400, name.isEmpty() ? "请输入用户名" : "用户名已存在");
		}
		if (p.str("pwd").isEmpty()) {
			throw fail(400, "请输入密码");
		}
		JsonObject inviter = inviter(p.str("invitationCode"));
		if (p.has("invitationCode") && inviter == null) {
			throw fail(400, "邀请码无效");
		}
		int id = st.nextId();
		JsonObject u = new JsonObject();
		u.addProperty("id", id);
		u.addProperty("userName", name);
		u.addProperty("loginName", name);
		u.addProperty("telphone", phone);
		u.addProperty("phoneNum", phone);
		u.addProperty("password", p.str("pwd"));
		u.addProperty("address", "");
		u.addProperty("icon", "");
		u.addProperty("myInvitation", "YQ" + id);
		u.addProperty("ssid", "ss" + id);
		u.addProperty("workerType", -1);
		st.users.add(u);
		st.smsCodes.remove(phone);
		st.verifiedPhones.remove(phone);
		log("user " + id + " registered: " + phone + " / " + name);
		if (inviter != null) {
			u.addProperty("inviterId", i(inviter, "id"));
			JsonObject c = st.settings.getAsJsonObject("inviteCoupon");
			st.grantCoupon(id, BackendState.d(c, "discount"), BackendState.d(c, "useMinFee"), i(c, "skillId"), i(c, "days"));
		}
		st.addMessage(id, "欢迎", "欢迎注册，您的邀请码是" + s(u, "myInvitation") + "。");
		return ok("注册成功");
	}

	/** By phone or login name; the reply carries a new token, the user and the collected workers. */
	private JsonElement login(Params p) {
		JsonObject u = st.findUser(p.str("loginName"));
		if (u == null || s(u, "password").isEmpty() || !s(u, "password").equals(p.str("password"))) {
			throw fail(400, "用户名或密码错误");
		}
		String token = UUID.randomUUID().toString().replace("-", "");
		st.tokens.put(token, i(u, "id"));
		if (p.has("devicetoken")) {
			u.addProperty("devicetoken", p.str("devicetoken"));
		}
		JsonArray lst = new JsonArray();
		for (int mwid : st.collected(i(u, "id"))) {
			JsonObject row = new JsonObject();
			row.addProperty("mwid", String.valueOf(mwid));
			lst.add(row);
		}
		JsonObject favorites = new JsonObject();
		favorites.add("lst", lst);
		JsonObject r = ok("登录成功");
		r.addProperty("token", token);
		r.add("user", st.userView(u));
		r.add("favorite_worker", favorites);
		log("user " + i(u, "id") + " logged in");
		return r;
	}

	private JsonElement changePassword(Params p) {
		JsonObject u = st.caller(p);
		if (!s(u, "password").equals(p.str("oldpwd"))) {
			throw fail(400, "原密码错误");
		}
		String pwd = p.str("newpwd");
		if (pwd.length() < 6 || pwd.length() > 16) {
			throw fail(400, "新密码长度应为6-16位");
		}
		u.addProperty("password", pwd);
		return ok("密码修改成功");
	}

	private JsonElement saveProfile(Params p) {
		JsonObject u = st.caller(p);
		if (!p.has("username")) {
			throw fail(400, "请输入用户名");
		}
		u.addProperty("userName", p.str("username"));
		u.addProperty("address", p.str("address"));
		return ok("保存成功");
	}

	/** Multipart: part "json" names the user, part "uploadFile" is the picture, served under /pic/. */
	private JsonElement upload(Params p) {
		byte[] bytes = p.files.get("uploadFile");
		if (bytes == null || bytes.length == 0) {
			throw fail(400, "没有上传文件");
		}
		JsonObject u = st.caller(p);
		String path = "upload/" + i(u, "id") + "-" + st.nextId() + ".png";
		st.uploads.put(path, bytes);
		u.addProperty("icon", path);
		log("user " + i(u, "id") + " uploaded " + path + " (" + bytes.length + " bytes)");
		JsonObject r = ok("上传成功");
		r.addProperty("path", path);
		return r;
	}

	/** The push service's client id, kept on the user when one is named. */
	private JsonElement deviceToken(Params p) {
		if (p.has("userid")) {
			st.caller(p).addProperty("devicetoken", p.str("devicetoken"));
		}
		log("device token " + p.str("devicetoken") + " for user " + p.str("userid") + " (" + p.str("deviceType") + "/"
				+ p.str("clientType") + ")");
		return ok("设备已登记");
	}
}
