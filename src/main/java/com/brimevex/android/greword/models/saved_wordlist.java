package com.brimevex.android.greword.models;

import com.google.firebase.database.DataSnapshot;
import com.brimevex.android.greword.Utils.ServiceHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads the user's saved lists: list name -> (word -> "meaning||example", and "updation_date").
 */
public class saved_wordlist {
    ServiceHandler globalVariable;

    public saved_wordlist() {
    }

    public saved_wordlist(ServiceHandler globalVariable) {
        this.globalVariable = globalVariable;
    }

    /**
     * Builds the lists from a snapshot of users/<uid>/saved_wordlist.
     */
    public HashMap<String, HashMap<String, String>> generatesets(DataSnapshot dataSnapshot) {
        HashMap<String, HashMap<String, String>> sets = new HashMap<>();
        for (DataSnapshot list : dataSnapshot.getChildren()) {
            HashMap<String, String> words = new HashMap<>();
            for (DataSnapshot word : list.getChildren()) {
                words.put(word.getKey(), String.valueOf(word.getValue()));
            }
            sets.put(list.getKey(), words);
        }
        return sets;
    }

    /**
     * The list names, sorted, so that the numbers shown beside them stay the same.
     */
    public ArrayList<String> getUserWordLists() {
        ArrayList<String> names = new ArrayList<>(getLists().keySet());
        Collections.sort(names);
        return names;
    }

    /**
     * List name -> that list's updation_date.
     */
    public Map<String, String> getOuterkeyList() {
        Map<String, String> dates = new HashMap<>();
        for (Map.Entry<String, HashMap<String, String>> list : getLists().entrySet()) {
            dates.put(list.getKey(), list.getValue().get("updation_date"));
        }
        return dates;
    }

    /**
     * The entries of one list, or null when the user has no list of that name.
     */
    public HashMap<String, String> getkeyWordList(String listname) {
        return getLists().get(listname);
    }

    private HashMap<String, HashMap<String, String>> getLists() {
        if (globalVariable == null || globalVariable.user == null || globalVariable.user.getsaved_wordlist() == null)
            return new HashMap<>();
        return globalVariable.user.getsaved_wordlist();
    }
}
