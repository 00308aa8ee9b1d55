/*
 * Fills item_video rows from the VideoModel list, one row per position, copying each model's
 * quality, type and size strings into three TextViews as they are, with no formatting here. Rows
 * carry no click handling of their own; Holder keeps the views found once per inflated row.
 */
package com.velnovex.nts.downloader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velnovex.nts.downloader.R;
import com.velnovex.nts.downloader.model.VideoModel;

import java.util.ArrayList;

/**
 * One row per download link, showing its quality, type and size.
 */
public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.Holder> {

    private final Context context;
    /**
     * Held as given, so row i always shows entry i and a tapped row's adapter position indexes the
     * same model.
     */
    private final ArrayList<VideoModel> videos;

    public VideoAdapter(Context context, ArrayList<VideoModel> videos) {
        this.context = context;
        this.videos = videos;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_video, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        VideoModel video = videos.get(position);
        // An unset field gives setText(null), which shows an empty text rather than failing.
        holder.quality.setText(video.getQuality());
        holder.type.setText(video.getType());
        holder.size.setText(video.getSize());
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView quality;
        final TextView type;
        final TextView size;

        Holder(View view) {
            super(view);
            quality = view.findViewById(R.id.quality);
            type = view.findViewById(R.id.type);
            size = view.findViewById(R.id.size);
        }
    }
}
