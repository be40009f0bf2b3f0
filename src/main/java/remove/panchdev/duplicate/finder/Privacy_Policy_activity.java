package remove.panchdev.duplicate.finder;

import android.app.Activity;
import android.os.Bundle;

/**
 * Shows the app's privacy policy as text.
 */
public class Privacy_Policy_activity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout's text view shows R.string.privacy_policy_text, as MainTest checks.
        setContentView(R.layout.activity_privacy_policy);
    }
}
