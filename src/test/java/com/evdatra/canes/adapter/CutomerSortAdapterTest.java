package com.evdatra.canes.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.evdatra.canes.R;
import com.evdatra.canes.TestBackend;
import com.evdatra.canes.activity.SelectWorkerActivity;
import com.evdatra.canes.model.MobileUser;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The worker picker's filter: typed text keeps the workers whose name or phone holds it, and a
 * tapped row returns the worker it shows in the filtered list.
 */
@RunWith(RobolectricTestRunner.class)
public class CutomerSortAdapterTest {

	private static MobileUser worker(int id, String name, String phone) {
		MobileUser user = new MobileUser();
		user.setId(id);
		user.setUserName(name);
		user.setTelphone(phone);
		return user;
	}

	/** The filter answers on its own thread. */
	private static void shows(final ListView list, final int rows) {
		TestBackend.waitUntil(rows + " rows", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getAdapter().getCount() == rows;
			}
		});
	}

	@Test
	public void filterByNameOrPhoneAndPickFromTheFilteredRows() {
		ArrayList<MobileUser> workers = new ArrayList<MobileUser>();
		workers.add(worker(11, "李师傅", "13700000011"));
		workers.add(worker(12, "赵师傅", "13700000012"));
		workers.add(worker(16, "郑阿姨", "13700000016"));
		Intent intent = new Intent().putExtra(SelectWorkerActivity.INTENT_WORKERS, workers);
		Activity screen = Robolectric.buildActivity(SelectWorkerActivity.class, intent).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.customer_info_listview);
		EditText search = (EditText) screen.findViewById(R.id.pick_customer_search_edittext);

		String[][] cases = { { "师傅", "2" }, { "016", "1" }, { "王", "0" }, { "", "3" }, { "赵", "1" } };
		for (String[] c : cases) {
			search.setText(c[0]);
			shows(list, Integer.parseInt(c[1]));
		}
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		MobileUser picked = (MobileUser) shadowOf(screen).getResultIntent()
				.getSerializableExtra(SelectWorkerActivity.RETURN_OBJECT);
		assertEquals(Integer.valueOf(12), picked.getId());
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
	}
}
