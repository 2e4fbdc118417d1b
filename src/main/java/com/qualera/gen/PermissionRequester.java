/*
 * Asks for runtime permissions and routes the answer back to the asker. request() adds the
 * instance to a shared static list and asks with request code 721, so the context must be an
 * Activity. That activity must pass its permission results to dispatchResult, which hands them to
 * every pending requester and then empties the list.
 */
package com.qualera.gen;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

public class PermissionRequester{

    Context context;
    String[] permissions;
    List<String> grantedPermissions = new ArrayList();
    PermissionCallback callback;

    public interface PermissionCallback{
        public void onGranted(List<String> grantedPermissions);
        public void onDenied();
    }

    /**
     * Shared by all instances; a result is delivered to each requester waiting at that moment.
     */
    static List<PermissionRequester> pendingRequests = new ArrayList();

    public PermissionRequester(Context ctx, String[] perms, PermissionCallback cb){
        context = ctx;
        permissions = perms;
        callback = cb;
    }

    public static void dispatchResult(int requestCode, String[] permissions, int[] grantResults){
        for(PermissionRequester pr : pendingRequests){
            pr.onResult(requestCode, permissions, grantResults);
        }
        pendingRequests.clear();
    }

    public void request(){
        pendingRequests.add(this);
        android.support.v4.app.ActivityCompat.requestPermissions(
                (Activity) context
                , permissions
                , 721
        );
    }

    /**
     * Collects the names of granted permissions, skipping repeats, and calls onGranted even when
     * none were granted. An empty result array, as when the request is cancelled, calls onDenied
     * instead. Other request codes are ignored.
     */
    public void onResult(int requestCode, String[] permissions, int[] grantResults){
        switch(requestCode){
            case 721:
                if (grantResults.length > 0){
                    for(int index = 0; index < grantResults.length; index++){
                        if(grantResults[index] == PackageManager.PERMISSION_GRANTED && index < permissions.length){
                            String name = permissions[index];
                            if(grantedPermissions.contains(name) == false){
                                grantedPermissions.add(name);
                            }
                        }
                    }
                    // report the permissions the user granted
                    callback.onGranted(grantedPermissions);
                }else{
                    callback.onDenied();
                }
                break;
         }
    }

}
