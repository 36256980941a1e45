/*
 * Handles a failure on a screen by showing a short toast, logging the failure to the database
 * error log through FirebaseMethods, and running the application's service cleanup. It then sends
 * the user to LoaderActivity and finishes the current activity. Any exception while toasting,
 * logging or cleaning up is only printed, and the navigation still happens.
 */
package com.brimevex.android.greword.Utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.brimevex.android.greword.LoaderActivity;

public class AvoidNPE {
    String error_msg;

    public void onNullValue(String source, Context mcontext, Activity act, ServiceHandler globalvariable,String extra_msg)
    {
        error_msg="Something Went Wrong";
        // The connection check needs a real context, so with a null context the generic message is
        // always used.
        if(mcontext!=null)
        if(!network.haveNetworkConnection(mcontext))
            error_msg="Please check Internet Connection";
        // Without a context, the application's own is used for the toast and the error log.
        if(mcontext==null)
            mcontext=globalvariable;

        try {
            Toast.makeText(mcontext, error_msg, Toast.LENGTH_SHORT).show();

            if(extra_msg!=null)
                error_msg.concat(" : ".concat(extra_msg));

            FirebaseMethods firebaseMethods=new FirebaseMethods(mcontext);
            firebaseMethods.saveNPElog(source,error_msg);
            globalvariable.DoServiceCleanup();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // This sits outside the try so the user still leaves the screen when logging or cleanup
        // throws.
        GotoHomeScreen(act);
    }

    public void GotoHomeScreen(Activity act)
    {
        // A null activity means the failure is only toasted and logged, with no navigation.
        if(act==null)
            return;

        act.startActivity(new Intent(act,LoaderActivity.class));
        act.finish();

    }
}
