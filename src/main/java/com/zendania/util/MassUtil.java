/*
 * Sends one message to many contacts at once. The public entry point copies the recipient list
 * and, on a background thread, passes the work to a text, image, voice, card or card-text sender
 * chosen by type. Each sender builds a single MsgItem and loops over the recipients. On every pass
 * it re-stamps that same object with a fresh package id and the recipient, and most senders also
 * set a conversation id. The text, image and voice senders store a chat record through the shared
 * recordDao before handing it to the single-item sendMessage, which checks LinphoneCore network
 * reachability and updates the record's status flags. A success toast is posted to the UI thread
 * when at least one stored send succeeds.
 */
package com.zendania.util;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.Toast;

import com.zendania.Application;
import com.zendania.api.MOTTManager;
import com.zendania.dataprovider.Conversation.MsgItem;
import com.zendania.dataprovider.FriendResultVO.FriendVO;
import com.zendania.dataprovider.MsgType;
import com.zendania.dataprovider.storage.db.dao.ChatRecordDao;
import com.zendania.dataprovider.storage.db.dao.DaoFactory;
import com.zendania.dataprovider.storage.filesys.VICFileStorage;
import com.zendania.dataprovider.xmpp.android.VICMessageUtil;
import com.zendania.linkcall.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.json.JSONObject;
import org.linphone.core.LinphoneCore;

public class MassUtil {
    /**
     * Message kinds that the first sendMessage matches against; a type with no branch there makes
     * the background task finish without doing anything.
     */
    public final static int TYPE_TEXT = 1;
    public final static int TYPE_IMAGE = 2;
    public final static int TYPE_AUDIO = 3;
    public final static int TYPE_CONFERENCECALL = 4;
    public final static int TYPE_CARD = 5;
    public final static int TYPE_CARDTEXT = 6;
    public final static String TYPE = "type";
    public final static String VALUE = "value";
    public final static String TIME = "time";
    /**
     * One DAO shared by every sender, by the background task and by the upload callbacks. It is
     * created once, when the class loads, from the application context, so that context must
     * already exist the first time this class is used.
     */
    static ChatRecordDao recordDao = (ChatRecordDao) DaoFactory.createInstance(Application.getContext(),
            DaoFactory.DaoType.CHAT_RECORD_DAO);

    /**
     * Returns at once and does the real work later on the application's background runner.
     * Depending on type, value is the text, the local image path or the local audio path; time is
     * read only for audio, where it is the clip length compared with 10. An empty value or a null
     * list sends nothing, so even TYPE_CARD, whose sender ignores value, needs a non-empty value.
     * An empty list still schedules the task, and for an image it still decodes and uploads the
     * file.
     */
    public static void sendMessage(final int type, final String value, final long time, final ArrayList<FriendVO> friends) {
        if (TextUtils.isEmpty(value) || friends == null) {
            return;
        }
        // Each call takes its own snapshot, so neither a later call nor the caller clearing its
        // list can change the recipients of a background task that is still running.
        final ArrayList<FriendVO> recipients = new ArrayList<FriendVO>();
        recipients.addAll(friends);

        Application.getInstance().runInBackground(new Runnable() {
            @Override
            public void run() {
                if (TYPE_TEXT == type) {
                    sendText(value, recipients);                               //文本消息
                } else if (TYPE_IMAGE == type) {                               //图片消息
                    // The item is built before the upload; if the image cannot be decoded it is
                    // null, and sendImageMessage then does nothing with the upload result.
                    MsgItem item = createImageMessage(value, true);
                    //上传
                    VICFileStorage.FileSysParam param = new VICFileStorage.FileSysParam();
                    param.putParamValue("type", "chat");
                    param.putParamValue("localpaths", value);
                    // Blocks this background thread until the upload ends. A null or empty result
                    // sends every recipient down the branch that stores records without sending.
                    String uploadUrl = VICFileStorage.uplaodResSync(param);
                    sendImageMessage(uploadUrl, item, true, recipients);
                } else if (TYPE_AUDIO == type) {
                    sendVoice(value,time,recipients);
                }else if (TYPE_CARD == type) {
                    sendCard(recipients);
                }else if(TYPE_CARDTEXT == type){
                    sendCardText(value,recipients);
                }
            }
        });


    }

    /**
     * Sends one prepared item to one contact and returns whether the IM send call returned true.
     * With no LinphoneCore, or when the network is unreachable, it returns false without sending
     * or touching the database, so callers treat offline exactly like a failed send.
     */
    public static boolean sendMessage(MsgItem messageItem, FriendVO friendVO) {
        boolean sendReslut = false;
        LinphoneCore lc = MOTTManager.getLcIfManagerNotDestroyedOrNull();
        boolean isNetworkReachable = false;
        if (lc != null) {
            isNetworkReachable = lc.isNetworkReachable();
        }
        if (isNetworkReachable) {
            // Sets the state to 1 before the send so the check below can tell whether the send
            // call changed it. After any attempted send, the stored record's sent flag is written
            // as true, whatever the result.
            messageItem.setSentState(1);
            sendReslut = VICMessageUtil.sendMessage(messageItem, friendVO);
            recordDao.updateChatRecordSentStatus(messageItem.getPackageId(), true);
        }

        // Example: the send returns true and the state still reads 1, so only the earlier update
        // stands. If it returns true and the state now reads 2, the record is rewritten with sent
        // false and read true, the same pair callers write after a failed send.
        if (sendReslut && (messageItem.getSentState() == 2)) {
            recordDao.updateChatRecordSentStatus(messageItem.getPackageId(), false);
            recordDao.updateChatRecordReadStatus(messageItem.conversionId,
                    messageItem.getPackageId(), true);
        }
        return sendReslut;
    }

    /**
     * Stores one record per recipient from the shared item. When the upload produced a URL, each
     * record is sent with that URL attached; without one, the records are only stored and marked
     * with the failed-send flag pair.
     */
    private static void sendImageMessage(String uploadUrl,
                                         MsgItem item, boolean isOriginal, ArrayList<FriendVO> friends) {
        if (item != null) {
            if (!TextUtils.isEmpty(uploadUrl)) {                   //有url 直接图片消息
                boolean sendReslut = false;
                for (int i = 0, j = friends.size(); i < j; i++) {
                    FriendVO friendVO = friends.get(i);
                    //保存记录并更新回话
                    long conversationid = recordDao.getConversationIdByFriendId(friendVO.getUserid());
                    if (conversationid > 0) {
                        recordDao.updateConversionReadState(conversationid, true);
                    } else {
                        conversationid = -1L;
                    }
                    // The same item object serves every recipient, so each per-recipient field
                    // must be overwritten here before insertCharRecord. A fresh package id on each
                    // pass keeps the later status updates for each recipient separate.
                    item.setPackageId(VICMessageUtil.nextPackageId());
                    item.setRecipienttUId(friendVO.getUserid());
                    item.setConversionId(conversationid);
                    MsgItem record = recordDao.insertCharRecord(item);
                    // The URL is set on the record returned by insertCharRecord, right before it
                    // is sent.
                    record.setUrl(uploadUrl);
                    boolean ret = sendMessage(record, friendVO);
                    //IM接口发送图片
                    if (!ret) {
                        recordDao.updateChatRecordSentStatus(record.getPackageId(), false);
                        recordDao.updateChatRecordReadStatus(record.getConversionId(),
                                record.getPackageId(), true);
                    } else {
                        sendReslut = true;
                    }
                }
                // Toasts need the UI thread, but this loop runs on the background runner. One
                // toast is shown however many recipients succeed, and none when all of them fail.
                if (sendReslut) {
                    Application.getInstance().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(Application.getContext(),R.string.messageSendSuccess,Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            } else {
                // The upload gave no URL: a record is still stored for each recipient and given
                // the sent-false, read-true pair used after a failed send, and no send is
                // attempted.
                for (int i = 0, j = friends.size(); i < j; i++) {
                    FriendVO friendVO = friends.get(i);
                    //保存记录并更新回话
                    long conversationid = recordDao.getConversationIdByFriendId(friendVO.getUserid());
                    if (conversationid > 0) {
                        recordDao.updateConversionReadState(conversationid, true);
                    } else {
                        conversationid = -1L;
                    }
                    item.setPackageId(VICMessageUtil.nextPackageId());
                    item.setRecipienttUId(friendVO.getUserid());
                    item.setConversionId(conversationid);
                    MsgItem record = recordDao.insertCharRecord(item);

                    recordDao.updateChatRecordSentStatus(record.getPackageId(), false);
                    recordDao.updateChatRecordReadStatus(record.getConversionId(),
                            record.getPackageId(), true);
                }
            }
        }
    }

    /**
     * Sends text to each recipient and checks network availability separately for each one.
     * Offline, the record is stored and not sent; online, it is stored and then sent, and a false
     * result rewrites it with the failed-send flag pair.
     */
    private static void sendText(String content,  ArrayList<FriendVO> friends) {
        MsgItem item = createTextMessage(content, MsgType.TEXT);
        boolean sendReslut = false;
        for (int i = 0, j = friends.size(); i < j; i++) {
            FriendVO friendVO = friends.get(i);
            //保存记录并更新回话
            Long conversationid = recordDao.getConversationIdByFriendId(friendVO.getUserid());
            if (conversationid > 0) {
                recordDao.updateConversionReadState(conversationid, true);
            } else {
                conversationid = -1L;
            }
            item.setPackageId(VICMessageUtil.nextPackageId());
            item.setConversionId(conversationid);
            item.setRecipienttUId(friendVO.getUserid());
            MsgItem record;
            if (!LinxunUtil.isNetworkAvailable(Application.getContext())) {
                // Offline path: the item is stored with sent state 0 and not sent, so this
                // recipient never counts toward the success toast.
                item.setSentState(0);
                record = recordDao.insertCharRecord(item);
            } else {
                record = recordDao.insertCharRecord(item);
                boolean ret = sendMessage(record, friendVO);
                if (!ret) {
                    recordDao.updateChatRecordSentStatus(record.getPackageId(), false);
                    recordDao.updateChatRecordReadStatus(record.getConversionId(),
                            record.getPackageId(), true);
                } else {
                    sendReslut = true;
                }
            }
        }
        if (sendReslut) {
            Application.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(Application.getContext(),R.string.messageSendSuccess,Toast.LENGTH_SHORT).show();
                }
            });
        }

    }

    /**
     * Example: second = 10 embeds the clip and sends it straight away on this thread. second = 11
     * uploads the file first and sends from the upload callback, with no embedded audio content. A
     * missing file, or a short clip that cannot be read, returns without storing anything.
     */
    private static void sendVoice(final String path, final long second, final ArrayList<FriendVO> friends) {
        if (!IOUtils.isLocFileExist(path)) {
            return ;
        }
        final MsgItem item = createAudioMessage(path, second);
        if (item == null) {
            return ;
        }
        // The catch covers only exceptions thrown before upLoadResouse returns; code inside the
        // listener callbacks is covered only if the storage layer calls them synchronously.
        try {
            // Short clips already carry their bytes in the item's content, so they can be sent
            // without an upload.
            if (second <= 10) {                              //小于10S直接发消息
                    boolean sendReslut = false;
                    for (int i = 0, j = friends.size(); i < j; i++) {
                           FriendVO friendVO = friends.get(i);
                            //保存记录并更新回话
                            long conversationid = recordDao.getConversationIdByFriendId(friendVO.getUserid());
                            if (conversationid > 0) {
                                    recordDao.updateConversionReadState(conversationid, true);
                            } else {
                                   conversationid = -1L;
                            }
                            item.setPackageId(VICMessageUtil.nextPackageId());
                            item.setRecipienttUId(friendVO.getUserid());
                            item.setConversionId(conversationid);
                            MsgItem record = recordDao.insertCharRecord(item);
                            boolean ret = sendMessage(record, friendVO);
                            if (!ret) {
                                recordDao.updateChatRecordSentStatus(record.getPackageId(), false);
                                recordDao.updateChatRecordReadStatus(record.getConversionId(),
                                   record.getPackageId(), true);
                            } else {
                                   sendReslut = true;
                            }
                    }
                  if (sendReslut) {
                        Application.getInstance().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(Application.getContext(),R.string.messageSendSuccess,Toast.LENGTH_SHORT).show();
                            }
                        });
                  }
            } else { // 大于10S先上传再发消息
                VICFileStorage.FileSysParam param = new VICFileStorage.FileSysParam();
                param.putParamValue("type", "chat");
                param.putParamValue("localpaths", path);
                // Asynchronous upload: this method and the background task may finish before
                // either callback runs. The callbacks can reach item and friends only because both
                // are final captured variables.
                VICFileStorage.upLoadResouse(Application.getContext(), param,
                        new VICFileStorage.UploadStatusListener() {
                            @Override
                            public void onFailed(Exception e) {
                                // On upload failure every recipient still gets a stored record
                                // marked with the failed-send flag pair; nothing is sent and no
                                // toast is shown.
                                for (int i = 0, j = friends.size(); i < j; i++) {
                                    FriendVO friendVO = friends.get(i);
                                    //保存记录并更新回话
                                    long conversationid = recordDao.getConversationIdByFriendId(friendVO.getUserid());
                                    if (conversationid > 0) {
                                        recordDao.updateConversionReadState(conversationid, true);
                                    } else {
                                        conversationid = -1L;
                                    }
                                    item.setPackageId(VICMessageUtil.nextPackageId());
                                    item.setRecipienttUId(friendVO.getUserid());
                                    item.setConversionId(conversationid);
                                    MsgItem record = recordDao.insertCharRecord(item);

                                    recordDao.updateChatRecordSentStatus(record.getPackageId(), false);
                                    recordDao.updateChatRecordReadStatus(record.getConversionId(),
                                            record.getPackageId(), true);
                                }

                            }

                            @Override
                            public void onCompleted(String uploadUrl) {
                                // Same store-then-send loop as the short-clip path, but the
                                // success flag is local to this callback run.
                                boolean sendReslut = false;
                                for (int i = 0, j = friends.size(); i < j; i++) {
                                    FriendVO friendVO = friends.get(i);
                                    //保存记录并更新回话
                                    long conversationid = recordDao.getConversationIdByFriendId(friendVO.getUserid());
                                    if (conversationid > 0) {
                                        recordDao.updateConversionReadState(conversationid, true);
                                    } else {
                                        conversationid = -1L;
                                    }
                                    item.setPackageId(VICMessageUtil.nextPackageId());
                                    item.setRecipienttUId(friendVO.getUserid());
                                    item.setConversionId(conversationid);
                                    MsgItem record = recordDao.insertCharRecord(item);

                                    // The URL is attached to the record returned by
                                    // insertCharRecord, after insertion and just before the send.
                                    record.setUrl(uploadUrl);
                                    boolean ret = sendMessage(record, friendVO);
                                    if (!ret) {
                                        recordDao.updateChatRecordSentStatus(record.getPackageId(), false);
                                        recordDao.updateChatRecordReadStatus(record.getConversionId(),
                                                record.getPackageId(), true);
                                    } else {
                                        sendReslut = true;
                                    }
                                }
                                // The callback may run off the UI thread, so the toast is posted
                                // to it as in the other senders.
                                if (sendReslut) {
                                    Application.getInstance().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(Application.getContext(),R.string.messageSendSuccess,Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                            }
                        });
            }

       }catch (Exception e){
         e.printStackTrace();
  }
 }

    /**
     * 创建文本消息体对象
     *
     * @param text 消息文本
     * @return MsgItem 消息对像
     */
    private static MsgItem createTextMessage(String text, MsgType msgType) {
        // Fills only the sender-side fields that every recipient shares; the caller's loop sets
        // the package id, the recipient and the conversation id. A null user name is stored as an
        // empty string.
        MsgItem item = new MsgItem();
        item.setContent(text);
        item.setRead(true);
        item.setSentState(2);
        item.setRoomId("0");
        item.setRoomName("0");
        item.setDate(String.valueOf(System.currentTimeMillis()));
        item.setType(msgType);
        item.setMsgState("1");
        item.setUserId(UserInfoUtil.getUserId(Application.getContext()));
        String username = UserInfoUtil.getUserName(Application.getContext());
        if (username == null) {
            username = "";
        }
        item.setUserName(username);
        return item;
    }

    /**
     * 创建图片消息体
     *
     * @param localPath 原图本地路径
     * @return MsgItem 消息对像
     */
    private static MsgItem createImageMessage(String localPath, boolean isOriginal) {
        // Returns null when no bitmap can be obtained, either by direct decoding or, for a
        // non-empty path, through ImageLoader from the URI that UriUtil.CheckUri builds.
        MsgItem item = null;
        String localRootPath;
        // isOriginal only picks the numeric limits passed to the decode and save helpers; both
        // branches otherwise run the same steps.
        if (isOriginal) {
            Bitmap bitmap = LinxunUtil.decodeBitmapInmaxWidthHeight(localPath, 2960);
            if (bitmap == null && !TextUtils.isEmpty(localPath)) {
                String url = UriUtil.CheckUri(localPath);
                bitmap = ImageLoader.getInstance().loadImageSync(url);
            }
            if (bitmap == null) {
                return item;
            }
            // The re-encoded copy is saved and its path becomes the message's local resource path;
            // the decoded bitmap is recycled right after to free its pixels.
            localRootPath = LinxunUtil.saveBitmap(bitmap, 900000,
                            LinxunUtil.getType(localPath));
              bitmap.recycle();
        } else {
            Bitmap bitmap = LinxunUtil.decodeBitmapInmaxWidthHeight(localPath, 960);
            if (bitmap == null && !TextUtils.isEmpty(localPath)) {
                String url = UriUtil.CheckUri(localPath);
                bitmap = ImageLoader.getInstance().loadImageSync(url);
            }
            if (bitmap == null) {
                return item;
            }
            localRootPath = LinxunUtil.saveBitmap(bitmap, 300000,
                            LinxunUtil.getType(localPath));
            bitmap.recycle();
        }

        // A small preview is decoded from the saved copy, compressed and Base64-encoded into
        // content; if compression yields no bytes, content stays the empty string.
        Bitmap bitmap = LinxunUtil.decodeBitmapInFixedWidth(localRootPath, 240);
        byte[] img = LinxunUtil.compressToBytesforsize(bitmap, 7000);
        String content = "";
        if (img != null && img.length > 0) {
            content = Base64.encodeToString(img, Base64.DEFAULT);
        }
        if (bitmap != null) bitmap.recycle();
        item = new MsgItem();
        item.setContent(content);
        item.setRead(true);
        item.setSentState(2);
        item.setRoomId("0");
        item.setRoomName("0");
        item.setDate(System.currentTimeMillis() + "");
        item.setType(MsgType.PICTURE);
        item.setUserId(UserInfoUtil.getUserId(Application.getContext()));
        item.setUserName(UserInfoUtil.getUserName(Application.getContext()));
        item.setResLocalPath(localRootPath);
        item.setMsgState("1");
        return item;
    }
    /**
     * 创建语音消息
     *
     * @return MsgItem 消息对像
     */
   private static MsgItem createAudioMessage(String path, long time) {
        // Clips of 10 seconds or less carry the whole file as Base64 content, and an unreadable
        // file makes this return null. Longer clips leave content unset and depend on the uploaded
        // URL. The length is stored as a string in property.
        MsgItem item = new MsgItem();
       if (time <= 10) {
            byte[] bytes = IOUtils.getBytes(path);
            if (bytes == null) {
                return null;
             }
          item.setContent(Base64.encodeToString(bytes, Base64.DEFAULT));
        }
        item.setResLocalPath(path);
        item.setRead(true);
        item.setSentState(2);
        item.setRoomId("0");
        item.setRoomName("0");
        item.setDate(System.currentTimeMillis() + "");
        item.setType(MsgType.AUDIO);
        item.setMsgState("1");
        item.setUserId(UserInfoUtil.getUserId(Application.getContext()));
        item.setUserName(UserInfoUtil.getUserName(Application.getContext()));
        item.setProperty(String.valueOf(time));
        return item;
    }
    //发送会议电话广播消息
    private static void sendCardText(String content, ArrayList<FriendVO>friends) {
        // Stores no record and looks up no conversation: the conversation id is fixed at -1 and
        // the message state is "0" instead of the "1" set by createTextMessage. Send results are
        // ignored, so no toast is shown, and recipients whose network check fails are skipped.
        MsgItem item = createTextMessage(content, MsgType.TEXT);
        item.setMsgState("0");
        Long conversationid = -1L;
        for (int i = 0, j = friends.size(); i < j; i++) {
            FriendVO friendVO = friends.get(i);
            item.setPackageId(VICMessageUtil.nextPackageId());
            item.setConversionId(conversationid);
            item.setRecipienttUId(friendVO.getUserid());
            if (LinxunUtil.isNetworkAvailable(Application.getContext())) {
                    sendMessage(item, friendVO);
            }
        }
    }

    private static void sendCard(ArrayList<FriendVO> friends) {
        // Builds a JSON card for the current user, prefixing the user name and user id, and sends
        // it to each recipient when the network is available, without storing a record or reading
        // the result. If building the JSON throws, content stays null.
        MsgItem item = new MsgItem();
        String cardJson = null;
        JSONObject jo = new JSONObject();
        try {
            jo.put("nickName", "confcall "+UserInfoUtil.getUserName(Application.getContext()));
            jo.put("userId", "co"+UserInfoUtil.getUserId(Application.getContext()));
            jo.put("headurl", ""+UserInfoUtil.getMiddleAvatar(Application.getContext()));
            cardJson = jo.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        item.setContent(cardJson);
        item.setRead(true);
        item.setSentState(2);
        item.setRoomId("0");
        item.setRoomName("0");
        item.setDate(System.currentTimeMillis() + "");
        item.setType(MsgType.CARD);
        item.setUserId(UserInfoUtil.getUserId(Application.getContext()));
        item.setUserName(UserInfoUtil.getUserName(Application.getContext()));

        // testitem is the same object as item, not a copy, so each pass overwrites the package id
        // and recipient of the one card before it is sent.
        MsgItem testitem = item;
        for (int i = 0, j = friends.size(); i < j; i++) {
            FriendVO friendVO = friends.get(i);
            testitem.setPackageId(VICMessageUtil.nextPackageId());
            testitem.setRecipienttUId(friendVO.getUserid());
            if (LinxunUtil.isNetworkAvailable(Application.getContext())) {
                //消息状态和接收者是动态的，每个做轮询时要注意修改
                sendMessage(testitem, friendVO);
            }
        }

    }
}
