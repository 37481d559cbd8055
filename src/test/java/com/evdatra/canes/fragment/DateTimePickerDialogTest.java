package com.evdatra.canes.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.evdatra.canes.R;
import com.evdatra.canes.TestBackend;
import com.evdatra.canes.activity.SubmitOrderActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The order form's appointment picker: the picked date and time reach the form as
 * "yyyy-MM-dd HH:mm", and a time before now is refused with the previous choice kept.
 */
@RunWith(RobolectricTestRunner.class)
public class DateTimePickerDialogTest {

	/** Opens the picker from the form's date row, sets it and presses OK. */
	private static void pick(SubmitOrderActivity form, Calendar when) {
		form.findViewById(R.id.date_linearlayout).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((DatePicker) dialog.findViewById(R.id.datepicker)).updateDate(when.get(Calendar.YEAR),
				when.get(Calendar.MONTH), when.get(Calendar.DAY_OF_MONTH));
		TimePicker time = (TimePicker) dialog.findViewById(R.id.timepicker);
		time.setCurrentHour(when.get(Calendar.HOUR_OF_DAY));
		time.setCurrentMinute(when.get(Calendar.MINUTE));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void pickedTimeIsShownInTheOrderFormatAndAPastTimeIsRefused() {
		TestBackend.start();
		SubmitOrderActivity form = Robolectric.buildActivity(SubmitOrderActivity.class).setup().get();
		TextView date = (TextView) form.findViewById(R.id.date_textview);

		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		tomorrow.set(Calendar.HOUR_OF_DAY, 9);
		tomorrow.set(Calendar.MINUTE, 5);
		pick(form, tomorrow);
		String shown = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(tomorrow.getTime())
				+ " 09:05";
		assertEquals(shown, date.getText().toString());

		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DAY_OF_MONTH, -1);
		pick(form, yesterday);
		assertEquals(form.getString(R.string.oder_date_limit), ShadowToast.getTextOfLatestToast());
		assertEquals(shown, date.getText().toString());
	}
}
