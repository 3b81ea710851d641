/*
 * Stand-in for Google Maps (SupportMapFragment). The served map needs the Play services app and
 * a renderer, which no host here has; a map renderer is not rebuilt. This is a support Fragment
 * with a plain view whose getMapAsync hands over a GoogleMap that keeps what it is given.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap();
    private final List<OnMapReadyCallback> waiting = new ArrayList<>();
    private boolean created;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout view = new FrameLayout(inflater.getContext());
        view.setBackgroundColor(0xFFE8EAD8);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        created = true;
        for (OnMapReadyCallback callback : waiting) {
            callback.onMapReady(map);
        }
        waiting.clear();
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        if (created) {
            getView().post(new Runnable() {
                @Override
                public void run() {
                    callback.onMapReady(map);
                }
            });
        } else {
            waiting.add(callback);
        }
    }
}
