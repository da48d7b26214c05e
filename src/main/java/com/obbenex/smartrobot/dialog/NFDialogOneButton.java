/*
 * Shows a message with one button that closes the dialog and then runs an optional click listener.
 * The factories store the message and optional button text in the arguments, and onCreate falls
 * back to the R.string.no text when none was given. onCreateView binds the button to
 * commonListenerForDismiss.
 */
package com.obbenex.smartrobot.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.obbenex.smartrobot.R;

public class NFDialogOneButton extends DialogFragment {
	private static final String LOG_TAG = NFDialogOneButton.class.getSimpleName();
	protected String message;	
	private boolean changedButtonText = false;
	protected String buttonText;
	protected Button button;
	
	protected View v;
	
	/**
	 * Read only when the button is clicked, so it can be set before or after the view is built.
	 */
	protected View.OnClickListener onClickListener;
	/**
	 * Dismisses first and then forwards the click, so the listener runs after dismissal is
	 * requested; with no listener set, the button only closes the dialog.
	 */
	protected View.OnClickListener commonListenerForDismiss = new Button.OnClickListener() {

		@Override
		public void onClick(View v) {
			dismiss();
			if (onClickListener != null)
				onClickListener.onClick(v);
		}
	};
	
	public static NFDialogOneButton newInstance(String message) {
		NFDialogOneButton dialog = new NFDialogOneButton();
		Bundle args = new Bundle();
		args.putString("message", message);
		dialog.setArguments(args);
		return dialog;
	}
	
	public static NFDialogOneButton newInstance(String message, String buttonText) {
		NFDialogOneButton dialog = new NFDialogOneButton();
		Bundle args = new Bundle();
		args.putString("message", message);
		args.putString("buttonText", buttonText);
		dialog.setArguments(args);
		dialog.changedButtonText = true;
		return dialog;
	}

	public void onCreate(Bundle savedInstanceState) {
		Log.d(LOG_TAG, "One Button Dialog is called");
		super.onCreate(savedInstanceState);
		message = getArguments().getString("message");
		setStyle(DialogFragment.STYLE_NO_FRAME, R.style.NFDialog);
		// The arguments outlive a re-creation by the system, which this field doesn't.
		changedButtonText = getArguments().containsKey("buttonText");
		
		if (changedButtonText) {
			buttonText = getArguments().getString("buttonText");
		} else {
			buttonText = getString(R.string.no);
		}
			
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.one_button_dialog, container, false);
		TextView tv = (TextView) v.findViewById(R.id.messageText);
		tv.setText(message);
	
		// The button goes through setButton so subclasses can reach it with getButton.
		setButton((Button) v.findViewById(R.id.confirmButton));

		getButton().setText(buttonText);
		getButton().setOnClickListener(commonListenerForDismiss);
		return v;
	}
	
	public View.OnClickListener getOnClickListener() {
		return onClickListener;
	}

	public void setOnClickListener(View.OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}

	protected Button getButton() {
		return button;
	}

	protected void setButton(Button button) {
		this.button = button;
	}
}
