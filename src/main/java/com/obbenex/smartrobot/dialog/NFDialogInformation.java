/*
 * Shows a dialog with a title and five labeled rows of file details: name, size, date, type and
 * running time. The factory puts all six strings in the arguments, onCreate copies them into
 * fields, and onCreateView fills each row in turn. The row helpers share informationDetailLayout
 * as the current row, so setInformationDetailLayout must run before setNameText and
 * getInformationDetailDescription for each row, and v must already hold the inflated layout.
 */
package com.obbenex.smartrobot.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbenex.smartrobot.R;

public class NFDialogInformation extends DialogFragment {
	private static final String LOG_TAG = NFDialogInformation.class.getSimpleName();

	private String title;

	// contents
	private String fileName;
	private String fileSize;
	private String fileDate;
	private String fileType;
	private String fileRunningTime;

	TextView nameTextFirstWord, nameTextLastWord;
	LinearLayout informationDetailLayout;
	/**
	 * Inflated dialog root, kept in a field so setInformationDetailLayout can search it.
	 */
	View v;

	public static NFDialogInformation newInstance(String title,
			String fileName, String fileSize, String fileDate, String fileType,
			String fileRunningTime) {
		NFDialogInformation dialog = new NFDialogInformation();
		Bundle args = new Bundle();
		//set up title
		args.putString("title", title);

		//set up contents
		args.putString("fileName", fileName);
		args.putString("fileSize", fileSize);
		args.putString("fileDate", fileDate);
		args.putString("fileType", fileType);
		args.putString("fileRunningTime", fileRunningTime);

		dialog.setArguments(args);

		return dialog;
	}

	public void onCreate(Bundle savedInstanceState) {
		Log.d(LOG_TAG, "Information Dialog called");
		super.onCreate(savedInstanceState);
		title = getArguments().getString("title");

		fileName = getArguments().getString("fileName");
		fileSize = getArguments().getString("fileSize");
		fileDate = getArguments().getString("fileDate");
		fileType = getArguments().getString("fileType");
		fileRunningTime = getArguments().getString("fileRunningTime");

		// The style is set in onCreate, before the dialog and its view are built, so the NFDialog
		// theme applies without the default frame.
		setStyle(DialogFragment.STYLE_NO_FRAME, R.style.NFDialog);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.information_dialog, container, false);

		TextView titleText = (TextView) v.findViewById(R.id.titleText);
		titleText.setText(title);

		//set the name of File
		setInformationDetailLayout(R.id.informationFileName);
		// Each row label is two characters, one per name view, written into the row selected just
		// above.
		setNameText("제", "목");
		TextView descriptionTextFileName = getInformationDetailDescription();
		descriptionTextFileName.setText(fileName);

		//set the size of file
		setInformationDetailLayout(R.id.informationFileSize);
		setNameText("크", "기");
		TextView descriptionTextFileSize = getInformationDetailDescription();
		descriptionTextFileSize.setText(fileSize);

		//set the Date of file
		setInformationDetailLayout(R.id.informationDate);
		setNameText("날", "짜");
		TextView descriptionTextDate = getInformationDetailDescription();
		descriptionTextDate.setText(fileDate);

		//set the type of file
		setInformationDetailLayout(R.id.informationFileType);
		setNameText("종", "류");
		TextView descriptionTextFileType = getInformationDetailDescription();
		descriptionTextFileType.setText(fileType);

		//set the running time
		setInformationDetailLayout(R.id.informationRunningTime);
		// The running-time label is one word written into informationDetailName rather than split
		// across the two-part name views.
		TextView nameText = (TextView) informationDetailLayout
				.findViewById(R.id.informationDetailName);
		nameText.setText("재생시간");
		TextView descriptionTextRunningTime = getInformationDetailDescription();
		descriptionTextRunningTime.setText(fileRunningTime);

		// A tap outside the dialog cancels it.
		getDialog().setCanceledOnTouchOutside(true);
		return v;
	}

	/**
	 * Selects the row that the next setNameText and getInformationDetailDescription calls work on,
	 * replacing the previous one.
	 */
	private void setInformationDetailLayout(int id) {
		informationDetailLayout = (LinearLayout) v.findViewById(id);
	}

	private void setNameText(String firstWord, String lastWord) {
		nameTextFirstWord = (TextView) informationDetailLayout
				.findViewById(R.id.informationDetailNameFirstWord);
		nameTextFirstWord.setText(firstWord);
		nameTextLastWord = (TextView) informationDetailLayout
				.findViewById(R.id.informationDetailNameLastWord);
		nameTextLastWord.setText(lastWord);
	}

	/**
	 * Searches only the current row, since every row uses the same child ids and a search of the
	 * whole dialog could not tell them apart.
	 */
	private TextView getInformationDetailDescription() {
		return (TextView) informationDetailLayout
				.findViewById(R.id.informationDetailDescription);

	}
}
