package jp.selmelor.slidelauncherpro.usage;

import java.util.Comparator;

import jp.selmelor.slidelauncherpro.data.ItemInfo;

@SuppressWarnings({"unchecked", "rawtypes"})
public final class AppSecondaryComparator implements Comparator {
    private int sortOrder = 1;

    public AppSecondaryComparator(){}
    public AppSecondaryComparator(int sortOrder){
        this.sortOrder = sortOrder;
    }
    // Orders by timestamp. Nulls go last with sortOrder 1; -1 reverses both.
    public final int compare(Object o1,Object o2){
        ItemInfo obj1 = (ItemInfo)o1;
        ItemInfo obj2 = (ItemInfo)o2;
        if(obj1==null&&obj2==null)return 0;
        if(obj1==null)return sortOrder*1;
        if(obj2==null)return sortOrder*-1;
        return obj1.timestamp.compareTo(obj2.timestamp)*sortOrder;
    }
}
