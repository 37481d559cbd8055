/*
 * Builds a fixed list of seven CommonDataModel entries, each holding a title, a web address and a
 * background image address, and passes it with the fragment manager to the GlideTitlePageView in
 * the layout. A button bound through xUtils annotations shows a click count.
 */
package com.evdatra.canes.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.evdatra.canes.R;
import com.evdatra.canes.model.CommonDataModel;
import com.evdatra.canes.view.GlideTitlePageView;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends FragmentActivity {

	@ViewInject(R.id.testBtn)
	Button testBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// This must run after setContentView so that testBtn is found in the inflated layout and
		// btnClick is bound to its clicks.
		ViewUtils.inject(this);

		// XXX test code
		List<CommonDataModel> list = new ArrayList<CommonDataModel>();
		// Shared by every entry except the first, which has its own background image.
		final String bgURL = "http://e.hiphotos.baidu.com/image/w%3D310/sign=bbef1cf4db33c895a67e9e7ae1127397/8ad4b31c8701a18b331d792c9c2f07082938fedb.jpg";
		CommonDataModel cdm = new CommonDataModel();
		cdm.setTitle("baidu");
		cdm.setGotoWebURL("http://www.baidu.com");
		cdm.setBgUrl("http://d.hiphotos.baidu.com/image/w%3D310/sign=c80fdc5158afa40f3cc6c8dc9b65038c/060828381f30e9240366f7524e086e061c95f797.jpg");

		list.add(cdm);

		// Each entry is a new object; reusing the previous instance would make several list slots
		// point to the same model.
		cdm = new CommonDataModel();
		cdm.setTitle("163");
		cdm.setGotoWebURL("http://www.163.com");
		cdm.setBgUrl(bgURL);

		list.add(cdm);

		cdm = new CommonDataModel();
		cdm.setTitle("test");
		cdm.setGotoWebURL("http://fanyi.baidu.com/#en/zh/strip");
		cdm.setBgUrl(bgURL);

		list.add(cdm);

		cdm = new CommonDataModel();
		cdm.setTitle("开玩笑么？");
		cdm.setGotoWebURL("http://item.jd.com/140457.html");
		cdm.setBgUrl(bgURL);

		list.add(cdm);

		cdm = new CommonDataModel();
		cdm.setTitle("你这样何时么？");
		cdm.setGotoWebURL("http://www.taobao.com");
		cdm.setBgUrl(bgURL);

		list.add(cdm);

		cdm = new CommonDataModel();
		cdm.setTitle("12343333");
		cdm.setGotoWebURL("http://www.dangdang.com");
		cdm.setBgUrl(bgURL);

		list.add(cdm);

		cdm = new CommonDataModel();
		cdm.setTitle("哈哈好");
		cdm.setGotoWebURL("http://www.suning.com");
		cdm.setBgUrl(bgURL);

		list.add(cdm);

		// findViewById returns null if the layout lacks this id, and loadData would then throw a
		// NullPointerException.
		GlideTitlePageView gtp = (GlideTitlePageView) findViewById(R.id.detail_title_with_content);
		gtp.loadData(list, getSupportFragmentManager());

	}

	int i = 0;

	@OnClick(R.id.testBtn)
	public void btnClick(View v) {
		// The value is shown before it is incremented, so the first click displays "0" and the
		// second "1".
		testBtn.setText(i + "");
		i++;
	}

}
