// Stand-in for the job dispatcher's JobParameters: what the dispatcher hands to a JobService, the job's extras.
package unnamed;

import android.os.Bundle;

public class JobParams {
    final Bundle extras;

    public JobParams(Bundle extras) {
        this.extras = extras;
    }

    public Bundle getExtras() {
        return extras;
    }
}
