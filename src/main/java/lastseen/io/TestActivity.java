/*
 * Displays the activity_test layout and adds no behaviour beyond the standard AppCompat lifecycle.
 */
package lastseen.io;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class TestActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
    }
}
