/*
 * Feeds an ExpandableListView with chapters as groups and their items as children.
 * updateRecordData swaps in the chapters and rebuilds the set of finished resource ids from the
 * server records; changeStudyStatus adds one more id. Tapping an item row stores it as the
 * selection and hands the item to the listener. Positions are plain indices, so the selection and
 * the ids refer to the current chapter list.
 */
package com.galmetra.android.defaults.els.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.galmetra.android.defaults.R;
import com.galmetra.android.defaults.els.domain.AliChapterInfo;
import com.galmetra.android.defaults.els.domain.AliVideoInfo;
import com.galmetra.android.defaults.els.domain.AliplayRecordInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The chapters of a course and their items, with finished items marked and the selected one highlighted.
 */
public class ElsAliChapterListAdapter extends BaseExpandableListAdapter {

    /**
     * Told which item the user tapped, after the adapter has already stored it as selected.
     */
    public interface OnScoItemClickListener {
        void onScoItemClick(AliVideoInfo item);
    }

    private final Context context;
    private List<AliChapterInfo> chapters = new ArrayList<>();
    /**
     * Holds the resource ids of finished items; as a set, marking an item twice has no effect.
     */
    private final Set<String> finished = new HashSet<>();
    private OnScoItemClickListener listener;
    /**
     * -1 in both fields means nothing is selected, so no row is highlighted.
     */
    private int selectedChild = -1;
    private int selectedGroup = -1;

    public ElsAliChapterListAdapter(Context context) {
        this.context = context;
    }

    public void setOnScoItemClickListener(OnScoItemClickListener listener) {
        this.listener = listener;
    }

    public int getCurrentSelectChildPosition() {
        return selectedChild;
    }

    public int getCurrentSelectGroupPosition() {
        return selectedGroup;
    }

    /** The chapters, and the items their records mark finished. */
    public void updateRecordData(List<AliChapterInfo> chapters, List<AliplayRecordInfo> records) {
        // The given list is kept as it is, not copied.
        this.chapters = chapters;
        finished.clear();
        if (records != null) {
            for (AliplayRecordInfo record : records) {
                // Only records whose confirmFinish is 1 count. A null confirmFinish, or a null
                // records list, leaves every item unfinished.
                if (record.getConfirmFinish() != null && record.getConfirmFinish() == 1) {
                    finished.add(record.getResourceId());
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Takes child before group, the reverse of getChild. It does not refresh the list, so the new
     * highlight shows once the list is redrawn.
     */
    public void setSelected(int child, int group) {
        selectedChild = child;
        selectedGroup = group;
    }

    /**
     * Uses the same child-then-group order as setSelected; the new status shows once the list is
     * redrawn.
     */
    public void changeStudyStatus(int child, int group) {
        finished.add(getChild(group, child).getResourceId());
    }

    @Override
    public int getGroupCount() {
        return chapters.size();
    }

    @Override
    public int getChildrenCount(int group) {
        // Each chapter is expected to carry an item list, even an empty one.
        return chapters.get(group).getResourceDTOS().size();
    }

    @Override
    public AliChapterInfo getGroup(int group) {
        return chapters.get(group);
    }

    @Override
    public AliVideoInfo getChild(int group, int child) {
        return chapters.get(group).getResourceDTOS().get(child);
    }

    @Override
    public long getGroupId(int group) {
        // Ids are just positions, in line with hasStableIds returning false.
        return group;
    }

    @Override
    public long getChildId(int group, int child) {
        return child;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int group, boolean expanded, View view, ViewGroup parent) {
        // The group layout's root must be a TextView, since both a recycled and a freshly inflated
        // view are cast to it.
        TextView title = (TextView) (view != null ? view
                : LayoutInflater.from(context).inflate(R.layout.els_chapter_group_item, parent, false));
        title.setText(getGroup(group).getChapterName());
        return title;
    }

    @Override
    public View getChildView(int group, int child, boolean last, View view, ViewGroup parent) {
        View row = view != null ? view : LayoutInflater.from(context).inflate(R.layout.els_chapter_child_item, parent, false);
        AliVideoInfo item = getChild(group, child);
        TextView name = row.findViewById(R.id.tvElsChapterItemName);
        name.setText(item.getResourceName());
        // Both indices must match, so the same child index in another chapter stays grey.
        boolean selected = group == selectedGroup && child == selectedChild;
        name.setTextColor(ContextCompat.getColor(context, selected ? R.color.blue_remind : R.color.gray_3));
        ((TextView) row.findViewById(R.id.tvElsChapterItemStatus))
                .setText(finished.contains(item.getResourceId()) ? R.string.els_item_finished : R.string.els_item_unfinished);
        // The listener is set again on every bind, so a recycled row always reports the item it
        // shows now.
        row.setOnClickListener(v -> {
            setSelected(child, group);
            if (listener != null) {
                listener.onScoItemClick(item);
            }
        });
        return row;
    }

    @Override
    public boolean isChildSelectable(int group, int child) {
        return true;
    }
}
