/*
 * Binds a list of MenuItem entries into the RecyclerView shown by a PopupMenu. Each row layout
 * holds both a header part and an item part, and onBindViewHolder shows one and hides the other
 * according to the item's type. Item rows get an optional icon (a remote URL through Glide,
 * otherwise a resource id), a label and a toggle; header rows get only a title. The click and
 * toggle callbacks are attached only while a row is being bound, so callers set the listeners
 * before rows are bound; setData and setShowIcon rebind every row.
 */
package com.dalrolio.ecg.chatui.view.floatmenu;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.lanvetor.chatui.sdk.R;

import java.util.List;

public class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.MenuViewHolderHolder> {
    private Context mContext;
    /**
     * Popup that owns this adapter; a row click dismisses it before the click listener runs.
     */
    private PopupMenu mTopRightMenu;
    private List<MenuItem> menuItemList;
    /**
     * Read at bind time; when false the icon view is hidden on every item row.
     */
    private boolean showIcon;
    private PopupMenu.OnMenuItemClickListener onMenuItemClickListener;
    private PopupMenu.OnMenuItemToggleStateChangedListener onItemToggleStateChangedListener;

    public MenuAdapter(Context context, PopupMenu menu, List<MenuItem> menuItemList, boolean showIcon) {
        this.mContext = context;
        this.mTopRightMenu = menu;
        this.menuItemList = menuItemList;
        this.showIcon = showIcon;
    }

    /**
     * Replaces the backing list and rebinds all rows; a null list is accepted and shows zero rows
     * through getItemCount.
     */
    public void setData(List<MenuItem> menuItemList) {
        this.menuItemList = menuItemList;
        notifyDataSetChanged();
    }

    public void setShowIcon(boolean showIcon) {
        this.showIcon = showIcon;
        notifyDataSetChanged();
    }



    @Override
    public MenuViewHolderHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because the RecyclerView adds the row view itself.
        View view = LayoutInflater.from(mContext).inflate(R.layout.ecg_chatui_popup_menu_list_item, parent, false);
        MenuViewHolderHolder holder = new MenuViewHolderHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull MenuViewHolderHolder holder, int position) {
        MenuItem item = menuItemList.get(position);
        // Only these two types render as item rows; type 3, 4 or any other value falls through to
        // the header branch.
        if (item.getMenuItemType() == MenuItem.MENU_ITEM_TYPE_ITEM_GAME_TYPE || item.getMenuItemType() == MenuItem.MENU_ITEM_TYPE_ITEM_CHANNEL) {
            holder.titleContainer.setVisibility(View.GONE);
            holder.itemContainer.setVisibility(View.VISIBLE);
            if (showIcon) {
                holder.icon.setVisibility(View.VISIBLE);
                // A non-empty URL wins over the resource id, and its image appears only after
                // Glide finishes loading.
                if (!TextUtils.isEmpty(item.getIconUrl())) {
                    setIcon(holder.icon, item.getIconUrl(), item.getIcon());
                } else {
                    int resId = item.getIcon();
                    // A negative id is clamped, so -1 becomes 0 and no negative value reaches
                    // setImageResource.
                    holder.icon.setImageResource(Math.max(resId, 0));
                }
            } else {
                holder.icon.setVisibility(View.GONE);
            }

            holder.text.setText(item.getContentStr());

            holder.button.setOnCheckedChangeListener(null);
            holder.button.setChecked(item.isToggleSelected());
            // Toggle state is applied before the listener is attached, so setting it here never
            // reaches the current row's listener; a listener left from an earlier binding of this
            // recycled holder is cleared first.
            holder.button.invalidate();

            // Captured once per bind; both callbacks below report this value, and every row is
            // bound again after setData or setShowIcon.
            final int pos = holder.getAdapterPosition();
            // With no toggle listener set at bind time the button is left without one, since the
            // earlier listener was cleared above.
            if (onItemToggleStateChangedListener != null) {
                holder.button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (onItemToggleStateChangedListener!=null){
                            onItemToggleStateChangedListener.onMenuItemToggleChanged(pos, isChecked,buttonView,item);
                        }
                    }
                });
            }
            // Attached only when a click listener exists at bind time; a listener set later
            // reaches a row only after that row is rebound.
            if (null != onMenuItemClickListener) {
                holder.container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onMenuItemClickListener != null) {
                            mTopRightMenu.dismiss();
                            onMenuItemClickListener.onMenuItemClick(pos);
                        }
                    }
                });
            }
        }else{
            holder.titleContainer.setVisibility(View.VISIBLE);
            holder.itemContainer.setVisibility(View.GONE);

            // Only a channel title at the very first position hides its top divider, and INVISIBLE
            // keeps the divider's space so the header height stays the same.
            if (position == 0 && item.getMenuItemType() == MenuItem.MENU_ITEM_TYPE_TITLE_CHANNEL){
                holder.titleTopDivider.setVisibility(View.INVISIBLE);
            }
            holder.title.setText(item.getContentStr());
        }

    }

    /**
     * Static Glide loader: with a null view or an empty URL it does nothing; otherwise it sets the
     * drawable once the load succeeds, and nothing is set if it never does.
     */
    public static void setIcon(ImageView iconView, String iconUrl, int resId) {
        if (iconView != null && !TextUtils.isEmpty(iconUrl)) {
            Glide.with(iconView.getContext()).load(iconUrl).into(new SimpleTarget<Drawable>() {
                @Override
                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                    iconView.setImageDrawable(resource);
                }
            });
        }
    }

    private StateListDrawable addStateDrawable(Context context, int idNormal, int idPress) {
        StateListDrawable sd = new StateListDrawable();
        Drawable normal = idNormal == -1 ? null : context.getResources().getDrawable(idNormal);
        Drawable press = idPress == -1 ? null : context.getResources().getDrawable(idPress);

        sd.addState(new int[]{android.R.attr.state_pressed}, press);
        sd.addState(new int[]{}, normal);
        return sd;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        if (menuItemList == null)
            return 0;
        return menuItemList.size();
    }


    public void setOnMenuItemClickListener(PopupMenu.OnMenuItemClickListener onMenuItemClickListener) {
        this.onMenuItemClickListener = onMenuItemClickListener;
    }

    public void setOnMenuItemToggleStateChanageListener(PopupMenu.OnMenuItemToggleStateChangedListener listener) {
        this.onItemToggleStateChangedListener = listener;
    }


    /**
     * Caches the child views of one row; the root view itself is the click target.
     */
    class MenuViewHolderHolder extends RecyclerView.ViewHolder {
        ViewGroup container;
        ImageView icon;
        TextView text;
        ToggleButton button;
        RelativeLayout itemContainer;
        LinearLayout titleContainer;
        View titleTopDivider;
        View titleBottomDivider;
        TextView title;
        MenuViewHolderHolder(@NonNull View itemView) {
            super(itemView);
            // The row layout's root must be a ViewGroup for this cast to succeed.
            container = (ViewGroup) itemView;
            icon = itemView.findViewById(R.id.popup_menu_avatar);
            text = itemView.findViewById(R.id.popup_menu_content);
            button = itemView.findViewById(R.id.popup_menu_toggle);
            itemContainer = itemView.findViewById(R.id.ecg_chatui_popup_menu_item_container);
            titleContainer = itemView.findViewById(R.id.ecg_chatui_popup_menu_title_ll);
            titleTopDivider = itemView.findViewById(R.id.ecg_chatui_popup_menu_title_top_divider);
            titleBottomDivider = itemView.findViewById(R.id.ecg_chatui_popup_menu_title_bottom_divider);
            title = itemView.findViewById(R.id.ecg_chatui_popup_menu_title);
        }
    }


}
