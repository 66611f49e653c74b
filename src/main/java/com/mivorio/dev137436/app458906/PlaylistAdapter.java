package com.mivorio.dev137436.app458906;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Lists a playlist's tracks, a row each with the title and the description. The current track's
 * row is activated (highlighted). A tap selects the track; a long press opens its context menu.
 */
public class PlaylistAdapter extends RecyclerView.Adapter<PlaylistAdapter.TrackViewHolder> {

	/** Told when a track's row is tapped. */
	public interface TrackSelectListener {
		void onTrackSelected(int position);
	}

	/** Fills the context menu of a track's row. */
	public interface TrackMenuListener {
		void onCreateTrackMenu(ContextMenu menu, int position);
	}

	/**
	 * Finds the two text views once per row, so binding does not search the row each time.
	 */
	static class TrackViewHolder extends RecyclerView.ViewHolder {
		final TextView title;
		final TextView description;

		TrackViewHolder(View itemView) {
			super(itemView);
			title = (TextView) itemView.findViewById(android.R.id.text1);
			description = (TextView) itemView.findViewById(android.R.id.text2);
		}
	}

	private final Context context;
	private final TrackSelectListener selectListener;
	private final TrackMenuListener menuListener;
	/**
	 * May be null; getItemCount then reports no rows, so onBindViewHolder never reads it.
	 */
	Playlist playlist;

	public PlaylistAdapter(Context context, TrackSelectListener selectListener, TrackMenuListener menuListener,
			Playlist playlist) {
		this.context = context;
		this.selectListener = selectListener;
		this.menuListener = menuListener;
		this.playlist = playlist;
	}

	/**
	 * Shows another playlist (or the same one changed) and redraws the rows.
	 */
	public void setPlaylist(Playlist playlist) {
		this.playlist = playlist;
		notifyDataSetChanged();
	}

	@Override
	public TrackViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// A two-line row whose background shows the activated state
		View row = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_activated_2, parent, false);
		return new TrackViewHolder(row);
	}

	@Override
	public void onBindViewHolder(TrackViewHolder holder, final int position) {
		AudioItem item = playlist.getItem(position);
		holder.title.setText(item.title);
		holder.description.setText(item.description);
		// Set on every bind, so a recycled row that was the current track loses its highlight.
		holder.itemView.setActivated(playlist.isCurrentIndex(position));
		// The listeners keep the position this row was bound with. setPlaylist rebinds every row,
		// so they follow a replaced playlist.
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				selectListener.onTrackSelected(position);
			}
		});
		holder.itemView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
			@Override
			public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
				menuListener.onCreateTrackMenu(menu, position);
			}
		});
	}

	@Override
	public int getItemCount() {
		return playlist != null ? playlist.size() : 0;
	}
}
