/*
 * Binds each Student to an item_student row with the name and a circular photo that Picasso
 * fetches from the student's image URL. A tap anywhere on the row calls HomeActivity.selectStudent
 * with the row's index, and that index refers to the list passed to this adapter.
 */
package com.soldebex.app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.soldebex.app.R;
import com.soldebex.app.model.Student;
import com.soldebex.app.view.HomeActivity;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

/** The drawer's other students; a tap makes the student the selected one. */
public class StudentAdapter extends RecyclerView.Adapter<StudentAdapter.ViewHolder> {
    private final HomeActivity activity;
    private final List<Student> students;

    public StudentAdapter(HomeActivity activity, List<Student> students) {
        this.activity = activity;
        this.students = students;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_student, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Student student = students.get(position);
        holder.name.setText(student.getName());
        // Picasso loads off the main thread and fills the view later. Binding a recycled holder to
        // a new URL replaces the earlier request for the same ImageView, so a slow old photo does
        // not land on a reused row.
        Picasso.get().load(student.getImageUrl()).into(holder.image);
        // getAdapterPosition is read when the row is tapped, not when it is bound, so the index
        // stays right after the list shifts.
        holder.itemView.setOnClickListener(v -> activity.selectStudent(holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return students.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final CircleImageView image;
        final TextView name;

        ViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.civ_student);
            name = view.findViewById(R.id.tv_student_item_name);
        }
    }
}
