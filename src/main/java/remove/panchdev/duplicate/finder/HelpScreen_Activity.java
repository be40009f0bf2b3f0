package remove.panchdev.duplicate.finder;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import remove.panchdev.duplicate.finder.recover.MainAct;

/**
 * Shown on the first launch: how to use the app, and a button on to the main screen.
 */
public class HelpScreen_Activity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_screen);
        Button btn_start = (Button) findViewById(R.id.btn_start);
        btn_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(HelpScreen_Activity.this, MainAct.class));
                // Finished so that Back from the main screen does not return to the help.
                finish();
            }
        });
    }
}
