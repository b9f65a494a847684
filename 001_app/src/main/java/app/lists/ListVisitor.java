package app.lists;

/**
 * Search visitor for ListWalker: visit gets each non-null item and empty each null slot, both with
 * the index. The first non-null result ends the walk and is its result.
 */
public interface ListVisitor<T> {
    Object visit(T item, int index);

    Object empty(int index);
}
