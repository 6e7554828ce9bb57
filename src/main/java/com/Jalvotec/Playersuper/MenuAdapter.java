/*
 * Feeds MenuItem2 rows into a list, where rows of type 1 are disabled and get their own view type.
 * getView recycles rows through a ViewHolder stored in each view's tag. It then binds the title, a
 * badge shown only for a positive counter, and an icon shown only for a positive resource id.
 */
package com.Jalvotec.Playersuper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

public class MenuAdapter extends ArrayAdapter<MenuItem2> {
	
	private LayoutInflater	inflater;

	/**
	 * Resource id 0 is passed because getView inflates each row itself.
	 */
	public MenuAdapter(Context context) {
		super(context, 0);
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public static class ViewHolder {
		public final TextView		 title;
		public final ImageView		icon;
		public final TextView		 badge;
		public final ImageButton		button;

		public ViewHolder(TextView title, ImageView icon, TextView badge, ImageButton button) {
			this.title = title;
			this.icon = icon;
			this.badge = badge;
			this.button = button;
		}
	}

	/**
	 * Add item in adapter
	 * @param title - label menu item
	 */
	public void addItem(int title) {
		// type 1 marks a row that cannot be selected
		add(new MenuItem2(title, -1, 1));
	}


	@Override
	public int getItemViewType(int position) {
		// Type 1 maps to view type 0 and every other type to 1, which matches the count of 2 from
		// getViewTypeCount. A recycled view is only handed back for a row of the same view type.
		return getItem(position).type == 1 ? 0 : 1;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final MenuItem2 item = getItem(position);
		ViewHolder holder = null;
		// A holder is built only for a freshly inflated row; a recycled row gets its holder back
		// from the tag below.
		if (convertView == null) {
			int layout = R.layout.menurow;
			if (item.type == 1) {
				layout = R.layout.menurow;
			}
			convertView = inflater.inflate(layout, parent, false);
			// The row has no button, so that holder slot is null.
			holder = new ViewHolder((TextView) convertView.findViewById(R.id.menurow_title),
					(ImageView) convertView.findViewById(R.id.action_bar_activity_content),
					(TextView) convertView.findViewById(R.id.action_bar), null);
			convertView.setTag(holder);
		}
			if(convertView!=null){
			 Object tag=convertView.getTag();
			 if(tag instanceof ViewHolder)  holder=(ViewHolder) tag;
			}
		if (item != null && holder != null) {
			// Bind the data efficiently with the holder.
			if (holder.title != null) {
				holder.title.setText(item.title);

			}
			if (holder.badge != null) {
				// A counter of 0 or less hides the badge, so a recycled row never keeps an old
				// count.
				if (item.counter > 0) {
					holder.badge.setVisibility(View.VISIBLE);
					holder.badge.setText(item.counter + "");
				} else {
					holder.badge.setVisibility(View.GONE);
				}
			}

			if (holder.icon != null) {
				// An icon of 0, or the -1 that addItem sets, hides the icon view.
				if (item.icon > 0) {
					holder.icon.setVisibility(View.VISIBLE);
					holder.icon.setImageResource(item.icon);
				} else {
					holder.icon.setVisibility(View.GONE);
				}
			}
		}
	return convertView;
 
 
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public boolean isEnabled(int position) {
		// Type 1 rows cannot be clicked or selected in the list.
		return getItem(position).type != 1;
	}
 
}
