/*
 * Fetches the legal text for the current user type from the legal endpoint and renders it as HTML
 * in a TextView. onCreate only binds views, creates the toolbar, connection and dialog helpers,
 * sets up the header and wires the back tap. The request is sent from onResume, so it repeats each
 * time the screen returns to the foreground. Results arrive through ResponseListener: onSuccess
 * maps the JSON onto LegalResponse and either renders its content or shows the server's message,
 * while onError dismisses the dialog and reports the failure.
 */
package com.soldebex.app.view.drawer.activity;

import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;

import com.android.volley.NetworkError;
import com.android.volley.VolleyError;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.soldebex.app.R;
import com.soldebex.app.listener.ResponseListener;
import com.soldebex.app.model.LegalResponse;
import com.soldebex.app.network.ApiRequest;
import com.soldebex.app.utils.ToolbarHelper;
import com.soldebex.app.utils.ConnectionHelper;
import com.soldebex.app.utils.Constants;

import org.json.JSONObject;

public class Legal extends AppCompatActivity implements View.OnClickListener, ResponseListener {
    private ToolbarHelper toolbar;

    private AppCompatImageView headerImage;

    private TextView legalText;
    private ProgressDialog progressDialog;

    /**
     * Null until initHelpers runs; onResume and onError check for that.
     */
    private ConnectionHelper connectionHelper = null;

    private void showHtml(String text) {
        // From API 24 (N), Html.fromHtml takes a mode flag, and FROM_HTML_MODE_LEGACY keeps the
        // older rendering. Below N only the one-argument form exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            legalText.setText(Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY));
        } else {
            legalText.setText(Html.fromHtml(text));
        }
    }

    private void fetchLegal() {
        // The dialog is guarded because fetchLegal is driven from onResume rather than from a user
        // tap.
        if (progressDialog != null) {
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage("Fetching Legal Detail. Please wait...");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }

        // "type" carries Constants.userType. Keys and values are paired by index.
        new ApiRequest(this, this).sendRequest(
                new String[]{"type"},
                new String[]{Constants.userType},
                Constants.BASE_URL + "legal");

    }

    private void setupToolbar(){
        toolbar.setHeader(R.drawable.back,
                getString(R.string.trip_legal),
                R.color.colorPrimary,
                false,
                0);
    }

    private void setClickListeners() {
        headerImage.setOnClickListener(this);
    }

    private void initHelpers() {
        toolbar = new ToolbarHelper(this);
        connectionHelper = new ConnectionHelper(this);
        progressDialog = new ProgressDialog(this);
    }

    private void bindViews() {
        headerImage = findViewById(R.id.iv_header);
        legalText = findViewById(R.id.tv_legal);
    }

    @Override
    public void onError(VolleyError error) {
        if (progressDialog != null)
            progressDialog.dismiss();

        // In Volley, NoConnectionError is a subclass of NetworkError, so both get the connection
        // message; other errors show the generic Snackbar.
        if (connectionHelper != null && error instanceof NetworkError) {
            connectionHelper.showNoConnection();
        } else {
            Snackbar.make(findViewById(android.R.id.content), R.string.something_went_wrong, Snackbar.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onSuccess(Object response) {
        if (progressDialog != null)
            progressDialog.dismiss();
        JSONObject jsonObject = (JSONObject) response;
        // A null response shows the generic message. Otherwise isSuccess decides between rendering
        // the HTML content and showing the server's message.
        if (jsonObject != null) {
            LegalResponse legalResponse = new Gson().fromJson(jsonObject.toString(), LegalResponse.class);
            if (legalResponse.isSuccess()) {
                showHtml(legalResponse.getData().getContent());
            } else
                Snackbar.make(findViewById(android.R.id.content), legalResponse.getMessage(), Snackbar.LENGTH_SHORT).show();
        } else
            Snackbar.make(findViewById(android.R.id.content), R.string.something_went_wrong, Snackbar.LENGTH_SHORT).show();
    }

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
        setContentView(R.layout.activity_legal);
        bindViews();
        // initHelpers must follow bindViews and precede setupToolbar, which uses the toolbar it
        // creates.
        initHelpers();
        setupToolbar();
        setClickListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching here rather than in onCreate reloads the legal text every time the activity
        // resumes, including the first time.
        if (connectionHelper != null) {
            if (connectionHelper.isConnected()) {
                fetchLegal();
            } else
                connectionHelper.showNoConnection();
        }
    }

}
