// Stand-in for com.contrarywind.adapter.WheelAdapter (wheelview), written for this project from
// the app's callers only: the items a wheel shows.
package com.contrarywind.adapter;

public interface WheelAdapter {

    Object getItem(int index);

    int getItemsCount();

    int indexOf(Object o);
}
