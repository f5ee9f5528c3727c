/*
 * Records viewed items into a per-day history and provides a SQLite database file copied out of
 * the app's assets. saveDailyRecord finds or creates the LlModel row for today's date. It then
 * saves a copy of the given Bizhi linked to that row, unless today's history already holds one
 * with the same smallpicture. openDatabase returns an open handle to quexin.db, copying the file
 * from assets first when it is absent and then calling itself to open the copy.
 */
package com.zenreria.zdzq.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zenreria.zdzq.entity.Bizhi;
import com.zenreria.zdzq.entity.LlModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.litepal.LitePal;

public class DatabaseHelper {

    public static void saveDailyRecord(Bizhi recordData) {
        String now = DateUtils.getCurrentDate();
        // Creating the day row when it is missing means dayRecord.id is set before it is stored in
        // the copy's lljl field below.
        LlModel dayRecord = LitePal.where("time = ?", now).findFirst(LlModel.class);
        if (dayRecord == null) {
            dayRecord = new LlModel();
            dayRecord.time = now;
            dayRecord.save();
        }
        // A match on smallpicture, a non-"0" lljl and today's date means the item is already in
        // today's history, so a second call on the same day saves nothing.
        List<Bizhi> todayCopies = LitePal.where("smallpicture = ? and lljl != ?  and time = ?",recordData.smallpicture,"0",now).find(Bizhi.class);
        if (todayCopies.isEmpty()) {
            // The fields are copied into a new Bizhi, so the stored row gets today's time and the
            // day-row link while the other listed values come from recordData.
            Bizhi bizhi = new Bizhi();
            bizhi.lljl = dayRecord.id;
            bizhi.type1 = recordData.type1;
            bizhi.type2 = recordData.type2;
            bizhi.time = now;
            bizhi.title = recordData.title;
            bizhi.smallpicture = recordData.smallpicture;
            bizhi.bigpicture = recordData.bigpicture;
            bizhi.iscollection = recordData.iscollection;
            bizhi.downloadnum = recordData.downloadnum;
            bizhi.isdownload = recordData.isdownload;
            bizhi.isset = recordData.isset;
            bizhi.save();
        }

    }

    public SQLiteDatabase openDatabase(Context context) {
        // The parent of the Android database path gives the directory; the file path is then
        // rebuilt from it.
        String pathStr = context.getDatabasePath("quexin.db").getParent();
        String path = pathStr + "/quexin.db";
        File file = new File(path);
        if (file.exists()) {
            Log.i("test", "存在数据库");
            SQLiteDatabase sqLiteDatabase = SQLiteDatabase.openOrCreateDatabase(file, null);
            return sqLiteDatabase;
        } else {
            File dir = new File(pathStr);
            Log.i("test", "pathStr=" + dir);
            // The mkdir result is only logged; if the directory cannot be made, opening the output
            // stream throws an IOException and null is returned.
            boolean created = dir.mkdir();
            if (created) {
                Log.i("test", "创建成功");
            } else {
                Log.i("test", "创建失败");
            }
            try {
                InputStream ins = context.getAssets().open("quexin.db");
                Log.i("test", ins + "");
                FileOutputStream fos = new FileOutputStream(file);
                int len = -1;
                byte[] buffer = new byte[1024];
                // Copies in 1024-byte chunks until read returns -1 at the end of the asset.
                while ((len = ins.read(buffer)) > 0) {
                    fos.write(buffer, 0, len);
                }
                fos.flush();
                fos.close();
                ins.close();
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
            // The second call finds the copied file and takes the exists branch, so the recursion
            // goes one level deep.
            return openDatabase(context);
        }
    }
}
