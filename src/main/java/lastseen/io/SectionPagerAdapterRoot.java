/*
 * Feeds a ViewPager2 with a fixed array of Fragment instances, one page per element, in the order
 * passed in. createFragment returns the stored instance at that position rather than building a
 * new one.
 */
package lastseen.io;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;

public class SectionPagerAdapterRoot extends FragmentStateAdapter {

    private Fragment[] fragments;

    /**
     * This constructor leaves fragments null, so createFragment and getItemCount need the varargs
     * constructor to have been used.
     */
    public SectionPagerAdapterRoot(@NonNull FragmentManager fragmentManager, @NonNull Lifecycle lifecycle) {
        super(fragmentManager, lifecycle);
    }

    public SectionPagerAdapterRoot(@NonNull FragmentManager fragmentManager, @NonNull Lifecycle lifecycle, Fragment... fragments) {
        super(fragmentManager, lifecycle);
        this.fragments = fragments;
    }

    @Override
    public Fragment createFragment(int position) {
        return fragments[position];
    }

    @Override
    public int getItemCount() {
        return fragments.length;
    }
}
