/*
 * Callback reporting which item view was tapped and its adapter position.
 */
package lastseen.io.language;

import android.view.View;

public interface OnItemClickListener {
    void onRecItemClick(View view, int position);
}
