package com.obbenex.smartrobot.dialog;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.obbenex.smartrobot.R;
import com.obbenex.smartrobot.utils.ScaleHelper;

import java.util.ArrayList;

/**
 * list popup with two buttons at bottom
 */
public class NFDialogRadioButtonList extends NFDialogTwoButtonFragment {
  /**
   * Labels for the radio buttons, in display order; entry i becomes checked position i.
   */
  private static final String LOG_TAG = NFDialogRadioButtonList.class.getSimpleName();

  protected ArrayList<String> arrayList;

  /**
   * -1 until a radio button of this dialog is checked.
   */
  private int position = -1;

  RadioGroup radioGroup;

  public static NFDialogRadioButtonList newInstance(final String title, final ArrayList<String> list) {
    NFDialogRadioButtonList f = new NFDialogRadioButtonList();

    Bundle args = new Bundle();
    args.putString("title", title);
    args.putStringArrayList("list", list);
    f.setArguments(args);
    f.changedButtonText = false;
    f.arrayList = list;

    return f;
  }

  public static NFDialogRadioButtonList newInstance(final String title, final ArrayList<String> list,
      final String leftButtonText, final String rightButtonText) {
    NFDialogRadioButtonList f = new NFDialogRadioButtonList();

    Bundle args = new Bundle();
    args.putString("title", title);
    args.putString("leftButtonText", leftButtonText);
    args.putString("rightButtonText", rightButtonText);
    args.putStringArrayList("list", list);
    f.setArguments(args);
    f.changedButtonText = true;
    f.arrayList = list;
    return f;
  }

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    title = getArguments().getString("title");
    // The list in the arguments outlives a re-creation by the system, which the field doesn't.
    arrayList = getArguments().getStringArrayList("list");

    // super.onCreate has already set the No/Yes defaults; this replaces them with the given texts
    // or with Cancel/Confirm.
    if (changedButtonText == true) {
      // when title and button texts are all specified
      leftButtonText = getArguments().getString("leftButtonText");
      rightButtonText = getArguments().getString("rightButtonText");
    }
    else {
      // in case that title text is only set and no button is set
      leftButtonText = getString(R.string.cancel);
      rightButtonText = getString(R.string.confirm);
    }
  }

  @Override
  public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);
    Log.d(LOG_TAG, "onCreateView is called");

    // Contents
    LinearLayout dialogLayout = (LinearLayout) v.findViewById(R.id.NFDialogFragmentLayout);

    // Past 7 items the list switches to the scrolling layout and its height stops growing.
    final int maxListItemNum = 7;
    final float lineHeight = 0.7f;
    final float rbHeight = 49.3f;
    View contentsView;

    int listItemNum = arrayList.size(); // number of radio buttons contained in list

    if (listItemNum > maxListItemNum) {
      listItemNum = maxListItemNum;
      contentsView = inflater.inflate(R.layout.radio_button_list_dialog_contents_scroll, container, false);
    }
    else {
      contentsView = inflater.inflate(R.layout.radio_button_list_dialog_contents, container, false);
    }

    // Height in dp of n rows plus the n-1 lines between them, e.g. 3 items: 3*49.3 + 2*0.7 = 149.3
    // dp; capped at 7 items: 349.3 dp.
    float height = listItemNum * rbHeight + // hight of list
        (listItemNum - 1) * lineHeight; // height of list line

    // Index 1 places the contents after the first child of the common dialog layout.
    dialogLayout.addView(contentsView, 1,
        new ViewGroup.LayoutParams(ScaleHelper.convertDpToPixels(292f, getResources()), // width
            ScaleHelper.convertDpToPixels(height, getResources()))); // height

    radioGroup = (RadioGroup) dialogLayout.findViewById(R.id.radioButtonGroup);

    // Adds every item even when the height was capped, so the extra rows are reached by scrolling.
    for (int i = 0; i < arrayList.size(); i++) {
      View radioButtonListRow = inflater.inflate(R.layout.radio_button_list_row, container, false);

      // Children alternate row, line, row: item i sits at 2i and the line before it at 2i-1, e.g.
      // item 3 at 6 with its line at 5.
      int radioButtonIndex = i * 2; // index of radio button in radioGroup
      int listLineIndex;

      // add list line except for 0th radio button
      if (i != 0) {
        listLineIndex = i * 2 - 1;
        View listLine = inflater.inflate(R.layout.list_line, container, false);
        radioGroup.addView(listLine, listLineIndex, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ScaleHelper.convertDpToPixels(lineHeight, getResources())));
      }

      radioGroup
          .addView(radioButtonListRow, radioButtonIndex, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScaleHelper
              .convertDpToPixels(rbHeight, getResources())));
      // The row layout's root must be a RadioButton for this cast and for the group to track which
      // one is checked.
      RadioButton radioButton = (RadioButton) radioGroup.getChildAt(radioButtonIndex);
      radioButton.setText(arrayList.get(i));
    }
    radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

      public void onCheckedChanged(RadioGroup group, int checkedId) {
        View radioButton = radioGroup.findViewById(checkedId);
        // list lines sit between radio buttons, so halve the child index
        position = radioGroup.indexOfChild(radioButton) / 2;
      }
    });

    return v;

  }

  public int getCheckedItemPosition() {
    return position;
  }

}
