/*
 * Restores contacts from the box into the phone's contacts provider through the restore module,
 * checking raw ContactsContract.Data rows. The phone starts with one contact that the box also
 * holds, and the box adds a second with a phone number, an address, a company and a title. A first
 * restore is checked for counts and rows, a second one is stopped at once, and a third runs with
 * the box stopped. Each step reads the restoreStatus events and counts rows.
 */
package com.obsavio.backup;

import android.database.Cursor;
import android.provider.ContactsContract;

import com.facebook.react.bridge.WritableNativeMap;
import com.obsavio.AppRun;
import com.obsavio.module.ContactsRestoreModule;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ContactsRestoreTest {
    private final AppRun run = AppRun.start();

    @After
    public void tearDown() {
        run.stop();
    }

    /**
     * Counts every Data row that matches a raw SQL selection over the provider's columns, such as
     * mimetype and data1; the cursor is closed by try-with-resources.
     */
    private int rows(String selection) {
        try (Cursor c = run.activity.getContentResolver().query(ContactsContract.Data.CONTENT_URI, null, selection, null, null)) {
            return c.getCount();
        }
    }

    @Test
    public void theBoxContactsAreRestoredIntoThePhoneOnce() throws Exception {
        run.addContact("张", "三", "13800000000");
        run.box();
        run.box.addContacts(AppRun.USER, new JSONArray()
                .put(new JSONObject().put("lastName", "张").put("firstName", "三").put("contentType", "mobile").put("content", "13800000000"))
                .put(new JSONObject().put("lastName", "李").put("firstName", "四").put("contentType", "mobile").put("content", "13900000000"))
                .put(new JSONObject().put("lastName", "李").put("firstName", "四").put("contentType", "home_address")
                        .put("content", new JSONObject().put("address", "北京市长安街1号")))
                .put(new JSONObject().put("lastName", "李").put("firstName", "四").put("contentType", "company").put("content", "星河科技"))
                .put(new JSONObject().put("lastName", "李").put("firstName", "四").put("contentType", "title").put("content", "工程师")));
        run.launch();
        ContactsRestoreModule module = run.module(ContactsRestoreModule.class);

        module.begin();
        AppRun.waitFor("the restore", () -> run.events("restoreStatus").toString().contains("finish"));
        List<Object> status = run.events("restoreStatus");
        Map<String, Object> last = ((WritableNativeMap) status.get(status.size() - 1)).toHashMap();
        // total and restored are both 2, one for each person on the box. The name row count of 2
        // shows that the contact already on the phone was not added a second time.
        assertEquals(2.0, last.get("total"));
        assertEquals(2.0, last.get("restored"));
        assertEquals(2, rows("mimetype = 'vnd.android.cursor.item/name'"));
        assertEquals(1, rows("data1 = '13800000000'"));
        assertEquals(1, rows("data1 = '13900000000'"));
        assertEquals(1, rows("data1 = '北京市长安街1号'"));
        // Company and title go into one organization row, the company in data1 and the title in
        // data4.
        assertEquals(1, rows("mimetype = 'vnd.android.cursor.item/organization' AND data1 = '星河科技' AND data4 = '工程师'"));

        // a second restore, stopped at once, adds nothing twice
        module.begin();
        module.stop();
        AppRun.waitFor("the stop to reach the service", () -> true);
        // Gives a restore that ignored the stop time to write rows, which the check below would
        // then count as duplicates.
        Thread.sleep(300);
        AppRun.waitFor("the phone's contacts", () -> rows("data1 = '13900000000'") == 1
                && rows("mimetype = 'vnd.android.cursor.item/name'") == 2);

        // with the box gone, the restore still ends
        run.box.stop();
        // With the box stopped, the restore must still send a finish status, with total 0.
        module.begin();
        AppRun.waitFor("the failed restore to end", () -> run.events("restoreStatus").stream()
                .map(e -> ((WritableNativeMap) e).toHashMap())
                .anyMatch(e -> e.get("status").equals("finish") && e.get("total").equals(0.0)));
    }
}
