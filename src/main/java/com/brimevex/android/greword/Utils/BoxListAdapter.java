/*
 * Fills a list with one button per box of the current level, labelled "Box N", plus " (Completed)"
 * when N is in that level's completed set in ServiceHandler. Tapping a box writes the chosen box
 * and level into the shared ServiceHandler and asks the BoxList fragment to start playback. A long
 * press opens a dialog that clears the box's cached resources or toggles its completed mark in
 * Firebase. List positions start at 0 and box numbers start at 1.
 */
package com.brimevex.android.greword.Utils;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.brimevex.android.greword.R;
import com.brimevex.android.greword.fragments.BoxList;
import com.brimevex.android.greword.models.Resource;

import java.util.ArrayList;
import java.util.HashSet;

public class BoxListAdapter extends BaseAdapter implements ListAdapter {
    private final String TAG="BoxListAdapter";
    /**
     * The entries are only counted by getCount; each button's label is built from its position,
     * not from these strings.
     */
    private ArrayList<String> list = new ArrayList<String>();
    private Context context;
    BoxList fragment;
    ServiceHandler globalVariable;
    Dialog boxOptionDialog;
    ImageButton closeBoxOption;
    Button clear_cache;
    TextView title;
    Button mark_as_done;


    public BoxListAdapter(ArrayList<String> list, Context context, BoxList frag, ServiceHandler gbl) {
        this.list = list;
        this.context = context;
        this.fragment=frag;
        this.globalVariable=gbl;
        // A single dialog is built once and reused for every box; showboxOptions resets its
        // content and listeners on each long press.
        boxOptionDialog = new Dialog(this.context);

    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int pos) {
        return list.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        // Every row reports id 0, so callers must go by position.
        return 0;
    }
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        // A recycled row keeps its old button, so the text, tag and all listeners below are set
        // again on every call to match the new position.
        if (view == null) {
            LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = layoutInflater.inflate(R.layout.custome_box_list, null);
        }

        final Button box = view.findViewById(R.id.box);

        // Position 0 shows as "Box 1", position 4 as "Box 5".
        final int box_index=position+1 ;
        box.setText(getBoxString(box_index,false));

        // For example, with a completed set of {2, 5}, position 4 gives box 5 and is relabelled
        // "Box 5 (Completed)".
        if(getCompletedBoxList().contains(box_index))
            box.setText(getBoxString(box_index,true));
        box.setTag(String.valueOf(box_index));

        box.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The label is captured at touch time so the 500 ms timer can put it back after the
                // hint. A touch while the hint shows leaves the earlier timer to restore the label.
                final String boxtext=(String) box.getText();

                // The hint check stops a second press from capturing the hint itself as the label
                // to restore.
                if (event.getAction() == MotionEvent.ACTION_DOWN && !boxtext.equals("Long Press For Options..")) {
                    box.setText("Long Press For Options..");
                    new Handler().postDelayed(new Runnable() {
                        public void run()
                        {
                                box.setText(boxtext);

                        }
                    }, 500);

                }

                // Releasing puts the label back at once, so the hint mostly shows only while the
                // finger is held, for at most 500 ms.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    box.setText(boxtext);
                }

                // Returning false leaves the event unconsumed, so the click and long-click
                // listeners below still fire.
                return false;
            }
        });

        box.setOnClickListener(new View.OnClickListener() {
                                   public void onClick(View view) {

                                       // to use the position variable inside the inner class, we must make position final
                                       if ((position + 1) == globalVariable.getbox() && fragment.level == globalVariable.player_level) {
                                           globalVariable.restart = 0;
                                       }
                                       else {
                                           globalVariable.restart = 1;
                                           globalVariable.last_shf=0;                    // restarting from 0 th position

                                       }
                                       // Stores the one-based box number, the same value used in
                                       // the comparison above.
                                       globalVariable.box = position + 1;
                                       globalVariable.player_level=globalVariable.level;

                                       // The fragment is updated only after the shared box and
                                       // level fields are set, so these calls see the new
                                       // selection.
                                       fragment.alter_progressbar(true);
                                       fragment.initiate_player_changes();

                                       globalVariable.slideup=true;

                                   }
                               });
        box.setOnLongClickListener(new View.OnLongClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public boolean onLongClick(View view) {
                showboxOptions(position+1,view,box);
                // Returning true consumes the long press so the tap handler does not also start
                // the box.
                return true;
            }
        });
        return view;
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private void showboxOptions(final int box_index,View view,final Button box){
        Logger.d(TAG,"inside show box options");
        boxOptionDialog.setContentView(R.layout.box_options);
        title=boxOptionDialog.findViewById(R.id.textView);
        title.setText(getBoxString(box_index,false));
        closeBoxOption=boxOptionDialog.findViewById(R.id.closeBoxDialog);
        clear_cache=boxOptionDialog.findViewById(R.id.clear_cache);

        mark_as_done=boxOptionDialog.findViewById(R.id.mark_as_done);

        // Holds the state to write: true marks the box as completed and false unmarks it. It is
        // final so the click listener below can read it.
        final boolean finalDone_flag;
        mark_as_done.setText("MARK AS COMPLETED");
        if(getCompletedBoxList().contains(box_index))
        {
            mark_as_done.setText("UNAMRK AS COMPLETED");
            finalDone_flag=false;
        }
        else
        {
            finalDone_flag=true;
        }
        closeBoxOption.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                boxOptionDialog.dismiss();
            }
        });

        clear_cache.setOnClickListener(new View.OnClickListener() {
                                           public void onClick(View view) {
                                               Toast.makeText(context, "Cache Cleared", Toast.LENGTH_SHORT).show();
                                               // Uses the shared current level rather than the
                                               // fragment's level.
                                               deleteCache(globalVariable.level,box_index);
                                               boxOptionDialog.dismiss();
                                           }
                                       });

        mark_as_done.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                FirebaseMethods firebaseMethods=new FirebaseMethods(context);

                // marking Boxes state to firebase
                firebaseMethods.MarkBoxState(String.valueOf(globalVariable.level),String.valueOf(box_index),finalDone_flag);
                // The label changes right away. The completed set itself is refreshed by the
                // database listener attached in FirebaseMethods.getBoxState.
                box.setText(getBoxString(box_index,finalDone_flag));
                boxOptionDialog.dismiss();
            }
        });

        boxOptionDialog.show();
    }

    private void deleteCache(int level, int bx)
    {
        // Each box has four parts, numbered 0 to 3, and each part is keyed by
        // StringManipulation.getkey with a final argument of 0.
        for(int box_part=0;box_part<=3;box_part++) {
            String key= StringManipulation.getkey(level, bx, box_part, 0);
            Resource res=new Resource(key,1L);
            InternalFileHandler ih = new InternalFileHandler(globalVariable,context);
            localDBhandler lhandler=new localDBhandler(context);
             CacheHelper cache=new CacheHelper(context);
             // evictAll empties the whole in-memory text cache, not only this box's entries, and
             // it runs once per part.
             cache.deleteTextFromCache();

            // The local database row is removed only when the resource file was actually deleted.
            if(ih.deleteresourcefile(res))
                lhandler.deleteResource(res);
        }
    }

    /**
     * For example, (3, false) gives "Box 3" and (3, true) gives "Box 3 (Completed)".
     */
    private String getBoxString(Integer boxIndex,Boolean completed)
    {
        String title= "Box ".concat(String.valueOf(boxIndex));
        if(completed)
            title=title.concat(" (Completed)");

        return title;
    }

    HashSet<Integer> getCompletedBoxList()
   {
       HashSet<Integer> list=new HashSet<>();
       // This fallback holds only 9999, so whenever the level's set is missing, any other box
       // number reads as not completed.
       list.add(9999);
       if(globalVariable!=null && globalVariable.completedBoxes!=null)
       {
           // The completed sets are keyed by level number, filled by FirebaseMethods.getBoxState.
           HashSet<Integer> completed=globalVariable.completedBoxes.get(globalVariable.level);
           // the level's set arrives asynchronously and may not be loaded yet
           if(completed!=null)
               return completed;
       }
       return list;
   }
}
