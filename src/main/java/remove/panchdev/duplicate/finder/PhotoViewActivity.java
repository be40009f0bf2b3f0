/*
 * Shows the image at the "path" intent extra in a PhotoView, which lets the user zoom and pan,
 * loading it with Universal Image Loader.
 */
package remove.panchdev.duplicate.finder;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.github.chrisbanes.photoview.PhotoView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class PhotoViewActivity extends AppCompatActivity {

    private ImageLoader imageLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.item_click_support);

        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(this));

        PhotoView photoView = (PhotoView) findViewById(R.id.photo_view);

        String path = getIntent().getStringExtra("path");

        Bitmap bitmap = imageLoader.loadImageSync("file://" + path);
        photoView.setImageBitmap(bitmap);

    }
}
