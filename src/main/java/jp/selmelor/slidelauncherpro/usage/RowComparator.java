/*
 * Sorts Object[] rows whose index 2 holds a Boolean flag and whose index 3 holds a comparable
 * value, grouping by flag and then ordering by value.
 */
package jp.selmelor.slidelauncherpro.usage;

import java.util.Comparator;

@SuppressWarnings({"unchecked", "rawtypes"})
public final class RowComparator implements Comparator<Object[]> {
    private int sortOrder = 1;

    public RowComparator(){}
    public RowComparator(int sortOrder){
        this.sortOrder = sortOrder;
    }
    // Rows flagged in column 2 come first; rows with the same flag are ordered by column 3
    public final int compare(Object[] o1,Object[] o2){
        if(o1==null&&o2==null)return 0;
        if(o1==null)return  sortOrder*1;
        if(o2==null)return sortOrder*-1;

        if((Boolean)o1[2]&&(Boolean)o2[2])
            return ((Comparable)o1[3]).compareTo((Comparable)o2[3])*sortOrder;
        if(!(Boolean)o1[2]&&!(Boolean)o2[2])
            return ((Comparable)o1[3]).compareTo((Comparable)o2[3])*sortOrder;
        // Here the flags differ, and Boolean true is greater than false, so a true o1 gives -1 and
        // goes first; sortOrder -1 puts the false rows first.
        return ((Comparable)o2[2]).compareTo((Comparable)o1[2])*sortOrder;
    }
}
