/*
 * Main menu screen: each of its three buttons opens its own search activity through onClick. Every
 * creation of the screen also starts BackgroundScanServices.
 */
package remove.panchdev.duplicate.finder.recover;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import remove.panchdev.duplicate.finder.DuplicateDocument;
import remove.panchdev.duplicate.finder.DuplicateImage;
import remove.panchdev.duplicate.finder.R;
import remove.panchdev.duplicate.finder.services.BackgroundScanServices;
import remove.panchdev.duplicate.finder.similar.SimilarSearchActivity;

/**
 * The main screen: opens the duplicate photo, duplicate document and similar file searches, and
 * starts the background scan.
 */
public class MainAct extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_screen);
        findViewById(R.id.btn_photos).setOnClickListener(this);
        findViewById(R.id.btn_documents).setOnClickListener(this);
        findViewById(R.id.btn_similar).setOnClickListener(this);
        // Called in every onCreate, so the service is started again whenever the activity is
        // recreated, for example after rotation.
        startService(new Intent(this, BackgroundScanServices.class));
    }

    @Override
    public void onClick(View v) {
        // Buttons are told apart by view id; a click from any other view matches no case and does
        // nothing.
        switch (v.getId()) {
            case R.id.btn_photos:
                startActivity(new Intent(this, DuplicateImage.class));
                break;
            case R.id.btn_documents:
                startActivity(new Intent(this, DuplicateDocument.class));
                break;
            case R.id.btn_similar:
                startActivity(new Intent(this, SimilarSearchActivity.class));
                break;
        }
    }
}
