/*
 * Pager adapter for the recharge tabs: it builds a new page fragment for each position and reports
 * the tab count the caller gives.
 */
package unnamed;

import acom.game.playandearn.fragments.BalanceReportFragment;
import acom.game.playandearn.fragments.BankTransferFragment;
import acom.game.playandearn.fragments.WithdrawFragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

/**
 * The recharge pages in tab order: WithDraw, Bank Transfer, WithDraw History.
 */
public class RechargePagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Supplied by the caller and returned as the page count; it should match the tabs shown.
     */
    private final int tabCount;

    public RechargePagerAdapter(FragmentManager fragmentManager, int tabCount) {
        super(fragmentManager);
        this.tabCount = tabCount;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                // A new instance each call; FragmentStatePagerAdapter may destroy pages far off
                // screen, keep their saved state and call getItem again.
                return new WithdrawFragment();
            case 1:
                return new BankTransferFragment();
            // Every position from 2 up gets the history page, so a tabCount above 3 would repeat
            // it.
            default:
                return new BalanceReportFragment();
        }
    }

    @Override
    public int getCount() {
        return tabCount;
    }
}
