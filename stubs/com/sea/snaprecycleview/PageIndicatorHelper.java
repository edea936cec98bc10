// Stand-in for com.sea.snaprecycleview.PageIndicatorHelper (snap-RecyclerView page indicator, not
// served by any registry): the app only declares a field of this type (TextEditPanel) and never uses it.
package com.sea.snaprecycleview;

public class PageIndicatorHelper {
}
