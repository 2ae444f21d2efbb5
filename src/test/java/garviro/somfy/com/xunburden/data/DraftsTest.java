/*
 * Drives the compose, drafts list, draft detail and person-centre screens of one activity under
 * Robolectric. It checks that a saved draft is listed once, can be edited in place, and leaves the
 * list once sent. After each view action the test runs the main looper's queued work, then reads
 * the current screen from the top of the activity's fragment stack.
 */
package garviro.somfy.com.xunburden.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quavovia.FrameTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import garviro.somfy.com.xunburden.AddMessageFragment;
import garviro.somfy.com.xunburden.DraftFragment;
import garviro.somfy.com.xunburden.MyActivity;
import garviro.somfy.com.xunburden.PersonCenter;
import garviro.somfy.com.xunburden.R;
import garviro.somfy.com.xunburden.UseDraftFragment;
import garviro.somfy.com.xunburden.iframe.BaseFragment;

/**
 * A draft saved on the compose screen is listed under 草稿 and counted in the person centre;
 * sending it deletes it.
 */
@RunWith(RobolectricTestRunner.class)
public class DraftsTest {

    private MyActivity mActivity;

    @Before
    public void setUp() throws Exception {
        // Runs before the activity is built, so the activity starts over whatever state this
        // leaves.
        FrameTest.newProcess();
        mActivity = Robolectric.buildActivity(MyActivity.class).setup().get();
        // Runs the work queued during setup() so the first screen is on the fragment stack before
        // a test peeks at it.
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private BaseFragment top() {
        return mActivity.getPop().peek();
    }

    /**
     * Switches the section by number and returns the new top fragment's view. As the instanceof
     * checks assert, 2 gives PersonCenter and 8 gives DraftFragment.
     */
    private View section(int number) {
        mActivity.onSectionAttached(number);
        idle();
        return top().getView();
    }

    /**
     * Opens section 2 and reads the draft count as shown text, so the result is "1" rather than
     * the int 1.
     */
    private String draftCount() {
        View centre = section(2);
        assertTrue(top() instanceof PersonCenter);
        return ((TextView) centre.findViewById(R.id.tvDraftNum)).getText().toString();
    }

    @Test
    public void savedDraftIsListedCountedAndGoneOnceSent() {
        shadowOf(mActivity).clickMenuItem(R.id.action_add);
        idle();
        assertTrue(top() instanceof AddMessageFragment);
        View compose = top().getView();
        ((EditText) compose.findViewById(R.id.etContent)).setText("see you at nine");
        ((EditText) compose.findViewById(R.id.etPhone)).setText("13800000000");
        // item1 saves the compose text and phone as a draft; the list check below relies on it not
        // being sent.
        compose.findViewById(R.id.item1).performClick();
        idle();

        View list = section(8);
        assertTrue(top() instanceof DraftFragment);
        ListView listView = (ListView) list.findViewById(R.id.lv);
        assertEquals(View.VISIBLE, listView.getVisibility());
        // Exactly one row: the draft just saved.
        assertEquals(1, listView.getAdapter().getCount());
        View row = listView.getAdapter().getView(0, null, listView);
        TextView message = (TextView) row.findViewById(R.id.tvMessage);
        assertEquals("see you at nine", message.getText().toString());
        assertEquals("1", draftCount());

        // Reopens section 8 because draftCount left section 2 on top; the row is then taken from
        // the new list view's adapter.
        section(8);
        row = ((ListView) top().getView().findViewById(R.id.lv)).getAdapter().getView(0, null, null);
        row.findViewById(R.id.tvMessage).performClick();
        idle();
        assertTrue(top() instanceof UseDraftFragment);
        View detail = top().getView();
        assertEquals("13800000000", ((EditText) detail.findViewById(R.id.etPhone)).getText().toString());
        // Kept as the draft, the edit replaces it.
        ((EditText) detail.findViewById(R.id.etContent)).setText("see you at ten");
        // item2 saves the edit and returns to the list. The count stays 1 and the row shows the
        // new text, so the draft was replaced, not added.
        detail.findViewById(R.id.item2).performClick();
        idle();
        assertTrue(top() instanceof DraftFragment);
        assertEquals(1, DraftData.getDraftNum());
        row = ((ListView) top().getView().findViewById(R.id.lv)).getAdapter().getView(0, null, null);
        assertEquals("see you at ten", ((TextView) row.findViewById(R.id.tvMessage)).getText().toString());
        row.findViewById(R.id.tvMessage).performClick();
        idle();
        detail = top().getView();
        // vSend sends the draft. Afterwards the list shows tvNone, the newest feed message is the
        // sent text and the centre counts 0.
        detail.findViewById(R.id.vSend).performClick();
        idle();

        assertTrue(top() instanceof DraftFragment);
        assertEquals(View.VISIBLE, top().getView().findViewById(R.id.tvNone).getVisibility());
        // Index 0 is the newest message, because getTotalData lists by date descending.
        assertEquals("see you at ten", GarviroData.getTotalData().get(0).getMessage());
        assertEquals("0", draftCount());
    }
}
