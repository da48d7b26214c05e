/*
 * Provides a dialog with a title, a left button and a right button, and serves as the base class
 * that the thumbnail dialog extends. The factory methods store the title and optional button texts
 * in the arguments. onCreate reads them back, and onCreateView inflates the shared layout into v,
 * where subclasses add their own content after calling it. Both buttons share one listener: it
 * records which button was pressed in buttonIndex, dismisses the dialog and then passes the click
 * on to the listener set through setOnClickListener.
 */
package com.obbenex.smartrobot.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.obbenex.smartrobot.R;

/*
 * Fragment based dialog
 */
public class NFDialogTwoButtonFragment extends DialogFragment {

    public enum ButtonIndex {
        LEFT, RIGHT
    }

    private static final String LOG_TAG = NFDialogTwoButtonFragment.class.getSimpleName();
    protected String title;
    protected String leftButtonText = null;
    protected String rightButtonText = null;
    protected boolean changedButtonText = false;
    protected View.OnClickListener onClickListener;
    /**
     * While no listener has been set, a click does nothing at all, not even dismiss. A view id
     * that matches neither button leaves buttonIndex unchanged.
     */
    protected View.OnClickListener commonListenerForDismiss = new View.OnClickListener() {
        public void onClick(View view) {

            if (onClickListener != null) {
                int id = view.getId();
                if (id == R.id.leftButton) {
                    Log.d(LOG_TAG, "Left Button callback called");
                    buttonIndex = ButtonIndex.LEFT;

                }
                else if (id == R.id.rightButton) {
                    Log.d(LOG_TAG, "Right Button callback called");
                    buttonIndex = ButtonIndex.RIGHT;

                }

                // buttonIndex is set before dismiss and the callback, so the caller's listener can
                // read it when it runs.
                dismiss();
                onClickListener.onClick(view);
            }
        }
    };

  /**
   * Null until a button is clicked while a listener is set.
   */
  public ButtonIndex buttonIndex;

  /** Widgets **/
    protected View v;
  protected Button leftButton;
  protected Button rightButton;

    /**
     * Creates the dialog with no arguments, so onCreate skips reading them: the title stays null
     * and the buttons get the No and Yes labels.
     */
    public static NFDialogTwoButtonFragment newInstance() {
        return new NFDialogTwoButtonFragment();
    }

  public static NFDialogTwoButtonFragment newInstance(final String title) {
        NFDialogTwoButtonFragment f = new NFDialogTwoButtonFragment();

        Bundle args = new Bundle();
        args.putString("title", title);
        f.setArguments(args);
        f.changedButtonText = false;

        return f;
    }

  public static NFDialogTwoButtonFragment newInstance(final String title, final String leftButtonText,
      final String rightButtonText) {
        NFDialogTwoButtonFragment f = new NFDialogTwoButtonFragment();

        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("leftButtonText", leftButtonText);
        args.putString("rightButtonText", rightButtonText);
        f.setArguments(args);
        f.changedButtonText = true;

        return f;
    }

    /*
     * (non-Javadoc)
     * @see android.support.v4.app.DialogFragment#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.NFDialog);

    // The arguments outlive a re-creation by the system, which the fields set by the factory
    // methods don't; button texts in them set changedButtonText, otherwise the buttons default to
    // No and Yes.
    if (getArguments() != null) {
      title = getArguments().getString("title");
      // Only the left text's key is checked; the three-argument factory always stores both keys
      // together, even when a text passed in is null.
      changedButtonText = getArguments().containsKey("leftButtonText");
    }
    if (changedButtonText == true) {
      // when title and button texts are all specified
      leftButtonText = getArguments().getString("leftButtonText");
      rightButtonText = getArguments().getString("rightButtonText");
    }
    else {
      // in case that title text is only set and no button is set
            leftButtonText = getString(R.string.no);
            rightButtonText = getString(R.string.yes);
        }
    }

    /*
     * (non-Javadoc)
     * @see android.support.v4.app.DialogFragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup,
     * android.os.Bundle)
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Subclasses call this first and then search v for their container, so v must be assigned
        // here before they run.
        v = inflater.inflate(R.layout.two_button_dialog_common_layout, container, false);

        // set widgets in layout
        TextView titleText = (TextView) v.findViewById(R.id.titleText);
        titleText.setText(title);

        setLeftButton((Button) v.findViewById(R.id.leftButton));
        setRightButton((Button) v.findViewById(R.id.rightButton));
        getLeftButton().setText(leftButtonText);
        getRightButton().setText(rightButtonText);

    // Both buttons get the same listener, which tells them apart by view id.
    getLeftButton().setOnClickListener(commonListenerForDismiss);
    getRightButton().setOnClickListener(commonListenerForDismiss);

        return v;
    }

  @Override
  public Dialog onCreateDialog(final Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

  protected Button getLeftButton() {
        return leftButton;
    }

  protected void setLeftButton(final Button leftButton) {
    this.leftButton = leftButton;
    }

  protected Button getRightButton() {
        return rightButton;
    }

  protected void setRightButton(final Button rightButton) {
    this.rightButton = rightButton;
    }

  public View.OnClickListener getOnClickListener() {
        return onClickListener;
    }

  /**
   * Must be set before the user taps a button; otherwise the tap is ignored and the dialog stays
   * open.
   */
  public void setOnClickListener(final View.OnClickListener onClickListener) {
    this.onClickListener = onClickListener;
    }

}
