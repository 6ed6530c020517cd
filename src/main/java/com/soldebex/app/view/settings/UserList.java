/*
 * Shows the guardians linked to the currently selected student. onCreate binds views, builds
 * helpers, sets up the header and list, then requests the list from the server. The reply comes
 * back to this activity as the ResponseListener. onSuccess fills the shared users list and
 * refreshes the adapter, while onError switches to an offline or generic error message. The
 * loading dialog opened before the request is dismissed in both callbacks.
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
import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.soldebex.app.R;
import com.soldebex.app.adapter.UserListAdapter;
import com.soldebex.app.network.ApiRequest;
import com.soldebex.app.model.UserContact;
import com.soldebex.app.model.UserListResponse;
import com.soldebex.app.listener.ResponseListener;
import com.soldebex.app.utils.ConnectionHelper;
import com.soldebex.app.utils.Constants;
import com.soldebex.app.utils.SessionManager;
import com.soldebex.app.utils.ToolbarHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class UserList extends AppCompatActivity implements View.OnClickListener, ResponseListener {


    private AppCompatImageView headerImage;
    private ToolbarHelper headerBar;
    private UserListAdapter adapter;
    private RecyclerView userRecycler;
    /**
     * Created once in initHelpers. setupRecyclerView passes this instance to the adapter, so it
     * must exist before that call.
     */
    private List<UserContact> users;
    private ProgressDialog progressDialog;
    private TextView noUserText;
    private ConnectionHelper networkMonitor = null;

    /**
     * Handles a failed request. Connection failures hide the list and show the no-connection text.
     * Any other failure leaves the screen as it is and shows a short snackbar.
     */
    @Override
    public void onError(VolleyError error) {
        if (progressDialog != null) progressDialog.dismiss();

        if (networkMonitor != null) {
            // connectivity-related failures show the offline message instead of a snackbar
            if (error instanceof NetworkError || error instanceof NoConnectionError) {
                userRecycler.setVisibility(View.GONE);
                networkMonitor.showNoConnection();
                noUserText.setText(R.string.no_internet_connection);
                noUserText.setVisibility(View.VISIBLE);
                return;
            }
        }

        Snackbar.make(findViewById(android.R.id.content), R.string.something_went_wrong, BaseTransientBottomBar
                .LENGTH_SHORT).show();
    }

    /**
     * Converts the JSONObject reply to its string form and parses it with Gson into
     * UserListResponse. Either the list or the empty-state text ends up visible.
     */
    @Override
    public void onSuccess(Object response) {
        if (progressDialog != null) progressDialog.dismiss();

        JSONObject jsonObject = (JSONObject) response;
        UserListResponse listResponse = new Gson().fromJson(jsonObject.toString(),
                UserListResponse.class);

        // A reply counts as valid only when it parsed, has a users list and reports success. For
        // example, a success flag of false shows the no-contact text plus the server's message.
        if (listResponse == null || listResponse.getUsers() == null || !listResponse.isSuccess()) {
            userRecycler.setVisibility(View.GONE);
            noUserText.setText(R.string.no_user_contact);
            noUserText.setVisibility(View.VISIBLE);
            Snackbar.make(findViewById(android.R.id.content), listResponse.getMessage(), BaseTransientBottomBar
                    .LENGTH_SHORT).show();
            return;
        }

        noUserText.setVisibility(View.GONE);
        userRecycler.setVisibility(View.VISIBLE);
        // Refills the existing list in place rather than assigning a new one, because the adapter
        // was built with this instance. Without notifyDataSetChanged the RecyclerView would not
        // redraw.
        users.clear();
        users.addAll(listResponse.getUsers());

        adapter.notifyDataSetChanged();
    }


    /**
     * The call order matters. Views must be bound before listeners and the recycler are set up.
     * initHelpers must run before setupHeader, setupRecyclerView and loadUserList, which use
     * headerBar, users, progressDialog and networkMonitor.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_list);
        bindViews();
        initHelpers();
        setupHeader();
        setupListeners();
        setupRecyclerView();
        loadUserList();

    }

    /**
     * Only the header image is handled, and it closes the screen like a back button.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_header:
                finish();
                break;
        }

    }

    private void setupRecyclerView() {
        adapter = new UserListAdapter(this, users);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        userRecycler.setLayoutManager(layoutManager);
        userRecycler.setAdapter(adapter);
    }

    private void setupListeners() {
        headerImage.setOnClickListener(this);
    }

    private void setupHeader() {
        headerBar.setHeader(R.drawable.back, getString(R.string.add_on_guardians__list_heading), R.color
                .colorPrimary, false, 0);
    }

    private void initHelpers() {
        headerBar = new ToolbarHelper(this);
        progressDialog = new ProgressDialog(this);
        users = new ArrayList<>();
        networkMonitor = new ConnectionHelper(this);
    }

    private void bindViews() {
        headerImage = findViewById(R.id.iv_header);
        userRecycler = findViewById(R.id.rv_user_list);
        noUserText = findViewById(R.id.tv_no_user_found);
    }

    /**
     * Checks connectivity before sending, so an offline device gets the empty state immediately
     * and no request goes out. The request posts the selected student's id, and the outcome
     * arrives through onSuccess or onError. The dialog cannot be dismissed by an outside touch, so
     * it stays up until one of those callbacks runs.
     */
    private void loadUserList() {
        if (networkMonitor != null && networkMonitor.isConnected()) {

            progressDialog.setIndeterminate(true);
            progressDialog.setMessage("Loading User List. Please wait...");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();

            new ApiRequest(this, this).sendRequest(new String[]{"student_id"},
                    new String[]{SessionManager.instance.getSelectedStudent().getId()},
                    Constants.BASE_URL + "listGaurdian");
        } else {

            if (networkMonitor != null)
                networkMonitor.showNoConnection();
            userRecycler.setVisibility(View.GONE);
            noUserText.setText(R.string.no_internet_connection);
            noUserText.setVisibility(View.VISIBLE);
        }
    }
}
