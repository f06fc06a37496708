/*
 * Screen for adding a phone number. The add button checks that the field is non-empty and the
 * device is online, then an AsyncTask sends the number with the device ID, the stored token and
 * the time zone through BaseAPIModel.AddNumber. The HTTP callback turns the response code into a
 * toast. On success or on any error it also emits SHOW_ACTION on AdRxBus and closes the activity,
 * while a duplicate number only shows a toast.
 */
package lastseen.io;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.blankj.utilcode.util.DeviceUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.tencent.mmkv.MMKV;

import java.net.HttpURLConnection;
import java.util.Objects;

import lastseen.io.RetrofitUtils.BaseAPIModel;
import lastseen.io.RetrofitUtils.HttpUtils;
import lastseen.io.Utils.DataHelper;

import org.json.JSONObject;

public class AddActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = "AddActivityLogs";
    TextInputEditText number_phone;
    MaterialButton add_btn;
    NumbersAdapter adapter;
    DataHelper dataHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_activity);
        add_btn = findViewById(R.id.add_btn);
        number_phone = findViewById(R.id.number_phone);
        add_btn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.add_btn) {
            addNumber();
        }
    }

    private void addNumber() {
        // Only an exactly empty string is rejected; input made only of whitespace is sent as
        // typed.
        if (Objects.requireNonNull(number_phone.getText()).toString().equals("")) {
            Toast.makeText(this, "Empty", Toast.LENGTH_SHORT).show();
        } else {
            // Connectivity is checked here and again in doInBackground, so a connection lost
            // between the two checks ends in hideLoading(false).
            if (com.blankj.utilcode.util.NetworkUtils.isConnected())
                new AddUser().execute(number_phone.getText().toString());
            else
                Toast.makeText(this, getString(R.string.offline), Toast.LENGTH_SHORT).show();
        }
    }

    public class AddUser extends AsyncTask<String, Void, String> {

        /**
         * Created with the activity as its context when the task is constructed. showLoading shows
         * it, and hideLoading or the duplicate branch dismisses it.
         */
        private ProgressDialog progressDialog = new ProgressDialog(AddActivity.this);


        @Override
        protected String doInBackground(String... params) {
            // Only the first parameter is read, matching the single string passed to execute.
            final String phone = params[0];
            try {
                if (com.blankj.utilcode.util.NetworkUtils.isConnected()) {
                    // The callback methods touch no views directly and route all UI work through
                    // runOnUiThread. When no token is stored, decodeString falls back to the
                    // literal "null", so requireNonNull does not fail on a missing key.
                    BaseAPIModel.AddNumber(new HttpUtils.HttpCallback() {


                        @Override
                        public void onSending() {
                            Log.d(TAG, "Sending");
                            showLoading();
                        }

                        @Override
                        public int getResult(String result, int responseCode) {
                            Log.d(TAG, result);
                            Log.d(TAG, "code :: " + responseCode);
                            try {
                                // Parsed only to make sure the response is valid JSON
                                JSONObject json = new JSONObject(result);

                                // A body that is not JSON throws before the code is checked, so
                                // even a 200 response with an invalid body goes to
                                // hideLoading(false) and shows the error toast.
                                if (responseCode == 200) {
                                    Log.d(TAG, "SUCCESSFUL");
                                    hideLoading(true);
                                } else if (responseCode == HttpURLConnection.HTTP_NOT_ACCEPTABLE){
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(AddActivity.this, getString(R.string.number_is_duplicated), Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                    progressDialog.dismiss();
                                } else {

                                    hideLoading(false);
                                }
                            } catch (Exception e) {

                                hideLoading(false);
                            }
                            return 0;
                        }

                        @Override
                        public void onError(String error) {
                            Log.d(TAG, error);
                            hideLoading(false);
                        }
                    }, DeviceUtils.getUniqueDeviceId(),
                            Objects.requireNonNull(MMKV.defaultMMKV().decodeString("token", "null")),
                            phone,
                            lastseen.io.RetrofitUtils.AppUtils.INSTANT().getTimeZone());
                } else {
                    // Offline at this point, this path ends with the same error toast and finish
                    // as a failed request.
                    hideLoading(false);
                }

            } catch (Exception e) {
                e.printStackTrace();

                hideLoading(false);
            }
            // The result is always null; outcomes are reported through the HTTP callback instead.
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        /**
         * Posted to the UI thread because the dialog must be shown from there.
         */
        private void showLoading() {
            AddActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressDialog.setTitle("Loading");
                    progressDialog.setMessage("Please wait...");
                    progressDialog.show();
                }
            });

        }

        /**
         * When status is true the field is cleared and a success toast shown; when false the error
         * toast is shown. Both outcomes then emit SHOW_ACTION and finish the activity. The dismiss
         * at the end runs at once on the calling thread, while the posted block runs later on the
         * UI thread.
         */
        private void hideLoading(boolean status) {
            AddActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    if (status) {
                        number_phone.setText("");
                        Toast.makeText(AddActivity.this, getString(R.string.added_successfully), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(AddActivity.this, getString(R.string.error_message), Toast.LENGTH_SHORT).show();
                    }
                    AdRxBus.sendEvent(AdRxBus.AD_STATUS.SHOW_ACTION);
                    AddActivity.this.finish();
                }
            });

            progressDialog.dismiss();
        }
    }
}
