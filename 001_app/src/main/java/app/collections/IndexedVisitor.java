package app.collections;

/**
 * Visitor for ListWalker: told the list size first, then each non-null item with its index.
 */
public interface IndexedVisitor<T> {
    void begin(int size);

    void visit(T item, int index);
}
