/*
 * Keeps a tiered price table as a map from threshold count to unit price, sorted by count. The
 * table is built from Price objects or from text, and every query walks the keys in ascending
 * order.
 */
package com.bravivan.yicloudstore.cart.model;

import android.text.TextUtils;

import com.bravivan.yicloudstore.goods.model.Price;

import java.util.List;
import java.util.TreeMap;

/**
 * 阶梯价格
 */

public class StepPrice {
    private TreeMap<Integer, Double> numberPriceMap;

    public StepPrice(List<Price> priceList) {
        numberPriceMap = new TreeMap<Integer, Double>();
        if (priceList != null && !priceList.isEmpty()) {
            for (Price price : priceList) {
                numberPriceMap.put(price.getMin(), price.getPrice());
            }
        }
    }

    /**
     * Parses text like "10-5.5,20-5.0" into {10=5.5, 20=5.0}. A piece that lacks a dash or a
     * number is skipped after its stack trace is printed, and a repeated count keeps the last
     * price.
     */
    public StepPrice(String stepPriceString) {
        numberPriceMap = new TreeMap<Integer, Double>();
        if (!TextUtils.isEmpty(stepPriceString)) {
            String[] stepPriceArray = stepPriceString.split(",");
            for (String stepPrice : stepPriceArray) {
                String[] mapArray = stepPrice.split("-");
                try {
                    numberPriceMap.put(Integer.parseInt(mapArray[0]), Double.parseDouble(mapArray[1]));
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public int getMinBuyCount() {
        return numberPriceMap.isEmpty() ? 0 : numberPriceMap.firstKey();
    }

    /**
     * 价格区间最小值
     */
    public double getMinPrice(){
        // Reads the price at the largest count, and getMaxPrice reads the price at the smallest
        // count; these are the lowest and highest prices only when prices fall as counts rise.
        return numberPriceMap.isEmpty() ? 0: numberPriceMap.get(numberPriceMap.lastKey());
    }

    /**
     * 价格区间最大值
     */
    public double getMaxPrice(){
        return numberPriceMap.isEmpty() ? 0: numberPriceMap.get(numberPriceMap.firstKey());
    }

    /**
     * Keeps the price of the last threshold not above buyCount. With {10=5.5, 20=5.0}, 15 gives
     * 5.5, 25 gives 5.0, and 5 gives 0.0 because no tier is reached.
     */
    public double getStepPrice(int buyCount) {
        double price = 0.00;
        if (!numberPriceMap.isEmpty()) {
            for (int count : numberPriceMap.keySet()) {
                if (count <= buyCount) {
                    price = numberPriceMap.get(count);
                }else {
                    break;
                }
            }
        }
        return price;
    }

}
