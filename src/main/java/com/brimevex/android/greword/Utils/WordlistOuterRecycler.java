/*
 * Shows saved word lists in a RecyclerView in two modes, switched by inside_list: list names taken
 * from the outer key list, or the words of one chosen list. Both modes share the sorted map
 * sortedsavedWords, whose key order fixes row positions. global_index marks the row that a dialog
 * or a delete acts on. Tapping a name loads its words, tapping a word opens a dialog with prev,
 * next and delete, and long-pressing a name opens a dialog that deletes the whole list.
 * onbackpressed goes from words back to names. The dialogs are created in onCreateViewHolder, so
 * they exist only after a holder has been made.
 */
package com.brimevex.android.greword.Utils;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.brimevex.android.greword.MainActivity;
import com.brimevex.android.greword.R;
import com.brimevex.android.greword.models.saved_wordlist;

import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.TreeMap;

public class WordlistOuterRecycler extends RecyclerView.Adapter<WordlistOuterRecycler.ViewHolder> {
    private static final String TAG = "WordlistOuterRecycler";
    /**
     * True while the rows show a list's words and false while they show list names; every click
     * and long-click handler branches on it.
     */
    public boolean inside_list;
    public String listname;
    ImageButton closeSavedWord;
    /**
     * Row position that the word dialog shows and that deletes remove; changeword keeps it within
     * 0 to size-1.
     */
    int global_index;
    String word_text, meaning_text, example_text,updation_date;
    /**
     * Row positions, onBindViewHolder and get_word_details all index into this map's keys in its
     * sorted string order.
     */
    TreeMap<String, String> sortedsavedWords;
    saved_wordlist saved_wordlist;
    ServiceHandler globalVariable;
    TextView wordLabel, meaningLabel, exampleLabel, listNameLabel, listDateLabel;
    /**
     * Both dialogs are replaced each time a holder is created, so the handlers use the ones made
     * last.
     */
    Dialog wordDialog, listDialog;
    ImageButton next, prev, delete;
    FirebaseMethods firebaseMethods;
    public Context mContext;

    /**
     * Starts in list-name mode, with rows filled from the outer key list and no list chosen.
     */
    public WordlistOuterRecycler(Context c, ServiceHandler globalv) {
        globalVariable = globalv;
        inside_list = false;
        saved_wordlist = new saved_wordlist(globalVariable);
        sortedsavedWords = new TreeMap<>();
        sortedsavedWords.putAll(saved_wordlist.getOuterkeyList());
        listname = "";
        mContext=c;

    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View wordView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.savedword_item, parent, false);
        // These shared fields are overwritten for every new holder, and the listeners read them
        // only at click time.
        firebaseMethods = new FirebaseMethods(parent.getContext());
        wordDialog = new Dialog(parent.getContext());
        listDialog = new Dialog(parent.getContext());
        final ViewHolder viewHolder = new ViewHolder(wordView);

        viewHolder.word.setOnClickListener(new View.OnClickListener() {
            @TargetApi(Build.VERSION_CODES.KITKAT)
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onClick(View v) {
                if (inside_list) {
                    // The position is read when the click happens rather than captured at bind, so
                    // it follows rows that have moved since.
                    global_index = viewHolder.getAdapterPosition();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        // showWordDialog fills its labels from global_index through
                        // changeword("current"), which keeps the index set just above.
                        showWordDialog(get_word_details("key"));
                    }
                } else {
                    global_index = viewHolder.getAdapterPosition();
                    sortedsavedWords.clear();
                    listname = viewHolder.word.getText().toString();
                    HashMap<String, String> savedWords = saved_wordlist.getkeyWordList(listname);
                    if (savedWords != null) {
                        sortedsavedWords.putAll(savedWords);
                        // The "updation_date" entry sits among the words. It is taken out so it
                        // doesn't show as a word. If the list has no data, the screen shows
                        // nothing.
                        updation_date=sortedsavedWords.get("updation_date");
                        sortedsavedWords.remove("updation_date");
                    }
                    // The mode flips even when the list had no data; the whole key set has
                    // changed, so every row is rebound.
                    inside_list = true;
                    notifyDataSetChanged();
                }
            }
        });

        viewHolder.word.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (!inside_list) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        showListDialog((String) viewHolder.word.getText());
                    }
                }
                // A list name consumes the long press, so the click doesn't also open the list.
                // Inside a list the press is left to the click, which opens the word.
                return !inside_list;
            }
        });
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Converts the keys to an array on each bind and takes the key at this position, so rows
        // follow the TreeMap's sorted order.
        Object word = sortedsavedWords.keySet().toArray()[position];
        holder.word.setText(word.toString());
    }

    @Override
    public int getItemCount() {
        return sortedsavedWords.size();
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private void showListDialog(String listname) {
        Logger.d(TAG, listname);
        listDialog.setContentView(R.layout.list_popup_action);
        listNameLabel = listDialog.findViewById(R.id.textView);
        listDateLabel = listDialog.findViewById(R.id.textView2);
        // Must run after setContentView, because the buttons are looked up inside the layout that
        // was just set.
        addDialogButtons("list");
        listDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        listNameLabel.setText(listname);
        // In list-name mode each row's value is that list's updation_date.
        updation_date=sortedsavedWords.get(listname);
        // A name with no entry in the map shows as "Last updated :" with nothing after it.
        if(updation_date==null)
            updation_date="";
        listDateLabel.setText("Last updated :"+updation_date);
        listDialog.show();

    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private void showWordDialog(String w) {

        wordDialog.setContentView(R.layout.word_popup);
        wordLabel = wordDialog.findViewById(R.id.textView);
        meaningLabel = wordDialog.findViewById(R.id.textView2);
        exampleLabel = wordDialog.findViewById(R.id.textView3);
        addDialogButtons("word");
        // Runs after the three labels are found, since changeword writes into them; "current"
        // leaves global_index unchanged.
        changeword("current");
        wordDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        wordDialog.show();

    }


    /**
     * Reads the key or value at global_index, which must lie within 0 to size-1 or the array
     * lookup throws. With the map empty it returns "||", which changeword's tokenizer splits into
     * no tokens. Any type other than "key" or "value" yields "".
     */
    public String get_word_details(String type) {
        if (sortedsavedWords.keySet().toArray().length == 0)
            return "||";
        if (type.equals("key"))
            return sortedsavedWords.keySet().toArray()[global_index].toString();
        else if (type.equals("value"))
            return sortedsavedWords.values().toArray()[global_index].toString();
        return "";

    }

    /**
     * Finds the buttons in the content view of the dialog named by dialogtype and attaches
     * listeners; the shared delete and closeSavedWord fields end up pointing at that dialog.
     */
    public void addDialogButtons(String dialogtype) {

        if (dialogtype.equals("word")) {
            closeSavedWord = wordDialog.findViewById(R.id.closeWordDialog);
            prev = wordDialog.findViewById(R.id.prev);
            next = wordDialog.findViewById(R.id.next);
            delete = wordDialog.findViewById(R.id.delete_word);

            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both calls read the key at global_index before the local remove, so the
                    // database and the map drop the same word.
                    firebaseMethods.deleteWord(listname, get_word_details("key"));
                    sortedsavedWords.remove(get_word_details("key"));
                    notifyItemRemoved(global_index);
                    // After the remove, global_index can equal the new size. For example, with 3
                    // words and the last one (index 2) deleted, size becomes 2 and "prev" moves
                    // the index to 1.
                    if (sortedsavedWords.size() > 0)
                        changeword("prev");
                    else {
                        // With no words left, the list's date entry is deleted too, so nothing of
                        // the list remains in the database.
                        firebaseMethods.deleteWord(listname,"updation_date");
                        // The names come from the user's lists, which the database listener
                        // refreshes later, so the emptied list is dropped from them now.
                        globalVariable.user.getsaved_wordlist().remove(listname);
                        onbackpressed();
                    }
                    wordDialog.dismiss();
                }
            });
            prev.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Logger.d(TAG, String.valueOf(global_index));
                    changeword("prev");
                    Logger.d(TAG, String.valueOf(global_index));
                }
            });

            next.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Logger.d(TAG, String.valueOf(global_index));
                    changeword("next");
                    Logger.d(TAG, String.valueOf(global_index));
                }
            });

            closeSavedWord.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    wordDialog.dismiss();
                }
            });

        } else {
            closeSavedWord = listDialog.findViewById(R.id.closeWordDialog);
            delete = listDialog.findViewById(R.id.delete_word);

            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The name comes from the dialog label, because in list-name mode the listname
                    // field is empty.
                    String listname=listNameLabel.getText().toString();
                    Logger.d(TAG,"list elements :"+sortedsavedWords);
                    Logger.d(TAG,"list:"+listname);
                    firebaseMethods.deleteList(listname);
                    sortedsavedWords.remove(listname);
                    notifyItemRemoved(global_index);
                    // Every row is rebound, because a long press does not set global_index to the
                    // pressed row.
                    notifyDataSetChanged();
                    listDialog.dismiss();
                    inside_list = false;
                    Logger.d(TAG,"list elements :"+sortedsavedWords);
                    // inside_list is already false here, so onbackpressed only clears the rows
                    // before MainActivity is started from mContext.
                    if(sortedsavedWords.size()<=0) {
                        onbackpressed();
                        Intent intent= new Intent(mContext,MainActivity.class);
                        mContext.startActivity(intent);
                    }
                }
            });
            closeSavedWord.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listDialog.dismiss();
                }
            });

        }


    }

    /**
     * "next" stops at the last index and "prev" stops at 0; any other type keeps the index. With 5
     * words at index 4, "next" gives min(4, 5) = 4.
     */
    public void changeword(String type) {
        if (type.equals("next"))
            global_index = Math.min(sortedsavedWords.size() - 1, global_index + 1);
        else if (type.equals("prev"))
            global_index = Math.max(0, global_index - 1);
        word_text = get_word_details("key");
        // StringTokenizer treats each '|' as a delimiter and skips empty tokens, so "big||a big
        // dog" gives meaning "big" and example "a big dog".
        StringTokenizer st2 = new StringTokenizer(get_word_details("value"), "||");
        // A value with fewer than two tokens throws NoSuchElementException. A text not read
        // stays blank, and a meaning already read is kept.
        meaning_text = "";
        example_text = "";
        try {
            meaning_text = st2.nextToken();
            example_text = st2.nextToken();

        } catch (Exception e) {
        }

        wordLabel.setText(word_text.trim());
        meaningLabel.setText(meaning_text.trim());
        exampleLabel.setText(example_text.trim());


    }

    /**
     * Inside a list it reloads the list names and returns true. At the names level it clears all
     * rows and returns false, meaning there was no level left to go up to.
     */
    public boolean onbackpressed() {

        if (inside_list) {
            sortedsavedWords.clear();
            sortedsavedWords.putAll(saved_wordlist.getOuterkeyList());
            notifyDataSetChanged();
            inside_list = false;
            listname = "";
            return true;
        } else {
            sortedsavedWords.clear();
            notifyDataSetChanged();
            inside_list = false;
            listname = "";
            return false;
        }


    }

    /**
     * Holds the single TextView that shows a list name or a word, depending on the mode.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        TextView word;

        public ViewHolder(View itemView) {
            super(itemView);
            word = itemView.findViewById(R.id.saveword_word);

        }
    }


}
