/*
 * Holds the views of one user row, its display name text and a rounded network profile picture,
 * found once when the holder is created, plus a click listener field for the code that binds the
 * row.
 */
package dk.velberel.bnet.fragments.settings.Adapters;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import dk.velberel.bnet.R;
import dk.velberel.bnet.api.image.RoundedNetworkImageView;
import dk.velberel.bnet.fragments.settings.listeners.OnUserItemClickListener;

public class RollItemHolder extends RecyclerView.ViewHolder {

    /**
     * Not set by the constructor; it stays null until a caller assigns it.
     */
    public OnUserItemClickListener mUserItemClickListener;
    public RoundedNetworkImageView profilePicture;
    public TextView username;
    public View mainView;

    public RollItemHolder(@NonNull View itemView) {
        super(itemView);
        mainView = itemView;
        username = itemView.findViewById(R.id.textview_user_selection_display_name);
        profilePicture = itemView.findViewById(R.id.imageview_user_selection_profile_picture);
    }

    public View getMainView() {
        return mainView;
    }

    public RoundedNetworkImageView getProfilePicture() {
        return profilePicture;
    }

    public TextView getUsername() {
        return username;
    }

    public OnUserItemClickListener getmUserItemClickListener() {
        return mUserItemClickListener;
    }
}
