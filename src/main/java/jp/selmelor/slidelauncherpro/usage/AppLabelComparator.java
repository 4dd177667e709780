/*
 * Sorts ItemInfo items alphabetically by their toString() text, ignoring case, with an optional
 * reversed order.
 */
package jp.selmelor.slidelauncherpro.usage;

import java.util.Comparator;
import java.util.Locale;

import jp.selmelor.slidelauncherpro.data.ItemInfo;

@SuppressWarnings({"unchecked", "rawtypes"})
public final class AppLabelComparator implements Comparator {
    private int sortOrder = 1;

    public AppLabelComparator(){}
    public AppLabelComparator(int sortOrder){
        this.sortOrder = sortOrder;
    }
    // Both labels are lowercased with the default locale before comparing; nulls sort last when
    // sortOrder is 1 and first when it is -1.
    public final int compare(Object o1,Object o2){
        ItemInfo left = (ItemInfo)o1;
        ItemInfo right = (ItemInfo)o2;
        if(left==null&&right==null)return 0;
        if(left==null)return sortOrder*1;
        if(right==null)return sortOrder*-1;
        return left.toString().toLowerCase(Locale.getDefault()).compareTo(right.toString().toLowerCase(Locale.getDefault()))*sortOrder;
    }
}
