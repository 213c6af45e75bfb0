/*
 * Lists every station from the bundled data with a live search, and turns a tap into playback. On
 * create the fragment registers itself on the application object, and each view creation builds a
 * fresh adapter. Both static helpers also serve the favorites list. One wires the search field to
 * an adapter's filter; the other stores the station on the activity, switches to the player page
 * and asks the player to start.
 */
package com.veldevo.android.GreekRadio;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Filterable;
import android.widget.ListView;

/**
 *
 * Fragment of the Radios tab: every station, with a search field above the list
 *
 */
public class ChannelsListFragment extends ListFragment {

    RadioChannelsListAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((ApplicationController) this.getActivity().getApplicationContext()).channelsListFragment = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Rereads the station file each time the view is created, so the new adapter starts with
        // every station and no filter.
        adapter = new RadioChannelsListAdapter(getActivity(), RadioStation.loadStations(getActivity()));
        setListAdapter(adapter);
        return inflateWithSearch(inflater, container, adapter);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // The position is read through the list's adapter, so after a search it refers to the
        // filtered row and not to the full station list.
        play((RadioMainActivity) getActivity(), (RadioStation) l.getItemAtPosition(position));
    }

    // the list layout, whose search field sends its text to the adapter's filter as it changes
    static View inflateWithSearch(LayoutInflater inflater, ViewGroup container, final Filterable adapter) {
        View view = inflater.inflate(R.layout.list_fragment, container, false);
        ((EditText) view.findViewById(R.id.search)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filter.filter works on a background thread and publishes its result later, so
                // the list changes a moment after typing.
                adapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        return view;
    }

    // select the station to play, show the player page and start it
    static void play(RadioMainActivity activity, RadioStation station) {
        activity.selectedToPlayStationName = station.getStationName();
        activity.selectedToPlayStationLocation = station.getStationLocation();
        activity.selectedToPlayStationContent = station.getStationContent();
        activity.selectedToPlayStationStream = station.getStationStreamURL();
        activity.selectedToPlayStationId = station.getStationId();

        // Page 2 is the Player tab, which comes after Favorites and Radios.
        activity.viewPager.setCurrentItem(2);
        // Until a player fragment is set on the application object, only the stored selection and
        // the page change take effect.
        if (((ApplicationController) activity.getApplicationContext()).radioPlayerFragment != null)
            ((ApplicationController) activity.getApplicationContext()).radioPlayerFragment.prepareToStartPlaying();
    }
}
