/*
 * Shows a two-button dialog with six thumbnail pictures, one of which the user picks by tapping
 * it. The parent's onCreateView builds the title and buttons into v; this class then inserts the
 * pictures into that layout and gives each one a click listener. A tap stores the picture's
 * position in thumbnailIndex and dims the other pictures, and callers read that position through
 * getThumbnailImageId.
 */
package com.obbenex.smartrobot.dialog;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obbenex.smartrobot.R;
import com.obbenex.smartrobot.utils.ScaleHelper;

public class NFDialogThumbnail extends NFDialogTwoButtonFragment  {

    private static final String LOG_TAG = NFDialogThumbnail.class.getSimpleName();
    /**
     * Position of the chosen picture in the two arrays below, from 0 to 5. It starts at 0, so
     * before any tap it reads the same as choosing the first picture.
     */
    public int thumbnailIndex;
    /**
     * Parallel to thumbnailIds: the picture at index i is shown in the view whose id is at index
     * i, so both arrays must keep the same length and order.
     */
    private int[] thumbnailDrawable = { R.drawable.popup_thumbnail01, R.drawable.popup_thumbnail02, R.drawable.popup_thumbnail03,
            R.drawable.popup_thumbnail04, R.drawable.popup_thumbnail05, R.drawable.popup_thumbnail06 };
    private int[] thumbnailIds = { R.id.thumbnailImage01, R.id.thumbnailImage02, R.id.thumbnailImage03, R.id.thumbnailImage04,
            R.id.thumbnailImage05, R.id.thumbnailImage06 };

    public static NFDialogTwoButtonFragment newInstance() {
        NFDialogThumbnail f = new NFDialogThumbnail();
        // An empty bundle: the parent's onCreate then finds no title and no button texts, and
        // falls back to its No and Yes labels.
        f.setArguments(new Bundle());
        Log.d(LOG_TAG, "NFDialogTHumbnail.newInstance is called");
        return f;
    }

    public static NFDialogTwoButtonFragment newInstance(final String title) {
        NFDialogThumbnail f = new NFDialogThumbnail();

        Bundle args = new Bundle();
        args.putString("title", title);
        f.setArguments(args);
        f.changedButtonText = false;

        return f;
    }

    public static NFDialogTwoButtonFragment newInstance(final String title, final String leftButtonText,
            final String rightButtonText) {
        NFDialogThumbnail f = new NFDialogThumbnail();

        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("leftButtonText", leftButtonText);
        args.putString("rightButtonText", rightButtonText);
        f.setArguments(args);
        f.changedButtonText = true;

        return f;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs after the parent's setStyle, so this style replaces the plain dialog style.
        setStyle(STYLE_NO_FRAME, R.style.NFDialog_Thumbnail);

        title = getArguments().getString("title");
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Content
        LinearLayout dialogLayout = (LinearLayout) v.findViewById(R.id.NFDialogFragmentLayout);
        View contentsView = inflater.inflate(R.layout.thumbnail_dialog_contents, container, false);
        // Index 1 makes the pictures the second child of the common layout, below the parent's
        // first child; 199.3 dp is their fixed height.
        dialogLayout.addView(contentsView, 1, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScaleHelper.convertDpToPixels(
                199.3f, getResources()))); // height of layout

        for (int i = 0; i < thumbnailIds.length; i++) {
            ImageView thumbnailImage = (ImageView) v.findViewById(thumbnailIds[i]);
            // Final copy of the loop counter, so each listener keeps its own position.
            final int index = i;
            thumbnailImage.setImageDrawable(getResources().getDrawable(thumbnailDrawable[i]));
            thumbnailImage.setOnClickListener(new View.OnClickListener() {

                final int dimmedAlpha = 70;

                @Override
                public void onClick(View view) {

                    thumbnailIndex = index;
                    // Each click walks all six views again: tapping the second picture sets
                    // thumbnailIndex to 1, keeps it at alpha 255 and dims positions 0 and 2 to 5
                    // to 70.
                    for (int i = 0; i < thumbnailIds.length; i++) {
                        ImageView thumbnailImage = (ImageView) v.findViewById(thumbnailIds[i]);
                        if (i == thumbnailIndex) {
                            thumbnailImage.setAlpha(255);
                        }
                        else {
                            thumbnailImage.setAlpha(dimmedAlpha);
                        }
                    }
                }
            });

        }

        return v;
    }

    /**
     * Returns a position from 0 to 5, not a drawable or view id.
     */
    public int getThumbnailImageId() {
        return thumbnailIndex;
    }
}
