/*
 * Keeps local records in a SQLite file at a fixed app-data path through one static handle, sld.
 * Each read or write method opens the file with openOrCreateDatabase, runs its statement, then
 * closes the handle, so callers need no open/close order of their own. Failures are printed and
 * swallowed. Writes then do nothing, and reads return what they had gathered: an empty collection,
 * null or 0.
 */
package com.calridex.XYNetCarPassenger.utils;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class LocalDB {

    /**
     * Reassigned on each open and closed at the end of each call, so it is usable only between
     * those two points.
     */
    static SQLiteDatabase sld;

    /**
     * 打开或创建数据库
     */
    public static void openOrCreateDatabase() {

        try {
            // CREATE_IF_NECESSARY makes the file on first use, and the create-if-not-exists
            // statements then leave existing tables and rows untouched.
            sld = SQLiteDatabase.openDatabase("/data/data/com.calridex.XYNetCarPassenger/address", null, SQLiteDatabase.CREATE_IF_NECESSARY);
            // Only class_group and notice_record are created here. Statements on the other tables
            // work only if those tables already exist in the file; otherwise the SQL error is
            // caught by the calling method.
            sld.execSQL("create table if not exists class_group( teacher_id varchar(20),group_id varchar(200));");
            sld.execSQL("create table if not exists notice_record( notice_id varchar(20));");
        } catch (Exception e) {

            e.printStackTrace();
        }

    }

    /**
     * 关闭数据库
     */
    public static void closeDatabase() {
        try {
            // Errors, such as sld never having been opened, are printed instead of thrown.
            sld.close();
        } catch (Exception e) {

            e.printStackTrace();
        }

    }

    /**
     * 插入通知的id
     */
    public static void insertNoticeRecord(String notice_id) {
        try {

            openOrCreateDatabase();
            String str = "insert into notice_record values(?)";
            // The bound argument keeps notice_id out of the SQL text, and the same id inserted
            // twice gives two rows.
            sld.execSQL(str, new Object[]{notice_id});
            sld.close();
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * 创建讨论组的信息插入数据库
     */
    public static void insertCreateGroupRecord(String teacher_id, String group_id) {
        try {

            openOrCreateDatabase();
            String str = "insert into class_group values(?,?)";
            // Values bind by position into the table's column order, teacher then group.
            sld.execSQL(str, new Object[]{teacher_id, group_id});
            sld.close();
        } catch (Exception e) {

            e.printStackTrace();
        }
    }


    /**
     * 插入成绩记录
     */
    public static void insertScoreRecord(String exam_name, String subject_name,
                                         String total_score, String score, String mean, String mode, String over_rate, String ranking) {
        try {

            openOrCreateDatabase();
            String str = "insert into score_record values(?,?,?,?,?,?,?,?)";
            sld.execSQL(str, new Object[]{exam_name, subject_name, total_score, score, mean, mode, over_rate, ranking});
            sld.close();
        } catch (Exception e) {

            e.printStackTrace();
            // On failure the handle is closed here, since the close inside try was skipped.
            closeDatabase();
        }
    }

    /**
     * 插入老师评价记录
     */
    public static void insertAssessRecord(String classes_id, String subject_id,
                                          float score, String content, String teacher_id) {
        try {

            openOrCreateDatabase();
            String str = "insert into assess_record values(?,?,?,?,?)";
            // The float is stored as text, e.g. 4.5f becomes "4.5".
            sld.execSQL(str, new Object[]{classes_id, subject_id, String.valueOf(score), content, teacher_id});
            sld.close();
        } catch (Exception e) {

            e.printStackTrace();
            closeDatabase();
        }
    }


    /**
     * 获取通知列表中已读通知的Id
     */
    public static ArrayList<String> getNoticeRecord() {
        ArrayList<String> news_List = new ArrayList<String>();
        openOrCreateDatabase();
        Cursor cursor = null;
        try {

            String str = "select notice_id  from notice_record  ;";

            cursor = sld.rawQuery(str, null);
            while (cursor.moveToNext()) {
                news_List.add(cursor.getString(0));

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
            closeDatabase();
        }
        return news_List;
    }

    /**
     * 获取讨论组和老师对应信息
     */
    public static Map<String, String> getGroupTeacher() {
        Map<String, String> news_Map = new HashMap<String, String>();
        openOrCreateDatabase();
        Cursor cursor = null;
        try {

            String str = "select teacher_id,group_id  from class_group  ;";

            cursor = sld.rawQuery(str, null);
            while (cursor.moveToNext()) {
                // Keyed by teacher_id, so when a teacher has several rows the last one read
                // overwrites the earlier groups.
                news_Map.put(cursor.getString(0), cursor.getString(1));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
            closeDatabase();
        }
        return news_Map;
    }


    /**
     * 向新闻阅读时间表中插入数据
     *
     * @param readtime
     */
    public static void insertReadTime(String readtime) {
        try {

            openOrCreateDatabase();
            // Deleting first keeps news_readtime at a single row, so getReadTime and the count
            // methods see only the latest time.
            sld.execSQL("delete from news_readtime;");
            String str = "insert into news_readtime values(?)";
            sld.execSQL(str, new Object[]{readtime});
            sld.close();
        } catch (Exception e) {

            e.printStackTrace();
            closeDatabase();
        }
    }

    /**
     * 插入新闻
     *
     * @param title
     * @param read_flag
     * @param datetime
     */
    public static void insert(String title, String message,
                              int datetime, String read_flag, String read_datetime,
                              String notification_id) {
        try {

            openOrCreateDatabase();

            String str = "insert into news values(?,?,?,?,?,?);";


            // With no column list, the six values bind in this order into the table's columns as
            // declared, so the argument order must match that declaration.
            sld.execSQL(str, new Object[]{title, message, datetime, read_flag, read_datetime, notification_id});
            sld.close();
        } catch (Exception e) {

            e.printStackTrace();
            closeDatabase();
        }
    }

    /**
     * 查询最大的时间
     */
    public static String query() {
        openOrCreateDatabase();
        String result = null;
        Cursor cursor = null;
        try {
            // max over an empty table still yields one row holding NULL, so the result is null
            // then as well as on error.
            String str = "select max(datetime) from news;";
            cursor = sld.rawQuery(str, null);
            if (cursor.moveToNext()) {
                result = cursor.getString(0);

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }
        return result;
    }

    /**
     * 查询是否有readtime
     */
    public static int checkReadtimeCount() {
        openOrCreateDatabase();
        Cursor cursor = null;
        try {
            // count skips NULL values, so rows whose read_datetime is null are not counted.
            String str = "select count(read_datetime) from news_readtime;";
            cursor = sld.rawQuery(str, null);
            if (cursor.moveToNext()) {
                // Returning inside try still runs finally, which closes the cursor and the
                // database before the value reaches the caller.
                return cursor.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }
        return 0;

    }


    /**
     * 查询读取新闻时间
     */
    public static String getReadTime() {
        openOrCreateDatabase();
        String read_datetime = null;
        Cursor cursor = null;
        try {
            String str = "select read_datetime from news_readtime;";
            cursor = sld.rawQuery(str, null);

            // If several rows exist the last one read wins, and with none null is returned.
            while (cursor.moveToNext()) {
                read_datetime = cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }
        return read_datetime;


    }


    /**
     * @param flag 是否查询数据库中全部条数
     *             判断取出几条
     */
    public static ArrayList<String> getNews(int flag) {
        ArrayList<String> news_List = new ArrayList<String>();
        String str = "";
        // Only flag 1 builds a query; any other value leaves the SQL text empty.
        if (flag == 1) {
            str = "select title,message,datetime,notification_id,read_datetime  from news  ;";
        }
        openOrCreateDatabase();
        Cursor cursor = null;
        try {
            cursor = sld.rawQuery(str, null);
            while (cursor.moveToNext()) {

                // Each row adds five strings in the select's order (title, message, datetime,
                // notification_id, read_datetime), so row i starts at index 5*i. E.g. two rows
                // give ten entries.
                news_List.add(cursor.getString(0));
                news_List.add(cursor.getString(1));
                news_List.add(cursor.getString(2));
                news_List.add(cursor.getString(3));
                news_List.add(cursor.getString(4));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }
        return news_List;
    }

    /**
     * 获取数据库中新闻条数
     */

    public static int getRowCount(int news_flag) {
        openOrCreateDatabase();
        Cursor cursor = null;
        try {

            // news_flag is not used, and the count covers every row with a non-null title.
            String str = "select count(title) from news;";

            cursor = sld.rawQuery(str, null);
            if (cursor.moveToNext()) {
                return cursor.getInt(0);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }

        return 0;
    }


    /**
     * 获取新闻阅读时间表中的条数
     */
    public static int getReadTimeRowCount() {
        openOrCreateDatabase();
        Cursor cursor = null;
        try {
            String str = "select count(read_datetime) from news_readtime;";
            cursor = sld.rawQuery(str, null);
            if (cursor.moveToNext()) {
                return cursor.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }
        return 0;

    }


    /**
     * 删除数据库的所有行
     */
    public static void deleteAllRows() {
        openOrCreateDatabase();
        try {
            sld.execSQL("delete from news;");
            sld.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase();
        }
    }

    public static void update() {
        try {

            openOrCreateDatabase();
            // With no where clause, every row of news is marked read.
            sld.execSQL("update  news  set read_flag = 'Y';");
            sld.close();
        } catch (Exception e) {

            e.printStackTrace();
            closeDatabase();
        }
    }


}
