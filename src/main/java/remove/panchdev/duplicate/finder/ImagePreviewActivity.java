/*
 * Decodes the image file named by the "path" extra and shows it in imgPreview.
 */
package remove.panchdev.duplicate.finder;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import java.io.File;

public class ImagePreviewActivity extends AppCompatActivity {

    ImageView imgPreview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Without a "path" key the default "aa" is used, which is resolved as a relative file
        // name.
        String path = getIntent().getExtras().getString("path", "aa");
        imgPreview = (ImageView) findViewById(R.id.imgPreview);

        File imgFile = new File(path);
        // A missing file leaves the view empty; a file that cannot be decoded gives a null bitmap.
        if (imgFile.exists()) {
            Bitmap bitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
            imgPreview.setImageBitmap(bitmap);
        }
    }
}
