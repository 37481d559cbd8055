package com.evdatra.canes.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.evdatra.canes.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * A dialog with a date picker and a 24-hour time picker (layout datetime), starting at the
 * current time. Its title follows the chosen value; OK reports it as "yyyy-MM-dd HH:mm".
 * Checking the value (for example against now) is the caller's job.
 */
public class DateTimePickerDialog implements DatePicker.OnDateChangedListener,
		TimePicker.OnTimeChangedListener {
	private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm";

	private final IDatePicked mDatePicked;
	private final Activity mActivity;
	private DatePicker mDatePicker;
	private TimePicker mTimePicker;
	private AlertDialog mDialog;

	public DateTimePickerDialog(IDatePicked datePicked, Activity activity) {
		mDatePicked = datePicked;
		mActivity = activity;
	}

	/** Shows the picker. The argument is not used; callers pass 0. */
	public void dateTimePicKDialog(int type) {
		View view = mActivity.getLayoutInflater().inflate(R.layout.datetime, null);
		mDatePicker = (DatePicker) view.findViewById(R.id.datepicker);
		mTimePicker = (TimePicker) view.findViewById(R.id.timepicker);

		Calendar now = Calendar.getInstance();
		mDatePicker.init(now.get(Calendar.YEAR), now.get(Calendar.MONTH),
				now.get(Calendar.DAY_OF_MONTH), this);
		mTimePicker.setIs24HourView(true);
		mTimePicker.setCurrentHour(now.get(Calendar.HOUR_OF_DAY));
		mTimePicker.setCurrentMinute(now.get(Calendar.MINUTE));
		mTimePicker.setOnTimeChangedListener(this);

		mDialog = new AlertDialog.Builder(mActivity)
				.setTitle(pickedDate())
				.setView(view)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mDatePicked.onDatePicked(pickedDate());
					}
				})
				.setNegativeButton(R.string.cancel, null)
				.show();
	}

	@Override
	public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		updateTitle();
	}

	@Override
	public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
		updateTitle();
	}

	private void updateTitle() {
		if (mDialog != null) {
			mDialog.setTitle(pickedDate());
		}
	}

	/** The pickers' value in "yyyy-MM-dd HH:mm". */
	private String pickedDate() {
		Calendar calendar = Calendar.getInstance();
		calendar.set(mDatePicker.getYear(), mDatePicker.getMonth(), mDatePicker.getDayOfMonth(),
				mTimePicker.getCurrentHour(), mTimePicker.getCurrentMinute(), 0);
		return new SimpleDateFormat(DATE_FORMAT, Locale.getDefault()).format(calendar.getTime());
	}

	public interface IDatePicked {
		void onDatePicked(String date);
	}
}
