package org.bukkit.inventory;

/**
 * Stand-in for Bukkit's PlayerInventory: two hands, empty (null) until set, and 36 other slots.
 * getContents gives the slots themselves, which the stand-in server fills.
 */
public class PlayerInventory {

    private final ItemStack[] contents = new ItemStack[36];
    private ItemStack mainHand;
    private ItemStack offHand;

    public ItemStack getItemInMainHand() {
        return mainHand;
    }

    public void setItemInMainHand(ItemStack item) {
        this.mainHand = item;
    }

    public ItemStack getItemInOffHand() {
        return offHand;
    }

    public ItemStack[] getContents() {
        return contents;
    }
}
