package com.bravivan.yicloudstore.distributor.income.entity;

import com.bravivan.yicloudstore.distributor.shopkeeper.entity.ShopKeeper;

/**
 * A sub-store in the income list (rows of /report/findIncomeByStroe): the same record as
 * ShopKeeper, of which the list reads head, name, addTime and totalProfit.
 */
public class IncomeByStore extends ShopKeeper {
}
