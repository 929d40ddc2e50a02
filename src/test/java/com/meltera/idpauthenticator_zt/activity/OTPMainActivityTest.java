/*
 * Starts the main screen with nothing stored, then checks both tab titles and that the first tab's
 * page shows its empty view instead of its list.
 */
package com.meltera.idpauthenticator_zt.activity;

import static org.junit.Assert.assertEquals;

import android.support.design.widget.TabLayout;
import android.view.View;

import com.meltera.idpauthenticator_zt.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OTPMainActivityTest {

    @Test
    public void startShowsBothTabsAndTheEmptyState() {
        OTPMainActivity activity = AppTestSupport.start();
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tabs);
        assertEquals("身份认证", tabs.getTabAt(0).getText());
        assertEquals("网络应用", tabs.getTabAt(1).getText());
        // The first fragment is the page of tab 0, and its views are looked up from that page's
        // own root.
        View page = activity.getSupportFragmentManager().getFragments().get(0).getView();
        assertEquals(View.VISIBLE, page.findViewById(R.id.ll_no_data).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.idp_listview).getVisibility());
    }
}
