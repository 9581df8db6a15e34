/*
 * Pairs an integer num with a double numprice, written and read through plain accessors with no
 * checks; both stay zero until set.
 */
package com.bravivan.yicloudstore.cart.model;

public class DiscountData {

    /**
     * num : 1
     * numprice : 200.0
     */

    private int num;
    private double numprice;

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public double getNumprice() {
        return numprice;
    }

    public void setNumprice(double numprice) {
        this.numprice = numprice;
    }
}
