// Stand-in for the Firebase job dispatcher's JobService: a started Service whose start intent's extras
// are the job's; it hands them to onStartJob as JobParameters and stops when the job says no work remains.
package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class JobService extends Service {

    public abstract boolean onStartJob(JobParameters job);

    public abstract boolean onStopJob(JobParameters job);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        boolean moreWork = onStartJob(new JobParameters(intent != null ? intent.getExtras() : null));
        if (!moreWork) stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
