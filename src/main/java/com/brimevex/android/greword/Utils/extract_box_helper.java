/*
 * Loads the current box's word text from a memory cache, or else from internal storage through
 * extract_box_elements, and leaves the parsed maps in globalVariable.box_text. Each load from
 * storage refreshes that file's access time, in seconds, in the localDBhandler table.
 * write_text_v2 stores the given bytes as a private file and registers it in the table.
 * playmp3data builds a key and, only when restart is "1", calls globalVariable.setservice and
 * resets its restart flag.
 */
package com.brimevex.android.greword.Utils;

import android.app.Activity;
import android.content.Context;

import com.brimevex.android.greword.models.Resource;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedHashMap;

public class extract_box_helper {
    private static final String TAG="extract_box_helper";

    boolean flag=false;
    LinkedHashMap<String,LinkedHashMap<String,String>> result;
    String file_text;
    boolean from_internal_success;
    ServiceHandler globalVariable;
    String key;
    extract_box_elements extract_boxtext_elements;
    localDBhandler db;
    int looper ;
    Resource oldestResource;
    private Object lock = new Object();
    Context mcontext ;
    CacheHelper cacheHelper;

    public extract_box_helper(Context c) {
        this.mcontext = c;
        globalVariable = (ServiceHandler) c.getApplicationContext();
        extract_boxtext_elements=new extract_box_elements(c);
        cacheHelper = new CacheHelper(c);
        db=new localDBhandler(c);

    }


    public void getdata_v2()
    {
        // The key is built from the current level, box and shf held by globalVariable.
        key=StringManipulation.getkey(globalVariable.level,globalVariable.box,globalVariable.shf,0);
        result = new LinkedHashMap<String, LinkedHashMap<String, String>>();
        // Seconds since the epoch, the unit stored in the table's INTEGER timestamp column.
        Long tsLong = System.currentTimeMillis()/1000;
        Logger.d(TAG,key);

        from_internal_success=false;
        // Cleared first, so a failed load leaves null rather than the previous box's maps.
        globalVariable.box_text=null;
        Object obj=cacheHelper.retrieveTextFromCache(key);
        if(obj!=null)
        {
            Logger.d(TAG,"getting from memory cache");
            result = extract_boxtext_elements.extractdata_from_text(String.valueOf(obj));
            // A null parse means the cached text had fewer than 3 lines, so the code falls through
            // to storage.
            if(result!=null) {
                globalVariable.box_text = result;
                return;
            }
        }
        Logger.d(TAG,"trying from internal");
        result=extract_boxtext_elements.fromInternalStorage(key,"0");
        globalVariable.box_text = result;
        from_internal_success=true;
        // updateResource only changes an existing row; a key with no row in the table is left
        // unrecorded.
        db.updateResource(new Resource(key,tsLong));
        // Stores the raw text that fromInternalStorage put in globalVariable.filetext, so the next
        // call for this key is served from memory.
        cacheHelper.saveTextToCache(key,globalVariable.filetext);


    }

    public void write_text_v2(String filename,byte[] filetext )
    {
        try {
            Long tsLong = System.currentTimeMillis()/1000;
            FileOutputStream fileout = mcontext.openFileOutput(filename, Context.MODE_PRIVATE);
            try {
                fileout.write(filetext);
            } finally {
                fileout.close();
            }
            // Registered only after the write and close succeed; addResource inserts the key or
            // refreshes its timestamp.
            db.addResource(new Resource(filename,tsLong));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            // A partly written file is deleted, so later reads find it missing, not short.
            mcontext.deleteFile(filename);
        }
    }




    public void initialize_localDB()
    {

        File wordbox= mcontext.getFilesDir();
        int length=wordbox.listFiles().length;
        // An empty files directory means there are no cached files, so the table is emptied to
        // match.
        if(length==0)
        {
            db.truncateTable();
        }
    }



    public void playmp3data(Activity activity,String restart) throws IOException, InterruptedException {


        key=StringManipulation.getkey(globalVariable.level,globalVariable.box,globalVariable.shf,1);
        result= null;
        Logger.d(TAG,key);

        from_internal_success=false;

        if(restart.equals("1")) {
            Logger.d(TAG, "getting from url");
            globalVariable.setservice(activity,mcontext);
            globalVariable.restart=0;
        }
        else
        {
            Logger.d(TAG,"service restatrt = 0 ");
        }

    }
}
