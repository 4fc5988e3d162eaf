/*
 * Backs a RecyclerView feed with a mutable list of FeedItem objects, mapping each item's
 * FeedItemType ordinal to a row layout and a matching FeedView holder. Row clicks either open a
 * DetailsFragment carrying the item or, for check-in, sticky and notification rows, run
 * type-specific actions through the supplied OnDetailsSwitch. The list keeps a rough order: meta
 * and check-in items at the head, then stickies, then notifications, then ordinary content.
 * addStickies, addNotifications and removeAllButStickyElements find that head by scanning from
 * index 0, and each change to the list is followed by a notify call.
 */
package dk.velberel.bnet.feed;

import static dk.velberel.bnet.api.AppConfig.hasItem;
import static dk.velberel.bnet.api.Config.itemIds;
import static dk.velberel.bnet.feed.model.stickies.StickyFeedItem.StickyType.CareRequirementRsvp;
import static dk.velberel.bnet.feed.model.stickies.StickyFeedItem.StickyType.ContactBook;
import static dk.velberel.bnet.feed.model.stickies.StickyFeedItem.StickyType.ContractToSign;
import static dk.velberel.bnet.feed.model.stickies.StickyFeedItem.StickyType.IncompleteIndexCard;
import static dk.velberel.bnet.feed.model.stickies.StickyFeedItem.StickyType.Survey;
import static dk.velberel.bnet.feed.model.stickies.StickyFeedItem.StickyType.UnreadMail;
import static dk.velberel.bnet.feed.model.stickies.StickyFeedItem.StickyType.VoucherExpiration;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import dk.velberel.bnet.R;
import dk.velberel.bnet.feed.model.ActivityFeedItem;
import dk.velberel.bnet.feed.model.CheckInFeedItem;
import dk.velberel.bnet.feed.model.ConferenceFeedItem;
import dk.velberel.bnet.feed.model.FeedItem;
import dk.velberel.bnet.feed.model.FeedItemType;
import dk.velberel.bnet.feed.model.MetaFeedItem;
import dk.velberel.bnet.feed.model.NotificationFeedItem;
import dk.velberel.bnet.feed.model.OverviewFeedItem;
import dk.velberel.bnet.feed.model.stickies.StickyFeedItem;
import dk.velberel.bnet.feed.views.ActivityFeedView;
import dk.velberel.bnet.feed.views.CheckInFeedView;
import dk.velberel.bnet.feed.views.ConferenceFeedView;
import dk.velberel.bnet.feed.views.DiaryFeedView;
import dk.velberel.bnet.feed.views.FeedView;
import dk.velberel.bnet.feed.views.MealPlanFeedView;
import dk.velberel.bnet.feed.views.MediaAlbumFeedView;
import dk.velberel.bnet.feed.views.MetaFeedView;
import dk.velberel.bnet.feed.views.NewsFeedView;
import dk.velberel.bnet.feed.views.NotificationFeedView;
import dk.velberel.bnet.feed.views.OverviewFeedView;
import dk.velberel.bnet.feed.views.StickyFeedView;
import dk.velberel.bnet.fragments.DetailsFragment;
import dk.velberel.bnet.utils.Converter;
import dk.velberel.bnet.views.OnDetailsSwitch;

import java.util.ArrayList;
import java.util.List;

public class FeedAdapter extends RecyclerView.Adapter<FeedView> {

	/**
	 * The constructor stores the caller's list without copying, so the caller and adapter share
	 * it; any outside change must be followed by a notify call.
	 */
	public List<FeedItem>		mDataset;
	public final   Context     mContext;

    public final MetaFeedView.onFilterSwitch filterSwitch;
	public final OnDetailsSwitch onDetailsSwitch;
	/**
	 * Set in onCreateViewHolder to the most recently created Meta row so that refreshStatus can
	 * reach it; null until such a row exists.
	 */
	public MetaFeedView meta;

	public FeedAdapter(List<FeedItem> dataset, Context context, MetaFeedView.onFilterSwitch filterSwitch, OnDetailsSwitch onDetailsSwitch) {
		mDataset = dataset;
		mContext = context;
		this.filterSwitch = filterSwitch;
        this.onDetailsSwitch = onDetailsSwitch;
	}

    /**
     * Linear scan that stops at the first sticky of the given type; returns false for an empty
     * list.
     */
    private boolean feedContainsItemType(StickyFeedItem.StickyType stickyType) {
        boolean feedContainsType = false;

        for (FeedItem feedItem : mDataset) {
            if (feedItem instanceof StickyFeedItem && ((StickyFeedItem)feedItem).stickyType == stickyType) {
                feedContainsType = true;
                break;
            }
        }

        return feedContainsType;
    }

	/**
	 * Turns a view type from getItemViewType back into its enum to pick the row layout. An ordinal
	 * out of range throws ArrayIndexOutOfBoundsException, and an enum constant not listed yields
	 * 0.
	 */
	private int getLayout(int ordinal) {
		switch (FeedItemType.values()[ordinal]) {
			case Activity:
				return R.layout.feed_row_activity;
			case News:
				return R.layout.feed_row_news;
			case MealPlan:
				return R.layout.feed_row_mealplan;
			case Diary:
				return R.layout.feed_row_diary;
			case Meta:
				return R.layout.feed_row_meta;
			case Conference:
				return R.layout.feed_row_conference;
			case MediaAlbum:
				return R.layout.feed_row_mediaalbum;
			case Overview:
				return R.layout.feed_row_overview;
			case CheckIn:
				return R.layout.feed_row_checkin;
			case Sticky:
				return R.layout.feed_row_sticky;
			case Notification:
				return R.layout.feed_row_notification_playdate;
			default:
				return 0;
		}
	}

	/**
	 * Must stay in step with getLayout: each type gets the holder class that expects the layout
	 * inflated there. Unlisted types return null.
	 */
	private FeedView getView(int ordinal, View v) {
		switch (FeedItemType.values()[ordinal]) {
			case Activity:
				return new ActivityFeedView(v, mContext);
			case News:
				return new NewsFeedView(v);
			case MealPlan:
				return new MealPlanFeedView(v, mContext);
			case Diary:
				return new DiaryFeedView(v);
			case Meta:
				return new MetaFeedView(v, mContext, filterSwitch);
			case Conference:
				return new ConferenceFeedView(v, mContext);
			case MediaAlbum:
				return new MediaAlbumFeedView(v, mContext);
			case Overview:
				return new OverviewFeedView(v, mContext);
			case CheckIn:
				return new CheckInFeedView(v, mContext);
			case Sticky:
				return new StickyFeedView(v, mContext);
			case Notification:
				return new NotificationFeedView(v, mContext);

			default:
				return null;
		}
	}

	// Create new views (invoked by the layout manager)
	@Override
	public FeedView onCreateViewHolder(ViewGroup parent, int viewType) {
		// create a new view
		View v = LayoutInflater.from(parent.getContext())
				.inflate(getLayout(viewType), parent, false);

		// The cast relies on the layout params generated by the RecyclerView parent during
		// inflation. Each row gets a 20 dp bottom gap and an elevation of 12 pixels.
		ViewGroup.MarginLayoutParams params = (RecyclerView.LayoutParams) v.getLayoutParams();
		params.setMargins(0, 0, 0, Converter.dpToPx(parent.getContext(), 20) );
		v.setLayoutParams(params);
		ViewCompat.setElevation(v, 12);

		final FeedView feedView = getView(viewType, v);

		// Only the last-created meta holder is remembered; an earlier one is overwritten.
		if(feedView instanceof MetaFeedView){
			meta = (MetaFeedView)feedView;
		}

		return feedView;
	}

	// Replace the contents of a view (invoked by the layout manager)
	@Override
	public void onBindViewHolder(final FeedView holder, final int position) {
		// - get element from your dataset at this position
		// - replace the contents of the view with that element
		holder.init(getItem(position));

		// A new listener is set on every bind, replacing the previous one, so a recycled row acts
		// on the item it currently shows.
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Rows other than media album, check-in, sticky and notification open a generic
				// DetailsFragment with the item stored under "feeditem". Media album rows match no
				// inner branch below, so clicking them does nothing here.
				if (!(holder instanceof MediaAlbumFeedView) && !(holder instanceof CheckInFeedView) && !(holder instanceof StickyFeedView) && !(holder instanceof NotificationFeedView)) {
					Fragment detailsFragment = new DetailsFragment();

					Bundle bundle = new Bundle();
					bundle.putSerializable(
							"feeditem",
							FeedAdapter.this.getItem(position)
					);

					detailsFragment.setArguments(bundle);

					onDetailsSwitch.switchToDetails(detailsFragment);
				} else {
					if (holder instanceof CheckInFeedView) {
						// changeStatus receives a callback for when the check-in item should go.
						// The callback swaps the old item for a fresh CheckInFeedItem with the
						// same child id at the same index, so the row is rebuilt from a new object
						// in place.
						CheckInFeedItem item = ((CheckInFeedView)holder).getItem();
						((CheckInFeedView)holder).changeStatus(new CheckInFeedView.OnRemoveItem() {
							@Override
							public void onRemove() {
								// Notifying the removal and then a one-item insertion at the same
								// index lets RecyclerView animate the swap instead of redrawing
								// the whole list.
								int index = mDataset.indexOf(item);
								synchronized (mDataset) {
									mDataset.remove(item);
									notifyItemRemoved(index);

									CheckInFeedItem checkInFeedItem = new CheckInFeedItem(item.getChildId());
									mDataset.add(index, checkInFeedItem);
									notifyItemRangeInserted(index, 1);
								}
							}
						});
					} else if (holder instanceof StickyFeedView) {
						// Sticky and notification holders build their own target fragment from the
						// item they are bound to.
						Fragment detailsFragment = ((StickyFeedView)holder).getFragment(mContext);
						onDetailsSwitch.switchToDetails(detailsFragment);
					}  else if (holder instanceof NotificationFeedView) {
                        Fragment detailsFragment = ((NotificationFeedView)holder).getFragment();
                        onDetailsSwitch.switchToDetails(detailsFragment);
                    }
				}
			}
		});
	}

	// Return the size of your dataset (invoked by the layout manager)
	@Override
	public int getItemCount() {
		return mDataset.size();
	}

	public FeedItem getItem(int position) {
		return mDataset.get(position);
	}

	@Override
	public int getItemViewType(int position) {
		// The enum ordinal serves as the view type, which getLayout and getView convert back into
		// the enum.
		return mDataset.get(position).getFeedType().ordinal();
	}

	public void addItems(List<FeedItem> feedItems) {
		for (FeedItem feedItem: feedItems) {
			// Overview items are kept only when they contain at least one entry, and every other
			// type is added as is. For example, an OverviewFeedItem with an empty getItems() list
			// is dropped, while a News item is appended. One notify after the loop covers all
			// additions.
			if ((feedItem.feedType == FeedItemType.Overview && ((OverviewFeedItem)feedItem).getItems().size() > 0) || feedItem.feedType != FeedItemType.Overview)
				mDataset.add(feedItem);
		}
		notifyDataSetChanged();
	}

	public void addItem(FeedItem feedItem) {
		// Same overview filter as addItems; notifies only when the item was actually added.
		if ((feedItem.feedType == FeedItemType.Overview && ((OverviewFeedItem)feedItem).getItems().size() > 0) || feedItem.feedType != FeedItemType.Overview) {
			mDataset.add(feedItem);
			notifyDataSetChanged();
		}
	}

	public void addItem(FeedItem feedItem, int position) {
		if ((feedItem.feedType == FeedItemType.Overview && ((OverviewFeedItem)feedItem).getItems().size() > 0) || feedItem.feedType != FeedItemType.Overview) {
			// Throws IndexOutOfBoundsException for a position below 0 or above the current size.
			mDataset.add(position, feedItem);
			notifyDataSetChanged();
		}
	}

    public void addStickies(StickyFeedItem[] stickyFeedItems) {
        // Counts the leading run of meta and check-in items; e.g. [Meta, CheckIn, News] gives
        // position 2, so stickies go in at index 2.
        int position = 0;

        // We always want to add stickyItems at the top
        // But below the metafeeds and check-in items
        for (int i = 0 ; i < mDataset.size() ; i++) {
            FeedItem feedItem = mDataset.get(i);

            if (feedItem instanceof MetaFeedItem || feedItem instanceof CheckInFeedItem) {
                position++;
            } else {
                break;
            }
        }

        // Every accepted sticky is inserted at the same position, pushing the earlier ones down,
        // so [A, B] ends up as B before A. Nulls are skipped. Index card, care requirement and
        // contact book stickies need their menu item in itemIds. Unread mail needs its menu item
        // too and is added only if no unread-mail sticky is already in the list, which also covers
        // one added earlier in this loop. Survey, voucher and contract stickies are always added,
        // and other types are dropped.
        for (StickyFeedItem stickyFeedItem : stickyFeedItems) {
            if (stickyFeedItem != null) {
                if (stickyFeedItem.stickyType == IncompleteIndexCard && hasItem(R.id.nav_indexcard, itemIds)) {
                    mDataset.add(position, stickyFeedItem);
                } else if (stickyFeedItem.stickyType == CareRequirementRsvp && hasItem(R.id.nav_holiday_periods, itemIds)) {
                    mDataset.add(position, stickyFeedItem);
                } else if (stickyFeedItem.stickyType == UnreadMail && hasItem(R.id.nav_mail_all, itemIds) && !feedContainsItemType(stickyFeedItem.stickyType)) {
                    mDataset.add(position, stickyFeedItem);
                } else if (stickyFeedItem.stickyType == Survey) {
                    mDataset.add(position, stickyFeedItem);
                } else if (stickyFeedItem.stickyType == ContactBook && hasItem(R.id.nav_contact_book, itemIds)) {
                    mDataset.add(position, stickyFeedItem);
                } else if (stickyFeedItem.stickyType == VoucherExpiration) {
                    mDataset.add(position, stickyFeedItem);
                } else if (stickyFeedItem.stickyType == ContractToSign) {
                    mDataset.add(position, stickyFeedItem);
                }
            }
        }

        notifyDataSetChanged();
    }

    public void addNotifications(NotificationFeedItem[] notificationFeedItems) {
        int position = 0;

        // We always want to add notifications at the top
        // But below the metafeeds, checkIns and stickies
        for (int i = 0 ; i < mDataset.size() ; i++) {
            FeedItem feedItem = mDataset.get(i);

            if (feedItem instanceof MetaFeedItem || feedItem instanceof CheckInFeedItem || feedItem instanceof  StickyFeedItem) {
                position++;
            } else {
                break;
            }
        }

        // Unlike stickies, the position advances after each insert, so notifications keep their
        // array order.
        for (NotificationFeedItem item : notificationFeedItems) {
            mDataset.add(position, item);
            position++;
        }

        notifyDataSetChanged();
    }

	/**
	 * Keeps only the leading run of meta and check-in items; stickies, notifications and content
	 * after it are removed. A meta or check-in item that appears after the first other item is
	 * also dropped, because the scan stops there.
	 */
	public void removeAllButStickyElements() {
		ArrayList<FeedItem> temp = new ArrayList<FeedItem>();

		for (FeedItem item : mDataset) {
			if ( item instanceof MetaFeedItem || item instanceof CheckInFeedItem ) { // to reach the current feedItems
				temp.add(item);
			} else {
				break;
			}
		}

        String debugMessage = new StringBuilder("adding items: ").append(temp.size()).toString();
		// The kept items were copied out first because clearing the shared list would otherwise
		// lose them.
		mDataset.clear();
		mDataset.addAll(temp);

		notifyDataSetChanged();
	}

	public void clear() {
		mDataset.clear();
		notifyDataSetChanged();
	}

	/**
	 * Forwards to the remembered meta holder; does nothing if no meta row has been created yet.
	 */
	public void refreshStatus() {
		if(meta != null){
			meta.checkStatus();
		}
	}

	/**
	 * Scans the whole list without stopping early; returns true if any check-in item has this
	 * child id.
	 */
	public boolean isCheckInItemInList(int childId) {
		boolean isCheckInItemAlreadyAdded = false;

		for (FeedItem feedItem : mDataset) {
			if (feedItem instanceof CheckInFeedItem)
				if (((CheckInFeedItem)feedItem).getChildId() == childId)
					isCheckInItemAlreadyAdded = true;
		}

		return isCheckInItemAlreadyAdded;
	}

	/**
	 * Copies replies and free spots onto every activity item with the same ActivityId, keeping the
	 * existing objects in the list. The notify then rebinds rows with the new values, and it runs
	 * even when nothing matched.
	 */
	public void updateActivityFeedItem(ActivityFeedItem item) {
		for (FeedItem feedItem : mDataset) {
			if (feedItem instanceof ActivityFeedItem && ((ActivityFeedItem)feedItem).ActivityId == item.ActivityId) {

				((ActivityFeedItem)feedItem).Replies = item.Replies;
				((ActivityFeedItem)feedItem).participantSpotsLeft = item.participantSpotsLeft;
			}
		}

		notifyDataSetChanged();
	}

	/**
	 * Copies the timeslots onto every conference item with a matching Id and then rebinds all
	 * rows.
	 */
	public void updateConferenceFeedItem(ConferenceFeedItem item) {
		for (FeedItem feedItem : mDataset) {
			if (feedItem instanceof ConferenceFeedItem && ((ConferenceFeedItem)feedItem).Id == item.Id) {

				((ConferenceFeedItem)feedItem).Timeslots = item.Timeslots;
			}
		}

		notifyDataSetChanged();
	}

	public void removeCheckInItem(int childId) {
		// Matches are collected first and removed afterwards, because removing inside the for-each
		// loop would throw ConcurrentModificationException for the usual list implementations.
		List<FeedItem> toBeRemoved = new ArrayList<>();

		for (FeedItem feedItem : mDataset) {
			if (feedItem instanceof CheckInFeedItem && ((CheckInFeedItem)feedItem).getChildId() == childId)
				toBeRemoved.add(feedItem);
		}

		mDataset.removeAll(toBeRemoved);
		notifyDataSetChanged();
	}

	/**
	 * Returns a new list with every meta and check-in item filtered out wherever it sits, not just
	 * the first element. Stickies and notifications are kept, and changing the returned list does
	 * not affect the adapter.
	 */
	public List<FeedItem> getAllButFirstElement() {
		List<FeedItem> allButFirst = new ArrayList<>();

		for (FeedItem feedItem : mDataset) {
			if ( !(feedItem instanceof MetaFeedItem) && !(feedItem instanceof CheckInFeedItem) ) { // to reach the current feedItems
				allButFirst.add(feedItem);
			}
		}
		return allButFirst;
	}
}
