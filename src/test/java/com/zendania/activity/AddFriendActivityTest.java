/*
 * Checks the add-friend hub's three rows and the contact invite list against a fake contacts
 * provider. The hub must route search to RequestFriend with type "search" and the QR code row to
 * CaptureActivity without a type. The list must filter by name, keep check marks across filters
 * and send one SMS to the checked numbers.
 */
package com.zendania.activity;

import static com.zendania.uicompoent.fragment.FavoriteFragmentTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.zendania.ReadOnlyProvider;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.zendania.linkcall.R;
import com.zendania.zxing.CaptureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AddFriendActivityTest {

	/** The phone's contacts under Robolectric; ".../filter/<text>" keeps the names containing text. */
	public static class Contacts extends ReadOnlyProvider {
		static final String[][] ROWS = { { "Ann", "138 0000 0001" }, { "Bob", "138-0000-0002" }, { "Carl", "13900000003" } };

		public static void install() {
			// Registered under the contacts authority, so the app's ContactsContract queries reach
			// this class instead of the device's contacts.
			Robolectric.buildContentProvider(Contacts.class).create("com.android.contacts");
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Only a URI with a "filter" path segment narrows the rows; e.g. ".../filter/Bo" gives
			// "bo", which matches Bob alone, while "" matches every name.
			String filter = uri.getPathSegments().contains("filter") ? uri.getLastPathSegment().toLowerCase() : "";
			MatrixCursor c = new MatrixCursor(projection);
			for (int i = 0; i < ROWS.length; i++) {
				if (ROWS[i][0].toLowerCase().contains(filter)) {
					MatrixCursor.RowBuilder row = c.newRow();
					for (String col : projection) {
						// Each requested column gets the name, the number or, for any other
						// column, the row's 1-based position, so ids run 1 to 3.
						row.add(col.equals(Phone.DISPLAY_NAME) ? ROWS[i][0] : col.equals(Phone.NUMBER) ? ROWS[i][1] : i + 1);
					}
				}
			}
			return c;
		}
	}

	private static String next(AddFriendActivity hub, int row) {
		hub.findViewById(row).performClick();
		Intent intent = shadowOf(hub).getNextStartedActivity();
		// A missing extra shows up as the text "null" in the returned string.
		return intent.getComponent().getClassName() + " " + intent.getStringExtra(AddFriendActivity.WHICH_TYPE);
	}

	@Test
	public void hubRoutesAndContactListInvitesTheCheckedNumbers() throws Exception {
		Contacts.install();
		AddFriendActivity hub = Robolectric.buildActivity(AddFriendActivity.class).setup().get();
		assertEquals(RequestFriend.class.getName() + " search", next(hub, R.id.search_friend_layout));
		assertEquals(CaptureActivity.class.getName() + " null", next(hub, R.id.add_friend_by_qrCode_layout));
		hub.findViewById(R.id.invite_contact_layout).performClick();
		ContactListActivity list = Robolectric.buildActivity(ContactListActivity.class,
				shadowOf(hub).getNextStartedActivity()).setup().get();
		ListView rows = (ListView) list.findViewById(R.id.listView);
		// The rows appear after setup, so the test waits; with no filter all three contacts show.
		waitFor(() -> rows.getAdapter().getCount() == 3);
		assertEquals(3, rows.getAdapter().getCount());

		((SearchView) list.findViewById(R.id.svContacts)).setQuery("bo", false);
		waitFor(() -> rows.getAdapter().getCount() == 1);
		// getView builds a fresh row view, whose tag holds the row's CheckBox.
		View bob = rows.getAdapter().getView(0, null, rows);
		assertEquals("Bob", ((TextView) bob.findViewById(R.id.tvName)).getText().toString());

		// Nothing checked: the invite sends nothing.
		View invite = list.findViewById(R.id.whisper_mainactivity_top_right_tv);
		list.findViewById(R.id.top_layout_right_view).performClick();
		assertNull(shadowOf(list).getNextStartedActivity());
		// The invite label stays hidden while nothing is checked.
		assertEquals(View.GONE, invite.getVisibility());

		((CheckBox) bob.getTag()).performClick();
		((SearchView) list.findViewById(R.id.svContacts)).setQuery("", false);
		// Clearing the query brings back all three rows; Bob's check mark must survive it, and
		// Carl is row 2.
		waitFor(() -> rows.getAdapter().getCount() == 3);
		((CheckBox) rows.getAdapter().getView(2, null, rows).getTag()).performClick();
		assertEquals(View.VISIBLE, invite.getVisibility());
		list.findViewById(R.id.top_layout_right_view).performClick();
		Intent sms = shadowOf(list).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		// Only Bob and Carl were checked, so their numbers come in list order, joined by ";" and
		// with Bob's dashes kept; Uri.decode undoes the URI encoding.
		assertEquals("smsto:138-0000-0002;13900000003", Uri.decode(sms.getDataString()));
		assertEquals(list.getString(R.string.msg_recommand_fri_tex), sms.getStringExtra("sms_body"));
	}
}
