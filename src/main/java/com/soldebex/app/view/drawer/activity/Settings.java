/*
 * Settings screen that toggles notifications and links to add-on guardians, emergency contacts,
 * roster management and detail change requests. bindViews reads the selected student's user role
 * and the stored notification flag from SessionManager. A non-empty role greys out three entries,
 * and onClick then refuses to open them, while detail change requests stay open to every user. The
 * switch passes each toggle to applySwitchState, which stores the flag and tints the track
 * together.
 */
package com.soldebex.app.view.drawer.activity;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import com.soldebex.app.R;
import com.soldebex.app.utils.SessionManager;
import com.soldebex.app.utils.ToolbarHelper;
import com.soldebex.app.view.settings.AddOnUsers;
import com.soldebex.app.view.settings.DetailChangeRequest;
import com.soldebex.app.view.settings.EmergencyContacts;
import com.soldebex.app.view.settings.ManageRoaster;

public class Settings extends AppCompatActivity implements View.OnClickListener {

    private ToolbarHelper toolbar;
    private Switch notificationSwitch;
    private AppCompatImageView headerImage;
    private TextView addOnGuardiansText, manageRosterText, emergencyContactsText, detailChangeText;

    /**
     * Cached in bindViews so onClick applies the same role test that decided the grey-out.
     */
    private String userRole;

    /**
     * Called once from bindViews with the stored value and then on each toggle, so the tint
     * matches the state on first display too. DARKEN blends the colour into the existing track
     * drawable.
     */
    private void applySwitchState(boolean isEnabled){
        if (isEnabled) {
            SessionManager.instance.setNotificationsEnabled(true);
            notificationSwitch.getTrackDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.switch_on), PorterDuff.Mode.DARKEN);
        } else {
            SessionManager.instance.setNotificationsEnabled(false);
            notificationSwitch.getTrackDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.switch_off), PorterDuff.Mode.DARKEN);
        }
    }

    private void bindClickListeners(){
        addOnGuardiansText.setOnClickListener(this);
        emergencyContactsText.setOnClickListener(this);
        manageRosterText.setOnClickListener(this);
        headerImage.setOnClickListener(this);
        detailChangeText.setOnClickListener(this);
    }

    private void setupToolbar() {
        toolbar.setHeader(R.drawable.back, getString(R.string.trip_settings),
                R.color.colorPrimary, false, 0);
    }

    private void initToolbar() {
        toolbar = new ToolbarHelper(this);
    }


    private void bindViews(){
        addOnGuardiansText = findViewById(R.id.tv_add_on_guardians);
        emergencyContactsText = findViewById(R.id.tv_emergency_contacts);
        manageRosterText = findViewById(R.id.tv_manage_roaster);
        detailChangeText = findViewById(R.id.tv_detail_change_request);
        headerImage = findViewById(R.id.iv_header);
        notificationSwitch = findViewById(R.id.sw_notification);

        // A selected student must already be set in SessionManager, since getUserRole is called on
        // it directly.
        userRole = SessionManager.instance.getSelectedStudent().getUserRole();

        // With a user role set these options are greyed out and do not open
        if(!TextUtils.isEmpty(userRole)) {
            addOnGuardiansText.setTextColor(getResources().getColor(R.color.underline));
            emergencyContactsText.setTextColor(getResources().getColor(R.color.underline));
            manageRosterText.setTextColor(getResources().getColor(R.color.underline));
        }

        // setChecked runs before the listener is attached, so restoring the saved state does not
        // go through the listener. applySwitchState is then called explicitly to store the same
        // value and set the tint.
        notificationSwitch.setChecked(SessionManager.instance.isNotificationsEnabled());
        applySwitchState(SessionManager.instance.isNotificationsEnabled());

        // Every later toggle, from the user or code, goes straight to applySwitchState with the
        // new state.
        notificationSwitch.setOnCheckedChangeListener((compoundButton, state) -> applySwitchState(state));

    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()){
            case R.id.iv_header:
                finish();
                break;
            case R.id.tv_add_on_guardians:
                // With a role set, intent stays null and the tap does nothing.
                if(TextUtils.isEmpty(userRole)) {
                    intent = new Intent(this, AddOnUsers.class);
                }
                break;
            case R.id.tv_detail_change_request:
                // No role check here: detail change requests open for every user.
                intent = new Intent(this, DetailChangeRequest.class);
                break;
            case R.id.tv_emergency_contacts:
                if(TextUtils.isEmpty(userRole)) {
                    intent = new Intent(this, EmergencyContacts.class);
                }
                break;

            case R.id.tv_manage_roaster:
                if(TextUtils.isEmpty(userRole)) {
                    intent = new Intent(this, ManageRoaster.class);
                }
                break;
        }

        // A single startActivity covers all the cases; a null intent means the tap was back or a
        // blocked entry.
        if( intent != null ) startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // bindViews runs first because bindClickListeners needs the views. The toolbar is
        // independent of them but must be created before setupToolbar.
        bindViews();
        initToolbar();
        setupToolbar();
        bindClickListeners();
    }

}
