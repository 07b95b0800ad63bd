/*
 * Lists every guide in GuideSet on a diagnostics screen, showing the name, guide id, product
 * identifier and summary version in each row. The count and the items come from GuideAdapter; only
 * the row layout and the binding are replaced here.
 */
package com.sydato.android.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.util.Guide;

public class DiagnosticsGuideAdapter extends GuideAdapter {

    private final Context context;

    public DiagnosticsGuideAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated with a null parent, so the layout parameters on the XML root are not
            // applied.
            convertView = newView();
        }

        Guide item = getItem(position);
        // Row.set has stored a holder as the tag of every view this adapter inflates.
        Row row = (Row) convertView.getTag();
        row.guide = item;
        bindView(row, item);

        return convertView;
    }

    private View newView() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.item_diagnostics_guide, null);

        Row.set(view);

        return view;
    }

    private void bindView(Row row, Guide guide) {
        // A null guide leaves the row showing whatever a recycled view last held.
        if (guide != null) {
            row.name.setText(guide.getName());
            row.id.setText(String.valueOf(guide.getGuideId()));
            row.productId.setText(guide.getProductIdentifier());
            row.version.setText(String.valueOf(guide.getSummary().guideVersion));
        }
    }

    /**
     * View holder. set builds one and the constructor attaches it as the view's tag, so the new
     * instance is not kept anywhere else.
     */
    public static class Row {

        public Guide guide;
        public final TextView name;
        public final TextView id;
        public final TextView productId;
        public final TextView version;

        public static void set(View view){
            new Row(view);
        }

        private Row(View view){
            name = (TextView) view.findViewById(R.id.guide_name);
            id = (TextView) view.findViewById(R.id.guide_id);
            productId = (TextView) view.findViewById(R.id.guide_prodId);
            version = (TextView) view.findViewById(R.id.guide_version);

            view.setTag(this);
        }
    }
}
