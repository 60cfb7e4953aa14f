/*
 * Reads and writes rows of black_list_table, keyed by the friend id column COLUMN_NAME[1], with
 * the ban status in COLUMN_NAME[4]. Writes are upserts: each writer first asks
 * isFrdInBlackListTable for the id and then updates that row or inserts a new one.
 * addFriToBlackList fills nickname and avatar from the friend record fetched through a FriendDao
 * and takes id, status and time from the model's push result where the model lacks them. The ban
 * status is handled as a two-character string. getFrdBanStatus is the single reader for it, and it
 * yields "00" when no row is found.
 */
package com.zendania.dataprovider.storage.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.text.TextUtils;

import com.zendania.common.LxLog;
import com.zendania.dataprovider.FriendResultVO;
import com.zendania.dataprovider.storage.db.model.BlackListModel;
import com.zendania.util.AddFriendUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The data access object of BlackList table in db
 */
public class BlackListDao extends AbstractDAO {

    /**
     * Created through DaoFactory in the constructor. It is used only by getFriendById to supply
     * nickname and avatar for addFriToBlackList.
     */
    private FriendDao mFriendDao;

    BlackListDao(Context context) {
        super(context);
        mFriendDao = (FriendDao) DaoFactory.createInstance(context, DaoFactory.DaoType.FRIEND_DAO);
    }

    @Override
    String getTableName() {
        return null;
    }

    /**
     * 获取黑名单列表
     *
     * @return
     */
    public List<BlackListModel> getBlackListData() {
        try {
            this.openReadableDB();
            // Rows whose ban status fails AddFriendUtil.isFriendInBlackList stay in the table but
            // are left out of this list. A DaoException yields null rather than an empty list.
            List<BlackListModel> blankList = new ArrayList<>();
            Cursor mCursor = this.query("select * from black_list_table");
            if (mCursor != null) {
                BlackListModel mBlackListModel;
                while (mCursor.moveToNext()) {
                    mBlackListModel = this.createBlackListModel(mCursor);
                    if (AddFriendUtil.isFriendInBlackList(mBlackListModel.getBanStatus())) {
                        blankList.add(mBlackListModel);
                    }
                }
            }
            mCursor.close();
            return blankList;
        } catch (DaoException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Maps columns 1 to 4 (id, nickname, small avatar, ban status) into a model. Column 5, which
     * the builders write from getOpTime, is not read back here.
     */
    private BlackListModel createBlackListModel(Cursor mCursor) {
        BlackListModel mBlackListModel = new BlackListModel();
        mBlackListModel.setFrdId(mCursor.getString(mCursor
                .getColumnIndex(BlackListModel.COLUMN_NAME[1])));
        mBlackListModel.setNickName(mCursor.getString(mCursor
                .getColumnIndex(BlackListModel.COLUMN_NAME[2])));
        mBlackListModel.setAvatarSmall(mCursor.getString(mCursor
                .getColumnIndex(BlackListModel.COLUMN_NAME[3])));
        mBlackListModel.setBanStatus(mCursor.getString(mCursor
                .getColumnIndex(BlackListModel.COLUMN_NAME[4])));
        return mBlackListModel;
    }

    /**
     * 根据好友id查询好友信息
     *
     * @param frdId
     * @return
     */
    private FriendResultVO.FriendVO getFriendById(String frdId) {
        return this.mFriendDao.getFriendInfo(frdId);
    }

    /**
     * 添加黑名单列表
     *
     * @param blankList
     */
    public void addFriendBlackList(List<BlackListModel> blankList) {
        // A null or empty list writes nothing. Any exception ends the loop without reaching the
        // caller.
        if (blankList != null && blankList.size() > 0) {
            try {
                this.openWritableDB();
                for (BlackListModel model : blankList) {
                    ContentValues contentValues = this.buildContentValues(model);
                    // The existence check runs per model, so a later duplicate id in the same list
                    // updates the row written earlier in this call.
                    if (isFrdInBlackListTable(model.getFrdId())) {
                        this.update("black_list_table", contentValues, BlackListModel.COLUMN_NAME[1]
                                + "= ?", new String[]{model.getFrdId()});
                    } else {
                        this.insert("black_list_table", null, contentValues);
                    }
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * 查询某个用户是否在黑名单表
     *
     * @param uid
     * @return
     */
    public boolean isFrdInBlackListTable(String uid) {
        boolean result = false;
        try {
            openReadableDB();
            // A null id builds "=null", which SQL never evaluates as true, so a null id always
            // counts as absent. A DaoException also leaves the result false.
            String sql = buildQuerySql(uid);
            Cursor mCursor = query(sql);
            if (checkCursorAvaible(mCursor)) {
                if (mCursor.moveToFirst()) {
                    result = true;
                }
            }
            mCursor.close();
        } catch (DaoException e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * 拉黑用户
     *
     * @param mBlackListModel
     * @return
     */
    public synchronized boolean addFriToBlackList(BlackListModel mBlackListModel) {

        // Returns true only when a friend record exists for the id and the update or insert does
        // not report -1.
        boolean result = false;
        if (mBlackListModel != null) {
            try {
                this.openWritableDB();
                // When the model has no friend id, the id comes from its push result. If no friend
                // record is found, nothing is written and false is returned.
                FriendResultVO.FriendVO mFriendVO = getFriendById(mBlackListModel.getFrdId() == null ? mBlackListModel.getmBlackListPushResult().getFrdId() : mBlackListModel
                        .getFrdId());
                if (mFriendVO != null) {
                    ContentValues mValues = this.buildInsertValues(mBlackListModel, mFriendVO);
                    long rawCount;
                    // The row is looked up by the id written, which is the push result's when the
                    // model has none.
                    if (isFrdInBlackListTable(mValues.getAsString(BlackListModel.COLUMN_NAME[1]))) {
                        rawCount = this.update("black_list_table", mValues,
                                BlackListModel.COLUMN_NAME[1] + "=?",
                                new String[]{mValues.getAsString(BlackListModel.COLUMN_NAME[1])});
                        LxLog.i("dao", "rawCount update" + rawCount);
                    } else {
                        rawCount = this.insert("black_list_table", null, mValues);
                        LxLog.i("dao", "rawCount insert" + rawCount);
                    }
                    if (rawCount != -1) {
                        result = true;
                    }

                }
            } catch (DaoException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    private ContentValues buildContentValues(BlackListModel mBlackListModel) {
        ContentValues mValues = new ContentValues();
        mValues.put(BlackListModel.COLUMN_NAME[1],
                mBlackListModel.getFrdId()
        );
        mValues.put(BlackListModel.COLUMN_NAME[2],
                mBlackListModel.getNickName()
        );
        mValues.put(BlackListModel.COLUMN_NAME[3], mBlackListModel.getAvatarSmall());
        mValues.put(BlackListModel.COLUMN_NAME[4], mBlackListModel.getBanStatus());
        mValues.put(BlackListModel.COLUMN_NAME[5], mBlackListModel.getOpTime());
        return mValues;
    }

    /**
     * Unlike buildContentValues, nickname and avatar come from the friend record, not the model.
     * Id, ban status and op time each fall back to the push result's field when the model's own
     * value is null.
     */
    private ContentValues buildInsertValues(BlackListModel mBlackListModel, FriendResultVO.FriendVO mFriendVO) {
        ContentValues mValues = new ContentValues();
        mValues.put(BlackListModel.COLUMN_NAME[1],
                mBlackListModel.getFrdId() == null ? mBlackListModel.getmBlackListPushResult().getFrdId() : mBlackListModel.getFrdId());
        mValues.put(BlackListModel.COLUMN_NAME[2],
                mFriendVO.getNickname()
        );
        mValues.put(BlackListModel.COLUMN_NAME[3], mFriendVO.avatar);
        mValues.put(BlackListModel.COLUMN_NAME[4],
                mBlackListModel.getBanStatus() == null ? mBlackListModel.getmBlackListPushResult().getBanStatus() : mBlackListModel.getBanStatus());
        mValues.put(BlackListModel.COLUMN_NAME[5],
                mBlackListModel.getOpTime() == null ? mBlackListModel.getmBlackListPushResult().getOpTime() : mBlackListModel.getOpTime());
        return mValues;
    }

    /**
     * 取消拉黑
     */
    public synchronized boolean cancelBanFrd(String frdId) {
        // Only the first character is cleared, e.g. a stored "11" becomes "01", so the last
        // character that isInFrdBlackList checks is kept. A status that fails the blacklist test
        // is written back unchanged. With no row, the status is "00" and the update matches
        // nothing, so false is returned.
        String banStatus = getFrdBanStatus(frdId);
        if (AddFriendUtil.isFriendInBlackList(banStatus)) {
            banStatus = "0" + banStatus.charAt(1);
        }

        try {
            this.openWritableDB();
            ContentValues mValues = new ContentValues();
            mValues.put(BlackListModel.COLUMN_NAME[4], banStatus);
            long cnt = this.update("black_list_table", mValues, BlackListModel.COLUMN_NAME[1] + "=?",
                    new String[]{frdId});
            if (cnt > 0) {
                return true;
            }
        } catch (DaoException e) {
            e.printStackTrace();
        }

        return false;
    }


    /**
     * Uses the same test as getBlackListData, while isInFrdBlackList looks only at the last
     * character.
     */
    public boolean isFrdBaned(String frdId) {
        String banStatus = getFrdBanStatus(frdId);
        return AddFriendUtil.isFriendInBlackList(banStatus);
    }

    /**
     * The id is inserted by concatenation. DatabaseUtils.sqlEscapeString wraps it in single quotes
     * and doubles any embedded quote, e.g. ab'c becomes 'ab''c'.
     */
    private String buildQuerySql(String frdId) {
        StringBuilder queryStrBuilder = new StringBuilder("select * from ");
        queryStrBuilder
                .append("black_list_table")
                .append(" where ").append(BlackListModel.COLUMN_NAME[1]).append("=")
                .append(frdId == null ? "null" : DatabaseUtils.sqlEscapeString(frdId));
        return queryStrBuilder.toString();
    }

    /**
     * 获取好友拉黑状态
     *
     * @param frdId
     * @return
     */
    public String getFrdBanStatus(String frdId) {
        // An empty or null id returns "" without touching the database, so isInFrdBlackList gives
        // false for it.
        if (TextUtils.isEmpty(frdId)) {
            return "";
        }
        String sql = buildQuerySql(frdId);
        Cursor mCursor = null;
        try {
            openReadableDB();
            mCursor = this.query(sql);
            if (checkCursorAvaible(mCursor)) {
                if (mCursor.moveToFirst()) {
                    return mCursor.getString(mCursor.getColumnIndex(BlackListModel.COLUMN_NAME[4]));
                } else {
                    // "00" is returned both when no row exists and, via the final return, after a
                    // DaoException or an unusable cursor, so callers cannot tell these cases
                    // apart.
                    return "00";
                }
            }
        } catch (DaoException e) {
            e.printStackTrace();
        } finally {
            // The finally block also runs after the returns inside the try. The database is closed
            // here only when a cursor was obtained.
            if (mCursor != null) {
                mCursor.close();
                closeDB();
            }
        }
        return "00";
    }

    /**
     * 某个用户是否在黑名单
     *
     * @param friId
     * @return
     */
    public boolean isInFrdBlackList(String friId) {
        String status = getFrdBanStatus(friId);
        // Example: "01" and "11" count as blacklisted, while "10" and "00" do not.
        return status.endsWith("1");
    }

    /**
     * 查看黑名单是否为空
     *
     * @return 为空：true
     */
    public boolean isEmpty() {
        // Counts every row, whatever its ban status, unlike the filtered getBlackListData. A
        // DaoException also gives true.
        Cursor mCursor = null;
        try {
            this.openReadableDB();
            mCursor = this.query("select * from black_list_table");
            if (checkCursorAvaible(mCursor)) {
                if (mCursor.moveToFirst()) {
                    // Returning here still runs the finally block, which closes the cursor.
                    return false;
                }
                mCursor.close();
            }

        } catch (DaoException e) {
            e.printStackTrace();
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
        }
        return true;
    }

}
