/*
 * Lists the guardian's roster cancellations fetched from the listroaster endpoint. onCreate builds
 * the views, helpers and an adapter that wraps roasterList. onResume fetches the list each time
 * the screen comes to the front, or shows the no-internet text when offline. onSuccess refills
 * roasterList in place and notifies the adapter, while failures hide the list behind an
 * empty-state message.
 */
package com.soldebex.app.view.settings;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.VolleyError;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.soldebex.app.R;
import com.soldebex.app.adapter.RoasterHistoryAdapter;
import com.soldebex.app.network.ApiRequest;
import com.soldebex.app.model.Roaster;
import com.soldebex.app.model.RoasterResponse;
import com.soldebex.app.listener.ResponseListener;
import com.soldebex.app.utils.ConnectionHelper;
import com.soldebex.app.utils.Constants;
import com.soldebex.app.utils.SessionManager;
import com.soldebex.app.utils.ToolbarHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class RoasterHistory extends AppCompatActivity implements View.OnClickListener, ResponseListener {

    private ToolbarHelper toolbar;
    private RecyclerView recyclerView;
    private AppCompatImageView headerImage;
    /**
     * Shared with the adapter created in setupAdapter; it is only cleared and refilled, never
     * replaced, so the adapter stays in step with it.
     */
    private List<Roaster> roasterList;
    private RoasterHistoryAdapter adapter;
    private ProgressDialog progressDialog;
    private ConnectionHelper connection = null;
    private TextView emptyText;


    private void setupAdapter() {
        // roasterList must exist before this runs, which onCreate ensures by calling createHelpers
        // first.
        adapter = new RoasterHistoryAdapter(roasterList);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);
    }

    private void setupListeners() {
        headerImage.setOnClickListener(this);
    }

    private void bindViews() {
        headerImage = findViewById(R.id.iv_header);
        recyclerView = findViewById(R.id.rv_roaster_history);
        emptyText = findViewById(R.id.tv_no_roaster_found);
    }

    private void setupToolbar() {
        toolbar.setHeader(R.drawable.back, getString(R.string.roaster_history), R.color.colorPrimary, false, 0);
    }

    private void createHelpers() {
        roasterList = new ArrayList<>();
        toolbar = new ToolbarHelper(this);
        progressDialog = new ProgressDialog(this);
        connection = new ConnectionHelper(this);
    }
    /**
     * Does no connectivity check of its own; its only caller, onResume, does that. The request
     * sends only the guardian mobile, with no student id.
     */
    private void loadRoster() {
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Loading Roaster History. Please wait...");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();

        new ApiRequest(this, this)
                .sendRequest(new String[]{"guardian_mobile"}, new String[]{SessionManager.instance.getGuardianMobile()},
                        Constants.BASE_URL + "listroaster");
    }

    @Override
    public void onError(VolleyError error) {
        if (progressDialog != null)
            progressDialog.dismiss();

        // Connectivity errors hide the list and show the no-internet text, the same as the offline
        // branch of onResume; other errors only raise a generic snackbar.
        if (connection != null && (error instanceof NetworkError || error instanceof NoConnectionError)) {
            recyclerView.setVisibility(View.GONE);
            connection.showNoConnection();
            emptyText.setText(R.string.no_internet_connection);
            emptyText.setVisibility(View.VISIBLE);
            return;
        }
        Snackbar.make(findViewById(android.R.id.content), R.string.something_went_wrong, Snackbar.LENGTH_SHORT).show();

    }

    @Override
    public void onSuccess(Object response) {
        if (progressDialog != null)
            progressDialog.dismiss();
        JSONObject object = (JSONObject) response;
        RoasterResponse roasterResponse = new Gson().fromJson(object.toString(), RoasterResponse.class);
        // Only a parsed, successful reply with a roster list replaces the rows; a present but
        // empty list still shows as an empty RecyclerView rather than the empty-state text.
        if (roasterResponse != null && roasterResponse.getRoasters() != null && roasterResponse.isSuccess()) {
            emptyText.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            // Clearing first keeps the repeated loads from onResume from stacking duplicate rows.
            roasterList.clear();
            roasterList.addAll(roasterResponse.getRoasters());
            adapter.notifyDataSetChanged();
        } else {
            // Any other reply shows the no-roster text along with the server's message.
            recyclerView.setVisibility(View.GONE);
            emptyText.setText(R.string.no_roaster_found);
            emptyText.setVisibility(View.VISIBLE);
            Snackbar.make(findViewById(android.R.id.content), roasterResponse.getMessage(), Snackbar.LENGTH_SHORT).show();
        }
    }

    /* -----------------------------------------------------Inherited Methods------------------------------------------------------------------------------*/
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_header:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_roaster_history);
        bindViews();
        createHelpers();
        setupToolbar();
        setupListeners();
        setupAdapter();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading here rather than in onCreate refetches every time the screen returns to the
        // front, and it also runs right after onCreate on first launch.
        if (connection != null && connection.isConnected()) {
            loadRoster();
        } else {
            if (connection != null)
                connection.showNoConnection();
            recyclerView.setVisibility(View.GONE);
            emptyText.setText(R.string.no_internet_connection);
            emptyText.setVisibility(View.VISIBLE);
        }
    }
}
