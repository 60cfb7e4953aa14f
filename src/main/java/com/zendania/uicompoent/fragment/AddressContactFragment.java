package com.zendania.uicompoent.fragment;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SearchView;

import com.zendania.linkcall.R;
import com.zendania.uicompoent.adpter.AddressboxContactsAdapter;

/**
 * Lists phone contacts through a cursor loader, narrows them with the search box and reports the
 * row count to the host activity after every load.
 */
public class AddressContactFragment extends LxOptimizationedBaseFragment
		implements View.OnClickListener, LoaderManager.LoaderCallbacks<Cursor>,
		SearchView.OnQueryTextListener {

	// These are the Contacts rows that we will retrieve.
	private static final String[] STORE_PHONES = new String[] {
			Phone.DISPLAY_NAME, Phone.NUMBER, Phone.PHOTO_ID, Photo._ID };
	OnAddressBookContactsLoadFinishListener mListener = null;
	/**
	 * The host activity must implement this. It receives the adapter row count each time a query
	 * finishes, including filtered queries that return 0.
	 */
	public interface OnAddressBookContactsLoadFinishListener {
		public void OnAddressBookContactsLoadFinish(int count);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	private String mCurFilter;

	private AddressboxContactsAdapter simpleCursorAdapter = null;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// A host that does not implement the listener fails here at attach time, not later
			// when a load finishes.
			mListener = (OnAddressBookContactsLoadFinishListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnArticleClickedListener");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.address_book_contacts_layout,
				container, false);
		ListView listView = (ListView) view.findViewById(R.id.listView);
		SearchView searchView = (SearchView) view.findViewById(R.id.svContacts);
		searchView.setOnQueryTextListener(this);

		int[] viewID = { R.id.tvName, R.id.tvNumber };
		// The adapter starts with no cursor. Rows appear only once onLoadFinished swaps one in.
		simpleCursorAdapter = new AddressboxContactsAdapter(getActivity(),
				R.layout.addressbox_contact_list_item, null, STORE_PHONES,
				viewID);
		listView.setAdapter(simpleCursorAdapter);
		// initLoader reuses an existing loader with id 0 instead of querying again. It is the
		// fragment's loader manager, the one onQueryTextChange restarts with the filter.
		getLoaderManager().initLoader(0, null, this);
		return view;
	}

	@Override
	public boolean onQueryTextChange(String newString) {
		// Called when the action bar search text has changed. Update
		// the search filter, and restart the loader to do a new query
		// with this filter.
		String newFilter = !TextUtils.isEmpty(newString) ? newString : null;
		// Don't do anything if the filter hasn't actually changed.
		// Prevents restarting the loader when restoring state.
		if (mCurFilter == null && newFilter == null) {
			return true;
		}
		// An unchanged filter returns without restarting, so the same query is not run twice.
		if (mCurFilter != null && mCurFilter.equals(newFilter)) {
			return true;
		}
		mCurFilter = newString;
		// restartLoader drops the current loader and calls onCreateLoader again, which reads
		// mCurFilter.
		getLoaderManager().restartLoader(0, null, this);

		return true;

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		return;
	}

	@Override
	public void onClick(View v) {
		v.getId();
	}

	@Override
	protected void lazyLoad() {

	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		return false;
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// first part: retrieve data from phone universally
		Uri baseUri;
		// A non-empty filter is appended as an encoded path segment, so "a b" becomes "a%20b". An
		// empty filter queries every phone row.
		if (mCurFilter != null && !"".equals(mCurFilter))
			baseUri = Uri.withAppendedPath(
					ContactsContract.CommonDataKinds.Phone.CONTENT_FILTER_URI,
					Uri.encode(mCurFilter));
		else
			baseUri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
		// second part: only contacts with a name and a phone number
		String SELECTION = "((" + Phone.DISPLAY_NAME
				+ " NOTNULL) AND (" + Phone.HAS_PHONE_NUMBER
				+ "=1) AND (" + Phone.DISPLAY_NAME
				+ " != '' ))";
		// The selection drops rows with a null or empty display name or no phone number. Results
		// are ordered by name using locale-aware collation.
		return new CursorLoader(getActivity(), baseUri, STORE_PHONES,
				SELECTION, null, Phone.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// swapCursor leaves the old cursor open, because the loader owns and closes it.
		simpleCursorAdapter.swapCursor(data);
		// The count is read after the swap, so it reflects the new query.
		int size = simpleCursorAdapter.getCount();
		mListener.OnAddressBookContactsLoadFinish(size);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Clear the data in the adapter.
		simpleCursorAdapter.swapCursor(null);
	}
}
