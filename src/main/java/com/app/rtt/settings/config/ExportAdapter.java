/*
 * Displays a list of export-tree rows as cards, each with an icon, a title and a tri-state
 * checkbox, and keeps the checkbox states in the full tree consistent when a row is toggled. A
 * toggle writes the new state into the tapped item, pushes it down to every descendant found in
 * allData, recomputes each ancestor from its children up to the top level, and then redraws all
 * rows. In details mode, tapping the card of a non-field row goes to the click listener instead of
 * toggling it, and an extra icon marks branch rows.
 */
package com.app.rtt.settings.config;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.app.realtimetracker.App_Application;
import com.app.realtimetracker.Commons;
import com.app.realtimetracker.R;
import com.google.android.material.checkbox.MaterialCheckBox;
import com.lib.logger.Logger;

import java.util.ArrayList;

/**
 Класс адаптера для представления данных класса ExportItem настроек конфигурации программы
 посредством RecyclerView. Отображает описания полей и ветвей и состояние их выбора */
public class ExportAdapter extends RecyclerView.Adapter<ExportAdapter.ExportViewHolder>{

    /**
     Слушатель нажатия на ветвь в режиме подробностей*/
    public interface OnItemClickListener {
        /**
         * Called only from a card tap while details mode is on and the tapped row's type is not
         * ITEM_TYPE; pos is the adapter position bound for that row.
         */
        void onClick(int pos, ExportItem item);
    }

    private final Context context;
    /**
     * The caller's list is kept by reference and refilled in place by setItems, so the caller sees
     * the same contents; a null list makes getItemCount report zero and onBindViewHolder do
     * nothing.
     */
    private final ArrayList<ExportItem> items;
    /**
     * The flat tree that the propagation methods walk: a row's children are the entries whose
     * parent equals its name, and every lookup is a linear scan.
     */
    private ArrayList<ExportItem> allData;
    private RttConfig rttConfig;
    private String locale;

    private OnItemClickListener onItemClickListener;

    /**
     * Changes both what a card tap does and whether the branch marker icon is shown; setDetails
     * rebinds every row so already-visible cards pick up the change.
     */
    private boolean details;

    /**
     ViewHolder*/
    public static class ExportViewHolder extends RecyclerView.ViewHolder {
        private final ImageView icon;
        private final TextView title;
        private final MaterialCheckBox check;
        private final CardView cv;
        private final ImageView more;

        public ExportViewHolder(View itemView) {
            super(itemView);

            this.icon = itemView.findViewById(R.id.icon);
            this.title = itemView.findViewById(R.id.title);
            this.check = itemView.findViewById(R.id.check_box);
            this.cv = itemView.findViewById(R.id.card_view);
            this.more = itemView.findViewById(R.id.icon_more);
        }
    }


    /**
     Конструктор адаптера
     @param context контекст
     @param items данные для вывода на экран
     @param allData все элементы списка на экспорт*/
    public ExportAdapter(Context context, ArrayList<ExportItem> items, ArrayList<ExportItem> allData) {
        this.context = context;
        this.items = items;
        rttConfig = App_Application.getInstance().getRttConfig();

        locale = Commons.getCurrentLocale(context);

        this.allData = allData;
    }


    @Override
    public ExportViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because RecyclerView adds the view to the parent itself.
        View view = inflater.inflate(R.layout.export_item, parent, false);
        return new ExportViewHolder(view);
    }


    /**
     Управление выбором состояния чекбоксов
     @param holder работа с ViewHolder
     @param position позиция элемента в списке данных*/
    @Override
    public void onBindViewHolder(final ExportViewHolder holder, final int position)
    {
        if (items != null) {
            final ExportItem item = items.get(position);

            if(item == null)
                return;

            // Only MENU_TYPE rows get the branch icon; every other type, including an unexpected
            // one, gets the field icon.
            if(item.getType().equals(ExportItem.MENU_TYPE)) {
                holder.icon.setImageResource(R.drawable.ic_menu_item);
            }
            else {
                holder.icon.setImageResource(R.drawable.ic_settings_menu);
            }

            holder.title.setText(item.getDescription());

            holder.check.setCheckedState(item.getCheckedState());

            // A listener is set on every bind, and the closure captures this row's item and
            // position, so the newest binding decides what a tap does.
            holder.cv.setOnClickListener((view) -> {
                // When no listener is set, a tap on a branch card in details mode does nothing at
                // all, not even a toggle.
                if(details && !item.getType().equals(ExportItem.ITEM_TYPE)) {
                    if(onItemClickListener != null) {
                        onItemClickListener.onClick(position, item);
                    }
                    return;
                }

                // Checked and indeterminate both turn unchecked, and only unchecked turns checked,
                // so tapping a partly selected branch clears it and all of its descendants.
                if (item.getCheckedState() != MaterialCheckBox.STATE_UNCHECKED) {
                    item.setCheckedState(MaterialCheckBox.STATE_UNCHECKED);
                }
                else {
                    item.setCheckedState(MaterialCheckBox.STATE_CHECKED);
                }

                holder.check.setCheckedState(item.getCheckedState());
                changeChildSelected(item);
                int r = changeParentSelected(item);
                Logger.v("ChangeParentState", "New state = "+r, false);
                // A full redraw is needed because descendants and ancestors that may be off screen
                // or in other rows changed along with this item.
                notifyDataSetChanged();
            });
            // The checkbox toggles the same way as the card but ignores details mode, so a branch
            // can still be selected directly while details are shown.
            holder.check.setOnClickListener((view) -> {
                if (item.getCheckedState() != MaterialCheckBox.STATE_UNCHECKED) {
                    item.setCheckedState(MaterialCheckBox.STATE_UNCHECKED);
                }
                else {
                    item.setCheckedState(MaterialCheckBox.STATE_CHECKED);
                }

                holder.check.setCheckedState(item.getCheckedState());
                changeChildSelected(item);
                int r = changeParentSelected(item);
                Logger.v("ChangeParentState", "New state = "+r, false);
                notifyDataSetChanged();
            });

            // The marker is shown only for MENU_TYPE rows in details mode, which are the rows
            // whose card tap goes to the listener.
            if(!details){
                holder.more.setVisibility(View.INVISIBLE);
            }
            else if(item.getType().equals(ExportItem.MENU_TYPE)){
                holder.more.setVisibility(View.VISIBLE);
            }
            else {
                holder.more.setVisibility(View.INVISIBLE);
            }


        }
    }


    /**
     Устанавливаются данные для вывода на экран
     @param items данные для вывода*/
    public void setItems(ArrayList<ExportItem> items) {
        // The existing list object is cleared and refilled rather than replaced, so a caller that
        // passed a copy of its own list should not expect that copy to change.
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }


    @Override
    public int getItemCount() {
        if (items != null) {
            return items.size();
        }
        else {
            return 0;
        }
    }


    @SuppressLint("NotifyDataSetChanged")
    public void setDetails(boolean details) {
        this.details = details;
        notifyDataSetChanged();
    }


    /**
     * Derives the state of item's parent from all of the parent's direct children, writes it into
     * the parent, and repeats for each ancestor whose own parent is not "root". It returns the
     * state derived at the topmost level it reached; for a top-level item it returns a state
     * derived from the item alone and changes nothing.
     */
    private int changeParentSelected(ExportItem item) {
        String parentName = item.getParent();

        boolean allChecked = false;
        boolean unchecked = false;
        boolean indeterminate = false;

        ExportItem parent = null;

        if(!parentName.equals("root")) {
            ExportItem exItem;

            for(int i=0; i < allData.size(); ++ i) {
                exItem = allData.get(i);

                // The parent must be a MENU_TYPE entry with the matching name; when several
                // entries match, the last one in allData wins.
                if(exItem.getName().equals(parentName) && exItem.getType().equals(ExportItem.MENU_TYPE)) {
                    parent = exItem;
                }

                // The tapped item counts among these siblings, so its new state is already part of
                // the result.
                if(exItem.getParent().equals(parentName)) {
                    if(exItem.getCheckedState() == MaterialCheckBox.STATE_UNCHECKED) {
                        unchecked = true;
                    }
                    else if(exItem.getCheckedState() == MaterialCheckBox.STATE_CHECKED) {
                        allChecked = true;
                    }
                    else if(exItem.getCheckedState() == MaterialCheckBox.STATE_INDETERMINATE) {
                        indeterminate = true;
                    }
                }
            }
        }
        else {
            if(item.getCheckedState() == MaterialCheckBox.STATE_UNCHECKED) {
                unchecked = true;
            }
            else {
                allChecked = true;
            }
        }

        int newState;

        // Because && binds tighter than ||, any indeterminate child gives indeterminate. For
        // example, children that are checked, checked and unchecked give indeterminate; all
        // checked gives checked; all unchecked, or no children found, gives unchecked.
        if (allChecked && unchecked || indeterminate) {
            newState = MaterialCheckBox.STATE_INDETERMINATE;
        }
        else if (allChecked && !unchecked && !indeterminate) {
            newState = MaterialCheckBox.STATE_CHECKED;
        }
        else {
            newState = MaterialCheckBox.STATE_UNCHECKED;
        }

        if(parent != null) {
            parent.setCheckedState(newState);
            // A parent whose own parent is "root" is still updated above; only the climb stops
            // there.
            if(!parent.getParent().equals("root")) {
                newState = changeParentSelected(parent);
            }
        }

        return newState;
    }


    /**
     * Walks depth first. A child branch copies the state and recurses into its own children; a
     * child field becomes unchecked only when the state is unchecked and checked otherwise, so an
     * indeterminate state would reach fields as checked.
     */
    private void changeChildSelected(ExportItem item) {
        ExportItem exItem;

        for(int i=0; i < allData.size(); ++ i) {
            exItem = allData.get(i);

            if(exItem.getParent().equals(item.getName())) {
                if(exItem.getType().equals(ExportItem.MENU_TYPE)) {
                    exItem.setCheckedState(item.getCheckedState());
                    changeChildSelected(exItem);
                }
                else if(item.getCheckedState() == MaterialCheckBox.STATE_UNCHECKED) {
                    exItem.setCheckedState(MaterialCheckBox.STATE_UNCHECKED);
                }
                else {
                    exItem.setCheckedState(MaterialCheckBox.STATE_CHECKED);
                }
            }
        }
    }

    /**
     * Does the same work in one pass, but it sets only the direct children of item without
     * recursing into grandchildren, and it matches the parent by name alone, whatever its type.
     * The climb toward "root" runs with changeFlag false, so ancestors are recomputed but their
     * children are left unchanged.
     */
    private void selectItems(ExportItem item, boolean changeFlag) {
        String parent = item.getParent();

        boolean allChecked = false;
        boolean unchecked = false;
        boolean indeterminate = false;

        ExportItem exItem;

        ExportItem newParent = null;

        for(int i=0; i < allData.size(); ++ i) {
            exItem = allData.get(i);

            if(exItem.getParent().equals(item.getName()) && changeFlag) {
                if(exItem.getType().equals(ExportItem.MENU_TYPE)) {
                    exItem.setCheckedState(item.getCheckedState());
                }
                else if(item.getCheckedState() == MaterialCheckBox.STATE_UNCHECKED) {
                    exItem.setCheckedState(MaterialCheckBox.STATE_UNCHECKED);
                }
                else {
                    exItem.setCheckedState(MaterialCheckBox.STATE_CHECKED);
                }
            }

            if(exItem.getName().equals(parent)) {
                newParent = exItem;
            }

            if(exItem.getParent().equals(parent)) {
                if(exItem.getCheckedState() == MaterialCheckBox.STATE_UNCHECKED) {
                    unchecked = true;
                }
                else if(exItem.getCheckedState() == MaterialCheckBox.STATE_CHECKED) {
                    allChecked = true;
                }
                else if(exItem.getCheckedState() == MaterialCheckBox.STATE_INDETERMINATE) {
                    indeterminate = true;
                }
            }
        }

        if(newParent != null) {
            if (allChecked && unchecked || indeterminate) {
                newParent.setCheckedState(MaterialCheckBox.STATE_INDETERMINATE);
            }
            else if (allChecked && !unchecked && !indeterminate) {
                newParent.setCheckedState(MaterialCheckBox.STATE_CHECKED);
            }
            else {
                newParent.setCheckedState(MaterialCheckBox.STATE_UNCHECKED);
            }

            if(!newParent.getParent().equals("root")) {
                selectItems(newParent, false);
            }
        }
    }


    public boolean isDetails(){
        return this.details;
    }

    public ArrayList<ExportItem> getAllData() {
        return allData;
    }

    /**
     * Only the reference is replaced and no redraw is requested; later toggles propagate through
     * the new list.
     */
    public void setAllData(ArrayList<ExportItem> allData) {
        this.allData = allData;
    }

    public void setOnItemClickListener(OnItemClickListener listener){
        this.onItemClickListener = listener;
    }
}
