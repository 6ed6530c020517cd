/*
 * Shows the selected student's latest bus position as text. While resumed it listens in two ways,
 * through a LOCATION_UPDATE broadcast and through the static TripListener.instance slot, and both
 * lead to showLocation. showLocation reads the student from SessionManager's stored session and
 * the point list from its in-memory locations map. onPause undoes both registrations, so updates
 * stop while the screen is hidden, and onResume reads the data again.
 */
package com.soldebex.app.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.model.LatLng;
import com.soldebex.app.R;
import com.soldebex.app.listener.TripListener;
import com.soldebex.app.model.Student;
import com.soldebex.app.utils.SessionManager;

import java.util.List;
import java.util.Map;

/** The selected student's latest bus position, kept current by PushNotification while shown. */
public class LocateFragment extends Fragment {
    private TextView statusText;
    private final BroadcastReceiver locationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showLocation();
        }
    };
    private final TripListener tripListener = new TripListener() {
        @Override
        public void onLocationUpdated() {
            // post queues the redraw on the view's UI thread, whichever thread calls the listener.
            statusText.post(LocateFragment.this::showLocation);
        }

        @Override
        public void onSelectedStudentRemoved() {
            statusText.post(LocateFragment.this::showLocation);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_locate, container, false);
        statusText = view.findViewById(R.id.tv_locate_status);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        TripListener.instance = tripListener;
        // A receiver must be unregistered exactly once for each registration, and unregistering
        // one that is not registered throws IllegalArgumentException; this is why the two calls
        // are paired in onResume and onPause.
        requireContext().registerReceiver(locationReceiver, new IntentFilter("com.soldebex.app.action.LOCATION_UPDATE"));
        showLocation();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Emptying the slot stops trip callbacks from reaching a hidden fragment.
        TripListener.instance = null;
        requireContext().unregisterReceiver(locationReceiver);
    }

    private void showLocation() {
        Student student = SessionManager.instance.getSelectedStudent();
        Map<String, ? extends List<LatLng>> locations = SessionManager.instance.getPreviousLocations();
        // Any missing link leads to the no-trip text: no selected student, no map yet, or no entry
        // under the student's id.
        List<LatLng> points = student == null || locations == null ? null : locations.get(student.getId());
        if (points == null || points.isEmpty()) {
            statusText.setText(R.string.no_trip_running);
        } else {
            // The newest point is the last one in the list. For example, with three points the
            // text shows the student's name, the latitude and longitude of index 2, and the count
            // 3.
            LatLng last = points.get(points.size() - 1);
            statusText.setText(getString(R.string.locate_position, student.getName(), last.latitude, last.longitude, points.size()));
        }
    }
}
