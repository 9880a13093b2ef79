/*
 * Builds a two-column TableLayout one row at a time: every append creates fresh TextViews with the
 * builder's context and adds a new TableRow at the end of the table, so rows appear in call order.
 * The builder either makes its own table or pads one handed in. The caller shows tableLayout and
 * may keep the returned value views to change their text later.
 */
package tv.danmaku.ijk.media.example.widget.media;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

/**
 * Builds the two-column table of the media-info dialog and of the HUD: section and title rows
 * across the table, then label/value rows.
 */
public final class MediaInfoDialogBuilder {

    /**
     * Context used for every view, string lookup and display density; the same context must own
     * tableLayout.
     */
    public final Context context;

    public final TableLayout tableLayout;

    /**
     * Creates a new empty table; the other constructor applies the same padding to it.
     */
    public MediaInfoDialogBuilder(Context context) {
        this(context, new TableLayout(context));
    }

    public MediaInfoDialogBuilder(Context context, TableLayout tableLayout) {
        this.context = context;
        this.tableLayout = tableLayout;
        // 16 dp converted to pixels and truncated. At density 2.0 this gives 32 px left and right,
        // 16 px at the top and none at the bottom.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        tableLayout.setPadding(padding, padding / 2, padding, 0);
    }

    /**
     * Looks up the string resource and then works exactly as appendTitle.
     */
    public final View appendSection(int nameId) {
        return appendTitle(context.getString(nameId));
    }

    /**
     * A single-cell row, so the bold title sits in the first column; the row itself is returned,
     * not the TextView.
     */
    public final View appendTitle(String title) {
        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        TableRow row = new TableRow(context);
        row.addView(titleView);
        tableLayout.addView(row);
        return row;
    }

    /**
     * Adds "label  value" and returns the value's view, so a caller may update it.
     */
    public final TextView appendRow(int labelId, String value) {
        return appendRow(context.getString(labelId), value);
    }

    public final TextView appendRow(String label, String value) {
        TableRow row = new TableRow(context);
        TextView labelView = new TextView(context);
        labelView.setText(label);
        // 8 dp gap to the right of the label only, for example 24 px at density 3.0, which keeps
        // the value column apart.
        labelView.setPadding(0, 0, (int) (8 * context.getResources().getDisplayMetrics().density), 0);
        TextView valueView = new TextView(context);
        valueView.setText(value);
        row.addView(labelView);
        row.addView(valueView);
        tableLayout.addView(row);
        return valueView;
    }
}
