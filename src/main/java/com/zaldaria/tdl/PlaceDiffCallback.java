/*
 * Supplies DiffUtil with two Place lists to line up. Rows count as the same item when their nameId
 * strings match, and the content check uses Place.equals. For pairs that match as items but differ
 * in content, getChangePayload builds a Bundle with one KEY_ entry per differing field, holding
 * the old row's value, or null when none differs. Both lists are held by reference, so they must
 * not change while DiffUtil is computing.
 */
package com.zaldaria.tdl;

import android.os.Bundle;

import java.util.List;

public class PlaceDiffCallback extends android.support.v7.util.DiffUtil.Callback {

    /**
     * Held as passed in; DiffUtil reads them through the position-based methods below.
     */
    List<Place> oldItems, newItems;

    public PlaceDiffCallback(List<Place> oldItems, List<Place> newItems) {
        this.oldItems = oldItems;
        this.newItems = newItems;
    }

    @Override
    public int getOldListSize() {
        return newItems.size();
    }

    @Override
    public boolean areItemsTheSame(int i, int i1) {
        // nameId is the English name, so a ride stays the same item when its display name, wait or
        // status changes.
        return newItems.get(i).nameId.equals(oldItems.get(i1).nameId);
    }

    @Override
    public int getNewListSize() {
        return oldItems.size();
    }

    @Override
    public boolean areContentsTheSame(int i, int i1) {
        return newItems.get(i).equals(oldItems.get(i1));
    }

    @Override
    public Object getChangePayload(int oldItemPosition, int newItemPosition) {

        // Each check compares one field of the two rows, strings with equals and numbers with !=,
        // and only fields that differ add a key.
        Bundle diffBundle = new Bundle();
        Place newItem = newItems.get(oldItemPosition);
        Place oldItem = oldItems.get(newItemPosition);


        // Key names do not always match field names (fastPass is KEY_fp, landEng KEY_landE,
        // landColorName KEY_landColorColor), so readers of the payload must use these exact
        // strings.
        if (!oldItem.name.equals(newItem.name)) {
            diffBundle.putString("KEY_name", oldItem.name);
        }

        if (!oldItem.nameEng.equals(newItem.nameEng)) {
            diffBundle.putString("KEY_nameEng", oldItem.nameEng);
        }

        if (!oldItem.nameId.equals(newItem.nameId)) {
            diffBundle.putString("KEY_nameID", oldItem.nameId);
        }


        if (!oldItem.land.equals(newItem.land)) {
            diffBundle.putString("KEY_land", oldItem.land);
        }

        if (!oldItem.wait.equals(newItem.wait)) {
            diffBundle.putString("KEY_wait", oldItem.wait);
        }

        if (!oldItem.opHours.equals(newItem.opHours)) {
            diffBundle.putString("KEY_opHours", oldItem.opHours);
        }

        if (!oldItem.status.equals(newItem.status)) {
            diffBundle.putString("KEY_status", oldItem.status);
        }

        if (!oldItem.fastPass.equals(newItem.fastPass)) {
            diffBundle.putString("KEY_fp", oldItem.fastPass);
        }

        if (!oldItem.updated.equals(newItem.updated)) {
            diffBundle.putString("KEY_updated", oldItem.updated);
        }

        if (!oldItem.gps.equals(newItem.gps)) {
            diffBundle.putString("KEY_gps", oldItem.gps);
        }

        if (!oldItem.image.equals(newItem.image)) {
            diffBundle.putString("KEY_image", oldItem.image);
        }

        if (!oldItem.fastPassInfo.equals(newItem.fastPassInfo)) {
            diffBundle.putString("KEY_fpinfo", oldItem.fastPassInfo);
        }

        if (!oldItem.rain.equals(newItem.rain)) {
            diffBundle.putString("KEY_rain", oldItem.rain);
        }

        if (!oldItem.landEng.equals(newItem.landEng)) {
            diffBundle.putString("KEY_landE", oldItem.landEng);
        }

        if (!oldItem.landJp.equals(newItem.landJp)) {
            diffBundle.putString("KEY_landJ", oldItem.landJp);
        }

        // distance is a float compared with !=, so any change, even a fraction of a metre, adds
        // KEY_distance.
        if (oldItem.distance != newItem.distance) {
            diffBundle.putFloat("KEY_distance", oldItem.distance);
        }

        if (!oldItem.distanceText.equals(newItem.distanceText)) {
            diffBundle.putString("KEY_distanceString", oldItem.distanceText);
        }

        if (oldItem.photoId != newItem.photoId) {
            diffBundle.putInt("KEY_photoId", oldItem.photoId);
        }

        // favourite holds the star drawable id, so marking or unmarking a favorite shows up here
        // as a different int.
        if (oldItem.favourite != newItem.favourite) {
            diffBundle.putInt("KEY_favourite", oldItem.favourite);
        }

        if (!oldItem.url.equals(newItem.url)) {
            diffBundle.putString("KEY_url", oldItem.url);
        }

        if (oldItem.waitVisible != newItem.waitVisible) {
            diffBundle.putInt("KEY_waitVisible", oldItem.waitVisible);
        }

        if (oldItem.statusVisible != newItem.statusVisible) {
            diffBundle.putInt("KEY_statusVisible", oldItem.statusVisible);
        }

        if (oldItem.fastPassVisible != newItem.fastPassVisible) {
            diffBundle.putInt("KEY_fpVisible", oldItem.fastPassVisible);
        }

        if (oldItem.urlVisible != newItem.urlVisible) {
            diffBundle.putInt("KEY_urlVisible", oldItem.urlVisible);
        }

        if (oldItem.gpsVisible != newItem.gpsVisible) {
            diffBundle.putInt("KEY_gpsVisible", oldItem.gpsVisible);
        }

        if (oldItem.distanceVisible != newItem.distanceVisible) {
            diffBundle.putInt("KEY_distanceVisibility", oldItem.distanceVisible);
        }
        if (oldItem.waitColor != newItem.waitColor) {
            diffBundle.putInt("KEY_waitColor", oldItem.waitColor);
        }
        if (oldItem.waitBackgroundColor != newItem.waitBackgroundColor) {
            diffBundle.putInt("KEY_waitBGColor", oldItem.waitBackgroundColor);
        }
        if (oldItem.landColor != newItem.landColor) {
            diffBundle.putInt("KEY_landColor", oldItem.landColor);
        }
        if (!oldItem.landColorName.equals(newItem.landColorName)) {
            diffBundle.putString("KEY_landColorColor", oldItem.landColorName);
        }
        if (oldItem.nameSize != newItem.nameSize) {
            diffBundle.putInt("KEY_nameSize", oldItem.nameSize);
        }
        if (oldItem.distanceSize != newItem.distanceSize) {
            diffBundle.putInt("KEY_distanceSize", oldItem.distanceSize);
        }

        // Returning null instead of an empty Bundle lets RecyclerView bind the row without a
        // payload, that is, in full.
        if (diffBundle.size() == 0)
            return null;

        return diffBundle;
    }
}
