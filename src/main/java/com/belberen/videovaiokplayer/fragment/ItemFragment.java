/*
 * Shows a list backed by a DownloadAdapter shared through static fields on PlayerSettings.
 * onCreateView reuses that adapter if one exists, otherwise builds it with the new list view, then
 * publishes the adapter and list view on PlayerSettings and attaches the adapter. onDestroy clears
 * the static adapter, so the next fragment instance builds a fresh one. Two optional string
 * arguments are read into fields in onCreate, and view creation also calls
 * RatePrompt.isRateEnabled with any exception ignored.
 */
package com.belberen.videovaiokplayer.fragment;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.belberen.videovaiokplayer.R;
import com.belberen.videovaiokplayer.adapter.DownloadAdapter;
import com.belberen.videovaiokplayer.rating.PlayerSettings;
import com.belberen.videovaiokplayer.rating.RatePrompt;

/**
 * A fragment representing a list of items.
 */
public class ItemFragment extends Fragment implements AbsListView.OnItemClickListener {

    /**
     * Argument keys shared by newInstance and onCreate; they must match in both places.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private ListAdapter adapter;
    private Callback callback;
    private AbsListView listView;
    private String firstArg;
    private String secondArg;

    /**
     * Values are stored as fragment arguments, which the framework keeps when it recreates the
     * fragment.
     */
    public static ItemFragment newInstance(String param1, String param2) {
        ItemFragment fragment = new ItemFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public ItemFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            firstArg = getArguments().getString(ARG_PARAM1);
            secondArg = getArguments().getString(ARG_PARAM2);

        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_item, container, false);

        // Set the adapter
        listView = (AbsListView) view.findViewById(android.R.id.list);


        // While the static adapter survives, a recreated view reuses the adapter that was built
        // with the list view from its first creation.
        if (PlayerSettings.downloadAdapter == null)
            PlayerSettings.downloadAdapter = new DownloadAdapter(getActivity(),listView);
        adapter = PlayerSettings.downloadAdapter;
        // The current list view is published on every view creation, even when the adapter is
        // reused.
        PlayerSettings.listView = listView;

        listView.setOnItemClickListener(this);
        if (PlayerSettings.downloadAdapter == null)
         PlayerSettings.downloadAdapter = new DownloadAdapter(getActivity(),listView);
         adapter = PlayerSettings.downloadAdapter;

        listView.setAdapter(adapter);
        // Any exception from the resource lookup or RatePrompt is caught and ignored, so the view
        // is still returned.
        try {
            Resources resources = view.getContext().getResources();
            String str = resources.getString(R.string.hello_world);
            if (str.equals("1")) {

            }
            RatePrompt.isRateEnabled(view.getContext());
        } catch (Exception ex) {

        }


        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the shared adapter here, and not in onDestroyView, keeps it across view
        // recreation within one fragment instance.
        PlayerSettings.downloadAdapter = null;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callback = null;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (null != callback) {
        }
    }


    public interface Callback {

    }


}
