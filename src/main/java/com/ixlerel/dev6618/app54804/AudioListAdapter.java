/*
 * Binds a Playlist to RecyclerView rows inflated from the layout id the screen passes in. Each row
 * reads its item, and whether it is the playlist's current index, only at bind time. After the
 * current track or the list changes, the screen must call setPlaylist or another notify for the
 * marks to move. Taps and context-menu requests go straight to the screen's listeners with the
 * row's adapter position.
 */
package com.ixlerel.dev6618.app54804;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The rows of a player screen's playlist: title and description, the current track marked. A tap
 * goes to the click listener, a long press opens the context menu that the menu listener fills.
 */
public class AudioListAdapter extends RecyclerView.Adapter<AudioListAdapter.ViewHolder> {

	public interface OnTrackClickListener {
		void onTrackClick(int position);
	}

	public interface OnTrackMenuListener {
		void onCreateTrackMenu(ContextMenu menu, int position);
	}

	private final LayoutInflater inflater;
	private final OnTrackClickListener clickListener;
	private final OnTrackMenuListener menuListener;
	/**
	 * Layout id of one row; the layout must contain R.id.row_title and R.id.row_description.
	 */
	private final int rowLayout;
	/**
	 * May be null, in which case the adapter shows no rows.
	 */
	private Playlist playlist;

	public AudioListAdapter(Context context, OnTrackClickListener clickListener, OnTrackMenuListener menuListener,
			Playlist playlist, int rowLayout) {
		this.inflater = LayoutInflater.from(context);
		this.clickListener = clickListener;
		this.menuListener = menuListener;
		this.playlist = playlist;
		this.rowLayout = rowLayout;
	}

	public void setPlaylist(Playlist playlist) {
		this.playlist = playlist;
		// Rebinds every row, which also moves the current-track mark.
		notifyDataSetChanged();
	}

	public AudioItem getItem(int position) {
		return playlist != null ? playlist.getItem(position) : null;
	}

	@Override
	public int getItemCount() {
		return playlist != null ? playlist.size() : 0;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new ViewHolder(inflater.inflate(rowLayout, parent, false));
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		AudioItem item = getItem(position);
		// playlist is non-null here, because with no playlist getItemCount is 0 and no row is
		// bound.
		boolean current = playlist.isCurrentIndex(position);
		// Activated lets the row's background selector mark the current track, alongside the bold
		// title.
		holder.itemView.setActivated(current);
		holder.title.setText(item.title);
		holder.title.setTypeface(null, current ? Typeface.BOLD : Typeface.NORMAL);
		holder.description.setText(item.description);
		// A null or empty description is removed from the layout rather than just left blank.
		holder.description.setVisibility(item.description != null && item.description.length() > 0 ? View.VISIBLE : View.GONE);
	}

	final class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
			View.OnCreateContextMenuListener {

		final TextView title;
		final TextView description;

		ViewHolder(View row) {
			super(row);
			title = (TextView) row.findViewById(R.id.row_title);
			description = (TextView) row.findViewById(R.id.row_description);
			row.setOnClickListener(this);
			row.setOnCreateContextMenuListener(this);
		}

		@Override
		public void onClick(View v) {
			// getAdapterPosition can be RecyclerView.NO_POSITION (-1) while a change is waiting
			// for layout; the listener receives it unchanged.
			clickListener.onTrackClick(getAdapterPosition());
		}

		@Override
		public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
			menuListener.onCreateTrackMenu(menu, getAdapterPosition());
		}
	}
}
