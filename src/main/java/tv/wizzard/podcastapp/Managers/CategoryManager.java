/*
 * Lazily created singleton that forwards category reads, updates and removal to the shared
 * database helper. getCategory turns the helper's cursor into one Category and closes it, while
 * the two query methods hand the helper's cursors back unclosed, leaving closing to the caller.
 */
package tv.wizzard.podcastapp.Managers;

import java.util.Date;

import tv.wizzard.podcastapp.DB.Category;
import tv.wizzard.podcastapp.DB.CategoryDatabase;
import tv.wizzard.podcastapp.DB.PodcastAppDatabaseHelper;

public class CategoryManager {
    private static CategoryManager sCategoryManager;

    public static CategoryManager get() {
        if (sCategoryManager == null)
            sCategoryManager = new CategoryManager();
        return sCategoryManager;
    }


    private CategoryManager() {
     }

    public long updateCategory(Category category) {
        return PodcastAppDatabaseHelper.get().updateCategory(category);
   }

    /**
     * Returns the first row for catId, or null when the cursor is empty; the cursor is closed
     * before returning.
     */
    public Category getCategory(long catId) {
        Category category = null;
        CategoryDatabase.CategoryCursor cursor = PodcastAppDatabaseHelper.get().queryCategory(catId);
        cursor.moveToFirst();
        if (!cursor.isAfterLast())
            category = cursor.getCategory();
        cursor.close();
        return category;
    }

    /**
     * lastUpdate is passed straight through; which categories count as not updated is decided by
     * the helper's query.
     */
    public CategoryDatabase.CategoryCursor queryUnupdatedCategories(Date lastUpdate) {
        return PodcastAppDatabaseHelper.get().queryUnupdatedCategories(lastUpdate);
    }

    public CategoryDatabase.CategoryCursor queryCategories() {
        return PodcastAppDatabaseHelper.get().queryCategories();
    }

    public boolean removeCategory(long catId) {
        return PodcastAppDatabaseHelper.get().removeCategory(catId);
    }
}
