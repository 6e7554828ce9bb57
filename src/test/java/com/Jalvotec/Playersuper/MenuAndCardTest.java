/*
 * Exercises MenuAdapter and CardFragment the way a ListView and a host activity use them. The
 * first test fills a ListView with one resource-only row and one MenuItem2 row carrying a counter.
 * It lets layout run, then checks the row texts, the first row's enabled flag and click delivery.
 * The second test adds a card at position 2, recreates the activity and checks the label of the
 * restored fragment.
 */
package com.Jalvotec.Playersuper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The library's menu adapter and card fragment, which nothing in the app uses, as a ListView and a host activity would. */
@RunWith(RobolectricTestRunner.class)
public class MenuAndCardTest {

    @Test
    public void menuRowsShowTheirItemsAndAClickReachesTheListener() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        ListView list = new ListView(activity);
        // The list must be attached to the activity's window, or the looper idle below would lay
        // out no rows.
        activity.setContentView(list);
        MenuAdapter adapter = new MenuAdapter(activity);
        // A row added from a string resource alone; it is row 0 and is expected to be disabled.
        adapter.addItem(R.string.download);
        MenuItem2 item = new MenuItem2(R.string.cancel, R.drawable.ddc, 0);
        item.counter = 3;
        adapter.add(item);
        final List<Integer> clicked = new ArrayList<>();
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                clicked.add(position);
            }
        });
        list.setAdapter(adapter);
        // Idling the main looper runs the pending layout, so getChildAt returns the two row views
        // instead of null.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Download", ((TextView) list.getChildAt(0).findViewById(R.id.menurow_title)).getText().toString());
        assertEquals("Cancel", ((TextView) list.getChildAt(1).findViewById(R.id.menurow_title)).getText().toString());
        // The MenuItem2 counter of 3 is rendered as text in the row's action_bar view.
        assertEquals("3", ((TextView) list.getChildAt(1).findViewById(R.id.action_bar)).getText().toString());
        assertFalse(adapter.isEnabled(0));
        // performItemClick with position 1 and id 1 goes straight to the listener, which records
        // the position.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals(List.of(1), clicked);
    }

    @Test
    public void aCardShowsItsPositionAfterTheActivityIsRecreated() {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        controller.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, CardFragment.newInstance(2)).commitNow();
        // Recreation destroys the activity and restores the fragment from saved state, so the
        // position must survive through the fragment's own saved arguments.
        controller.recreate();
        View card = controller.get().getSupportFragmentManager().getFragments().get(0).getView();
        // Position 2 is shown as "CARD 3", one past the index given to newInstance; the label is
        // the first child of the card's root.
        assertEquals("CARD 3", ((TextView) ((ViewGroup) card).getChildAt(0)).getText().toString());
    }
}
