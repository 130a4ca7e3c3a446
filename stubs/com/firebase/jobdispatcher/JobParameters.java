// Stand-in for the job dispatcher's JobParameters: what the dispatcher hands to a JobService, the job's extras.
package com.firebase.jobdispatcher;

import android.os.Bundle;

public class JobParameters {
    final Bundle extras;

    public JobParameters(Bundle extras) {
        this.extras = extras;
    }

    public Bundle getExtras() {
        return extras;
    }
}
