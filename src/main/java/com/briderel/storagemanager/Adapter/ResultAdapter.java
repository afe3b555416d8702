/*
 * Shows a result list in which each row has a name, the full path, a label and a checkbox. The
 * check string picks the icon source: "files" gives an icon chosen by MIME type, and anything else
 * gives a Glide thumbnail loaded from the path. Selection lives on the GridData items. Each
 * checkbox click sends the indices of all selected items to the ResultAdapterList listener, and
 * changeSize reports them again after removing items. Binding does not report selection here, and
 * each row shows or hides its lbVisible view according to its label.
 */
package com.briderel.storagemanager.Adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.briderel.storagemanager.Model.GridData;
import com.briderel.storagemanager.R;

import java.util.ArrayList;
import java.util.List;

public class ResultAdapter extends RecyclerView.Adapter<ResultAdapter.AppHolder> {
    Context context;
    ResultAdapterList listener;
    /**
     * Chooses the icon mode: "files" for type icons, any other value for thumbnails. It must not
     * be null, since bind calls equals on it.
     */
    String check;
    ArrayList<Integer> SelectedItems;
    List<GridData> list;
    private static final String TAG = "ResultAdapter";

    public ResultAdapter() {
    }

    /**
     * The list is held by reference, so changeSize removes entries from the caller's list too.
     */
    public ResultAdapter(Context context, List<GridData> list, ResultAdapterList listener, String check) {
        this.list = list;
        this.context = context;
        this.listener = listener;
        this.check = check;
    }

    @Override
    public AppHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new AppHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.result_layout, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(final AppHolder holder, final int i) {
        final GridData app = list.get(i);
        final int position = i;
        holder.name.setText(app.getName());
        // The size view shows the file path here, not a size.
        holder.size.setText(app.getPath());
        Log.d(TAG, "onBindViewHolder: " + i + "===" + app.getLabel());
        if (check.equals("files")) {
            // The String switch matches exact MIME types only, and every other type gets the
            // generic file icon.
            switch (app.getType()) {
                case "application/msword":
                    holder.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.word));
                    break;
                case "application/vnd.ms-excel":
                    holder.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.xlx));
                    break;
                case "application/pdf":
                    holder.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.pdf));
                    break;
                case "text/plain":
                    holder.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.txt));
                    break;
                default:
                    holder.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.file));
                    break;
            }
        } else {
            // For non-file results the path goes to Glide as an image source.
            Glide.with(context).load(app.getPath()).into(holder.icon);
        }

        // Resetting the checkbox from the model keeps recycled rows from showing stale state.
        holder.checkBox.setChecked(app.isSelected());
        holder.checkBox.setTag(list.get(i));
        holder.status.setText("" + app.getLabel());
        // This visibility is overwritten by the label check after the click listener, so that
        // later check decides the final state.
        if (!app.getLabel().equals("Original")) {
            holder.txtvisible.setVisibility(View.VISIBLE);
        }


        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list is rebuilt from every item's flag, so the report covers the whole
                // selection.
                SelectedItems = new ArrayList<Integer>();
                GridData contact = (GridData) holder.checkBox.getTag();
                contact.setSelected(holder.checkBox.isChecked());
                // Indices sent below are positions at the time of the click. changeSize reports
                // them anew once it removes entries.
                list.get(position).setSelected(holder.checkBox.isChecked());

                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).isSelected()) {


                        // Sends positions, not items, so they are valid only against the current
                        // list order.
                        SelectedItems.add(i);
                    }
                }


                listener.Selected(SelectedItems);
            }
        });
        // Decides lbVisible on every bind: shown unless the label is exactly "Duplicate", hidden
        // for duplicates. Both branches set it, so a recycled row does not carry over the previous
        // row's visibility.
        if (!list.get(i).getLabel().equals("Duplicate")) {
            holder.txtvisible.setVisibility(View.VISIBLE);
        } else {
            holder.txtvisible.setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Removes every item equal to one in mass from the shared list, redraws everything and reports
     * the selection at its new positions.
     */
    public void changeSize(ArrayList<GridData> mass) {
        list.removeAll(mass);
        notifyDataSetChanged();
        Selected(list);
    }


    class AppHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView name;
        TextView status, txtvisible;
        TextView size;
        CheckBox checkBox;

        AppHolder(View convertView) {
            super(convertView);

            status = convertView.findViewById(R.id.status);
            icon = convertView.findViewById(R.id.app_image);
            name = convertView.findViewById(R.id.app_name);
            size = convertView.findViewById(R.id.app_size);
            checkBox = convertView.findViewById(R.id.checkobox);
            txtvisible = convertView.findViewById(R.id.lbVisible);
        }


    }

    /**
     * Callback that receives the indices of all selected results.
     */
    public interface ResultAdapterList {
        void Selected(ArrayList<Integer> SelectedItems);
    }

    /**
     * Scans the list and sends the selected indices. Nothing is caught here, so a null listener
     * throws out of changeSize.
     */
    private void Selected(List<GridData> list) {
        SelectedItems = new ArrayList<Integer>();
        for (int k = 0; k < list.size(); k++) {
            if (list.get(k).isSelected()) {
                SelectedItems.add(k);

            }
        }
        listener.Selected(SelectedItems);
    }

}
