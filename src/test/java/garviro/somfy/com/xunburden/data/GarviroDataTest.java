/*
 * Checks local storage of feed messages and drafts. It covers saveLocal keyed by uuid, the
 * newest-first lists, the marked and own-message filters with their counts, and deleting a draft.
 * Each test starts from FrameTest.newProcess with the user's uuid set to "me", the owner that the
 * own-message list is checked against.
 */
package garviro.somfy.com.xunburden.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.quavovia.FrameTest;
import com.quavovia.UserProfile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GarviroDataTest {

    @Before
    public void setUp() throws Exception {
        FrameTest.newProcess();
        UserProfile.put(UserProfile.KEY_UUID, "me");
    }

    /**
     * Saves and returns a message. Its text is "m" plus the date so rows can be told apart, and
     * the date is also the sort key checked below.
     */
    private static GarviroData message(String uuid, long date, String owner, long mark) {
        GarviroData data = new GarviroData();
        data.setUuid(uuid);
        data.setDate(date);
        data.setOwner(owner);
        data.setMark(mark);
        data.setMessage("m" + date);
        data.saveLocal();
        return data;
    }

    private static List<Long> dates(List<GarviroData> list) {
        List<Long> dates = new ArrayList<Long>();
        for (GarviroData data : list) {
            dates.add(data.getDate());
        }
        return dates;
    }

    @Test
    public void saveLocalInsertsThenUpdatesByUuid() {
        GarviroData first = message("u1", 100, "me", 0);
        assertTrue(first.getId() > 0);
        // A field that was never set reads back as null.
        assertNull(GarviroData.getGarviroDataById("u1").getCity());

        // A new object with a stored uuid takes over that row's id on saveLocal, so there is still
        // one row and its fields are replaced.
        GarviroData again = new GarviroData();
        again.setUuid("u1");
        again.setDate(100);
        again.setMessage("it's changed");
        again.saveLocal();
        assertEquals(first.getId(), again.getId());
        assertEquals(1, GarviroData.getTotalData().size());
        assertEquals("it's changed", GarviroData.getGarviroDataById("u1").getMessage());
        assertNull(GarviroData.getGarviroDataById("u1").getDescription());
        assertNull(GarviroData.getGarviroDataById("u2"));
    }

    @Test
    public void listsFilterAndOrder() {
        message("a", 100, "me", 1);
        message("b", 300, "other", 0);
        message("c", 200, "me", 0);

        // Listed by date descending whatever the insertion order: inserted 100, 300, 200, listed
        // 300, 200, 100.
        assertEquals("[300, 200, 100]", dates(GarviroData.getTotalData()).toString());
        // Only "a" has a nonzero mark, so the marked list holds just its date 100.
        assertEquals("[100]", dates(GarviroData.getMarkData()).toString());
        assertEquals(1, GarviroData.getMarkNum());
        // Compared as sets because the test does not fix the order of the own list. "b" is owned
        // by "other" and is left out.
        assertEquals(new HashSet<Long>(Arrays.asList(100L, 200L)), new HashSet<Long>(dates(GarviroData.getMyList())));
        assertEquals(2, GarviroData.getMyListNum());
    }

    @Test
    public void draftsNewestFirstOneRowPerUuid() {
        for (long date : new long[] { 100, 300, 200 }) {
            DraftData draft = new DraftData();
            draft.setUuid("d" + date);
            draft.setDate(date);
            draft.setMessage("m" + date);
            draft.saveLocal();
        }
        // Moving d100's date to 400 puts it first, while its uuid keeps it one row: 3 drafts, not
        // 4.
        DraftData edited = DraftData.getDraftDataById("d100");
        edited.setMessage("it's new");
        edited.setDate(400);
        edited.saveLocal();

        List<DraftData> drafts = DraftData.getTotalData();
        assertEquals(3, drafts.size());
        assertEquals(3, DraftData.getDraftNum());
        assertEquals("it's new", drafts.get(0).getMessage());
        assertEquals(300, drafts.get(1).getDate());
        assertEquals(200, drafts.get(2).getDate());

        // Deleting by uuid drops both the lookup and the count.
        DraftData.delDraftData("d300");
        assertNull(DraftData.getDraftDataById("d300"));
        assertEquals(2, DraftData.getDraftNum());
    }
}
