/*
 * Fills RecyclerView rows from a list of Place records, in two kinds of row. View type 1 is a
 * header showing a land name over a tinted background image; every other row shows an attraction
 * with its name, wait, status, distance, favourite star and map and link buttons. The host
 * fragment supplies the row type, the Glide request manager used for every image load and the
 * activity whose flags (imageLoadingEnabled, compactLayout, landOrSea, language) steer layout and
 * loading. Full binds run through bindAttraction, and DiffUtil payload bundles from updateItems
 * reach bindAttractionPayloads, which rewrites only the fields each key names. Both bind methods
 * do nothing until setHost has been called.
 */
package com.zaldaria.tdl;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.TextViewCompat;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;

public class AttractionAdapter extends RecyclerView.Adapter {
    List<String> labels = null;
    /**
     * Backing list that every position indexes directly. setItems replaces it without a notify
     * call, and updateItems only diffs the lists it is given.
     */
    List<Place> items;
    /**
     * Null until setHost. While null, every row reports view type 1, binds leave views untouched
     * and getActivity takes its fallback path.
     */
    private RideListFragment host = null;

    AttractionAdapter(List<Place> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (host == null) {
            return 1;
        } else {
            return host.getRowType(position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // The cast holds because createHolder builds every holder this adapter hands out.
        recycleHolder((AttractionHolder) holder);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindAttraction((AttractionHolder) holder, position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        bindAttractionPayloads((AttractionHolder) holder, position, payloads);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        attachHolder((AttractionHolder) holder);
    }

    public void attachHolder(AttractionHolder holder) {
        super.onViewAttachedToWindow(holder);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
    }

    /**
     * Cancels pending Glide loads into the holder's four image targets, so a late image cannot
     * land in a row that now shows another place. It then leaves the "LAND" marker that
     * bindAttractionPayloads reads as a request for a full bind.
     */
    public void recycleHolder(AttractionHolder holder) {
        super.onViewRecycled(holder);
        if (host != null) {
            // A NullPointerException while reaching the activity or request manager skips only the
            // clearing; the resets below still run.
            try {
                if (getActivity().imageLoadingEnabled) {
                    host.requestManager.clear(holder.waitBackground);
                    host.requestManager.clear(holder.photoView);
                    host.requestManager.clear(holder.favButton);
                    host.requestManager.clear(holder.fpBackground);
                }
            } catch (NullPointerException ignored) {
            }
        }
        // This text is the marker checked in bindAttractionPayloads, whatever the row type.
        holder.landView.setText("LAND");
        // Listeners come back in the next bind through setListeners.
        holder.clearListeners();
        // Resource id 0 removes the image, so a reused holder never shows the previous place's
        // photo.
        holder.photoView.setImageResource(0);
    }

    /**
     * The layout for attraction rows is chosen from compactLayout when the holder is created.
     * Holders that already exist keep their inflated layout until the RecyclerView builds new
     * ones.
     */
    public AttractionHolder createHolder(ViewGroup parent, int viewType) {

        View view;

        if (viewType == 1) { // view type 1 is a land header row
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.itemhead, parent, false);
        } else {
            if (getActivity().compactLayout) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.itemsmall, parent, false);
            } else {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item, parent, false);
            }
        }
        AttractionHolder attractionHolder = new AttractionHolder(view);
        // Only attraction rows get the accent colour, and the "sea" value of landOrSea selects the
        // sea variant.
        if (viewType != 1) {
            if (getActivity().landOrSea.equals("sea")) {
                attractionHolder.accentView.setBackgroundColor(Color.parseColor(getActivity().getString(R.color.colorPrimaryDarkSea)));
            } else {
                attractionHolder.accentView.setBackgroundColor(Color.parseColor(getActivity().getString(R.color.colorPrimaryDark)));
            }
        }

        // Autosize ranges give min and max in sp with a 1 sp step. The wait text, for instance,
        // scales between 6 and 52 sp.
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(attractionHolder.landView, 4, 28, 1, TypedValue.COMPLEX_UNIT_SP);
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(attractionHolder.nameView, 4, 40, 1, TypedValue.COMPLEX_UNIT_SP);
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(attractionHolder.fpView, 4, 30, 1, TypedValue.COMPLEX_UNIT_SP);
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(attractionHolder.distanceView, 4, 30, 1, TypedValue.COMPLEX_UNIT_SP);
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(attractionHolder.waitView, 6, 52, 1, TypedValue.COMPLEX_UNIT_SP);
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(attractionHolder.statusView, 4, 30, 1, TypedValue.COMPLEX_UNIT_SP);

        return attractionHolder;
    }

    /**
     * Full bind that reads every field of items[position]. Header rows hide the attraction-only
     * controls and show the land name in white over land_land_bg tinted with the land colour.
     * Attraction rows set every text, size, visibility, tag and image. When imageLoadingEnabled is
     * off, no Glide request is made and image views keep what they held.
     */
    public void bindAttraction(AttractionHolder holder, int position) {

        if (host != null) {

            // Listeners are attached on each bind because recycleHolder removes them.
            holder.setListeners();

            if (getItemViewType(position) == 1) {

                RequestOptions rWo = new RequestOptions()
                        .format(DecodeFormat.PREFER_RGB_565)
                        .priority(Priority.HIGH);

                if (position < 2) {
                    rWo = new RequestOptions()
                            .format(DecodeFormat.PREFER_RGB_565)
                            .priority(Priority.HIGH);
                }

                // Header rows hide the controls that only attraction rows fill.
                holder.urlButton.setVisibility(View.INVISIBLE);
                holder.mapButton.setVisibility(View.INVISIBLE);
                holder.distanceView.setVisibility(View.INVISIBLE);
                holder.waitView.setVisibility(View.INVISIBLE);
                holder.waitBackground.setVisibility(View.INVISIBLE);
                holder.statusView.setVisibility(View.INVISIBLE);

                holder.landView.setTextColor(Color.parseColor("#FFFFFF"));

                if (getActivity().imageLoadingEnabled)
                    host.requestManager.load(R.drawable.land_land_bg).apply(rWo).into(holder.photoView);

                // land colour with its alpha replaced by 0xdd
                String newColor = "#dd" + (items.get(position).landColorName.substring(3));
                // For landColorName "#FF3366CC", substring(3) keeps "3366CC", giving "#dd3366CC".
                // The name is therefore expected in #AARRGGBB form.
                holder.photoView.setColorFilter(Color.parseColor(newColor));

                holder.landView.setText(items.get(position).land);

            } else {
                holder.photoView.setColorFilter(null);

                RequestOptions rWo = new RequestOptions()
                        .format(DecodeFormat.PREFER_RGB_565)
                        .priority(Priority.NORMAL);

                // Rows at positions 0 to 2 request their photo at HIGH priority. Position 3 and
                // later request it at NORMAL.
                if (position > 2) {
                    if (getActivity().imageLoadingEnabled)
                        host.requestManager.load(items.get(position).photoId).apply(rWo).into(holder.photoView);
                } else {
                    rWo = new RequestOptions()
                            .format(DecodeFormat.PREFER_RGB_565)
                            .priority(Priority.HIGH);

                    if (getActivity().imageLoadingEnabled)
                        host.requestManager.load(items.get(position).photoId).apply(rWo).into(holder.photoView);
                }

                // Options for the wait background and the star: no decode format, and dontAnimate
                // so they swap without a transition.
                RequestOptions rWo1 = new RequestOptions()
                        .priority(Priority.NORMAL)
                        .dontAnimate();

                holder.nameView.setText(items.get(position).name);
                // nameSize is taken in sp, so each place can set its own name size.
                holder.nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, items.get(position).nameSize);

                holder.landView.setText(items.get(position).land);

                // landColorName is parsed whole here for the text colour, unlike the alpha-swapped
                // tint used on header rows.
                holder.landView.setTextColor(Color.parseColor(items.get(position).landColorName));

                holder.waitView.setText(items.get(position).wait);

                // waitVisible is a View visibility constant applied to both the wait text and its
                // background.
                holder.waitView.setVisibility(items.get(position).waitVisible);
                holder.waitBackground.setVisibility(items.get(position).waitVisible);

                // The compact layout paints a plain colour, and clears any Glide request first so
                // a pending image cannot replace it. The full layout loads waitColor as a drawable
                // resource id, and a value of 0 loads nothing.
                if (getActivity().compactLayout) {
                    if (getActivity().imageLoadingEnabled)
                        host.requestManager.clear(holder.waitBackground);
                    holder.waitBackground.setBackgroundColor(items.get(position).waitBackgroundColor);
                } else {
                    if (items.get(position).waitColor != 0) {
                        if (getActivity().imageLoadingEnabled) {
                            if (position > 2) {
                                host.requestManager.load(items.get(position).waitColor).apply(rWo1).into(holder.waitBackground);
                            } else {

                                host.requestManager.load(items.get(position).waitColor).apply(rWo1.priority(Priority.HIGH)).into(holder.waitBackground);
                            }
                        }
                    }
                }

                holder.statusView.setText(items.get(position).status);
                holder.statusView.setVisibility(items.get(position).statusVisible);

                holder.fpView.setText(items.get(position).fastPass);

                // fastPassVisible drives both the text and its background together.
                holder.fpBackground.setVisibility(items.get(position).fastPassVisible);
                holder.fpView.setVisibility(items.get(position).fastPassVisible);

                holder.distanceView.setText(items.get(position).distanceText);
                holder.distanceView.setVisibility(items.get(position).distanceVisible);
                // distanceSize is also in sp.
                holder.distanceView.setTextSize(TypedValue.COMPLEX_UNIT_SP, items.get(position).distanceSize);

                if (getActivity().imageLoadingEnabled)
                    host.requestManager.load(items.get(position).favourite).apply(rWo1).into(holder.favButton);

                holder.nameIdView.setText(items.get(position).nameId);

                holder.favIcon = items.get(position).favourite;

                holder.mapButton.setVisibility(items.get(position).gpsVisible);
                // The tag is set only when the button is shown. It holds the string that onClick
                // splits into coordinates, or opens as a page.
                if (items.get(position).gpsVisible == View.VISIBLE) {
                    holder.mapButton.setTag(items.get(position).gps);
                }

                holder.urlButton.setVisibility(items.get(position).urlVisible);
                if (items.get(position).urlVisible == View.VISIBLE) {
                    holder.urlButton.setTag(items.get(position).url);
                }
            }
        }
    }

    // Partial rebind: only the fields named by the keys of the first payload bundle are updated
    public void bindAttractionPayloads(AttractionHolder holder, int position, List<Object> payloads) {

        if (host != null) {

            holder.setListeners();

            // A null payload list, or the "LAND" marker left by recycleHolder, forces a full bind.
            // This way a recycled holder never keeps fields from another place.
            if (payloads == null || holder.landView.getText().equals("LAND")) {
                bindAttraction(holder, position);
            } else {
                // Header styling and the background image are reapplied on every payload call. The
                // land text changes only when some bundle carries KEY_land.
                if (getItemViewType(position) == 1) {

                    RequestOptions rWo = new RequestOptions()
                            .format(DecodeFormat.PREFER_RGB_565)
                            .priority(Priority.HIGH);

                    if (position < 2) {
                        rWo = new RequestOptions()
                                .format(DecodeFormat.PREFER_RGB_565)
                                .priority(Priority.HIGH);
                    }

                    holder.urlButton.setVisibility(View.INVISIBLE);
                    holder.mapButton.setVisibility(View.INVISIBLE);
                    holder.distanceView.setVisibility(View.INVISIBLE);
                    holder.waitView.setVisibility(View.INVISIBLE);
                    holder.waitBackground.setVisibility(View.INVISIBLE);
                    holder.statusView.setVisibility(View.INVISIBLE);

                    holder.landView.setTextColor(Color.parseColor("#FFFFFF"));

                    // land colour with its alpha replaced by 0xdd
                    String newColor = "#dd" + (items.get(position).landColorName.substring(3));
                    holder.photoView.setColorFilter(Color.parseColor(newColor));

                    if (getActivity().imageLoadingEnabled)
                        host.requestManager.load(R.drawable.land_land_bg).apply(rWo).into(holder.photoView);

                    // An empty payload list leaves the header's land text as it was.
                    if (payloads.isEmpty()) {
                        return;
                    }

                    // Every payload is cast to Bundle, so any payload sent to this adapter must be
                    // a Bundle. Only the key names matter; the values shown are read from items.
                    for (Object payload : payloads) for (String key : ((Bundle) payload).keySet()) {
                        if (key.equals("KEY_land")) {
                            holder.landView.setText(items.get(position).land);
                        }
                    }

                } else {

                    // With no payloads, an attraction row that still holds its last bind is left
                    // untouched.
                    if (payloads.isEmpty()) {
                        return;
                    }

                    holder.photoView.setColorFilter(null);

                    // Starts at NORMAL priority and is replaced whenever a KEY_photoId key is met.
                    // The wait background and star loads later in the same loop use whichever
                    // options were built last.
                    RequestOptions rWOnormal = new RequestOptions()
                            .priority(Priority.NORMAL);

                    // Every bundle is applied, as several updates may arrive before one bind.
                    // Keys not listed below are ignored.
                    for (Object payload : payloads) for (String key : ((Bundle) payload).keySet()) {
                        if (key.equals("KEY_photoId")) {

                            // On this path, positions 0 to 3 request the photo at HIGH priority.
                            if (position > 3) {

                                rWOnormal = new RequestOptions()
                                        .format(DecodeFormat.PREFER_RGB_565)
                                        .priority(Priority.NORMAL);

                                if (getActivity().imageLoadingEnabled)
                                    host.requestManager.load(items.get(position).photoId).apply(rWOnormal).into(holder.photoView);
                            } else {

                                rWOnormal = new RequestOptions()
                                        .format(DecodeFormat.PREFER_RGB_565)
                                        .priority(Priority.HIGH);

                                if (getActivity().imageLoadingEnabled)
                                    host.requestManager.load(items.get(position).photoId).apply(rWOnormal).into(holder.photoView);

                            }


                        } else if (key.equals("KEY_land")) {
                            holder.landView.setText(items.get(position).land);
                        } else if (key.equals("KEY_landColorColor")) {
                            holder.landView.setTextColor(Color.parseColor(items.get(position).landColorName));
                        } else if (key.equals("KEY_name")) {
                            holder.nameView.setText(items.get(position).name);
                        } else if (key.equals("KEY_nameSize")) {
                            holder.nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, items.get(position).nameSize);
                        } else if (key.equals("KEY_wait")) {
                            holder.waitView.setText(items.get(position).wait);
                        } else if (key.equals("KEY_waitVisible")) {
                            holder.waitView.setVisibility(items.get(position).waitVisible);
                            holder.waitBackground.setVisibility(items.get(position).waitVisible);
                        } else if (key.equals("KEY_waitColor") || key.equals("KEY_waitBGColor")) {

                            // Same layout-dependent rule as the full bind: a plain colour in the
                            // compact layout, otherwise a drawable id, where 0 means nothing is
                            // loaded.
                            if (getActivity().compactLayout) {
                                if (getActivity().imageLoadingEnabled)
                                    host.requestManager.clear(holder.waitBackground);
                                holder.waitBackground.setBackgroundColor(items.get(position).waitBackgroundColor);
                            } else {
                                if (items.get(position).waitColor != 0) {
                                    if (getActivity().imageLoadingEnabled) {
                                        if (position > 2) {
                                            host.requestManager.load(items.get(position).waitColor).apply(rWOnormal).into(holder.waitBackground);
                                        } else {
                                            host.requestManager.load(items.get(position).waitColor).apply(rWOnormal.priority(Priority.HIGH)).into(holder.waitBackground);
                                        }
                                    }
                                }
                            }
                        } else if (key.equals("KEY_statusVisible")) {
                            holder.statusView.setVisibility(items.get(position).statusVisible);
                        } else if (key.equals("KEY_status")) {
                            holder.statusView.setText(items.get(position).status);
                        } else if (key.equals("KEY_fp")) {
                            holder.fpView.setText(items.get(position).fastPass);
                        } else if (key.equals("KEY_fpVisible")) {
                            holder.fpBackground.setVisibility(items.get(position).fastPassVisible);
                            holder.fpView.setVisibility(items.get(position).fastPassVisible);
                        } else if (key.equals("KEY_distanceString")) {
                            holder.distanceView.setText(items.get(position).distanceText);
                        } else if (key.equals("KEY_distanceVisibility")) {
                            holder.distanceView.setVisibility(items.get(position).distanceVisible);
                        } else if (key.equals("KEY_distanceSize")) {
                            holder.distanceView.setTextSize(TypedValue.COMPLEX_UNIT_SP, items.get(position).distanceSize);
                        } else if (key.equals("KEY_favourite")) {

                            // favIcon changes together with the star image so that onClick sees
                            // the new state.
                            holder.favIcon = items.get(position).favourite;
                            if (getActivity().imageLoadingEnabled)
                                host.requestManager.load(items.get(position).favourite).apply(rWOnormal).into(holder.favButton);

                        } else if (key.equals("KEY_nameID")) {
                            holder.nameIdView.setText(items.get(position).nameId);

                        } else if (key.equals("KEY_gpsVisible")) {
                            // As in the full bind, the tag is refreshed only when the button
                            // becomes visible.
                            holder.mapButton.setVisibility(items.get(position).gpsVisible);
                            if (items.get(position).gpsVisible == View.VISIBLE) {
                                holder.mapButton.setTag(items.get(position).gps);
                            }
                        } else if (key.equals("KEY_urlVisible")) {
                            holder.urlButton.setVisibility(items.get(position).urlVisible);
                            if (items.get(position).urlVisible == View.VISIBLE) {
                                holder.urlButton.setTag(items.get(position).url);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Inner class, so onClick can reach the adapter's host and getActivity. The holder is its own
     * listener for the three buttons and dispatches on the clicked view's id.
     */
    public class AttractionHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView nameView;
        TextView landView;
        TextView waitView;
        TextView openHoursView;
        TextView statusView;
        TextView fpView;
        TextView updatedView;
        TextView distanceView;
        ImageView photoView;
        TextView nameIdView;

        ImageView waitBackground;
        ImageView fpBackground;
        ImageView accentView;

        ImageButton urlButton;
        ImageButton favButton;
        ImageButton mapButton;

        /**
         * Drawable id of the star currently shown; staroff512 means the place is not a favourite.
         */
        int favIcon;
        String note = "";

        /**
         * Looks up each child view once per holder. An id absent from the inflated layout leaves
         * its field null.
         */
        AttractionHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.attraction_name);
            landView = (TextView) itemView.findViewById(R.id.attraction_land);
            waitView =  itemView.findViewById(R.id.attraction_wait);
            openHoursView =  itemView.findViewById(R.id.attraction_opHours);
            statusView =  itemView.findViewById(R.id.attraction_status);
            fpView =  itemView.findViewById(R.id.attraction_fp);
            updatedView =  itemView.findViewById(R.id.attraction_updated);
            distanceView =  itemView.findViewById(R.id.attraction_distance);
            photoView =  itemView.findViewById(R.id.attraction_photo);
            nameIdView =  itemView.findViewById(R.id.attraction_name_id);

            waitBackground =  itemView.findViewById(R.id.attraction_waitback);
            fpBackground =  itemView.findViewById(R.id.attraction_fpback);
            accentView =  itemView.findViewById(R.id.surfaceView);

            urlButton =  itemView.findViewById(R.id.attraction_url);
            favButton =  itemView.findViewById(R.id.attraction_fav);
            mapButton =  itemView.findViewById(R.id.attraction_gpslink);
        }

        void clearListeners() {
            urlButton.setOnClickListener(null);
            favButton.setOnClickListener(null);
            mapButton.setOnClickListener(null);
        }

        void setListeners() {
            urlButton.setOnClickListener(this);
            favButton.setOnClickListener(this);
            mapButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {


            // Clicks are told apart by comparing the clicked view's id with each button's id.
            if (view.getId() == favButton.getId()) {

                // The star shown decides the direction: an off star turns on, and any other value
                // turns off. Both paths pass the name id text to logSelectContent and
                // toggleFavorite.
                if (favIcon == R.drawable.staroff512) {

                    getActivity().logSelectContent("tdl_rides_action_favOn", "TDL Page View - Rides - Action - Favorite On", nameIdView.getText() + "");

                    if (getActivity().imageLoadingEnabled)
                        host.requestManager.load(R.drawable.staron512).into(favButton);

                    // favIcon flips before the toast, so a second tap reverses the first. The
                    // toast test below needs a name and an id of at least two characters each,
                    // since substring(0, 2) throws on shorter text.
                    favIcon = R.drawable.staron512;

                    // Same two leading characters in name and id means the English name is shown
                    if (nameView.getText().toString().substring(0, 2).equals(nameIdView.getText().toString().substring(0, 2)))
                        Toast.makeText(view.getContext(), nameView.getText() + " was added to favorites", Toast.LENGTH_SHORT).show();
                    else
                        Toast.makeText(view.getContext(), nameView.getText() + "はお気に入りに追加されました", Toast.LENGTH_SHORT).show();

                    host.toggleFavorite(nameIdView.getText() + "");
                } else {

                    getActivity().logSelectContent("tdl_rides_action_favOff", "TDL Page View - Rides - Action - Favorite Off", nameIdView.getText() + "");

                    if (getActivity().imageLoadingEnabled)
                        host.requestManager.load(R.drawable.staroff512).into(favButton);

                    favIcon = R.drawable.staroff512;

                    if (nameView.getText().toString().substring(0, 2).equals(nameIdView.getText().toString().substring(0, 2)))
                        Toast.makeText(view.getContext(), nameView.getText() + " was removed from favorites", Toast.LENGTH_SHORT).show();
                    else
                        Toast.makeText(view.getContext(), nameView.getText() + "はお気に入りから外されました", Toast.LENGTH_SHORT).show();

                    host.toggleFavorite(nameIdView.getText() + "");
                }
            }

            else if (view.getId() == mapButton.getId()) {

                // tag holds "latitude,longitude"
                String coord = mapButton.getTag().toString();
                String placeName = nameView.getText() + "";

                getActivity().logSelectContent("tdl_rides_action_map", "TDL Page View - Rides - Action - Map", nameIdView.getText() + "");

                // A tag of "12.5,-3.25" gives a latitude of 12.5 and a longitude of -3.25. A tag
                // without a comma throws ArrayIndexOutOfBoundsException, and non-numeric parts
                // throw NumberFormatException.
                double latL = Double.parseDouble(coord.split(",")[0]);
                double lngL = Double.parseDouble(coord.split(",")[1]);

                LatLng latLng = new LatLng(latL, lngL);

                getActivity().mapOrigin = 1;
                new LoadPlacesTask(host, "").publishResults("");
                // Passes the wait and fp texts and the star as the row shows them now.
                getActivity().showOnMap("" + placeName, latLng, waitView.getText().toString(), fpView.getText().toString(), favIcon);

            } else if (view.getId() == urlButton.getId()) {

                String url = urlButton.getTag().toString();

                // replaceFirst changes only the first match, so "/attraction/detail/1/" becomes
                // "/en/attraction/detail/1/".
                if (getActivity().language.equals("English")) {
                    url = url.replaceFirst("/attraction", "/en/attraction");
                }

                getActivity().logSelectContent("tdl_rides_action_info", "TDL Page View - Rides - Action - Information", nameIdView.getText() + "");
                getActivity().openWebView(url, nameView.getText() + "");
            }
        }
    }

    /**
     * Rebinds every row: each holder is recycled first, which marks it for a full bind.
     */
    void reset() {
        notifyDataSetChanged();
    }

    void setHost(RideListFragment host) {
        this.host = host;
    }

    public List<Place> getItems() {
        return items;
    }

    /**
     * No notify call is made, so the RecyclerView sees the new list only after reset or a
     * dispatched diff.
     */
    public void setItems(List<Place> items) {
        this.items = items;
    }

    /**
     * calculateDiff runs on the calling thread with move detection on. dispatchUpdatesTo sends
     * insert, remove, move and change events, and change payloads reach bindAttractionPayloads.
     * Since binds read the items field, it must already refer to newItems when those binds run.
     */
    public void updateItems(List<Place> oldItems, List<Place> newItems) {

        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new PlaceDiffCallback(oldItems, newItems), true);
        diffResult.dispatchUpdatesTo(this);
    }

    /**
     * Returns the host's activity. When host is null, the NullPointerException is caught and
     * whatever a new MainFragment's getMainActivity returns is used instead.
     */
    activity_main getActivity() {
        try {
            return host.getRideHostActivity();
        } catch (NullPointerException ignored) {
            MainFragment mainFragment = new MainFragment();
            return mainFragment.getMainActivity();
        }
    }
}
