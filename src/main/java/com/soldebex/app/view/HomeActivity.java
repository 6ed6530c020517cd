/*
 * Runs the main screen: it hosts five fragments in one container and shows the selected student
 * and the other students in the drawer header. The bottom bar and the drawer both switch
 * fragments, and the shared selectedPosition keeps their checked items in step. On every resume it
 * asks Firebase for the push token and, if the token changed, posts it to savetoken before
 * fetching the student list. Otherwise it fetches the list straight away, then refills the header
 * and the list and reloads the screen now shown. All three network calls report back through
 * onSuccess or onError, and the requestType field, set just before each call, tells onSuccess
 * which reply it is handling.
 */
package com.soldebex.app.view;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.iid.FirebaseInstanceId;
import com.soldebex.app.R;
import com.soldebex.app.adapter.StudentAdapter;
import com.soldebex.app.fragment.DistressFragment;
import com.soldebex.app.fragment.LocateFragment;
import com.soldebex.app.fragment.PromotionFragment;
import com.soldebex.app.fragment.SurveillanceFragment;
import com.soldebex.app.fragment.TripFragment;
import com.soldebex.app.listener.ResponseListener;
import com.soldebex.app.model.Student;
import com.soldebex.app.model.StudentListResponse;
import com.soldebex.app.model.response.TokenResponse;
import com.soldebex.app.network.ApiRequest;
import com.soldebex.app.utils.AppUtils;
import com.soldebex.app.utils.DataConverter;
import com.soldebex.app.utils.ConnectionHelper;
import com.soldebex.app.utils.Constants;
import com.soldebex.app.utils.SessionManager;
import com.soldebex.app.view.drawer.activity.Feedback;
import com.soldebex.app.view.drawer.activity.HelpLine;
import com.soldebex.app.view.drawer.activity.Legal;
import com.soldebex.app.view.drawer.activity.Settings;
import com.soldebex.app.view.drawer.activity.StudentProfile;
import com.soldebex.app.view.registration.EnterPhoneNumber;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * Acts as its own click handler for the header and photo, its own drawer-menu listener, and the
 * ResponseListener for every ApiRequest it sends.
 */
public class HomeActivity extends AppCompatActivity
        implements View.OnClickListener,
        NavigationView.OnNavigationItemSelectedListener,
        ResponseListener
{

    public AppUtils appUtils = null;
    /**
     * Set in onResume and cleared in onPause, so it is non-null only while this screen is in the
     * foreground.
     */
    public static HomeActivity instance = null;
    DrawerLayout drawerLayout;
    ActionBarDrawerToggle drawerToggle;
    RelativeLayout headerLayout;
    NavigationView navigationView;
    BottomNavigationView bottomNavigationView;
    private TripFragment tripFragment;
    private LocateFragment locateFragment;
    private DistressFragment distressFragment;
    private SurveillanceFragment surveillanceFragment;
    private PromotionFragment promotionFragment;
    private CircleImageView profileImage;
    private TextView studentNameText;
    private RecyclerView drawableRecyclerView;
    private StudentAdapter drawableAdapter;
    /**
     * Holds the kind of the most recently sent request (0 token save, 1 student list, 2 logout),
     * which picks the branch in onSuccess.
     */
    private int requestType = 0;
    private DistressFragment fragmentFactory = new DistressFragment();
    private boolean isResumed;
    private Student selectedStudent;
    private ProgressDialog progressDialog;
    private FragmentManager fragmentManager;
    private AlertDialog alertDialog;
    private AlertDialog.Builder dialogBuilder;
    private long refreshDelay = 5000;
    private ConnectionHelper networkUtils = null;
    /**
     * Holds every student except the selected one, who is shown in the header instead; the
     * horizontal adapter is built on this list, so each change is followed by a notify call.
     */
    private List<Student> drawableList = new ArrayList<>();
    /**
     * Index from 0 to 4 of the current screen, used for both the bottom bar and the first five
     * drawer items; onResume re-checks the drawer item at this index.
     */
    private volatile int selectedPosition = 0;
    private boolean isPaused;
    /**
     * Maps each bottom item to its fragment, tag and index, checks the drawer item at that same
     * index, then swaps the fragment; an unknown id leaves selectedFragment null, so false is
     * returned.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener bottomNavListener = new BottomNavigationView.OnNavigationItemSelectedListener() {
        @Override
        public boolean onNavigationItemSelected(MenuItem item) {
            MenuItem menuItem;
            Fragment selectedFragment = null;
            String title = "";
            switch (item.getItemId()) {
                case R.id.navigation_trips:
                    selectedFragment = tripFragment;
                    title = "trip_fragment";
                    selectedPosition = 0;
                    // Relies on drawer items 0 to 4 being in the same order as the bottom items.
                    menuItem = navigationView.getMenu().getItem(0);
                    menuItem.setChecked(true);
                    break;
                case R.id.navigation_locate:
                    selectedFragment = locateFragment;
                    title = "locate_fragment";
                    selectedPosition = 1;
                    menuItem = navigationView.getMenu().getItem(1);
                    menuItem.setChecked(true);
                    break;
                case R.id.navigation_distress:
                    selectedFragment = distressFragment;
                    title = "distress_fragment";
                    selectedPosition = 2;
                    menuItem = navigationView.getMenu().getItem(2);
                    menuItem.setChecked(true);
                    break;
                case R.id.navigation_surveillance:
                    selectedFragment = surveillanceFragment;
                    title = "surveillance_fragment";
                    selectedPosition = 3;
                    menuItem = navigationView.getMenu().getItem(3);
                    menuItem.setChecked(true);
                    break;
                case R.id.navigation_promotion:
                    selectedFragment = promotionFragment;
                    title = "promotion_fragment";
                    selectedPosition = 4;
                    menuItem = navigationView.getMenu().getItem(4);
                    menuItem.setChecked(true);
                    break;
            }
            // The tag passed here is what refreshLocalData later uses with findFragmentByTag.
            return switchFragment(selectedFragment, title);
        }
    };

    private void bindViews() {
        drawerLayout = findViewById(R.id.drawer_layout);
        headerLayout = findViewById(R.id.rl_header);
        navigationView = findViewById(R.id.nav_view);
        bottomNavigationView = findViewById(R.id.navigation);

        // The profile photo, the student list and the name text all live in the first header view
        // of the drawer, not in the activity layout.
        View layout = navigationView.getHeaderView(0);
        profileImage = layout.findViewById(R.id.profile_image1);
        drawableRecyclerView = layout.findViewById(R.id.drawable_recycler_view);

        // Keep the drawer from closing while the student list is scrolled horizontally
        drawableRecyclerView.setOnTouchListener((v, event) -> {
            // Returning false lets the touch go on to normal handling; the lock only stops the
            // drawer from taking the swipe.
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN);
            return false;
        });
        drawerLayout.setOnTouchListener((v, event) -> {
            // Any touch that reaches the drawer layout itself releases the lock again.
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            return false;
        });
        studentNameText = layout.findViewById(R.id.tv_profile_student_name);
        Menu menu = navigationView.getMenu();
        // Needs a drawer menu with at least eleven items; item 10 shows the version label as its
        // action view.
        menu.getItem(10).setActionView(R.layout.version);
        TextView tv_version = menu.getItem(10).getActionView().findViewById(R.id.tv_version);
        tv_version.setText("v:1.28");
    }

    /**
     * Posts the guardian mobile to drawablelist; the reply lands in the requestType 1 branch of
     * onSuccess. When offline, no request is sent and no callback follows.
     */
    private void fetchStudentDetails() {
        boolean isConnected = networkUtils != null && networkUtils.isConnected();
        if (isConnected) {
            requestType = 1;
            new ApiRequest(this, this)
                    .sendRequest(new String[]{"mobile"},
                            new String[]{SessionManager.instance.getGuardianMobile()},
                            Constants.BASE_URL + "drawablelist");
        }
    }

    /**
     * Posts the stored token with the current time in epoch milliseconds; a successful reply makes
     * onSuccess go on to fetchStudentDetails.
     */
    private void saveDeviceToken() {
        boolean isConnected = networkUtils != null && networkUtils.isConnected();
        if (isConnected) {
            requestType = 0;
            new ApiRequest(this, this)
                    .sendRequest(new String[]{"type", "token", "created_date", "guardian_mobile"},
                            new String[]{"android", SessionManager.instance.getToken(),
                                    String.valueOf(new Date().getTime()),
                                    SessionManager.instance.getGuardianMobile()},
                            Constants.BASE_URL + "savetoken");
        }
    }

    /**
     * Shows a progress dialog that a touch outside cannot close, then posts the logout; onSuccess
     * finishes the sign-out once the server replies.
     */
    private void logoutUser() {
        boolean isConnected = networkUtils != null && networkUtils.isConnected();
        if (isConnected) {
            requestType = 2;
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage("Logging you out. Please wait...");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
            new ApiRequest(this, this)
                    .sendRequest(new String[]{"guardian_mobile"},
                            new String[]{SessionManager.instance.getGuardianMobile()},
                            Constants.BASE_URL + "plogout");
        } else {
            Snackbar.make(HomeActivity.this.findViewById(android.R.id.content),
                    R.string.please_check_your_internet_connection, Snackbar.LENGTH_SHORT).show();
        }
    }

    /**
     * Needs bindViews to have run first, since every view used here comes from it.
     */
    private void setupListeners() {
        navigationView.setNavigationItemSelectedListener(this);
        bottomNavigationView.setOnNavigationItemSelectedListener(bottomNavListener);
        headerLayout.setOnClickListener(this);
        profileImage.setOnClickListener(this);
    }

    /**
     * Used only for the first screen in onCreate; unlike switchFragment, it does not start a trip
     * load.
     */
    private void replaceFragment(Fragment fragment, String title) {
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, fragment, title)
                    .commit();
        }
    }

    /**
     * Replaces the container content and, for the trip screen, shows the progress dialog and loads
     * trips.
     */
    private boolean switchFragment(Fragment fragment, String title) {
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, fragment, title)
                    .commit();
            if (title.equals("trip_fragment")) {
                progressDialog.setMessage("Loading trip data. Please wait...");
                progressDialog.show();
                // commit() only schedules the transaction, so loadTrips is posted 300 ms later
                // instead of being called at once.
                new Handler().postDelayed(() -> tripFragment.loadTrips(progressDialog), 300);
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Each fragment is created once here and the same instance is reused on every switch.
     */
    private void initObjects() {
        appUtils = new AppUtils(this);
        progressDialog = new ProgressDialog(this);
        dialogBuilder = new AlertDialog.Builder(HomeActivity.this);
        networkUtils = new ConnectionHelper(this);
        fragmentManager = getSupportFragmentManager();
        tripFragment = new TripFragment();
        locateFragment = new LocateFragment();
        distressFragment = new DistressFragment();
        surveillanceFragment = new SurveillanceFragment();
        promotionFragment = new PromotionFragment();
    }

    private void setupDrawerToggle() {
        // No toolbar is passed; the toggle is only added as a drawer listener and synced.
        drawerToggle = new ActionBarDrawerToggle(
                HomeActivity.this,
                drawerLayout,
                null,
                R.string.navigation_drawer_open,
                R.string.navigation_drawer_close);
        drawerLayout.addDrawerListener(drawerToggle);
        drawerToggle.syncState();
    }

    /**
     * A horizontal list over drawableList, so students sit side by side in the header.
     */
    private void setupRecycler() {
        drawableAdapter = new StudentAdapter(HomeActivity.this, drawableList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(HomeActivity.this,
                LinearLayoutManager.HORIZONTAL,
                false);
        drawableRecyclerView.setLayoutManager(layoutManager);
        drawableRecyclerView.setAdapter(drawableAdapter);
    }

    /**
     * Rebuilds drawableList from the session and moves the selected student into the header. For
     * example, with students A, B and C and B selected, the header shows B and the list holds A
     * and C. If no id matches, nothing is removed in the loop and the fallback below picks A,
     * leaving B and C. The list must not be empty because of get(0); onSuccess only calls this
     * with at least one student.
     */
    private void populateStudents() {
        drawableList.clear();
        List<Student> studList = SessionManager.instance.getStudents();
        drawableList.addAll(studList);
        String selectedId = "";
        if (SessionManager.instance.getSelectedStudent() != null) {
            selectedId = SessionManager.instance.getSelectedStudent().getId();
        }
        // Show the previously selected student in the header and leave the others in the list
        for (int i = 0; i < studList.size(); i++) {
            // Index i is valid in both lists because drawableList was just filled from studList in
            // the same order; trim makes stray spaces in ids still match.
            if (studList.get(i).getId().trim().equals(selectedId.trim())) {
                studentNameText.setText(studList.get(i).getName());
                Picasso.get().load(studList.get(i).getImageUrl()).into(profileImage);
                SessionManager.instance.setSelectedStudent(drawableList.get(i));
                SessionManager.instance.setSelectedDetailOne(DataConverter.convert(this, drawableList.get(i).getDetailOne()));
                SessionManager.instance.setSelectedDetailTwo(DataConverter.convert(this, drawableList.get(i).getDetailTwo()));
                drawableList.remove(i);
                break;
            }
        }
        // No previous selection found: fall back to the first student
        if (drawableList.size() == studList.size()) {
            studentNameText.setText(drawableList.get(0).getName());
            Picasso.get().load(drawableList.get(0).getImageUrl()).into(profileImage);
            SessionManager.instance.setSelectedStudent(drawableList.get(0));
            SessionManager.instance.setSelectedDetailOne(DataConverter.convert(this, drawableList.get(0).getDetailOne()));
            SessionManager.instance.setSelectedDetailTwo(DataConverter.convert(this, drawableList.get(0).getDetailTwo()));
            drawableList.remove(0);
        }
        drawableRecyclerView.scrollToPosition(0);
        drawableAdapter.notifyDataSetChanged();
        // Passes false because the caller's progress dialog is already showing.
        refreshLocalData(false);
    }

    /**
     * Reloads whichever screen is checked in the drawer. For trips, the dialog is handed to
     * loadTrips and the method returns early. For any other screen, the dialog is dismissed first.
     * Only the locate screen is reloaded further, and only when showProgress is true and the
     * device is online.
     */
    private void refreshLocalData(boolean showProgress) {
        MenuItem item = navigationView.getMenu().getItem(0);
        if (item.isChecked()) {
            progressDialog.setMessage("Loading trip data. Please wait...");
            if (showProgress) {
                progressDialog.show();
            }
            tripFragment.loadTrips(progressDialog);
            return;
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        item = navigationView.getMenu().getItem(1);
        if (item.isChecked()) {
            boolean isConnected = networkUtils != null && networkUtils.isConnected();
            if (isConnected) {
                if (showProgress) {
                    // Detach and re-attach the locate fragment so it reloads for the selected student
                    Fragment fragment = getSupportFragmentManager().findFragmentByTag("locate_fragment");
                    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.detach(fragment);
                    fragmentTransaction.attach(fragment);
                    fragmentTransaction.commit();
                }
            } else {
                if (networkUtils != null) {
                    networkUtils.showNoConnection();
                }
            }
        }
    }

    /**
     * Aligns the student list to the right; with more than three students it gets a fixed 320 by
     * 120 pixel box and scrolls. For example, four students give 320 by 120, while three keep
     * wrap_content on both sides.
     */
    private void adjustHeaderLayout(int studentCount) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        if (studentCount > 3) {
            params.width = 320;
            params.height = 120;
        }
        drawableRecyclerView.setLayoutParams(params);
    }

    /**
     * Also receives the Firebase token failure from onResume. Connection errors get a dialog that
     * cannot be cancelled and whose OK closes the screen; every other error only shows a snackbar.
     */
    @Override
    public void onError(VolleyError error) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (networkUtils != null && (error instanceof NetworkError || error instanceof NoConnectionError)) {
            dialogBuilder.setTitle(R.string.no_internet_connection);
            dialogBuilder.setMessage(R.string.please_check_your_internet_connection_popup);
            dialogBuilder.setPositiveButton(R.string.ok, (dialog, whichButton) -> HomeActivity.this.finish());
            alertDialog = dialogBuilder.show();
            alertDialog.setCancelable(false);
            alertDialog.setCanceledOnTouchOutside(false);
        } else {
            Snackbar.make(HomeActivity.this.findViewById(android.R.id.content),
                    R.string.something_went_wrong, Snackbar.LENGTH_SHORT).show();
        }
    }

    /**
     * Reads the reply as a JSONObject and parses it with Gson into the response class that matches
     * requestType. The usual chain is 0, then 1, then populateStudents.
     */
    @Override
    public void onSuccess(Object object) {
        JSONObject result = (JSONObject) object;
        Gson gson = new Gson();
        if (requestType == 1) {
            StudentListResponse response = gson.fromJson(result.toString(), StudentListResponse.class);
            if (response.isSuccess()) {
                // An empty or missing list only closes the dialog, so the header and list keep
                // their earlier contents.
                if (response.getStudents() != null && response.getStudents().size() > 0) {
                    adjustHeaderLayout(response.getStudents().size());
                    SessionManager.instance.setStudents(response.getStudents());
                    populateStudents();
                } else if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            } else {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                // A reply with success false ends the screen once the user taps OK.
                dialogBuilder.setMessage(R.string.student_details_error_popup);
                dialogBuilder.setPositiveButton(R.string.ok, (dialog, whichButton) -> {
                    HomeActivity.this.finish();
                });
                alertDialog = dialogBuilder.show();
                alertDialog.setCancelable(false);
                alertDialog.setCanceledOnTouchOutside(false);
            }
        } else if (requestType == 0) {
            TokenResponse response = gson.fromJson(result.toString(), TokenResponse.class);
            if (response != null && response.isSuccess()) {
                fetchStudentDetails();
            } else {
                Snackbar.make(HomeActivity.this.findViewById(android.R.id.content),
                        response.getMessage(), Snackbar.LENGTH_SHORT).show();
            }
        } else if (requestType == 2) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            FirebaseAuth.getInstance().signOut();
            SessionManager.instance.clear();
            HomeActivity.this.startActivity(new Intent(HomeActivity.this,
                    EnterPhoneNumber.class));
            HomeActivity.this.finish();
        }
    }

    /**
     * Drawer items for the five screens swap the fragment and check the bottom item at the same
     * index. The other items open separate screens, the store page or the logout. The drawer is
     * closed and true is returned for every id.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();
        Intent onClickIntent;
        MenuItem item;
        switch (id) {
            case R.id.nav_locate_bus:
                switchFragment(locateFragment, "locate_fragment");
                selectedPosition = 1;
                item = bottomNavigationView.getMenu().getItem(1);
                item.setChecked(true);
                break;
            case R.id.nav_distress:
                switchFragment(distressFragment, "distress_fragment");
                selectedPosition = 2;
                item = bottomNavigationView.getMenu().getItem(2);
                item.setChecked(true);
                break;
            case R.id.nav_settings:
                onClickIntent = new Intent(HomeActivity.this, Settings.class);
                startActivity(onClickIntent);
                break;
            case R.id.nav_trips:
                switchFragment(tripFragment, "trip_fragment");
                selectedPosition = 0;
                item = bottomNavigationView.getMenu().getItem(0);
                item.setChecked(true);
                break;
            case R.id.nav_rate_use:
                Uri uri = Uri.parse("market://details?id=" + this.getPackageName());
                onClickIntent = new Intent(Intent.ACTION_VIEW, uri);
                // NO_HISTORY keeps the store page out of the back stack once the user leaves it,
                // and the other two flags open it as a separate task.
                onClickIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT
                        | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    startActivity(onClickIntent);
                } catch (ActivityNotFoundException e) {
                    // No store app installed: open the store page in a browser
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + this.getPackageName())));
                }
                break;
            case R.id.nav_legal:
                onClickIntent = new Intent(HomeActivity.this, Legal.class);
                startActivity(onClickIntent);
                break;
            case R.id.nav_feedback:
                onClickIntent = new Intent(HomeActivity.this, Feedback.class);
                startActivity(onClickIntent);
                break;
            case R.id.nav_helpline:
                onClickIntent = new Intent(HomeActivity.this, HelpLine.class);
                startActivity(onClickIntent);
                break;
            case R.id.nav_promotion:
                switchFragment(promotionFragment, "promotion_fragment");
                selectedPosition = 4;
                item = bottomNavigationView.getMenu().getItem(4);
                item.setChecked(true);
                break;
            case R.id.nav_surveillance:
                switchFragment(surveillanceFragment, "surveillance_fragment");
                selectedPosition = 3;
                item = bottomNavigationView.getMenu().getItem(3);
                item.setChecked(true);
                break;
            case R.id.nav_logout:
                logoutUser();
                break;
        }
        drawerLayout.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Swaps the tapped student with the one in the header. For example, with B in the header and
     * the list holding A and C, tapping position 1 puts C in the header and leaves A and B in the
     * list. Only that one row is redrawn. Then the current screen is reloaded with the progress
     * dialog shown.
     */
    public void selectStudent(int position) {
        boolean isConnected = networkUtils != null && networkUtils.isConnected();
        if (isConnected) {
            selectedStudent = drawableList.get(position);
            studentNameText.setText(selectedStudent.getName());
            Picasso.get().load(selectedStudent.getImageUrl()).into(profileImage);
            // The previously selected student takes the tapped student's place in the list
            drawableList.set(position, SessionManager.instance.getSelectedStudent());
            drawableAdapter.notifyItemChanged(position);
            SessionManager.instance.setSelectedStudent(selectedStudent);
            SessionManager.instance.setSelectedDetailOne(DataConverter.convert(this, selectedStudent.getDetailOne()));
            SessionManager.instance.setSelectedDetailTwo(DataConverter.convert(this, selectedStudent.getDetailTwo()));
            refreshLocalData(true);
        } else {
            if (networkUtils != null) {
                networkUtils.showNoConnection();
            }
        }
    }

    /**
     * The null checks allow these helpers to be called before bindViews has set drawerLayout.
     */
    protected boolean isDrawerOpen() {
        return drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START);
    }

    protected void openDrawer() {
        if (drawerLayout != null) {
            drawerLayout.openDrawer(GravityCompat.START);
        }
    }

    protected void closeDrawer() {
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(GravityCompat.START);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer and only leaves the screen when the drawer is already
        // shut.
        if (isDrawerOpen()) {
            closeDrawer();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        Intent onClickIntent;
        switch (view.getId()) {
            case R.id.rl_header:
                openDrawer();
                break;
            case R.id.profile_image1:
                onClickIntent = new Intent(HomeActivity.this, StudentProfile.class);
                HomeActivity.this.startActivity(onClickIntent);
                break;
        }
    }

    /**
     * bindViews must come first because initObjects' users, the toggle, the listeners and the
     * recycler all need its views; student data is loaded in onResume, not here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nav);
        bindViews();
        initObjects();
        setupDrawerToggle();
        setupListeners();
        replaceFragment(tripFragment, "trip_fragment");
        setupRecycler();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing instance here pairs with setting it in onResume.
        instance = null;
        isResumed = false;
        isPaused = false;
        // Closes any blocking dialog before pausing; onResume may build a new one.
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
    }

    /**
     * Runs on every return to this screen, so the token check and student reload repeat after
     * coming back from any drawer screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (isDrawerOpen()) {
            closeDrawer();
        }
        instance = this;
        // Indexes the drawer menu with the bottom-bar position, which relies on both menus having
        // the same first five items in order.
        MenuItem item = navigationView.getMenu().getItem(selectedPosition);
        item.setChecked(true);
        if (!TextUtils.isEmpty(SessionManager.instance.getGuardianMobile())) {
            boolean isConnected = networkUtils != null && networkUtils.isConnected();
            if (isConnected) {
                progressDialog.setIndeterminate(true);
                progressDialog.setMessage("Loading student details. Please wait...");
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();
                // Save the push token first if it changed, otherwise load the students directly
                FirebaseInstanceId.getInstance().getInstanceId()
                        .addOnSuccessListener(this, instanceIdResult -> {
                            String newToken = instanceIdResult.getToken();
                            Log.d("HomeActivity", "onSuccess: -----------------------------------token-------------------");
                            // Both sides are trimmed, so a difference in spaces alone does not
                            // count as a changed token.
                            boolean isSameToken = newToken.trim().equals(SessionManager.instance.getToken().trim());
                            if (isSameToken) {
                                Log.d("HomeActivity", "onSuccess: --------------same token---------------calling student API-------------");
                                fetchStudentDetails();
                            } else {
                                Log.d("HomeActivity", "onSuccess: ----------------token difference---------------saving token--------------");
                                SessionManager.instance.setToken(newToken);
                                saveDeviceToken();
                            }
                        })
                        .addOnFailureListener(this, e -> onError(new VolleyError(e)));
            } else {
                if (networkUtils != null) {
                    networkUtils.showNoConnection();
                }
                // Offline with a saved mobile, the screen offers only OK, which closes it.
                dialogBuilder.setMessage(R.string.please_check_your_internet_connection_popup);
                dialogBuilder.setPositiveButton(R.string.ok, (dialog, whichButton) -> HomeActivity.this.finish());
                alertDialog = dialogBuilder.show();
                alertDialog.setCancelable(false);
                alertDialog.setCanceledOnTouchOutside(false);
            }
        } else {
            // With no guardian mobile stored, the session is cleared and the user is sent to phone
            // entry.
            FirebaseAuth.getInstance().signOut();
            SessionManager.instance.clear();
            HomeActivity.this.startActivity(new Intent(HomeActivity.this, EnterPhoneNumber.class));
            HomeActivity.this.finish();
        }
    }
}
