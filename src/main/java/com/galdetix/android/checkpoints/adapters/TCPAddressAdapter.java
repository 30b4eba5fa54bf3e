/*
 * Shows a list of TCP address strings, each row with a remove button. The list comes in through
 * addTCPAddresses and is kept by reference, so additions, clears and removals here also change the
 * caller's list. Every mutating call refreshes the list at once.
 */
package com.galdetix.android.checkpoints.adapters;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.galdetix.android.checkpoints.plugin.R;

import java.util.ArrayList;

/**
 * Adapter for TCP IP addresses
 */
public class TCPAddressAdapter extends BaseAdapter {

    private static final String TAG = "TCPAddressAdapter";
    /**
     * Null until addTCPAddresses runs; getCount and the other list methods need it set first.
     */
    private ArrayList<String> ipAddresses;
    private LayoutInflater inflater;
    private Resources resources;
    private SharedPreferences sharedPreferences;

    public TCPAddressAdapter(LayoutInflater inflater, SharedPreferences sharedPreferences, Resources resources) {

        this.inflater = inflater;
        this.resources = resources;
        this.sharedPreferences = sharedPreferences;
    }

    public ArrayList<String> getTCPAddresses() {
        return ipAddresses;
    }

    /**
     * Replaces the held list with the caller's list instead of appending to it.
     */
    public void addTCPAddresses(ArrayList<String> ipAddresses) {
        this.ipAddresses = ipAddresses;
        notifyDataSetChanged();
    }

    public void addTCPAddress(String ipAddress) {
        ipAddresses.add(ipAddress);
        notifyDataSetChanged();
    }

    public void deleteAllTCPAddresses() {
        ipAddresses.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return ipAddresses.size();
    }

    @Override
    public Object getItem(int position) {
        return ipAddresses.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {

            convertView = inflater.inflate(R.layout.tcp_address_list_item, parent, false);
        }
        final String ipAddress = ipAddresses.get(position);
        TextView ipAddressTextView = convertView.findViewById(R.id.tcp_ipAddress_list_entry);
        Button removeIpAddressBtn = convertView.findViewById(R.id.remove_tcp_btn);
        if(ipAddress != null) {
            ipAddressTextView.setText(ipAddress);
        }
        removeIpAddressBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes the entry at the position captured when the row was bound; the refresh
                // then rebinds every row, so later rows get their new positions.
                ipAddresses.remove(position);
                notifyDataSetChanged();
            }
        });
        return convertView;
    }
}
