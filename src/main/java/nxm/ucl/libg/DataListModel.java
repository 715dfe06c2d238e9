/*
 * Keeps list items in a Vector and tells Swing list listeners about each change through the fire
 * methods of AbstractListModel, so a view such as a JList redraws only the affected range.
 * Additions go on the end and report the range of new indexes, removal clears everything at once,
 * and sortBy reorders in place with the given comparator.
 */
package nxm.ucl.libg;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

import javax.swing.AbstractListModel;

/** Simple version of javax.swing.DefaultListModel with sortBy method */
class DataListModel extends AbstractListModel {

    private static final long serialVersionUID = 2012122801331L;
    private Vector<Object> data = new Vector<>();

    public DataListModel() {
    }

    public DataListModel(final Object[] objects) {
        if (objects != null && objects.length > 0) {
            data.ensureCapacity(objects.length);
            int len = objects.length;
            for (int i = 0; i < len; i++) 
                data.addElement(objects[i]);
        }
    }

	public int getSize() {
        return data.size();
    }

    /**
     * An index out of range returns null instead of throwing.
     */
    public Object getElementAt(int index) {
        if (index >= 0 && index < data.size())
            return data.elementAt(index);
        return null;
    }

    public void addElement(Object anObject) {
        data.addElement(anObject);
        fireIntervalAdded(this, data.size() - 1, data.size() - 1);
    }

    public void addElements(Object[] objects) {
        if (objects != null && objects.length > 0) { 
        // Taken before the append so the event covers exactly the new items; a list of 3 given 2
        // objects fires 3..4.
        int index0 = data.size();
        data.addAll(Arrays.asList(objects));
        fireIntervalAdded(this, index0, data.size() - 1);
        }
    }

    /**
     * Each string is stored with the prefix joined in front; prefix "x" with {"a","b"} adds "xa"
     * and "xb".
     */
    public void addElements(String prefix, String[] strings) {
        if (strings != null && strings.length > 0) { 
            int index0 = data.size();
            int len = strings.length;
            for (int i = 0; i < len; i++) 
                data.addElement(prefix + strings[i]);
            fireIntervalAdded(this, index0, data.size() - 1);
        }
    }
    
    public void removeAllElements() {
        if (data.size() > 0) {
            // Taken before clearing, because the removal event needs the old last index and the
            // size is 0 afterwards.
            int lastIndex = data.size() - 1;
            data.removeAllElements();
            fireIntervalRemoved(this, 0, lastIndex);
        }
    }
    
     public void sortBy(Comparator<Object> comparator) {
	   Collections.sort(data, comparator);
	   // Sorting can move any element, so the whole range 0..size-1 is reported as changed.
	   int lastIndex = data.size() - 1;
	   fireContentsChanged(this, 0, lastIndex);
   }
    
    
}
