/*
 * Shows each Lang as its native name beside a flag image decoded from the app's assets. The caller
 * sets selectedIndex directly and must notify the adapter itself for the highlight to move. Row
 * taps go to the OnItemClickListener with the holder's current position, and taps before a
 * listener is set are ignored.
 */
package lastseen.io.language;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import lastseen.io.R;

/**
 * Rows of flag and native name; the row at selectedIndex is highlighted.
 */
public class LanguageAdapter extends RecyclerView.Adapter<LanguageAdapter.ViewHolder> {
    /**
     * It starts at 0, so the first row is highlighted until the caller changes it. A value outside
     * the list highlights no row.
     */
    public int selectedIndex;
    private final Context context;
    private final List<Lang> languages;
    private OnItemClickListener onItemClickListener;

    public LanguageAdapter(Context context, List<Lang> languages) {
        this.context = context;
        this.languages = languages;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_language, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Lang lang = languages.get(position);
        holder.txtName.setText(lang.getNativeName());
        // The flag is read from its asset and decoded on every bind, on the main thread. If the
        // asset cannot be opened, the image is cleared so a reused row does not keep another
        // language's flag.
        try (InputStream in = context.getAssets().open(lang.getFlag())) {
            holder.imgFlag.setImageBitmap(BitmapFactory.decodeStream(in));
        } catch (IOException e) {
            holder.imgFlag.setImageDrawable(null);
        }
        holder.mainLayout.setBackgroundResource(position == selectedIndex ? R.color.language_selected : R.color.language_unselected);
        holder.mainLayout.setOnClickListener(v -> {
            if (onItemClickListener != null)
                onItemClickListener.onRecItemClick(v, holder.getAdapterPosition());
        });
    }

    @Override
    public int getItemCount() {
        return languages.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final View mainLayout;
        final ImageView imgFlag;
        final TextView txtName;

        ViewHolder(View itemView) {
            super(itemView);
            mainLayout = itemView.findViewById(R.id.mainLayout);
            imgFlag = itemView.findViewById(R.id.imgFlag);
            txtName = itemView.findViewById(R.id.txtName);
        }
    }
}
