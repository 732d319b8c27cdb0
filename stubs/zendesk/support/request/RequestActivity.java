// Stand-in for the Zendesk Support SDK's RequestActivity (help-desk service, not available here):
// a plain screen, as there is no help desk to send a request to.
package zendesk.support.request;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class RequestActivity extends Activity {

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        public Intent intent(Context context) {
            return new Intent(context, RequestActivity.class);
        }
    }
}
