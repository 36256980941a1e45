/*
 * Lists boxes for the level chosen in the host BoxActivity, one row per box, using the box count,
 * level and shared ServiceHandler that the activity supplies. The rows, the shared handler and
 * this fragment itself are handed to BoxListAdapter. The options button toggles the activity's
 * drawer. Two public methods, alter_progressbar and initiate_player_changes, let code outside the
 * fragment show or hide the progress bar and add or update the player.
 */
package com.brimevex.android.greword.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brimevex.android.greword.BoxActivity;
import com.brimevex.android.greword.R;
import com.brimevex.android.greword.Utils.BoxListAdapter;
import com.brimevex.android.greword.Utils.ServiceHandler;

import java.util.ArrayList;

public class BoxList extends Fragment {

    int index;
    public int level;
    ImageButton option;
    ArrayList<String> list=new ArrayList<>();
    String file_url,url,filepath,PageText="",boxes;
    private final String TAG="BoxList";
    Button addButton;
    Button btn,btn1,btn2;
    ServiceHandler globalVariable;
    Player player;
    ProgressBar progressBar;
    TextView boxname;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View myView = inflater.inflate(R.layout.fragment_box_list, container, false);
        progressBar = myView.findViewById(R.id.progress_bar);
        option=myView.findViewById(R.id.action_options);
        // Every cast of getActivity() assumes the host is BoxActivity; any other host throws
        // ClassCastException here.
        globalVariable = ((BoxActivity)getActivity()).getServiceHandler();
        level=((BoxActivity)getActivity()).getLevel();
        boxes=((BoxActivity)getActivity()).getBoxes();
        // The level is also written into the shared handler, so anything else holding the same
        // ServiceHandler reads the level the activity chose.
        globalVariable.level=level;
        // The string boxes is parsed on every pass. For example, "3" gives Box 0, Box 1 and Box 2,
        // and a value that is not a number throws NumberFormatException. The rows of an earlier
        // view of this fragment are cleared first.
        list.clear();
        for(index=0;index<Integer.valueOf(boxes);index++)
        list.add("Box "+String.valueOf(index));
        // The adapter receives this fragment as well as the handler, so it can reach the
        // fragment's public methods.
        BoxListAdapter adapter=new BoxListAdapter(list, getContext(), BoxList.this, globalVariable);
        ListView boxlist=myView.findViewById(R.id.boxlist);
        // Both the divider drawable and its height are cleared so rows sit with no separator.
        boxlist.setDivider(null);
        boxlist.setDividerHeight(0);
        boxlist.setAdapter(adapter);
        // The progress bar is hidden once the list is bound.
        alter_progressbar(false);
        option.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((BoxActivity)getActivity()).ToggleDrawer();
            }
        });
        return myView;
    }

    /**
     * progressBar is only assigned in onCreateView, so calls made before the view exists do
     * nothing. INVISIBLE hides the bar but keeps its layout space.
     */
    public void alter_progressbar(boolean vis){


        if(progressBar != null)
        {
            if (vis) {
                progressBar.setVisibility(View.VISIBLE);
            } else {
                progressBar.setVisibility(View.INVISIBLE);
            }
        }
    }
    /**
     * The activity adds the player first, then the Player fragment is found by its container id
     * and given the current box name. Any exception, including a failed cast or a null player, is
     * only printed, so the method fails quietly.
     */
    public void initiate_player_changes(){
        try {
            ((BoxActivity)getActivity()).addplayer();
            player = (Player) getFragmentManager()
                    .findFragmentById(R.id.Playercontainter);
            player.changeboxname(globalVariable.getboxname());
        } catch (Exception e) {
             e.printStackTrace();
        }
    }
}
