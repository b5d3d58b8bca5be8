/*
 * Binds a list of PlaceSummary entries to rows inflated from the itemshow layout. Each row shows
 * the entry's name, stage, time and image, plus a link button that is hidden when the entry has no
 * link. setShows swaps the list. A click goes through the host fragment set with setHost to the
 * activity's web view, and until a host is set, clicks do nothing.
 */
package com.zaldaria.tdl;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/**
 * Rows of the shows page: the shown name, stage and times, the image and a link to the show's page.
 */
public class ShowAdapter extends RecyclerView.Adapter<ShowAdapter.ShowHolder> {

    private List<PlaceSummary> shows;
    private ShowListFragment host;

    ShowAdapter(List<PlaceSummary> shows) {
        this.shows = shows;
    }

    void setHost(ShowListFragment host) {
        this.host = host;
    }

    /**
     * Swaps the backing list; getItemCount and onBindViewHolder read from the new list from then
     * on.
     */
    void setShows(List<PlaceSummary> shows) {
        this.shows = shows;
    }

    @Override
    public int getItemCount() {
        return shows.size();
    }

    @Override
    public ShowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ShowHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.itemshow, parent, false));
    }

    @Override
    public void onBindViewHolder(ShowHolder holder, int position) {
        PlaceSummary show = shows.get(position);
        holder.nameView.setText(show.name);
        holder.stageView.setText(show.stage);
        holder.timeView.setText(show.time);
        holder.imageView.setImageResource(show.imageId);
        // the parser turns an empty link into a single space
        holder.link = show.url.trim();
        // INVISIBLE rather than GONE keeps the button's space, so rows with and without a link
        // keep the same layout.
        holder.linkButton.setVisibility(holder.link.equals("") ? View.INVISIBLE : View.VISIBLE);
    }

    class ShowHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView nameView, stageView, timeView;
        ImageView imageView;
        ImageButton linkButton;
        /**
         * Overwritten on every bind, so onClick always reads the link of the entry the holder
         * currently shows, even after the holder is recycled.
         */
        String link = "";

        ShowHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.show_name);
            stageView = (TextView) itemView.findViewById(R.id.show_stage);
            timeView = (TextView) itemView.findViewById(R.id.show_time);
            imageView = (ImageView) itemView.findViewById(R.id.show_image);
            linkButton = (ImageButton) itemView.findViewById(R.id.show_link);
            // One listener per holder, the holder itself, so no listener is created per bind.
            linkButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (host != null) {
                // The title is read back from the name view, so the web page is titled with the
                // bound entry's shown name; appending "" turns the CharSequence into a String.
                host.getMainActivity().openWebView(link, nameView.getText() + "");
            }
        }
    }
}
