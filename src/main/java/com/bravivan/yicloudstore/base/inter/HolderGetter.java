/*
 * Lets an object hand out its holder of type T through getHolder.
 */
package com.bravivan.yicloudstore.base.inter;

public interface HolderGetter<T> {
    T getHolder();
}
