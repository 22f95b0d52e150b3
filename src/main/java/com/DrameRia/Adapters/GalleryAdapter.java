package com.DrameRia.Adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.DrameRia.Helper.MainHelper.DrameRia;
import com.DrameRia.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Thumbnails of the gallery's paths. A custom entry (a drawable:// path that a gallery puts at the
 * head of the list) is chosen by its index, a photo by its path.
 */
public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.ViewHolder> {
    public static final String CUSTOM_ENTRY = "drawable://";

    private Context context;
    private ArrayList<String> paths;
    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(String path);
    }

    public GalleryAdapter(Context context, ArrayList<String> paths, OnItemClickListener listener) {
        this.context = context;
        this.paths = paths;
        this.listener = listener;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView image;

        ViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.galleryImage);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.gallery_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final String path = paths.get(position);
        ImageLoader.getInstance().displayImage(path.startsWith(CUSTOM_ENTRY) ? path : "file://" + path, holder.image);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                SharedPreferences.Editor edit = context.getSharedPreferences("Image", Context.MODE_PRIVATE).edit();
                edit.putInt("Check2", position);
                edit.apply();
                DrameRia.CHOSEN_ONE_CLICKED = path.startsWith(CUSTOM_ENTRY);
                // A custom entry records its index, for example 0 for the first entry. A photo
                // records -1 and is identified only by the path passed on.
                DrameRia.CHOSEN_ONE = DrameRia.CHOSEN_ONE_CLICKED ? position : -1;
                listener.onItemClick(path);
            }
        });
    }

    @Override
    public int getItemCount() {
        return paths == null ? 0 : paths.size();
    }
}
