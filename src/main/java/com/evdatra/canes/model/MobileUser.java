package com.evdatra.canes.model;

import com.google.gson.Gson;
import com.evdatra.canes.util.Constants;
import com.evdatra.canes.util.TextUtility;

import java.io.Serializable;
import java.util.List;

/**
 * A user of the app: the logged-in customer or a worker from the server's lists. Gson maps JSON
 * keys to these field names, so the keys must match exactly ("telphone", "skillList", ...).
 */
public class MobileUser implements Serializable {

	private static final long serialVersionUID = 2985542356210457351L;

	private Integer id;
	/** Worker id in the collected-worker list. */
	private Integer mwid;
	private String userName;
	private String telphone;
	private String gender;
	private int age;
	private String address;
	/** Relative path under Constants.PIC_URL, or a full URL. */
	private String icon;
	/** A WorkerType value: -1 customer, 0 labourer, 1 manager, 2 designer, 3 supervision. */
	private Integer workerType;
	private int skillId;
	private String skillName;
	private String levelId;
	private String levelName;
	private Double price;
	private Float point;
	private Double distance;
	/** Permanent location. */
	private Double lat;
	private Double lng;
	/** Current location. */
	private Double currentLat;
	private Double currentLng;
	/** The worker's personal page. */
	private String detailUrl;
	/** The user's own invitation code. */
	private String myInvitation;
	private String ssid;
	/** The worker's skills, from the "skillList" array (lower-case keys skillname/levelname). */
	private List<DetailWorkerSkill> skillList;

	public MobileUser() {
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getMwid() {
		return mwid;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getTelphone() {
		return telphone;
	}

	public void setTelphone(String telphone) {
		this.telphone = telphone;
	}

	public String getGender() {
		return gender;
	}

	public int getAge() {
		return age;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	/**
	 * The icon as a loadable URL: a relative path (as the server and the upload reply give it),
	 * "" too, gets Constants.PIC_URL in front; a full URL or null is returned as is.
	 */
	public String getIcon() {
		if (icon == null || icon.startsWith("http")) {
			return icon;
		}
		return Constants.PIC_URL + icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public Integer getWorkerType() {
		return workerType;
	}

	public int getSkillId() {
		return skillId;
	}

	public void setSkillId(int skillId) {
		this.skillId = skillId;
	}

	public String getSkillName() {
		return skillName;
	}

	public void setSkillName(String skillName) {
		this.skillName = skillName;
	}

	public String getLevelId() {
		return levelId;
	}

	public void setLevelId(String levelId) {
		this.levelId = levelId;
	}

	public String getLevelName() {
		return levelName;
	}

	public void setLevelName(String levelName) {
		this.levelName = levelName;
	}

	public Double getPrice() {
		return price;
	}

	public void setPrice(Double price) {
		this.price = price;
	}

	public Float getPoint() {
		return point;
	}

	public Double getDistance() {
		return distance;
	}

	public Double getLat() {
		return lat;
	}

	public Double getLng() {
		return lng;
	}

	public Double getCurrentLat() {
		return currentLat;
	}

	public Double getCurrentLng() {
		return currentLng;
	}

	public String getDetailUrl() {
		return detailUrl;
	}

	public String getMyInvitation() {
		return myInvitation;
	}

	public String getSsid() {
		return ssid;
	}

	public List<DetailWorkerSkill> getmDetailWorkerSkills() {
		return skillList;
	}

	/**
	 * Returns null for empty input; otherwise Gson fills the fields whose names appear as keys,
	 * including the "skillList" array.
	 */
	public static MobileUser getInstanceFromJSON(String jb) {
		if (TextUtility.isEmpty(jb)) {
			return null;
		}
		Gson gson = new Gson();
		return gson.fromJson(jb, MobileUser.class);
	}

	/**
	 * The same keys that getInstanceFromJSON reads back; the icon is kept as stored.
	 */
	public String toJSONString() {
		Gson gson = new Gson();
		return gson.toJson(this);
	}
}
