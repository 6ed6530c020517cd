/*
 * Lists Roaster entries read-only. Each row shows the cancellation type, a from–to date line and
 * the description. The two dates are turned from epoch-millisecond strings into day/month/year
 * text before they go into the roaster_dates string.
 */
package com.soldebex.app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.soldebex.app.R;
import com.soldebex.app.model.Roaster;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class RoasterHistoryAdapter extends RecyclerView.Adapter<RoasterHistoryAdapter.ViewHolder> {
    private final List<Roaster> roasters;

    public RoasterHistoryAdapter(List<Roaster> roasters) {
        this.roasters = roasters;
    }

    /**
     * Parses the text as milliseconds since 1970 and formats it in the device's default time zone;
     * e.g. "86400000" gives "02/01/1970" in UTC. Text that is not a whole number throws
     * NumberFormatException. A new formatter on each call means no SimpleDateFormat instance is
     * shared.
     */
    private static String date(String millis) {
        return new SimpleDateFormat("dd/MM/yyyy").format(new Date(Long.parseLong(millis)));
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_roaster, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Roaster roaster = roasters.get(position);
        holder.type.setText(roaster.getCancellationType());
        // roaster_dates takes two format arguments, the from date first and then the to date.
        holder.dates.setText(holder.itemView.getContext().getString(R.string.roaster_dates,
                date(roaster.getDateFrom()), date(roaster.getDateTo())));
        holder.description.setText(roaster.getDescription());
    }

    @Override
    public int getItemCount() {
        return roasters.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView type, dates, description;

        ViewHolder(View view) {
            super(view);
            type = view.findViewById(R.id.tv_roaster_type);
            dates = view.findViewById(R.id.tv_roaster_dates);
            description = view.findViewById(R.id.tv_roaster_desc);
        }
    }
}
