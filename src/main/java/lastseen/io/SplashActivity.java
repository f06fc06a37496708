/*
 * Shows a splash screen for one second, then opens MainActivity and finishes itself. Before the
 * layout is set, it makes the status bar transparent with content drawn beneath it, using window
 * flags chosen by API level. It also sets the navigation bar to the main background colour. setUI
 * and setNavBarColorBg are static and take the activity as an argument.
 */
package lastseen.io;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.blankj.utilcode.util.ColorUtils;

public class SplashActivity extends AppCompatActivity {
    // Variables
    Handler HANDLER = new Handler(Looper.getMainLooper());

    public static void setUI(Activity activity) {
        // set status bar
        int currentVersion = Build.VERSION.SDK_INT;
        // From Lollipop the window draws its own bar backgrounds, so the translucent flags are
        // cleared and the status bar colour is set to transparent. The layout flags let content
        // extend beneath the bar.
        if (currentVersion >= Build.VERSION_CODES.LOLLIPOP) {
            // use Transparent StatusBar
            View decorView = activity.getWindow().getDecorView();
            activity.getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                            | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
        } else if (currentVersion >= Build.VERSION_CODES.KITKAT) {
            // use Transparent StatusBar
            WindowManager.LayoutParams localLayoutParams = activity.getWindow().getAttributes();
            // On KitKat only the translucent status flag is available. It is ORed into the
            // existing flags so the flags already set stay in place.
            localLayoutParams.flags = (WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | localLayoutParams.flags);
        }
        // On M and above the same layout flags are applied again, after the Lollipop branch has
        // already set them.
        if (currentVersion >= Build.VERSION_CODES.M) {
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }

    public static void setNavBarColorBg(Activity activity, int color) {
        // the color argument is ignored; the main background color is always used
        activity.getWindow().setNavigationBarColor(ColorUtils.getColor(R.color.main_background));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setUI(this);
        setNavBarColorBg(this, -27360);
        setContentView(R.layout.activity_splash);
        // delay

        HANDLER.postDelayed(() -> {

            // The splash is finished, so back from MainActivity leaves the app.
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }, 1000);
    }
}
