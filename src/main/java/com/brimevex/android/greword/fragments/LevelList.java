/*
 * Shows the levels in a grid whose LevelListAdapter is built from the context alone, so this
 * fragment passes it no level data. The options button toggles the drawer of the host
 * MainActivity.
 */
package com.brimevex.android.greword.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageButton;

import com.brimevex.android.greword.MainActivity;
import com.brimevex.android.greword.R;
import com.brimevex.android.greword.Utils.LevelListAdapter;

public class LevelList extends Fragment {
    GridView gv;
    LevelListAdapter adapter;
    ImageButton option;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_level_list, container, false);
        gv=view.findViewById(R.id.gv);
        adapter=new LevelListAdapter(getContext());
        gv.setAdapter(adapter);
        option=view.findViewById(R.id.action_options);
        option.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity)getActivity()).ToggleDrawer();
            }
        });
        return view;
    }
}
