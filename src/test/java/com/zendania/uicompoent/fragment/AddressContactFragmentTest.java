/*
 * Installs a read-only contacts provider under the contacts authority and opens the main activity
 * on its first tab. It then types a search and fires a change notification on the phone URI. The
 * test counts provider queries and adapter change callbacks to show that each reload after the
 * change keeps the typed filter. Contacts.queries is static and shared, so the test compares it
 * against a value read just before the notification.
 */
package com.zendania.uicompoent.fragment;

import static com.zendania.uicompoent.fragment.FavoriteFragmentTest.waitFor;
import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.DataSetObserver;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.widget.ListView;
import android.widget.SearchView;

import com.zendania.ReadOnlyProvider;
import com.zendania.activity.WhisperMainActivity;
import com.zendania.common.GlobalVar;
import com.zendania.linkcall.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AddressContactFragmentTest {

	/** Three contacts; each answer is told of later changes to the phones. */
	public static class Contacts extends ReadOnlyProvider {
		/**
		 * Counts every query across the whole run; it is static because the provider instance is
		 * built by Robolectric.
		 */
		static final AtomicInteger queries = new AtomicInteger();

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Filtered lookups carry the typed text as the last path segment, after a "filter"
			// segment. Any other URI gets an empty filter, which every name contains, so all three
			// rows come back.
			String filter = uri.getPathSegments().contains("filter") ? uri.getLastPathSegment() : "";
			MatrixCursor c = new MatrixCursor(projection);
			for (String name : new String[] { "Ann", "Bob", "Carl" }) {
				// The match is a lowercase substring test, so the filter "bo" keeps only one of
				// the three names.
				if (name.toLowerCase().contains(filter)) {
					MatrixCursor.RowBuilder row = c.newRow();
					for (String col : projection) {
						// Fills the requested projection in order: the display-name column gets
						// the name, the number column gets a fixed number, and every other column
						// gets 1.
						row.add(col.equals(Phone.DISPLAY_NAME) ? name : col.equals(Phone.NUMBER) ? "138" : 1);
					}
				}
			}
			// Registering the phone content URI here is what makes the later notifyChange reach
			// every cursor this provider returned.
			c.setNotificationUri(getContext().getContentResolver(), Phone.CONTENT_URI);
			queries.incrementAndGet();
			return c;
		}
	}

	@Test
	public void filterStaysWhenContactsChange() throws Exception {
		// Registers the provider under the contacts authority so that the fragment's queries land
		// here.
		Robolectric.buildContentProvider(Contacts.class).create("com.android.contacts");
		// Set before the activity is built, so the activity opens on tab 0.
		GlobalVar.MAIN_TAB_POSITION = 0;
		WhisperMainActivity main = Robolectric.buildActivity(WhisperMainActivity.class).setup().get();
		ListView rows = (ListView) main.findViewById(R.id.listView);
		waitFor(() -> rows.getAdapter().getCount() == 3);
		((SearchView) main.findViewById(R.id.svContacts)).setQuery("bo", false);
		waitFor(() -> rows.getAdapter().getCount() == 1);

		// After the change the adapter requeries its cursor and each loader reloads: every answer
		// still holds only the filtered row.
		final List<Integer> counts = new ArrayList<Integer>();
		rows.getAdapter().registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				counts.add(rows.getAdapter().getCount());
			}
		});
		int before = Contacts.queries.get();
		main.getContentResolver().notifyChange(Phone.CONTENT_URI, null);
		// Waits until at least one new query has run and the adapter has reported more changes
		// than there were new queries. With one new query, this needs two onChanged calls.
		waitFor(() -> Contacts.queries.get() > before && counts.size() > Contacts.queries.get() - before);
		// Both notifications must show one row; a 3 would mean a reload dropped the search filter.
		assertEquals(Arrays.asList(1, 1), counts);
	}
}
