/*
 * Shows installed apps as rows with name, icon, size and category, plus a checkbox that marks the
 * row's AppInfo as selected. Icons are looked up by package name and handed to Glide, and sizes
 * are formatted in decimal units by humanReadableByteCount. Each checkbox click rebuilds
 * SelectedItems from scratch by scanning the whole list, then passes the package names of every
 * selected app to the AppsList listener. The listener therefore gets the full current selection
 * each time, not just the single change. Selection state lives on the AppInfo objects in the list
 * given to the constructor.
 */
package com.briderel.storagemanager.Adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.briderel.storagemanager.Model.AppInfo;
import com.briderel.storagemanager.R;

import java.util.ArrayList;
import java.util.List;

public class ApplicationsListAdapter  extends RecyclerView.Adapter<ApplicationsListAdapter.AppHolder> {
    Context context;
    AppsList listener;
    /**
     * Package names of the selected apps, rebuilt from the list on every checkbox click and null
     * until the first click.
     */
    ArrayList<String> SelectedItems;
    List<AppInfo> list;
    private static final String TAG = "ApplicationsListAdapter";


    /**
     * Leaves context, list and listener unset, so binding rows or counting items needs the
     * three-argument constructor.
     */
    public ApplicationsListAdapter() {
    }

    /**
     * Keeps the given list by reference, so selection flags set here are seen through the caller's
     * list and the other way round.
     */
    public ApplicationsListAdapter(Context context, List<AppInfo> list, AppsList listener) {
        this.list = list;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public AppHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new AppHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.apps_list, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(final AppHolder holder, int i) {
        final AppInfo app = list.get(i);
        final int position = i;
        holder.name.setText(app.getName());
        // loadicon returns null when the package is not found, and that null is what Glide is
        // given.
        Glide.with(context).load(loadicon(app.getPackageName())).into(holder.icon);
        holder.size.setText(humanReadableByteCount(app.getSize(), true));
        // Rows are recycled, so the checkbox is reset from the model on every bind and never keeps
        // a previous row's state.
        holder.checkBox.setChecked(app.isSelected());
        // The tag ties the checkbox to the AppInfo bound now, and the click handler reads it back.
        holder.checkBox.setTag(list.get(i));
        holder.tag.setText(app.getCategory());
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh list per click, filled from every item's flag, so the report covers the
                // whole selection.
                SelectedItems = new ArrayList<String>();
                AppInfo contact = (AppInfo) holder.checkBox.getTag();
                contact.setSelected(holder.checkBox.isChecked());
                // The flag is set on the tagged item and on the item at the index captured at bind
                // time.
                list.get(position).setSelected(holder.checkBox.isChecked());
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).isSelected()) {

                        SelectedItems.add(list.get(i).getPackageName());

                    }
                }


                listener.Selected(SelectedItems);
            }
        });
    }


    @Override
    public int getItemCount() {
        return list.size();
    }


    class AppHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView name, size;
        CheckBox checkBox;
        TextView tag;

        AppHolder(View convertView) {
            super(convertView);


            icon = convertView.findViewById(R.id.app_image);
            name = convertView.findViewById(R.id.app_name);
            size = convertView.findViewById(R.id.app_size);
            checkBox = convertView.findViewById(R.id.checkobox);
            tag = convertView.findViewById(R.id.tag);
        }


    }


    /**
     * Looks up the icon by package name; on NameNotFoundException it prints the stack trace and
     * returns null.
     */
    private Drawable loadicon(String PackageName) {


        Drawable icon = null;
        try {
            icon = context.getPackageManager().getApplicationIcon(PackageName);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return icon;
    }


    /**
     * Callback that receives the package names of all apps currently selected.
     */
    public interface AppsList {
        void Selected(ArrayList<String> SelectedItems);
    }


    /**
     * Uses unit 1000 when si is set, otherwise 1024, and prints plain bytes below one unit. The
     * exponent is the floor of the log in base unit, and it picks the prefix letter. For example,
     * 1500000 with si gives exp 2, prefix 'M' and "1.5 MB". Without si an 'i' is added, as in
     * "KiB".
     */
    private String humanReadableByteCount(long bytes, boolean si) {
        int unit = si ? 1000 : 1024;
        if (bytes < unit) return bytes + " B";
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (si ? "" : "i");
        return String.format("%.1f %sB", bytes / Math.pow(unit, exp), pre);
    }
}
