/*
 * A second feed adapter on the same cell layout and the same hook methods as the classic one. It
 * decodes the thumbnail with Glide's video decoder, which yields a bitmap frame, instead of
 * loading it as a plain image. It always enables ads and leaves the inherited tag untouched. Views
 * text and author are set directly without spans. Binding copies the VideoItem into the holder and
 * wires click handlers that send the holder's current item, with a routing string, to the
 * VideoCallback.
 */
package com.belberen.videovaiokplayer.adapter;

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

import com.bumptech.glide.load.resource.bitmap.FileDescriptorBitmapDecoder;
import com.bumptech.glide.load.resource.bitmap.VideoBitmapDecoder;
import com.bumptech.glide.Glide;
import com.belberen.videovaiokplayer.R;
import com.belberen.videovaiokplayer.callback.VideoCallback;
import com.belberen.videovaiokplayer.model.VideoItem;
import com.belberen.videovaiokplayer.rating.RatePrompt;
import com.belberen.videovaiokplayer.ui.DynamicHeightImageView;

public class ListAdapter2 extends FeedAdapter {
	private final Context context;
	private final VideoCallback listener;
	
	private final Typeface contentTypeface;
	private final Typeface iconTypeface;

	private float textSize = 14f;
	private final String sourceTag;


	public ListAdapter2(Context context, VideoCallback listener, String sourceTag){
		this.context = context;
		this.contentTypeface = com.c.a.a_2.b(context);
		this.iconTypeface = com.c.a.a_2.a(context);

		this.listener = listener;
		this.hasRetry = RatePrompt.isRateEnabled(context);
		// Unlike the classic adapter, ads are enabled here whatever the source tag, and no native
		// ad unit id is looked up.
		this.adsEnabled = true;
		// sourceTag is used only as a prefix for the routing strings. It is never tested, so null
		// is stored as is and shows up as "null" in those strings.
		this.sourceTag = sourceTag;
	}

	@Override
	int getItemLayoutId() {
		return R.layout.calssiccell;
	}

	ListViewHolder newHolder(View rootView) {
		return new ListViewHolder(rootView);
	}
	@Override
	public void bindItem(RecyclerView.ViewHolder holder, int position) {
		// The cast holds because createHolder only builds ListViewHolder instances.
		bindViewHolder((ListViewHolder)holder, position);
	}
	public void bindViewHolder(ListViewHolder holder,int position){

		VideoItem item = getItem(position);

		// With a null title, nothing is rebound, so a recycled holder keeps its previous content
		// and handlers.
		if (item.title != null){
				holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				holder.imageView.setHeightRatio(0.6f);

			if (item.thumbnail != null) {
				// decode the stream as a bitmap, preferring ARGB_8888
				com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool bitmapPool = Glide.get(context).getBitmapPool();
				// The video decoder reads the thumbnail source as a video file descriptor and
				// pulls a frame from it. Bitmaps come from Glide's shared pool so they can be
				// reused.
				VideoBitmapDecoder streamFactory = new VideoBitmapDecoder();
				FileDescriptorBitmapDecoder streamBitmapDecoder = new FileDescriptorBitmapDecoder(streamFactory, bitmapPool, com.bumptech.glide.load.DecodeFormat.PREFER_ARGB_8888);
				Glide.with(context)
						.load(item.thumbnail)
						.asBitmap()
						.videoDecoder(streamBitmapDecoder)
						.into(holder.imageView);

			}

			holder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
			
			SpannableStringBuilder builder = new SpannableStringBuilder(item.title);
			builder.setSpan(new StyleSpan(Typeface.NORMAL), 0, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			builder.setSpan(new ForegroundColorSpan(Color.BLACK), 0, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			builder.append("\n");
			ForegroundColorSpan subtitleSpan = new ForegroundColorSpan(Color.DKGRAY);
			// The grey span starts on the newline. Title "Cat" gives "Cat\n", subtitleStart 3, and
			// subtitle "Hi" is coloured over positions 3 to 6.
			int subtitleStart = builder.length() - 1;
			if (item.subtitle != null) {
				builder.append(item.subtitle);
				builder.setSpan(subtitleSpan, subtitleStart, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			
			holder.titleView.setText(builder);
		try {
			// Any exception thrown while setting the views text is swallowed, and the view keeps
			// whatever text it had.
			holder.viewsView.setText(item.views);
		}catch (Exception e){

		}
		
			if (holder.dateView != null) {
				holder.dateView.setTypeface(iconTypeface);
				// dateView is never assigned in the holder constructor, so this runs only if it is
				// set from outside.
				holder.dateView.setText(" " + item.date);
			}
			
			if (holder.descriptionView!= null) {
				holder.descriptionView.setTypeface(contentTypeface);
				// The concatenation turns a null description into the literal text "null".
				holder.descriptionView.setText(android.text.Html.fromHtml(""+item.description), TextView.BufferType.SPANNABLE);
			}
			if (holder.subtitleView != null) {
				holder.subtitleView.setTypeface(contentTypeface);
				// A null author shows as four spaces followed by "null".
				holder.subtitleView.setText("    "+ item.author);
			}

			// The handlers read holder.item when clicked, so they always report the item most
			// recently bound to this holder.
			holder.item = item;

			
			if (holder.menuButton != null) {
				// The menu button is hidden, but its popup handler is still attached.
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
					getListener().onVideoSelected(holder.item, sourceTag + ":holder");
				}
			});

			// This only hides the button. When hasRetry is true, visibility stays as the layout or
			// an earlier bind left it.
			if(!hasRetry) {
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
	
	
	public class ListViewHolder extends RecyclerView.ViewHolder {
		
		private View  rootView;
		private DynamicHeightImageView imageView;
		private TextView  titleView;
		private TextView viewsView;
		public TextView  dateView;
		private TextView subtitleView;
		private TextView descriptionView;
		private RelativeLayout statusBar;

		private ImageView menuButton;
		private ImageView removeButton;
		private ImageView saveButton;
		private ImageView shareButton;
		
		public VideoItem item;
	
		/**
		 * Resolves each child view once per holder. Ids missing from the layout leave the matching
		 * field null.
		 */
		public ListViewHolder(View rootView) {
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
	 * The base class calls this hook; delegating to newHolder keeps the holder type consistent
	 * with the cast in bindItem.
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
