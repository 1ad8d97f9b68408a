/*
 * Plain mutable model of one popup-menu entry: a label, an optional icon given as a resource id
 * and/or a URL, toggle flags, and a type code that MenuAdapter uses to choose between an item row
 * and a section header. The constructors set different subsets of fields and the rest keep Java
 * defaults, so icon is 0 and iconUrl, id and contentStr are null unless given.
 */
package com.dalrolio.ecg.chatui.view.floatmenu;

public class MenuItem {
    private String id;
    private String iconUrl;
    private int icon;
    private String contentStr;
    /**
     * Defaults to a channel item row, so constructors without a type argument produce a row rather
     * than a header.
     */
    private int menuItemType = MENU_ITEM_TYPE_ITEM_CHANNEL;
    private boolean isToggleShow = false;
    private int supportType;
    /**
     * Initial checked state that MenuAdapter applies to the row's toggle on every bind.
     */
    private boolean isToggleSelected = false;

    /**
     * Types 1 and 2 are item rows, 3 and 4 section headers. These fields are static but not final,
     * so assigning to one changes the code for every MenuItem and for MenuAdapter's comparisons.
     */
    public static int MENU_ITEM_TYPE_ITEM_CHANNEL = 1;
    public static int MENU_ITEM_TYPE_ITEM_GAME_TYPE = 2;

    public static int MENU_ITEM_TYPE_TITLE_CHANNEL = 3;
    public static int MENU_ITEM_TYPE_TITLE_GAME_TYPE = 4;

    public MenuItem() {
    }

    public MenuItem(int icon, String contentStr, int menuItemType) {
        this.icon = icon;
        this.contentStr = contentStr;
        this.menuItemType = menuItemType;
    }

    public MenuItem(int icon, String contentStr, boolean isToggleShow, int menuItemType) {
        this.icon = icon;
        this.contentStr = contentStr;
        this.isToggleShow = isToggleShow;
        this.menuItemType = menuItemType;
    }

    public MenuItem(int icon, String contentStr, boolean isToggleShow, int supportType, int menuItemType) {
        this.icon = icon;
        this.contentStr = contentStr;
        this.isToggleShow = isToggleShow;
        this.supportType = supportType;
        this.menuItemType = menuItemType;
    }

    public MenuItem(int icon, String contentStr, boolean isToggleShow, int supportType, boolean isToggleSelected, int menuItemType) {
        this.icon = icon;
        this.contentStr = contentStr;
        this.isToggleShow = isToggleShow;
        this.supportType = supportType;
        this.isToggleSelected = isToggleSelected;
        this.menuItemType = menuItemType;
    }

    /**
     * The only constructor that sets both a URL and a resource id; MenuAdapter uses the URL
     * whenever it is non-empty.
     */
    public MenuItem(String iconUrl, int icon, String contentStr, boolean isToggleShow, int supportType, boolean isToggleSelected, int menuItemType) {
        this.iconUrl = iconUrl;
        this.icon = icon;
        this.contentStr = contentStr;
        this.isToggleShow = isToggleShow;
        this.supportType = supportType;
        this.isToggleSelected = isToggleSelected;
        this.menuItemType = menuItemType;
    }

    /**
     * Leaves icon at 0, so with an empty URL the adapter passes resource 0 to the icon view.
     */
    public MenuItem(String iconUrl, String contentStr, boolean isToggleShow, int supportType, boolean isToggleSelected, int menuItemType) {
        this.iconUrl = iconUrl;
        this.contentStr = contentStr;
        this.isToggleShow = isToggleShow;
        this.supportType = supportType;
        this.isToggleSelected = isToggleSelected;
        this.menuItemType = menuItemType;
    }

    /**
     * The only constructor that sets id.
     */
    public MenuItem(String id, int icon, String contentStr, int menuItemType) {
        this.id = id;
        this.icon = icon;
        this.contentStr = contentStr;
        this.menuItemType = menuItemType;
    }
    /**
     * Keeps the default channel item type, so this entry renders as a row.
     */
    public MenuItem(String contentStr) {
        this.contentStr = contentStr;
    }


    public MenuItem(String contentStr, int menuItemType) {
        this.contentStr = contentStr;
        this.menuItemType = menuItemType;
    }
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public boolean isToggleShow() {
        return isToggleShow;
    }

    public void setToggleShow(boolean toggleShow) {
        isToggleShow = toggleShow;
    }

    public int getSupportType() {
        return supportType;
    }

    public void setSupportType(int supportType) {
        this.supportType = supportType;
    }

    public boolean isToggleSelected() {
        return isToggleSelected;
    }

    /**
     * Changing this does not update a visible toggle until its row is rebound.
     */
    public void setToggleSelected(boolean toggleSelected) {
        isToggleSelected = toggleSelected;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public int getMenuItemType() {
        return menuItemType;
    }

    public void setMenuItemType(int menuItemType) {
        this.menuItemType = menuItemType;
    }

    public String getContentStr() {
        return contentStr;
    }

    public void setContentStr(String contentStr) {
        this.contentStr = contentStr;
    }
}
