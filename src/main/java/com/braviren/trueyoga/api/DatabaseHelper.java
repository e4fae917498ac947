/*
 * Caches server data in a SQLite database of fourteen tables, seven kinds of rows each stored in
 * an sg_ and a tw_ table, all created on first open and all dropped and rebuilt when DB_VERSION is
 * raised. Callers set up the shared handle with open() or a getAll reader, then write through
 * insert, removeAll and updateCachePointByModule, which all use that same db field. insert picks a
 * table from the runtime type of the object it receives, and each reader builds model objects from
 * columns by position, so the column order in onCreate and the constructor argument order must
 * match. Cache points are looked up and updated by their module string.
 */
package com.braviren.trueyoga.api;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.braviren.trueyoga.models.CachePoint;
import com.braviren.trueyoga.models.Facilities;
import com.braviren.trueyoga.models.GalleryImage;
import com.braviren.trueyoga.models.HealthTipsBanner;
import com.braviren.trueyoga.models.HealthTipsListing;
import com.braviren.trueyoga.models.Privileges;
import com.braviren.trueyoga.models.PromotionClass;
import com.braviren.trueyoga.utils.Utils;

import java.util.ArrayList;

/**
 * Local cache in SQLite. Every table exists twice, under an sg_ and a tw_ prefix. insert, the
 * getAll readers and updateCachePointByModule use sg_ when Utils.isEn(context) is true and tw_
 * otherwise.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Shared handle for insert, removeAll, updateCachePointByModule and close; set by open() and
     * replaced by every getAll reader and by deleteAllPromotions, so one of those must run first
     * or these methods find db null.
     */
    private SQLiteDatabase db;

    /**
     * Picks the sg_ or tw_ table for the readers that take no Context and for
     * updateCachePointByModule; insert and getAllPromotions use the context passed to them
     * instead.
     */
    private final Context context;

    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on the next open, which throws away every
     * cached row.
     */
    private static final int DB_VERSION = 1;
    private static final String DB_NAME = "TRUE_YOGA_DB";

    /**
     * ========================================================================
     * ===================== PROMOTIONS CLASS ===========================
     * ========================================================================
     */

    public static final String sg_PromotionClass = "sg_PromotionClass";
    public static final String tw_PromotionClass = "tw_PromotionClass";


    /**
     * ========================================================================
     * ===================== PRIVILEGES ===========================
     * ========================================================================
     */
    public static final String sg_Privileges = "sg_Privileges";
    public static final String tw_Privileges = "tw_Privileges";


    /**
     * ========================================================================
     * ===================== CACHE POINT ===========================
     * ========================================================================
     */
    public static final String sg_CachePoint = "sg_CachePoint";
    public static final String tw_CachePoint = "tw_CachePoint";

    /**
     * Values of the kind stored in the module column, which getCachePointByModule and
     * updateCachePointByModule match exactly, case included.
     */
    public static final String MODULE_NEWS = "News";
    public static final String MODULE_ABOUT = "About";
    public static final String MODULE_MAIN_BANNER = "Main_Banner";
    public static final String MODULE_SMALL_BANNER = "Small_Banner";
    public static final String MODULE_History = "History";


    /**
     * ========================================================================
     * ===================== HEALTH TIPS BANNER ===========================
     * ========================================================================
     */
    public static final String sg_HealthTipsBanner = "sg_HealthTipsBanner";
    public static final String tw_HealthTipsBanner = "tw_HealthTipsBanner";


    /**
     * ========================================================================
     * ===================== HEALTH TIPS LISTING ===========================
     * ========================================================================
     */
    public static final String sg_HealthTipsListing = "sg_HealthTipsListing";
    public static final String tw_HealthTipsListing = "tw_HealthTipsListing";


    /**
     * ========================================================================
     * ===================== FACILITIES ===========================
     * ========================================================================
     */
    public static final String sg_Facilities = "sg_Facilities";
    public static final String tw_Facilities = "tw_Facilities";


    /**
     * ========================================================================
     * ===================== GALLERY IMAGE ===========================
     * ========================================================================
     */
    public static final String sg_GalleryImage = "sg_GalleryImage";
    public static final String tw_GalleryImage = "tw_GalleryImage";


    /**
     * Opens nothing yet; SQLiteOpenHelper creates or upgrades the file on the first
     * getWritableDatabase or getReadableDatabase call.
     */
    public DatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        this.context = context;

    }

    /**
     * Runs only when the database file is new; SQLiteOpenHelper then records DB_VERSION.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Columns are all TEXT with no key or constraint, so inserting the same item twice leaves
        // two rows; the readers fetch columns by index, so their order here is part of the
        // contract with the model constructors.
        db.execSQL("CREATE TABLE " + sg_PromotionClass + " (promoID TEXT, promoUrl TEXT,promoCount TEXT)");
        db.execSQL("CREATE TABLE " + sg_Privileges + " (privilegeID TEXT, privilegeUrl TEXT)");
        db.execSQL("CREATE TABLE " + sg_CachePoint + " (content TEXT, lastUpdate TEXT, module TEXT)");
        db.execSQL("CREATE TABLE " + sg_HealthTipsBanner + " (bannerID TEXT, bannerUrl TEXT)");
        db.execSQL("CREATE TABLE " + sg_HealthTipsListing + " (fitnessID TEXT, title TEXT)");
        db.execSQL("CREATE TABLE " + sg_Facilities + " (clubType TEXT, clubTypeImage TEXT,"
                + " contactNo TEXT, clubId TEXT, imageLink TEXT,"
                + " clubName TEXT, clubCategory TEXT)");
        db.execSQL("CREATE TABLE " + sg_GalleryImage + " (imageID TEXT, image_url TEXT, image_base64 TEXT)");

        //tw_
        db.execSQL("CREATE TABLE " + tw_PromotionClass + " (promoID TEXT, promoUrl TEXT,promoCount TEXT)");
        db.execSQL("CREATE TABLE " + tw_Privileges + " (privilegeID TEXT, privilegeUrl TEXT)");
        db.execSQL("CREATE TABLE " + tw_CachePoint + " (content TEXT, lastUpdate TEXT, module TEXT)");
        db.execSQL("CREATE TABLE " + tw_HealthTipsBanner + " (bannerID TEXT, bannerUrl TEXT)");
        db.execSQL("CREATE TABLE " + tw_HealthTipsListing + " (fitnessID TEXT, title TEXT)");
        db.execSQL("CREATE TABLE " + tw_Facilities + " (clubType TEXT, clubTypeImage TEXT,"
                + " contactNo TEXT, clubId TEXT, imageLink TEXT,"
                + " clubName TEXT, clubCategory TEXT)");
        db.execSQL("CREATE TABLE " + tw_GalleryImage + " (imageID TEXT, image_url TEXT, image_base64 TEXT)");
    }

    /**
     * Called when DB_VERSION rises above the stored version: drops both sets of tables, with IF
     * EXISTS so a missing one raises no error, then rebuilds them through onCreate, so every
     * cached row is lost.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + sg_PromotionClass);
        db.execSQL("DROP TABLE IF EXISTS " + sg_Privileges);
        db.execSQL("DROP TABLE IF EXISTS " + sg_CachePoint);
        db.execSQL("DROP TABLE IF EXISTS " + sg_HealthTipsBanner);
        db.execSQL("DROP TABLE IF EXISTS " + sg_HealthTipsListing);
        db.execSQL("DROP TABLE IF EXISTS " + sg_Facilities);
        db.execSQL("DROP TABLE IF EXISTS " + sg_GalleryImage);

        //tw_
        db.execSQL("DROP TABLE IF EXISTS " + tw_PromotionClass);
        db.execSQL("DROP TABLE IF EXISTS " + tw_Privileges);
        db.execSQL("DROP TABLE IF EXISTS " + tw_CachePoint);
        db.execSQL("DROP TABLE IF EXISTS " + tw_HealthTipsBanner);
        db.execSQL("DROP TABLE IF EXISTS " + tw_HealthTipsListing);
        db.execSQL("DROP TABLE IF EXISTS " + tw_Facilities);
        db.execSQL("DROP TABLE IF EXISTS " + tw_GalleryImage);
        onCreate(db);
    }

    /**
     * Fills db with a writable handle; getWritableDatabase throws an SQLiteException, a subclass
     * of SQLException, when the file cannot be opened.
     */
    public void open() throws SQLException {

        db = this.getWritableDatabase();
    }

    @Override
    public void close() {

        db.close();
    }

    /**
     * A null where clause deletes every row; the caller names the table, so no sg_ or tw_ choice
     * is made here.
     */
    public void removeAll(String tableName) {
        db.delete(tableName, null, null);
    }


    /**
     * Dispatches on the runtime type of obj; an object of any other type is ignored without error.
     * SQLiteDatabase.insert signals failure by returning -1 instead of throwing, and each result
     * here is discarded.
     */
    public void insert(Object obj, Context context) {

        if (obj instanceof PromotionClass) {
            PromotionClass promClass = (PromotionClass) obj;
            ContentValues cv = new ContentValues();
            cv.put("promoID", promClass.getPromoID());
            cv.put("promoUrl", promClass.getPromoUrl());
            // The third column, read back as the cache point in getAllPromotions.
            cv.put("promoCount", promClass.getCachePoint());

            // The context parameter shadows the field, so the caller's context decides the table
            // here.
            if (Utils.isEn(context))
                db.insert(sg_PromotionClass, null, cv);
            else
                db.insert(tw_PromotionClass, null, cv);

        } else if (obj instanceof Privileges) {
            Privileges prvlgs = (Privileges) obj;
            ContentValues cv = new ContentValues();
            cv.put("privilegeID", prvlgs.getPrivilegeID());
            cv.put("privilegeUrl", prvlgs.getPrivilegeUrl());

            if (Utils.isEn(context))
                db.insert(sg_Privileges, null, cv);
            else
                db.insert(tw_Privileges, null, cv);

        } else if (obj instanceof CachePoint) {
            CachePoint ctPoint = (CachePoint) obj;
            ContentValues cv = new ContentValues();
            cv.put("content", ctPoint.getContent());
            cv.put("lastUpdate", ctPoint.getLastUpdate());
            // A second CachePoint with an existing module adds another row rather than replacing
            // the first; getCachePointByModule returns just one of them, while
            // updateCachePointByModule rewrites them all.
            cv.put("module", ctPoint.getModule());

            if (Utils.isEn(context))
                db.insert(sg_CachePoint, null, cv);
            else
                db.insert(tw_CachePoint, null, cv);

        } else if (obj instanceof HealthTipsBanner) {
            HealthTipsBanner healthTipsBanner = (HealthTipsBanner) obj;
            ContentValues cv = new ContentValues();
            cv.put("bannerID", healthTipsBanner.getBannerID());
            cv.put("bannerUrl", healthTipsBanner.getBannerUrl());

            if (Utils.isEn(context))
                db.insert(sg_HealthTipsBanner, null, cv);
            else
                db.insert(tw_HealthTipsBanner, null, cv);

        } else if (obj instanceof HealthTipsListing) {
            HealthTipsListing healthTipsListing = (HealthTipsListing) obj;
            ContentValues cv = new ContentValues();
            cv.put("fitnessID", healthTipsListing.getFitnessID());
            cv.put("title", healthTipsListing.getTitle());

            if (Utils.isEn(context))
                db.insert(sg_HealthTipsListing, null, cv);
            else
                db.insert(tw_HealthTipsListing, null, cv);

        } else if (obj instanceof Facilities) {
            Facilities facilities = (Facilities) obj;
            ContentValues cv = new ContentValues();
            cv.put("clubType", facilities.getClubType());
            cv.put("clubTypeImage", facilities.getClubTypeImage());
            cv.put("contactNo", facilities.getContactNo());
            cv.put("clubId", facilities.getClubId());
            cv.put("imageLink", facilities.getImageLink());
            cv.put("clubName", facilities.getClubName());
            cv.put("clubCategory", facilities.getClubCategory());

            if (Utils.isEn(context))
                db.insert(sg_Facilities, null, cv);
            else
                db.insert(tw_Facilities, null, cv);

        } else if (obj instanceof GalleryImage) {
            GalleryImage galleryImage = (GalleryImage) obj;
            ContentValues cv = new ContentValues();

            cv.put("imageID", galleryImage.getImageID());
            cv.put("image_url", galleryImage.getImage_url());
            // The image is kept as text in a TEXT column, beside its URL.
            cv.put("image_base64", galleryImage.getImage_base64());

            if (Utils.isEn(context))
                db.insert(sg_GalleryImage, null, cv);
            else
                db.insert(tw_GalleryImage, null, cv);
        }
    }


    public ArrayList<Privileges> getAllPrivilege() {
        ArrayList<Privileges> privilegesArrayList = new ArrayList<>();
        // Reassigns the shared db field, so insert and the other writers afterwards go through
        // this handle.
        this.db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM " + (Utils.isEn(context) ? sg_Privileges : tw_Privileges), null);
        // An empty table makes moveToFirst return false and the method return an empty list, never
        // null.
        if (cursor.moveToFirst()) {
            do {

                // Columns 0 and 1 are privilegeID and privilegeUrl, in onCreate's order.
                Privileges privileges = new Privileges(cursor.getString(0), cursor.getString(1));
                privilegesArrayList.add(privileges);
            } while (cursor.moveToNext());
        }

        // Only the cursor is closed; db stays open for later writes.
        cursor.close();

        return privilegesArrayList;

    }


    public ArrayList<PromotionClass> getAllPromotions(Context context) {
        ArrayList<PromotionClass> promotions = new ArrayList<>();
        this.db = this.getReadableDatabase();

        // Uses the context argument, not the field, so a caller can read either language's table.
        String tablename = Utils.isEn(context) ? sg_PromotionClass : tw_PromotionClass;

        Cursor cursor = db.rawQuery("SELECT * FROM " + tablename, null);
        if (cursor.moveToFirst()) {
            do {
                PromotionClass promotionClass = new PromotionClass(cursor.getString(0), cursor.getString(1), cursor.getString(2));
                promotions.add(promotionClass);
            } while (cursor.moveToNext());
        }

        cursor.close();

        return promotions;
    }


    /**
     * Empties the promotions of both languages, since insert writes to either.
     */
    public void deleteAllPromotions() {
        this.db = this.getReadableDatabase();
        this.db.delete(sg_PromotionClass, null, null);
        this.db.delete(tw_PromotionClass, null, null);
    }

    public ArrayList<HealthTipsBanner> getAllHealthBanners() {
        ArrayList<HealthTipsBanner> healthTipsBanners = new ArrayList<>();
        this.db = this.getReadableDatabase();
        // Utils.isEn is evaluated on each call, so if the language changes between an insert and a
        // read, the reader sees the other table.
        Cursor cursor = db.rawQuery("SELECT * FROM " + (Utils.isEn(context) ? sg_HealthTipsBanner : tw_HealthTipsBanner), null);
        if (cursor.moveToFirst()) {
            do {

                // Same positional mapping: bannerID, then bannerUrl.
                HealthTipsBanner tipsBanner = new HealthTipsBanner(cursor.getString(0), cursor.getString(1));
                healthTipsBanners.add(tipsBanner);
            } while (cursor.moveToNext());
        }

        cursor.close();

        return healthTipsBanners;
    }

    public ArrayList<HealthTipsListing> getAllHealthListing() {
        ArrayList<HealthTipsListing> healthTipsListings = new ArrayList<>();
        this.db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM " + (Utils.isEn(context) ? sg_HealthTipsListing : tw_HealthTipsListing), null);
        if (cursor.moveToFirst()) {
            do {

                // Column 0 is fitnessID and column 1 is title.
                HealthTipsListing tipsListing = new HealthTipsListing(cursor.getString(0), cursor.getString(1));
                healthTipsListings.add(tipsListing);
            } while (cursor.moveToNext());
        }

        cursor.close();

        return healthTipsListings;
    }


    public ArrayList<Facilities> getAllFacilities() {
        ArrayList<Facilities> facilities = new ArrayList<>();
        this.db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM " + (Utils.isEn(context) ? sg_Facilities : tw_Facilities), null);
        if (cursor.moveToFirst()) {
            do {

                // Seven columns in onCreate order, clubType through clubCategory, go to the
                // constructor by position; adding or reordering a column shifts every later
                // argument.
                Facilities facilitiesObj = new Facilities(cursor.getString(0), cursor.getString(1), cursor.getString(2),
                        cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getString(6));
                facilities.add(facilitiesObj);
            } while (cursor.moveToNext());
        }

        cursor.close();

        return facilities;
    }


    /**
     * Only the CachePoint and GalleryImage tables are mapped to objects. For any other table name
     * the rows are iterated but skipped, and the list comes back empty.
     */
    public ArrayList<Object> getAll(String tableName) {
        ArrayList<Object> objectArrayList = new ArrayList<>();
        this.db = this.getReadableDatabase();
        // tableName goes into the SQL text unquoted, so it must name an existing table, such as
        // one of the constants here; an unknown name makes rawQuery throw SQLiteException. The
        // caller picks the table, so unlike the other readers this method makes no language
        // choice.
        Cursor cursor = db.rawQuery("SELECT * FROM " + tableName, null);
        if (cursor.moveToFirst()) {
            do {

                // The branch is chosen by the table name on every row; a GalleryImage row maps
                // imageID, image_url and image_base64, and a CachePoint row maps content,
                // lastUpdate and module.
                if (tableName.equals(sg_CachePoint) || tableName.equals(tw_CachePoint)){
                    CachePoint cachePoint = new CachePoint(cursor.getString(0), cursor.getString(1), cursor.getString(2));
                    objectArrayList.add(cachePoint);
                } else if (tableName.equals(sg_GalleryImage) || tableName.equals(tw_GalleryImage)){
                    GalleryImage galleryImage = new GalleryImage(cursor.getString(0), cursor.getString(1), cursor.getString(2));
                    objectArrayList.add(galleryImage);
                }

            } while (cursor.moveToNext());
        }

        cursor.close();

        return objectArrayList;
    }

    /**
     * Returns a matching row for the module, or null when none matches; the caller passes the
     * table, so the language choice is theirs.
     */
    public CachePoint getCachePointByModule (String tableName, String searchModule) {

        CachePoint cachePoint = null;
        SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
        String SELECT_QUERY = "SELECT * FROM " + tableName + " WHERE  module= ?";
        // The module is bound as a ? argument, not spliced into the SQL. String.valueOf turns a
        // null searchModule into the text null, so a null module finds only rows whose module is
        // that four-letter string.
        Cursor cursor = sqLiteDatabase.rawQuery(SELECT_QUERY, new String[]{String.valueOf(searchModule)});
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // Only the first row is read, even if insert left several for the same module.
                cachePoint = new CachePoint(cursor.getString(0), cursor.getString(1), cursor.getString(2));
            }
            cursor.close();
        }
        // A handle that open() or a reader holds in the db field stays open for the writes that
        // follow; one opened only for this lookup is closed.
        if (sqLiteDatabase != db) {
            sqLiteDatabase.close();
        }

        return cachePoint;
    }

    /**
     * Sets module to the same value it matches on, so a row never changes module here; content and
     * lastUpdate are overwritten on every matching row.
     */
    public void updateCachePointByModule(CachePoint cachePoint) {
        ContentValues values = new ContentValues();
        values.put("content", cachePoint.getContent());
        values.put("lastUpdate", cachePoint.getLastUpdate());
        values.put("module", cachePoint.getModule());

        // Updates every row with this module in the current language's table. If no row matches,
        // nothing is inserted, so the first entry for a module has to come from insert.
        db.update(Utils.isEn(context) ? sg_CachePoint : tw_CachePoint, values, "module=?", new String[]{String.valueOf(cachePoint.getModule())});
    }
}
