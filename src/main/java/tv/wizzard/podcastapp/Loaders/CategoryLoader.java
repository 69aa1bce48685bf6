/*
 * Loader for one category: the id given at construction is looked up through CategoryManager each
 * time loadInBackground runs.
 */
package tv.wizzard.podcastapp.Loaders;

import android.content.Context;

import tv.wizzard.podcastapp.DB.Category;
import tv.wizzard.podcastapp.Managers.CategoryManager;

public class CategoryLoader extends DataLoader<Category> {
    private int mCatId;

    public CategoryLoader(Context context, int catId) {
        super(context);
        mCatId = catId;
    }

    @Override
    public Category loadInBackground() {
        return CategoryManager.get().getCategory(mCatId);
    }
}
