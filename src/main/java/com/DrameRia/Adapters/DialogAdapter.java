/*
 * Binds the items of a picker grid to image cells and reports taps back to the picker through
 * CustomDialogInterface. The owner sets the list with setData and may fill bitmapArray with
 * thumbnails at the same indexes. A cell with a thumbnail at its position shows it, and any other
 * cell is painted in its item's colour. A tap reads the holder's current position, so it follows
 * the item even after the list shifts.
 */
package com.DrameRia.Adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.DrameRia.CustomComp.CustomGridInfo;
import com.DrameRia.R;
import com.google.android.gms.ads.formats.NativeAd;

import java.util.ArrayList;

/**
 * The cells of a picker: each shows its thumbnail, else its colour. A tap hands the item to the
 * picker.
 */
public class DialogAdapter extends RecyclerView.Adapter<DialogAdapter.ViewHolder> {
    public ArrayList<CustomGridInfo> data = new ArrayList<>();
    /**
     * Thumbnails indexed like data. It may be null or shorter than data, and cells without a
     * thumbnail fall back to their colour.
     */
    public ArrayList<Bitmap> bitmapArray;
    public ArrayList<NativeAd> nativeAds;
    public int myType;
    public boolean isPalleteSelected;
    public int filterPosition = -1;

    private Context context;
    private CustomDialogInterface listener;

    public interface CustomDialogInterface {
        boolean onClick(CustomGridInfo item, int position);
    }

    public DialogAdapter(Context context, int type, boolean isActivity, ArrayList<NativeAd> nativeAds, CustomDialogInterface listener) {
        this.context = context;
        this.myType = type;
        this.nativeAds = nativeAds;
        this.listener = listener;
    }

    public void setData(ArrayList<CustomGridInfo> data) {
        this.data = data;
    }

    public void clearBitmapArray() {
        if (bitmapArray != null)
            bitmapArray.clear();
    }

    /**
     * One cell type, two when native ads are mixed in.
     */
    public int getItemsTypes() {
        // Example: three ads give 2, and null or an empty list gives 1.
        return nativeAds != null && nativeAds.size() > 0 ? 2 : 1;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView image;

        ViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.dialogItemImage);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.dialog_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        CustomGridInfo item = data.get(position);
        // The size check lets bitmapArray lag behind data: position 5 with only four thumbnails
        // gets null and shows the colour.
        Bitmap bitmap = bitmapArray != null && position < bitmapArray.size() ? bitmapArray.get(position) : null;
        // Setting null when there is no thumbnail also clears any image left in a recycled holder.
        holder.image.setImageBitmap(bitmap);
        // 0 is a fully transparent colour, so a cell showing a thumbnail has no tint behind it.
        holder.image.setBackgroundColor(bitmap == null ? item.color : 0);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This is read at tap time rather than captured at bind time, so the item handed
                // over is the one now in this cell.
                int position = holder.getAdapterPosition();
                listener.onClick(data.get(position), position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }
}
