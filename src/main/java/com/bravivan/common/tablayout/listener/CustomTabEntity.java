/*
 * Supplies one tab's title plus drawable resource ids for its selected and unselected states.
 */
package com.bravivan.common.tablayout.listener;

import android.support.annotation.DrawableRes;

public interface CustomTabEntity {
   String getTabTitle();
   @DrawableRes int getTabSelectedIcon();
   @DrawableRes int getTabUnselectedIcon();
}
