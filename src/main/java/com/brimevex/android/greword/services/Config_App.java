/*
 * Runs once per start on the IntentService worker thread: it trims the local resource table and
 * its files, then opens MainActivity. Trimming removes the oldest resource, file first and then
 * row, and the activity launch follows after trimming finishes, whether or not anything was
 * removed.
 */
package com.brimevex.android.greword.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.brimevex.android.greword.MainActivity;
import com.brimevex.android.greword.Utils.InternalFileHandler;
import com.brimevex.android.greword.Utils.ServiceHandler;
import com.brimevex.android.greword.Utils.localDBhandler;
import com.brimevex.android.greword.models.Resource;

public class Config_App extends IntentService {

    localDBhandler db;
    private static final String TAG = "Config_App";
    ServiceHandler globalVariable;
    InternalFileHandler internalFileHandler;
    Resource oldestResource;
    Context mContext;
    Long token_save_at,ttl,current_ts;
    boolean reauthenticate;

    public Config_App() {
        super("Config_App");
    }


    @Override
    protected void onHandleIntent(Intent intent) {

        reauthenticate = intent.getBooleanExtra("reauthenticate",false);
        globalVariable =  (ServiceHandler)getApplicationContext();
        mContext = getApplicationContext();
        db = new localDBhandler(mContext);
        internalFileHandler = new InternalFileHandler(globalVariable,mContext);
        clean_internal_files();
        navigate();
    }

    public void navigate(){
        Intent intent = new Intent(mContext, MainActivity.class);
        // A service has no activity task of its own, so starting an activity from it needs
        // FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }



    protected void clean_internal_files() {

        int rowcount = db.getResourceCount();
        Log.d(TAG,"table count = " + String.valueOf(rowcount));
        // Trimming starts only above 30 rows and runs down to 25, re-counting on each pass.
        // Example: 31 rows removes the six oldest and leaves 25; exactly 30 rows removes nothing,
        // so small growth doesn't trigger a trim on every start.
        if (rowcount > 30) {
            while (db.getResourceCount() > 25) {
                oldestResource = db.getOldestResource();
                // A row is deleted only after its file was deleted, so no row is left pointing at
                // a missing file. A file that can't be deleted ends the trimming.
                if (internalFileHandler.deleteresourcefile(oldestResource) == true) {
                    db.deleteResource(oldestResource);
                }
                else break;
            }
        }
    }
}
