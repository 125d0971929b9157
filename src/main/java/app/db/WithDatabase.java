/*
 * Keeps the app's local SQLite copy of contacts, group memberships, groups, group boxes, photos
 * and messages, and turns rows into the data item classes and back. getInstance hands out one
 * helper; onCreate builds eight tables and onUpgrade adds columns step by step up to version 22.
 * Sync code writes lists through saveContacts, saveMembers, savePhotos, savePhotoGroups and
 * saveGroups, which update by key and insert when no single row changed, and prunes inactive items
 * through the delete methods. Screens read lists back, while the hide and GROUP_BOX columns split
 * tb_group into the main list and per-box lists, and the image loaders fill a caller-owned
 * id-to-Bitmap map.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Bitmap;
import android.util.Base64;

import app.codec.CodecUtils;

import com.brisabex.with.NhWithApp;
import com.brisabex.with.data.ContactItem;
import com.brisabex.with.data.GroupIdentity;
import com.brisabex.with.data.GroupItem;
import com.brisabex.with.data.ImageItem;
import com.brisabex.with.data.MemberItem;
import com.brisabex.with.data.ScheduleMember;

import java.util.ArrayList;
import java.util.Map;

/**
 * SQLiteOpenHelper for the file nh_with.db. The framework runs onCreate or onUpgrade the first
 * time getReadableDatabase or getWritableDatabase opens the file, so any query method here may set
 * off that schema work. Most methods catch SQLiteException or IllegalStateException, print the
 * stack trace and return an empty list, null, 0, -1 or an empty string instead of throwing.
 */
public final class WithDatabase extends SQLiteOpenHelper {
    /**
     * Schema version passed to the helper by getInstance. When the stored file has a lower
     * version, onUpgrade runs with that old number, so raising this value needs a matching block
     * in onUpgrade.
     */
    private static final int __DB_VERSION__ = 22;
    /**
     * Filled lazily by getInstance and returned by later calls; it is null until the first
     * getInstance call.
     */
    public static WithDatabase instance;
    /**
     * Wildcard marker for the listLevelNNames filters: a level argument equal to this value drops
     * that level from the WHERE clause. The field is mutable and each call compares against its
     * current value; it holds no single quote, so comparing after the quote-doubling step gives
     * the same answer as before it.
     */
    public static String allLabel = "전체";

    
    /**
     * Stores count as memberCount of the tb_group_box row whose groupId is boxId; groupId is put
     * back with its own value, so the key does not change. A missing box matches no row and
     * nothing is inserted. The success flag is set even when the SQLiteException branch ran, so
     * the transaction always ends by committing whatever was written.
     */
    public final void updateGroupBoxCount(int count, String boxId) {
        String[] whereArgs = {boxId};

        ContentValues values = new ContentValues();
        values.put("groupId", boxId);
        values.put("memberCount", Integer.valueOf(count));

        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();

        try {
            db.update("tb_group_box", values, "groupId = ? ", whereArgs);
        } catch (SQLiteException e3) {
            e3.printStackTrace();
        }
        
        try {
            db.setTransactionSuccessful();
        } catch (IllegalStateException e2) {
            e2.printStackTrace();
        }

        try {
            db.endTransaction();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    
    /**
     * Removes the box row from tb_group_box and returns true when at least one row went away.
     * Groups that point at this box through tb_group.GROUP_BOX are left as they are; clearGroupBox
     * is the method that releases them.
     */
    public final boolean deleteGroupBox(String boxId) {
        
        SQLiteDatabase db = getWritableDatabase();

        String[] whereArgs = {boxId};
        db.beginTransaction();

        int affectedRows = db.delete("tb_group_box", "groupId = ? ", whereArgs);

        try {
            db.setTransactionSuccessful();
        } catch (IllegalStateException e2) {
            e2.printStackTrace();
        }


        try {
            db.endTransaction();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

        return affectedRows > 0;
    }


    // Moves every group of the box back to the visible list.
    public final void clearGroupBox(String boxId) {
        SQLiteDatabase db = getWritableDatabase();
        // The box id is spliced into the SQL with every ' doubled, so an id a'b becomes the
        // literal 'a''b'. String.valueOf turns a null id into the text null, which matches only a
        // GROUP_BOX stored as that literal text.
        String updateShow = "UPDATE tb_group SET hide = 0 WHERE GROUP_BOX = '" + String.valueOf(boxId).replace("'", "''") + "'";
        String updateBoxId = "UPDATE tb_group SET GROUP_BOX = null WHERE GROUP_BOX = '" + String.valueOf(boxId).replace("'", "''") + "'";
        
        db.beginTransaction();

        try {
            // The hide reset must run first: its WHERE clause finds rows by GROUP_BOX, and the
            // next statement clears that column, after which the same rows could no longer be
            // selected. Both statements share one try, so if the first throws the second is
            // skipped.
            db.execSQL(updateShow);
            db.execSQL(updateBoxId);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        try {
            db.setTransactionSuccessful();
        } catch (IllegalStateException e2) {
            e2.printStackTrace();
        }


        try {
            db.endTransaction();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads every box row, ordered by moveOrder, then name, then id descending, as GroupItem
     * objects flagged isBox. template is the empty string, so loadGroupImages, which skips only
     * non-empty templates, still looks up a tb_photo_group image under the box id. An exception
     * during reading ends the loop but keeps the items already added; a failed query returns the
     * empty list.
     */
    public final ArrayList<GroupItem> listGroupBoxes() {
        ArrayList<GroupItem> groups = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        
        Cursor cursor;

        try {
            cursor = db.rawQuery("SELECT * FROM tb_group_box ORDER BY moveOrder ASC, groupName ASC, groupId DESC", null);
        } catch (SQLiteException e) {
            e.printStackTrace();
            
            return groups;
        }

        // moveToFirst is false for an empty result, so an empty table yields an empty list; the
        // cursor is still closed below.
        if (cursor.moveToFirst()) {
            int groupId = cursor.getColumnIndex("groupId");
            int groupName = cursor.getColumnIndex("groupName");
            int memberCount = cursor.getColumnIndex("memberCount");
            int moveOrder = cursor.getColumnIndex("moveOrder");


            try {
                do {
                    GroupItem item = new GroupItem();
                    item.groupId = cursor.getString(groupId);
                    item.groupName = cursor.getString(groupName);
                    item.memberCount = cursor.getInt(memberCount);
                    item.nMoveOrder = cursor.getInt(moveOrder);
                    item.template = "";

                    
                    item.isBox = true;

                    groups.add(item);
                } while (cursor.moveToNext());
            } catch (IllegalStateException e) {
                
                e.printStackTrace();
            } catch (NumberFormatException e2) {
                e2.printStackTrace();
            }
        }


        // Closed on every path that got a cursor, including after the loop was cut short by a
        // caught exception.
        cursor.close();

        return groups;
    }


    /**
     * Lists the groups filed in a box: in-use tb_group rows with hide = 1 whose GROUP_BOX equals
     * boxId or, when boxId is null, hidden rows that belong to no box. Rows come sorted by name.
     * Because the query requires hide = 1, isBoxIn is true for every returned item.
     */
    public final ArrayList<GroupItem> listGroupsInBox(String boxId) {
        ArrayList<GroupItem> groups = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();

        
        String query = null;
        if (boxId == null) {
            query = "SELECT groupId, publicGroup, groupName, displayOrder, lastArticleDttm, viewDttm, template, hide, moveOrder, type_board, memberType, directUrl, GROUP_BOX FROM tb_group WHERE inUse = 1 AND hide = 1 AND GROUP_BOX is null ORDER BY groupName ASC";
        } else {
            // boxId is known non-null on this branch, so it is escaped directly by doubling single
            // quotes before being spliced into the literal.
            query = "SELECT groupId, publicGroup, groupName, displayOrder, lastArticleDttm, viewDttm, template, hide, moveOrder, type_board, memberType, directUrl, GROUP_BOX FROM tb_group WHERE inUse = 1 AND hide = 1 AND GROUP_BOX = '" + boxId.replace("'", "''") + "' ORDER BY groupName ASC";
        }
        
        Cursor cursor;

        try {
            cursor = db.rawQuery(query, null);
        } catch (SQLiteException e) {
            e.printStackTrace();
            
            return groups;
        }

        if (cursor.moveToFirst()) {
            int groupId = cursor.getColumnIndex("groupId");
            int publicGroup = cursor.getColumnIndex("publicGroup");
            int groupName = cursor.getColumnIndex("groupName");
            int displayOrder = cursor.getColumnIndex("displayOrder");
            int lastArticleDttm = cursor.getColumnIndex("lastArticleDttm");
            int viewDttm = cursor.getColumnIndex("viewDttm");
            int template = cursor.getColumnIndex("template");
            int hide = cursor.getColumnIndex("hide");
            int moveOrder = cursor.getColumnIndex("moveOrder");
            int typeBoard = cursor.getColumnIndex("type_board");
            int memberType = cursor.getColumnIndex("memberType");
            int directUrl = cursor.getColumnIndex("directUrl");
            int boxIdx = cursor.getColumnIndex("GROUP_BOX");
            

            try {
                do {
                    GroupItem item = new GroupItem();
                    item.groupId = cursor.getString(groupId);
                    item.groupName = cursor.getString(groupName);
                    item.displayOrder = cursor.getInt(displayOrder);
                    item.publicGroup = cursor.getInt(publicGroup) == 1;
                    // lastArticleDttm and viewDttm are read as text; Long.valueOf throws
                    // NumberFormatException for null or non-numeric text, which ends the loop and
                    // leaves only the groups read before that row in the result.
                    item.lastArticleDttm = Long.valueOf(cursor.getString(lastArticleDttm));
                    item.viewDttm = Long.valueOf(cursor.getString(viewDttm));
                    item.template = cursor.getString(template);
                    item.isBoxIn = cursor.getInt(hide) == 1;
                    item.nMoveOrder = cursor.getInt(moveOrder);
                    item.boardType = cursor.getString(typeBoard);

                    // A null type_board is reported as TEXT, the same default saveGroups writes
                    // for a group with no board type.
                    if (item.boardType == null) {
                        item.boardType = "TEXT";
                    }

                    item.memberType = cursor.getString(memberType);
                    item.directUrl = cursor.getString(directUrl);
                    item.boxId = cursor.getString(boxIdx);
                    
                    groups.add(item);
                } while (cursor.moveToNext());
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (NumberFormatException e3) {
                e3.printStackTrace();
            }
        }


        cursor.close();

        return groups;
    }


    /**
     * Loads every tb_contact row with the list columns. sort 0 orders by displayOrder and then
     * name; any other value orders by name first. readContactList then moves favorites to the
     * front, so the SQL order holds only within the favorite run and within the non-favorite run.
     */
    public final ArrayList<ContactItem> listAllContacts(int sort) {
        ArrayList<ContactItem> contacts = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        
        
        String query;
        if (sort == 0) {
            query =
                    "SELECT userId, name, jobTitle, favorites, installed, level1, level2, level3, level4, level5, vacationType, privateRole FROM tb_contact ORDER BY displayOrder, name ASC";
            
        } else {
            query = "SELECT userId, name, jobTitle, favorites, installed, level1, level2, level3, level4, level5, vacationType, privateRole FROM tb_contact ORDER BY name, displayOrder ASC";
            
        }

        Cursor cursor;
        
        try {
            cursor = db.rawQuery(query, null);
        } catch (SQLiteException e) {
            e.printStackTrace();
            return contacts;
        }

        if (cursor == null) {
            return contacts;
        }
        
        // A positive count and moveToFirst are both required because readContactList reads the
        // current row before moving, so it must receive a cursor already on a row.
        if (cursor.getCount() > 0 && cursor.moveToFirst()) {
            readContactList(cursor, contacts);
        }

        cursor.close();

        return contacts;
    }

    
    /**
     * Same columns and sort choices as listAllContacts, limited to contacts that have a tb_member
     * row for groupId. The join does not test tb_member.inUse or tb_contact.inUse, so a membership
     * shows here until deleteInactiveMembers removes its row.
     */
    public final ArrayList<ContactItem> listGroupMembers(int sort, String groupId) {
        ArrayList<ContactItem> contacts = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        
        
        String query;
        if (sort == 0) {
            // The group id is escaped by doubling single quotes; String.valueOf turns a null id
            // into the text null, which matches no real membership unless a group has that literal
            // id.
            query = "SELECT c.userId, c.name, c.jobTitle, c.favorites, c.installed, c.level1, c.level2, c.level3, c.level4, c.level5, c.vacationType, c.privateRole FROM tb_contact AS c, tb_member AS m WHERE m.groupId = '" + String.valueOf(groupId).replace("'", "''") + "' AND c.userId = m.userId ORDER BY c.displayOrder, c.name ASC";
            
        } else {
            query = "SELECT c.userId, c.name, c.jobTitle, c.favorites, c.installed, c.level1, c.level2, c.level3, c.level4, c.level5, c.vacationType, c.privateRole FROM tb_contact AS c, tb_member AS m WHERE m.groupId = '" + String.valueOf(groupId).replace("'", "''") + "' AND c.userId = m.userId ORDER BY c.name, c.displayOrder ASC";
            
        }

        Cursor cursor;
        
        try {
            cursor = db.rawQuery(query, null);
        } catch (SQLiteException e) {
            e.printStackTrace();
            return contacts;
        }


        if (cursor == null) {
            return contacts;
        }

        if (cursor.getCount() > 0 && cursor.moveToFirst()) {
            readContactList(cursor, contacts);
        }

        cursor.close();

        return contacts;
    }

    // Favorites are inserted at the front, keeping their order; the rest are appended.
    public static void readContactList(Cursor cursor, ArrayList<ContactItem> contacts) {
        int userId = cursor.getColumnIndex("userId");
        int name = cursor.getColumnIndex("name");
        int jobTitle = cursor.getColumnIndex("jobTitle");
        int level1 = cursor.getColumnIndex("level1");
        int level2 = cursor.getColumnIndex("level2");
        int level3 = cursor.getColumnIndex("level3");
        int level4 = cursor.getColumnIndex("level4");
        int level5 = cursor.getColumnIndex("level5");
        int installed = cursor.getColumnIndex("installed");
        int vacationType = cursor.getColumnIndex("vacationType");
        int privateRole = cursor.getColumnIndex("privateRole");
        int favorites = cursor.getColumnIndex("favorites");
        // favoritePos is the insertion point for the next favorite and equals the number of
        // favorites placed so far. Example: rows A, B (favorite), C, D (favorite) give the list B,
        // D, A, C, with index A 0, B 1, C 2, D 3, so index still records the cursor order.
        int favoritePos = 0;

        int index = 0;
        // The loop is a do-while, so the caller must have moved the cursor onto its first row.
        // Rows go into the caller's list, which need not be empty: favorites are then inserted in
        // front of items already there.
        try {
            do {
                ContactItem contact = new ContactItem();
                contact.userId = cursor.getString(userId);
                contact.name = cursor.getString(name);
                contact.jobTitle = cursor.getString(jobTitle);
                contact.level1 = cursor.getString(level1);
                contact.level2 = cursor.getString(level2);
                contact.level3 = cursor.getString(level3);
                contact.level4 = cursor.getString(level4);
                contact.level5 = cursor.getString(level5);
                contact.installed = cursor.getInt(installed) == 1;
                contact.vacationType = cursor.getString(vacationType);
                contact.privateRole = cursor.getString(privateRole);
                contact.isFavorites = cursor.getInt(favorites) == 1;

                // index counts every row read, favorite or not, starting at 0 for each call.
                contact.index = index++;
                if (contact.isFavorites) {
                    contacts.add(favoritePos++, contact);
                } else {
                    contacts.add(contact);
                }
            } while (cursor.moveToNext());
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }


    /**
     * Reads one full tb_contact row, returning null when the query fails or no row matches. It
     * fills jobGrade, birthday, solar, inUse, level6 to level9, motto and chgDttm, which the list
     * readers skip; levelOrder, userType, vacationType and privateRole are not read here.
     */
    public final ContactItem getContact(String userId) {
        // A null userId becomes the text null through String.valueOf, which finds no row unless a
        // contact has that literal id.
        String query = "SELECT * FROM tb_contact WHERE userId = '" + String.valueOf(userId).replace("'", "''") + "'";
        SQLiteDatabase db = getReadableDatabase();
        
        Cursor cursor;

        try {
            cursor = db.rawQuery(query, null);
        } catch (SQLiteException e) {
            e.printStackTrace();
            return null;
        }

        ContactItem contact = null;
        if (cursor.moveToFirst()) {
            int userIdIdx = cursor.getColumnIndex("userId");
            int nameIdx = cursor.getColumnIndex("name");
            int jobTitleIdx = cursor.getColumnIndex("jobTitle");
            int jobGradeIdx = cursor.getColumnIndex("jobGrade");
            int displayOrderIdx = cursor.getColumnIndex("displayOrder");
            int birthdayIdx = cursor.getColumnIndex("birthday");
            int solarIdx = cursor.getColumnIndex("solar");
            int inUseIdx = cursor.getColumnIndex("inUse");
            int level1Idx = cursor.getColumnIndex("level1");
            int level2Idx = cursor.getColumnIndex("level2");
            int level3Idx = cursor.getColumnIndex("level3");
            int level4Idx = cursor.getColumnIndex("level4");
            int level5Idx = cursor.getColumnIndex("level5");
            int level6Idx = cursor.getColumnIndex("level6");
            int level7Idx = cursor.getColumnIndex("level7");
            int level8Idx = cursor.getColumnIndex("level8");
            int level9Idx = cursor.getColumnIndex("level9");
            int mottoIdx = cursor.getColumnIndex("motto");
            int installedIdx = cursor.getColumnIndex("installed");
            int chgDttmIdx = cursor.getColumnIndex("chgDttm");
            int favoritesIdx = cursor.getColumnIndex("favorites");

            contact = new ContactItem();
            contact.userId = cursor.getString(userIdIdx);
            contact.name = cursor.getString(nameIdx);
            contact.jobTitle = cursor.getString(jobTitleIdx);
            contact.jobGrade = cursor.getString(jobGradeIdx);
            contact.displayOrder = cursor.getInt(displayOrderIdx);
            contact.birthday = cursor.getString(birthdayIdx);
            contact.solar = cursor.getInt(solarIdx) == 1;
            contact.inUse = cursor.getInt(inUseIdx) == 1;
            contact.level1 = cursor.getString(level1Idx);
            contact.level2 = cursor.getString(level2Idx);
            contact.level3 = cursor.getString(level3Idx);
            contact.level4 = cursor.getString(level4Idx);
            contact.level5 = cursor.getString(level5Idx);
            contact.level6 = cursor.getString(level6Idx);
            contact.level7 = cursor.getString(level7Idx);
            contact.level8 = cursor.getString(level8Idx);
            contact.level9 = cursor.getString(level9Idx);
            contact.motto = cursor.getString(mottoIdx);
            contact.installed = cursor.getInt(installedIdx) == 1;
            // chgDttm goes through getString and Long.valueOf; a NumberFormatException for a null
            // or non-numeric value is not caught in this method and reaches the caller.
            contact.chgDttm = Long.valueOf(cursor.getString(chgDttmIdx));
            contact.isFavorites = cursor.getInt(favoritesIdx) == 1;
        }


        cursor.close();

        return contact;
    }

    /**
     * Fills photoList with each contact's tb_photo image keyed by userId. Ids already in the map
     * are skipped, so the map serves as a cache across calls; a contact with no row, or whose
     * bytes decode to null, gets no entry. Each contact costs one query, and the cursor is closed
     * in finally even when decoding throws.
     */
    public final void loadContactImages(ArrayList<ContactItem> contacts, Map<String, Bitmap> photoList) {
        
        if (contacts == null || contacts.isEmpty()) return;
        SQLiteDatabase db = getReadableDatabase();
        NhWithApp app = NhWithApp.instance;
        for (ContactItem contact : contacts) {
            // A cached id costs no query at all, so repeated calls on the same list only query for
            // contacts that still lack a bitmap.
            if (photoList.containsKey(contact.userId)) continue;
            try {
                // The id is a bound argument, so no quote doubling is needed here, unlike the
                // spliced queries elsewhere in this class.
                Cursor cursor = db.rawQuery("SELECT content FROM tb_photo WHERE imageId = ?", new String[]{contact.userId});
                try {
                    if (cursor.moveToFirst()) {
                        // getColumnIndexOrThrow throws IllegalArgumentException if content were
                        // absent; only one column is selected, so it resolves to index 0.
                        byte[] photoBytes = cursor.getBlob(cursor.getColumnIndexOrThrow("content"));
                        Bitmap photo = app.decodeBitmapBytes(photoBytes);
                        if (photo != null) {
                            photoList.put(contact.userId, photo);
                        }
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            } catch (SQLiteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Group counterpart of loadContactImages reading tb_photo_group. Groups with a non-empty
     * template are skipped, matching saveGroups, which deletes the tb_photo_group row of an
     * updated group that has a template; groups already in photoList are skipped too. When a row
     * exists its decoded result is stored even if null, so a later call finds the key present and
     * does not query it again.
     */
    public final void loadGroupImages(ArrayList<GroupItem> groups, Map<String, Bitmap> photoList) {
        if (groups == null || groups.isEmpty()) return; 
        SQLiteDatabase db = getReadableDatabase();
        NhWithApp app = NhWithApp.instance;
        
        for (GroupItem group : groups) {
            // && binds tighter than ||, so the test reads as (template non-empty) or (already
            // cached).
            if (group.template != null && !group.template.isEmpty() || photoList.containsKey(group.groupId))
                continue; 
            
            try {
                Cursor cursor = db.rawQuery("SELECT content FROM tb_photo_group WHERE imageId = ?", new String[]{group.groupId});
                try {
                    if (cursor.moveToFirst()) { 
                        byte[] photoBytes = cursor.getBlob(cursor.getColumnIndexOrThrow("content")); 
                        Bitmap photo = app.decodeBitmapBytes(photoBytes);
                        photoList.put(group.groupId, photo);
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            } catch (SQLiteException | IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Bulk loader: decodes every tb_photo row whose inUse is 1 into photoList under its imageId,
     * replacing any bitmap already stored under that key. Null or zero-length blobs, such as those
     * savePhotos writes for a null content string, and blobs that decode to null add nothing.
     */
    public final void loadAllImages(Map<String, Bitmap> photoList) {
        SQLiteDatabase db = getReadableDatabase();
        
        Cursor cursor;
        try {
            
            cursor = db.rawQuery("SELECT imageId, content FROM tb_photo where inUse = '1'", null);
        } catch (SQLiteException e) {
            e.printStackTrace();
            return;
        }
        
        // An empty result returns early after closing the cursor; the moveToFirst check below
        // would be false for it as well.
        if (cursor.getCount() == 0) {
            cursor.close();
            return;
        }

        if (cursor.moveToFirst()) {
            int imageId = cursor.getColumnIndex("imageId");
            int content = cursor.getColumnIndex("content");
            NhWithApp app = NhWithApp.instance;

            try {
                do {
                    byte[] photoBytes = cursor.getBlob(content);
                    // A zero-length array is skipped before decoding, so the app decoder is called
                    // only with actual bytes.
                    if (photoBytes != null && photoBytes.length != 0) {
                        Bitmap photo = app.decodeBitmapBytes(photoBytes);
                        if (photo != null) {
                            photoList.put(cursor.getString(imageId), photo);
                        }
                    } 
                } while (cursor.moveToNext());
            } catch (CursorIndexOutOfBoundsException e2) {
                e2.printStackTrace();
            }
        }


        cursor.close();

        return;
    }

    /**
     * Returns the decoded tb_photo image stored under photoId, or null when there is no row or the
     * query fails; the return inside try still runs the finally that closes the cursor.
     */
    public final Bitmap getPhoto(String photoId) {
        SQLiteDatabase db = getReadableDatabase();
        NhWithApp app = NhWithApp.instance;

        try {
            Cursor cursor = db.rawQuery("SELECT content FROM tb_photo WHERE imageId = ?", new String[]{photoId});
            
            try {
                if (cursor.moveToFirst()) {
                    byte[] photoBytes = cursor.getBlob(cursor.getColumnIndexOrThrow("content"));
                    Bitmap photo = app.decodeBitmapBytes(photoBytes);
                    return photo;
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } catch (SQLiteException e) {
            e.printStackTrace();

        }

        return null;
    }


    /**
     * Group counterpart of getPhoto reading tb_photo_group. A null id returns null before the
     * database is touched.
     */
    public final Bitmap getPhotoGroup(String photoId) {
        if (photoId == null) {
            return null;
        }

        SQLiteDatabase db = getReadableDatabase();
        


        try {
            Cursor cursor  = db.rawQuery("SELECT content FROM tb_photo_group WHERE imageId = ?", new String[]{photoId});
            
            try {
                if (cursor.moveToFirst()) {
                    byte[] photoBytes = cursor.getBlob(cursor.getColumnIndexOrThrow("content"));

                    NhWithApp app = NhWithApp.instance;

                    Bitmap photo = app.decodeBitmapBytes(photoBytes);
                    
                    return photo;
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
            
        }

        return null;
    }


    /**
     * Looks up one group that opens as a board: in use, memberType not FUNCTION and an empty
     * directUrl. SQL comparisons with NULL are not true, so rows whose memberType or directUrl is
     * NULL are not found; saveGroups writes empty strings for both in place of null. Returns null
     * when nothing matches or the query fails.
     */
    public final GroupIdentity getGroupIdentity(String groupId) {
        SQLiteDatabase db = getReadableDatabase();
        
        String queryStr = 
        "SELECT groupId, groupName, type_board FROM tb_group WHERE inUse = '1' AND memberType != 'FUNCTION' AND directUrl = '' AND groupId = '" + String.valueOf(groupId).replace("'", "''") + "'";
        
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(queryStr, null);
        } catch (SQLiteException e) {
            e.printStackTrace();
            
        }
        
        // Here a failed query falls through with cursor still null and turns into a null result at
        // this check.
        if (cursor == null) return null;
        
        
        GroupIdentity groupIdentity = null;
        if (cursor.moveToFirst()) {
            int idxGroupId = cursor.getColumnIndex("groupId");
            int name = cursor.getColumnIndex("groupName");
            int idxBoardType = cursor.getColumnIndex("type_board");


            try {
                groupIdentity = new GroupIdentity();
                groupIdentity.groupId = cursor.getString(idxGroupId);
                groupIdentity.groupName = cursor.getString(name);
                groupIdentity.boardType = cursor.getString(idxBoardType);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (NumberFormatException e2) {
                e2.printStackTrace();
            }
        }
        cursor.close();
        return groupIdentity;
    }

    /**
     * Appends to the caller's list the groups of the main list: in use, hide = 0 and in no box,
     * ordered by moveOrder and then displayOrder. The list is not cleared first, so calling twice
     * with the same list adds every group twice. isBoxIn is false for every row because of the
     * hide filter.
     */
    public final void fillVisibleGroups(ArrayList<GroupItem> groups) {
        Cursor cursor;

        try {
            SQLiteDatabase db = getReadableDatabase();
            String query = "SELECT groupId, userId, publicGroup, groupName, displayOrder, lastArticleDttm, viewDttm, template, directUrl, hide, moveOrder, type_board, memberType, GROUP_BOX  FROM tb_group WHERE inUse = 1 AND hide = 0 AND GROUP_BOX is null ORDER BY moveOrder ASC, displayOrder ASC";

            cursor = db.rawQuery(query, null);
        } catch (SQLiteException e) {
            e.printStackTrace();
            
            
            return;
        }

        if (cursor.moveToFirst()) {
            int groupId = cursor.getColumnIndex("groupId");
            int userId = cursor.getColumnIndex("userId");
            int publicGroup = cursor.getColumnIndex("publicGroup");
            int groupName = cursor.getColumnIndex("groupName");
            int displayOrder = cursor.getColumnIndex("displayOrder");
            int lastArticleDttm = cursor.getColumnIndex("lastArticleDttm");
            int viewDttm = cursor.getColumnIndex("viewDttm");
            int template = cursor.getColumnIndex("template");
            int hide = cursor.getColumnIndex("hide");
            int moveOrder = cursor.getColumnIndex("moveOrder");
            int idxBoardType = cursor.getColumnIndex("type_board");
            int idxMemberType = cursor.getColumnIndex("memberType");
            int idxBoxId = cursor.getColumnIndex("GROUP_BOX");
            int idxDirectUrl = cursor.getColumnIndex("directUrl");

            try {
                do {
                    GroupItem item = new GroupItem();
                    item.groupId = cursor.getString(groupId);
                    item.userId = cursor.getString(userId);
                    item.groupName = cursor.getString(groupName);
                    item.displayOrder = cursor.getInt(displayOrder);
                    item.publicGroup = cursor.getInt(publicGroup) == 1;
                    // A NumberFormatException from either timestamp ends the loop; groups already
                    // appended stay in the caller's list.
                    item.lastArticleDttm = Long.valueOf(cursor.getString(lastArticleDttm));
                    item.viewDttm = Long.valueOf(cursor.getString(viewDttm));
                    item.template = cursor.getString(template);
                    item.isBoxIn = cursor.getInt(hide) == 1;
                    item.nMoveOrder = cursor.getInt(moveOrder);
                    item.boardType = cursor.getString(idxBoardType);

                    if (item.boardType == null) {
                        item.boardType = "TEXT";
                    }
                    item.memberType = cursor.getString(idxMemberType);
                    item.boxId = cursor.getString(idxBoxId);
                    item.directUrl = cursor.getString(idxDirectUrl);

                    groups.add(item);
                } while (cursor.moveToNext());
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (NumberFormatException e3) {
                e3.printStackTrace();
            }
        }


        cursor.close();

        return;
    }

    /**
     * Returns in-use groups that have at least one in-use membership of an in-use contact, keeping
     * those whose memberType is USER or HOME, sorted by name. DISTINCT in the subquery lists each
     * group id once.
     */
    public final ArrayList<GroupIdentity> listActiveGroupIdentities() {
        ArrayList<GroupIdentity> groupIdentities = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        
        Cursor cursor;
        try {
            
            String query = "SELECT groupId, groupName, memberType FROM tb_group WHERE inUse = '1' AND groupId IN (SELECT DISTINCT B.groupId from tb_contact A JOIN tb_member B ON A.userId=B.userId WHERE A.inUse='1' AND B.inUse='1') ORDER BY groupName ASC, displayOrder ASC, chgDttm DESC";
            
            cursor = db.rawQuery(query, null);
        } catch (SQLiteException e) {
            e.printStackTrace();
            
            return groupIdentities;
        }

        if (cursor == null) {
            return groupIdentities;
        }
        
        if (cursor.getCount() > 0 && cursor.moveToFirst()) {
            int groupId = cursor.getColumnIndex("groupId");
            int name = cursor.getColumnIndex("groupName");
            int memberType = cursor.getColumnIndex("memberType");
            try {
                do {
                    
                    String type = cursor.getString(memberType);
                    // The null test comes first because equals on a null String would throw; rows
                    // with a null or any other memberType are read and dropped in Java.
                    if (type != null && (type.equals("USER") || type.equals("HOME"))) {
                        
                        GroupIdentity groupIdentity = new GroupIdentity();
                        groupIdentity.groupId = cursor.getString(groupId);
                        groupIdentity.groupName = cursor.getString(name);
                        groupIdentities.add(groupIdentity); 
                    }
                    
                } while (cursor.moveToNext());
            } catch (IllegalStateException e2) {
                e2.printStackTrace();
            } catch (NumberFormatException e3) {
                e3.printStackTrace();
            }
        }
        cursor.close();
        return groupIdentities;
    }


    
    /**
     * Lists every in-use group except FUNCTION ones, sorted by name, for selection. Groups with a
     * non-empty directUrl are dropped in Java, while a NULL directUrl counts as empty here;
     * getGroupIdentity, which tests directUrl = '' in SQL, would not find such a row.
     */
    public final ArrayList<GroupIdentity> listSelectableGroups() {
        ArrayList<GroupIdentity> groupList = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        
        Cursor cursor;
        try {
            
            String query = "SELECT groupId, groupName, type_board, directUrl FROM tb_group WHERE inUse = '1' AND memberType != 'FUNCTION' ORDER BY groupName ASC, moveOrder ASC, chgDttm DESC";
            
            cursor = db.rawQuery(query, null);
        } catch (SQLiteException e) {
            e.printStackTrace();
            
            return groupList;
        }

        if (cursor.moveToFirst()) {
            int groupId = cursor.getColumnIndex("groupId");
            int name = cursor.getColumnIndex("groupName");
            int boardType = cursor.getColumnIndex("type_board");
            int directUrl = cursor.getColumnIndex("directUrl");
            try {
                do {
                    
                    GroupIdentity groupIdentity = new GroupIdentity();
                    groupIdentity.groupId = cursor.getString(groupId);
                    groupIdentity.groupName = cursor.getString(name);
                    groupIdentity.boardType = cursor.getString(boardType);
                    groupIdentity.directUrl = cursor.getString(directUrl);
                    // The empty check runs only after the null check, so a NULL column read as
                    // null is kept without calling isEmpty on it.
                    if(groupIdentity.directUrl == null || groupIdentity.directUrl.isEmpty()) {
                        groupList.add(groupIdentity); 
                    }
                } while (cursor.moveToNext());
            } catch (IllegalStateException e2) {
                e2.printStackTrace();
            } catch (NumberFormatException e3) {
                e3.printStackTrace();
            }
        }
        cursor.close();
        return groupList;
    }

    /**
     * Finds in-use groups whose name contains the words of groupName in order. Spaces become %
     * wildcards: searching sales team gives %sales%team%, which also matches sales and marketing
     * team. groupName must not be null, since replace is called on it; % and _ typed by the user
     * act as wildcards too, and SQLite LIKE ignores case only for ASCII letters.
     */
    public final ArrayList<GroupItem> searchGroups(String groupName) {
        ArrayList<GroupItem> groupList = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        
        String keyword = "%" + groupName.replace(' ', '%') + "%";
        // Quote doubling is applied after the wildcards are added, so o'brien becomes LIKE
        // '%o''brien%' in the statement.
        String queryStr = 
        "SELECT groupId, publicGroup, groupName, template, type_board, memberType, directUrl FROM tb_group WHERE inUse = 1 AND groupName LIKE '" + keyword.replace("'", "''") + "' ORDER BY groupName ASC";
        
        Cursor cursor;
        
        try {
            cursor = db.rawQuery(queryStr, null);
        } catch (SQLiteException e) {
            e.printStackTrace();
            
            return groupList;
        }
        
        if (cursor.moveToFirst()) {
            int groupId = cursor.getColumnIndex("groupId");
            int publicGroup = cursor.getColumnIndex("publicGroup");
            int name = cursor.getColumnIndex("groupName");
            int template = cursor.getColumnIndex("template");
            int idxBoardType = cursor.getColumnIndex("type_board");
            int idxMemberType = cursor.getColumnIndex("memberType");
            int idxDirectUrl = cursor.getColumnIndex("directUrl");

            try {
                do {
                    GroupItem item = new GroupItem();
                    item.groupId = cursor.getString(groupId);
                    item.groupName = cursor.getString(name);
                    item.publicGroup = cursor.getInt(publicGroup) == 1;
                    item.template = cursor.getString(template);
                    item.boardType = cursor.getString(idxBoardType);
                    if(item.boardType == null) {
                        item.boardType = "TEXT";
                    }
                    item.memberType = cursor.getString(idxMemberType);
                    item.directUrl = cursor.getString(idxDirectUrl);
                    groupList.add(item);
                } while (cursor.moveToNext());
            } catch (IllegalStateException e2) {
                e2.printStackTrace();
            } catch (NumberFormatException e3) {
                e3.printStackTrace();
            }
        }

        cursor.close();
        
        return groupList;
    }

    /**
     * Reads one tb_group row by id, returning null when the query fails or no row matches. Each
     * timestamp is parsed on its own and falls back to 0 when its text is null or not a number, so
     * one bad value does not lose the rest of the item. moveOrder, hide and GROUP_BOX are not
     * copied into the item.
     */
    public final GroupItem getGroup(String groupId) {
        SQLiteDatabase db = getReadableDatabase();
        
        Cursor cursor;
        String query = "SELECT * FROM tb_group WHERE groupId = '" + String.valueOf(groupId).replace("'", "''") + "'";
        
        try {
            cursor = db.rawQuery(query, null);
        } catch (SQLiteException e) {
            e.printStackTrace();
            
            return null;
        }

        GroupItem item = null;

        if (cursor.moveToFirst()) {
            item = new GroupItem();

            int groupIdx = cursor.getColumnIndex("groupId");
            int groupUserId = cursor.getColumnIndex("userId");
            int groupPublic = cursor.getColumnIndex("publicGroup");
            int groupName = cursor.getColumnIndex("groupName");
            int groupOwner = cursor.getColumnIndex("groupOwner");
            int groupMemberCount = cursor.getColumnIndex("memberCount");
            int groupInUse = cursor.getColumnIndex("inUse");
            int groupDescription = cursor.getColumnIndex("description");
            int lastArticleDttm = cursor.getColumnIndex("lastArticleDttm");
            int viewDttm = cursor.getColumnIndex("viewDttm");
            int chgDttm = cursor.getColumnIndex("chgDttm");
            int regDttm = cursor.getColumnIndex("regDttm");
            int groupTemplate = cursor.getColumnIndex("template");
            int groupPushCutOff = cursor.getColumnIndex("push_cut_off");
            int groupCompany = cursor.getColumnIndex("company");
            int idxBoardType = cursor.getColumnIndex("type_board");
            int memberType = cursor.getColumnIndex("memberType");
            int category = cursor.getColumnIndex("category");
            int useStore = cursor.getColumnIndex("useStore");
            int directUrl = cursor.getColumnIndex("directUrl");

            item.groupId = cursor.getString(groupIdx);
            item.userId = cursor.getString(groupUserId);
            item.groupName = cursor.getString(groupName);
            item.groupOwner = cursor.getString(groupOwner);
            item.memberCount = cursor.getInt(groupMemberCount);
            item.inUse = cursor.getInt(groupInUse) == 1;
            item.publicGroup = cursor.getInt(groupPublic) == 1;
            item.description = cursor.getString(groupDescription);
            item.template = cursor.getString(groupTemplate);
            item.isPushCutOff = cursor.getInt(groupPushCutOff) == 1;
            item.company = cursor.getInt(groupCompany) == 1;
            item.boardType = cursor.getString(idxBoardType);

            if (item.boardType == null) {
                item.boardType = "TEXT";
            }
            item.memberType = cursor.getString(memberType);
            item.category = cursor.getString(category);
            item.useStore = cursor.getInt(useStore) == 1;
            item.directUrl = cursor.getString(directUrl);

            try {
                // Example: a lastArticleDttm stored as the text 0 by saveGroups on insert parses
                // to 0L; an empty string throws and is replaced by 0L as well.
                item.lastArticleDttm = Long.valueOf(cursor.getString(lastArticleDttm));
            } catch (NumberFormatException e2) {
                item.lastArticleDttm = 0L;
                e2.printStackTrace();
            }

            try {
                item.viewDttm = Long.valueOf(cursor.getString(viewDttm));
            } catch (NumberFormatException e3) {
                item.viewDttm = 0L;
                e3.printStackTrace();
            }

            try {
                item.chgDttm = Long.valueOf(cursor.getString(chgDttm));
            } catch (NumberFormatException e4) {
                item.chgDttm = 0L;
                e4.printStackTrace();
            }

            try {
                item.regDttm = Long.valueOf(cursor.getString(regDttm));
            } catch (NumberFormatException e5) {
                item.regDttm = 0L;
                e5.printStackTrace();
            }
        }

        cursor.close();

        return item;
    }

    /**
     * Returns the stored viewDttm of a group, or 0 when the query fails, the group is missing or
     * the value does not parse. Rows inserted by saveGroups or touched by updateGroupViewTime hold
     * System.currentTimeMillis() values, so a non-zero result there is in epoch milliseconds.
     */
    public final long getGroupViewTime(String groupId) {
        SQLiteDatabase db = getReadableDatabase();
        
        Cursor cursor;
        String query = "SELECT viewDttm FROM tb_group WHERE groupId = '" + String.valueOf(groupId).replace("'", "''") + "' ";

        try {
            cursor = db.rawQuery(query, null);
        } catch (SQLiteException e) {
            e.printStackTrace();
            
            return 0L;
        }

        long viewDttm = 0L;
        if (cursor.moveToFirst()) {
            int idx = cursor.getColumnIndex("viewDttm");

            try {
                viewDttm = Long.valueOf(cursor.getString(idx));
            } catch (NumberFormatException e2) {
                e2.printStackTrace();
            }
        }

        cursor.close();

        return viewDttm;
    }

    /**
     * Returns MAX(chgDttm) over tb_contact, the newest change stamp stored locally, or -1 when the
     * statement cannot be compiled. The statement is closed after the single query.
     */
    public final long getContactLastChange() {
        SQLiteDatabase db = getReadableDatabase();
        
        SQLiteStatement statement;
        try {
            statement = db.compileStatement("SELECT MAX(chgDttm) FROM tb_contact");
        } catch (SQLiteException e) {
            e.printStackTrace();
            return -1L;
        }

        long value = statement.simpleQueryForLong();

        statement.close();

        return value;
    }

    /**
     * Same pattern as getContactLastChange for tb_member, with -1 when compiling fails.
     */
    public final long getMemberLastChange() {
        SQLiteDatabase db = getReadableDatabase();
        SQLiteStatement statement;
        try {
            statement = db.compileStatement("SELECT MAX(chgDttm) FROM tb_member");
        } catch (SQLiteException e) {
            e.printStackTrace();
            return -1L;
        }

        long value = statement.simpleQueryForLong();
        statement.close();
        
        return value;
    }

    /**
     * Same pattern for tb_group, whose chgDttm saveGroups writes from GroupItem.chgDttm.
     */
    public final long getGroupLastChange() {
        SQLiteDatabase db = getReadableDatabase();
        SQLiteStatement statement;
        try {
            statement = db.compileStatement("SELECT MAX(chgDttm) FROM tb_group");
        } catch (SQLiteException e) {
            e.printStackTrace();
            return -1L;
        }

        long value = statement.simpleQueryForLong();

        statement.close();

        return value;
    }

    /**
     * Same pattern for tb_photo_group, written by savePhotoGroups.
     */
    public final long getPhotoGroupLastChange() {
        SQLiteDatabase db = getReadableDatabase();
        SQLiteStatement statement;
        try {
            statement = db.compileStatement("SELECT MAX(chgDttm) FROM tb_photo_group");
        } catch (SQLiteException e) {
            e.printStackTrace();
            return -1L;
        }

        long value = statement.simpleQueryForLong();

        statement.close();

        return value;
    }

    /**
     * Same pattern for tb_photo, written by savePhotos.
     */
    public final long getPhotoLastChange() {
        SQLiteDatabase db = getReadableDatabase();
        SQLiteStatement statement;
        try {
            statement = db.compileStatement("SELECT MAX(chgDttm) FROM tb_photo");
        } catch (SQLiteException e) {
            e.printStackTrace();
            return -1L;
        }

        long value = statement.simpleQueryForLong();

        statement.close();

        return value;
    }

    /**
     * Lists the distinct non-empty level1 names for the first organisation filter, ordered by
     * levelOrder and then name. saveContacts stores a missing level as an empty string; those
     * entries are skipped here.
     */
    public final ArrayList<String> listLevel1Names() {
        ArrayList<String> levels = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        
        Cursor cursor;
        try {
            cursor = db.rawQuery("SELECT DISTINCT level1 FROM tb_contact ORDER BY levelOrder, level1 ASC", null);
        } catch (SQLiteException e) {
            e.printStackTrace();
            
            return levels;
        }


        if (cursor.moveToFirst()) {
            int level = cursor.getColumnIndex("level1");

            do {
                String label = cursor.getString(level);
                // isEmpty is called on the value as read, so the column is expected to hold text
                // rather than NULL, as saveContacts writes it.
                if (!label.isEmpty()) {
                    levels.add(label);
                }
            } while (cursor.moveToNext());
        }

        cursor.close();
        return levels;
    }

    
    /**
     * Lists distinct non-empty level2 names, restricted to one level1 unless level1Name equals
     * allLabel. Example: with A it runs SELECT DISTINCT level2 FROM tb_contact WHERE level1 = 'A'
     * ORDER BY levelOrder, level2 ASC. level1Name must not be null, since replace is called on it.
     */
    public final ArrayList<String> listLevel2Names(String level1Name) {
        ArrayList<String> levels = new ArrayList<>();
        level1Name = level1Name.replace("'", "''");

        
        String query = null;
        // The comparison uses the escaped name; allLabel has no quote, so escaping cannot change
        // whether the two are equal.
        if (level1Name.equals(allLabel)) {
            query = "SELECT DISTINCT level2 FROM tb_contact ORDER BY levelOrder, level2 ASC";
        } else {
            query = "SELECT DISTINCT level2 FROM tb_contact WHERE level1 = '" + level1Name + "' ORDER BY levelOrder, level2 ASC";
        }

        SQLiteDatabase db = getReadableDatabase();
        
        Cursor cursor;
        try {
            cursor = db.rawQuery(query, null);
        } catch (SQLiteException e) {
            e.printStackTrace();
            
            return levels;
        }

        if (cursor.moveToFirst()) {
            int level = cursor.getColumnIndex("level2");
            do {
                String value = cursor.getString(level);

                if (!value.isEmpty()) {
                    levels.add(value);
                }
            } while (cursor.moveToNext());
        }

        cursor.close();

        return levels;
    }

    
    /**
     * Same scheme for level3 with two filters and four query shapes: each argument equal to
     * allLabel is left out of the WHERE clause and the others are joined with AND. The ORDER BY is
     * appended afterwards to whichever shape was chosen.
     */
    public final ArrayList<String> listLevel3Names(String level1Name, String level2Name) {
        ArrayList<String> levels = new ArrayList<>();
        String query = null;
        level1Name = level1Name.replace("'", "''");
        level2Name = level2Name.replace("'", "''");

        if (level1Name.equals(allLabel)) {
            if (level2Name.equals(allLabel)) {
                query = "SELECT DISTINCT level3 FROM tb_contact";
            } else {
                query = "SELECT DISTINCT level3 FROM tb_contact WHERE level2 = '" + level2Name + "' ";
            }
        } else if (level2Name.equals(allLabel)) {
            query = "SELECT DISTINCT level3 FROM tb_contact WHERE level1 = '" + level1Name + "'";
        } else {
            query = "SELECT DISTINCT level3 FROM tb_contact WHERE level1 = '" + level1Name + "' AND level2 = '" + level2Name + "'";
        }

        // The appended clause starts with a space, so it joins correctly whether the chosen shape
        // ends in a quote or in the bare table name.
        query = query + " ORDER BY levelOrder, level3 ASC";
        SQLiteDatabase db = getReadableDatabase();
        
        Cursor cursor;
        try {
            cursor = db.rawQuery(query, null);
        } catch (SQLiteException e) {
            e.printStackTrace();
            
            return levels;
        }

        if (cursor.moveToFirst()) {
            int level = cursor.getColumnIndex("level3");
            do {
                String value = cursor.getString(level);
                if (!value.isEmpty()) {
                    levels.add(value);
                }
            } while (cursor.moveToNext());
        }

        cursor.close();
        return levels;
    }

    
    /**
     * Level4 version with three filters and eight query shapes. Example: listLevel4Names(A,
     * allLabel, C) takes the level2-is-all branch and runs WHERE level1 = 'A' AND level3 = 'C'
     * ORDER BY levelOrder, level4 ASC, so a wildcard in the middle does not remove the filters
     * after it.
     */
    public final ArrayList<String> listLevel4Names(String level1Name, String level2Name, String level3Name) {
        ArrayList<String> levels = new ArrayList<>();
        String query = null;
        level1Name = level1Name.replace("'", "''");
        level2Name = level2Name.replace("'", "''");
        level3Name = level3Name.replace("'", "''");

        if (level1Name.equals(allLabel)) {
            if (level2Name.equals(allLabel)) {
                if (level3Name.equals(allLabel)) {
                    query = "SELECT DISTINCT level4 FROM tb_contact";
                } else {
                    query = "SELECT DISTINCT level4 FROM tb_contact WHERE level3 = '" + level3Name + "'";
                }
            } else if (level3Name.equals(allLabel)) {
                query = "SELECT DISTINCT level4 FROM tb_contact WHERE level2 = '" + level2Name + "'";
            } else {
                query = "SELECT DISTINCT level4 FROM tb_contact WHERE level2 = '" + level2Name + "' AND level3 = '" + level3Name + "' ";
            }
        } else if (level2Name.equals(allLabel)) {
            if (level3Name.equals(allLabel)) {
                query = "SELECT DISTINCT level4 FROM tb_contact WHERE level1 = '" + level1Name + "'";
            } else {
                query = "SELECT DISTINCT level4 FROM tb_contact WHERE level1 = '" + level1Name + "' AND level3 = '" + level3Name + "'";
            }
        } else if (level3Name.equals(allLabel)) {
            query = "SELECT DISTINCT level4 FROM tb_contact WHERE level1 = '" + level1Name + "' AND level2 = '" + level2Name + "'";
        } else {
            query = "SELECT DISTINCT level4 FROM tb_contact WHERE level1 = '" + level1Name + "' AND level2 = '" + level2Name + "' AND level3 = '" + level3Name + "'";
        }


        query = query + " ORDER BY levelOrder, level4 ASC";
        SQLiteDatabase db = getReadableDatabase();
        
        Cursor cursor;
        try {
            cursor = db.rawQuery(query, null);
        } catch (SQLiteException e) {
            e.printStackTrace();
            
            return levels;
        }


        if (cursor.moveToFirst()) {
            int level = cursor.getColumnIndex("level4");

            // Unlike the level1 to level3 readers, this loop catches IllegalStateException, so a
            // failure part way keeps the names read so far.
            try {
                do {
                    String value = cursor.getString(level);
                    if (!value.isEmpty()) {
                        levels.add(value);
                    }
                } while (cursor.moveToNext());
            } catch (IllegalStateException e2) {
                e2.printStackTrace();
            }
        }

        cursor.close();
        return levels;
    }

    
    /**
     * Level5 version: four filters and sixteen branches. Each branch drops the levels whose
     * argument equals allLabel and ANDs the rest in level order; when all four are allLabel the
     * query has no WHERE clause and returns every distinct level5.
     */
    public final ArrayList<String> listLevel5Names(String level1Name, String level2Name, String level3Name, String level4Name) {
        ArrayList<String> levels = new ArrayList<>();
        String query = null;
        level1Name = level1Name.replace("'", "''");
        level2Name = level2Name.replace("'", "''");
        level3Name = level3Name.replace("'", "''");
        level4Name = level4Name.replace("'", "''");

        if (level1Name.equals(allLabel)) {
            if (level2Name.equals(allLabel)) {
                if (level3Name.equals(allLabel)) {
                    if (level4Name.equals(allLabel)) {
                        query = "SELECT DISTINCT level5 FROM tb_contact";
                    } else {
                        query = "SELECT DISTINCT level5 FROM tb_contact WHERE level4 = '" + level4Name + "'";
                    }
                } else if (level4Name.equals(allLabel)) {
                    query = "SELECT DISTINCT level5 FROM tb_contact WHERE level3 = '" + level3Name + "'";
                } else {
                    query = "SELECT DISTINCT level5 FROM tb_contact WHERE level3 = '" + level3Name + "' AND level4 = '" + level4Name + "'";
                }
            } else if (level3Name.equals(allLabel)) {
                if (level4Name.equals(allLabel)) {
                    query = "SELECT DISTINCT level5 FROM tb_contact WHERE level2 = '" + level2Name + "'";
                } else {
                    query = "SELECT DISTINCT level5 FROM tb_contact WHERE level2 = '" + level2Name + "' AND level4 = '" + level4Name + "'";
                }
            } else if (level4Name.equals(allLabel)) {
                query = "SELECT DISTINCT level5 FROM tb_contact WHERE level2 = '" + level2Name + "' AND level3 = '" + level3Name + "'";
            } else {
                query = "SELECT DISTINCT level5 FROM tb_contact WHERE level2 = '" + level2Name + "' AND level3 = '" + level3Name + "' AND level4 = '" + level4Name + "'";
            }
        } else if (level2Name.equals(allLabel)) {
            if (level3Name.equals(allLabel)) {
                if (level4Name.equals(allLabel)) {
                    query = "SELECT DISTINCT level5 FROM tb_contact WHERE level1 = '" + level1Name + "'";
                } else {
                    query = "SELECT DISTINCT level5 FROM tb_contact WHERE level1 = '" + level1Name + "' AND level4 = '" + level4Name + "'";
                }
            } else if (level4Name.equals(allLabel)) {
                query = "SELECT DISTINCT level5 FROM tb_contact WHERE level1 = '" + level1Name + "' AND level3 = '" + level3Name + "'";
            } else {
                query = "SELECT DISTINCT level5 FROM tb_contact WHERE level1 = '" + level1Name + "' AND level3 = '" + level3Name + "' AND level4 = '" + level4Name + "'";
            }
        } else if (level3Name.equals(allLabel)) {
            if (level4Name.equals(allLabel)) {
                query = "SELECT DISTINCT level5 FROM tb_contact WHERE level1 = '" + level1Name + "' AND level2 = '" + level2Name + "'";
            } else {
                query = "SELECT DISTINCT level5 FROM tb_contact WHERE level1 = '" + level1Name + "' AND level2 = '" + level2Name + "' AND level4 = '" + level4Name + "'";
            }
        } else if (level4Name.equals(allLabel)) {
            query = "SELECT DISTINCT level5 FROM tb_contact WHERE level1 = '" + level1Name + "' AND level2 = '" + level2Name + "' AND level3 = '" + level3Name + "'";
        } else {
            query = "SELECT DISTINCT level5 FROM tb_contact WHERE level1 = '" + level1Name + "' AND level2 = '" + level2Name + "' AND level3 = '" + level3Name + "' AND level4 = '" + level4Name + "'";
        }


        query = query + " ORDER BY levelOrder, level5 ASC";
        SQLiteDatabase db = getReadableDatabase();
        
        Cursor cursor;
        try {
            cursor = db.rawQuery(query, null);
        } catch (SQLiteException e) {
            e.printStackTrace();
            
            return levels;
        }


        if (cursor.moveToFirst()) {
            int level = cursor.getColumnIndex("level5");

            try {
                do {
                    String value = cursor.getString(level);
                    if (!value.isEmpty()) {
                        levels.add(value);
                    }
                } while (cursor.moveToNext());
            } catch (IllegalStateException e2) {
                e2.printStackTrace();
            }
        }


        cursor.close();

        return levels;
    }

    /**
     * Upserts contacts into tb_contact in one transaction: update by userId, insert when the
     * update did not change exactly one row. Null text fields are stored as empty strings.
     * favorites is written only on insert, as 0, so an update leaves the stored favorite flag as
     * it was. A SQLiteException stops the loop, and the rows written before it are still committed
     * because the success flag is set afterwards.
     */
    public final void saveContacts(ArrayList<ContactItem> contacts) {
        if (contacts == null || contacts.isEmpty()) {
            return;
        }

        ContentValues contentValues = new ContentValues();
        SQLiteDatabase db = getWritableDatabase();
        
        // whereArgs and contentValues are reused for every contact: the first slot is overwritten
        // each pass and the values are cleared at the end of it, so no column from one contact
        // leaks into the next.
        String[] whereArgs = {""};
        String whereClause = "userId = ? ";

        db.beginTransaction();

        try {
            for (ContactItem contact : contacts) {
                
                whereArgs[0] = contact.userId;
                contentValues.put("userId", contact.userId);
                contentValues.put("name", contact.name);
                contentValues.put("jobTitle", contact.jobTitle);
                contentValues.put("jobGrade", contact.jobGrade);
                contentValues.put("displayOrder", Integer.valueOf(contact.displayOrder));
                contentValues.put("birthday", contact.birthday != null ? contact.birthday : "");
                contentValues.put("solar", Integer.valueOf(contact.solar ? 1 : 0));
                
                
                
                
                contentValues.put("inUse", Integer.valueOf(contact.inUse ? 1 : 0));
                contentValues.put("levelOrder", Integer.valueOf(contact.levelOrder));
                contentValues.put("level1", contact.level1 != null ? contact.level1 : "");
                contentValues.put("level2", contact.level2 != null ? contact.level2 : "");
                contentValues.put("level3", contact.level3 != null ? contact.level3 : "");
                contentValues.put("level4", contact.level4 != null ? contact.level4 : "");
                contentValues.put("level5", contact.level5 != null ? contact.level5 : "");
                contentValues.put("level6", contact.level6 != null ? contact.level6 : "");
                contentValues.put("level7", contact.level7 != null ? contact.level7 : "");
                contentValues.put("level8", contact.level8 != null ? contact.level8 : "");
                contentValues.put("level9", contact.level9 != null ? contact.level9 : "");
                contentValues.put("userType", contact.userType != null ? contact.userType : "");
                contentValues.put("motto", contact.motto != null ? contact.motto : "");
                contentValues.put("installed", Integer.valueOf(contact.installed ? 1 : 0));
                contentValues.put("vacationType", contact.vacationType != null ? contact.vacationType : "");
                contentValues.put("privateRole", contact.privateRole != null ? contact.privateRole : "");
                // chgDttm is put as a string; the tb_contact column is declared integer, so SQLite
                // type affinity stores numeric text as an integer, and readers get it back with
                // getString and parse it.
                contentValues.put("chgDttm", String.valueOf(contact.chgDttm));

                int affectedRows = db.update("tb_contact", contentValues, whereClause, whereArgs); 

                // userId is the primary key, so an update changes at most one row and the insert
                // path is reached for ids not yet stored.
                if (affectedRows != 1) {
                    // favorites is added to the same values after the update, so the update itself
                    // never carried it.
                    contentValues.put("favorites", Integer.valueOf(0));
                    db.insert("tb_contact", null, contentValues); 
                }
                contentValues.clear();
            }
        } catch (SQLiteException e3) {
            e3.printStackTrace();
        }


        try {
            db.setTransactionSuccessful();
        } catch (IllegalStateException e2) {
            e2.printStackTrace();
        }


        try {
            db.endTransaction();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Upserts memberships keyed by the userId and groupId pair, in one transaction. tb_member has
     * no primary key, so the update may change more than one row for a pair; the insert runs
     * whenever the count is not exactly 1.
     */
    public final void saveMembers(ArrayList<MemberItem> members) {
        if (members == null || members.isEmpty()) {
            return;
        }

        ContentValues contentValues = new ContentValues();
        SQLiteDatabase db = getWritableDatabase();
        
        String[] whereArgs = {"", ""};
        String whereClause = "userId = ? AND groupId = ? ";

        db.beginTransaction();

        try {
            for (MemberItem member : members) {
                whereArgs[0] = member.userId;
                whereArgs[1] = member.groupId;

                contentValues.put("userId", member.userId);
                contentValues.put("inUse", Integer.valueOf(member.inUse ? 1 : 0));
                contentValues.put("groupId", member.groupId);
                contentValues.put("chgDttm", String.valueOf(member.chgDttm));

                int affectedRows = db.update("tb_member", contentValues, whereClause, whereArgs);
                if (affectedRows != 1) {
                    db.insert("tb_member", null, contentValues);
                }
                contentValues.clear();
            }
        } catch (SQLiteException e3) {
            e3.printStackTrace();
        } catch (IndexOutOfBoundsException e4) {
            e4.printStackTrace();
        }


        try {
            db.setTransactionSuccessful();
        } catch (IllegalStateException e2) {
            e2.printStackTrace();
        }


        try {
            db.endTransaction();
        } catch (IllegalStateException e) {
            e.printStackTrace();

        }
        
    }

    /**
     * Upserts images into tb_photo by imageId, skipping type P, which savePhotoGroups stores; an
     * item of any type other than P or T goes to both tables. A null content is replaced by an
     * empty string in the caller's ImageItem, and decodes to zero bytes that loadAllImages later
     * skips.
     */
    public final void savePhotos(ArrayList<ImageItem> photos) {
        if (photos == null || photos.isEmpty()) {
            return;
        }

        ContentValues contentValues = new ContentValues();
        SQLiteDatabase db = getWritableDatabase();
        
        String[] whereArgs = {""};
        String whereClause = "imageId = ? ";

        db.beginTransaction();

        try {
            for (ImageItem photo : photos) {
                // imageType must not be null, since equals is called on it.
                if (photo.imageType.equals("P")) continue;
                
                if (photo.content == null)
                    photo.content = "";

                whereArgs[0] = photo.imageId;
                contentValues.put("imageId", photo.imageId);
                contentValues.put("inUse", Integer.valueOf(photo.inUse ? 1 : 0));
                contentValues.put("imageType", photo.imageType);
                // Base64.decode throws IllegalArgumentException on bad input. That exception is
                // caught below, like the database ones.
                contentValues.put("content", Base64.decode(photo.content, Base64.DEFAULT));
                contentValues.put("chgDttm", String.valueOf(photo.chgDttm));

                int affectedRows = db.update("tb_photo", contentValues, whereClause, whereArgs);
                if (affectedRows != 1) {
                    // imageId is the primary key of tb_photo, so the insert runs only for ids not
                    // yet stored.
                    db.insert("tb_photo", null, contentValues);
                }
                contentValues.clear();
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        } catch (IndexOutOfBoundsException e2) {
            e2.printStackTrace();
        } catch (IllegalStateException e3) {
            e3.printStackTrace();
        } catch (IllegalArgumentException e5) {
            e5.printStackTrace();
        }


        try {
            db.setTransactionSuccessful();
        } catch (IllegalStateException e4) {
            e4.printStackTrace();
        }

        try {
            db.endTransaction();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Upserts images into tb_photo_group by imageId, skipping type T. Unlike savePhotos, a null
     * content leaves the content column out of the values, so an update keeps the stored bytes and
     * an insert leaves the column NULL.
     */
    public final void savePhotoGroups(ArrayList<ImageItem> photos) {
        if (photos == null || photos.isEmpty()) {
            return;
        }

        ContentValues contentValues = new ContentValues();
        SQLiteDatabase db = getWritableDatabase();
        
        String[] whereArgs = {""};
        String whereClause = "imageId = ? ";

        db.beginTransaction();

        try {
            for (ImageItem photo : photos) {
                if (photo.imageType.equals("T")) continue;

                whereArgs[0] = photo.imageId;
                contentValues.put("imageId", photo.imageId);
                contentValues.put("inUse", Integer.valueOf(photo.inUse ? 1 : 0));
                contentValues.put("imageType", photo.imageType);

                // When content is present it is decoded here; a bad Base64 string throws
                // IllegalArgumentException, caught below, which ends the loop with the earlier
                // images committed.
                if (photo.content != null) {
                    contentValues.put("content", Base64.decode(photo.content, Base64.DEFAULT));
                }
                contentValues.put("chgDttm", String.valueOf(photo.chgDttm));

                int affectedRows = db.update("tb_photo_group", contentValues, whereClause, whereArgs);
                if (affectedRows != 1) {
                    db.insert("tb_photo_group", null, contentValues);
                }
                contentValues.clear();
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        } catch (IndexOutOfBoundsException e2) {
            e2.printStackTrace();
        } catch (IllegalArgumentException e3) {
            e3.printStackTrace();
        }


        try {
            db.setTransactionSuccessful();
        } catch (IllegalStateException e4) {
            e4.printStackTrace();
        }


        try {
            db.endTransaction();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Upserts groups by groupId, skipping items without an id. Null text fields become empty
     * strings, a null boardType becomes TEXT and a null displayOrder becomes 1000. moveOrder,
     * hide, GROUP_BOX, viewDttm and lastArticleDttm are not in the update values, so a re-synced
     * group keeps its stored values for them.
     */
    public final void saveGroups(ArrayList<GroupItem> groups) {
        if (groups == null || groups.size() == 0) {
            return;
        }

        ContentValues contentValues = new ContentValues();
        SQLiteDatabase db = getWritableDatabase();
        
        String[] whereArgs = {""};
        String whereClause = "groupId = ? ";
        // One timestamp for the whole batch: every group inserted by this call gets the same
        // viewDttm, in epoch milliseconds.
        String viewDttm = String.valueOf(System.currentTimeMillis());
        
        db.beginTransaction();

        try {
            for (GroupItem group : groups) {
                
                if (group.groupId == null)
                    continue;
                
                whereArgs[0] = group.groupId;
                contentValues.put("groupId", group.groupId);
                contentValues.put("userId", group.userId);
                contentValues.put("inUse", Integer.valueOf(group.inUse ? 1 : 0));
                contentValues.put("publicGroup", Integer.valueOf(group.publicGroup ? 1 : 0));
                
                contentValues.put("groupName", group.groupName != null ? group.groupName : "");
                contentValues.put("groupOwner", group.groupOwner != null ? group.groupOwner : "");
                contentValues.put("memberCount", Integer.valueOf(group.memberCount));
                // displayOrder is an object here, so null is possible and is stored as 1000.
                contentValues.put("displayOrder", Integer.valueOf(group.displayOrder != null ? group.displayOrder.intValue() : 1000));
                contentValues.put("description", group.description != null ? group.description : "");
                contentValues.put("template", group.template != null ? group.template : "");
                contentValues.put("regDttm", String.valueOf(group.regDttm));
                contentValues.put("chgDttm", String.valueOf(group.chgDttm));
                contentValues.put("push_cut_off", Integer.valueOf(group.isPushCutOff ? 1 : 0));
                contentValues.put("company", Integer.valueOf(group.company ? 1 : 0));
                contentValues.put("type_board", group.boardType != null ? group.boardType : "TEXT");

                contentValues.put("memberType", group.memberType != null ? group.memberType : "");
                contentValues.put("category", group.category != null ? group.category : "");
                contentValues.put("useStore", Integer.valueOf(group.useStore ? 1 : 0));
                contentValues.put("directUrl", group.directUrl != null ? group.directUrl : "");

                int affectedRows = db.update("tb_group", contentValues, whereClause, whereArgs);
                if (affectedRows == 1) {
                    // An updated group that has a template loses its tb_photo_group row, which is
                    // keyed by the group id; whereArgs still holds that id and is reused for the
                    // delete.
                    if (group.template != null && !group.template.isEmpty()) {
                        db.delete("tb_photo_group", "imageId = ? ", whereArgs);
                    }
                }
                else {
                    // New rows start with lastArticleDttm 0, viewDttm now and moveOrder 1000,
                    // added to the same values after the failed update. hide takes its schema
                    // default 0 and GROUP_BOX stays NULL, so a new group shows in
                    // fillVisibleGroups.
                    contentValues.put("lastArticleDttm", "0");
                    contentValues.put("viewDttm", viewDttm);
                    contentValues.put("moveOrder", Integer.valueOf(1000));
                    
                    db.insert("tb_group", null, contentValues);
                }
                contentValues.clear();
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        }


        try {
            db.setTransactionSuccessful();
        } catch (IllegalStateException e2) {
            e2.printStackTrace();
        }


        try {
            db.endTransaction();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets hide from each group's isBoxIn and GROUP_BOX to boxId for every listed group with an
     * id, in one transaction. A null boxId writes NULL: with isBoxIn true that files the group in
     * the no-box list read by listGroupsInBox(null), with isBoxIn false it returns the group to
     * fillVisibleGroups. Groups missing from tb_group are not inserted.
     */
    public final void saveGroupBoxAssignments(String boxId, ArrayList<GroupItem> groups) {
        if (groups == null || groups.isEmpty()) return;

        ContentValues contentValues = new ContentValues();
        SQLiteDatabase db = getWritableDatabase();
        String[] whereArgs = {""};
        String whereClause = "groupId = ? ";
        
        db.beginTransaction();

        try {
            for (GroupItem group : groups) {
                if (group.groupId == null) continue;

                whereArgs[0] = group.groupId;

                contentValues.put("hide", Integer.valueOf(group.isBoxIn ? 1 : 0));
                contentValues.put("GROUP_BOX", boxId);

                // The update count is not checked; a group id with no row simply changes nothing.
                db.update("tb_group", contentValues, whereClause, whereArgs);

                contentValues.clear();
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        }

        try {
            db.setTransactionSuccessful();
        } catch (IllegalStateException e2) {
            e2.printStackTrace();
        }


        try {
            db.endTransaction();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the decompressed content of a received message, or an empty string when the query
     * fails or no row matches. Column 0 is content, the only selected column, and its bytes must
     * be in the form CodecUtils.decompress reads. The SQLiteException branch returns without
     * printing the trace.
     */
    public final String getReceivedMessageContent(String messageId) {
        SQLiteDatabase db = getReadableDatabase();
        String queryStr = "SELECT content FROM tb_message_receive WHERE messageId = '" + String.valueOf(messageId).replace("'", "''") + "'";
        Cursor cursor;
        try {
            cursor = db.rawQuery(queryStr, null);
            
        } catch (SQLiteException e) {
            return "";
        }
        String message = "";
        if (cursor.moveToFirst()) {
            try {
                message = CodecUtils.decompress(cursor.getBlob(0));
            } catch (CursorIndexOutOfBoundsException e2) {
                e2.printStackTrace();
            }
        }
        cursor.close();
        return message;
    }

    /**
     * Sent-message counterpart reading tb_message_send with the same rules as
     * getReceivedMessageContent.
     */
    public final String getSentMessageContent(String messageId) {
        SQLiteDatabase db = getReadableDatabase();
        String queryStr = "SELECT content FROM tb_message_send WHERE messageId = '" + String.valueOf(messageId).replace("'", "''") + "'";
        Cursor cursor;
        try {
            cursor = db.rawQuery(queryStr, null);
        } catch (SQLiteException e) {
            return "";
        }
        String message = "";
        if (cursor.moveToFirst()) {
            try {
                message = CodecUtils.decompress(cursor.getBlob(0));
            } catch (CursorIndexOutOfBoundsException e2) {
                e2.printStackTrace();
            }
        }
        cursor.close();
        return message;
    }

    /**
     * Sets a group's viewDttm to the current time in epoch milliseconds and returns true when the
     * group row exists. groupId is written back with its own value. beginTransaction sits inside
     * the try here, so a SQLiteException from it is caught along with one from the update.
     */
    public final boolean updateGroupViewTime(String boardId) {
        String[] whereArgs = {boardId};
        ContentValues contentValues = new ContentValues();
        contentValues.put("groupId", boardId);
        contentValues.put("viewDttm", String.valueOf(System.currentTimeMillis()));
        SQLiteDatabase db = getWritableDatabase();
        int affectedRows = 0;
        try {
            db.beginTransaction();
            affectedRows = db.update("tb_group", contentValues, "groupId = ? ", whereArgs);
        } catch (SQLiteException e2) {
            e2.printStackTrace();
        }
        try {
            db.setTransactionSuccessful();
        } catch (IllegalStateException e3) {
            e3.printStackTrace();
        }

        try {
            db.endTransaction();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

        return affectedRows > 0;
    }

    /**
     * Finds contacts whose name contains the text as typed; unlike searchGroups, spaces are kept
     * and not turned into wildcards. A null name is concatenated as the text null. Matches come in
     * displayOrder and name order and are read by readContactSummaries.
     */
    public final ArrayList<ContactItem> searchContacts(String name) {
        ArrayList<ContactItem> contacts = new ArrayList<>();
        String keyword = "%" + name + "%";
        SQLiteDatabase db = getReadableDatabase(); 

        String query = "SELECT userId, name, jobTitle, installed, level1, level2, level3, level4, level5, vacationType, privateRole  FROM tb_contact WHERE name LIKE '" + keyword.replace("'", "''") + "' ORDER BY displayOrder, name ASC";
        Cursor cursor;
        
        try {
            cursor = db.rawQuery(query, null);
        } catch (SQLiteException e) {
            e.printStackTrace();
            
            return contacts;
        }
        
        if (cursor.moveToFirst()) {
            readContactSummaries(cursor, contacts);
        }

        cursor.close();

        return contacts;
    }


    /**
     * Reads the summary columns selected by searchContacts into the caller's list, numbering index
     * in cursor order. It reads no favorites column, so whether the front-insertion branch runs
     * depends only on the isFavorites value a new ContactItem starts with. The cursor must already
     * be on its first row.
     */
    public static void readContactSummaries(Cursor cursor, ArrayList<ContactItem> contacts) {
        int idUser = cursor.getColumnIndex("userId");
        int idName = cursor.getColumnIndex("name");
        int idJobTitle = cursor.getColumnIndex("jobTitle");
        int idLevel1 = cursor.getColumnIndex("level1");
        int idLevel2 = cursor.getColumnIndex("level2");
        int idLevel3 = cursor.getColumnIndex("level3");
        int idLevel4 = cursor.getColumnIndex("level4");
        int idLevel5 = cursor.getColumnIndex("level5");
        int idInstalled = cursor.getColumnIndex("installed");
        int idVacationType = cursor.getColumnIndex("vacationType");
        int idPrivateRole = cursor.getColumnIndex("privateRole");
        int favoritesCount = 0;

        int index = 0;
        try {
            do {
                ContactItem contact = new ContactItem();
                contact.userId = cursor.getString(idUser);
                contact.name = cursor.getString(idName);
                contact.jobTitle = cursor.getString(idJobTitle);
                contact.level1 = cursor.getString(idLevel1);
                contact.level2 = cursor.getString(idLevel2);
                contact.level3 = cursor.getString(idLevel3);
                contact.level4 = cursor.getString(idLevel4);
                contact.level5 = cursor.getString(idLevel5);
                contact.installed = cursor.getInt(idInstalled) == 1;
                contact.vacationType = cursor.getString(idVacationType);
                contact.privateRole = cursor.getString(idPrivateRole);
                contact.index = index++;

                if (contact.isFavorites) {
                    contacts.add(favoritesCount++, contact);
                } else {
                    contacts.add(contact);
                }
            } while (cursor.moveToNext());
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }


    /**
     * Reads full tb_contact rows, such as SELECT * results, into the caller's list with favorites
     * moved to the front in cursor order, as readContactList does. The cursor must already be on
     * its first row. A null or non-numeric chgDttm makes Long.parseLong throw
     * NumberFormatException, which is not caught; contacts added before it stay in the list.
     */
    public static void readContactsFavoritesFirst(Cursor cursor, ArrayList<ContactItem> contacts) {
        int idUser = cursor.getColumnIndex("userId");
        int idName = cursor.getColumnIndex("name");
        int idJobTitle = cursor.getColumnIndex("jobTitle");
        int idJobGrade = cursor.getColumnIndex("jobGrade");
        int idDisplayOrder = cursor.getColumnIndex("displayOrder");
        int idBirthday = cursor.getColumnIndex("birthday");
        int idSolar = cursor.getColumnIndex("solar");
        int idInUse = cursor.getColumnIndex("inUse");
        int idLevelOrder = cursor.getColumnIndex("levelOrder");
        int idLevel1 = cursor.getColumnIndex("level1");
        int idLevel2 = cursor.getColumnIndex("level2");
        int idLevel3 = cursor.getColumnIndex("level3");
        int idLevel4 = cursor.getColumnIndex("level4");
        int idLevel5 = cursor.getColumnIndex("level5");
        int idLevel6 = cursor.getColumnIndex("level6");
        int idLevel7 = cursor.getColumnIndex("level7");
        int idLevel8 = cursor.getColumnIndex("level8");
        int idLevel9 = cursor.getColumnIndex("level9");
        int idUserType = cursor.getColumnIndex("userType");
        int idMotto = cursor.getColumnIndex("motto");
        int idInstalled = cursor.getColumnIndex("installed");
        int idVacationType = cursor.getColumnIndex("vacationType");
        int idPrivateRole = cursor.getColumnIndex("privateRole");
        int idChgDttm = cursor.getColumnIndex("chgDttm");
        int idFavorites = cursor.getColumnIndex("favorites");
        int favoritesCount = 0; 

        int index = 0;
        try {
            do {
                ContactItem contact = new ContactItem();
                contact.userId = cursor.getString(idUser);
                contact.name = cursor.getString(idName);
                contact.jobTitle = cursor.getString(idJobTitle);
                contact.jobGrade = cursor.getString(idJobGrade);
                contact.displayOrder = cursor.getInt(idDisplayOrder);
                contact.birthday = cursor.getString(idBirthday);
                contact.solar = cursor.getInt(idSolar) == 1;
                contact.inUse = cursor.getInt(idInUse) == 1;
                contact.levelOrder = cursor.getInt(idLevelOrder);
                contact.level1 = cursor.getString(idLevel1);
                contact.level2 = cursor.getString(idLevel2);
                contact.level3 = cursor.getString(idLevel3);
                contact.level4 = cursor.getString(idLevel4);
                contact.level5 = cursor.getString(idLevel5);
                contact.level6 = cursor.getString(idLevel6);
                contact.level7 = cursor.getString(idLevel7);
                contact.level8 = cursor.getString(idLevel8);
                contact.level9 = cursor.getString(idLevel9);
                contact.userType = cursor.getString(idUserType);
                contact.motto = cursor.getString(idMotto);
                contact.installed = cursor.getInt(idInstalled) == 1;
                contact.vacationType = cursor.getString(idVacationType);
                contact.privateRole = cursor.getString(idPrivateRole);
                contact.chgDttm = Long.parseLong(cursor.getString(idChgDttm));
                contact.isFavorites = cursor.getInt(idFavorites) == 1;

                contact.index = index++;
                if (contact.isFavorites) {
                    contacts.add(favoritesCount++, contact);
                } else {
                    contacts.add(contact);
                }
            } while (cursor.moveToNext());
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }


    // Participants missing from tb_contact are returned as remote placeholders.
    public final ArrayList<ContactItem> listScheduleContacts(ArrayList<ScheduleMember> members) {
        ArrayList<ContactItem> contacts = new ArrayList<>();
        if (members == null || members.isEmpty()) {
            return contacts;
        }

        SQLiteDatabase db = getReadableDatabase();

        // One ContactItem per schedule member, in the members' order, with index 0, 1, 2 and so on
        // and no favorites reordering. Each member costs one query by participantId.
        int index = 0;
        for (ScheduleMember member : members) {
            ContactItem contact = new ContactItem();
            try {
                Cursor cursor = db.rawQuery("SELECT * FROM tb_contact WHERE userId = ?", new String[]{member.participantId});
                try {
                    if (cursor.moveToFirst()) {
                        // getColumnIndexOrThrow throws IllegalArgumentException for a missing
                        // column, which this method does not catch; the finally block still closes
                        // the cursor.
                        contact.userId = cursor.getString(cursor.getColumnIndexOrThrow("userId"));
                        contact.name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
                        contact.jobTitle = cursor.getString(cursor.getColumnIndexOrThrow("jobTitle"));
                        contact.jobGrade = cursor.getString(cursor.getColumnIndexOrThrow("jobGrade"));
                        contact.displayOrder = cursor.getInt(cursor.getColumnIndexOrThrow("displayOrder"));
                        contact.birthday = cursor.getString(cursor.getColumnIndexOrThrow("birthday"));
                        contact.solar = cursor.getInt(cursor.getColumnIndexOrThrow("solar")) == 1;
                        contact.level1 = cursor.getString(cursor.getColumnIndexOrThrow("level1"));
                        contact.level2 = cursor.getString(cursor.getColumnIndexOrThrow("level2"));
                        contact.level3 = cursor.getString(cursor.getColumnIndexOrThrow("level3"));
                        contact.level4 = cursor.getString(cursor.getColumnIndexOrThrow("level4"));
                        contact.level5 = cursor.getString(cursor.getColumnIndexOrThrow("level5"));
                        contact.level6 = cursor.getString(cursor.getColumnIndexOrThrow("level6"));
                        contact.level7 = cursor.getString(cursor.getColumnIndexOrThrow("level7"));
                        contact.level8 = cursor.getString(cursor.getColumnIndexOrThrow("level8"));
                        contact.level9 = cursor.getString(cursor.getColumnIndexOrThrow("level9"));
                        contact.inUse = cursor.getInt(cursor.getColumnIndexOrThrow("inUse")) == 1;
                        contact.installed = cursor.getInt(cursor.getColumnIndexOrThrow("installed")) == 1;
                        contact.isFavorites = cursor.getInt(cursor.getColumnIndexOrThrow("favorites")) == 1;
                    } else {
                        // A participant absent from tb_contact gets id, name and organisation from
                        // the schedule data, empty text for the other fields, installed true and
                        // isRemote true.
                        contact.userId = member.participantId;
                        contact.name = member.name;
                        contact.jobGrade = "";
                        contact.jobTitle = "";
                        contact.level1 = member.orgName;
                        contact.level2 = "";
                        contact.level3 = "";
                        contact.level4 = "";
                        contact.level5 = "";
                        contact.level6 = "";
                        contact.level7 = "";
                        contact.level8 = "";
                        contact.level9 = "";
                        contact.installed = true;
                        contact.isRemote = true;
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            } catch (SQLiteException e) {
                e.printStackTrace();
            }

            // When the query threw SQLiteException the item is still added here with only its
            // index set, so the result keeps one entry per member.
            contact.index = index++;
            contacts.add(contact);
        }

        return contacts;
    }

    /**
     * Deletes from tb_contact each listed contact whose inUse is false; active ones are skipped.
     * Rows the list does not mention are untouched, so only what the list marks inactive is
     * pruned.
     */
    public final void deleteInactiveContacts(ArrayList<ContactItem> contacts) {
        if (contacts == null || contacts.isEmpty()) {
            return;
        }
        SQLiteDatabase db = getWritableDatabase();
        
        String[] whereArgs = {""};
        String whereClause = "userId = ? ";
        
        db.beginTransaction();

        try {
            for (ContactItem contact : contacts) {
                
                if (contact.inUse) continue;
                
                whereArgs[0] = contact.userId;
                db.delete("tb_contact", whereClause, whereArgs);
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        }


        try {
            db.setTransactionSuccessful();
        } catch (IllegalStateException e2) {
            e2.printStackTrace();
        }


        try {
            db.endTransaction();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes tb_member rows matching both userId and groupId for each membership marked inactive;
     * tb_member has no key, so every row with that pair goes.
     */
    public final void deleteInactiveMembers(ArrayList<MemberItem> members) {
        if (members == null || members.isEmpty()) {
            return;
        }
        SQLiteDatabase db = getWritableDatabase();
        
        String[] whereArgs = {"", ""};
        String whereClause = "userId = ? AND groupId = ? ";
        
        db.beginTransaction();

        try {
            for (MemberItem member : members) {
                
                if (member.inUse) continue;
                
                whereArgs[0] = member.userId;
                whereArgs[1] = member.groupId;
                db.delete("tb_member", whereClause, whereArgs);
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        } catch (IndexOutOfBoundsException e4) {
            e4.printStackTrace();
        }


        try {
            db.setTransactionSuccessful();
        } catch (IllegalStateException e2) {
            e2.printStackTrace();
        }


        try {
            db.endTransaction();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes tb_photo rows for images marked inactive. Unlike savePhotos, type P is not skipped
     * here, so an inactive item of that type is removed from tb_photo if a row exists.
     */
    public final void deleteInactivePhotos(ArrayList<ImageItem> photos) {
        if (photos == null || photos.isEmpty()) {
            return;
        }
        SQLiteDatabase db = getWritableDatabase();
        
        String[] whereArgs = {""};
        String whereClause = "imageId = ? ";

        db.beginTransaction();

        try {
            for (ImageItem photo : photos) {
                if (photo.inUse) continue;
                
                whereArgs[0] = photo.imageId;
                db.delete("tb_photo", whereClause, whereArgs);
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        } catch (IndexOutOfBoundsException e4) {
            e4.printStackTrace();
        }


        try {
            db.setTransactionSuccessful();
        } catch (IllegalStateException e2) {
            e2.printStackTrace();
        }


        try {
            db.endTransaction();
        } catch (IllegalStateException e) {
            e.printStackTrace();

        }
    }

    /**
     * Deletes tb_photo_group rows for inactive images, skipping type T as savePhotoGroups does.
     * imageType must not be null.
     */
    public final void deleteUnusedPhotoGroups(ArrayList<ImageItem> photos) {
        if (photos == null || photos.isEmpty()) {
            return;
        }
        SQLiteDatabase db = getWritableDatabase();
        
        String[] whereArgs = {""};
        String whereClause = "imageId = ? ";
        db.beginTransaction();

        try {
            for (ImageItem photo : photos) {
                if (photo.imageType.equals("T") || photo.inUse) continue;

                whereArgs[0] = photo.imageId;
                db.delete("tb_photo_group", whereClause, whereArgs);
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        }


        try {
            db.setTransactionSuccessful();
        } catch (IllegalStateException e2) {
            e2.printStackTrace();
        }


        try {
            db.endTransaction();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes tb_group rows for groups marked inactive that have an id. Their tb_member and
     * tb_photo_group rows are left in place; deleteGroup removes all three.
     */
    public final void deleteInactiveGroups(ArrayList<GroupItem> groups) {
        if (groups == null || groups.isEmpty()) {
            return;
        }
        SQLiteDatabase db = getWritableDatabase();
        
        String[] whereArgs = {""};
        String whereClause = "groupId = ? ";
        db.beginTransaction();

        try {
            for (GroupItem group : groups) {
                
                if (group.groupId == null
                        || group.inUse)
                    continue;
                
                whereArgs[0] = group.groupId;
                db.delete("tb_group", whereClause, whereArgs);
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        }


        try {
            db.setTransactionSuccessful();
        } catch (IllegalStateException e2) {
            e2.printStackTrace();
        }


        try {
            db.endTransaction();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    
    /**
     * Removes a group everywhere it is keyed locally: its tb_group row, all its tb_member rows and
     * its group image, whose imageId is the group id. The three deletes share one transaction and
     * are committed together at endTransaction.
     */
    public final void deleteGroup(String groupId) {
        SQLiteDatabase db = getWritableDatabase();

        String[] whereArgs = {groupId};
        db.beginTransaction();
        db.delete("tb_group", "groupId = ? ", whereArgs);
        db.delete("tb_member", "groupId = ? ", whereArgs);
        db.delete("tb_photo_group", "imageId = ? ", whereArgs);
        

        try {
            db.setTransactionSuccessful();
        } catch (IllegalStateException e2) {
            e2.printStackTrace();
        }

        try {
            db.endTransaction();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    
    /**
     * Deletes one received message by id in a transaction; an unknown id deletes nothing.
     */
    public final void deleteReceivedMessage(String messageId) {
        String[] whereArgs = {messageId};

        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        db.delete("tb_message_receive", "messageId = ? ", whereArgs);


        try {
            db.setTransactionSuccessful();
        } catch (IllegalStateException e2) {
            e2.printStackTrace();
        }


        try {
            db.endTransaction();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Deletes one sent message from tb_message_send in the same way.
     */
    public final void deleteSentMessage(String messageId) {
        String[] whereArgs = {messageId};

        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        db.delete("tb_message_send", "messageId = ? ", whereArgs);


        try {
            db.setTransactionSuccessful();
        } catch (IllegalStateException e2) {
            e2.printStackTrace();
        }


        try {
            db.endTransaction();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }


    // The contact and schedule screens read these under their own names.
    public final ArrayList<GroupIdentity> getGroups() {
        return listActiveGroupIdentities();
    }

    /**
     * Delegates unchanged; sort means what it means in listAllContacts.
     */
    public final ArrayList<ContactItem> getContacts(int sort) {
        return listAllContacts(sort);
    }

    /**
     * Delegates unchanged to listGroupMembers with the same sort choice.
     */
    public final ArrayList<ContactItem> getGroupContacts(int sort, String groupId) {
        return listGroupMembers(sort, groupId);
    }

    // Full tb_contact rows, as "SELECT c.* ..." gives them.
    public static void readContacts(Cursor cursor, ArrayList<ContactItem> contacts) {
        // The cursor must be on its first row, and favorites end up in front of the list.
        readContactsFavoritesFirst(cursor, contacts);
    }

    /**
     * Each getLevelNItems passes its arguments straight to listLevelNNames, allLabel wildcards
     * included.
     */
    public final ArrayList<String> getLevel1Items() {
        return listLevel1Names();
    }

    public final ArrayList<String> getLevel2Items(String level1Name) {
        return listLevel2Names(level1Name);
    }

    public final ArrayList<String> getLevel3Items(String level1Name, String level2Name) {
        return listLevel3Names(level1Name, level2Name);
    }

    public final ArrayList<String> getLevel4Items(String level1Name, String level2Name, String level3Name) {
        return listLevel4Names(level1Name, level2Name, level3Name);
    }

    public final ArrayList<String> getLevel5Items(String level1Name, String level2Name, String level3Name, String level4Name) {
        return listLevel5Names(level1Name, level2Name, level3Name, level4Name);
    }

    /**
     * Delegates to listScheduleContacts and returns its list in the members' order.
     */
    public final ArrayList<ContactItem> buildContactItemsFromMembers(ArrayList<ScheduleMember> members) {
        return listScheduleContacts(members);
    }

    /**
     * Plain SQLiteOpenHelper constructor; getInstance calls it with the fixed file name and
     * __DB_VERSION__.
     */
    public WithDatabase(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }


    /**
     * Creates the single helper on the first call using the application context, so the helper
     * does not keep the caller's own context. synchronized stops two threads from creating two
     * instances. Later calls ignore context and return the same object.
     */
    public static synchronized WithDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new WithDatabase(context.getApplicationContext(), "nh_with.db", null, __DB_VERSION__);
        }

        return instance;
    }


    /**
     * Runs when the file does not exist yet and builds all eight tables at the current schema;
     * every column and table that onUpgrade adds, apart from tb_group.type, is already in these
     * statements. The eight statements share one try, so if one fails the tables after it are not
     * created.
     */
    @Override
    public final void onCreate(SQLiteDatabase database) {
        // tb_contact is keyed by userId, which lets saveContacts count on an update touching at
        // most one row. favorites defaults to 0, and displayOrder and levelOrder to 999.
        String tbContact = "CREATE TABLE tb_contact (userId text PRIMARY KEY, name text, jobTitle text, jobGrade text, displayOrder INTEGER default 999, birthday text, solar integer default 1, inUse integer default 1, levelOrder INTEGER default 999, level1 text, level2 text, level3 text, level4 text, level5 text, level6 text, level7 text, level8 text, level9 text, userType text, motto text, installed integer default 0, chgDttm integer, favorites integer default 0, vacationType text, privateRole text)";
        
                
        // tb_member has no primary key; saveMembers and deleteInactiveMembers address rows by the
        // userId and groupId pair.
        String tbMember = "CREATE TABLE tb_member (userId text , groupId text , inUse integer default 1, chgDttm text)";
        
        // tb_group has both boardType and type_board columns; the methods of this class read and
        // write only type_board. hide defaults to 0, so an inserted group starts on the main list.
        String tbGroup = "CREATE TABLE tb_group (groupId text PRIMARY KEY, userId text , inUse integer default 1, publicGroup integer default 0, groupName text, groupOwner text, displayOrder integer, memberCount integer, description text, template text, lastArticleDttm text, viewDttm text, regDttm text, company integer default 0, moveOrder integer, hide integer default 0, boardType text, memberType text, type_board text, category text, useStore integer default 0, GROUP_BOX text, push_cut_off integer default 0, directUrl text, use_org_group integer default 0, chgDttm text)";
        
        String tbPhoto = "CREATE TABLE tb_photo (imageId text PRIMARY KEY, inUse integer default 1, imageType text , content BLOB , chgDttm text)";
        String tbPhotoGroup = "CREATE TABLE tb_photo_group (imageId text PRIMARY KEY, inUse integer default 1, imageType text , content BLOB , chgDttm text)";
        String tbMessageReceive = "CREATE TABLE tb_message_receive (messageId text PRIMARY KEY, userId text , receiver text , sender text , orgName text , title text , content BLOB , encrypted text , receiverCnt integer, expirationDttm text , canceled integer default 0 , isRead integer default 0 , chgDttm text)";
        String tbMessageSend = "CREATE TABLE tb_message_send (messageId text PRIMARY KEY, userId text , receiver text , sender text , orgName text , title text , content BLOB , encrypted text , receiverCnt integer, expirationDttm text , canceled integer default 0 , chgDttm text)";

        // Each tb_group_box row is one box; it reuses the groupId and groupName column names, and
        // tb_group.GROUP_BOX holds a box's groupId.
        String tbGroupBox = "CREATE TABLE tb_group_box (groupId text PRIMARY KEY, groupName text, memberCount integer, moveOrder integer)";

        try {
            database.execSQL(tbContact);
            database.execSQL(tbMember);
            database.execSQL(tbGroup);
            database.execSQL(tbPhoto);
            database.execSQL(tbPhotoGroup);
            database.execSQL(tbMessageReceive);
            database.execSQL(tbMessageSend);
            database.execSQL(tbGroupBox);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each block runs when the stored version is below its number, so blocks run in ascending
     * order and a file several versions behind gets every later step. Example: upgrading from 17
     * runs the blocks for 18 to 22, adding GROUP_BOX with tb_group_box, directUrl, use_org_group,
     * vacationType and privateRole. Each block has its own try, so a failed ALTER is printed and
     * the next block still runs; newVersion is not used.
     */
    @Override
    public final void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // Inside a block the statements share one try, so the first failure skips the rest of that
        // block; a failing moveOrder ALTER would leave hide and type unadded.
        if(oldVersion < 13) {
            String addMoveOrder = "ALTER TABLE tb_group ADD COLUMN moveOrder INTEGER ";
            String addHide = "ALTER TABLE tb_group ADD COLUMN hide INTEGER DEFAULT 0";
            String addType = "ALTER TABLE tb_group ADD COLUMN type INTEGER DEFAULT 0";
            try {
                database.execSQL(addMoveOrder);
                database.execSQL(addHide);
                database.execSQL(addType);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        if(oldVersion < 14) {
            String addPublicGroup = "ALTER TABLE tb_group ADD COLUMN memberType TEXT";
            try {
                database.execSQL(addPublicGroup);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        if(oldVersion < 15) {
            String publicGroup = "ALTER TABLE tb_group ADD COLUMN memberType TEXT";
            try {
                database.execSQL(publicGroup);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        if(oldVersion < 16) {
            String addUserType = "ALTER TABLE tb_contact ADD COLUMN userType TEXT";
            try {
                database.execSQL(addUserType);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        if(oldVersion < 17) {
            String category = "ALTER TABLE tb_group ADD COLUMN category TEXT";
            String useStore = "ALTER TABLE tb_group ADD COLUMN useStore INTEGER DEFAULT 0";
            try {
                database.execSQL(category);
                database.execSQL(useStore);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        // The box column on tb_group and the tb_group_box table arrive together; the box methods
        // such as listGroupBoxes and clearGroupBox need both.
        if(oldVersion < 18) {
            String addBoxId = "ALTER TABLE tb_group ADD COLUMN GROUP_BOX TEXT";
            String createBox = "CREATE TABLE tb_group_box (groupId text PRIMARY KEY, groupName text, memberCount integer, moveOrder integer)";
            try {
                database.execSQL(addBoxId);
                database.execSQL(createBox);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        if(oldVersion < 19) {
            String addDirectUrl = "ALTER TABLE tb_group ADD COLUMN directUrl TEXT";
            try {
                database.execSQL(addDirectUrl);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        if(oldVersion < 20) {
            String addDirectUrl = "ALTER TABLE tb_group ADD COLUMN use_org_group INTEGER DEFAULT 0";
            try {
                database.execSQL(addDirectUrl);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        if(oldVersion < 21) {
            String addVacationType = "ALTER TABLE tb_contact ADD COLUMN vacationType TEXT";
            try {
                database.execSQL(addVacationType);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        // The latest step matches __DB_VERSION__ 22; a new column needs a block here and its place
        // in the onCreate statement, since fresh installs skip this method.
        if(oldVersion < 22) {
            String addPrivateRole = "ALTER TABLE tb_contact ADD COLUMN privateRole TEXT";
            try {
                database.execSQL(addPrivateRole);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

}
