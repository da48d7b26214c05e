/*
 * Shows a two-button dialog with one text field, optionally prefilled, restricted to an input type
 * and capped in length, and returns what the user typed through getEditTextString. Each factory
 * writes the title, text, button labels, input type and length limit into the arguments. onCreate
 * reads them back, using -1 for no input type and 0 for no limit, and onCreateView inserts the
 * field into the base layout and applies them. The text can be read only after onCreateView has
 * created editText.
 */
package com.obbenex.smartrobot.dialog;

import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.obbenex.smartrobot.R;
import com.obbenex.smartrobot.utils.ScaleHelper;

public class NFDialogInput extends NFDialogTwoButtonFragment {
	private static final String LOG_TAG = NFDialogInput.class.getSimpleName();

	/**
	 * -1 means no type was given, so plain text is used; any other value goes straight to
	 * EditText.setInputType.
	 */
	private int inputType = -1;
	/**
	 * Zero or less means no length filter is installed.
	 */
	private int maxLength = 0;
	private String editTextString = "";

	public EditText editText;

	/**
	 * With an empty Bundle, the title and initial text read in onCreate come back null.
	 */
	public static NFDialogTwoButtonFragment newInstance() {
		NFDialogInput dialog = new NFDialogInput();
		dialog.setArguments(new Bundle());
		dialog.changedButtonText = false;
		return dialog;
	}

	public static NFDialogTwoButtonFragment newInstance(String title) {
		NFDialogInput dialog = new NFDialogInput();
		Bundle args = new Bundle();
		args.putString("title", title);
		args.putString("editText", "");
		dialog.setArguments(args);
		dialog.changedButtonText = false;
		return dialog;
	}

	public static NFDialogInput newInstance(String title, String editText) {
		NFDialogInput dialog = new NFDialogInput();
		Bundle args = new Bundle();
		args.putString("title", title);
		args.putString("editText", editText);
		dialog.setArguments(args);
		dialog.changedButtonText = false;
		return dialog;
	}

	/**
	 * inputType and maxLength are kept in the arguments Bundle too, so a re-created dialog keeps them.
	 */
	public static NFDialogInput newInstance(String title, String editText,
			int inputType) {
		NFDialogInput dialog = new NFDialogInput();
		Bundle args = new Bundle();
		args.putString("title", title);
		args.putString("editText", editText);
		dialog.setArguments(args);
		dialog.changedButtonText = false;
		dialog.inputType = inputType;
		args.putInt("inputType", inputType);
		return dialog;
	}
	
	public static NFDialogInput newInstance(String title, String editText,
			int inputType, int maxLength) {
		NFDialogInput dialog = new NFDialogInput();
		Bundle args = new Bundle();
		args.putString("title", title);
		args.putString("editText", editText);
		dialog.setArguments(args);
		dialog.changedButtonText = false;
		dialog.inputType = inputType;
		dialog.maxLength = maxLength;
		args.putInt("inputType", inputType);
		args.putInt("maxLength", maxLength);
		return dialog;
	}

	public static NFDialogInput newInstance(String title, String editText,
			String leftButtonText, String rightButtonText) {
		NFDialogInput dialog = new NFDialogInput();
		Bundle args = new Bundle();
		args.putString("title", title);
		args.putString("editText", editText);
		args.putString("leftButtonText", leftButtonText);
		args.putString("rightButtonText", rightButtonText);
		dialog.setArguments(args);
		dialog.changedButtonText = true;
		return dialog;
	}

	public static NFDialogInput newInstance(String title, String editText,
			int inputType, String leftButtonText, String rightButtonText) {
		NFDialogInput dialog = new NFDialogInput();
		Bundle args = new Bundle();
		args.putString("title", title);
		args.putString("editText", editText);
		args.putString("leftButtonText", leftButtonText);
		args.putString("rightButtonText", rightButtonText);
		dialog.setArguments(args);
		dialog.changedButtonText = true;
		dialog.inputType = inputType;
		args.putInt("inputType", inputType);
		return dialog;
	}
	
	public static NFDialogInput newInstance(String title, String editText,
			int inputType, int maxLength, String leftButtonText, String rightButtonText) {
		NFDialogInput dialog = new NFDialogInput();
		Bundle args = new Bundle();
		args.putString("title", title);
		args.putString("editText", editText);
		args.putString("leftButtonText", leftButtonText);
		args.putString("rightButtonText", rightButtonText);
		dialog.setArguments(args);
		dialog.changedButtonText = true;
		dialog.maxLength = maxLength;
		dialog.inputType = inputType;
		args.putInt("inputType", inputType);
		args.putInt("maxLength", maxLength);
		return dialog;
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		title = getArguments().getString("title");
		editTextString = getArguments().getString("editText");
		// Missing keys fall back to -1 and 0, the values for no input type and no limit, so
		// factories that omit them get plain text with no cap; these reads also replace whatever
		// the factory set on the fields.
		inputType = getArguments().getInt("inputType", -1);
		maxLength = getArguments().getInt("maxLength");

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
		View contentsView = inflater.inflate(R.layout.input_dialog_contents,
				container, false);
		// Puts the field at index 1 of the base layout, full width, with a fixed height of 96 dp
		// converted to pixels.
		dialogLayout.addView(contentsView, 1,
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ScaleHelper.convertDpToPixels(96, getResources())));

		editText = (EditText) v.findViewById(R.id.NFInputDialogEditText);
		editText.setText(editTextString);
		int length = editText.length();
		// Moves the cursor to the end of the prefilled text, so typing appends.
		editText.setSelection(length);
		
		// Focus plus SOFT_INPUT_STATE_VISIBLE on the window asks for the keyboard to open with the
		// dialog.
		editText.requestFocus();
		if (inputType != -1) {
			editText.setInputType(inputType);
		} else {
			editText.setInputType(InputType.TYPE_CLASS_TEXT);
		}
		if (maxLength > 0) {
			// setFilters replaces the field's filters with this single LengthFilter; with
			// maxLength 8, typed or pasted text stops at 8 characters.
			InputFilter[] filters = new InputFilter[1];
			filters[0] = new InputFilter.LengthFilter(maxLength);
			editText.setFilters(filters);
		}

		getDialog().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		return v;
	}
	
	/**
	 * Reads the current text and stores it in editTextString; editText is null until onCreateView
	 * has run.
	 */
	public String getEditTextString() {
		editTextString = editText.getText().toString();
		return editTextString;
	}
	
	public EditText getEditText() {
		return editText;
	}
}
