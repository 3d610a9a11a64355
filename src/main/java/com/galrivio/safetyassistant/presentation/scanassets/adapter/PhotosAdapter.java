/*
 * Binds photo files to RecyclerView rows, with Picasso loading a center-cropped thumbnail into
 * each. setPhotos swaps the whole list and redraws every row, and a delete tap passes the bound
 * file to the listener.
 */
package com.galrivio.safetyassistant.presentation.scanassets.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galrivio.dataexmachina.R;
import com.galrivio.safetyassistant.SafetyAssistantApplication;
import com.galrivio.safetyassistant.presentation.scanassets.PhotoDeleteListener;

import java.io.File;
import java.util.List;

/**
 * One row per photo: a thumbnail, the file name and a delete button.
 */
public class PhotosAdapter extends RecyclerView.Adapter<PhotosAdapter.PhotoViewHolder> {

    /**
     * Not final because setPhotos replaces it; the list is held, not copied.
     */
    private List<File> photos;
    private final PhotoDeleteListener listener;

    public PhotosAdapter(List<File> photos, PhotoDeleteListener listener) {
        this.photos = photos;
        this.listener = listener;
    }

    public void setPhotos(List<File> photos) {
        this.photos = photos;
        // Redraws all rows, since the change between the lists is not known.
        notifyDataSetChanged();
    }

    @Override
    public PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PhotoViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_photo, parent, false));
    }

    @Override
    public void onBindViewHolder(PhotoViewHolder holder, int position) {
        File photo = photos.get(position);
        holder.txtName.setText(photo.getName());
        // fit scales to the row's measured image size, and centerCrop fills it and cuts the
        // overflow.
        SafetyAssistantApplication.getPicasso().load(photo).placeholder(R.drawable.ic_photo_black_24px).fit().centerCrop().into(holder.imgPhoto);
        // The lambda captures the file, not the position, so the listener gets the photo the row
        // showed when it was bound.
        holder.btnDelete.setOnClickListener(v -> listener.delete(photo));
    }

    @Override
    public int getItemCount() {
        return photos.size();
    }

    /**
     * Holds the row's views, found once per inflated row rather than on every bind.
     */
    static class PhotoViewHolder extends RecyclerView.ViewHolder {
        final ImageView imgPhoto;
        final TextView txtName;
        final View btnDelete;

        PhotoViewHolder(View itemView) {
            super(itemView);
            imgPhoto = itemView.findViewById(R.id.listitem_photo_img);
            txtName = itemView.findViewById(R.id.listitem_photo_txtName);
            btnDelete = itemView.findViewById(R.id.listitem_photo_btnDelete);
        }
    }
}
