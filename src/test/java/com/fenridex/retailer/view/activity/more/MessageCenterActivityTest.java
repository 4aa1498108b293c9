/*
 * Opens the message centre by intent with the extras the notice row would pass, a title and type
 * "5". It checks that only notices of that type for everyone or the user's organ are listed.
 * Opening one must record the user as a reader on the server and bring the app's unread count to
 * zero.
 */
package com.fenridex.retailer.view.activity.more;

import static com.fenridex.retailer.AppTestSupport.await;
import static com.fenridex.retailer.AppTestSupport.clickRow;
import static com.fenridex.retailer.AppTestSupport.findText;
import static com.fenridex.retailer.AppTestSupport.next;
import static com.fenridex.retailer.AppTestSupport.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.fenridex.retailer.AppTestSupport;
import com.fenridex.retailer.MyApp;
import com.fenridex.retailer.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

/**
 * The message centre with the extras of the legacy home's notice row (row 3, which its three-row
 * menu never shows, so it is opened by intent).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class MessageCenterActivityTest {

    @Test
    public void noticesAreListedAndTheOpenedOneIsMarkedRead() {
        AppTestSupport.login("retailer01", "Retail#2026");
        // The unread count is set to 2 before opening, so the final check sees it fall to 0
        // because a notice was read.
        MyApp.setUnreadMessageCount(2);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MessageCenterActivity.class)
                .putExtra("PARAM_TITLE", "公告").putExtra("PARAM_TYPE", "5");
        MessageCenterActivity centre = open(intent);
        assertEquals("公告", ((TextView) centre.findViewById(R.id.tvTitle)).getText().toString());
        // type 5 for everyone or the user's organ: N3, N2, N1 (N4 is another organ's, N5 type 4)
        assertTrue(await(() -> ((ListView) centre.findViewById(R.id.lvData)).getCount() == 3));
        assertNull(findText(centre, "Sales meeting (销售例会)"));

        // A row tap opens MessageDetailActivity with the notice's title and full text.
        clickRow(findText(centre, "系统维护通知"));
        MessageDetailActivity detail = open(next(centre));
        assertNotNull(findText(detail, "公告详情"));
        assertNotNull(findText(detail, "The system will be down for maintenance on Sunday 02:00-04:00 (周日凌晨系统维护)."));
        // The server keeps readers as a readBy list on the notice. The wait ends when retailer01
        // has been added for N1, the notice that was opened.
        assertTrue(await(() -> ((List<?>) StubServer.store().find("affiches", "id", "N1").get("readBy")).contains("retailer01")));
        assertTrue(await(() -> MyApp.getUnreadMessageCount() == 0));
    }
}
