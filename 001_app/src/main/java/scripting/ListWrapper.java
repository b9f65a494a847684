/*
 * Wraps either an ArrayList or a List behind one get, set and size interface, using the kind field
 * to choose which reference each call goes through.
 */
package scripting;

import java.util.ArrayList;
import java.util.List;

public class ListWrapper {
    public ArrayList arrayList;
    public Backing kind;
    public List list;

    public enum Backing {
        ArrayList,
        List;

        /**
         * Returns a new array holding both constants on every call.
         */
        public static Backing[] getAll() {
            return new Backing[]{ArrayList, List};
        }
    }

    public ListWrapper(ArrayList arrayList) {
        this.arrayList = arrayList;
        this.kind = Backing.ArrayList;
    }

    public ListWrapper(List list) {
        this.list = list;
        this.kind = Backing.List;
    }

    public Object get(int i) {
        if (this.kind == Backing.ArrayList) {
            return this.arrayList.get(i);
        }
        if (this.kind == Backing.List) {
            return this.list.get(i);
        }
        // Reached only when kind is neither constant, which can happen because kind is public and
        // can be set to null.
        return null;
    }

    public void set(int i, Object obj) {
        if (this.kind == Backing.ArrayList) {
            this.arrayList.set(i, obj);
        } else if (this.kind == Backing.List) {
            this.list.set(i, obj);
        }
    }

    public int size() {
        if (this.kind == Backing.ArrayList) {
            return this.arrayList.size();
        }
        if (this.kind == Backing.List) {
            return this.list.size();
        }
        // Also reached only when kind is neither constant, so an unset kind reads as an empty
        // list.
        return 0;
    }
}
