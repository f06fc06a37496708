/*
 * Keeps a reference to the caller's list, not a copy, and reads it whenever a row is bound. Any
 * change to the list must therefore be followed by a notify call, or the rows and getItemCount
 * fall out of step with the list.
 */
package lastseen.io;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * The numbers this device tracks; a tap hands the row's number to onClick.
 */
public class NumbersAdapter extends RecyclerView.Adapter<NumbersAdapter.ViewHolder> {

    public interface OnNumberClick {
        void onNumberClick(String number);
    }

    private List<String> numbers;
    private final OnNumberClick onClick;

    public NumbersAdapter(List<String> numbers, OnNumberClick onClick) {
        this.numbers = numbers;
        this.onClick = onClick;
    }

    /**
     * Only swaps the reference; the caller calls notifyDataSetChanged.
     */
    public void setData(List<String> numbers) {
        this.numbers = numbers;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself. The parent is still
        // passed so the row gets its layout params.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_number, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        String number = numbers.get(position);
        holder.number_text.setText(number);
        // The listener holds the number read at bind time. When a holder is rebound to another
        // position, it gets a new listener with that row's number.
        holder.itemView.setOnClickListener(v -> onClick.onNumberClick(number));
    }

    @Override
    public int getItemCount() {
        // setData must not be given null, because the count is read from the list here.
        return numbers.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView number_text;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            number_text = itemView.findViewById(R.id.number_text);
        }
    }
}
