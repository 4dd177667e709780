/*
 * Sorts Object[] rows by the comparable value at index 3, with nulls last by default and the whole
 * order reversed with -1.
 */
package jp.selmelor.slidelauncherpro.usage;

import java.util.Comparator;

@SuppressWarnings({"unchecked", "rawtypes"})
public final class RowValueComparator implements Comparator<Object[]> {
    private int sortOrder = 1;

    public RowValueComparator(){}
    public RowValueComparator(int sortOrder){
        this.sortOrder = sortOrder;
    }
    public final int compare(Object[] o1,Object[] o2){
        if(o1==null&&o2==null)return 0;
        if(o1==null)return sortOrder*1;
        if(o2==null)return sortOrder*-1;
        // Index 3 must be non-null in both rows.
        return ((Comparable)o1[3]).compareTo((Comparable)o2[3])*sortOrder;
    }
}
