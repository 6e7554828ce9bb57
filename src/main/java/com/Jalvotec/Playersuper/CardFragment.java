/*
 * Fragment that shows a centered "CARD n" label filling its container, where n is the 1-based
 * position given to newInstance. The position travels in the arguments Bundle under "position" and
 * is read back in onCreate, so it survives the framework re-creating the fragment. onCreateView
 * builds the views in code, with no layout resource.
 */
package com.Jalvotec.Playersuper;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class CardFragment extends Fragment{
    private int position;

    public static CardFragment newInstance(int position) {
        CardFragment f = new CardFragment();
        Bundle b = new Bundle();
        b.putInt("position", position);
        f.setArguments(b);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        position = getArguments().getInt("position");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout.LayoutParams frame_layout_params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
        );

        FrameLayout frame_layout = new FrameLayout(getActivity());
        frame_layout.setLayoutParams(frame_layout_params);

        // 8dp converted to pixels for the current screen, e.g. 16 px at density 2.0.
        int padding = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics()
        );

        TextView tv = new TextView(getActivity());

        frame_layout_params.setMargins(padding, padding, padding, padding);

        tv.setLayoutParams(frame_layout_params);
        tv.setLayoutParams(frame_layout_params);
        tv.setGravity(Gravity.CENTER);
        // Position is 0-based, so position 0 shows "CARD 1".
        tv.setText("CARD " + (position + 1));
        frame_layout.addView(tv);

        return frame_layout;
    }
}
