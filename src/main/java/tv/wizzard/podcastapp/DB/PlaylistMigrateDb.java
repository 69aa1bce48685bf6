/*
 * Upgrades the playlist table from its four-column layout to the full column set. It builds a new
 * table, copies the old rows into it with fixed values for the added columns, then swaps the new
 * table in under the old name. The two column arrays describe the layouts before and after, and
 * SqlHelper turns them into a creation statement and column lists.
 */
package tv.wizzard.podcastapp.DB;

import android.database.sqlite.SQLiteDatabase;

public class PlaylistMigrateDb
{
    private static final String COLUMN_PLAYLIST_ROWID = "_id";
    private static final String COLUMN_PLAYLIST_TIMESTAMP = "create_timestamp";
    private static final String COLUMN_PLAYLIST_INCLUDE_DOWNLOADED = "include_downloaded";
    private static final String COLUMN_PLAYLIST_INCLUDE_STARRED = "include_starred";

    private static final String COLUMN_PLAYLIST_DEST_ID = "dest_id";
    private static final String COLUMN_PLAYLIST_NAME = "name";
    private static final String COLUMN_PLAYLIST_INCLUDE_PLAYED = "include_played";
    private static final String COLUMN_PLAYLIST_INCLUDE_AUDIO = "include_audio";
    private static final String COLUMN_PLAYLIST_INCLUDE_VIDEO = "include_video";
    private static final String COLUMN_PLAYLIST_INCLUDE_NEWER_THAN = "include_newer_than";
    private static final String COLUMN_PLAYLIST_FILTER_TERM = "filter_term";
    private static final String COLUMN_PLAYLIST_INCLUDE_PREMIUM = "include_premium";
    private static final String COLUMN_PLAYLIST_LIST_ORDER = "list_order";
    private static final String COLUMN_PLAYLIST_DURATION = "duration";
    private static final String COLUMN_PLAYLIST_COUNT = "count";
    private static final String COLUMN_PLAYLIST_NEXT_SHOW_TITLE = "next_show_title";
    private static final String COLUMN_PLAYLIST_NEXT_SHOW_URL = "next_show_url";
    private static final String COLUMN_PLAYLIST_NEXT_EPISODE_TITLE = "next_episode_title";

    /**
     * Layout before the upgrade. Only its column list is used, as the SELECT side of the copy, so
     * its order must match the first four entries of PLAYLIST_14.
     */
    private static final SqlHelper.TableColumn[] PLAYLIST_13 =
            {
                    new SqlHelper.TableColumn(COLUMN_PLAYLIST_ROWID, " INTEGER PRIMARY KEY AUTOINCREMENT ")
                    , new SqlHelper.TableColumn(COLUMN_PLAYLIST_TIMESTAMP, " INTEGER NOT NULL ")
                    , new SqlHelper.TableColumn(COLUMN_PLAYLIST_INCLUDE_DOWNLOADED, " INTEGER NOT NULL DEFAULT 0 ")
                    , new SqlHelper.TableColumn(COLUMN_PLAYLIST_INCLUDE_STARRED, " INTEGER NOT NULL DEFAULT 0 ")
            };

    /**
     * Layout after the upgrade. It differs from the current schema in PlaylistDatabase: name is
     * NOT NULL, and include_newer_than, list_order, duration and count have no default, so the
     * copy must supply a value for each of them.
     */
    private static final SqlHelper.TableColumn[] PLAYLIST_14 =
            {
                    new SqlHelper.TableColumn(COLUMN_PLAYLIST_ROWID, " INTEGER PRIMARY KEY AUTOINCREMENT ")
                    , new SqlHelper.TableColumn(COLUMN_PLAYLIST_TIMESTAMP, " INTEGER NOT NULL ")
                    , new SqlHelper.TableColumn(COLUMN_PLAYLIST_INCLUDE_DOWNLOADED, " INTEGER NOT NULL DEFAULT 0 ")
                    , new SqlHelper.TableColumn(COLUMN_PLAYLIST_INCLUDE_STARRED, " INTEGER NOT NULL DEFAULT 0 ")

                    , new SqlHelper.TableColumn(COLUMN_PLAYLIST_DEST_ID, " INTEGER NOT NULL ")
                    , new SqlHelper.TableColumn(COLUMN_PLAYLIST_NAME, " TEXT NOT NULL ")
                    , new SqlHelper.TableColumn(COLUMN_PLAYLIST_INCLUDE_PLAYED, " INTEGER NOT NULL DEFAULT 0 ")
                    , new SqlHelper.TableColumn(COLUMN_PLAYLIST_INCLUDE_AUDIO, " INTEGER NOT NULL DEFAULT 0 ")
                    , new SqlHelper.TableColumn(COLUMN_PLAYLIST_INCLUDE_VIDEO, " INTEGER NOT NULL DEFAULT 0 ")
                    , new SqlHelper.TableColumn(COLUMN_PLAYLIST_INCLUDE_NEWER_THAN, " INTEGER NOT NULL ")
                    , new SqlHelper.TableColumn(COLUMN_PLAYLIST_FILTER_TERM, " TEXT NULL ")
                    , new SqlHelper.TableColumn(COLUMN_PLAYLIST_INCLUDE_PREMIUM, " INTEGER NOT NULL DEFAULT 0 ")
                    , new SqlHelper.TableColumn(COLUMN_PLAYLIST_LIST_ORDER, " INTEGER NOT NULL ")
                    , new SqlHelper.TableColumn(COLUMN_PLAYLIST_DURATION, " INTEGER NOT NULL ")
                    , new SqlHelper.TableColumn(COLUMN_PLAYLIST_COUNT, " INTEGER NOT NULL ")
                    , new SqlHelper.TableColumn(COLUMN_PLAYLIST_NEXT_SHOW_TITLE, " TEXT NULL ")
                    , new SqlHelper.TableColumn(COLUMN_PLAYLIST_NEXT_SHOW_URL, " TEXT NULL ")
                    , new SqlHelper.TableColumn(COLUMN_PLAYLIST_NEXT_EPISODE_TITLE, " TEXT NULL ")
            };

    /**
     * Runs create, copy, drop and rename, in that order. The old table must still exist when the
     * copy runs, and the rename can only succeed after the drop, because the name playlist is
     * taken until then.
     */
    static void migrateToVersion14(SQLiteDatabase db)
    {
        SqlHelper playlist13 = new SqlHelper(PLAYLIST_13);
        SqlHelper playlist14 = new SqlHelper(PLAYLIST_14);

        // Create the new playlist table
        playlist14.setTableName("playlist_14");
        // The new table gets a temporary name so it can exist beside the old one during the copy.
        db.execSQL(playlist14.getCreateSql());

        // We need to add the new columns in
        String q = "INSERT INTO playlist_14"
                + " (" + playlist14.getColumns() +  ")"
                + "SELECT " + playlist13.getColumns()
                + " , 0 "   // dest id
                + " , '' "  // name
                + " , 0 "   // include_played
                + " , 0 "   // include_audio
                + " , 0 "   // include_video
                + " , 0 "   // include newer than
                + " , '' "  // filter term
                + " , 0 "   // include premium
                + " , 0 "   // list_order
                + " , 0 "   // duration
                + " , 0 "   // count
                + " , '' "  // next_show_title
                + " , '' "  // next_show_url
                + " , '' "  // next_episode_title
                + " FROM playlist;";

        // Inserted values are matched to target columns by position. The four old columns come
        // first, then one literal per added column in PLAYLIST_14 order, so each literal and its
        // comment must stay aligned with that array. Numeric columns get 0 and text columns get an
        // empty string, which also meets the NOT NULL on name. Adding a column to PLAYLIST_14
        // without a matching literal here leaves the column and value counts unequal, and the
        // statement fails.
        db.execSQL(q);

        // Drop the existing playlist table
        db.execSQL("DROP TABLE playlist;");

        // Rename the playlist_14 table
        db.execSQL("ALTER TABLE playlist_14 RENAME TO playlist;");
    }
}
