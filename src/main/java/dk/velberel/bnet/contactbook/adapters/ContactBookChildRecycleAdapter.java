/*
 * Lists contact book children in a RecyclerView, one row per ContactBookChildItem, showing profile
 * picture, name, last message teaser, date and an unread marker. Rows are inflated from
 * contactbook_child_list_item into ChildItem holders. onBindViewHolder fills them, and
 * ChildItem.bind passes a click with the bound item to the listener given at construction.
 * updateAdapter swaps in a new list and redraws every row.
 */
package dk.velberel.bnet.contactbook.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import dk.velberel.bnet.R;
import dk.velberel.bnet.api.VolleySingleton;
import dk.velberel.bnet.api.image.RoundedNetworkImageView;
import dk.velberel.bnet.contactbook.models.ContactBookChildItem;
import dk.velberel.bnet.utils.DateTimeUtils;

import java.util.List;

/**
 * UI representation of the list of children presented in the contactbook
 */
public class ContactBookChildRecycleAdapter extends RecyclerView.Adapter<ContactBookChildRecycleAdapter.ChildItem> {

	public List<ContactBookChildItem> items;
	public Context context;
	/**
	 * The listener is called with no null check, so it must be non-null by the time a row is
	 * clicked.
	 */
	public final OnItemClickListener listener;

	public ContactBookChildRecycleAdapter(List<ContactBookChildItem> items, Context context, OnItemClickListener listener) {
		this.items = items;
		this.context = context;
		this.listener = listener;
	}

	public class ChildItem extends RecyclerView.ViewHolder {

		public TextView childName;
		public TextView messageTeaser;
		public TextView messageDate;
		public ImageView unreadMessageIcon;
		public RoundedNetworkImageView profilePicture;
		public TextView badgeIcon;

		public ChildItem(View itemView) {
			super(itemView);
			childName = (TextView) itemView.findViewById(R.id.contactbook_child_name);
			messageTeaser = (TextView) itemView.findViewById(R.id.contactbook_message_teaser);
			messageDate = (TextView) itemView.findViewById(R.id.contactbook_message_date);
			unreadMessageIcon = (ImageView) itemView.findViewById(R.id.ic_contactbook_unread_message);
			profilePicture = (RoundedNetworkImageView) itemView.findViewById(R.id.contact_book_profile_picture);
			badgeIcon = (TextView) itemView.findViewById(R.id.contact_book_notification_badge);
		}

		/**
		 * The click listener is replaced on each bind, so a reused holder reports the item it now
		 * shows.
		 */
		public void bind(final ContactBookChildItem item, final OnItemClickListener listener) {
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onItemClick(item);
				}
			});
		}
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	public void updateAdapter(List<ContactBookChildItem> list) {
		// The new list replaces the old reference rather than being copied into it.
		items = list;
		notifyDataSetChanged();
	}

	@Override
	public void onBindViewHolder(ChildItem holder, int position) {
		holder.bind(items.get(position), listener);

		ContactBookChildItem contactBookChild = items.get(position);
		// The image loads through the shared Volley image loader.
		holder.profilePicture.setImageUrl(contactBookChild.getPortraitUrl(), VolleySingleton.getInstance().getImageLoader());

		if (contactBookChild.getName() != null && contactBookChild.getName().length() > 0) {
			// The initials are the first character of the name, and a null or empty name leaves
			// the initials as they were.
			holder.profilePicture.setInitials(contactBookChild.getName().substring(0, 1));
		}

		holder.childName.setText(contactBookChild.getName());

		// The teaser is reset to normal style first, because an earlier bind of this holder may
		// have left it bold italic.
		holder.messageTeaser.setTypeface(holder.messageTeaser.getTypeface(), Typeface.NORMAL);

		if (contactBookChild.getLastMessageDate() != null) {
			holder.messageDate.setVisibility(View.VISIBLE);
			holder.messageDate.setText(DateTimeUtils.getDateAsString("MMM dd", contactBookChild.getLastMessageDate()));
		}

		// There are three cases: no message shows the no-messages text and hides the date, an
		// empty message shows the attachments string in bold italic, and any other message is
		// shown as it is.
		if (contactBookChild.getLastMessage() == null) {
			holder.messageTeaser.setText(context.getResources().getText(R.string.contact_book_no_messages));
			holder.messageDate.setVisibility(View.GONE);
		} else if (contactBookChild.getLastMessage().isEmpty()) {
			holder.messageTeaser.setText(context.getResources().getText(R.string.Vedhæftninger));
			holder.messageTeaser.setTypeface(holder.messageTeaser.getTypeface(), Typeface.BOLD_ITALIC);
		} else {
			holder.messageTeaser.setText(contactBookChild.getLastMessage());
		}

		if (contactBookChild.getHasUnreadMessage()) {
			holder.unreadMessageIcon.setVisibility(View.VISIBLE);
		} else {
			holder.unreadMessageIcon.setVisibility(View.GONE);
		}

		// The item is stored as the row's tag, so code holding only the view can get the item
		// back.
		holder.itemView.setTag(contactBookChild);
	}

	@Override
	public ChildItem onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.contactbook_child_list_item, parent, false);

		return new ChildItem(view);
	}

	@Override
	public int getItemViewType(int position) {
		// Each position is its own view type, so a holder is only reused for the same position.
		return position;
	}

	public interface OnItemClickListener {
		void onItemClick(ContactBookChildItem item);
	}

}
