/*
 * Runs FavoriteActivity against a StubServer seeded with collected messages for user "u1", which
 * setUp also stores as the signed-in user. The tests drive the list through its wrapped
 * FavoriteAdapter, the search box, the type tabs, the item listeners and synthetic pull-up
 * gestures. Because loading is asynchronous, each step polls with waitFor until the adapter count
 * changes. The other tests in this package reuse waitFor as their common polling helper.
 */
package com.zendania.uicompoent.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zendania.Application;
import com.zendania.activity.FavoriteActivity;
import com.zendania.dataprovider.CollectionMessage;
import com.zendania.dataprovider.MsgType;
import com.zendania.dataprovider.UserInfoVO;
import com.zendania.linkcall.R;
import com.zendania.network.ServerAddressManager;
import com.zendania.stub.server.StubServer;
import com.zendania.uicompoent.adpter.FavoriteAdapter;
import com.zendania.util.UserInfoUtil;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class FavoriteFragmentTest {

	private StubServer server;

	@Before
	public void setUp() {
		// The server must be running before the host override is set, so that baseUrl carries its
		// real port.
		server = new StubServer().start();
		ServerAddressManager.setHostOverride(Application.getContext(), server.baseUrl());
		server.addUser("u1", "pw", "", "me");
		UserInfoVO user = new UserInfoVO();
		user.userid = "u1";
		// The signed-in user must match the owner of the seeded messages, or the lists load empty.
		UserInfoUtil.setUserInfo(Application.getContext(), user);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void showsCollectedMessagesFiltersByTypeAndSearch() throws Exception {
		// The last argument orders the list newest first: with times 1000, 2000 and 3000 the rows
		// read "world", the picture, then "hello".
		server.addCollectedMessage("u1", 1, "m1", "TEXT", "hello", 1000);
		server.addCollectedMessage("u1", 2, "m2", "PICTURE", server.baseUrl() + "/fs/files/p.png", 2000);
		server.addCollectedMessage("u1", 3, "m3", "TEXT", "world", 3000);
		FavoriteActivity activity = Robolectric.buildActivity(FavoriteActivity.class).setup().get();
		ListView list = ((PullToRefreshListView) activity.findViewById(R.id.pl_favorite)).getRefreshableView();
		// The pull-to-refresh list wraps the adapter to add header views, so the test unwraps it
		// to reach FavoriteAdapter.
		final FavoriteAdapter adapter = (FavoriteAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		waitFor(() -> adapter.getCount() == 3);
		assertEquals("world", rowText(adapter, list, 0));
		assertEquals(View.VISIBLE, adapter.getView(1, null, list).findViewById(R.id.favorite_item_picture).getVisibility());
		assertEquals("hello", rowText(adapter, list, 2));
		assertEquals(View.GONE, activity.findViewById(R.id.pri_space_empty_iv).getVisibility());
		// The search matches texts only; the picture's URL also contains "l".
		EditText search = (EditText) activity.findViewById(R.id.et_favorite_serarch);
		// The filtering is synchronous: the count is checked right after setText, with no wait.
		search.setText("l");
		// With "l", the rows "world" and "hello" remain, and the picture row drops out even though
		// its URL also contains "l".
		assertEquals(2, adapter.getCount());
		assertEquals("hello", rowText(adapter, list, 1));
		// Tapping the second shown row (after the headers) opens that row's message.
		list.performItemClick(null, list.getHeaderViewsCount() + 1, 0);
		Intent details = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals("hello", ((CollectionMessage) details.getSerializableExtra("message")).getContent());
		search.setText("");
		assertEquals(3, adapter.getCount());

		// A long press on "hello" deletes it from the list and on the server: the texts reload without it.
		list.getOnItemLongClickListener().onItemLongClick(list, null, list.getHeaderViewsCount() + 2, 0);
		waitFor(() -> adapter.getCount() == 2);
		assertEquals(2, adapter.getCount());
		// The text tab reloads only TEXT messages from the server, so after the delete just
		// "world" remains.
		activity.findViewById(R.id.favorite_tab_text).performClick();
		waitFor(() -> adapter.getCount() == 1);
		assertEquals(1, adapter.getCount());
		assertEquals("world", rowText(adapter, list, 0));
	}

	@Test
	@Config(qualifiers = "h1500dp") // tall enough that the last row shows, so the list can be pulled up
	public void pullingUpLoadsNextPage() throws Exception {
		for (int i = 1; i <= 12; i++) {
			server.addCollectedMessage("u1", i, "m" + i, "TEXT", "t" + i, i * 1000);
		}
		// visible() attaches and lays out the window; pullUp needs a real width and height to
		// place its touches.
		FavoriteActivity activity = Robolectric.buildActivity(FavoriteActivity.class).setup().visible().get();
		PullToRefreshListView pull = (PullToRefreshListView) activity.findViewById(R.id.pl_favorite);
		ListView list = pull.getRefreshableView();
		final FavoriteAdapter adapter = (FavoriteAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		// The first page holds 10 of the 12 messages.
		waitFor(() -> adapter.getCount() == 10);
		pullUp(pull);
		waitFor(() -> adapter.getCount() == 12);
		// Rows run newest first, t12 down to t1, so index 9 is t3 and index 11 is t1.
		assertEquals("t3", rowText(adapter, list, 9));
		assertEquals("t1", rowText(adapter, list, 11));
		// The next page is empty: the list ends and stops refreshing.
		pullUp(pull);
		// An empty next page must end the refresh. Asserting only the count would also pass while
		// the spinner stayed on.
		waitFor(() -> !pull.isRefreshing());
		assertFalse(pull.isRefreshing());
		assertEquals(12, adapter.getCount());
	}

	@Test
	@Config(qualifiers = "h3000dp")
	public void picturesPageAndVideosLoad() throws Exception {
		for (int i = 1; i <= 12; i++) {
			server.addCollectedMessage("u1", i, "m" + i, "PICTURE", server.baseUrl() + "/fs/files/p.png", i * 1000);
		}
		server.addCollectedMessage("u1", 13, "m13", "VIDEO", "v", 13000);
		FavoriteActivity activity = Robolectric.buildActivity(FavoriteActivity.class).setup().visible().get();
		PullToRefreshListView pull = (PullToRefreshListView) activity.findViewById(R.id.pl_favorite);
		final FavoriteAdapter adapter = (FavoriteAdapter) ((HeaderViewListAdapter) pull.getRefreshableView().getAdapter()).getWrappedAdapter();
		// The first page of all types is 10 rows. The video, being newest, is among them, which is
		// why the wait below also checks the first item's type.
		waitFor(() -> adapter.getCount() == 10);
		activity.findViewById(R.id.favorite_tab_picture).performClick();
		// A count of 10 alone would match the old page, so the wait also requires the first row to
		// be a picture.
		waitFor(() -> adapter.getCount() == 10 && adapter.getItem(0).getMsgType() == MsgType.PICTURE);
		pullUp(pull);
		waitFor(() -> adapter.getCount() == 12);
		assertEquals(12, adapter.getCount());

		FavoriteFragment fragment = (FavoriteFragment) activity.getSupportFragmentManager().findFragmentById(R.id.favorite_container);
		// loadData is called directly to switch the content type to video.
		fragment.loadData(FavoriteFragment.ContentType.TYPE_VIDEO);
		waitFor(() -> adapter.getCount() == 1);
		// The load bar is hidden once the video list has loaded.
		assertEquals(View.GONE, activity.findViewById(R.id.loadBar).getVisibility());
		assertEquals(MsgType.VIDEO, adapter.getItem(0).getMsgType());
	}

	/** Down on the last row, past the touch slop, a short pull, a long pull, release. */
	private static void pullUp(PullToRefreshListView pull) {
		// Touches land horizontally centred and 10 px above the list's bottom edge, on the last
		// visible row.
		int x = pull.getWidth() / 2, y = pull.getHeight() - 10;
		// The first 20 px move passes the touch slop, the next is a short pull, and the 600 px
		// move is the long pull that arms the refresh before the release.
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, y }, { MotionEvent.ACTION_MOVE, y - 20 },
				{ MotionEvent.ACTION_MOVE, y - 40 }, { MotionEvent.ACTION_MOVE, y - 600 }, { MotionEvent.ACTION_UP, y - 600 } }) {
			// The events have down time and event time 0 and no meta state; only the action and
			// the y coordinate change.
			pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, e[0], x, e[1], 0));
		}
	}

	@Test
	public void emptyListShowsEmptyView() throws Exception {
		FavoriteActivity activity = Robolectric.buildActivity(FavoriteActivity.class).setup().get();
		View empty = activity.findViewById(R.id.pri_space_empty_iv);
		// The load bar being gone marks the end of the first load. Only then is the empty view's
		// visibility final.
		waitFor(() -> activity.findViewById(R.id.loadBar).getVisibility() == View.GONE);
		assertEquals(View.VISIBLE, empty.getVisibility());
	}

	private static String rowText(FavoriteAdapter adapter, ListView list, int row) {
		// Builds a new row view each call, so the text reflects the adapter's current data.
		return ((TextView) adapter.getView(row, null, list).findViewById(R.id.favorite_item_content)).getText().toString();
	}

	/**
	 * Polls up to 100 times with 50 ms sleeps, about 5 seconds, idling the main looper each round
	 * so posted network callbacks run. It returns quietly on timeout, so callers assert
	 * afterwards.
	 */
	public static void waitFor(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 100 && !done.call(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
