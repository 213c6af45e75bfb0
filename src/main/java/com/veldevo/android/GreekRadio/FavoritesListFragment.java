package com.veldevo.android.GreekRadio;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 *
 * Fragment of the Favorites tab: the favorite stations; a long press marks one to delete
 *
 */
public class FavoritesListFragment extends ListFragment {

    FavoritesListAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set on every create, so the application holds the newest instance.
        super.onCreate(savedInstanceState);
        ((ApplicationController) this.getActivity().getApplicationContext()).favoritesListFragment = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        adapter = new FavoritesListAdapter(getActivity(), RadioStation.loadStations(getActivity()));
        setListAdapter(adapter);
        // the adapter shows the full list until its filter keeps only the favorites
        adapter.getFilter().filter("");
        return ChannelsListFragment.inflateWithSearch(inflater, container, adapter);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                RadioMainActivity activity = (RadioMainActivity) getActivity();
                // The position is in the filtered favorites, so the station is read from the
                // adapter.
                String stationId = ((RadioStation) adapter.getItem(position)).getStationId();
                // mark the station to delete, or unmark it
                if (!activity.listOfFavoritesToDelete.remove(stationId)) {
                    activity.listOfFavoritesToDelete.add(stationId);
                }
                // Redraws the rows so a marked station shows its marked background.
                adapter.notifyDataSetChanged();
                activity.invalidateOptionsMenu(); // to show or hide the delete option
                // True consumes the long press, so no item click, and so no play, follows it.
                return true;
            }
        });
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // A tap plays the station the same way as in the Radios tab.
        ChannelsListFragment.play((RadioMainActivity) getActivity(), (RadioStation) l.getItemAtPosition(position));
    }
}
