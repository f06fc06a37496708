/*
 * Shows a list of OfferItem records as RecyclerView rows. Each row has an icon loaded by Glide
 * from the picture URL, the name as its title and the adcopy as its subtitle, and tapping a row
 * opens the offer's link in Chrome. The adapter reads straight from the list it is given, so
 * changes the owner makes to that list appear only after the owner calls a notify method.
 */
package lastseen.io;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.List;

public class OfferWallAdapter extends RecyclerView.Adapter<OfferWallAdapter.OfferViewHolder> {

    /**
     * Shared by reference with the owner. onBindViewHolder and getItemCount read it live, with no
     * copy.
     */
    private List<OfferItem> offerItemList;
    private Context context;


    /**
     * The VIEW intent is pinned to the Chrome package, so it resolves only to that browser and
     * shows no app chooser.
     */
    private void openLinkInChrome(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.setPackage("com.android.chrome");
        context.startActivity(intent);
    }

    public OfferWallAdapter(Context context, List<OfferItem> offerItemList) {
        this.context = context;
        this.offerItemList = offerItemList;
    }

    /**
     * Swaps the reference only. The caller must call notifyDataSetChanged afterwards for the
     * RecyclerView to redraw from the new list.
     */
    public void setOfferItemList(List<OfferItem> offerItemList) {
        this.offerItemList = offerItemList;
    }

    @NonNull
    @Override
    public OfferViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.offerwall_item, parent, false);
        return new OfferViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull OfferViewHolder holder, int position) {
        OfferItem offerItem = offerItemList.get(position);
        // Glide loads asynchronously and ties the request to the context's lifecycle. Binding a
        // recycled holder again replaces the earlier load on the same ImageView.
        Glide.with(context).load(offerItem.getPicture()).into(holder.iconImageView);
        holder.titleTextView.setText(offerItem.getName());
        holder.subtitleTextView.setText(offerItem.getAdcopy());
        // The lambda captures this position's offerItem, so each rebind installs a new listener
        // that points at the current row's link.
        holder.itemView.setOnClickListener(v -> {
            openLinkInChrome(context, offerItem.getLink());
        });
    }

    @Override
    public int getItemCount() {
        return offerItemList.size();
    }

    /**
     * Looks up the row's child views once per inflated layout, so binding does not repeat the
     * findViewById lookups.
     */
    static class OfferViewHolder extends RecyclerView.ViewHolder {
        ImageView iconImageView;
        TextView titleTextView;
        TextView subtitleTextView;
        AppCompatImageView payoutTextView;

        OfferViewHolder(View itemView) {
            super(itemView);
            iconImageView = itemView.findViewById(R.id.image_icon);
            titleTextView = itemView.findViewById(R.id.text_title);
            subtitleTextView = itemView.findViewById(R.id.text_subtitle);
            payoutTextView = itemView.findViewById(R.id.text_payout);
        }
    }
}
