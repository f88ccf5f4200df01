/*
 * Turns off the bottom navigation bar's shifting mode by using reflection to write false into the
 * menu view's private mShiftingMode field, then updates each item view to match. If the field is
 * missing or can't be written, the error is logged and the bar keeps its default behaviour.
 */
package com.milelia.musicplayer.streamplayer.screens.tabbar.helper;

import android.annotation.SuppressLint;
import android.support.annotation.NonNull;
import android.support.design.internal.BottomNavigationItemView;
import android.support.design.internal.BottomNavigationMenuView;
import android.support.design.widget.BottomNavigationView;
import android.util.Log;

import java.lang.reflect.Field;

public final class BottomNavigationHelper {

  /**
   * Expects child 0 to be the menu view and each of its children to be an item view, or a cast
   * throws. Field access is switched back off after the write. Both steps sit in one try, so a
   * reflection failure also skips the item loop.
   */
  @SuppressLint("RestrictedApi") public static void disableShiftMode(@NonNull BottomNavigationView view) {
    BottomNavigationMenuView menuView = (BottomNavigationMenuView) view.getChildAt(0);
    try {
      Field shiftingMode = menuView.getClass().getDeclaredField("mShiftingMode");
      shiftingMode.setAccessible(true);
      shiftingMode.setBoolean(menuView, false);
      shiftingMode.setAccessible(false);
      for (int i = 0; i < menuView.getChildCount(); i++) {
        BottomNavigationItemView item = (BottomNavigationItemView) menuView.getChildAt(i);

        item.setShiftingMode(false);

        // set once again checked value, so view will be updated
        item.setChecked(item.getItemData().isChecked());
      }
    } catch (NoSuchFieldException e) {
      Log.e("BottomNavHelper", "Unable to get shift mode field", e);
    } catch (IllegalAccessException e) {
      Log.e("BottomNavHelper", "Unable to change value of shift mode", e);
    }
  }
}
