/*
 * Callback contract whose implementers receive one untyped object through onRxBusResult.
 */
package com.bravivan.common.rxBus;

public interface RxBusResult {
    void onRxBusResult(Object s) ;
}
