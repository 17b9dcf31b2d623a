package app.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragments and titles are parallel lists: index i of one belongs with index i of the other, so
 * every add or remove must change both.
 */
public class RemovableTabPagerAdapter extends FragmentPagerAdapter {
    private final List<Fragment> fragments = new ArrayList();
    private final List<String> titles = new ArrayList();

    public RemovableTabPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager, 1);
    }

    @Override
    public int getCount() {
        return this.fragments.size();
    }

    // -2 marks every page as changed so pages are rebuilt after add/remove
    @Override
    public int getItemPosition(Object item) {
        return -2;
    }

    @Override
    public long getItemId(int position) {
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

    /**
     * Both lists are searched by equality, not by index. With duplicate titles, the first equal
     * title is the one removed.
     */
    public void removeFragment(Fragment fragment, String title, int position) {
        this.titles.remove(title);
        this.fragments.remove(fragment);
        notifyDataSetChanged();
    }
}
