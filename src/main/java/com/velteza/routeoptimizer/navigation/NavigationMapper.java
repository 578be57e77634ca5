/*
 * Maps drawer positions to fragment classes, titles and icons read from app resources. The
 * constructor loads two parallel string arrays. Class names from index_classes are resolved by
 * reflection into a sparse position-to-class map, skipping entries marked "none". Titles from
 * index_array fill a list whose size gives the item count. Lookups by position read the map, the
 * title list or the icons array, and getRootPosition goes the other way, from a class back to its
 * position.
 */
package com.velteza.routeoptimizer.navigation;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;

import com.velteza.routeoptimizer.R;
import com.velteza.routeoptimizer.ui.fragments.MainFragment;

import java.util.Arrays;
import java.util.List;

public class NavigationMapper {

    public TypedArray icons;
    private SparseArray<Class<? extends MainFragment>> indexMapping = new SparseArray<>();
    public List<String> titles;

    private static final String CLASS_NONE = "none";

    public NavigationMapper(Context context) {
        List<String> tier0Fragments = Arrays.asList(context.getResources().
                getStringArray(R.array.index_classes));
        initIndex(tier0Fragments);

        titles = Arrays.asList(context.getResources().getStringArray(R.array.index_array));
    }

    // Init mapping
    private void initIndex(List<String> fragments) {
        // Position i in the class array becomes the key, so it lines up with the title at the same
        // index; for example "none" at index 1 leaves key 1 unmapped, and getIndexFragment(1) then
        // returns null.
        for (int i = 0; i < fragments.size(); i++) {
            String fragmentClassName = fragments.get(i);
            try {
                if (!CLASS_NONE.equals(fragmentClassName)) {
                    @SuppressWarnings("unchecked")
                    Class<? extends MainFragment> fragmentClass =
                            (Class<? extends MainFragment>) Class.forName(fragmentClassName);
                    indexMapping.put(i, fragmentClass);
                }
            } catch (ClassCastException e) {
                throw new RuntimeException("Wrong tier2 mapping for " + fragmentClassName, e);
            } catch (ClassNotFoundException e) {
                throw new RuntimeException("Wrong tier2 mapping for " + fragmentClassName, e);
            }
        }
    }

    public int getRootPosition(Class<? extends MainFragment> fragmentClass) {
        int position = indexMapping.indexOfValue(fragmentClass);
        return indexMapping.keyAt(position);
    }

    public Class<? extends MainFragment> getIndexFragment(int position) {
        return indexMapping.get(position);
    }

    public String getTitle(int position) {
        return titles.get(position);
    }

    public Drawable getIcon(int position) {
        return icons.getDrawable(position);
    }

    public int getCount() {
        return titles.size();
    }
}
