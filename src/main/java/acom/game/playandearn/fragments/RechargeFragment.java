/*
 * Shows three tabs above a ViewPager whose pages come from RechargePagerAdapter, sized by the tab
 * count. Selection is synced both ways: picking a tab moves the pager, and swiping the pager
 * selects the tab through TabLayoutOnPageChangeListener.
 */
package acom.game.playandearn.fragments;

import acom.game.playandearn.R;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import unnamed.RechargePagerAdapter;

public class RechargeFragment extends Fragment implements TabLayout.OnTabSelectedListener {

    private String tag = RechargeFragment.class.getSimpleName()+":";
    private Context context;

    private ViewPager viewPager;
    private TabLayout tabLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_recharge, container, false);
        context = getContext();

        tabLayout = (TabLayout) v.findViewById(R.id.tabLayout);
        // The order in which tabs are added fixes their positions 0, 1 and 2, which the pager uses
        // as page indexes.
        tabLayout.addTab(tabLayout.newTab().setText("WithDraw"));
        tabLayout.addTab(tabLayout.newTab().setText("Bank Transfer"));
        tabLayout.addTab(tabLayout.newTab().setText("WithDraw History"));
        tabLayout.setTabGravity(tabLayout.GRAVITY_FILL);

        viewPager = (ViewPager) v.findViewById(R.id.pager);

        // The child fragment manager nests the pages inside this fragment; the count passed in is
        // 3, taken from the tabs above.
        RechargePagerAdapter adapter = new RechargePagerAdapter(getChildFragmentManager(), tabLayout.getTabCount());
        viewPager.setAdapter(adapter);

        tabLayout.setOnTabSelectedListener(this);

        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        return v;
    }


    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Tab position equals page index, so the tab and the page match directly.
        viewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
