/*
 * Orders AppItem objects by label, ignoring case. The loader uses it to sort the list before
 * posting it.
 */
package com.lanravex.android.arc.locker.transfer;

import java.util.Comparator;

class LabelComparator implements Comparator{
    final AppListLoader owner;
    
    LabelComparator(AppListLoader owner) {
        this.owner = owner;
    }

    public int compareByLabel(AppItem appItem1, AppItem appItem2) {
        String l1 = appItem1.getLabel();
        String l2 = appItem2.getLabel();
        
        // Both labels are lowercased with the default locale before comparing. A null label throws
        // a NullPointerException.
        return l1.toLowerCase().compareTo(l2.toLowerCase());
    }
    
    @Override
    public int compare(Object object1, Object object2) {
        return compareByLabel((AppItem) object1, (AppItem) object2);
    }
}
