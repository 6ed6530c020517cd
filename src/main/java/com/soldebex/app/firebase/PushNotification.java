/*
 * Handles Firebase data messages by their notification_type value: "other" shows a system
 * notification, "location" maintains per-student trip tracks, and "change_request" is ignored. A
 * location message with trip_status "initiate" adds the sent position to the track of each listed
 * student found in the session's student list, and "end" deletes those students' tracks. Tracks
 * and the last received position live in SessionManager.instance and are read, changed and written
 * back here. The static TripListener.instance hears about the first position of a trip and about
 * removal of the selected student, while later positions are announced by a LOCATION_UPDATE
 * broadcast.
 */
package com.soldebex.app.firebase;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.soldebex.app.R;
import com.soldebex.app.applicationcontroller.ParentApplication;
import com.soldebex.app.listener.TripListener;
import com.soldebex.app.model.Student;
import com.soldebex.app.utils.SessionManager;
import com.soldebex.app.view.HomeActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class PushNotification extends FirebaseMessagingService {
    /**
     * Replaced by a new list for each student that gets a new track, so no two map entries share a
     * list; the field keeps only the most recently created one.
     */
    private ArrayList<LatLng> locationBuffer = new ArrayList<>();
    /**
     * Body depends on type: 1 puts the student's name before description, 2 uses description
     * alone, anything else gives an empty body. For example studentInfo "7" matching a student
     * named Ana and description "has boarded" gives "Ana has boarded".
     */
    private void showNotification(String title, String description, String studentInfo, int type) {
        String body;
        Intent intent = new Intent(this, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // setFlags replaces all flags, leaving CLEAR_TOP plus SINGLE_TOP, so a HomeActivity
        // already on top is reused rather than recreated.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (type==1) {
            String student="";
            if (SessionManager.instance.getStudents()!=null) {
                // The loop does not stop at a match, so if several students share the id the last
                // one's name is used; a null studentInfo matches nothing, since
                // equalsIgnoreCase(null) is false.
                for (int i = 0; i < SessionManager.instance.getStudents().size(); i++) {
                    if (SessionManager.instance.getStudents().get(i).getId().equalsIgnoreCase(studentInfo)) {
                        student = SessionManager.instance.getStudents().get(i).getName();
                    }
                }
            }
            if (TextUtils.isEmpty(student))
                student="Your child";
            body=student+" "+description;
        }
        else if (type ==2) {
            body=description;
        }
        else {
            body="";
        }
        // FLAG_ONE_SHOT lets the PendingIntent be sent only once.
        PendingIntent pendingIntent =
                PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);
        Uri defaultSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, ParentApplication.channelId)
                        .setSmallIcon(R.mipmap.ic_msb)
                        .setContentTitle(title)
                        .setContentText(body)
                        .setAutoCancel(true)
                        .setColor(getResources().getColor(R.color.colorAccent))
                        .setSound(defaultSound)
                        .setContentIntent(pendingIntent)
                        .setChannelId(ParentApplication.channelId);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Registering a channel whose id already exists does not add a second channel, so
        // repeating ParentApplication's registration here keeps the channel present before notify.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = getString(R.string.channel_name);
            String channelDescription = getString(R.string.channel_description);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(ParentApplication.channelId,name,importance);
            channel.setDescription(channelDescription);
            Objects.requireNonNull(manager).createNotificationChannel(channel);
        }
        // The fixed id 0 makes each new notification replace the previous one instead of stacking.
        Objects.requireNonNull(manager).notify(0, notificationBuilder.build());
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        if (remoteMessage.getData()!=null) {
            // requireNonNull throws NullPointerException when the notification_type key is absent;
            // the value is fetched again for each else-if test.
            if (Objects.requireNonNull(remoteMessage.getData().get("notification_type")).equals("other")) {
                String title= remoteMessage.getData().get("title");
                String text = remoteMessage.getData().get("text");
                String studentInfo= remoteMessage.getData().get("student_id");
                Log.d("PushNotification", "onMessageReceived: -------------other Title----------"+title);

                // When notifications are turned off in the session, the message is only logged.
                if (SessionManager.instance.isNotificationsEnabled()) {
                    showNotification(title,text,studentInfo,1);
                } else {
                    Log.d("PushNotification", "onMessageReceived: Notifications are not enable******************************");
                }
            }
            else if (Objects.requireNonNull(remoteMessage.getData().get("notification_type")).equals("location")) {
                Log.d("PushNotification", "onMessageReceived: --------notification_type----location---");
                if (Objects.requireNonNull(remoteMessage.getData().get("trip_status")).equals("initiate")) {
                    Log.d("PushNotification", "onMessageReceived: -------------trip status initiate-------");
                    //new trip initiated-------
                    String[] gpsLatLng= Objects.requireNonNull(remoteMessage.getData().get("position")).split(",");
                    LatLng newLocation =new LatLng(Double.parseDouble(gpsLatLng[0]),Double.parseDouble(gpsLatLng[1]));
                    List<Student> studentList=SessionManager.instance.getStudents();
                    Map<String, ArrayList<LatLng>> previousLocations=SessionManager.instance.getPreviousLocations();
                    Log.d("PushNotification", "onMessageReceived: new location----previous location---"+newLocation+"---"+SessionManager.instance.getPreviousLocation());
                    // Without student ids or a session student list, no track is touched.
                    if (null!=remoteMessage.getData().get("student_id") && null !=studentList) {
                        // Several ids can come comma-separated, such as "3,8"; split does not
                        // trim, and equals below is exact, so " 8" would not match id "8".
                        String[] studentId = Objects.requireNonNull(remoteMessage.getData().get("student_id")).split(",");
                        // No stored tracks yet means this is the first position of a trip, so a
                        // new map is built.
                        if (previousLocations == null) {
                            Log.d("PushNotification", "onMessageReceived: ---------no previous data found-----------");
                            previousLocations = new HashMap<>();
                            //when we received from two or more students we have to update the map according to them
                            outer:
                            for (int i = 0; i < studentList.size(); i++) { //for each student we have to compare all students id if it matches with tracking student
                                for (String id : studentId) {
                                    if (studentList.get(i).getId().equals(id)) {
                                        //each student gets its own location list
                                        locationBuffer = new ArrayList<>();
                                        locationBuffer.add(newLocation);
                                        previousLocations.put(studentList.get(i).getId(), locationBuffer);
                                        continue outer;
                                    }
                                }
                            }
                            SessionManager.instance.setPreviousLocations(previousLocations);
                            SessionManager.instance.setPreviousLocation(newLocation);
                            // Only this first position notifies TripListener directly; later
                            // positions go out by broadcast.
                            if (TripListener.instance!=null)
                                TripListener.instance.onLocationUpdated();
                        } else {
                            // LatLng equality compares coordinates, so a position equal to the
                            // last stored one, which is a single value shared by all students, is
                            // dropped and tracks gain no repeated point.
                            if (!newLocation.equals(SessionManager.instance.getPreviousLocation())) {
                                outer:
                                for (int i = 0; i < studentList.size(); i++) { //for each student we have to compare all students id if it matches with tracking student
                                    for (String id : studentId) {
                                        if (studentList.get(i).getId().equals(id)) {
                                            //when we have previous data for any student
                                            if (previousLocations.containsKey(studentList.get(i).getId())) {
                                                ArrayList<LatLng> locations = previousLocations.get(studentList.get(i).getId());
                                                Objects.requireNonNull(locations).add(newLocation);
                                                previousLocations.put(studentList.get(i).getId(), locations);
                                            } else {//when no previous data is found for a student
                                                // start a new list with the new location
                                                locationBuffer = new ArrayList<>();
                                                locationBuffer.add(newLocation);
                                                previousLocations.put(studentList.get(i).getId(), locationBuffer);
                                            }
                                            continue outer;
                                        }
                                    }
                                }
                                // Storing the new position here is what the next message is
                                // compared against.
                                SessionManager.instance.setPreviousLocations(previousLocations);
                                SessionManager.instance.setPreviousLocation(newLocation);
                                //broadcast here that we have got new data
                                sendBroadcast(new Intent("com.soldebex.app.action.LOCATION_UPDATE"));
                            } else {
                                Log.d("PushNotification", "onMessageReceived: -------------same as last location--------------");
                            }
                        }
                    } else {
                        Log.d("PushNotification", "onMessageReceived: ----------------student id or student data is null---------------");
                    }
                } else if (Objects.requireNonNull(remoteMessage.getData().get("trip_status")).equals("end")) {
                    Log.d("PushNotification", "onMessageReceived: --------------------trip status end-----------");
                    // Ends the trip for each listed id: its track is removed, and if it is the
                    // selected student, compared trimmed and case-insensitively, TripListener is
                    // told.
                    if (null!=remoteMessage.getData().get("student_id")) {
                        String[] studentId = Objects.requireNonNull(remoteMessage.getData().get("student_id")).split(",");
                        Map<String, ArrayList<LatLng>> previousLocations = SessionManager.instance.getPreviousLocations();
                        for (String s : studentId) {
                            // The map lookup uses the untrimmed id, while the selected-student
                            // check trims it.
                            if (previousLocations!=null && previousLocations.containsKey(s)) {
                                previousLocations.remove(s); //removing those locations for student
                                // getSelectedStudent must be non-null whenever a listed student's
                                // track is removed.
                                if (SessionManager.instance.getSelectedStudent().getId().equalsIgnoreCase(s.trim())) {
                                    if (TripListener.instance!=null)
                                        TripListener.instance.onSelectedStudentRemoved();
                                }
                            }
                        }
                        // Writes the map back, which is null if no tracks were stored.
                        SessionManager.instance.setPreviousLocations(previousLocations);
                    } else {
                        Log.d("PushNotification", "onMessageReceived: ----------------student ids are null---------");
                    }
                }
            }
            else if (Objects.requireNonNull(remoteMessage.getData().get("notification_type")).equals("change_request")) {
                // change requests need no handling here
            }
        } else {
            // No data map means nothing is shown or tracked.
            Log.d("PushNotification", "onMessageReceived: ----------------notification data is null--------------");
        }
    }
    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        Log.d("PushNotification", "onNewToken: ********New Token Generated***********"+ token);
    }
}
