/*
 * Pairs a DrawerMenu with a selection flag that starts false; the flag is read through isChoose
 * and changed only through setIsChoose.
 */
package com.lanrimex.yeah100.entity;

public class DrawerMenuModel {
    private DrawerMenu drawerMenu;
    private boolean isChoose;

    public DrawerMenu getDrawerMenu() {
        return drawerMenu;
    }

    public void setDrawerMenu(DrawerMenu drawerMenu) {
        this.drawerMenu = drawerMenu;
    }

    public boolean isChoose() {
        return isChoose;
    }

    public void setIsChoose(boolean choose) {
        isChoose = choose;
    }
}
