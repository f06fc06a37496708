/*
 * Shows the report entries for one user number, passed in the intent extra user_number. onCreate
 * sets up the toolbar and an empty ReportAdapter, then asks DataHelper.getReports to load the data
 * and reply through handler. The handler reads msg.what: 0 carries a List<ReportModel> to display,
 * 1 shows the empty state and 2 shows the failure state. The retry button sets LOADING and repeats
 * the same getReports call with the same handler.
 */
package lastseen.io;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;

import java.util.ArrayList;
import java.util.List;

import lastseen.io.Utils.DataHelper;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class ReportActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Created during field initialisation on the main thread, so it uses the main looper. Messages
     * from DataHelper are therefore handled on the UI thread.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            if (msg.what == 0) {
                // The cast is unchecked: for what 0, the sender must put a List<ReportModel> in
                // obj.
                List<ReportModel> models = (List<ReportModel>) msg.obj;
                // setData swaps the adapter's list reference, then notifyDataSetChanged redraws
                // every row from that list.
                adapter.setData(models);
                adapter.notifyDataSetChanged();
                // A successful reply with zero reports shows the same empty state as what 1.
                if (models.isEmpty()) {
                    Visibility(List_Status.EMPTY);
                } else {
                    Visibility(List_Status.LOADED);
                }
                return true;
            }
            if (msg.what == 1) {
                Visibility(List_Status.EMPTY);
                return true;
            }
            if (msg.what == 2) {
                Visibility(List_Status.FAILED);
            }
            // Every message is marked handled, including unknown what values, which leave the
            // views as they are.
            return true;
        }
    });
    ReportAdapter adapter;
    TextView empty_view;
    MaterialToolbar materialToolbar;
    RecyclerView recyclerView;
    LinearLayout failed_to_load;
    MaterialButton re_try_btn;
    MaterialProgressBar loading_data;
    TextView text_view_toolbar;
    /**
     * Stays empty until a non-null extra has been read.
     */
    String user_number = "";
    DataHelper dataHelper;

    private void initUI() {
        empty_view = findViewById(R.id.empty_reports);
        materialToolbar = findViewById(R.id.materialToolbar);
        recyclerView = findViewById(R.id.recyclerView);
        failed_to_load = findViewById(R.id.failed_to_load);
        loading_data = findViewById(R.id.loading_data);
        text_view_toolbar = findViewById(R.id.text_view_toolbar);

        findViewById(R.id.re_try_btn).setOnClickListener(this);
        setSupportActionBar(materialToolbar);
        ActionBar appBar = getSupportActionBar();
        if (appBar != null) {
            appBar.setDisplayHomeAsUpEnabled(true);
            // The back icon is tinted white with SRC_ATOP, which keeps its shape and replaces its
            // colour.
            Drawable upArrowDrawable = ContextCompat.getDrawable(this, R.drawable.tm_back_icon1);
            upArrowDrawable.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP);
            appBar.setHomeAsUpIndicator(upArrowDrawable);
        }
    }

    private void initAdapter() {
        adapter = new ReportAdapter(new ArrayList<>());
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle the back button from the menu click
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);
        dataHelper = new DataHelper();
        initUI();
        initAdapter();
        // Both checks are needed, because hasExtra is also true when the extra was stored as null.
        if (getIntent().hasExtra("user_number") && getIntent().getStringExtra("user_number") != null) {
            user_number = getIntent().getStringExtra("user_number");
            text_view_toolbar.setText(user_number + " reports");
        } else {
            Toast.makeText(this, getString(R.string.error_message), Toast.LENGTH_SHORT).show();
            finish();
        }
        // The first load does not call Visibility(LOADING), so the views keep their layout-defined
        // state until the handler replies.
        dataHelper.getReports(user_number, handler);
    }

    /**
     * Each branch sets all four views, so the outcome never depends on the previous state. A null
     * status matches no branch and leaves the views unchanged.
     */
    public void Visibility(List_Status status) {
        if (status == List_Status.EMPTY) {
            // set empty_view to visible
            empty_view.setVisibility(View.VISIBLE);
            // set others to gone
            failed_to_load.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            loading_data.setVisibility(View.GONE);
        } else if (status == List_Status.LOADED) {
            // set loaded to visible
            empty_view.setVisibility(View.GONE);
            failed_to_load.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            loading_data.setVisibility(View.GONE);
        } else if (status == List_Status.FAILED) {
            // set failed to visible
            empty_view.setVisibility(View.GONE);
            failed_to_load.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            loading_data.setVisibility(View.GONE);
        } else if (status == List_Status.LOADING) {
            // set loading to visible
            empty_view.setVisibility(View.GONE);
            failed_to_load.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            loading_data.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {

        // Retry shows the spinner first, then reloads. The reply reaches the same handler as the
        // first load and replaces the spinner.
        if (v.getId() == R.id.re_try_btn) {
            Visibility(List_Status.LOADING);
            dataHelper.getReports(user_number, handler);
        }

    }

    /**
     * Visibility maps each state to one view: LOADED shows the list, EMPTY the empty text, FAILED
     * the retry layout and LOADING the progress bar.
     */
    public enum List_Status {
        LOADED, EMPTY, FAILED, LOADING
    }
}
