package remove.panchdev.duplicate.finder.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import remove.panchdev.duplicate.finder.DuplicateImage;
import remove.panchdev.duplicate.finder.PhotoViewActivity;
import remove.panchdev.duplicate.finder.R;

public class DocumentAdapter extends RecyclerView.Adapter<DocumentAdapter.ViewHolder> {

    private LayoutInflater layoutInflater;
    private ImageLoader imageLoader = ImageLoader.getInstance();

    private DisplayImageOptions options;
    private int height;

    /**
     * Kept by reference, so checkbox changes are visible to the code that passed the list in;
     * every map needs a "check" value.
     */
    private List<HashMap<String, String>> list;
    private Context context;

    public DocumentAdapter(Context context, List<HashMap<String, String>> list, int height) {
        this.context = context;
        this.list = list;
        this.layoutInflater = LayoutInflater.from(context);
        // Must run before any displayImage call in setData; it uses the default loader
        // configuration for this context.
        imageLoader.init(ImageLoaderConfiguration.createDefault(context));
        this.height = height;
        // Previews are cached in memory and on disc, so a row that scrolls back into view can be
        // filled from cache.
        this.options = new DisplayImageOptions.Builder()
                .cacheInMemory()
                .cacheOnDisc()
                .build();
    }

    public DocumentAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DocumentAdapter.ViewHolder(layoutInflater.inflate(R.layout.grid_item_document, null));
    }

    @Override
    public void onBindViewHolder(DocumentAdapter.ViewHolder holder, int position) {
        holder.setData(list.get(position), position);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView imageView;
        private TextView txt_path;
        private CheckBox check_box;
        /**
         * Adapter index of the bound entry, read later by the checkbox listener and by onClick.
         */
        private int position;

        public ViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            imageView = itemView.findViewById(R.id.image_view);
            txt_path = itemView.findViewById(R.id.txt_path);
            check_box = itemView.findViewById(R.id.check_box);
            // The preview box is height wide and height / 1.3f tall, truncated to an int: a height
            // of 260 gives 260 by 200 pixels.
            imageView.getLayoutParams().height = (int) (height / 1.3f);
            imageView.getLayoutParams().width = height;
            // The listener reads position when it fires, so it always updates the map of the entry
            // currently bound to this holder.
            check_box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (b) {
                        list.get(position).put("check", "yes");
                    } else {
                        list.get(position).put("check", "no");
                    }
                }
            });
        }

        public void setData(HashMap<String, String> hashMap, int position) {
            // Setting position first means the listener fired by setChecked below writes the new
            // entry's value into the new entry's map.
            this.position = position;
            // The empty string turns a missing path into the text "null" rather than a null
            // argument.
            txt_path.setText(hashMap.get("path") + "");
            // Throws NullPointerException if the map lacks a "check" key.
            if (hashMap.get("check").equals("yes")) {
                check_box.setChecked(true);
            } else {
                check_box.setChecked(false);
            }
            imageLoader.displayImage(
                    "file://" + hashMap.get("path"),
                    imageView
                    , options,
                    new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            // The result is rescaled with filtering to height by height pixels
                            // before it is shown.
                            imageView.setImageBitmap(
                                    Bitmap.createScaledBitmap(
                                            loadedImage,
                                            height,
                                            height,
                                            true
                                    )
                            );
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {
                        }
                    }
            );
        }

        @Override
        public void onClick(View view) {
            // Inside DuplicateImage the file opens in the in-app photo viewer; from any other
            // context it goes to an external app.
            if (context instanceof DuplicateImage) {
                context.startActivity(
                        new Intent(context, PhotoViewActivity.class)
                                .putExtra("path", list.get(position).get("path"))
                );
            } else {
                // A content URI from the app's FileProvider, which the other app is allowed to read.
                Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider",
                        new File(list.get(position).get("path")));
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.setDataAndType(uri, "application/*");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                context.startActivity(intent);
            }
        }
    }
}
