/*
 * Binds each Book of a list to a row showing its author, title, either a loan countdown or its
 * format, and a cover or placeholder picked from its status. Rows are recycled, so every text,
 * colour and visibility is set again on each bind and a reused view does not keep a previous
 * book's state. Edit mode swaps the detail button for a remove icon. The detail button stores the
 * chosen book on the App instance and then opens InfoActivity.
 */
package com.talviria.reader.libraryactivity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talviria.reader.App;
import com.talviria.reader.R;
import com.talviria.reader.data.Book;
import com.talviria.reader.data.Prefs;
import com.talviria.reader.detail.InfoActivity;
import com.talviria.reader.helper.Log;
import com.talviria.reader.ui.ImageViewPlus;

import java.util.Date;
import java.util.List;

public class BookListAdapter extends ArrayAdapter<Book> {

    private Context context;
    private static String TAG = "BookListAdapter";

    /**
     * Read on each bind; setEditMode does not refresh the adapter, so a change only shows once the
     * list rebinds its rows.
     */
    private boolean editMode;

    public void setEditMode(boolean edit) {
        editMode = edit;
    }

    public BookListAdapter(Context context, int resource,
                           int textViewResourceId, List<Book> datas) {
        super(context, resource, textViewResourceId, datas);
        this.context = context;
    }

    /**
     * Only a missing resource is caught while binding, and the view is then returned in whatever
     * state it reached; any other exception propagates to the list.
     */
    @Override
    public View getView(int position, View conv, ViewGroup parent) {

        Log.debug(TAG, "getView position= " + position);

        View v = conv;
        App.checkUiThread();
        try {
            // A new row is inflated only when no recycled view is offered; a recycled view is
            // reused as it is and rebound below.
            if (conv == null) {

                LayoutInflater vi = (LayoutInflater) getContext()
                        .getSystemService("layout_inflater");
                v = (LinearLayout) vi.inflate(R.layout.K, parent, false);
            }

            Book item = getItem(position);

            Book book = item;

            TextView tvAuthor = (TextView) v.findViewById(R.id.ag);
            TextView tvTitle = (TextView) v.findViewById(R.id.fi);

            TextView tvFormat = (TextView) v.findViewById(R.id.at);
            ImageView ivFormat = (ImageView) v.findViewById(R.id.bK);

            ImageViewPlus ivCover = (ImageViewPlus) v.findViewById(R.id.bp);
            ImageView ivAction = (ImageView) v.findViewById(R.id.bX);
            // A fresh listener is attached on every bind, so a recycled row opens the book now at
            // this position and not the one it showed before.
            ivAction.setOnClickListener(new OpenDetailListener(item, context));

            ImageView ivRemove = (ImageView) v.findViewById(R.id.bz);

            ivAction.setVisibility(editMode ? View.GONE : View.VISIBLE);
            ivRemove.setVisibility(editMode ? View.VISIBLE : View.GONE);

            // set author
            if (book.getDisplayAuthor() != null && book.getDisplayAuthor().length() > 0) {
                tvAuthor.setVisibility(View.VISIBLE);
                tvAuthor.setText(book.getDisplayAuthor());
            } else {
                tvAuthor.setVisibility(View.GONE);
            }

            // set title
            tvTitle.setText(book.getDisplayTitle());

            // set format or loan due time
            Date expired = book.getLoanDate();
            // A loan date turns the format line into due-date text; a date already in the past
            // shows the expiry label and the formatted date in opaque red.
            if (expired != null) {
                Date now = new Date(System.currentTimeMillis());
                ivFormat.setVisibility(View.GONE);

                boolean expiredLoan = expired.before(now);

                if (expiredLoan) {
                    // Date until
                    String formatDate = App.loadString(R.string.cO);
                    CharSequence date = (expired == null) ? "" : DateFormat
                            .format(formatDate, expired);
                    tvFormat.setText(App.loadString(R.string.gt) + ": "
                            + date);
                    tvFormat.setTextColor(0xffff0000);

                } else {
                    // Days are rounded, but a rounded 1 is computed again by truncation: 0.6 days
                    // (14.4 h) becomes 0 and falls through to hours, 1.2 days stays 1, and 1.6
                    // days rounds to 2.
                    long diff = expired.getTime() - now.getTime();
                    int diffDays = Math.round(diff / 1000f / 60 / 60 / 24);
                    if (diffDays == 1)
                        diffDays = (int) (diff / 1000f / 60 / 60 / 24);
                    String dueTime = "";

                    if (diffDays < 1) {
                        // Below one day the same variable holds whole hours: 14.4 h shows the gk
                        // string with 14, while 1 h or less shows the fixed gi text.
                        diffDays = (int) (diff / 1000f / 60 / 60);
                        if (diffDays > 1) {
                            dueTime = getContext().getString(R.string.gk, diffDays);
                            tvFormat.setText(dueTime);
                        } else {
                            tvFormat.setText(R.string.gi);
                        }
                    } else {
                        if (diffDays == 1) {
                            tvFormat.setText(R.string.gh);
                        } else {
                            dueTime = getContext().getString(R.string.gj, diffDays);
                            tvFormat.setText(dueTime);
                        }
                    }

                    tvFormat.setTextColor(getContext().getResources()
                            .getColor(R.color.M));
                }
            } else {

                // With no loan date, a loan already flagged as expired shows only the expiry label
                // in red; any other book shows its format.
                if (item.isLoanExpired()) {
                    ivFormat.setVisibility(View.GONE);
                    tvFormat.setText(App.loadString(R.string.gt));
                    tvFormat.setTextColor(0xffff0000);
                } else {
                    tvFormat.setTextColor(getContext().getResources()
                            .getColor(R.color.M));
                    ivFormat.setVisibility(View.VISIBLE);

                    int bookType = item.getFormat();
                    // Format 0 is labelled EPUB and every other value PDF, while the icon is eu
                    // only for format 1, so the text and the icon come from separate tests.
                    String mime = "PDF";
                    if (bookType == 0) {
                        mime = "EPUB";
                    }
                    tvFormat.setText(mime);

                    if (bookType == 1) {
                        ivFormat.setBackgroundDrawable(getContext()
                                .getResources().getDrawable(R.drawable.eu));
                    } else {
                        ivFormat.setBackgroundDrawable(getContext()
                                .getResources().getDrawable(R.drawable.et));
                    }
                }

            }



            // Only status 100 can show a real cover; any other status shows the by placeholder,
            // and a status-100 book shows bx until it has a cover URL and an image state of
            // exactly complete.
            if (book.getStatus() != 100) {
                ivCover.setImageResource(R.drawable.by);
                ivCover.setScaleType(ImageView.ScaleType.FIT_CENTER);

            } else {

                if (book.getCoverUrl() != null && book.getImageState().equals("complete")) {
                    // set cover
                    ivCover.loadImage(book.getCoverUrl().toString());
                    ivCover.setScaleType(ImageView.ScaleType.FIT_CENTER);

                } else {

                    ivCover.setImageResource(R.drawable.bx);
                    ivCover.setScaleType(ImageView.ScaleType.FIT_CENTER);
                }
            }

        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }

        return v;
    }

    class OpenDetailListener implements View.OnClickListener {

        private Context context;
        private Book book;

        public OpenDetailListener(Book book, Context context) {
            this.context = context;
            try {
                this.book = book;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onClick(View view) {

            try {

                // The book is stored on the App instance and the origin preference set to 0 before
                // the activity starts, so both are in place when InfoActivity is launched; any
                // failure is only logged.
                App.getInstance().setCurrentBook(book);
                Prefs.setInt("book_detail_origin", 0);
                context.startActivity(new Intent(context, InfoActivity.class));

            } catch (Exception e) {

                e.printStackTrace();
            }

        }
    }
}
