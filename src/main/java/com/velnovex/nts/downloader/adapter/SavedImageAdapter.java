/*
 * Binds saved downloads to item_saved grid cells, one per list position. Each bind sets the cell's
 * name, then asks for a video frame from the file path and, when there is none, decodes the file
 * itself as an image. Holder caches the two views so binds skip the lookups.
 */
package com.velnovex.nts.downloader.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velnovex.nts.downloader.R;
import com.velnovex.nts.downloader.model.SavedImageModel;

import java.util.ArrayList;

/**
 * One grid cell per saved download: a preview of the file (a video's first frame, else the image
 * itself) and its name.
 */
public class SavedImageAdapter extends RecyclerView.Adapter<SavedImageAdapter.Holder> {

    private final Context context;
    /**
     * The caller's list itself, not a copy; the caller must notify the adapter after changing it.
     */
    private final ArrayList<SavedImageModel> saved;

    public SavedImageAdapter(Context context, ArrayList<SavedImageModel> saved) {
        this.context = context;
        this.saved = saved;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_saved, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        SavedImageModel model = saved.get(position);
        holder.name.setText(model.getName());
        // Returns null for a file that isn't a video, such as a PNG, so the next line decodes it
        // at full size; both run on the main thread for every bind.
        Bitmap frame = ThumbnailUtils.createVideoThumbnail(model.getPath(), MediaStore.Images.Thumbnails.MINI_KIND);
        holder.preview.setImageBitmap(frame != null ? frame : BitmapFactory.decodeFile(model.getPath()));
    }

    @Override
    public int getItemCount() {
        return saved.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView preview;
        final TextView name;

        Holder(View view) {
            super(view);
            preview = view.findViewById(R.id.preview);
            name = view.findViewById(R.id.name);
        }
    }
}
