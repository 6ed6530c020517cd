/*
 * Lets the guardian cancel pick-up, drop or both for the selected student over a date range, and
 * submits that to the addroaster endpoint. The spinner sets selectedReason. The two date fields
 * open DatePickerDialogs, and onDateSet writes each result into whichever field pickerTarget
 * names. A save tap runs validateForm and then saveRoster, which maps the spinner index to a
 * cancellation label, parses both dates back from the fields into epoch milliseconds and posts
 * them with the description. A successful reply shows the server message and then moves to
 * RoasterHistory, which the toolbar's history icon also opens.
 */
package com.soldebex.app.view.settings;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;

import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.VolleyError;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.soldebex.app.R;
import com.soldebex.app.network.ApiRequest;
import com.soldebex.app.model.response.StatusResponse;
import com.soldebex.app.listener.ResponseListener;
import com.soldebex.app.utils.ConnectionHelper;
import com.soldebex.app.utils.Constants;
import com.soldebex.app.utils.SessionManager;
import com.soldebex.app.utils.ToolbarHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

public class ManageRoaster extends AppCompatActivity implements DatePickerDialog.OnDateSetListener, View.OnClickListener,
        AdapterView.OnItemSelectedListener, ResponseListener {


    private ToolbarHelper toolbar;
    private RelativeLayout saveButton;
    private AppCompatImageView rightImage, headerImage;
    private EditText startDateField, endDateField, descriptionField;
    private Spinner roasterSpinner;
    private Calendar calendar;
    private DatePickerDialog datePicker;
    /**
     * Spinner entries; index 0 is hint text that cannot be chosen, and indexes 1 to 3 are the real
     * options.
     */
    private String[] reasonOptions = new String[]{"Select an option", "Cancel Pick-Up", "Cancel Drop", "Both"};
    /**
     * Labels sent to the server, offset by one from reasonOptions: spinner index 1 maps to
     * reasonLabels[0], 2 to [1] and 3 to [2].
     */
    private String[] reasonLabels = new String[]{"Pick-Up Cancelled", "Drop Cancelled", "Pick-Up and Drop Cancelled"};
    /**
     * 0 means the open date picker fills the start field and 1 the end field; onClick sets it just
     * before showing the picker and onDateSet reads it.
     */
    private int pickerTarget = 0;
    /**
     * Spinner position last reported by onItemSelected; 0 means no real option has been picked
     * yet.
     */
    private int selectedReason = 0;
    private ProgressDialog progressDialog;
    private ConnectionHelper connection = null;


    private void setupListeners() {
        rightImage.setOnClickListener(this);
        startDateField.setOnClickListener(this);
        endDateField.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        headerImage.setOnClickListener(this);
    }

    private void bindViews() {
        roasterSpinner = findViewById(R.id.spinner);
        startDateField = findViewById(R.id.et_start_date);
        endDateField = findViewById(R.id.et_end_date);
        rightImage = findViewById(R.id.iv_right_img);
        descriptionField = findViewById(R.id.et_desc);
        saveButton = findViewById(R.id.rl_roaster_save);
        headerImage = findViewById(R.id.iv_header);

        roasterSpinner.setOnItemSelectedListener(this);
        ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(this, R.layout.spinner_layout, reasonOptions) {
            // Disabling position 0 keeps the hint from being picked in the dropdown, while the
            // spinner still shows it at first.
            @Override
            public boolean isEnabled(int position) {
                // Disable the first item from Spinner
                // First item will be use for hint
                return position != 0;
            }
        };

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        roasterSpinner.setAdapter(adapter);
    }

    private void setupToolbar() {
        // The right icon uses R.drawable.history and is bound as iv_right_img, which onClick sends
        // to RoasterHistory.
        toolbar.setHeader(R.drawable.back, getString(R.string.manage_roaster), R.color.colorPrimary,
                true, R.drawable.history);
    }

    private void createHelpers() {
        toolbar = new ToolbarHelper(this);
        // Captured once at creation; the start date picker opens on this day each time it is
        // shown.
        calendar = Calendar.getInstance();
        progressDialog = new ProgressDialog(this);
        connection = new ConnectionHelper(this);
    }

    private void saveRoster() {
        if (connection != null && connection.isConnected()) {

            progressDialog.setIndeterminate(true);
            progressDialog.setMessage("Saving StudentGuardianData. Please wait...");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();

            String reason = "";

            // Example: choosing Cancel Drop gives position 2, so the label sent is Drop Cancelled;
            // position 3 falls through to the last branch. validateForm has already ruled out 0
            // before this runs.
            if (selectedReason == 1)
                reason = reasonLabels[0];
            else if (selectedReason == 2)
                reason = reasonLabels[1];
            else
                reason = reasonLabels[2];

            Date dateFrom = null, dateTo = null;

            try {
                // onDateSet fills the fields without zero padding; for example, day 5 of the third
                // month becomes 5/3 followed by the year. SimpleDateFormat ignores the pattern's
                // letter count when parsing these numbers, so dd/MM still reads them.
                dateFrom = new SimpleDateFormat("dd/MM/yyyy").parse(startDateField.getText().toString().trim());
                dateTo = new SimpleDateFormat("dd/MM/yyyy").parse(endDateField.getText().toString().trim());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            String desc = descriptionField.getText().toString().trim();
            Log.d("ManageRoaster", "saveRoaster: --------------" + reason + " " + dateFrom + " " + dateTo + " " + desc);
            // Both dates go out as epoch milliseconds at local midnight of the chosen day, and
            // created_date is the current time in milliseconds; keys and values are matched by
            // position.
            new ApiRequest(this, this)
                    .sendRequest(new String[]{"student_id", "cancellation_type", "date_from",
                                    "date_to", "description", "guardian_mobile", "created_date"},
                            new String[]{SessionManager.instance.getSelectedStudent().getId(), reason, String.valueOf(dateFrom.getTime()), String.valueOf(dateTo.getTime()),
                                    desc, SessionManager.instance.getGuardianMobile(), String.valueOf(new Date().getTime())}, Constants.BASE_URL + "addroaster");
        } else {
            if (connection != null)
                connection.showNoConnection();
        }
    }

    /**
     * Checks reason, start date, end date and description in that order and reports only the first
     * missing one; only the description field receives focus.
     */
    private boolean validateForm() {
        if (selectedReason != 0) {
            if (!TextUtils.isEmpty(startDateField.getText().toString().trim())) {
                if (!TextUtils.isEmpty(endDateField.getText().toString().trim())) {
                    if (!TextUtils.isEmpty(descriptionField.getText().toString().trim())) {
                        return true;
                    } else {
                        Snackbar.make(findViewById(android.R.id.content), R.string.please_select_desc, Snackbar.LENGTH_SHORT).show();
                        descriptionField.requestFocus();
                        return false;
                    }
                } else {
                    Snackbar.make(findViewById(android.R.id.content), R.string.please_select_end_date_first, Snackbar.LENGTH_SHORT).show();
                    return false;
                }
            } else {
                Snackbar.make(findViewById(android.R.id.content), R.string.select_start_date, Snackbar.LENGTH_SHORT).show();
                return false;
            }
        } else {
            Snackbar.make(findViewById(android.R.id.content), R.string.please_select_cancellation, Snackbar.LENGTH_SHORT).show();
            return false;
        }
    }

    @Override
    public void onError(VolleyError error) {
        if (progressDialog != null)
            progressDialog.dismiss();

        if (connection != null && (error instanceof NetworkError || error instanceof NoConnectionError)) {
            connection.showNoConnection();
            return;
        }
        Snackbar.make(findViewById(android.R.id.content), R.string.something_went_wrong, Snackbar.LENGTH_SHORT).show();
    }

    @Override
    public void onSuccess(Object response) {
        if (progressDialog != null)
            progressDialog.dismiss();
        JSONObject object = (JSONObject) response;
        StatusResponse statusResponse = new Gson().fromJson(object.toString(), StatusResponse.class);
        if (statusResponse.isSuccess()) {
            Snackbar.make(findViewById(android.R.id.content), statusResponse.getMessage(), Snackbar.LENGTH_SHORT).show();
            // After 1500 ms the history screen opens and this form finishes, so pressing back on
            // the history does not return to the submitted form.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    startActivity(new Intent(ManageRoaster.this, RoasterHistory.class));
                    finish();
                }
            }, 1500);

        } else {
            Snackbar.make(findViewById(android.R.id.content), statusResponse.getMessage(), Snackbar.LENGTH_SHORT).show();
        }
    }

    /* -------------------------------------------------------- Inherited Methods----------------------------------------------------------------------------*/
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_roaster_save:
                if (validateForm())
                    saveRoster();
                break;
            case R.id.iv_right_img:
                // Opens history without finishing, so back returns here with the form intact.
                startActivity(new Intent(this, RoasterHistory.class));
                break;
            case R.id.iv_header:
                finish();
                break;
            case R.id.et_start_date:
                pickerTarget = 0;
                datePicker = new DatePickerDialog(this, this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar
                        .get(Calendar.DAY_OF_MONTH));
                // The start date cannot be earlier than the current moment, so past days are
                // disabled in the picker.
                datePicker.getDatePicker().setMinDate(new Date().getTime());
                datePicker.show();
                break;
            case R.id.et_end_date:
                pickerTarget = 1;
                // The end picker needs a start date: it opens on that day and uses it as the
                // minimum, so the end cannot come before the start. Without a start date a
                // snackbar asks for one.
                if (!TextUtils.isEmpty(startDateField.getText().toString().trim())) {
                    Calendar tempCal = Calendar.getInstance();
                    Date startDate = null;
                    try {
                        startDate = new SimpleDateFormat("dd/MM/yyyy").parse(startDateField.getText().toString().trim());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    tempCal.setTime(startDate);
                    datePicker = new DatePickerDialog(this, this, tempCal.get(Calendar.YEAR), tempCal.get(Calendar.MONTH), tempCal
                            .get(Calendar.DAY_OF_MONTH));
                    datePicker.getDatePicker().setMinDate(tempCal.getTimeInMillis());
                    datePicker.show();

                } else {
                    Snackbar.make(findViewById(android.R.id.content), R.string.please_select_start_date_first, Snackbar.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layout, then views; createHelpers runs before setupToolbar, which uses the toolbar
        // helper. Nothing is loaded here, so the form starts empty.
        setContentView(R.layout.activity_manage_roaster);
        bindViews();
        createHelpers();
        setupToolbar();
        setupListeners();
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        if (pickerTarget == 0) {
            // DatePicker months are zero-based, hence month + 1; for example, month 0 and day 9
            // give 9/1 followed by the year.
            startDateField.setText(dayOfMonth + "/" + String.valueOf(month + 1) + "/" + year);
        } else {
            endDateField.setText(dayOfMonth + "/" + String.valueOf(month + 1) + "/" + year);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Because position 0 is disabled in the dropdown, a value of 0 here means only the hint is
        // showing.
        selectedReason = position;
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
