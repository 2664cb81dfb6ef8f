/*
 * A growable int array used as a stack: the bottom item sits at index 0 and the top at size - 1.
 * push, pop and the top-value methods work at size - 1, while get reads any index below size. Only
 * push grows the array, through ensureCapacity; pop and clear just lower size and leave the old
 * values in place.
 */
package com.ralnoro.fsd.shared.util;

/**
 * Stack-like data structure for ints.
 *
 */
public final class IntStack implements Cloneable {
    /**
     * Count of live items; slots from size up to data.length hold stale or zero values that no
     * method returns.
     */
    private int size;
    private int[] data;

    /** Constructs a new <code>IntStack</code> with an initial capacity of 32. */
    public IntStack() {
        this(32);
    }

    /** Constructs a new <code>IntStack</code> with initial capacity <code>initialCapacity</code>. */
    public IntStack(int initialCapacity) {
        // A negative initialCapacity makes the allocation throw NegativeArraySizeException; zero
        // is allowed because ensureCapacity can grow an empty array.
        data = new int[initialCapacity];
    }

    /** Returns the number of items in the stack. */
    public int size() {
        return size;
    }

    /** Pushes integer <code>value</code> onto this IntStack. */
    public void push(int value) {
        ensureCapacity(size + 1);
        data[size++] = value;
    }

    /** Increments the top (most recent) item on the stack. */
    public void incrementTopValue() {
        int pos = size - 1;
        if (pos < 0) {
            throw new IndexOutOfBoundsException();
        }
        data[pos]++;
    }

    /** Decrement the top (most recent) item on the stack. */
    public void decrementTopValue() {
        int pos = size - 1;
        if (pos < 0) {
            throw new IndexOutOfBoundsException();
        }
        data[pos]--;
    }

    /** Sets the top (most recent) item on the stack to <code>value</code>. */
    public void setTopValue(int value) {
        int pos = size - 1;
        if (pos < 0) {
            throw new IndexOutOfBoundsException();
        }
        data[pos] = value;
    }

    /** Returns the top (most recent) item on the stack. */
    public int peek() {
        int pos = size - 1;
        if (pos < 0) {
            throw new IndexOutOfBoundsException();
        }
        return data[pos];
    }

    /**
     * Returns the top (most recent) item on the stack, removing it from the
     * stack.
     */
    public int pop() {
        if (size <= 0) {
            throw new IndexOutOfBoundsException();
        }
        return data[--size];
    }

    /** Clear the stack of all items. */
    public void clear() {
        size = 0;
    }

    /** Return item <code>pos</code> from the stack. */
    public int get(int pos) {
        // Only the upper bound is checked here; a negative pos fails in the array access with
        // ArrayIndexOutOfBoundsException, which is itself an IndexOutOfBoundsException.
        if (pos >= size) {
            throw new IndexOutOfBoundsException();
        }
        return data[pos];
    }

    private void ensureCapacity(int size) {
        // Called with size + 1, so the array grows one push before it is full: with capacity 32
        // and 31 items, the next push grows it to 64. From capacity 0, the size + 1 floor gives 2.
        if (data.length <= size) {
            // doubling alone would not grow an empty array
            int[] newData = new int[Math.max(data.length * 2, size + 1)];
            System.arraycopy(data, 0, newData, 0, data.length);
            data = newData;
        }
    }

    /** Returns a <i>deep</i> copy of this <code>IntStack</code>. */
    @Override
    public IntStack clone() {
        // The whole backing array is copied, stale slots included, so the copy keeps the same
        // capacity and later changes to either stack never affect the other.
        IntStack clone = new IntStack();
        clone.size = size;
        clone.data = new int[data.length];
        System.arraycopy(data, 0, clone.data, 0, data.length);
        return clone;
    }
}
