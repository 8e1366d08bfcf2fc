/*
 * Adapts a playlist to list rows. Each row shows the title, the duration joined with the
 * description, a marker on the current item that reflects the playback state, a relative date, and
 * a status line built from the cache store's status and saved position. Replacing the playlist or
 * the store triggers a redraw. There is one view type, and each item id is its position.
 */
package com.mivorio.dev86290.app230516;

import android.content.Context;
import android.text.Html;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Date;

public final class TrackListAdapter extends BaseAdapter {

    /**
     * Can be null, in which case the list shows no rows.
     */
    private Playlist playlist;
    /**
     * When null, every status line is blanked.
     */
    private CacheStore playbackStore;
    private final int rowLayout;

    /**
     * When true, descriptions are converted from HTML to plain text before display.
     */
    private boolean htmlDescriptions;

    private LayoutInflater inflater;

    public TrackListAdapter(Context context, Playlist playlist, CacheStore cacheStore) {
        inflater = LayoutInflater.from(context);
        this.playlist = playlist;
        playbackStore = cacheStore;
        rowLayout = R.layout.podcast_list_row_podcast3405;
    }

    public final void setPlaylist(Playlist newPlaylist) {
        playlist = newPlaylist;
        notifyDataSetChanged();
    }

    public final void setPlaybackStore(CacheStore cacheStore) {
        playbackStore = cacheStore;
        notifyDataSetChanged();
    }

    @Override
    public final boolean hasStableIds() {
        return true;
    }

    @Override
    public final int getCount() {
        return playlist != null ? playlist.size() : 0;
    }

    @Override
    public final Object getItem(int position) {
        return playlist != null ? playlist.getItem(position) : null;
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final int getItemViewType(int position) {
        return 0;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        RowViewHolder holder;
        // A new row is inflated and its holder attached as the tag; a recycled row gets its holder
        // back from the tag.
        if(convertView == null) {
            convertView = inflater.inflate(rowLayout, parent, false);
            // If inflation returns null, the holder stays null, nothing is bound and null is
            // returned.
            if(convertView != null) {
                holder = new RowViewHolder();
                holder.titleView =
                        (TextView) convertView.findViewById(com.mivorio.dev86290.app230516.R.id.title);
                holder.descriptionView =
                        (TextView) convertView.findViewById(com.mivorio.dev86290.app230516.R.id.description);
                holder.markerView =
                        (ImageView) convertView.findViewById(com.mivorio.dev86290.app230516.R.id.play_marker);
                holder.statusView =
                        (TextView) convertView.findViewById(com.mivorio.dev86290.app230516.R.id.status);
                holder.dateView =
                        (TextView) convertView.findViewById(com.mivorio.dev86290.app230516.R.id.date);
                convertView.setTag(holder);
            } else {
                holder = null;
            }
        } else {
            holder = (RowViewHolder) convertView.getTag();
        }

        if(playlist != null && holder != null) {
            AudioItem item = playlist.getItem(position);
            if(item != null) {
                if(holder.titleView != null)
                    holder.titleView.setText(item.getTitle());
                if(holder.descriptionView != null) {
                    String duration = "";
                    String description = "";
                    // Duration is in seconds; a zero or negative duration is left out.
                    if(item.getDuration() > 0)
                        duration = com.mivorio.dev86290.app230516.FormatUtils.formatSeconds(item.getDuration());
                    if(item.getDescription()!= null) {
                        if(htmlDescriptions) {
                            description = Html.fromHtml(item.getDescription()).toString();
                        } else {
                            description = item.getDescription();
                        }
                    }
                    // Sized for both strings plus the three characters of " - ".
                    final StringBuilder longDescription = new StringBuilder(description.length() + duration.length() + 3);
                    longDescription.append(duration);
                    // "12:34" with "Intro" gives "12:34 - Intro"; "Intro" alone gives "Intro";
                    // "12:34" alone gives "12:34"; neither gives an empty line.
                    if(description.length() > 0) {
                        if(duration.length() > 0) {
                            longDescription.append(" - ");
                        }
                        longDescription.append(description);
                    }
                    holder.descriptionView.setText(longDescription);
                }
                if(holder.markerView != null) {
                    // Stopped shows the current-track icon, Paused the paused icon, and any other
                    // state the playing icon.
                    if(playlist.isCurrentIndex(position)) {
                        if(playlist.getPlaybackState() == PlaybackState.Stopped) {
                            holder.markerView.setImageResource(R.drawable.indicator_current_track);
                        } else if(playlist.getPlaybackState() == PlaybackState.Paused) {
                            holder.markerView.setImageResource(R.drawable.indicator_paused);
                        } else {
                            holder.markerView.setImageResource(R.drawable.indicator_playing);
                        }
                        holder.markerView.setVisibility(View.VISIBLE);
                    } else {
                        // INVISIBLE keeps the marker's space, so rows stay aligned.
                        holder.markerView.setVisibility(View.INVISIBLE);
                    }
                }
                if(holder.dateView != null) {
                    // The raw date is set first, and the block below replaces it when the date is
                    // non-empty.
                    holder.dateView.setText(item.getDate());
                }
                if(item.getDate() != null && item.getDate().length() > 0) {
                    Date itemDate = DateParser.parse(item.getDate());
                    Date nowDate = new Date();
                    if(itemDate != null) {
                        // The date is shown relative to now at minute resolution, in abbreviated
                        // form; an unparsable date keeps its raw text.
                        holder.dateView.setText(
                                DateUtils.getRelativeTimeSpanString(itemDate.getTime(), nowDate.getTime(),
                                        DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE).toString());
                    } else {
                        holder.dateView.setText(item.getDate());
                    }
                }
                if(holder.statusView != null && playbackStore != null) {
                    ItemStatus status = playbackStore.getStatus(item.getUrl());
                    if(status == ItemStatus.PAUSED) {
                        final Context context = holder.statusView.getContext();
                        // The saved position is in milliseconds. It is divided by 1000 to match
                        // the duration in seconds, so 90000 ms with 600 s passes 90 and 600 to
                        // formatPercent.
                        final int progress = playbackStore.getInt(item.getUrl());
                        if(progress > 0) {
                            final int duration = item.getDuration();
                            if(duration > 0) {
                                holder.statusView.setText(
                                        context.getString(R.string.paused_at_with_percent,
                                        FormatUtils.formatMillis(progress),
                                        FormatUtils.formatPercent(progress / 1000, duration)));
                            } else {
                                holder.statusView.setText(
                                        context.getString(R.string.paused_at,
                                        FormatUtils.formatMillis(progress)));
                            }
                        } else {
                            // A paused item with no saved position shows the status label.
                            holder.statusView.setText(status.getLabel(context));
                        }
                    } else if(status == ItemStatus.STOPPED) {
                        final Context context = holder.statusView.getContext();
                        final int progress = playbackStore.getInt(item.getUrl());
                        if(progress > 0) {
                            final int duration = item.getDuration();
                            if (duration > 0) {
                                holder.statusView.setText(
                                        context.getString(R.string.paused_at_with_percent,
                                                FormatUtils.formatMillis(progress),
                                                FormatUtils.formatPercent(progress / 1000, duration)));
                            } else {
                                holder.statusView.setText(
                                        context.getString(R.string.paused_at,
                                                FormatUtils.formatMillis(progress)));
                            }
                        } else {
                            holder.statusView.setText("");
                        }
                    } else if(status == ItemStatus.READY ||
                            status == ItemStatus.ERROR ||
                            status == ItemStatus.CANCELLED) {
                        // Don't bother to mention these
                        holder.statusView.setText("");
                    } else {
                        // Any other status shows its own label.
                        holder.statusView.setText(status.getLabel(
                                holder.statusView.getContext()));
                    }
                } else if (holder.statusView != null) {
                    holder.statusView.setText("");
                }
            } else {
                // A null item shows an error title that includes its position, and a blank
                // description.
                if(holder.titleView != null)
                    holder.titleView.setText("Error: item " + position + " is null");
                if(holder.descriptionView != null)
                    holder.descriptionView.setText("");
            }
        }
        return convertView;
    }

    @Override
    public final int getViewTypeCount() {
        // Matches getItemViewType, which always returns 0.
        return 1;
    }

}
