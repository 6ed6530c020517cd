/*
 * Displays the selected student's name and the two stored detail strings from SessionManager.
 * onCreateView inflates a layout with no data, and loadTrips fills it when called.
 */
package com.soldebex.app.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.soldebex.app.R;
import com.soldebex.app.model.Student;
import com.soldebex.app.utils.SessionManager;

public class TripFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_trip, container, false);
    }

    /** Shows the selected student's trip details, then dismisses the dialog. */
    public void loadTrips(ProgressDialog progressDialog) {
        Student student = SessionManager.instance.getSelectedStudent();
        // With no view yet, or no selected student, nothing is filled in, but the dialog is still
        // dismissed below, so the caller's progress dialog never stays up. Detail strings read as
        // "" when they were never stored.
        if (getView() != null && student != null) {
            ((TextView) getView().findViewById(R.id.tv_trip_student_name)).setText(student.getName());
            ((TextView) getView().findViewById(R.id.tv_trip_detail_one)).setText(SessionManager.instance.getSelectedDetailOne());
            ((TextView) getView().findViewById(R.id.tv_trip_detail_two)).setText(SessionManager.instance.getSelectedDetailTwo());
        }
        progressDialog.dismiss();
    }
}
