/*
 * Shows the fragment_one layout and gives typed access to its host activity.
 */
package com.zaldaria.tdl;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class MainFragment extends android.support.v4.app.Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        return inflater.inflate(R.layout.fragment_one, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    /**
     * Casts the host to activity_main; it returns null when detached and throws ClassCastException
     * under any other activity.
     */
    activity_main getMainActivity() {
        return (activity_main) getActivity();
    }
}
