/*
 * Shows a list of network rows, each backed by a HashMap holding a Boolean "select" and a String
 * "network", with a check mark, the name and a logo. getView reuses rows through ViewHolder tags
 * and records the chosen logo's resource id in the map under "pic". Pressing a row's arrow button
 * clears "select" in every map, sets it on that row, and sends message 7 to the handler given to
 * the constructor; the adapter itself does not redraw the rows.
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
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class MajorListAdapter extends BaseAdapter{
    private LayoutInflater li;
    private ArrayList list;
    private Context context;
    private Handler handler;
    /**
     * Static, so the last tapped position is shared by every instance of the adapter.
     */
    private static Integer index = -1;
    private final String TAG = "MajorListAdapter";
    /**
     * Names must equal the "network" value exactly, including the trailing space; flags holds the
     * logo at the same index, so "FOX " maps to flags[2].
     */
    String[] networks = new String[]{
            "ABC ", "CBS ", "FOX ", "NBC ", "PBS "
    };
    int[] flags = new int[]{
            R.drawable.abc01, R.drawable.cbs01, R.drawable.fox02,
            R.drawable.nbc03, R.drawable.pbs01
    };
    /**
     * Holds whichever row was bound last; the click listener uses it only to read the button's
     * view id, which is the same for every row.
     */
    ViewHolder holder = null;

    public MajorListAdapter(Context context, ArrayList list, Handler h) {
        this.context = context;
        li = LayoutInflater.from(context);
        this.list = list;
        handler = h;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        // An out-of-range index returns null instead of throwing.
        try {
            return list.get(i);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public long getItemId(int i) {

        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A listener is attached only when a row is inflated; a reused row just gets its button
        // tag updated to the new position, and onClick reads that tag.
        if (view == null) {
            holder = new ViewHolder();
            view = li.inflate(R.layout.list_major, viewGroup, false);
            holder.checked = (CheckedTextView) view.findViewById(R.id.selection);
            holder.checked.setTag(i);
            holder.networkName = (TextView) view.findViewById(R.id.network);
            holder.image = (ImageView) view.findViewById(R.id.network_pic);
            holder.btnShowMap = (Button) view.findViewById(R.id.network_rightArrorBtn);
            holder.btnShowMap.setOnClickListener(new lvButtonListener(i));
            holder.btnShowMap.setTag(i);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
            holder.btnShowMap.setTag(i);
        }
        HashMap map = (HashMap) list.get(i);
        String networkName;
        // Unboxing throws if "select" is missing or is not a Boolean.
        holder.checked.setChecked((boolean) map.get("select"));
        networkName = (String) map.get("network");
        holder.networkName.setText(networkName);

        int len = networks.length;
        for (int j = 0; j < len; j++) {
            if (networkName.equals(networks[j])) {
                // "pic" stores the resource id as a decimal string; when no name matches, neither
                // the map nor the image is changed.
                map.put("pic", Integer.toString(flags[j]));
                holder.image.setImageResource(flags[j]);
                break;
            }
        }

        return view;
    }

    private static class ViewHolder {
        private CheckedTextView checked;
        private TextView networkName;
        private ImageView image;
        private Button btnShowMap;
    }

    /**
     * Resetting every map first leaves at most one row selected after a click.
     */
    private void clearSelected() {
        int size = list.size();
        for (int i = 0; i < size; i++) {
            HashMap map = (HashMap) list.get(i);
            map.put("select", false);
        }
    }

    class lvButtonListener implements View.OnClickListener {
        private int position;

        lvButtonListener(int pos) {
            position = pos;
        }

        @Override
        public void onClick(View v) {
            int vid = v.getId();
            Message msg;
            // the row position is read from the button tag, which is refreshed on reuse
            index = (Integer) v.getTag();
            Log.d(TAG, "onClick Index = " + String.valueOf(index));
            position = index;
            if (vid == holder.btnShowMap.getId()) {
                clearSelected();
                HashMap map = (HashMap) list.get(position);
                map.put("select", true);

                msg = new Message();
                // 7 is the only message code this adapter sends; the receiver finds the chosen row
                // through the "select" flags.
                msg.what = 7;
                handler.sendMessage(msg);
            }

        }
    }
}
