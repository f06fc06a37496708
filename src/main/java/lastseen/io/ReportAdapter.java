/*
 * Lists ReportModel entries in a RecyclerView, one item_report row per entry. Each row shows the
 * offline time, the online time and the time spent, all formatted by AppUtils from the report's
 * two timestamps. The adapter keeps the list reference it is given, and setData replaces that
 * reference without notifying, so the caller must trigger the redraw.
 */
package lastseen.io;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import lastseen.io.RetrofitUtils.AppUtils;

public class ReportAdapter extends RecyclerView.Adapter<ReportAdapter.ReportViewHolder> {

    /**
     * Read live by getItemCount and onBindViewHolder. The adapter never copies or changes it.
     */
    private List<ReportModel> mReports;

    // Constructor
    public ReportAdapter(List<ReportModel> reports) {
        mReports = reports;
    }

    @NonNull
    @Override
    public ReportViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_report, parent, false);
        return new ReportViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ReportViewHolder holder, int position) {
        ReportModel report = mReports.get(position);
        holder.bind(report);
    }

    @Override
    public int getItemCount() {
        return mReports.size();
    }

    /**
     * Swaps the reference only. The caller must call a notify method afterwards.
     */
    public void setData(List<ReportModel> reports) {
        mReports = reports;
    }

    // ViewHolder class
    static class ReportViewHolder extends RecyclerView.ViewHolder {
        private TextView offline_view;
        private TextView online_view;
        private TextView spent_view;


        public ReportViewHolder(@NonNull View itemView) {
            super(itemView);
            offline_view = itemView.findViewById(R.id.offline_time);
            online_view = itemView.findViewById(R.id.online_time);
            spent_view = itemView.findViewById(R.id.spent_time);
        }

        public void bind(ReportModel report) {
            // Bind report data to views
            offline_view.setText(AppUtils.INSTANT().stamp2String(report.getOfflineStamp()));
            online_view.setText(AppUtils.INSTANT().stamp2String(report.getOnlineStamp()));
            // getSpent takes the online stamp first and the offline stamp second, and AppUtils
            // formats the duration.
            spent_view.setText(AppUtils.INSTANT().getSpent(report.getOnlineStamp(), report.getOfflineStamp()));
        }
    }
}
