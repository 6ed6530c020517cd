/*
 * Shows the emergency contacts saved for the selected student and lets the user call one of them.
 * onCreate binds views, builds helpers and wires the RecyclerView to the contacts list.
 * loadContacts then posts the guardian mobile and student id to the listemergency endpoint, and
 * the reply returns through onSuccess or onError, which switch between the list and the
 * empty-state text. The adapter holds the same list instance that onSuccess refills, so a refresh
 * is a clear, addAll and notify. Calling goes through callContact, which may first ask for
 * CALL_PHONE and finish the call in onRequestPermissionsResult using the stored position.
 */
package com.soldebex.app.view.settings;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.VolleyError;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.soldebex.app.R;
import com.soldebex.app.adapter.ContactsAdapter;
import com.soldebex.app.network.ApiRequest;
import com.soldebex.app.model.ContactsResponse;
import com.soldebex.app.model.EmergencyContact;
import com.soldebex.app.listener.ResponseListener;
import com.soldebex.app.utils.ConnectionHelper;
import com.soldebex.app.utils.Constants;
import com.soldebex.app.utils.SessionManager;
import com.soldebex.app.utils.ToolbarHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class EmergencyContactList extends AppCompatActivity implements View.OnClickListener, ResponseListener {

    private ToolbarHelper toolbar;
    private AppCompatImageView headerImage;
    private RecyclerView contactList;
    /**
     * Backing data for the adapter; created in createHelpers and only refilled in place, never
     * replaced, so the adapter keeps seeing it.
     */
    private List<EmergencyContact> contacts;
    private ContactsAdapter adapter;
    private Intent callIntent;
    /**
     * Row chosen in the last callContact call; kept so the permission callback can dial the same
     * contact once access is granted.
     */
    private int selectedPosition = 0;
    private ProgressDialog loadingDialog;
    private ConnectionHelper connection = null;
    private TextView emptyText;


    private void setupListeners() {
        headerImage.setOnClickListener(this);
    }

    private void setupRecycler() {
        // The adapter receives this activity and the contacts list, so contacts must already
        // exist; that is why onCreate runs createHelpers before this.
        adapter = new ContactsAdapter(this, contacts);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        contactList.setLayoutManager(manager);
        contactList.setAdapter(adapter);
    }

    private void setupToolbar() {
        toolbar.setHeader(R.drawable.back, getString(R.string.emergency_contacts_list), R.color.colorPrimary, false, 0);
    }

    private void createHelpers() {
        toolbar = new ToolbarHelper(this);
        loadingDialog = new ProgressDialog(this);
        contacts = new ArrayList<>();
        connection = new ConnectionHelper(this);
    }

    private void bindViews() {
        contactList = findViewById(R.id.rv_contact_list);
        headerImage = findViewById(R.id.iv_header);
        emptyText = findViewById(R.id.tv_no_emergency_found);
    }

    /**
     * The request goes out only when ConnectionHelper reports a connection; otherwise the list is
     * hidden and the no-internet text takes its place without any network call.
     */
    private void loadContacts() {
        if (connection != null && connection.isConnected()) {
            loadingDialog.setIndeterminate(true);
            loadingDialog.setMessage("Loading Contacts. Please wait...");
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.show();
            // Keys and values are parallel arrays matched by index; the activity is passed as the
            // listener, so the reply lands in onSuccess or onError.
            new ApiRequest(this, this).sendRequest(new String[]{"guardian_mobile", "student_id"},
                    new String[]{SessionManager.instance.getGuardianMobile(), SessionManager.instance.getSelectedStudent().getId()},
                    Constants.BASE_URL + "listemergency");
        } else {
            contactList.setVisibility(View.GONE);
            if (connection != null)
                connection.showNoConnection();
            emptyText.setText(R.string.no_internet_connection);
            emptyText.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onError(VolleyError error) {
        if (loadingDialog != null)
            loadingDialog.dismiss();

        // Connectivity failures get the same empty-state handling as the offline branch of
        // loadContacts; any other Volley error only shows a generic snackbar and leaves the
        // current list as it is.
        if (connection != null && (error instanceof NetworkError || error instanceof NoConnectionError)) {
            contactList.setVisibility(View.GONE);
            connection.showNoConnection();
            emptyText.setText(R.string.no_internet_connection);
            emptyText.setVisibility(View.VISIBLE);
            return;
        }
        Snackbar.make(findViewById(android.R.id.content), R.string.something_went_wrong, Snackbar.LENGTH_SHORT).show();
    }

    @Override
    public void onSuccess(Object response) {
        if (loadingDialog != null)
            loadingDialog.dismiss();
        JSONObject object = (JSONObject) response;
        ContactsResponse contactsResponse = new Gson().fromJson(object.toString(), ContactsResponse.class);
        // A reply counts only when it parsed, carries a contacts list and reports success; a
        // present but empty list still takes this branch and shows an empty RecyclerView.
        if (contactsResponse != null && contactsResponse.getContacts() != null && contactsResponse.isSuccess()) {
            emptyText.setVisibility(View.GONE);
            contactList.setVisibility(View.VISIBLE);
            // Clearing before adding replaces the old rows instead of appending duplicates when
            // the list loads again.
            contacts.clear();
            contacts.addAll(contactsResponse.getContacts());
            adapter.notifyDataSetChanged();
        } else {
            contactList.setVisibility(View.GONE);
            emptyText.setText(R.string.no_emergency_contact);
            emptyText.setVisibility(View.VISIBLE);
            Snackbar.make(findViewById(android.R.id.content), contactsResponse.getMessage(), Snackbar.LENGTH_SHORT).show();
        }
    }


    /**
     * Takes a row index into contacts. From Android 6.0 the CALL_PHONE permission is checked at
     * run time; if it is missing, it is requested with code 1 and the call waits for
     * onRequestPermissionsResult.
     */
    public void callContact(int position) {
        selectedPosition = position;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, 1);
        } else {
            // ACTION_CALL dials directly without the dialer's confirmation step, which is why it
            // needs CALL_PHONE.
            callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel: " + contacts.get(position).getMobile()));
            startActivity(callIntent);
        }
    }

    /* ---------------------------------------------------  Inherited Methods-------------------------------------------------------------------------*/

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
        // The layout must be set before bindViews so findViewById can find the views. loadContacts
        // runs last because it uses the dialog, views and list created by the earlier steps.
        setContentView(R.layout.activity_emergency_contact_list);
        bindViews();
        createHelpers();
        setupToolbar();
        setupListeners();
        setupRecycler();
        loadContacts();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 1 matches the one used in callContact; an empty grantResults array, which
        // can come from an interrupted request, is ignored.
        if (requestCode == 1 && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel: " + contacts.get(selectedPosition).getMobile()));
                startActivity(callIntent);
            } else {
                // When the system will not show a rationale, for example after the user chose not
                // to be asked again, the denial is accepted silently; otherwise a dialog explains
                // the need and offers to ask again.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0]))
                    return;
                if (Manifest.permission.CALL_PHONE.equals(permissions[0])) {
                    new AlertDialog.Builder(this).setTitle(R.string.request_permission).setMessage(R.string.permission_msg)
                            .setNegativeButton(R.string.no, null).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Asking again with the same code 1 routes the new answer back into
                            // this method, so a grant still dials the contact at selectedPosition.
                            ActivityCompat.requestPermissions(EmergencyContactList.this, new String[]{Manifest.permission.CALL_PHONE}, 1);
                        }
                    }).show();
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps the progress dialog's window from outliving the activity if it is
        // destroyed mid-request.
        loadingDialog.dismiss();
    }
}
