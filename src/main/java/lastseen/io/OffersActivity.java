/*
 * Shows an offer wall. onCreate wires the views and an OfferWallAdapter over dataList, then runs
 * LoadOffers on a single-thread executor. LoadOffers asks RequestUtils for the user's offers, and
 * the callback parses the JSON array into OfferItem objects with Gson on the thread that delivers
 * it. The list swap, the adapter notification and the visibility changes are posted to the main
 * thread through mainHandler. On failure, or when the list is empty, emptyView hides the spinner
 * and the list and shows the empty layout.
 */
package lastseen.io;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class OffersActivity extends AppCompatActivity {

    // Debug
    private static final String TAG = "OffersActivityLogs";
    // Handler
    Handler HANDLER = new Handler();
    ConstraintLayout empty_view;
    ImageView imageView5;
    ProgressBar loading_view;
    // UI
    RecyclerView offers_list;
    private RecyclerView.LayoutManager layoutManager;
    private RecyclerView.Adapter adapter;
    /**
     * The adapter holds this same list. It is cleared and refilled in place, never replaced, so
     * the adapter keeps seeing the current data.
     */
    private List<OfferItem> dataList = new ArrayList<>();
    /**
     * A single worker runs LoadOffers. shutdown in onDestroy stops new tasks, but the request
     * RequestUtils has already enqueued on OkHttp still delivers its callback.
     */
    ExecutorService executorService = Executors.newSingleThreadExecutor();
    /**
     * Bound to the main looper, so Runnables posted from any background thread may touch views.
     */
    Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offers);
        findViews();
        initAdapter();
        // Runs after initAdapter, so the adapter and the views exist before any result is posted
        // back.
        executorService.execute(new LoadOffers(mainHandler));
    }

    @Override
    protected void onDestroy() {
        executorService.shutdown();
        super.onDestroy();
    }

    private void initAdapter() {
        adapter = new OfferWallAdapter(this, dataList);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        // Tells RecyclerView that item changes never resize the list view itself, so it can skip
        // layout passes for the container.
        offers_list.setHasFixedSize(true);
        offers_list.setLayoutManager(layoutManager);
        offers_list.setAdapter(adapter);
    }

    private void findViews() {
        loading_view = findViewById(R.id.progressBar4);
        offers_list = findViewById(R.id.offers_list);
        empty_view = findViewById(R.id.empty_view);
        // Starting state: the list is visible and the empty view is hidden. The progress bar's
        // starting visibility comes from the layout.
        empty_view.setVisibility(View.GONE);
        offers_list.setVisibility(View.VISIBLE);
        imageView5 = findViewById(R.id.imageView5);
        imageView5.setOnClickListener(v -> {
            finish();
        });
    }

    /**
     * Shared by the failure path and the empty-result path. It sets all three views so that only
     * the empty layout remains.
     */
    private void emptyView() {
        loading_view.setVisibility(View.GONE);
        empty_view.setVisibility(View.VISIBLE);
        offers_list.setVisibility(View.GONE);
    }

    // Runnable for loading offers
    public class LoadOffers implements Runnable {
        private Handler mainHandler;

        public LoadOffers(Handler mainHandler) {
            this.mainHandler = mainHandler;
        }

        @Override
        public void run() {
            // getOfferData returns as soon as it has enqueued the request, so run ends quickly and
            // the callbacks arrive later on OkHttp's thread.
            RequestUtils.getOfferData(AppUtils.getUserID(), new OfferFeedCallBack() {
                @Override
                public void success(Object jsonArray) {
                    // Parse JSON response and update UI
                    Gson gson = new Gson();
                    // The anonymous TypeToken subclass keeps the generic type ArrayList<OfferItem>
                    // at runtime, so Gson builds OfferItem objects rather than maps.
                    Type listType = new TypeToken<ArrayList<OfferItem>>() {
                    }.getType();
                    // RequestUtils passes an org.json JSONArray here. Its toString gives back JSON
                    // text that Gson parses again.
                    List<OfferItem> offerItemList = gson.fromJson(jsonArray.toString(), listType);
                    // The count goes to analytics, so a load of 12 offers is tracked as 12 with
                    // the label success.
                    int task_size = offerItemList.size();
                    mainHandler.post(() -> {
                        // Update UI with data; the adapter's list changes on the main thread only.
                        dataList.clear();
                        dataList.addAll(offerItemList);
                        // An empty result shows the empty view.
                        if (!offerItemList.isEmpty()) {
                            adapter.notifyDataSetChanged();
                            loading_view.setVisibility(View.GONE);
                        } else {
                            emptyView();
                        }
                    });
                    AppAnalytics.INSTANT(App.getContext()).trackEasyTaskListSize(task_size, "success");
                }

                @Override
                public void failed(String message) {
                    LUtils.INSTANT().d(TAG, "failed :" + message);
                    // -1 marks a failed load in the same size metric that the success path fills
                    // with the real count, and the error message is used as the label.
                    AppAnalytics.INSTANT(OffersActivity.this).trackEasyTaskListSize(-1, message);
                    mainHandler.post(() -> {
                        // Show empty View
                        emptyView();
                    });
                }
            });
        }
    }
}
