/*
 * Binds a list of files to rows that show each file's name, folder, size, modification date, a
 * small image preview and a checkbox. getView reuses recycled rows through a ViewHolder kept in
 * the view's tag and fills them from the File at that position. It also mirrors each checkbox into
 * the shared ResultsActivity.sbDelArray, keyed by position. The isUserCheck flag is cleared while
 * a row is being filled, so checkbox changes made by the binding code are never written back to
 * that map. isEqual decides whether two file names match once common copy suffixes are stripped,
 * using suffix lengths from nameEndsLength.
 */
package remove.panchdev.duplicate.finder.similar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import remove.panchdev.duplicate.finder.R;

public class ListOfFilesAdapter extends ArrayAdapter<File> {
    Context ctx;
    LayoutInflater lInflater;
    MediaPlayer mp;
    ArrayList<File> objects;
    /**
     * False while getView sets a checkbox from code and true afterwards; the checkbox listeners
     * ignore any change made while it is false.
     */
    private boolean isUserCheck = false;
    /**
     * Each entry is the length of a suffix that isEqual strips, e.g. index 5 = 8 for "-copy(3)",
     * index 6 = 11 for " - copy (3)", index 4 = 7 for " - copy".
     */
    private static int[] nameEndsLength = {2, 3, 4, 5, 7, 8, 11};

    @SuppressLint("WrongConstant")
    public ListOfFilesAdapter(Context context, int textViewResourceId, ArrayList<File> products) {
        super(context,textViewResourceId ,products);
        ctx = context;
        objects = products;
        lInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return this.objects.size();
    }

    public File getItem(int position) {
        return this.objects.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // One player for the adapter, not a new native player on every bind.
        if (mp == null) {
            mp = new MediaPlayer();
        }
        // Cleared before setChecked below because a recycled checkbox still carries the listener
        // from its previous binding, and that listener would otherwise add or remove the old
        // position's entry in the shared map.
        isUserCheck = false;
        final ViewHolder holder;
        // Child views are looked up only when a new row is inflated; recycled rows get their
        // holder back from the tag.
        if (view == null) {
            view = this.lInflater.inflate(R.layout.similar_table_row, parent, false);
            holder = new ViewHolder();
            holder.name = (TextView) view.findViewById(R.id.name_in_row);
            holder.size = (TextView) view.findViewById(R.id.size_in_row);
            holder.path = (TextView) view.findViewById(R.id.path_in_row);
            holder.check = (CheckBox) view.findViewById(R.id.checkBox1);
            holder.date = (TextView) view.findViewById(R.id.date_in_row);
            holder.imagePreview = (ImageView) view.findViewById(R.id.imagePreview);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        if (position < objects.size() - 1) {
            long curSize = objects.get(position).length();
            long nxtSize = objects.get(position + 1).length();
            String curName = objects.get(position).getName();
            String nxtName = objects.get(position + 1).getName();

            if (SimilarSearchActivity.searchType == 2) {
                if (isEqual(curName, nxtName)) {
                        LinearLayout.LayoutParams bParam = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
                        bParam.weight = 0.8f;
                        bParam.setMargins(60, 0, 60, 0);

                } else {
                    LinearLayout.LayoutParams bParam = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
                    bParam.weight = 0.8f;
                }
            }
            if (SimilarSearchActivity.searchType == 1) {
                if (curSize != nxtSize) {
                    LinearLayout.LayoutParams bParam = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
                    bParam.weight = 0.8f;

                } else {


                    LinearLayout.LayoutParams bParam = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
                    bParam.weight = 0.8f;
                    bParam.setMargins(60, 0, 60, 0);
                }
            }
        }
        File lastModDF = new File(this.objects.get(position).getAbsolutePath());
        // File.lastModified returns 0 for a file that no longer exists, so such a row shows the
        // epoch date.
        long modDF = lastModDF.lastModified();
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
        String curFileSize = SimilarSearchActivity.formatSize(this.objects.get(position).length());

        holder.date.setText(sdf.format(modDF));
        holder.size.setText(curFileSize + "\n");
        holder.name.setText(this.objects.get(position).getName() + "\n");
        String curFileAPath =this.objects.get(position).getAbsolutePath() ;
        // The path column shows only the folder, up to and including the last slash, so
        // /sdcard/DCIM/a.jpg gives /sdcard/DCIM/; with no slash lastIndexOf is -1 and the text is
        // empty.
        int lastSlashIndex = curFileAPath.lastIndexOf("/");
        holder.path.setText(curFileAPath.substring(0,lastSlashIndex + 1)+ "\n");

        // Glide decodes the file as a 50 by 50 bitmap into the preview; on a recycled row this
        // replaces the earlier request on the same ImageView.
        Glide
                .with(getContext())
                .load(curFileAPath)
                .asBitmap()
                .override(50, 50)
                .into(holder.imagePreview);

        // The check state is restored from the shared map so a recycled row does not keep the
        // previous file's state.
        if (ResultsActivity.sbDelArray.containsKey(position)) {
            holder.check.setChecked(true);

        } else {
            holder.check.setChecked(false);
        }
        // Set only after setChecked, so the listener attached next reacts to user taps alone.
        isUserCheck = true;
        // Not focusable, so the checkbox does not take focus from the list row and row clicks keep
        // working.
        holder.check.setFocusable(false);
        holder.check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isUserCheck) {
                    // Checked rows are stored by list position; unchecking removes the key instead
                    // of storing false, so containsKey alone means checked.
                    if (isChecked) {
                        ResultsActivity.sbDelArray.put(position, true);
                    } else if (ResultsActivity.sbDelArray.containsKey(position)) {
                        ResultsActivity.sbDelArray.remove(position);
                    }
                }
            }
        });
        return view;
    }

    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    }

    /**
     * Child views of one row, found once at inflation and kept in that row's tag.
     */
    static class ViewHolder {
        public CheckBox check;
        public TextView date;
        public ImageView imagePreview;
        public TextView name;
        public TextView path;
        public TextView size;

        ViewHolder() {
        }
    }

    // Compares two file names after stripping common copy suffixes such as "(1)", "-copy" or " - 2".
    private boolean isEqual(String curName, String nextName) {
        // These flags allow at most one suffix to be stripped from each name, so "a (1) (2)" loses
        // only " (2)" and stays "a (1)".
        boolean already = false;
        boolean alreadyNext = false;
        String fNameEx = FileSearcher.getExtension(curName);
        String addingFileNameEx = FileSearcher.getExtension(nextName);
        String fName = FileSearcher.stripExtension(curName);
        String Next = FileSearcher.stripExtension(nextName);
        // Only digits 0 to 5 are tried, so "a (7)" keeps its suffix. Within one i, order matters:
        // " (i)" is tested before "(i)" so the space goes too, and "-copy(i)" before "(i)" so the
        // whole suffix is removed.
        for (int i = 0; i <= 5; i++) {


            if (fName.endsWith("-copy(" + i + ")") && !already) {
                fName = FileSearcher.delEnds(fName, nameEndsLength[5]);
                already = true;
            }
            if (fName.endsWith(" - copy (" + i + ")") && !already) {
                fName = FileSearcher.delEnds(fName, nameEndsLength[6]);
                already = true;
            }
            if (fName.endsWith("_copy(" + i + ")") && !already) {
                fName = FileSearcher.delEnds(fName, nameEndsLength[5]);
                already = true;
            }
            // Plain trailing numbers are stripped as well, so "track-3" and "track" compare equal.
            if (fName.endsWith("-" + i) && !already) {
                fName = FileSearcher.delEnds(fName, nameEndsLength[0]);
                already = true;
            }
            if (fName.endsWith("_" + i) && !already) {
                fName = FileSearcher.delEnds(fName, nameEndsLength[0]);
                already = true;
            }
            if (fName.endsWith(" (" + i + ")") && !already) {
                fName = FileSearcher.delEnds(fName, nameEndsLength[2]);
                already = true;
            }
            if (fName.endsWith("(" + i + ")") && !already) {
                fName = FileSearcher.delEnds(fName, nameEndsLength[1]);
                already = true;
            }

            if (fName.endsWith(" - " + i) && !already) {
                fName = FileSearcher.delEnds(fName, nameEndsLength[2]);
                already = true;
            }
            //        NEXT
            if (Next.endsWith("-copy(" + i + ")") && !alreadyNext) {
                Next = FileSearcher.delEnds(Next, nameEndsLength[5]);
                alreadyNext = true;
            }
            if (Next.endsWith(" - copy (" + i + ")") && !alreadyNext) {
                Next = FileSearcher.delEnds(Next, nameEndsLength[6]);
                alreadyNext = true;
            }
            if (Next.endsWith("_copy(" + i + ")") && !alreadyNext) {
                Next = FileSearcher.delEnds(Next, nameEndsLength[5]);
                alreadyNext = true;
            }
            if (Next.endsWith("-" + i) && !alreadyNext) {
                Next = FileSearcher.delEnds(Next, nameEndsLength[0]);
                alreadyNext = true;
            }
            if (Next.endsWith("_" + i) && !alreadyNext) {
                Next = FileSearcher.delEnds(Next, nameEndsLength[0]);
                alreadyNext = true;
            }
            if (Next.endsWith(" (" + i + ")") && !alreadyNext) {
                Next = FileSearcher.delEnds(Next, nameEndsLength[2]);
                alreadyNext = true;
            }
            if (Next.endsWith("(" + i + ")") && !alreadyNext) {
                Next = FileSearcher.delEnds(Next, nameEndsLength[1]);
                alreadyNext = true;
            }

            if (Next.endsWith(" - " + i) && !alreadyNext) {
                Next = FileSearcher.delEnds(Next, nameEndsLength[2]);
                alreadyNext = true;
            }
        }
        // Bare copy suffixes are tried only when the loop removed no numbered suffix.
        if (fName.endsWith("_copy") && !already) {
            fName = FileSearcher.delEnds(fName, nameEndsLength[3]);
            already = true;
        }
        if (fName.endsWith("-copy") && !already) {
            fName = FileSearcher.delEnds(fName, nameEndsLength[3]);
            already = true;
        }
        if (fName.endsWith(" - copy") && !already) {
            // " - copy" is the last check, so the flag needs no update here.
            fName = FileSearcher.delEnds(fName, nameEndsLength[4]);
        }
        if (Next.endsWith("_copy") && !alreadyNext) {
            Next = FileSearcher.delEnds(Next, nameEndsLength[3]);
            alreadyNext = true;
        }
        if (Next.endsWith("-copy") && !alreadyNext) {
            Next = FileSearcher.delEnds(Next, nameEndsLength[3]);
            alreadyNext = true;
        }
        if (Next.endsWith(" - copy") && !alreadyNext) {
            Next = FileSearcher.delEnds(Next, nameEndsLength[4]);
        }
        // The extensions are put back and compared too, and equals is case-sensitive. For base
        // names "IMG (2)" and "IMG" with the same extension, i = 2 strips the 4-character " (2)",
        // leaving "IMG", so the result is true.
        if ((Next + addingFileNameEx).equals(fName + fNameEx)) {
            return true;

        } else {
            return false;
        }

    }
}
