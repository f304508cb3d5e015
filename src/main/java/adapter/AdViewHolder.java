/*
 * Wraps an ad container as a RecyclerView view holder. It looks up the ad's title, description,
 * icon, media and call-to-action views by id, so the code that shows the ad can fill them.
 */
package adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.caldeto.dialer.R;

/**
 * The views of a banner or native ad placed in a container (ad_banner or ad_max_native_style2).
 */
public class AdViewHolder extends RecyclerView.ViewHolder {

    public TextView titleView;
    public TextView bodyView;
    /** Sits in a RelativeLayout. */
    public View iconView;
    public ViewGroup mediaView;
    public View callToActionView;

    /**
     * The container itself becomes itemView; any id missing from its layout leaves that field
     * null.
     */
    public AdViewHolder(ViewGroup container) {
        super(container);
        titleView = container.findViewById(R.id.title);
        bodyView = container.findViewById(R.id.description);
        iconView = container.findViewById(R.id.ad_icon);
        mediaView = container.findViewById(R.id.image);
        callToActionView = container.findViewById(R.id.call_button);
    }
}
