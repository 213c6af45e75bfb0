/*
 * Feeds a list view with only the stations saved as favorites, drawing each row from the list_item
 * layout. Rows come from radioObjects, which is the constructor's list, shown unfiltered, until a
 * filter result is published. The filter rebuilds the shown list from a snapshot of the stations
 * and the favorites set in shared preferences, so calling filter, even with an empty string,
 * narrows the list to favorites and refreshes it after favorites change. The context must be a
 * RadioMainActivity, whose static playing URL and set of favorites to delete decide each row's
 * marks.
 */
package com.veldevo.android.GreekRadio;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Adapter for the list's view of the radio stations
 *
 */
public class FavoritesListAdapter extends BaseAdapter implements Filterable {

    Context context;

    /**
     * The rows currently shown; getCount, getItem and getView all read it, so replacing it in
     * publishResults changes what the list displays.
     */
    List<RadioStation> radioObjects;
    /**
     * Copy of radioObjects made on the first filter run and reused after that, so each later
     * filter starts from the whole set rather than the last result.
     */
    List<RadioStation> originalRadioObjects;
    private final LayoutInflater inflater;

    Filter myFilter;

    /**
     * The list is kept by reference, and the context is kept for the casts to RadioMainActivity in
     * getView and the filter.
     */
    public FavoritesListAdapter(Context context, List<RadioStation> objects) {
        radioObjects = objects;
        inflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = convertView;

        RadioStation item = (RadioStation) getItem(position);

        ViewHolder holder;
        // Only a newly inflated row looks up its views; a recycled row brings its ViewHolder back
        // from its tag.
        if (v == null) {
            v = inflater.inflate(R.layout.list_item, parent, false);

            holder = new ViewHolder();
            holder.name = (TextView) v.findViewById(R.id.name);
            holder.content = (TextView) v.findViewById(R.id.content);
            holder.location = (TextView) v.findViewById(R.id.location);
            holder.stream = (TextView) v.findViewById(R.id.stream);
            holder.stationId = (TextView) v.findViewById(R.id.stationId);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }

        holder.name.setText( item.getStationName() );
        holder.content.setText( item.getStationContent() );
        holder.location.setText( item.getStationLocation() );
        holder.stream.setText( item.getStationStreamURL() );
        holder.stationId.setText( item.getStationId() );

        // mark the playing item
        if ( RadioMainActivity.playingStationURL.equalsIgnoreCase( item.getStationStreamURL() ) ) {
            // Both branches are needed because a recycled row may still show the icon of the
            // station it held before; the URL compare ignores case.
            v.findViewById(R.id.stationPlayingIcon).setVisibility(View.VISIBLE);
        }else{
            v.findViewById(R.id.stationPlayingIcon).setVisibility(View.INVISIBLE);
        }

        // highlight those to be deleted
        if ( ( (RadioMainActivity)context ).listOfFavoritesToDelete != null && ( (RadioMainActivity)context ).listOfFavoritesToDelete.contains( item.getStationId() ) ) {
            // 0xFF3F51B5 is an opaque ARGB colour, while the else branch uses alpha zero so a
            // recycled row drops any highlight it carried.
            v.setBackgroundColor(0xFF3F51B5);
        }else {
            v.setBackgroundColor(0x00FFFFFF);
        }

        return v;
    }

    private static class ViewHolder {
        private TextView name;
        private TextView content;
        private TextView location;
        private TextView stream;
        private TextView stationId;
    }


    @Override
    public Filter getFilter() {
        Filter filter = new Filter() {

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint,
                                          FilterResults results) {
                // Runs on the UI thread after performFiltering; the published list replaces the
                // shown one while the snapshot stays as it was.
                radioObjects = (List<RadioStation>) results.values; // has the filtered values
                notifyDataSetChanged();  // notifies the data with new filtered values
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();        // Holds the results of a filtering operation in values
                List<RadioStation> FilteredArrList = new ArrayList<RadioStation>();
                List<RadioStation> FavoritesArrList = new ArrayList<RadioStation>();

                // Favorites are read again on every run as a set of station ids from the
                // activity's preferences file; with no saved entry the default empty set gives an
                // empty list.
                Context appContext = context.getApplicationContext();
                String preferencesFileName = ((RadioMainActivity)context).getAppPreferencesFileName();
                SharedPreferences myPref = appContext.getSharedPreferences(preferencesFileName, Context.MODE_PRIVATE);
                Set<String> stringSetFavorites = myPref.getStringSet("favorites", new HashSet<String>() );

                // The snapshot is taken once, so stations added to the constructor's list after
                // the first filter run are not seen by later filtering.
                if (originalRadioObjects == null) {
                    originalRadioObjects = new ArrayList<RadioStation>(radioObjects); // saves the original data
                }

                // first build the list to display based on contents of favorites
                int iFavorite;
                // Walking the snapshot keeps favorites in the station list's order, not in the
                // set's order.
                for (iFavorite = 0; iFavorite < originalRadioObjects.size(); iFavorite++) {
                    if ( stringSetFavorites.contains( originalRadioObjects.get(iFavorite).getStationId() ) ) {
                        FavoritesArrList.add( originalRadioObjects.get(iFavorite) );
                    }
                }

                // A null or empty constraint shows every favorite, which is what the activity's
                // filter("") call relies on after deleting favorites.
                if (constraint == null || constraint.length() == 0) {
                    results.count = FavoritesArrList.size();
                    results.values = FavoritesArrList;
                }
                else {
                    /*
                     * Performs filtering operation for items having name, location or content containing the filtered characters
                     */

                    for (int i = 0; i < FavoritesArrList.size(); i++) {
                        // Case-insensitive substring match on name, location or content; for
                        // example "ATH" matches a favorite whose location is "Athens".
                        if (  FavoritesArrList.get(i).getStationName().toLowerCase().contains(constraint.toString().toLowerCase())
                             || FavoritesArrList.get(i).getStationLocation().toLowerCase().contains(constraint.toString().toLowerCase())
                             || FavoritesArrList.get(i).getStationContent().toLowerCase().contains(constraint.toString().toLowerCase()) )

                            FilteredArrList.add( FavoritesArrList.get(i) );
                    }
                    results.count = FilteredArrList.size();
                    results.values = FilteredArrList;
                }
                return results;
            }
        };
        return filter;
    }



    @Override
    public int getCount() {
        return radioObjects.size();
    }

    @Override
    public Object getItem(int position) {
        return radioObjects.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change whenever filtering changes the list.
        return position;
    }

}
