package com.bravivan.yicloudstore.view.badgeview;

/**
 * A number badge drawn on the top-right corner of a target view.
 */
public interface Badge {

    /**
     * @param number 0 hides the badge; above 99 shows "99+"
     */
    Badge setBadgeNumber(int number);

    Badge setBadgePadding(float padding, boolean isDpValue);

    Badge setBadgeTextSize(float size, boolean isSpValue);

    /**
     * Distance of the badge from the target's right (x) and top (y) edges.
     */
    Badge setGravityOffset(float offsetX, float offsetY, boolean isDpValue);

    Badge setShowShadow(boolean showShadow);
}
