/*
 * Robolectric tests of TransferAllActivity. open() seeds transfer logs and the stored progress of
 * one running task, then builds the screen and drains the main looper so both tab lists are
 * filled. list(tab) finds a tab's RecyclerView by its adapter type and lays it out by hand,
 * because the rows become children only after a layout pass. texts() collects a row's visible
 * strings so the tests can assert on them. Most tests call open() first, because the helpers read
 * the activity field it sets.
 */
package com.calrovik.kabala.android.transfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calrovik.kabala.CloudTestBase;
import com.calrovik.kabala.android.AndroidUtils;
import com.calrovik.kabala.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TransferAllActivityTest extends CloudTestBase {

    /**
     * Null until open() runs; list() and confirmDeleteAll() dereference it.
     */
    private TransferAllActivity activity;

    /** Seeds alice's rows (and one of bob's) and opens the screen. */
    private void open() throws Exception {
        // The completed log 1004 points at this file, so the completed row names a file that
        // really exists; clicking that row later yields a view intent whose path ends in /o.txt.
        String done = AndroidUtils.getLocalDownloadDir() + "/o.txt";
        Files.write(new File(done).toPath(), "done".getBytes());
        addLog("1001", "alice", "download", "wait", AndroidUtils.getLocalDownloadDir() + "/w.txt", "@alice/w.txt");
        addLog("1002", "alice", "upload", "ing", "/sdcard/i.jpg", "@alice/i.jpg");
        addLog("1003", "alice", "download", "error", "/sdcard/e.zip", "@alice/e.zip");
        addLog("1004", "alice", "download", "over", done, "@alice/o.txt");
        // The in-progress tab is expected to show three rows, so this row for bob must not appear
        // there, while alice's 1004 "over" row goes to the completed tab.
        addLog("1005", "bob", "download", "wait", "/sdcard/b.txt", "@bob/b.txt");
        // With 512 of 2048 bytes sent, the running row shows 512/2048 = 25% and "512 byte/2.00 KB
        // 1.00KB/s", as the first test asserts.
        ProgressObject progress = new ProgressObject();
        progress.setDatasize(2048);
        progress.setTransferdatasize(512);
        progress.setSpeed("1.00KB/s");
        TransferDatabase.setProgress(context, "1002", progress);
        activity = Robolectric.buildActivity(TransferAllActivity.class).setup().get();
        // Drains the main looper so that whatever work creation posted has run before any
        // assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first and in child order. Only the view's own visibility is checked, not that of its
     * ancestors, and empty strings are kept, unlike StartApp.printText.
     */
    private static void texts(View view, List<String> texts) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            texts.add(((TextView) view).getText().toString());
        }
        // The instanceof test sits in the loop condition, so a leaf view runs zero passes.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        texts(view, texts);
        return texts;
    }

    /** The list of tab 0 (in progress) or tab 1 (completed), laid out. */
    private RecyclerView list(int tab) {
        ViewPager pager = activity.findViewById(R.id.viewpager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            // Assumes every pager child is a RecyclerView; any other child type would fail this
            // cast.
            RecyclerView list = (RecyclerView) pager.getChildAt(i);
            // Tab 0 matches the child whose adapter is a PageTransferingAdapter; any other tab
            // number matches the first child whose adapter is anything else.
            if ((tab == 0) == (list.getAdapter() instanceof PageTransferingAdapter)) {
                int width = PageTransferingAdapter.getScreenWidth(activity);
                // Exact specs of screen width by 800 px make the RecyclerView create its row
                // children; rows that fall below 800 px would not become children.
                list.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
                list.layout(0, 0, width, 800);
                return list;
            }
        }
        // Null when no pager child has a matching adapter.
        return null;
    }

    /**
     * Clicks the shared delete button and returns the most recent AlertDialog Robolectric
     * recorded; the message it carries depends on the current tab.
     */
    private AlertDialog confirmDeleteAll() {
        activity.findViewById(R.id.btn_delete).performClick();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void tabsShowTheSignedInUsersRows() throws Exception {
        open();
        assertEquals("[进行中, 已完成]", texts(activity.findViewById(R.id.viewpagertab)).toString());

        RecyclerView transfering = list(0);
        // Expected order is the error row, then the running row, then the waiting row, which the
        // three checks below rely on.
        assertEquals(3, transfering.getChildCount());
        List<String> error = texts(transfering.getChildAt(0));
        assertTrue(error.toString(), error.contains("e.zip") && error.contains("网络错误"));
        // The error row's message is drawn in colorRed, compared as a resolved colour int.
        assertEquals(activity.getResources().getColor(R.color.colorRed),
                ((TextView) transfering.getChildAt(0).findViewById(R.id.transfer_message)).getCurrentTextColor());
        List<String> running = texts(transfering.getChildAt(1));
        assertTrue(running.toString(), running.contains("i.jpg") && running.contains("25%") && running.contains("512 byte/2.00 KB 1.00KB/s"));
        assertTrue(texts(transfering.getChildAt(2)).contains("等待下载"));

        List<String> completed = texts(list(1).getChildAt(0));
        assertTrue(completed.toString(), completed.contains("o.txt") && completed.contains("下载：") && completed.contains("本地"));
    }

    @Test
    public void aReusedRowShowsNoPercentForAWaitingTask() throws Exception {
        open();
        PageTransferingAdapter adapter = (PageTransferingAdapter) list(0).getAdapter();
        // One holder bound twice imitates RecyclerView reusing a row. Binding the running row
        // first leaves "25%" in the message, and binding the waiting row must then clear it to "".
        PageTransferingAdapter.MyViewHolder holder = adapter.onCreateViewHolder(list(0), 0);
        adapter.onBindViewHolder(holder, 1);
        adapter.onBindViewHolder(holder, 2);
        assertEquals("", holder.message.getText().toString());
    }

    @Test
    public void rowDeleteAndOpeningACompletedFile() throws Exception {
        open();
        // Deletes the waiting row by clicking its delete view; the looper is drained before
        // counting because the list refresh may be posted.
        list(0).getChildAt(2).findViewById(R.id.txt_transfer_delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, list(0).getChildCount());
        // Checks the log store as well as the list, so the delete removes the log and not just the
        // view.
        assertEquals(1, countStatus("ing") + countStatus("wait"));

        list(1).getChildAt(0).findViewById(R.id.txt_transfed_name).performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The view intent's data path ends with the completed log's local file name.
        assertTrue(view.getData().getPath().endsWith("/o.txt"));

        list(1).getChildAt(0).findViewById(R.id.txt_transfed_delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, list(1).getChildCount());
        assertEquals(0, countStatus("over"));
    }

    @Test
    public void pauseAllThenStartAll() throws Exception {
        // Puts the file at the cloud path of waiting log 1001 so that, once started, the download
        // can finish.
        upload("@alice/w.txt", "waiting".getBytes());
        open();
        // Pause and play share one place on screen: pause hides itself and shows play, and play
        // brings pause back.
        activity.findViewById(R.id.btn_pause).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.btn_pause).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_play).getVisibility());

        activity.findViewById(R.id.btn_play).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_pause).getVisibility());
        // start all starts every row of the list; the waiting download then completes
        waitFor(() -> countStatus("over") == 2);
        assertEquals("waiting", new String(Files.readAllBytes(new File(AndroidUtils.getLocalDownloadDir(), "w.txt").toPath())));
    }

    @Test
    public void deleteAllCancelsOnTabZeroAndClearsCompletedOnTabOne() throws Exception {
        open();
        // On tab 0 the confirmation speaks of cancelling tasks; on tab 1 it speaks of clearing
        // records.
        AlertDialog confirm = confirmDeleteAll();
        assertEquals("您确定需要取消所有传输任务?", shadowOf(confirm).getMessage().toString());
        // Confirming on tab 0 leaves no wait, ing or error logs but keeps the single completed
        // log.
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, list(0).getChildCount());
        assertEquals(0, countStatus("wait") + countStatus("ing") + countStatus("error"));
        assertEquals(1, countStatus("over"));

        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(1);
        // The pause button is hidden on the completed tab.
        assertEquals(View.GONE, activity.findViewById(R.id.btn_pause).getVisibility());
        confirm = confirmDeleteAll();
        assertEquals("您确定需要清除所有传输记录?", shadowOf(confirm).getMessage().toString());
        // The negative button leaves the completed log in place, so a new dialog is opened for the
        // positive case.
        confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals(1, countStatus("over"));
        confirmDeleteAll().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, countStatus("over"));
        assertEquals(0, list(1).getChildCount());
    }

    @Test
    public void returnAndBackMoveTheTaskToTheBack() throws Exception {
        open();
        // The return button moves the task to the back, and so does the back key below; onKeyDown
        // returns true, meaning the key is consumed.
        activity.findViewById(R.id.btn_return).performClick();
        assertTrue(shadowOf(activity).isTaskMovedToBack());

        TransferAllActivity again = Robolectric.buildActivity(TransferAllActivity.class).setup().get();
        assertTrue(again.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(shadowOf(again).isTaskMovedToBack());
    }

    @Test
    public void transferfilelistOpOpensTheScreen() throws Exception {
        // Needs no open(): the bridge op "transferfilelist", called with an empty JSON object,
        // starts TransferAllActivity from the login screen.
        com.calrovik.kabala.android.LoginActivity screen = loginScreen();
        bridge(screen).kabalamobile_invoke("transferfilelist", "{}");
        assertEquals(TransferAllActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void swipingARowPastHalfTheDeleteViewRevealsIt() throws Exception {
        open();
        // Rows of the in-progress list are SlidingDeleteViews; row 0 is the error row.
        SlidingDeleteView row = (SlidingDeleteView) list(0).getChildAt(0);
        // A one-element array lets the anonymous listener record the last callback from inside the
        // effectively final scope.
        String[] state = {""};
        row.setOnDeleteViewStateChangedListener(new SlidingDeleteView.OnDeleteViewStateChangedListener() {
            public void onVisible() {
                state[0] = "visible";
            }

            public void onGone() {
                state[0] = "gone";
            }

            public void onDownOrMove() {
                state[0] = "moving";
            }
        });
        // Read after layout; it is the threshold the swipe compares the scroll offset against.
        int deletewidth = row.findViewById(R.id.txt_transfer_delete).getWidth();
        // ACTION_DOWN fires onDownOrMove.
        row.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 10, 0));
        assertEquals("moving", state[0]);
        // scrollTo sets the offset directly in place of a drag. On ACTION_UP, an offset above half
        // the delete width reveals it and one below hides it. For a 100 px delete view, 51 reveals
        // it and 49 hides it.
        row.scrollTo(deletewidth / 2 + 1, 0);
        row.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 200, 10, 0));
        assertEquals("visible", state[0]);
        row.scrollTo(deletewidth / 2 - 1, 0);
        row.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 200, 10, 0));
        assertEquals("gone", state[0]);

        // A disabled row returns false from onTouchEvent and fires no callback, so the state stays
        // "gone".
        row.setEnable(false);
        assertFalse(row.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 10, 0)));
        assertEquals("gone", state[0]);
    }
}
