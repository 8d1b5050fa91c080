/*
 * Binds to one of two in-app services on every resume, choosing by App.isQualcom, and unbinds on
 * every stop. When the connection comes up and the multimedia enhancement preference is on, a
 * background task opens the enhancement through the bound service. If the service disconnects
 * unexpectedly, another task closes it through the command helper instead. Both tasks run on the
 * thread pool executor, so they do not wait behind other AsyncTasks in the serial queue. sp is
 * protected so subclasses can read the same preferences.
 */
package com.ralsalia.iriq;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;

import com.ralsalia.iris.App;
import com.ralsalia.iris.IrisEnhanceActivity;
import com.ralsalia.iris.util.CmdFactory;

public class BaseCMDsetupActivity extends Activity {
    protected SharedPreferences sp;
    private BaseService.BaseIrisControlImpl irisControl;

    @Override
    protected void onResume() {
        super.onResume();
        // Binding happens on every resume and unbinding on every stop.
        bindIrisService();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sp = PreferenceManager.getDefaultSharedPreferences(this);
    }


    @Override
    protected void onStop() {
        super.onStop();
        try {
            // unbindService throws IllegalArgumentException for a connection that is not bound;
            // the catch absorbs that case.
            unbindService(connection);
        } catch (Exception ignored) {
        }
    }

    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // The cast only works when the service runs in this process and returns a
            // BaseIrisControlImpl as its binder; a binder of any other type would throw
            // ClassCastException here.
            irisControl = (BaseService.BaseIrisControlImpl) iBinder;
            if (irisControl != null && IrisEnhanceActivity.getMultimediaEnhancementSpValue(sp)) {
                new CMDAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Android calls onServiceDisconnected only when the service's process is lost, not
            // after unbindService, so this close path does not run on a normal stop.
            new CloseCMDAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    };

    private final class CloseCMDAsyncTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            if (IrisEnhanceActivity.getMultimediaEnhancementSpValue(sp)) {
                CmdFactory.getCMDer().closeMultimediaEnhancementInternal();
            }
            return null;
        }
    }

    private void bindIrisService() {
        // The explicit class picks the service: the non-qcom branch uses MiravisionEnhanceService
        // with the MIRACONTROL action, and the qcom branch uses IrisEnhanceService with the
        // CONTROL action.
        if (!App.isQualcom) {
            Intent irisServiceIntent = new Intent(this, MiravisionEnhanceService.class);
            irisServiceIntent.setPackage(getPackageName());
            irisServiceIntent.setAction("com.ralsalia.irsi.MIRACONTROL");
            bindService(irisServiceIntent, connection, Context.BIND_AUTO_CREATE);

        } else {
            Intent irisServiceIntent = new Intent(this, IrisEnhanceService.class);
            irisServiceIntent.setPackage(getPackageName());
            irisServiceIntent.setAction("com.ralsalia.irsi.CONTROL");
            bindService(irisServiceIntent, connection, Context.BIND_AUTO_CREATE);

        }
    }

    private final class CMDAsyncTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            // The field is checked again because this runs later, on a pool thread.
            if (irisControl != null) {
                irisControl.getIrisService().openMultimediaEnhancement();
            }
            return null;
        }
    }

}
