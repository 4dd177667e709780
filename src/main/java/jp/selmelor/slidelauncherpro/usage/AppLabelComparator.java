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
    public final int compare(Object o1,Object o2){
        ItemInfo obj1 = (ItemInfo)o1;
        ItemInfo obj2 = (ItemInfo)o2;
        if(obj1==null&&obj2==null)return 0;
        if(obj1==null)return sortOrder*1;
        if(obj2==null)return sortOrder*-1;
        // Case-insensitive by lowercasing in the default locale, then plain string order.
        return obj1.toString().toLowerCase(Locale.getDefault()).compareTo(obj2.toString().toLowerCase(Locale.getDefault()))*sortOrder;
    }
}
