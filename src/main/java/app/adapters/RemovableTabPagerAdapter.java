/*
 * Pager whose pages can be added and removed while it is shown. Fragments and titles are kept in
 * parallel lists, and notifyDataSetChanged is called after each change. Only the visible page is
 * resumed.
 */
package app.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class RemovableTabPagerAdapter extends FragmentPagerAdapter {
    private final List<Fragment> fragments = new ArrayList();
    private final List<String> titles = new ArrayList();

    public RemovableTabPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    @Override
    public int getCount() {
        return this.fragments.size();
    }

    // POSITION_NONE marks every page as changed so pages are rebuilt after add/remove
    @Override
    public int getItemPosition(Object item) {
        return POSITION_NONE;
    }

    @Override
    public long getItemId(int position) {
        // The id comes from the fragment itself, so a different fragment at the same index gets a
        // new id. The pager then creates that fragment instead of reattaching the old one found by
        // index.
        return this.fragments.get(position).hashCode();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return this.titles.get(position);
    }

    @Override
    public Fragment getItem(int position) {
        return this.fragments.get(position);
    }

    public void addFragment(Fragment fragment, String title) {
        this.fragments.add(fragment);
        this.titles.add(title);
        notifyDataSetChanged();
    }

    public void removeFragment(Fragment fragment, String title, int position) {
        // Both lists remove by value rather than by index, so the title and fragment passed must
        // match the ones added together.
        this.titles.remove(title);
        this.fragments.remove(fragment);
        notifyDataSetChanged();
    }
}
