/*
 * Wraps the LRU store of the process-wide Cache singleton: it stores a string under an id,
 * skipping the call when either is null, reads a value back by id, and clears every entry at once
 * rather than one id.
 */
package com.brimevex.android.greword.Utils;

import android.content.Context;
import android.util.Log;

public class CacheHelper {
    private final static String TAG = "CacheHelper";
    Context mcontext;

    public CacheHelper(Context c){
        mcontext =c;
    }

    public void saveTextToCache(String id, String byteArray){

        if(byteArray!=(null) && id!=null) {
            Cache.getInstance(mcontext).getLru().put(id, byteArray);

        }
    }

    public Object retrieveTextFromCache(String id){
        Log.d(TAG, "in retrieveTextFromCache key ="+id);
        Object value =Cache.getInstance(mcontext).getLru().get(id);

        return value;
    }

    public void deleteTextFromCache()
    {
        Cache.getInstance(mcontext).getLru().evictAll();

    }
}
