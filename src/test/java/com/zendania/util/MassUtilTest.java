/*
 * Sends mass messages from the mass screens to two saved friends and checks what results. Outgoing
 * messages are read from MOTTManager's core as JSON bodies, chat records are read back from the
 * chat_records table, and uploads are looked up on the StubServer. setUp starts the server and the
 * service, saves the two friends, and notes how many messages the core had already sent, so each
 * test counts only its own. The confirm helper walks FriendsListActivity and returns the message
 * bodies, and assertRecords polls the database until the recipient and sent-state pairs match.
 */
package com.zendania.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import com.zendania.ReadOnlyProvider;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;
import android.widget.EditText;
import android.widget.ListView;

import com.zendania.Application;
import com.zendania.activity.CreateFavoriteAudioMessageActivity;
import com.zendania.activity.CreateFavoriteTextMessageActivity;
import com.zendania.activity.FriendsListActivity;
import com.zendania.activity.MassActivity;
import com.zendania.activity.SelectImgActivity;
import com.zendania.activity.SelectImgGridViewActivity;
import com.zendania.api.MOTTManager;
import com.zendania.api.ZendaNiaService;
import com.zendania.dataprovider.FriendResultVO.FriendVO;
import com.zendania.dataprovider.storage.db.LxDatabaseHelper;
import com.zendania.dataprovider.storage.db.dao.DaoFactory;
import com.zendania.linkcall.R;
import com.zendania.network.ServerAddressManager;
import com.zendania.stub.server.StubServer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.core.LinphoneChatMessage;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;

/**
 * Mass messages from the mass screens to two friends: chat records, messages through the SIP core,
 * uploads to the file server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
// Native graphics closes decoded files through FileDescriptor reflection, which JDK 17 refuses without
// --add-opens java.base/java.io; the legacy shadows read the real files' sizes without it.
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class MassUtilTest {
	/**
	 * Listed in the order the friends appear in the list; confirm compares the i-th sent message
	 * against PEERS[i].
	 */
	private static final String[] PEERS = { "sip:10000001@sip.stub.example", "sip:10000002@sip.stub.example" };

	private final Context ctx = Application.getContext();
	private StubServer server;
	private ServiceController<ZendaNiaService> service;
	/**
	 * Messages sent by earlier tests stay in the core's list, so every count and index starts from
	 * this value.
	 */
	private int sentBefore;

	@Before
	public void setUp() {
		server = new StubServer().start();
		ServerAddressManager.setHostOverride(ctx, server.baseUrl());
		service = Robolectric.buildService(ZendaNiaService.class).create();
		// Taken after the service is created, so messages sent during start-up are excluded too.
		sentBefore = MOTTManager.getLc().getSentChatMessages().size();
		// MassUtil keeps the DAO of the application it was first loaded with.
		MassUtil.recordDao = DaoFactory.getChatRecordDao();
		// Both friends share one SIP domain, which is how their peers take the form shown in
		// PEERS.
		for (String id : new String[] { "10000001", "10000002" }) {
			FriendVO friend = new FriendVO();
			friend.userid = id;
			friend.nickname = "n" + id;
			friend.sipdomain = "sip.stub.example";
			DaoFactory.getFriendDao().saveFriend(friend);
		}
	}

	@After
	public void tearDown() {
		// The service is destroyed before the server stops.
		service.destroy();
		server.stop();
	}

	@Test
	public void massTextReachesEachFriendThroughTheCore() throws Exception {
		CreateFavoriteTextMessageActivity editor = Robolectric.buildActivity(CreateFavoriteTextMessageActivity.class,
				new Intent().putExtra("isMass", true)).setup().get();
		((EditText) editor.findViewById(R.id.create_favorite_text_et)).setText("hello");
		editor.findViewById(R.id.whisper_mainactivity_top_right_tv).performClick();
		List<JSONObject> sent = confirm(shadowOf(editor).getNextStartedActivityForResult().intent, 2);
		assertEquals("hello", sent.get(1).getString("content"));
		// Each record pairs the recipient's ID with a sent state, and 1 is what a successful send
		// leaves.
		assertRecords("10000001 1", "10000002 1");
	}

	@Test
	public void massTextWithoutNetworkIsKeptUnsent() throws Exception {
		// With no active network, sendMessage keeps both records at sent state 0 and nothing
		// reaches the core.
		shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// FriendsListActivity refuses to confirm offline, so the call it makes is made here.
		MassUtil.sendMessage(MassUtil.TYPE_TEXT, "hello", 0, new ArrayList<FriendVO>(DaoFactory.getFriendDao().getOwnFriends()));
		assertRecords("10000001 0", "10000002 0");
		assertEquals(sentBefore, MOTTManager.getLc().getSentChatMessages().size());
	}

	@Test
	public void pickedPictureIsUploadedAndItsUrlSent() throws Exception {
		// Set before the provider is registered, because every query reads this static path.
		Media.path = picture();
		Robolectric.setupContentProvider(Media.class, "media");
		MassActivity mass = Robolectric.buildActivity(MassActivity.class).setup().get();
		mass.findViewById(R.id.ivImage).performClick();
		Intent pick = shadowOf(mass).getNextStartedActivityForResult().intent;
		// Each picker screen is built from the intent the previous one started, so the chain runs
		// mass screen, folder list, image grid.
		SelectImgActivity folders = Robolectric.buildActivity(SelectImgActivity.class, pick).setup().get();
		((ListView) folders.findViewById(R.id.select_img_fragment_listview)).performItemClick(null, 0, 0);
		Intent grid = shadowOf(folders).getNextStartedActivityForResult().intent;
		SelectImgGridViewActivity images = Robolectric.buildActivity(SelectImgGridViewActivity.class, grid).setup().get();
		((android.widget.GridView) images.findViewById(R.id.select_img_gridview)).performItemClick(null, 0, 0);
		// Results travel back up in reverse: the grid's result goes to the folder screen, then the
		// folder screen's result goes to the mass screen.
		shadowOf(folders).receiveResult(grid, Activity.RESULT_OK, shadowOf(images).getResultIntent());
		shadowOf(mass).receiveResult(pick, Activity.RESULT_OK, shadowOf(folders).getResultIntent());

		List<JSONObject> sent = confirm(shadowOf(mass).getNextStartedActivity(), 2);
		// Two recipients share one upload.
		assertEquals(1, server.uploads().size());
		// The first message carries the uploaded file's URL, built from the server's file path and
		// the upload's key.
		assertEquals(server.baseUrl() + "/fs/files/" + server.uploads().keySet().iterator().next(), sent.get(0).getString("url"));
		assertEquals("PICTURE", sent.get(1).getString("type"));
		assertRecords("10000001 1", "10000002 1");
	}

	@Test
	public void pictureKeepsItsRecipientsWhenAnotherSendFollows() throws Exception {
		List<FriendVO> friends = DaoFactory.getFriendDao().getOwnFriends();
		synchronized (server) { // the picture's upload waits until the text is sent too
			// The picture goes only to the first friend and the text only to the second; the text
			// must not take over the picture's recipient.
			MassUtil.sendMessage(MassUtil.TYPE_IMAGE, picture(), 0, new ArrayList<FriendVO>(friends.subList(0, 1)));
			MassUtil.sendMessage(MassUtil.TYPE_TEXT, "hello", 0, new ArrayList<FriendVO>(friends.subList(1, 2)));
		}
		assertRecords("10000001 1", "10000002 1");
	}

	@Test
	public void photoUploadFailureLeavesUnsentRecords() throws Exception {
		MassActivity mass = Robolectric.buildActivity(MassActivity.class).setup().get();
		mass.findViewById(R.id.ivTakePhoto).performClick();
		Intent camera = shadowOf(mass).getNextStartedActivityForResult().intent;
		Uri shot = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// Moves a real PNG to the camera's output path, standing in for the photo the camera would
		// have written.
		new File(picture()).renameTo(new File(shot.getPath()));
		shadowOf(mass).receiveResult(camera, Activity.RESULT_OK, null);
		// Changed after the result is received, so that only the upload runs against a closed port
		// and fails.
		ServerAddressManager.setHostOverride(ctx, "http://127.0.0.1:1");

		// With 0 expected, confirm returns without waiting; assertRecords below does the waiting.
		confirm(shadowOf(mass).getNextStartedActivity(), 0);
		assertRecords("10000001 0", "10000002 0");
		assertEquals(sentBefore, MOTTManager.getLc().getSentChatMessages().size());
	}

	@Test
	public void shortClipGoesInline() throws Exception {
		List<JSONObject> sent = confirm(recordClip(3), 2);
		// A 3-second clip travels inside the message as Base64 of the bytes written by recordClip,
		// and nothing is uploaded.
		assertArrayEquals(new byte[] { 1, 2, 3 }, Base64.decode(sent.get(0).getString("content"), Base64.DEFAULT));
		// property holds the clip length in seconds.
		assertEquals("3", sent.get(1).getString("property"));
		assertTrue(server.uploads().isEmpty());
	}

	@Test
	public void longClipIsUploadedFirst() throws Exception {
		List<JSONObject> sent = confirm(recordClip(12), 2);
		assertEquals(1, server.uploads().size());
		assertEquals(server.baseUrl() + "/fs/files/" + server.uploads().keySet().iterator().next(), sent.get(0).getString("url"));
		// property holds the 12-second length, while the audio itself goes out as the uploaded
		// file's URL.
		assertEquals("12", sent.get(1).getString("property"));
	}

	/** Records a clip of that many seconds; the recorder is simulated, so the clip's bytes are written here. */
	private Intent recordClip(int seconds) throws Exception {
		// Granted first, because the recorder screen does not record without the RECORD_AUDIO
		// permission.
		shadowOf(Application.getInstance()).grantPermissions(Manifest.permission.RECORD_AUDIO);
		CreateFavoriteAudioMessageActivity recorder = Robolectric.buildActivity(CreateFavoriteAudioMessageActivity.class,
				new Intent().putExtra("isMass", true)).setup().get();
		recorder.findViewById(R.id.create_favorite_audio_btn).performClick();
		// Advances the main looper's clock by the given number of seconds between the start and
		// stop clicks, which sets the clip's length.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
		recorder.findViewById(R.id.create_favorite_audio_btn).performClick();
		Intent friends = shadowOf(recorder).getNextStartedActivityForResult().intent;
		// The "value" extra names the file to be sent; three known bytes make the inline case
		// checkable.
		try (FileOutputStream out = new FileOutputStream(friends.getStringExtra("value"))) {
			out.write(new byte[] { 1, 2, 3 });
		}
		return friends;
	}

	/**
	 * Checks both friends in FriendsListActivity, confirms, and waits for the expected messages
	 * through the core; returns their JSON bodies in the friends' order.
	 */
	private List<JSONObject> confirm(Intent friendsList, final int expected) throws Exception {
		FriendsListActivity list = Robolectric.buildActivity(FriendsListActivity.class, friendsList).setup().get();
		final ListView lv = (ListView) list.findViewById(R.id.lvFriend);
		// Waits for both saved friends to load before tapping them.
		waitFor(() -> lv.getAdapter().getCount() == 2);
		// Tapping rows 0 and 1 checks both friends.
		lv.performItemClick(null, 0, 0);
		lv.performItemClick(null, 1, 0);
		list.findViewById(R.id.top_layout_right_view).performClick();
		waitFor(() -> MOTTManager.getLc().getSentChatMessages().size() - sentBefore >= expected);
		List<LinphoneChatMessage> all = MOTTManager.getLc().getSentChatMessages();
		List<JSONObject> bodies = new ArrayList<JSONObject>();
		for (int i = 0; i < expected; i++) {
			// Reads only the messages sent after sentBefore, in send order.
			LinphoneChatMessage message = all.get(sentBefore + i);
			assertEquals(PEERS[i], message.getPeer());
			// Each message's text is parsed as a JSON object.
			bodies.add(new JSONObject(message.getText()));
		}
		return bodies;
	}

	/** Waits for the chat records, each as "recipient sentstate", to be the expected ones. */
	private void assertRecords(String... expected) throws Exception {
		final List<String> rows = new ArrayList<String>();
		waitFor(() -> {
			rows.clear();
			try (Cursor c = LxDatabaseHelper.getInstance(ctx).getReadableDatabase()
					.rawQuery("select recipientuid, sentstate from chat_records order by _id", null)) {
				while (c.moveToNext()) {
					rows.add(c.getString(0) + " " + c.getInt(1));
				}
			}
			// The rows are rebuilt on each poll, so the final assert sees the last read.
			return rows.equals(Arrays.asList(expected));
		});
		assertEquals(Arrays.asList(expected), rows);
	}

	private static void waitFor(Callable<Boolean> condition) throws Exception {
		// Polls up to 200 times with 50 ms sleeps, about 10 seconds, idling the main looper
		// between tries.
		for (int i = 0; i < 200 && !condition.call(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private String picture() throws Exception {
		// nanoTime makes each file name unique, so a rename or a second picture never reuses one.
		File file = new File(ctx.getCacheDir(), "pic" + System.nanoTime() + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			// A 40×30 bitmap compressed to PNG gives the pickers and the uploader a real image
			// file.
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file.getAbsolutePath();
	}

	/** MediaStore stand-in: one image in the folder "Camera". */
	public static class Media extends ReadOnlyProvider {
		/**
		 * Static because Robolectric builds the provider instance; each test sets the path before
		 * registering it.
		 */
		static String path;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			MatrixCursor cursor = new MatrixCursor(projection);
			Object[] row = new Object[projection.length];
			for (int i = 0; i < projection.length; i++) {
				// The data column gets the picture path, the bucket ID column gets 1, and every
				// other requested column, including the bucket name, gets "Camera".
				row[i] = MediaStore.Images.Media.DATA.equals(projection[i]) ? path
						: MediaStore.Images.Media.BUCKET_ID.equals(projection[i]) ? (Object) 1 : "Camera";
			}
			cursor.addRow(row);
			return cursor;
		}
	}
}
