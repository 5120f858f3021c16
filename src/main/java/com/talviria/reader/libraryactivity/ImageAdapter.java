/*
 * Feeds the library grid from the activity's book list, drawing each cell as a cover sized to a
 * fraction of the grid, a title, a remove icon in edit mode and a loan badge. Cell size is
 * computed again from the grid's current dimensions on every bind, so it follows changes in
 * orientation. Items and ids are plain positions, and getView reads each Book from
 * activity.getData(). The adapter holds the activity until detach clears it.
 */
package com.talviria.reader.libraryactivity;

import android.content.res.Configuration;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talviria.reader.LibraryActivity;
import com.talviria.reader.R;
import com.talviria.reader.data.Book;
import com.talviria.reader.ui.ImageViewPlus;
import com.talviria.reader.utils.DisplayUtils;

import java.util.Date;

public class ImageAdapter extends BaseAdapter {

    private static final String TAG = "ImageAdapter";
    private LibraryActivity activity;
    private int cellHeight = 0;
    private int cellWidth = 0;

    public ImageAdapter(LibraryActivity activity) {
        this.activity = activity;
    }

    /**
     * Once this runs, getCount falls back to 0 through its caught exception, but getView reads the
     * activity before its try block, so it must not run after detach.
     */
    public void detach() {
        this.activity = null;
    }

    /**
     * Portrait fits three columns by three rows and landscape four columns by two, less 8 px
     * across and 30 px down; a 720 by 1200 portrait grid gives cells of 232 by 370.
     */
    private void updateCellSize() {

        if (activity.getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
            cellWidth = activity.getGrid().getWidth() / 3 - 8;
            cellHeight = activity.getGrid().getHeight() / 3 - 30;
        } else {
            cellWidth = activity.getGrid().getWidth() / 4 - 8;
            cellHeight = activity.getGrid().getHeight() / 2 - 30;
        }
    }

    @Override
    public int getCount() {
        int quantity = 0;

        try {
            // Any failure here, such as a cleared activity or a missing list, yields 0 so the grid
            // shows no cells.
            quantity = this.activity.getData().size();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return quantity;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than a Book, so callers must look the book up in the
        // activity's data.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    int selected;

    @Override
    public View getView(int position, View conv, ViewGroup parent) {

        RelativeLayout v = null;

        float dpScale = this.activity.getResources().getDisplayMetrics().density;

        // Every exception inside the bind is caught and logged, and the view is returned however
        // far binding got.
        try {

            // Only a RelativeLayout is reused; anything else is replaced by a fresh inflation, and
            // only a fresh view gets the 5 dp by 15 dp padding and bottom-centred gravity (10 px
            // by 30 px at density 2).
            if (conv != null && conv instanceof RelativeLayout) {
                v = (RelativeLayout) conv;
            } else {
                LayoutInflater vi = (LayoutInflater) activity
                        .getSystemService("layout_inflater");
                v = (RelativeLayout) vi.inflate(R.layout.al,
                        parent, false);

                int verticalPadding = (int) (5 * dpScale);
                int horizontalPadding = (int) (15 * dpScale);
                v.setPadding(horizontalPadding, verticalPadding,
                        horizontalPadding, verticalPadding);
                v.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
            }

            updateCellSize();

            ImageViewPlus ivCover = (ImageViewPlus) v.findViewById(R.id.ct);

            TextView tvTitle = (TextView) v.findViewById(R.id.fi);
            ImageView ivRemove = (ImageView) v.findViewById(R.id.bz);

            ivRemove.setVisibility(activity.isEditMode() ? View.VISIBLE
                    : View.GONE);

            int margin = 0;
            int verticalMargin = (int) (0 * dpScale);

            // Cover params are rebuilt on every bind from the latest cell size; edit mode adds a
            // 10 dp top margin, and every other margin is 0.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    cellWidth, cellHeight);
            params.setMargins(margin,
                    (activity.isEditMode() ? (int) (10 * dpScale) : margin),
                    margin, verticalMargin);

            ivCover.setLayoutParams(params);

            Book book = activity.getData().get(position);

            // Covers follow the same status rule as the list rows, with bw as the placeholder for
            // a status-100 book whose cover is not ready.
            if (book.getStatus() != 100) {

                ivCover.setImageResource(R.drawable.by);
                ivCover.setScaleType(ImageView.ScaleType.FIT_CENTER);

            } else {

                if (book.getCoverUrl() != null && book.getImageState().equals("complete")) {
                    // set cover
                    ivCover.loadImage(book.getCoverUrl().toString());
                    ivCover.setScaleType(ImageView.ScaleType.FIT_CENTER);

                } else {

                    ivCover.setImageResource(R.drawable.bw);
                    ivCover.setScaleType(ImageView.ScaleType.FIT_CENTER);
                }
            }


            Date expires = book.getLoanDate();
            TextView tvExpire = (TextView) v.findViewById(R.id.de);
            if (expires != null) {
                tvExpire.setVisibility(View.VISIBLE);
                Date now = new Date(System.currentTimeMillis());
                if (expires.before(now)) {
                    tvExpire.setBackgroundResource(R.drawable.do__2);
                    tvExpire.setText(R.string.gd);
                } else {
                    tvExpire.setBackgroundResource(R.drawable.dc);
                    long diff = expires.getTime() - now.getTime();
                    // Same day rounding as the list rows: a rounded 1 is truncated again, so 0.6
                    // days gives 0 and shows hours (14 here), while 1 whole hour or less shows the
                    // fixed gc text.
                    int diffDays = Math.round(diff / 1000f / 60 / 60 / 24);
                    if (diffDays == 1)
                        diffDays = (int) (diff / 1000f / 60 / 60 / 24);
                    int diffHours = (int) (diff / 1000f / 60 / 60);
                    String dueTime = "";
                    if (diffDays < 1) {
                        if (diffHours > 1) {
                            dueTime = activity.getString(R.string.gf, diffHours);
                            tvExpire.setText(dueTime);
                        } else {
                            tvExpire.setText(R.string.gc);
                        }
                    } else {
                        if (diffDays == 1) {
                            tvExpire.setText(R.string.gb);
                        } else {
                            dueTime = activity.getString(R.string.ge, diffDays);
                            tvExpire.setText(dueTime);
                        }
                    }
                }

                // Padding is applied again after the background changes, since a new background
                // drawable can replace the view's padding.
                int verticalPadding = DisplayUtils.dpToPx(5);
                int horizontalPadding = DisplayUtils.dpToPx(15);
                tvExpire.setPadding(horizontalPadding, verticalPadding,
                        horizontalPadding, verticalPadding);
            } else {

                // An expired loan with no date gets the same overdue badge and text as a past
                // date; otherwise the badge is hidden, so a recycled cell drops any earlier badge.
                if (book.isLoanExpired()) {
                    tvExpire.setVisibility(View.VISIBLE);
                    tvExpire.setBackgroundResource(R.drawable.do__2); // Also
                    // for
                    // overdate
                    // loans
                    int verticalPadding = DisplayUtils.dpToPx(5);
                    int horizontalPadding = DisplayUtils.dpToPx(15);
                    tvExpire.setPadding(horizontalPadding, verticalPadding,
                            horizontalPadding, verticalPadding);
                    tvExpire.setText(R.string.gd);
                } else {
                    tvExpire.setVisibility(View.GONE);
                }
            }

            tvTitle.setText(activity.getData().get(position)
                    .getDisplayTitle().toString());

        } catch (Exception e) {
            e.printStackTrace();
        }
        return v;
    }

}
