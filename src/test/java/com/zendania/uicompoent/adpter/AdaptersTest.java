/*
 * Drives three list adapters through getView against one shared ListView parent, the way a list
 * would, and reads back the views they bind. It checks three things: that the card adapter's
 * checked state follows the row index rather than the recycled view, that the community grid picks
 * its name text by the default locale, and that attachment cells load their background drawable by
 * resource name. The default locale is changed only inside a try block that always restores it, so
 * later tests see the original.
 */
package com.zendania.uicompoent.adpter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.zendania.Application;
import com.zendania.dataprovider.CommunityResult.CommunityItem;
import com.zendania.dataprovider.FriendResultVO.FriendVO;
import com.zendania.linkcall.R;
import com.zendania.uicompoent.component.Attachment;

import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdaptersTest {

	private final Context ctx = Application.getContext();
	/**
	 * Serves as the parent for every getView call; it is never attached to a window.
	 */
	private final ListView parent = new ListView(ctx);

	@Test
	public void rowsShowTheirItems() {
		// CardAdpter: a checked row stays checked when its view is reused for another row and back.
		CardAdpter cards = new CardAdpter(Arrays.asList(new FriendVO(), new FriendVO()), ctx);
		View row = cards.getView(0, null, parent);
		CheckBox box = (CheckBox) row.findViewById(R.id.singlechat_sharecard_checkbox);
		// Clicking the box, rather than setting it, goes through the adapter's own listener, which
		// stores the selection.
		box.performClick();
		// Passing the same row back as convertView binds it to row 1: a recycled view must not
		// carry row 0's checked state into row 1, yet row 0 must show checked again when rebound.
		assertFalse(((CheckBox) cards.getView(1, row, parent).findViewById(R.id.singlechat_sharecard_checkbox)).isChecked());
		assertTrue(((CheckBox) cards.getView(0, row, parent).findViewById(R.id.singlechat_sharecard_checkbox)).isChecked());
		// The adapter's selection is kept as a set of row indices, so checking row 0 once leaves
		// exactly {0}.
		assertEquals(Collections.singleton(0), cards.getIsSelected());

		// CommunityGridViewAdpter: the CN name in Chinese, else the EN name.
		CommunityGridViewAdpter grid = new CommunityGridViewAdpter(ctx);
		// The second argument is the name expected under a Chinese locale and the third the name
		// expected otherwise.
		grid.setCommunityItems(Arrays.asList(new CommunityItem("", "中文", "English")));
		Locale locale = Locale.getDefault();
		try {
			Locale.setDefault(Locale.CHINA);
			assertEquals("中文", communityName(grid));
			Locale.setDefault(Locale.US);
			assertEquals("English", communityName(grid));
		} finally {
			// Restoring the locale in finally keeps a failed assert from leaking CHINA or US into
			// other tests.
			Locale.setDefault(locale);
		}

		// AttachmentGvAdapter: each attachment's drawable (by name) and label.
		AttachmentGvAdapter attachments = new AttachmentGvAdapter(ctx);
		attachments.setList(Arrays.asList(new Attachment("Photo", "default_avatar_small"), new Attachment("Card", "default_avatar_middle")));
		// The expected resource IDs are in the same order as the attachments, so index i pairs
		// each drawable name with its compiled ID.
		int[] pictures = { R.drawable.default_avatar_small, R.drawable.default_avatar_middle };
		for (int i = 0; i < 2; i++) {
			View cell = attachments.getView(i, null, parent);
			assertEquals(attachments.getItem(i).getName(), ((TextView) cell.findViewById(R.id.tvAttachmentBar)).getText().toString());
			// Robolectric's drawable shadow reports which resource the background was inflated
			// from, so the adapter's name lookup is checked against the real ID.
			assertEquals(pictures[i], shadowOf(cell.findViewById(R.id.ivAttachmentBar).getBackground()).getCreatedFromResId());
		}
	}

	private String communityName(CommunityGridViewAdpter grid) {
		// A fresh view is built on every call, so the locale in effect at that moment decides the
		// text.
		return ((TextView) grid.getView(0, null, parent).findViewById(R.id.communityName)).getText().toString();
	}
}
