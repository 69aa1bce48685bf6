/*
 * Builds SQL text from an ordered array of TableColumn name and type pairs: getCreateSql produces
 * a CREATE TABLE statement and getColumns a comma-separated list of names. setTableName must be
 * called before getCreateSql, because the stored name is concatenated in as it stands.
 */
package tv.wizzard.podcastapp.DB;

/**
 * Wrapper class to build SQL tables
 */
public class SqlHelper {
    private TableColumn[] mColumns;
    private String mTableName;

    /**
     * For columns (_id, " INTEGER ") and (title, " TEXT ") on table shows, the result is "create
     * table shows (_id  INTEGER , title  TEXT );". The first-item flag places commas only between
     * entries.
     */
    public String getCreateSql() {
        StringBuilder createString = new StringBuilder();
        createString.append("create table " + this.mTableName + " (");

        boolean firstItem = true;
        for (TableColumn column : mColumns) {
            if (!firstItem) {
                createString.append(", ");
            }
            firstItem = false;
            createString.append(column.columnName + " " + column.columnDataType);
        }

        createString.append(");");
        return createString.toString();
    }

    /**
     * Uses the same joining rule with names only, for example "_id, title".
     */
    public String getColumns() {
        StringBuilder columnString = new StringBuilder();

        boolean firstItem = true;
        for (TableColumn column : mColumns) {
            if (!firstItem) {
                columnString.append(", ");
            }
            firstItem = false;
            columnString.append(column.columnName);
        }

        return columnString.toString();
    }


    /**
     * Class maintaining the column name and its SQL data type
     */
    public static class TableColumn {
        private String columnName;
        private String columnDataType;

        public TableColumn(String columnName, String columnDateType) {
            this.columnName = columnName;
            this.columnDataType = columnDateType;
        }
    }

    public SqlHelper(TableColumn[] columns) {
        this.mColumns = columns;
    }

    public void setTableName(String tableName){
        this.mTableName = tableName;
    }
}
