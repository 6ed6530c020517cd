/*
 * Shows emergency contacts in a RecyclerView, one item_contact row per list entry with name and
 * mobile. Tapping a row's call icon hands that row's current position back to the owning
 * EmergencyContactList through its callContact method. The constructor keeps the caller's list
 * itself, not a copy, so the caller must notify the adapter after changing that list.
 */
package com.soldebex.app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.soldebex.app.R;
import com.soldebex.app.model.EmergencyContact;
import com.soldebex.app.view.settings.EmergencyContactList;

import java.util.List;

public class ContactsAdapter extends RecyclerView.Adapter<ContactsAdapter.ViewHolder> {
    private final EmergencyContactList activity;
    private final List<EmergencyContact> contacts;

    public ContactsAdapter(EmergencyContactList activity, List<EmergencyContact> contacts) {
        this.activity = activity;
        this.contacts = contacts;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_contact, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.name.setText(contacts.get(position).getName());
        holder.mobile.setText(contacts.get(position).getMobile());
        // The position is read at click time rather than captured from position, so a tap after
        // rows have shifted still reports where the row sits now.
        holder.call.setOnClickListener(v -> activity.callContact(holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name, mobile;
        final View call;

        ViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.tv_contact_name);
            mobile = view.findViewById(R.id.tv_contact_mobile);
            call = view.findViewById(R.id.iv_call);
        }
    }
}
