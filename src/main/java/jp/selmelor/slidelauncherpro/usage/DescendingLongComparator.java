/*
 * Orders any mutually comparable values in reverse natural order, so 5 sorts before 3.
 */
package jp.selmelor.slidelauncherpro.usage;

import java.util.Comparator;

@SuppressWarnings({"unchecked", "rawtypes"})
public final class DescendingLongComparator implements Comparator {
    public final int compare(Object o1,Object o2){
        return ((Comparable)o1).compareTo((Comparable)o2)*-1;
    }
}
