/*
 * Shows each custom dialog fragment from a Robolectric FragmentActivity and checks its texts,
 * clicks and results. show adds the dialog through the support fragment manager, settle runs
 * pending transactions and queued tasks, and then views are looked up by resource id. Button
 * clicks go through click, which settles afterwards so dismissal and listener calls have happened
 * before assertions. The last test recreates the activity to check that each dialog rebuilds from
 * its saved arguments.
 */
package com.obbenex.smartrobot.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.obbenex.smartrobot.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import testsupport.ConnectedRobots;

/** Each dialog shown from a FragmentActivity, as an app shows it. */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

	/**
	 * A field initialiser, so JUnit gives every test its own freshly set-up activity.
	 */
	private final FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
	/**
	 * A one-element array lets the anonymous listener store the clicked view where the tests can
	 * read it.
	 */
	private final View[] clicked = new View[1];
	private final View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			clicked[0] = view;
		}
	};

	/**
	 * Returns the fragment's content view, which is where its widgets are found by id.
	 */
	private View show(DialogFragment dialog) {
		dialog.show(activity.getSupportFragmentManager(), "dialog");
		settle();
		assertTrue(dialog.getDialog().isShowing());
		return dialog.getView();
	}

	private void settle() {
		// Committing pending transactions first makes the dialog exist before looper tasks run.
		activity.getSupportFragmentManager().executePendingTransactions();
		ConnectedRobots.idle();
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private void click(View view, int id) {
		view.findViewById(id).performClick();
		settle();
	}

	@Test
	public void twoButtonDialogShowsTitleAndTellsTheClickedButton() {
		NFDialogTwoButtonFragment dialog = NFDialogTwoButtonFragment.newInstance("Quit?");
		dialog.setOnClickListener(listener);
		View view = show(dialog);
		assertEquals("Quit?", text(view, R.id.titleText));
		assertEquals("No", text(view, R.id.leftButton));
		assertEquals("Yes", text(view, R.id.rightButton));
		click(view, R.id.rightButton);
		assertSame(view.findViewById(R.id.rightButton), clicked[0]);
		// Clicking the right button records RIGHT in buttonIndex and dismisses the dialog, so
		// getDialog() becomes null.
		assertEquals(NFDialogTwoButtonFragment.ButtonIndex.RIGHT, dialog.buttonIndex);
		assertNull(dialog.getDialog());
	}

	@Test
	public void twoButtonDialogWithGivenTextsActsOnlyOnceAListenerIsSet() {
		NFDialogTwoButtonFragment dialog = NFDialogTwoButtonFragment.newInstance("Save?", "Stay", "Leave");
		View view = show(dialog);
		assertEquals("Save?", text(view, R.id.titleText));
		assertEquals("Stay", text(view, R.id.leftButton));
		assertEquals("Leave", text(view, R.id.rightButton));
		click(view, R.id.leftButton);
		// Without a listener, a click neither records a button nor closes the dialog.
		assertNull(dialog.buttonIndex);
		assertTrue(dialog.getDialog().isShowing());
		dialog.setOnClickListener(listener);
		click(view, R.id.leftButton);
		assertEquals(NFDialogTwoButtonFragment.ButtonIndex.LEFT, dialog.buttonIndex);
		assertNull(dialog.getDialog());
	}

	@Test
	public void oneButtonDialogShowsMessageAndClosesOnItsButton() {
		NFDialogOneButton dialog = NFDialogOneButton.newInstance("Battery low", "Got it");
		View view = show(dialog);
		assertEquals("Battery low", text(view, R.id.messageText));
		assertEquals("Got it", text(view, R.id.confirmButton));
		dialog.setOnClickListener(listener);
		click(view, R.id.confirmButton);
		assertSame(view.findViewById(R.id.confirmButton), clicked[0]);
		assertNull(dialog.getDialog());
	}

	@Test
	public void inputDialogGivesBackTheTypedText() {
		NFDialogInput dialog = NFDialogInput.newInstance("Name", "Ben");
		View view = show(dialog);
		EditText editText = (EditText) view.findViewById(R.id.NFInputDialogEditText);
		assertEquals("Ben", editText.getText().toString());
		assertEquals("Cancel", text(view, R.id.leftButton));
		assertEquals("OK", text(view, R.id.rightButton));
		editText.append("jamin");
		assertEquals("Benjamin", dialog.getEditTextString());
	}

	@Test
	public void inputDialogCutsTypedTextAtItsMaximumLength() {
		NFDialogInput dialog = NFDialogInput.newInstance("Code", "", InputType.TYPE_CLASS_NUMBER, 4);
		View view = show(dialog);
		EditText editText = (EditText) view.findViewById(R.id.NFInputDialogEditText);
		assertEquals(InputType.TYPE_CLASS_NUMBER, editText.getInputType());
		editText.append("123456");
		// With a maximum length of 4, appending six digits is expected to leave only the first
		// four.
		assertEquals("1234", dialog.getEditTextString());
	}

	@Test
	public void inputAndThumbnailDialogsWithoutArgumentsShowAsTheirBases() {
		NFDialogTwoButtonFragment input = NFDialogInput.newInstance();
		input.setOnClickListener(listener);
		View view = show(input);
		// The no-argument factories give an empty title and text, with "Cancel" on the input
		// dialog and "No" on the thumbnail dialog.
		assertEquals("", text(view, R.id.titleText));
		assertEquals("", text(view, R.id.NFInputDialogEditText));
		assertEquals("Cancel", text(view, R.id.leftButton));
		click(view, R.id.rightButton);
		assertSame(view.findViewById(R.id.rightButton), clicked[0]);

		NFDialogTwoButtonFragment thumbnail = NFDialogThumbnail.newInstance();
		thumbnail.setOnClickListener(listener);
		view = show(thumbnail);
		assertTrue(((ImageView) view.findViewById(R.id.thumbnailImage06)).getDrawable() != null);
		assertEquals("No", text(view, R.id.leftButton));
		click(view, R.id.leftButton);
		assertSame(view.findViewById(R.id.leftButton), clicked[0]);
	}

	@Test
	public void datePickerStepsYearMonthAndDayIntoItsCalendar() {
		Calendar calendar = new GregorianCalendar(2012, Calendar.MARCH, 10);
		NFDialogDatePicker dialog = NFDialogDatePicker.newInstance("Date", calendar);
		View view = show(dialog);
		assertDate(view, dialog, 2012, 3, 10);
		click(view, R.id.pickerYearButtonUp);
		click(view, R.id.pickerMonthButtonUp);
		click(view, R.id.pickerDayButtonUp);
		// One step up on each field moves 2012-3-10 to 2013-4-11; one year down, two months down
		// and one day down return to 2012-2-10.
		assertDate(view, dialog, 2013, 4, 11);
		click(view, R.id.pickerYearButtonDown);
		click(view, R.id.pickerMonthButtonDown);
		click(view, R.id.pickerMonthButtonDown);
		click(view, R.id.pickerDayButtonDown);
		assertDate(view, dialog, 2012, 2, 10);
		// The dialog is expected to change the very Calendar it was given rather than a copy.
		assertSame(calendar, dialog.getCalendar());
	}

	@Test
	public void datePickerWrapsMonthsAndDaysAndClampsFebruary() {
		NFDialogDatePicker dialog = NFDialogDatePicker.newInstance("Date", new GregorianCalendar(2012, Calendar.JANUARY, 31));
		View view = show(dialog);
		click(view, R.id.pickerMonthButtonUp);
		// One month up from January 31 in a leap year clamps to February 29, and one year up then
		// clamps to 28.
		assertDate(view, dialog, 2012, 2, 29);
		click(view, R.id.pickerYearButtonUp);
		assertDate(view, dialog, 2013, 2, 28);
		click(view, R.id.pickerDayButtonUp);
		// Days wrap within the month: up from 28 gives 1, and down from 1 gives 28.
		assertDate(view, dialog, 2013, 2, 1);
		click(view, R.id.pickerDayButtonDown);
		assertDate(view, dialog, 2013, 2, 28);
		click(view, R.id.pickerMonthButtonDown);
		click(view, R.id.pickerMonthButtonDown);
		// Two months down from February wrap to December without changing the year, and one month
		// up goes from December to January of the same year, 2013.
		assertDate(view, dialog, 2013, 12, 28);
		click(view, R.id.pickerMonthButtonUp);
		assertDate(view, dialog, 2013, 1, 28);
	}

	private static void assertDate(View view, NFDialogDatePicker dialog, int year, int month, int day) {
		assertEquals(year + "-" + month + "-" + day,
				text(view, R.id.yearOfDate) + "-" + text(view, R.id.monthOfDate) + "-" + text(view, R.id.dayOfDate));
		Calendar calendar = dialog.getCalendar();
		// Calendar.MONTH is zero-based, so 1 is added before comparing with the displayed month.
		assertEquals(year + "-" + month + "-" + day, calendar.get(Calendar.YEAR) + "-"
				+ (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.DATE));
	}

	@Test
	public void radioButtonListTellsTheCheckedPosition() {
		NFDialogRadioButtonList dialog = NFDialogRadioButtonList.newInstance("Robot",
				new ArrayList<String>(Arrays.asList("Benjamin", "MagicWand", "Both")));
		View view = show(dialog);
		RadioGroup group = (RadioGroup) view.findViewById(R.id.radioButtonGroup);
		// Three items give five children, with items at even child indices; child 4 is position 2
		// and child 2 is position 1.
		assertEquals(5, group.getChildCount());
		assertEquals("Both", ((TextView) group.getChildAt(4)).getText().toString());
		group.getChildAt(4).performClick();
		assertEquals(2, dialog.getCheckedItemPosition());
		group.getChildAt(2).performClick();
		assertEquals(1, dialog.getCheckedItemPosition());
		// A list with no checked item is expected to report -1.
		assertEquals("nothing checked in a new list", -1,
				NFDialogRadioButtonList.newInstance("Robot", new ArrayList<String>()).getCheckedItemPosition());
	}

	@Test
	public void dialogsKeepWhatTheyWereGivenWhenTheSystemRecreatesThem() {
		ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
		FragmentManager manager = controller.get().getSupportFragmentManager();
		NFDialogTwoButtonFragment.newInstance("Save?", "Stay", "Leave").show(manager, "two");
		NFDialogInput.newInstance("Code", "", InputType.TYPE_CLASS_NUMBER, 4, "Back", "Go").show(manager, "input");
		NFDialogDatePicker.newInstance("Date", "Back", "Go", new GregorianCalendar(2012, Calendar.MARCH, 10)).show(manager, "date");
		NFDialogRadioButtonList.newInstance("Robot", new ArrayList<String>(Arrays.asList("Benjamin", "Both"))).show(manager, "radio");
		NFDialogOneButton.newInstance("Battery low", "Got it").show(manager, "one");
		manager.executePendingTransactions();

		// Recreation rebuilds the fragments, so each one is looked up again by tag in the new
		// manager.
		controller.recreate();
		manager = controller.get().getSupportFragmentManager();
		manager.executePendingTransactions();
		ConnectedRobots.idle();
		View two = manager.findFragmentByTag("two").getView();
		assertEquals("Save? Stay Leave", text(two, R.id.titleText) + " " + text(two, R.id.leftButton) + " " + text(two, R.id.rightButton));
		View input = manager.findFragmentByTag("input").getView();
		EditText editText = (EditText) input.findViewById(R.id.NFInputDialogEditText);
		editText.append("123456");
		// The maximum length and input type survive recreation, as do the custom button texts.
		assertEquals("1234 " + InputType.TYPE_CLASS_NUMBER + " Back Go", editText.getText() + " " + editText.getInputType() + " "
				+ text(input, R.id.leftButton) + " " + text(input, R.id.rightButton));
		View date = manager.findFragmentByTag("date").getView();
		assertEquals("2012-3-10 Back Go", text(date, R.id.yearOfDate) + "-" + text(date, R.id.monthOfDate) + "-"
				+ text(date, R.id.dayOfDate) + " " + text(date, R.id.leftButton) + " " + text(date, R.id.rightButton));
		// Two items give three children, matching the 2n - 1 count seen with three items.
		assertEquals(3, ((RadioGroup) manager.findFragmentByTag("radio").getView().findViewById(R.id.radioButtonGroup)).getChildCount());
		assertEquals("Got it", text(manager.findFragmentByTag("one").getView(), R.id.confirmButton));
	}

	@Test
	public void thumbnailDialogTellsTheChosenImage() {
		NFDialogThumbnail dialog = (NFDialogThumbnail) NFDialogThumbnail.newInstance("Picture");
		View view = show(dialog);
		assertEquals("Picture", text(view, R.id.titleText));
		ImageView fourth = (ImageView) view.findViewById(R.id.thumbnailImage04);
		assertTrue(fourth.getDrawable() != null);
		fourth.performClick();
		// Clicking thumbnail 04 is expected to give id 3, so ids count from zero.
		assertEquals(3, dialog.getThumbnailImageId());
		// The chosen image is drawn at full alpha 255, while the others, such as 01, are dimmed to
		// 70.
		assertEquals(255, fourth.getImageAlpha());
		assertEquals(70, ((ImageView) view.findViewById(R.id.thumbnailImage01)).getImageAlpha());
	}

	@Test
	public void informationDialogShowsItsFields() {
		View view = show(NFDialogInformation.newInstance("Info", "song.mp3", "3 MB", "2013-05-01", "MP3", "03:20"));
		assertEquals("Info", text(view, R.id.titleText));
		String[] rows = { "song.mp3", "3 MB", "2013-05-01", "MP3", "03:20" };
		int[] rowIds = { R.id.informationFileName, R.id.informationFileSize, R.id.informationDate,
				R.id.informationFileType, R.id.informationRunningTime };
		for (int i = 0; i < rows.length; i++) {
			// Each row is its own included layout, so the description is looked up inside that
			// row's view.
			assertEquals(rows[i], text(view.findViewById(rowIds[i]), R.id.informationDetailDescription));
		}
		View size = view.findViewById(R.id.informationFileSize);
		// The size label is split over a first-word view and a last-word view, and their joined
		// text must match this label.
		assertEquals("크기", text(size, R.id.informationDetailNameFirstWord) + text(size, R.id.informationDetailNameLastWord));
		assertEquals("재생시간", text(view.findViewById(R.id.informationRunningTime), R.id.informationDetailName));
	}
}
