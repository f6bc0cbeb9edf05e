/*
 * Renders a list of ServerInfo entries as rows for an AdapterView. setList swaps in the backing
 * list, and getCount, getItem and getView read that list directly. getView inflates a row once,
 * caches its child views in a ListHolder stored as the row's tag, and reuses them for recycled
 * rows. An entry with a negative id is drawn as an "add server" row, with a background drawable,
 * the localized label and no arrows; any other entry shows its name in upper case between two
 * visible arrows.
 */
package com.tv.onweb.tvonlinew;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tv.onweb.R;
import com.tv.onweb.bean.ServerInfo;

import java.util.ArrayList;
import java.util.List;

public class ServerAdapter extends BaseAdapter {

    // MAIN VARIABLES -----------------------------------------------------------------------------
    private static final String TAG = "ServerAdapter";
    /**
     * Starts empty, so getCount is 0 until setList is called.
     */
    private List<ServerInfo> serverList = new ArrayList<ServerInfo>();
    private Context context;

    // CONSTRUCTOR --------------------------------------------------------------------------------
    public ServerAdapter (Context context) {
        super();
        // Must be an Activity, because getView casts it to reach the layout inflater.
        this.context = context;
    }


    // OVERRIDE FUNCTIONS MAIN FUNCTIONS ----------------------------------------------------------
    @Override
    public int getCount() {
        return this.serverList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null only for an empty list. On a non-empty list, an out-of-range position
        // throws from List.get.
        if(this.serverList.size() <= 0)
            return null;
        return this.serverList.get(position);
    }

    @Override
    public long getItemId (int position) {
        // The id is the position, so ids do not stay with an entry when the list changes.
        return position;
    }

    // FUNCTION MAIN FUNCTIONS --------------------------------------------------------------------

    private class ListHolder {
        TextView serverName;
        ImageView leftArrow;
        ImageView rightArrow;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ListHolder holder;

        if(convertView == null) {
            holder = new ListHolder ();

            row = ((Activity) context).getLayoutInflater().inflate(R.layout.server_focus_item_layout, null);
            holder.serverName = (TextView) row.findViewById(R.id.server_result_name);
            holder.leftArrow = (ImageView) row.findViewById (R.id.LeftIconID);
            holder.rightArrow = (ImageView) row.findViewById (R.id.RightIconID);

            row.setTag(holder);
        } else {
            holder = (ListHolder) row.getTag();
        }

        // position must be below getCount().
        ServerInfo server = this.serverList.get(position);

        // Background and arrow visibility are set in both branches because a recycled row keeps its last value.
        if(server.getId() < 0) {
            row.setBackgroundResource(R.drawable.ic_add_more_light);

            holder.serverName.setText(
                    (context.getResources().getString(R.string.SERVER_ADD)).toUpperCase()
            );
            holder.leftArrow.setVisibility (View.INVISIBLE);
            holder.rightArrow.setVisibility (View.INVISIBLE);
        } else {
            // Clears any "add" background left on a recycled row.
            row.setBackgroundResource(0);
            holder.serverName.setText(server.getName().toUpperCase());
            holder.leftArrow.setVisibility (View.VISIBLE);
            holder.rightArrow.setVisibility (View.VISIBLE);
        }

        // Forces the row visible whatever state a recycled view had.
        row.setVisibility(View.VISIBLE);

        return row;
    }

    // OTHER FUNCTIONS ----------------------------------------------------------------------------
    public void setList(List<ServerInfo> serverList) {
        // Keeps the caller's list by reference, with no copy, and does not call
        // notifyDataSetChanged.
        this.serverList = serverList;
    }

    public List<ServerInfo> getServerList() {
        return this.serverList;
    }

}
