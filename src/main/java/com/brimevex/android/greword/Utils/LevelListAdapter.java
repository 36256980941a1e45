/*
 * Builds the level grid's cells from the application's shared level_details list. getCount,
 * getItem and getView all index that one list by position, so it must not shrink while the grid
 * shows it. Each cell's label is filled from the row's two strings, and its click listener is set
 * again on every bind.
 */
package com.brimevex.android.greword.Utils;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brimevex.android.greword.BoxActivity;
import com.brimevex.android.greword.R;

import java.util.ArrayList;

/**
 * The level grid over globalVariable.level_details: one cell a level, with its boxes (index 0) and
 * words (index 1). Tapping level N opens BoxActivity with "level" N, counted from 1, and "boxes".
 */
public class LevelListAdapter extends BaseAdapter {
    private static final String TAG = "LevelListAdapter";
    private Context mContext;
    private ServiceHandler globalVariable;

    public LevelListAdapter(Context context) {
        mContext = context;
        // The cast throws ClassCastException unless the app's Application class is ServiceHandler.
        globalVariable = (ServiceHandler) context.getApplicationContext();
    }

    @Override
    public int getCount() {
        // A null list gives an empty grid rather than a crash.
        return globalVariable.level_details == null ? 0 : globalVariable.level_details.size();
    }

    @Override
    public Object getItem(int position) {
        // There is no null check here: the grid asks only for positions below getCount, which is
        // zero while the list is null.
        return globalVariable.level_details.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A recycled cell is reused, and both its text and its listener are replaced below, so it
        // keeps nothing from the level it showed before.
        if (view == null)
            view = LayoutInflater.from(mContext).inflate(R.layout.level_item, parent, false);

        final int level = position + 1;
        final ArrayList<String> details = globalVariable.level_details.get(position);
        TextView text = view.findViewById(R.id.level);
        // For example, position 2 with details ["5", "40"] reads "Level 3\n5 boxes\n40 words".
        // Each row needs at least two entries or get(1) throws.
        text.setText("Level " + level + "\n" + details.get(0) + " boxes\n" + details.get(1) + " words");
        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.d(TAG, "opening level " + level);
                Intent intent = new Intent(mContext, BoxActivity.class);
                intent.putExtra("level", level);
                // The box count is passed on as the string stored in level_details, not as a
                // number.
                intent.putExtra("boxes", details.get(0));
                mContext.startActivity(intent);
            }
        });
        return view;
    }
}
