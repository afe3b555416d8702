package com.briderel.storagemanager.Adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.briderel.storagemanager.Helpers.FilesHelper;
import com.briderel.storagemanager.Model.GridData;
import com.briderel.storagemanager.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImageListAdapter extends RecyclerView.Adapter<ImageListAdapter.AppHolder> {
    Context context;
    ImagesList listener;
    /**
     * Indices of the selected items, rebuilt on every click and every report.
     */
    ArrayList<Integer> SelectedItems;
    List<GridData> list;
    private static final String TAG = "ImageListAdapter";

    public ImageListAdapter() {
    }

    /**
     * The list is kept by reference, so removals in changeSize also change the caller's list.
     */
    public ImageListAdapter(Context context, List<GridData> list, ImagesList listener) {
        this.list = list;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public AppHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new AppHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.pictures_list, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(final AppHolder holder, final int i) {
        final GridData app = list.get(i);
        final int position = i;
        holder.name.setText(app.getName());
        // Glide loads the image straight from the file path, so the thumbnail shows the file
        // itself.
        Glide.with(context).load(app.getPath()).into(holder.icon);
        holder.size.setText(" " + FilesHelper.size(new File(app.getPath())));

        // The checkbox is reset from the model so a recycled row never shows another item's state.
        holder.checkBox.setChecked(app.isSelected());
        holder.checkBox.setTag(list.get(i));
        holder.status.setText("" + app.getLabel());

        holder.icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                File file = new File(app.getPath());
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(file), "image/*");
                // NEW_TASK is needed when the context is not an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                context.startActivity(intent);
            }
        });
        // Reports the whole selection on each bind as well as on clicks.
        Selected(list);
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click starts an empty list and fills it from every item's flag.
                SelectedItems = new ArrayList<Integer>();
                GridData contact = (GridData) holder.checkBox.getTag();
                contact.setSelected(holder.checkBox.isChecked());
                // Both the tagged item and the item at the bind-time index get the new state.
                list.get(position).setSelected(holder.checkBox.isChecked());
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).isSelected()) {

                        SelectedItems.add(i);
                    }
                }


                listener.Selected(SelectedItems);
            }
        });
    }

    /**
     * Drops items equal to any in mass from the shared list and redraws all rows, and those
     * rebinds report the new selection indices.
     */
    public void changeSize(ArrayList<GridData> mass) {
        list.removeAll(mass);
        notifyDataSetChanged();
    }


    @Override
    public int getItemCount() {
        return list.size();
    }


    class AppHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView name;
        TextView status;
        TextView size;
        CheckBox checkBox;

        AppHolder(View convertView) {
            super(convertView);

            icon = convertView.findViewById(R.id.app_image);
            name = convertView.findViewById(R.id.app_name);
            status = convertView.findViewById(R.id.status);
            size = convertView.findViewById(R.id.app_size);
            checkBox = convertView.findViewById(R.id.checkobox);
        }


    }

    /**
     * Callback that receives the indices of all selected images.
     */
    public interface ImagesList {
        void Selected(ArrayList<Integer> SelectedItems);
    }


    /**
     * Sends the indices of the selected items to the listener. A NullPointerException is caught
     * and only logged.
     */
    private void Selected(List<GridData> list) {
        try {
            SelectedItems = new ArrayList<Integer>();
            for (int k = 0; k < list.size(); k++) {
                if (list.get(k).isSelected()) {
                    SelectedItems.add(k);

                }
            }
            listener.Selected(SelectedItems);
        } catch (NullPointerException n) {

            Log.d(TAG, "Selected: " + n);
        }
    }


}
