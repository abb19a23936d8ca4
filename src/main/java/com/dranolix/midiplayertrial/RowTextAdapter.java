/*
 * Array adapter that shows each list item as the text of R.id.rowtext, in rows inflated from
 * layoutResourceId. A recycled row is reused when one is passed in.
 */
package com.dranolix.midiplayertrial;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

class RowTextAdapter extends ArrayAdapter {
    final PlayMidi midi;
    private Context context;
    private int layoutResourceId;
    private List items;

    public RowTextAdapter(PlayMidi midi, Context context, int layoutResourceId, List objects) {
        super(context, layoutResourceId, objects);
        this.midi = midi;
        this.context = context;
        this.layoutResourceId = layoutResourceId;
        this.items = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        // Rows are inflated only when convertView is null. With a null parent, the root's layout_
        // attributes from the XML are not applied.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(layoutResourceId, null);
        }

        TextView text = view.findViewById(R.id.rowtext);
        // Each item must be a CharSequence, or the cast fails.
        text.setText((CharSequence) items.get(position));

        return view;
    }
}
