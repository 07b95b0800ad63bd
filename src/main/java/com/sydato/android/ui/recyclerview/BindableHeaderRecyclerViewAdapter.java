/*
 * Flattens a list of sections into one RecyclerView list: each non-empty section shows a header
 * row followed by its items, and empty sections take no rows. Mutators change the parallel
 * sectionHeaders and dataSet lists first and then call a notify method. The registered observer
 * reacts by rebuilding the header-position map and the no-divider set, which binding, view typing
 * and shouldDecorate then read. Items bind through the base adapter's item views, and headers
 * through a TextView inflated from the section header layout.
 */
package com.sydato.android.ui.recyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

/**
 * An adapter that keeps track of divider like section headers.
 */
public class BindableHeaderRecyclerViewAdapter<T extends View & Bindable<K>, K> extends BindableRecyclerViewAdapter<T, K> implements Decoratable {

    /**
     * View type values returned by getItemViewType and checked in onCreateViewHolder.
     */
    private static final int SECTION = 0;
    private static final int ITEM = 1;

    /**
     * Parallel to dataSet: index i of both lists describes section i, so every section insert or
     * remove touches both.
     */
    private List<SectionHeader> sectionHeaders = new ArrayList<>();
    /**
     * Maps the adapter position of each visible header to its section index. The LinkedHashMap
     * keeps insertion order, which generateLocations makes ascending, and getItemSection walks the
     * keys in that order.
     */
    private HashMap<Integer, Integer> sectionHeaderLocationMap = new LinkedHashMap<>();
    /**
     * Adapter positions that get no divider: every visible header and the last item of each
     * non-empty section.
     */
    private Set<Integer> nonDividerItems = new HashSet<>();
    private List<List<K>> dataSet = new ArrayList<>();

    /**
     * Rebuilds the position tables whenever a change, insertion or removal is reported, so they
     * reflect the data as it stands at the notify call.
     */
    private RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            generateLocations();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            super.onItemRangeInserted(positionStart, itemCount);
            generateLocations();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            super.onItemRangeRemoved(positionStart, itemCount);
            generateLocations();
        }

        /**
         * Empty section headers are removed from the view.
         */
        private void generateLocations() {
            nonDividerItems.clear();
            sectionHeaderLocationMap.clear();

            int currentPosition = 0;

            // Example: section sizes 2, 0 and 3 give headers at 0 and 3, items at 1-2 and 4-6,
            // section 1 at -1, and no-divider positions 0, 2, 3 and 6.
            for (int sectionPosition = 0; sectionPosition < sectionHeaders.size(); sectionPosition++) {

                // An empty section gets position -1 and no map entry, so it adds no rows and its
                // header is not shown.
                if (dataSet.get(sectionPosition).isEmpty()) {
                    sectionHeaders.get(sectionPosition).setPosition(-1);
                } else {
                    sectionHeaders.get(sectionPosition).setPosition(currentPosition);
                    sectionHeaderLocationMap.put(currentPosition, sectionPosition);

                    nonDividerItems.add(currentPosition);
                    nonDividerItems.add(currentPosition + dataSet.get(sectionPosition).size());

                    // Skip the header plus this section's items to reach where the next visible
                    // header goes.
                    currentPosition = currentPosition + dataSet.get(sectionPosition).size() + 1;
                }


            }
        }
    };
    private int sectionHeaderLayout;

    public BindableHeaderRecyclerViewAdapter(int itemLayout, int sectionHeaderLayout) {
        super(itemLayout);
        this.sectionHeaderLayout = sectionHeaderLayout;
        // Registering here means every notify call the adapter makes, including those from its own
        // mutators, triggers a rebuild of the tables.
        registerAdapterDataObserver(observer);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (isSectionHeader(position)) {
            onBindSectionViewHolder((SectionViewHolder) holder, position);
        } else {
            onBindItemViewHolder((BindableViewHolder) holder, position);
        }
        ((BindableViewHolder) holder).setTag(position);
    }


    /**
     * Bind data to the view.
     *
     * @param holder   The view holder.
     * @param position The posititon of the item.
     */
    protected void onBindItemViewHolder(BindableViewHolder<T, K> holder, int position) {
        // Example with sections of 2, 0 and 3 items: position 5 falls in section 2, whose header
        // is at 3, so its index in the section is 5 - 4 = 1.
        int sectionPosition = getItemSection(position);
        int indexInSection = getItemSectionIndex(sectionPosition, position);
        K item = dataSet.get(sectionPosition).get(indexInSection);
        holder.bindObject(item);
    }

    protected void onBindSectionViewHolder(SectionViewHolder holder, int position) {
        int sectionPosition = getSectionHeader(position);
        SectionHeader sectionHeader = sectionHeaders.get(sectionPosition);

        // The holder's static type is SectionViewHolder, so this resolves to its CharSequence
        // overload and sets the header text directly.
        holder.bindObject(sectionHeader.getText());
    }



    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder viewHolder;

        if (viewType == ITEM) {
            // Item rows reuse the base adapter's inflation of the item layout.
            viewHolder = super.onCreateViewHolder(parent, viewType);
        } else {
            // The root of the section header layout is cast to TextView, so it must be one.
            View view = LayoutInflater.from(parent.getContext()).inflate(sectionHeaderLayout, parent, false);
            viewHolder = new SectionViewHolder((TextView) view);
        }

        return viewHolder;
    }

    @Override
    public int getItemViewType(int position) {
        return isSectionHeader(position) ? SECTION : ITEM;
    }

    @Override
    public void setItems(List<K> objects) {
        // Calls without a section index act on section 0.
        setItems(0, objects);
    }

    /**
     * Set the items in a given section.
     *
     * @param sectionPosition The section position to set items for.
     * @param objects         The object to be shown for the section.
     */
    public void setItems(int sectionPosition, List<K> objects) {
        // Existing sections are emptied and reported removed before the new list takes their
        // place at the same index.
        if (sectionPosition < dataSet.size()) {
            // firstIndex is where the section's header sits; the size is read before the list is
            // cleared.
            int firstIndex = getFirstIndexOfSection(sectionPosition);
            int sizeOfSet = dataSet.get(sectionPosition).size();

            dataSet.get(sectionPosition).clear();
            notifyItemRangeRemoved(firstIndex, sizeOfSet);
        }

        int firstIndex = getFirstIndexOfSection(sectionPosition);

        if (sectionPosition < dataSet.size()) {
            // The caller's list object itself is stored, so changes made to it outside the adapter
            // are never reported.
            dataSet.set(sectionPosition, objects);
        } else {
            dataSet.add(sectionPosition, objects);
        }
        notifyItemRangeInserted(firstIndex, objects.size());
    }

    @Override
    public void addItem(K object) {
        addItem(0, object);
    }

    public void addItem(int sectionPosition, K object) {
        // Throws IndexOutOfBoundsException if the section was not first created with
        // addSectionHeader or setItems.
        dataSet.get(sectionPosition).add(object);

        // A first item also makes the header visible, so two rows are reported at the section's
        // start: the header and the item.
        if (dataSet.get(sectionPosition).size() == 1) {
            notifyItemRangeInserted(getFirstIndexOfSection(sectionPosition), 2);
        } else {
            int firstIndex = getFirstIndexOfSection(sectionPosition);
            // With the header at firstIndex and size items after it, the new last item sits at
            // firstIndex + size; for example, a header at 3 and a fourth item give 7.
            notifyItemInserted(firstIndex + dataSet.get(sectionPosition).size());
        }
    }

    @Override
    public void addItems(List<K> objects) {
        addItems(0, objects);
    }

    /**
     * Add a list of objects in a given section.
     *
     * @param sectionPosition The section position to add items to.
     * @param objects The objects to be added to the section.
     */
    public void addItems(int sectionPosition, List<K> objects) {
        int firstIndex = getFirstIndexOfSection(sectionPosition);
        // This reads the section's size before addAll, so it must run first.
        firstIndex += dataSet.get(sectionPosition).size();

        if (dataSet.get(sectionPosition).size() == 0) {
            firstIndex += 1;
        }

        dataSet.get(sectionPosition).addAll(objects);
        notifyItemRangeInserted(firstIndex, objects.size());
    }

    /**
     * Adds a section header to the end of the list.
     * @param header The text to populate the section header.
     */
    public void addSectionHeader(CharSequence header) {
        SectionHeader sectionHeader = new SectionHeader();
        // This provisional position is overwritten by the observer, which sets -1 while the
        // section is empty.
        sectionHeader.setPosition(getItemCount());
        sectionHeader.setText(header);

        sectionHeaders.add(sectionHeader);
        dataSet.add(new ArrayList<K>());

        // A zero-count insertion adds no rows but still reaches the observer, which rebuilds the
        // tables; the new section stays hidden until it gets items.
        notifyItemRangeInserted(getDataSetCount() + getSectionHeaderCount(), 0);
    }

    /**
     * Adds a section header to the adapter, this is also used to create new sections.
     * @param sectionPosition The section to add the header to.
     * @param header The text to be added to the section header.
     */
    public void addSectionHeader(int sectionPosition, CharSequence header) {
        SectionHeader sectionHeader = new SectionHeader();
        sectionHeader.setPosition(getFirstIndexOfSection(sectionPosition));
        sectionHeader.setText(header);

        sectionHeaders.add(sectionPosition, sectionHeader);
        // Inserting here shifts every later section up one index in both lists.
        dataSet.add(sectionPosition, new ArrayList<>());

        notifyItemRangeInserted(getFirstIndexOfSection(sectionPosition), 0);
    }

    public void removeSection(int sectionPosition) {
        // Read before removal; an empty section reports -1 here. The removed range counts its
        // header and its items.
        int headerPosition = getHeaderPosition(sectionPosition);
        int sectionSize = dataSet.get(sectionPosition).size();

        sectionHeaders.remove(sectionPosition);
        dataSet.remove(sectionPosition);

        notifyItemRangeRemoved(headerPosition, sectionSize + 1);
    }

    public boolean containsSectionHeader(CharSequence text) {
        for (SectionHeader header : sectionHeaders) {
            // Uses the stored header's equals, and also matches headers of empty, hidden sections.
            if (header.getText().equals(text)) {
                return true;
            }
        }

        return false;
    }

    @Override
    public int getItemCount() {
        // Headers of empty sections are excluded, matching the rows generateLocations lays out.
        return getDataSetCount() + getSectionHeaderCount();
    }

    public int getSectionHeaderCount() {
        int count = 0;

        if (sectionHeaders != null) {
            for (int sectionPosition = 0; sectionPosition < sectionHeaders.size(); sectionPosition++) {
                if (dataSet.get(sectionPosition).size() > 0) {
                    count++;
                }
            }
        }

        return count;
    }

    public int getHeaderPosition(int sectionPosition) {
        // Returns -1 for a section that was empty at the last rebuild.
        return sectionHeaders.get(sectionPosition).getPosition();
    }

    /**
     * Get the section of this item.
     * @param itemPosition The position of the item.
     * @return The index of the section this item is in.
     */
    private int getItemSection(int itemPosition) {
        int itemSectionPosition = 0;
        int checkDiff = 0;

        // The walk moves to the next visible header while the position lies past the current
        // section's last item, which is the header position plus the section's size. With headers
        // at 0 and 3 and 2 items in section 0, position 5 is past 0 + 2, so the walk moves to the
        // header at 3, which is section 2.
        Iterator<Integer> iterator = sectionHeaderLocationMap.keySet().iterator();

        if (iterator.hasNext()) {
            checkDiff = iterator.next();
            itemSectionPosition = sectionHeaderLocationMap.get(checkDiff);
        }

        while (iterator.hasNext() && itemPosition > (checkDiff + dataSet.get(itemSectionPosition).size()) && itemSectionPosition < dataSet.size()) {
            checkDiff = iterator.next();

            if (itemPosition > checkDiff && itemSectionPosition < dataSet.size() - 1) {
                itemSectionPosition = sectionHeaderLocationMap.get(checkDiff);
            }
        }

        return itemSectionPosition;
    }

    /**
     * Get the index of the item in its section.
     * @param sectionIndex The section index.
     * @param itemPosition The item's position in the adapter.
     * @return The position of the item relative to the section.
     */
    private int getItemSectionIndex(int sectionIndex, int itemPosition) {
        // Subtracting the header position plus one turns an adapter position into a zero-based
        // index within the section.
        return itemPosition - (sectionHeaders.get(sectionIndex).getPosition() + 1);
    }

    /**
     * @return Gets the current size of the data set not including section headers.
     */
    private int getDataSetCount() {
        int totalCount = 0;
        if (dataSet != null) {
            for (List<K> section : dataSet) {
                totalCount += section.size();
            }
        }
        return totalCount;
    }

    private int getFirstIndexOfSection(int sectionIndex) {
        // Sums the sizes of earlier sections plus one header row for each non-empty one, giving
        // where this section's header would sit; sizes 2, 0 and 3 give 3 for section 2. An index
        // not below dataSet.size() yields 0.
        int count = -1;



        if (dataSet != null && dataSet.size() > sectionIndex) {

            for (int index = 0; index < sectionIndex; index++) {
                count += dataSet.get(index).size();
                count += dataSet.get(index).size() > 0 ? 1 : 0;
            }
        }

        return count + 1;
    }

    private boolean isSectionHeader(int position) {
        // Only positions recorded by the last rebuild count as headers.
        return sectionHeaderLocationMap.keySet().contains(position);
    }

    private int getSectionHeader(int position) {
        // Returns -1 when the position holds no visible header.
        return sectionHeaderLocationMap.keySet().contains(position) ? sectionHeaderLocationMap.get(position) : -1;
    }

    private boolean isLastPositionOfSection(int position) {
        int sectionPosition = getItemSection(position);
        return getItemSectionIndex(sectionPosition, position) == dataSet.get(sectionPosition).size() - 1;
    }

    @Override
    public boolean shouldDecorate(int itemPosition) {
        // Returns false for headers and for each section's last item, so no divider is drawn under
        // a header or below the end of a section.
        return !nonDividerItems.contains(itemPosition);
    }

    @Override
    public void clear() {
        // clearWithoutNotifying leaves the position map and the no-divider set untouched;
        // notifyDataSetChanged reaches onChanged, which rebuilds them as empty.
        clearWithoutNotifying();
        notifyDataSetChanged();
    }

    protected void clearWithoutNotifying() {
        dataSet.clear();
        sectionHeaders.clear();
    }

    private class SectionViewHolder extends BindableViewHolder {

        /**
         * The same view the base holder stores as itemView, kept here with its TextView type.
         */
        private TextView text;

        public SectionViewHolder(TextView itemView) {
            super(itemView);
            this.text = itemView;
        }

        /**
         * An overload, not an override of the raw bindObject; it only runs when the static type is
         * SectionViewHolder.
         */
        public void bindObject(CharSequence sequence) {
            text.setText(sequence);
        }
    }

    private class SectionHeader {
        /**
         * Holds -1 while the section is empty; otherwise the header's adapter position.
         */
        private int position;
        private CharSequence text;

        public CharSequence getText() {
            return text;
        }

        public void setText(CharSequence text) {
            this.text = text;
        }

        public int getPosition() {
            return position;
        }

        public void setPosition(int position) {
            this.position = position;
        }
    }

    /**
     * Iterates over the adapter positions that take a divider.
     */
    public class DividerIterator implements Iterator<Integer> {

        private int index = 0;

        @Override
        public boolean hasNext() {
            // Returns true when any position after the current index is outside nonDividerItems.
            if (index < getItemCount()) {
                for (int itemIndex = index + 1; itemIndex < getItemCount(); itemIndex++) {
                    if (!nonDividerItems.contains(itemIndex)) {
                        return true;
                    }
                }
            }
            return false;
        }

        @Override
        public Integer next() {
            index++;

            // Skips headers and section-final items, but never advances past the final adapter
            // position.
            while ((nonDividerItems.contains(index) || isLastPositionOfSection(index)) && index < getItemCount() - 1) {
                index++;
            }

            return index;
        }

        @Override
        public void remove() {

        }
    }
}
