/*
 * Drives the station player screen: it shows the selected station's name, location and content, a
 * banner ad, and play/stop, favorite and sleep-timer buttons. Playback state lives on the hosting
 * RadioMainActivity: the shared MediaPlayer mp, the selected station fields, playingStationURL and
 * the mediaPlayerState string. These methods read and write that state. A play request goes from
 * prepareToStartPlaying, possibly through an interstitial ad, to playStation, which resets the
 * player and calls prepareAsync; onPrepared then starts audio and marks the state "Started". After
 * each change refreshPlayStopButton rebuilds the labels, icons and visibility from that state and
 * the stored favorites, so onCreateView must have bound the views and myMainActivity first.
 */
package com.veldevo.android.GreekRadio;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

//Fragment representing the Radio Player UI
public class RadioPlayerFragment extends Fragment implements MediaPlayer.OnPreparedListener {

    /**
     * Hosting activity, assigned in onCreateView; every playback and selection value this fragment
     * uses is read from or written to it.
     */
    RadioMainActivity myMainActivity;


    TextView lblName;
    TextView lblLocation;
    TextView lblContent;

    Button playStopButton;

    ImageButton addToFavoritesButton;
    ImageButton sleepTimerButton;
    TextView sleepTimerTimeRemaining_TextView;

    @Override
    public void onCreate(Bundle savedInstanceState){
        // Runs before onCreateView, so myMainActivity and the views are still null here; the next
        // lines only store this instance in the application object's radioPlayerFragment field.
        Log.i("PlayerFragment","Executing onCreate");
        super.onCreate(savedInstanceState);
        ((ApplicationController)this.getActivity().getApplicationContext()).radioPlayerFragment = this;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //RadioPlayerFragment will display the Station details and an ADS banner

        Log.i("PlayerFragment", "Executing onCreateView");
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.single_list_item, container, false);

        AdView mAdView =  (AdView) view.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();

        mAdView.loadAd(adRequest);


        lblName = (TextView) view.findViewById(R.id.name_label);
        lblLocation = (TextView) view.findViewById(R.id.location_label);
        lblContent = (TextView) view.findViewById(R.id.content_label);

        myMainActivity = ((RadioMainActivity)this.getActivity());

        // In the shown code, start is called only in onPrepared, so this registration is what lets
        // each prepareAsync from playStation turn into audible playback.
        myMainActivity.mp.setOnPreparedListener(this);

        ///// BEGIN Set Play-Stop Button /////
        playStopButton = (Button) view.findViewById(R.id.playstop_button);
        playStopButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                RadioPlayerFragment.this.playStop();
            }
        });
        ///// END Set Play-Stop Button /////


        ///// BEGIN Set Add To Favorites button /////
        addToFavoritesButton = (ImageButton) view.findViewById(R.id.favorite_Button);
        addToFavoritesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RadioPlayerFragment.this.AddOrRemoveFromFavorites();
            }
        });
        ///// END Set Add To Favorites button /////


        ///// BEGIN Set Sleep Timer button /////
        sleepTimerButton = (ImageButton) view.findViewById(R.id.sleepTimer_Button);
        sleepTimerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Array positions match the switch cases below: 0, 1 and 2 set a duration, 3 stops
                // the timer.
                CharSequence[] sleepTimerOptions = {"15 minutes", "30 minutes", "60 minutes", "Cancel"};

                // Only the label of the last option changes; case 3 calls stopSleepTimer whether
                // it reads "Cancel" or "Stop Timer".
                if (RadioPlayerFragment.this.myMainActivity.sleepTimerIsActive == true) {
                    sleepTimerOptions[3] = "Stop Timer";
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(RadioPlayerFragment.this.getActivity());
                builder.setTitle("Sleep Timer");
                builder.setItems(sleepTimerOptions, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        switch (item) {
                            case 0:
                                // Durations are in seconds, e.g. 15 * 60 = 900, and are set before
                                // startSleepTimer so the timer counts down from this value.
                                RadioPlayerFragment.this.myMainActivity.sleepTimerSecondsRemaining = 15 * 60;
                                RadioPlayerFragment.this.myMainActivity.startSleepTimer();
                                break;
                            case 1:
                                RadioPlayerFragment.this.myMainActivity.sleepTimerSecondsRemaining = 30 * 60;
                                RadioPlayerFragment.this.myMainActivity.startSleepTimer();
                                break;
                            case 2:
                                RadioPlayerFragment.this.myMainActivity.sleepTimerSecondsRemaining = 60 * 60;
                                RadioPlayerFragment.this.myMainActivity.startSleepTimer();
                                break;
                            case 3:
                                RadioPlayerFragment.this.myMainActivity.stopSleepTimer();
                                break;
                        }
                        // Runs for every choice so the timer icon and the remaining-time text
                        // follow sleepTimerIsActive.
                        RadioPlayerFragment.this.refreshPlayStopButton();
                    }
                });

                builder.show();

            }
        });

        sleepTimerTimeRemaining_TextView = (TextView) view.findViewById(R.id.sleepTimerTimeRemaining_TextView);
        ///// END Set Sleep Timer button /////

        return view;
    }

    public void onResume(){
        super.onResume();
        Log.i("PlayerFragment","Executing onResume");
        // Re-reads the selected station fields on each resume, so the labels and buttons match the
        // activity's current state.
        populateStreamInfo();
        refreshPlayStopButton();
    }
    //This routine will control the ADS and go to play the station
    public void prepareToStartPlaying(){
        Log.i("PlayerFragment","Executing prepareToStartPlaying");


        // With a null or empty stream nothing is played; only the refresh at the end runs, and it
        // hides the buttons.
        if (this.myMainActivity.selectedToPlayStationStream != null && !this.myMainActivity.selectedToPlayStationStream.isEmpty())
        {
            //Check if the station is already playing
            if (myMainActivity.mp.isPlaying() && myMainActivity.playingStationURL.equalsIgnoreCase(this.myMainActivity.selectedToPlayStationStream)){
                // The URL comparison ignores case, so the same station already playing is left
                // running untouched.
                refreshPlayStopButton();
                return;
            }

            //Show the interstitial ad if one is ready, otherwise play directly
            if (myMainActivity.interstitial.isLoaded()) {
                // The current stream is stopped before the ad appears, and the state becomes
                // "Stopped" so a refresh would show "Play".
                myMainActivity.mp.stop();
                myMainActivity.mediaPlayerState="Stopped";
                myMainActivity.interstitial.show();
            } else {
                playStation();
                // With no ad ready, playback starts now and a new ad is requested for the next
                // selection.
                requestNewInterstitial();
            }

            //Listen on what happens when the Ad completes
            myMainActivity.interstitial.setAdListener(new AdListener() {
                // This listener also receives results of requestNewInterstitial's background
                // loads; the check keeps a failed load from restarting a stream that playStation
                // has just begun preparing.
                public void onAdFailedToLoad(int errorcode) {
                    // A failed background request must not restart a stream that is still loading.
                    if (!"Preparing".equals(myMainActivity.mediaPlayerState)) {
                        playStation();
                    }
                }
                public void onAdClosed() {
                    // Closing the ad starts the selected station and loads the next ad.
                    playStation();
                    requestNewInterstitial();

                }
            });
        }

        refreshPlayStopButton();

    }

    public void requestNewInterstitial(){
        AdRequest adRequest = new AdRequest.Builder().build();

        // Loading only fills the activity's shared interstitial; prepareToStartPlaying shows it
        // later, once isLoaded reports true.
        myMainActivity.interstitial.loadAd(adRequest);

    }


    public void playStation(){
        //Check if the station is already playing
        if ((myMainActivity.mp.isPlaying() && myMainActivity.playingStationURL.equalsIgnoreCase(this.myMainActivity.selectedToPlayStationStream))){
            return;
        }

        populateStreamInfo();

        // Set before setDataSource, so it names the new station even if that call then fails.
        myMainActivity.playingStationURL = this.myMainActivity.selectedToPlayStationStream;

        myMainActivity.mp.stop();
        myMainActivity.mediaPlayerState = "Stopped";
        // stop then reset return the player to its idle state, the only state where setDataSource
        // is accepted.
        myMainActivity.mp.reset();
        myMainActivity.mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
        try {
            // If this throws, the user is told and the player is left "Stopped", with nothing to prepare.
            myMainActivity.mp.setDataSource(this.myMainActivity.selectedToPlayStationStream);
        } catch (IllegalArgumentException | IllegalStateException | IOException e) {
            e.printStackTrace();
            Toast.makeText(myMainActivity, "Cannot play this station", Toast.LENGTH_LONG).show();
            return;
        }
        try {
            // prepareAsync returns at once; the state stays "Preparing" until onPrepared sets
            // "Started".
            myMainActivity.mp.prepareAsync();
            myMainActivity.mediaPlayerState = "Preparing";
        } catch (IllegalStateException e) {
            // If prepareAsync throws, the state keeps the "Stopped" set above.
            e.printStackTrace();
        }

    }

    public void populateStreamInfo(){
        // Values come straight from the activity's selected station fields.
        lblName.setText(this.myMainActivity.selectedToPlayStationName);
        lblLocation.setText(this.myMainActivity.selectedToPlayStationLocation);
        lblContent.setText(this.myMainActivity.selectedToPlayStationContent);

    }

    public void refreshPlayStopButton(){

        SharedPreferences settings = myMainActivity.getApplicationContext().getSharedPreferences(myMainActivity.getAppPreferencesFileName(), Context.MODE_PRIVATE);
        // A missing key yields an empty set, so the station shows as not a favorite.
        Set<String> favoriteStations = settings.getStringSet("favorites", new HashSet<String>());

        ///// BEGIN Change button image to indicate if station is already favorite or not
        if (favoriteStations != null && favoriteStations.contains(this.myMainActivity.selectedToPlayStationId)) {
            addToFavoritesButton.setImageResource(R.drawable.ic_favorite_black_48dp);
            addToFavoritesButton.setVisibility(View.VISIBLE);
        }
        else{
            addToFavoritesButton.setImageResource(R.drawable.ic_favorite_border_black_48dp);
            addToFavoritesButton.setVisibility(View.VISIBLE);
        }
        ///// END Change button image to indicate if station is already favorite or not

        ///// BEGIN Change button image and show/hide Time Remaining TextBox for Sleep Timer
        if (this.myMainActivity.sleepTimerIsActive) {

            sleepTimerButton.setImageResource(R.drawable.ic_timer_off_black_48dp);
            sleepTimerButton.setVisibility(View.VISIBLE);
            sleepTimerTimeRemaining_TextView.setVisibility(View.VISIBLE);
        }
        else{
            sleepTimerButton.setImageResource(R.drawable.ic_timer_black_48dp);
            sleepTimerButton.setVisibility(View.VISIBLE);
            sleepTimerTimeRemaining_TextView.setVisibility(View.GONE);
        }
        ///// END Change button image and show/hide Time Remaining TextBox  for Sleep Timer


        ///// BEGIN Change button text and visibility based on other information
        if (myMainActivity.selectedToPlayStationStream != null && !myMainActivity.selectedToPlayStationStream.isEmpty() &&
                myMainActivity.mediaPlayerState != null) {

            // States are compared ignoring case; a state other than these three leaves the button
            // text as it was.
            if (myMainActivity.mediaPlayerState.equalsIgnoreCase("Started")){
                playStopButton.setVisibility(View.VISIBLE);
                playStopButton.setText("Stop");
            }
            else if (myMainActivity.mediaPlayerState.equalsIgnoreCase("Stopped")){
                playStopButton.setVisibility(View.VISIBLE);
                playStopButton.setText("Play");

            }
            else if (myMainActivity.mediaPlayerState.equalsIgnoreCase("Preparing")){
                playStopButton.setVisibility(View.VISIBLE);
                playStopButton.setText("Loading...");

            }

        }
        else {
            // Overrides the VISIBLE set above for the favorite and timer buttons; the
            // remaining-time text keeps whatever visibility the timer block gave it.
            playStopButton.setVisibility(View.GONE);
            addToFavoritesButton.setVisibility(View.GONE);
            sleepTimerButton.setVisibility(View.GONE);
        }
        ///// END Change button text and visibility based on other information

    }

    /**
     * Called by the MediaPlayer when preparation finishes; mp is the activity's shared player.
     */
    public void onPrepared(MediaPlayer mp) {
        mp.start();
        myMainActivity.mediaPlayerState="Started";
        refreshPlayStopButton();


    }

    public void playStop(){

        // The action follows the button label, so a tap while it reads "Loading..." matches
        // neither branch and does nothing.
        if (playStopButton.getText().equals("Stop")) {
            stop();
        } else if (playStopButton.getText().equals("Play")) {
            playStation();
            // After playStation this shows "Loading..." if preparation began, or "Play" if
            // setDataSource failed and the state stayed "Stopped".
            refreshPlayStopButton();
        }
    }

    public void stop(){
        // Playback stops and the state becomes "Stopped", so the refresh relabels the button
        // "Play".
        myMainActivity.mp.stop();
        myMainActivity.mediaPlayerState="Stopped";
        refreshPlayStopButton();
    }

    public void AddOrRemoveFromFavorites(){


        SharedPreferences settings = myMainActivity.getApplicationContext().getSharedPreferences(myMainActivity.getAppPreferencesFileName(), Context.MODE_PRIVATE);
        //Work on a copy, the set returned by SharedPreferences must not be modified
        Set<String> favoriteStations = new HashSet<String>(settings.getStringSet("favorites", new HashSet<String>()));

        // Toggles membership: with id "5" and stored {"5","9"} the result is {"9"}; with id "7" it
        // becomes {"5","9","7"}.
        if (favoriteStations != null && favoriteStations.contains(this.myMainActivity.selectedToPlayStationId)) {
            favoriteStations.remove(this.myMainActivity.selectedToPlayStationId);
        }
        else {
            favoriteStations.add(this.myMainActivity.selectedToPlayStationId);
        }

        SharedPreferences.Editor editor = settings.edit();
        // clear empties the whole preferences file, so after apply it holds only the favorites
        // key.
        editor.clear();
        editor.putStringSet("favorites", favoriteStations);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // the refresh below already reads the new set.
        editor.apply();

        //Reflect the change into the UI
        refreshPlayStopButton();
    }


}
