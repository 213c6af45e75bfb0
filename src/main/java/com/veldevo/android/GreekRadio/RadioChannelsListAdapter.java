/*
 * Feeds a list view with radio stations and lets a text constraint narrow them. Rows are drawn
 * from radioObjects; the filter takes a one-time snapshot of that list on its first run, builds
 * every later result from that snapshot, and publishes the result back into radioObjects on the UI
 * thread. Each row is marked as playing by comparing its stream URL with the activity's static
 * playing URL, so the mark changes only when the row is redrawn.
 */
package com.veldevo.android.GreekRadio;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the list's view of the radio stations
 *
 */
public class RadioChannelsListAdapter extends BaseAdapter implements Filterable {


    /**
     * The rows currently shown: the constructor's list until the filter publishes a result.
     * getCount, getItem and getView all read it.
     */
    List<RadioStation> radioObjects;
    /**
     * Copy of radioObjects made on the first filter run, so a shorter constraint can widen the
     * list again after a longer one narrowed it.
     */
    List<RadioStation> originalRadioObjects;
    Filter myFilter;

    private final LayoutInflater inflater;
    public RadioChannelsListAdapter(Context context, List<RadioStation> objects) {
        radioObjects = objects;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = convertView;

        RadioStation item = (RadioStation) getItem(position);

        ViewHolder holder;
        // Views are inflated and looked up only for a new row; a recycled row brings its
        // ViewHolder back from its tag.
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
            // Both branches are needed since a recycled row may still carry the icon of the
            // station it showed before; the URL compare ignores case.
            v.findViewById(R.id.stationPlayingIcon).setVisibility(View.VISIBLE);
        }else{
            v.findViewById(R.id.stationPlayingIcon).setVisibility(View.INVISIBLE);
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
                // Called on the UI thread with performFiltering's result, which becomes the shown
                // list before the view is told to redraw.
                radioObjects = (List<RadioStation>) results.values; // has the filtered values
                notifyDataSetChanged();  // notifies the data with new filtered values
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();        // Holds the results of a filtering operation in values
                List<RadioStation> FilteredArrList = new ArrayList<RadioStation>();

                if (originalRadioObjects == null) {
                    originalRadioObjects = new ArrayList<RadioStation>(radioObjects); // saves the original data
                }


                // With no constraint the snapshot itself is published, not a copy, so radioObjects
                // and originalRadioObjects then refer to the same list.
                if (constraint == null || constraint.length() == 0) {
                    results.count = originalRadioObjects.size();
                    results.values = originalRadioObjects;
                }
                else {
                    /*
                     * Performs filtering operation for items having name, location or content containing the filtered characters
                     */

                    for (int i = 0; i < originalRadioObjects.size(); i++) {
                        // Matches when the lower-cased constraint is a substring of the
                        // lower-cased name, location or content; for example "fm" matches a
                        // station named "Radio FM".
                        if (  originalRadioObjects.get(i).getStationName().toLowerCase().contains(constraint.toString().toLowerCase())
                            || originalRadioObjects.get(i).getStationLocation().toLowerCase().contains(constraint.toString().toLowerCase())
                            || originalRadioObjects.get(i).getStationContent().toLowerCase().contains(constraint.toString().toLowerCase()) )

                            FilteredArrList.add( originalRadioObjects.get(i) );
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
        // Ids are positions, so they change whenever filtering shrinks or widens the list.
        return position;
    }

}
