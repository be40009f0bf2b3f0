/*
 * Full-screen dialog without a title that shows the scan layout. Its GIF is set to loop without
 * end, and two typefaces from assets go on its two text views. Touches outside the dialog don't
 * close it and the back key is ignored, so whoever shows it must dismiss it.
 */
package remove.panchdev.duplicate.finder.services;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.widget.TextView;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

import remove.panchdev.duplicate.finder.R;

public class ScaningDialogNew extends Dialog {
    Typeface typeface,typeface1;
    TextView txtScanDialog,txtWait;
    GifImageView gifImage;
    @SuppressLint("ResourceType")
    public ScaningDialogNew(@NonNull Context context) {
        super(context, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.dialogs_scan);
        gifImage = (GifImageView)findViewById(R.id.gifImage);
        // The layout's gifImage must hold a GIF, since its drawable is cast to GifDrawable.
        GifDrawable gifDrawable = (GifDrawable) gifImage.getDrawable();
        // In this GIF library a loop count of 0 means repeat forever.
        gifDrawable.setLoopCount(0);
        txtScanDialog = (TextView)findViewById(R.id.txtScanDialog);
        txtWait = (TextView)findViewById(R.id.txtWait);
        // Both font files must exist in assets, and each new dialog loads them again.
        typeface = Typeface.createFromAsset(context.getAssets(), "CaviarDreams_Bold.ttf");
        typeface1 = Typeface.createFromAsset(context.getAssets(), "CaviarDreams.ttf");
        txtScanDialog.setTypeface(typeface);
        txtWait.setTypeface(typeface1);
    }
    @Override
    public void onBackPressed() {
        // Back press is ignored while scanning
        return;
    }
}
