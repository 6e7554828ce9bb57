/*
 * Turns VideoItem rows into classic cells for a RecyclerView feed whose base class calls the
 * overridden hooks: getItemLayoutId picks the layout, createHolder builds a ClassicViewHolder,
 * bindItem fills it, and getListener supplies the VideoCallback. The constructor sets the
 * inherited hasRetry, adsEnabled and tag fields from the context and the source tag. Binding
 * builds styled title, views and author text, then wires the row buttons. Each click reports the
 * holder's current item together with a routing string. The menu is the only handler that checks
 * the listener for null.
 */
package com.belberen.videovaiokplayer.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.belberen.videovaiokplayer.R;
import com.belberen.videovaiokplayer.callback.VideoCallback;
import com.belberen.videovaiokplayer.config.AppConfig;
import com.belberen.videovaiokplayer.model.VideoItem;
import com.belberen.videovaiokplayer.rating.RatePrompt;
import com.belberen.videovaiokplayer.ui.DynamicHeightImageView;

import java.text.NumberFormat;
import java.util.Locale;

public class ClassicAdapter extends FeedAdapter {
	private final Context context;
	private final VideoCallback listener;
	
	private final Typeface contentTypeface;
	private final Typeface iconTypeface;

	private float textSize = 14f;
	/**
	 * Prefix for the routing strings sent on row, share and remove clicks. It is also the key used
	 * to look up the native ad unit.
	 */
	private final String sourceTag;
	

	public ClassicAdapter(Context context, VideoCallback listener, String sourceTag){

		this.context = context;
		this.contentTypeface = com.c.a.a_2.b(context);
		this.iconTypeface = com.c.a.a_2.a(context);

		this.listener = listener;
		// Sets the inherited hasRetry flag. It decides whether the save button is shown during
		// binding, and it also affects adsEnabled just below.
		this.hasRetry = RatePrompt.isRateEnabled(context);
		// sourceTag must not be null. contains is a substring test, so a tag such as "YD" sets
		// both y and d.
		boolean y = sourceTag.contains("Y");
		boolean d = sourceTag.contains("D");
		boolean v = sourceTag.contains("V");

		// Example: for "Y" with hasRetry false, adsEnabled is false. For "Y" with hasRetry true,
		// or for any tag without a "Y", it is true.
		this.adsEnabled = !y || hasRetry;
		// Sets the inherited tag field to the native ad unit id that AppConfig holds for this
		// source tag.
		this.tag = AppConfig.getInstance(context).getNativeAdUnitId(sourceTag);


		this.sourceTag = sourceTag;
	}

	@Override
	int getItemLayoutId() {
		return R.layout.calssiccell;
	}

	ClassicViewHolder newHolder(View rootView) {
		return new ClassicViewHolder(rootView);
	}
	@Override
	@SuppressLint("ResourceType")
	public void bindItem(RecyclerView.ViewHolder holder, int position) {
		// The cast holds because createHolder only ever builds ClassicViewHolder instances.
		bindViewHolder((ClassicViewHolder)holder, position);
	}
	@SuppressLint("ResourceType")
	public void bindViewHolder(ClassicViewHolder holder,int position){

		VideoItem item = getItem(position);

		// When the title is null, nothing is rebound, so a recycled holder keeps its earlier text,
		// image and click handlers.
		if (item.title != null){
				holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				holder.imageView.setHeightRatio(0.6f);

			// With a null thumbnail, no load starts, and the image view is left as it was.
			if (item.thumbnail != null) {
				Glide.with(context).load(item.thumbnail).centerCrop().into(holder.imageView);

			}

			holder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
			
			SpannableStringBuilder builder = new SpannableStringBuilder(item.title);
			builder.setSpan(new StyleSpan(Typeface.NORMAL), 0, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			builder.setSpan(new ForegroundColorSpan(Color.BLACK), 0, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			builder.append("\n");

			ForegroundColorSpan subtitleSpan = new ForegroundColorSpan(Color.DKGRAY);
			// The span starts on the newline. For title "Cat" the builder holds "Cat\n" (length
			// 4), so subtitleStart is 3, and subtitle "Hi" gets grey over "\nHi", positions 3 to
			// 6.
			int subtitleStart = builder.length() - 1;
			if (item.subtitle != null) {
				builder.append(item.subtitle);
				builder.setSpan(subtitleSpan, subtitleStart, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			
			holder.titleView.setText(builder);
		try {
			// Uses US digit grouping, so 1234567 becomes "1,234,567" before the views text. Any
			// failure here, such as a non-numeric count, is caught and the views text is cleared.
			SpannableStringBuilder builder2 = new SpannableStringBuilder(NumberFormat.getNumberInstance(Locale.US).format(Integer.valueOf(item.views)) + context.getResources().getString(R.string.views));
			builder2.setSpan(new StyleSpan(Typeface.NORMAL), 0, builder2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			builder2.setSpan(new ForegroundColorSpan(Color.DKGRAY), 0, builder2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.viewsView.setText(builder2);
		}catch (Exception e){
			holder.viewsView.setText("");
		}
		
			// dateView is never assigned in the holder constructor, so this branch runs only if it
			// is set from outside.
			if (holder.dateView != null) {
				holder.dateView.setTypeface(iconTypeface);
				holder.dateView.setText(" " + item.date);
			}
			
			if (holder.descriptionView!= null) {
				holder.descriptionView.setTypeface(contentTypeface);
				// The string concatenation turns a null description into the literal text "null"
				// rather than throwing.
				holder.descriptionView.setText(android.text.Html.fromHtml(""+item.description), TextView.BufferType.SPANNABLE);
			}
			if (holder.subtitleView != null) {
				holder.subtitleView.setTypeface(contentTypeface);


				// A null author yields only the four leading spaces.
				SpannableStringBuilder builder2 = new SpannableStringBuilder("    "+ (item.author != null ? item.author : ""));
				builder2.setSpan(new StyleSpan(Typeface.NORMAL), 0, builder2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				builder2.setSpan(new ForegroundColorSpan(Color.DKGRAY), 0, builder2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				holder.subtitleView.setText(builder2);
			}

			// The click handlers below read holder.item when they fire. A click therefore reports
			// whichever item the holder was last bound to, even after recycling.
			holder.item = item;

			
			if (holder.menuButton != null) {
				// The menu button is hidden, but its handler is still attached.
				holder.menuButton.setVisibility(View.GONE);
				holder.menuButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						PopupMenu popupMenu = new PopupMenu(v.getContext(), v);
						popupMenu.getMenu().add(context.getResources().getString(R.string.download));

                        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
								if(getListener() != null){
									getListener().onVideoSelected(holder.item, "internal");
								}
                                // Returning false reports the menu click as not consumed.
                                return false;
                            }
                        });

                        popupMenu.show();
					}
				});
			}


			// Routing tags: the row and remove send sourceTag + ":holder", share sends sourceTag +
			// ":share", and save and the menu send "internal".
			holder.rootView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Unlike the menu handler, this call assumes getListener() is non-null.
					getListener().onVideoSelected(holder.item, sourceTag + ":holder");
				}
			});

			// Both branches set visibility, so a recycled holder never keeps the value from an
			// earlier bind.
			if(hasRetry) {
				holder.saveButton.setVisibility(View.VISIBLE);
			}else{
				holder.saveButton.setVisibility(View.GONE);
			}
			holder.saveButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getListener().onVideoSelected(holder.item, "internal");
				}
			});

			holder.shareButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getListener().onVideoSelected(holder.item, sourceTag + ":share");
				}
			});

			holder.removeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getListener().onVideoSelected(holder.item, sourceTag + ":holder");
				}
			});

		}else {
			String title = item.title;
		}
	}
	
	
	public class ClassicViewHolder extends RecyclerView.ViewHolder {

		private View rootView;
		private DynamicHeightImageView imageView;
		private TextView titleView;
		private TextView viewsView;
		public TextView dateView;
		private TextView subtitleView;
		private TextView descriptionView;
		private RelativeLayout statusBar;
		private ImageView menuButton;
		private ImageView removeButton;
		private ImageView saveButton;
		private ImageView shareButton;
		
		public VideoItem item;

		
		/**
		 * Looks up each child view once per holder. A lookup whose id is missing from the layout
		 * leaves that field null.
		 */
		public ClassicViewHolder(View rootView) {
			super(rootView);
				this.rootView = rootView;
				statusBar   = (RelativeLayout) rootView.findViewById(R.id.status_bar_prev);
				imageView   = (DynamicHeightImageView) rootView.findViewById(R.id.list_image);
				descriptionView    = (TextView) rootView.findViewById(R.id.numviews);
				titleView  = (TextView) rootView.findViewById(R.id.title);
				menuButton   = (ImageView) rootView.findViewById(R.id.Img_clic);
				subtitleView      = (TextView) rootView.findViewById(R.id.TextView02);

				viewsView      = (TextView) rootView.findViewById(R.id.liketext);
				removeButton = (ImageView) rootView.findViewById(R.id.remove);
				saveButton = (ImageView) rootView.findViewById(R.id.Img_clic2);
				shareButton = (ImageView) rootView.findViewById(R.id.share);
		
		}

}




	/**
	 * The base class calls this hook; it delegates to newHolder, so every holder it gets is a
	 * ClassicViewHolder.
	 */
	@Override
	RecyclerView.ViewHolder createHolder(View rootView) {
		return newHolder(rootView);
	}

	@Override
	VideoCallback getListener() {
		return listener;
	}

}
