package com.tordeno.android.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

/**
 * Sectioned list whose sections are sorted by String key in TreeMap order. Positions flatten each
 * header followed by its items: {"A":[a1,a2], "B":[b1]} gives 0="A", 1=a1, 2=a2, 3="B", 4=b1,
 * count 5.
 */
public class OrderedSectionedListAdapter<T extends FilterableElement> extends BaseAdapter implements Filterable {
    /** TreeMap, which holds the data and allow autoSorting per Section */
    private TreeMap<String, List<T>> mData = new TreeMap<>();
    /** The Filter, which will be used */
    private GenericFilter mFilter;
    /** Data before any filtering */
    private TreeMap<String, List<T>> mUnfilteredData = null;
    /** saves the last CharSequence passed to the filter */
    private CharSequence lastConstraint;

    /**
     * Adds elements to a certain section.
     * Note, that this replaces already existing elements in that section
     *
     * @param section  Section name
     * @param elements The elements of the section
     */
    public synchronized void addItems(String section, List<T> elements) {
        // After the first filter run, mUnfilteredData holds the full data, so edits go there and
        // the filter reruns with the last constraint. Only GenericFilter sets it, so mFilter is
        // non-null here.
        if (mUnfilteredData != null) {
            mUnfilteredData.put(section, elements);
            // update the filter
            mFilter.publishResults(lastConstraint, mFilter.performFiltering(lastConstraint));
        } else {
            mData.put(section, elements);
        }
    }

    /**
     * Appends an element to a certain section.
     *
     * @param section Section name
     * @param element The element, which shall be appended to the section
     */
    public synchronized void append(String section, T element) {
        if (mUnfilteredData != null) {
            if (!mUnfilteredData.containsKey(section)) {
                mUnfilteredData.put(section, new ArrayList<T>());
            }
            mUnfilteredData.get(section).add(element);
            // update the filter
            mFilter.publishResults(lastConstraint, mFilter.performFiltering(lastConstraint));
        } else {
            if (!mData.containsKey(section)) {
                mData.put(section, new ArrayList<T>());
            }
            mData.get(section).add(element);
        }
    }

    /**
     * Clears the section list
     */
    public synchronized void clear() {
        // The unfiltered map is emptied, not set to null, so later adds still go through the
        // filter.
        mData.clear();
        if (mUnfilteredData != null) {
            mUnfilteredData.clear();
        }
    }

    /**
     * Removes the given element (compared by identity)
     *
     * @param element The element to remove
     */
    public synchronized void remove(final T element) {
        // Both maps are cleaned because the filtered one may hold separate lists. When they share
        // lists, the second pass finds the element already gone.
        removeInternal(element, mData);
        if (mUnfilteredData != null) {
            removeInternal(element, mUnfilteredData);
        }
    }

    /**
     * Helper for {@link #remove(FilterableElement)}
     *
     * @param element The element to remove
     * @param data    The data to remove the element from.
     */
    private void removeInternal(final T element, final TreeMap<String, List<T>> data) {
        String sectionToRemove = null;
        for (String key : data.keySet()) {
            List<T> sectionData = data.get(key);
            T dataToRemove = null;
            for (T data2 : sectionData) {
                if (data2 == element) {
                    dataToRemove = data2;
                }
            }
            if (dataToRemove != null) {
                sectionData.remove(dataToRemove);
            }
            // An emptied section is dropped so no header is left without items. The key is removed
            // after the loop, because removing it while iterating keySet() would throw
            // ConcurrentModificationException.
            if (sectionData.isEmpty()) {
                sectionToRemove = key;
            }
            if (dataToRemove != null) {
                break;
            }
        }
        if (sectionToRemove != null) {
            data.remove(sectionToRemove);
        }
    }

    /**
     * Test if the given position is a section header.
     *
     * @param position The position
     * @return true, if it is a header
     */
    public boolean isHeader(int position) {
        // offset counts items and index counts headers already passed, so the next header sits at
        // offset + index; in the class example that is 0 and 3. On an empty adapter, 0 returns
        // true and any other position throws from it.next().
        Set<String> keySet = mData.keySet();
        Iterator<String> it = keySet.iterator();
        int offset = 0;
        int index = 0;
        do {
            if (offset + index == position) {
                return true;
            }
            String key = it.next();
            index++;
            List<T> childs = mData.get(key);
            int size = childs.size();
            if (offset + index + size > position) {
                return false;
            }
            offset += size;
        } while (it.hasNext());
        return false;
    }

    /**
     * This returns the number of the elements contained in this adapter,
     * which is the number of elements added + the number of section headers
     */
    @Override
    public int getCount() {
        return getCountInternal(mData);
    }

    /** Returns the number of elements in the dataset without filtering */
    private int getUnfilteredCount() {
        return getCountInternal(mUnfilteredData);
    }

    /** Internal implementation of getCount() and getUnfilteredCount() */
    private int getCountInternal(TreeMap<String, List<T>> data) {
        // A null map (no filter run yet) counts as 0. Otherwise the count is the items plus one
        // per section header.
        int count = 0;
        if (data == null) {
            return count;
        }
        for (List<T> stringListEntry : data.values()) {
            count += stringListEntry.size();
        }
        count += data.keySet().size();
        return count;
    }

    /**
     * This returns the item at the given position. If the position is a section header,
     * a String object will be returned, which corresponds to the section name. If not,
     * an Object of type T will be returned, which contains the desired item.
     */
    @SuppressWarnings("unchecked")
    @Override
    public Object getItem(int position) {
        // Same walk as isHeader. Returns the section name String for a header, a T for an item,
        // and null past the end.
        Set<String> keySet = mData.keySet();
        // get the headers as Array, because they are sorted by the TreeMap
        Object[] keys = keySet.toArray();
        // keys[index] is the key the iterator returns next, since both follow TreeMap key order.
        Iterator<String> it = keySet.iterator();
        int offset = 0;
        int index = 0;
        do {
            // check if we found the position within the headers
            if (offset + index == position) {
                // if so, return the corresponding key
                return keys[index];
            }
            // if not, determine, if it is within this section (not the header!)
            String key = it.next();
            index++;
            List<T> items = mData.get(key);
            int size = items.size();
            if (position < offset + index + size) {
                // if it is within this section, return the corresponding element
                return items.get(position - (offset + index));
            }
            // it was not within this section (neither header)
            offset += size;
        } while (it.hasNext());
        // position is past the last item
        return null;
    }

    @Override
    public Filter getFilter() {
        if (mFilter == null) {
            mFilter = new GenericFilter();
        }
        return mFilter;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever filtering moves rows.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // no view is created here
        return null;
    }

    /**
     * This class is used to filter OrderedSectionedListAdapter<FilterableElement>
     */
    private class GenericFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            synchronized (OrderedSectionedListAdapter.this) {
                return performFilteringLocked(prefix);
            }
        }

        private FilterResults performFilteringLocked(CharSequence prefix) {
            // create the result object and save the original data in case this call is first
            FilterResults results = new FilterResults();

            // The first run snapshots the data. The copy is shallow, so the section lists are
            // shared with mData.
            if (mUnfilteredData == null) {
                mUnfilteredData = new TreeMap<>(mData);
            }
            // save the prefix
            lastConstraint = prefix;

            // if there is no prefix, we return the original data
            if ((prefix == null) || (prefix.length() == 0)) {
                // An empty prefix publishes the unfiltered map itself, so mData and
                // mUnfilteredData become the same object.
                results.values = mUnfilteredData;
                results.count = getUnfilteredCount();
            }
            // if there is a prefix, we need to filter
            else {
                // create a new object for the filtered results
                TreeMap<String, List<T>> cachedValues = new TreeMap<>();
                // save the number of elements found
                int valuesCount = 0;
                // iterate over all sections
                for (String key : mUnfilteredData.keySet()) {
                    // iterate over all elements in each section
                    for (T value : mUnfilteredData.get(key)) {
                        // Sections without any match are left out, so their headers disappear too.
                        if (value.matches(prefix)) {
                            if (!cachedValues.containsKey(key)) {
                                cachedValues.put(key, new ArrayList<T>());
                            }
                            // add the item to the results, if it matched the constraint
                            cachedValues.get(key).add(value);
                            // increase the counter
                            valuesCount += 1;
                        }
                    }
                }
                results.values = cachedValues;
                // Counts matched items only, not headers, unlike getCount.
                results.count = valuesCount;
            }
            return results;
        }

        /**
         * Only this method swaps mData. Filter runs performFiltering on a worker thread and
         * publishResults on the UI thread.
         */
        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // set the data possibly filtered
            mData = (TreeMap<String, List<T>>) results.values;
            if (results.count > 0) {
                // if there are results, notify the adapter to update the view
                notifyDataSetChanged();
            } else {
                // if there are no results, invalidate the data set
                notifyDataSetInvalidated();
            }
        }
    }
}
