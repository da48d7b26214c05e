/*
 * Shows a two-button dialog that lets the user step a year, month and day up or down with six
 * arrow buttons, and hands the chosen date back through getCalendar. The factories put the title,
 * optional button labels and a Calendar in the arguments, and onCreate restores them. onCreateView
 * seeds the year, month and day fields from that Calendar. Each click changes one field, clamps or
 * wraps the day against the month's real length from getActualMaximumDay, and ends in refreshDate,
 * which writes the fields into the Calendar and the three TextViews.
 */
package com.obbenex.smartrobot.dialog;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbenex.smartrobot.R;
import com.obbenex.smartrobot.utils.ScaleHelper;

import java.util.Calendar;

public class NFDialogDatePicker extends NFDialogTwoButtonFragment {
	private static final String LOG_TAG = NFDialogDatePicker.class.getSimpleName();

	/**
	 * Shared, mutable Calendar that the factories create or receive, the click handlers update and
	 * getCalendar hands out; only year, month and day are ever set, so its time of day stays as it
	 * was.
	 */
	private Calendar calendar;
	TextView yearOfDate, monthOfDate, dayOfDate;
	Button yearButtonUp, yearButtonDown, monthButtonUp, monthButtonDown,
			dayButtonUp, dayButtonDown;

	/**
	 * Working copy of the date; month is zero-based as in Calendar, so 0 is January, 1 is February
	 * and 11 is December, and the display adds one.
	 */
	int year, month, day;

	/**
	 * Without a Calendar argument the picker starts from Calendar.getInstance(), the current date
	 * and time; this overload and the next return the base type, so callers cast to reach
	 * getCalendar.
	 */
	public static NFDialogTwoButtonFragment newInstance(String title) {
		NFDialogDatePicker dialog = new NFDialogDatePicker();
		Bundle args = new Bundle();
		args.putString("title", title);
		dialog.setArguments(args);
		dialog.changedButtonText = false;
		dialog.calendar = Calendar.getInstance();
		args.putSerializable("calendar", dialog.calendar);
		return dialog;
	}

	public static NFDialogTwoButtonFragment newInstance(String title,
			String leftButtonStr, String rightButtonStr) {
		NFDialogDatePicker dialog = new NFDialogDatePicker();
		Bundle args = new Bundle();
		args.putString("title", title);
		args.putString("leftButtonText", leftButtonStr);
		args.putString("rightButtonText", rightButtonStr);
		dialog.setArguments(args);
		dialog.changedButtonText = true;
		dialog.calendar = Calendar.getInstance();
		args.putSerializable("calendar", dialog.calendar);
		return dialog;
	}

	/**
	 * The given Calendar is the very object the picker edits, so the caller's reference sees every
	 * change.
	 */
	public static NFDialogDatePicker newInstance(String title, Calendar calendar) {
		NFDialogDatePicker dialog = new NFDialogDatePicker();
		Bundle args = new Bundle();
		args.putString("title", title);
		dialog.setArguments(args);
		dialog.changedButtonText = false;
		dialog.calendar = calendar;
		args.putSerializable("calendar", calendar);
		return dialog;
	}

	public static NFDialogDatePicker newInstance(String title,
			String leftButtonStr, String rightButtonStr, Calendar calendar) {
		NFDialogDatePicker dialog = new NFDialogDatePicker();
		Bundle args = new Bundle();
		args.putString("title", title);
		args.putString("leftButtonText", leftButtonStr);
		args.putString("rightButtonText", rightButtonStr);
		dialog.setArguments(args);
		dialog.changedButtonText = true;
		dialog.calendar = calendar;
		args.putSerializable("calendar", calendar);
		return dialog;
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		title = getArguments().getString("title");
		// The calendar in the arguments is the factory's instance until the system re-creates
		// the dialog, and then the copy saved with it. super.onCreate set changedButtonText from
		// the arguments.
		calendar = (Calendar) getArguments().getSerializable("calendar");
		if (changedButtonText) {
			leftButtonText = getArguments().getString("leftButtonText");
			rightButtonText = getArguments().getString("rightButtonText");
		} else {
			leftButtonText = getString(R.string.cancel);
			rightButtonText = getString(R.string.confirm);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		Log.d(LOG_TAG, "onCreateView is called");

		LinearLayout dialogLayout = (LinearLayout) v
				.findViewById(R.id.NFDialogFragmentLayout);
		View contentsView = inflater.inflate(R.layout.date_picker_dialog_contents,
				container, false);
		dialogLayout.addView(contentsView, 1, new ViewGroup.LayoutParams(
				ScaleHelper.convertDpToPixels(292, getResources()), ScaleHelper.convertDpToPixels(124, getResources())));

		yearOfDate = (TextView) dialogLayout.findViewById(R.id.yearOfDate);
		monthOfDate = (TextView) dialogLayout.findViewById(R.id.monthOfDate);
		dayOfDate = (TextView) dialogLayout.findViewById(R.id.dayOfDate);
		yearButtonUp = (Button) dialogLayout
				.findViewById(R.id.pickerYearButtonUp);
		yearButtonDown = (Button) dialogLayout
				.findViewById(R.id.pickerYearButtonDown);
		monthButtonUp = (Button) dialogLayout
				.findViewById(R.id.pickerMonthButtonUp);
		monthButtonDown = (Button) dialogLayout
				.findViewById(R.id.pickerMonthButtonDown);
		dayButtonUp = (Button) dialogLayout
				.findViewById(R.id.pickerDayButtonUp);
		dayButtonDown = (Button) dialogLayout
				.findViewById(R.id.pickerDayButtonDown);

		year = calendar.get(Calendar.YEAR);
		month = calendar.get(Calendar.MONTH);
		day = calendar.get(Calendar.DATE);

		refreshDate();
		setButtonListeners();

		return v;
	}

	/**
	 * Year and month arrows change the day only when it exceeds the new month's length, and then
	 * clamp it to the last day; day arrows wrap within the month instead. Month arrows wrap
	 * between 11 and 0 without touching the year, and the year has no bounds.
	 */
	private void setButtonListeners() {
		yearButtonUp.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				year++;
				refreshDate();
				// Only February's length depends on the year, so only then can a year change leave
				// day too large: 2024-02-29 plus one year gives a maximum of 28, so day becomes
				// 28.
				if (month == 1) {
					int maximumDay = getActualMaximumDay();
					if (day > maximumDay) {
						day = maximumDay;
						setCurrentCalendar();
					}
					refreshDate();
				}
			}
		});

		yearButtonDown.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				year--;
				refreshDate();
				if (month == 1) {
					int maximumDay = getActualMaximumDay();
					if (day > maximumDay) {
						day = maximumDay;
						setCurrentCalendar();
					}
					refreshDate();
				}
			}
		});

		monthButtonUp.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				month++;
				if (month > 11) {
					month = 0;
				}
				// Example: January 31 plus one month gives February with a maximum of 28 or 29, so
				// day drops to that maximum instead of rolling into March.
				int maximumDay = getActualMaximumDay();
				if (day > maximumDay) {
					day = maximumDay;
					setCurrentCalendar();
				}
				refreshDate();
			}
		});

		monthButtonDown.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				month--;
				if (month < 0) {
					month = 11;
				}
				int maximumDay = getActualMaximumDay();
				if (day > maximumDay) {
					day = maximumDay;
					setCurrentCalendar();
				}
				refreshDate();
			}
		});

		dayButtonUp.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				day++;
				int maximumDay = getActualMaximumDay();
				// Past the last day wraps to 1 of the same month: April 30 up gives April 1.
				if (day > maximumDay) {
					day = 1;
					setCurrentCalendar();
				}
				Log.d(LOG_TAG, "maximumDay = " + maximumDay);
				Log.d(LOG_TAG, "Today is " + year + "-" + month + "-" + day);
				refreshDate();
			}
		});

		dayButtonDown.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				day--;
				Log.d(LOG_TAG, "Today is " + year + "-" + month + "-" + day);
				// Below 1 wraps to the month's last day: March 1 down gives March 31.
				if (day < 1) {
					day = getActualMaximumDay();
					setCurrentCalendar();
				}
				refreshDate();
			}
		});

	}

	/**
	 * Every handler ends here, which also restores the real day in the Calendar after
	 * getActualMaximumDay left it on day 1.
	 */
	private void refreshDate() {
		calendar.set(year, month, day);
		yearOfDate.setText(Integer.toString(year));
		monthOfDate.setText(Integer.toString(month + 1));
		dayOfDate.setText(Integer.toString(day));
	}

	private int getActualMaximumDay() {
		// Setting day 1 first keeps a too-large day from rolling into the next month, which would
		// make getActualMaximum report that month's length instead.
		calendar.set(year, month, 1);
		return calendar.getActualMaximum(calendar.DATE);
	}

	private void setCurrentCalendar() {
		calendar.set(year, month, day);
	}

	/**
	 * Returns the live Calendar, holding whatever date the arrows last set.
	 */
	public Calendar getCalendar() {
		return calendar;
	}
}
