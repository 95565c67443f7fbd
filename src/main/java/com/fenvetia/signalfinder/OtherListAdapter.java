/*
 * Backs a list of signals in which each row shows the "callsign" and "network" values of a HashMap
 * item, plus an arrow button. Rows are recycled through ViewHolder tags. When the multi-select
 * config flag is on, each item's "select" value also drives a check box. Pressing a row's button
 * makes that item the only selected one and sends message 7 to the handler supplied by the owner.
 */
package com.fenvetia.signalfinder;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.fenvetia.signalfinder.config.signalfinderconfig;

import java.util.ArrayList;
import java.util.HashMap;

public class OtherListAdapter extends BaseAdapter {
    private final String TAG = "OtherListAdapter";

    /**
     * Position of the last clicked button. The field is static, so all adapter instances share it.
     */
    private static Integer index = -1;

    private Context context;
    private LayoutInflater li;
    private ArrayList list;
    private Handler handler;

    /**
     * Refers to the holder of the row bound most recently, not to any particular row.
     */
    ViewHolder holder = null;

    public OtherListAdapter(Context context, ArrayList list, Handler handler) {
        this.context = context;
        this.li = LayoutInflater.from(context);
        this.list = list;
        this.handler = handler;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // A position out of range returns null instead of throwing.
        try {
            return list.get(position);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = li.inflate(R.layout.list_other, parent, false);

            holder.checked = (CheckedTextView) convertView.findViewById(R.id.selection);
            holder.checked.setTag(position);
            holder.signalName = (TextView) convertView.findViewById(R.id.callsign);
            holder.networkName = (TextView) convertView.findViewById(R.id.network);

            holder.btnShowMap = (Button) convertView.findViewById(R.id.rightArrorBtn);
            //listener for button
            holder.btnShowMap.setOnClickListener(new lvButtonListener(position));
            holder.btnShowMap.setTag(position);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            // Refreshing the tag makes a recycled row's button report the position it now shows.
            holder.btnShowMap.setTag(position);
        }

        HashMap map = (HashMap) list.get(position);
        // select value
        if( signalfinderconfig.OTHER_SIGNALS_MULTI_SELECT ) {
            // Every item must hold a Boolean under "select" when this flag is on. A missing value
            // unboxes from null and throws.
            holder.checked.setChecked((Boolean) map.get("select"));

            holder.checked.setVisibility(View.VISIBLE);
        }

        holder.signalName.setText((String) map.get("callsign"));
        holder.networkName.setText((String) map.get("network"));
        return convertView;
    }

    private static class ViewHolder {
        private CheckedTextView checked;
        private TextView signalName;
        private TextView networkName;

        private Button btnShowMap;
    }

    class lvButtonListener implements View.OnClickListener {
        private int position;

        lvButtonListener(int pos) {
            position = pos;
        }

        @Override
        public void onClick(View v) {
            int vid = v.getId();
            index = (Integer) v.getTag();

            Log.d(TAG, "onClick Index = " + index);

            position = index.intValue();
            // Every row inflates the same layout, so this id matches whichever holder was bound
            // last.
            if (vid == holder.btnShowMap.getId()) {

                // Clearing all items first leaves exactly one item selected.
                clearSelected();

                HashMap map = (HashMap) list.get(position);
                map.put("select", true);

                Message msg = new Message();
                msg.what = 7;
                handler.sendMessage(msg);
            }
        }
    }

    /**
     * Sets "select" to false on every item. The adapter itself is not notified, so rows change
     * only when the list is next redrawn.
     */
    private void clearSelected() {
        int count = this.list.size();
        for( int idx = 0; idx < count; idx++) {
            HashMap map = (HashMap) this.list.get(idx);

            map.put("select", false);
        }
    }
}
