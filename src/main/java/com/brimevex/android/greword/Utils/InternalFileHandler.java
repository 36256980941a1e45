package com.brimevex.android.greword.Utils;

import android.content.Context;

import com.brimevex.android.greword.models.Resource;

import java.io.File;

/**
 * Deletes the files that the cache log names from the app's internal storage.
 */
public class InternalFileHandler {
    private static final String TAG = "InternalFileHandler";
    ServiceHandler globalVariable;
    Context mContext;

    public InternalFileHandler(ServiceHandler globalVariable, Context context) {
        this.globalVariable = globalVariable;
        this.mContext = context;
    }

    /**
     * True when no file of the resource's key remains, including when there was none to delete,
     * so a log row whose file is already gone can still be removed. False for a null resource or
     * key.
     */
    public boolean deleteresourcefile(Resource resource) {
        if (resource == null || resource.getR_key() == null)
            return false;
        File file = mContext.getFileStreamPath(resource.getR_key());
        Logger.d(TAG, "deleting " + file.getName());
        return !file.exists() || file.delete();
    }
}
