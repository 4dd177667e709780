/*
 * Sorts ItemInfo items by their position field, ascending by default or descending when built with
 * -1.
 */
package jp.selmelor.slidelauncherpro.usage;

import java.util.Comparator;

import jp.selmelor.slidelauncherpro.data.ItemInfo;

@SuppressWarnings({"unchecked", "rawtypes"})
public final class AppPrimaryComparator implements Comparator {
    private int sortOrder = 1;

    public AppPrimaryComparator(){}
    public AppPrimaryComparator(int sortOrder){
        this.sortOrder = sortOrder;
    }
    // Orders by position. Nulls go last with sortOrder 1; -1 reverses both.
    public final int compare(Object o1,Object o2){
        ItemInfo left = (ItemInfo)o1;
        ItemInfo right = (ItemInfo)o2;
        if(left==null&&right==null)return 0;
        if(left==null)return sortOrder*1;
        if(right==null)return sortOrder*-1;
        // position must be non-null on both items; the result is multiplied by sortOrder, so with
        // -1 a result of 1 becomes -1.
        return left.position.compareTo(right.position)*sortOrder;
    }
}
