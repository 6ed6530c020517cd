/*
 * Shows add-on users as item_user rows of name and mobile, with no click handling. The inflater
 * comes from the context given to the constructor rather than from the parent, so that context's
 * theme styles each row.
 */
package com.soldebex.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.soldebex.app.R;
import com.soldebex.app.model.UserContact;

import java.util.List;

public class UserListAdapter extends RecyclerView.Adapter<UserListAdapter.ViewHolder> {
    private final Context context;
    private final List<UserContact> users;

    public UserListAdapter(Context context, List<UserContact> users) {
        this.context = context;
        this.users = users;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // false leaves attaching to the RecyclerView, which adds the row itself; attaching here as
        // well would make RecyclerView fail when it adds a row that already has a parent.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_user, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.name.setText(users.get(position).getName());
        holder.mobile.setText(users.get(position).getMobile());
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name, mobile;

        ViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.tv_user_name);
            mobile = view.findViewById(R.id.tv_user_mobile);
        }
    }
}
