/*
 * A growable array used as a stack of references that is also a List. It extends AbstractList and
 * supplies size and get, so inherited methods such as contains, indexOf, equals and hashCode read
 * items from the bottom (index 0) to the top (size - 1). push, pop and the top-value methods act
 * at size - 1, and setSize can drop several top items at once. The inherited add and set throw
 * UnsupportedOperationException, since they are not overridden.
 */
package com.ralnoro.fsd.shared.util;

import java.util.AbstractList;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Stack-like data structure for Objects.
 * 
 */
public final class ObjectStack<T> extends AbstractList<T> implements Cloneable, Iterable<T> {
    private int size;
    /**
     * Allocated as Object[] under an unchecked cast; it stays private, and values reach callers
     * typed as T only as they are read.
     */
    private T[] data;

    /** Constructs a new <code>ObjectStack</code> with an initial capacity of 32. */
    public ObjectStack() {
        this(32);
    }

    /** Constructs a new <code>ObjectStack</code> with initial capacity of <code>initialCapacity</code>. */
    @SuppressWarnings("unchecked")
	public ObjectStack(int initialCapacity) {
        data = (T[]) new Object[initialCapacity];
    }

    /** Returns the number of items in the stack. */
    @Override
    public int size() {
        return size;
    }
    
    /**
     * Sets the number of items in the stack.  The size must be less than or equal to the current
     * size.  To increase the size of the stack use one of the push methods. 
     * @param size
     */
    public void setSize(int size) {
    	// Only shrinking is allowed: with five items, setSize(2) keeps the bottom two, and
    	// setSize(5) leaves the stack as it is.
    	if(size > this.size) {
    		throw new IllegalArgumentException("New size must be less than or equal to current size"); //$NON-NLS-1$
    	} else {
    		this.size = size;
    	}
    }

    /** Pushes <code>value</code> onto this ObjectStack. */
    public void push(T value) {
        ensureCapacity(size + 1);
        data[size++] = value;
    }

    /** Sets the top (most recent) item on the stack to <code>value</code>. */
    public void setTopValue(T value) {
        int pos = size - 1;
        if (pos < 0) {
            throw new IndexOutOfBoundsException();
        }
        data[pos] = value;
    }

    /** Returns the top (most recent) item on the stack. */
    public T peek() {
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
    public T pop() {
        if (size <= 0) {
            throw new IndexOutOfBoundsException();
        }
        return data[--size];
    }

    /** Clear the stack of all items. */
    @Override
    public void clear() {
        size = 0;
    }

    /** Return item <code>pos</code> from the stack. */
    @Override
    public T get(int pos) {
        // Only the upper bound is checked; a negative pos fails in the array access with
        // ArrayIndexOutOfBoundsException.
        if (pos >= size) {
            throw new IndexOutOfBoundsException();
        }
        return data[pos];
    }

    @SuppressWarnings("unchecked")
    private void ensureCapacity(int size) {
        // Same rule as in IntStack: called with size + 1, it grows one push before the array is
        // full, doubling it, with size + 1 as the floor for an empty array.
        if (data.length <= size) {
            // doubling alone would not grow an empty array
            T[] newData = (T[]) new Object[Math.max(data.length * 2, size + 1)];
            System.arraycopy(data, 0, newData, 0, data.length);
            data = newData;
        }
    }

    /** Returns a copy of this <code>ObjectStack</code>; the items themselves are not cloned. */
    @SuppressWarnings("unchecked")
	@Override
    public ObjectStack<T> clone() {
        // The new array holds the same references, so items are shared between the two stacks,
        // while each stack's size and order change independently.
        ObjectStack<T> clone = new ObjectStack<T>();
        clone.size = size;
        clone.data = (T[]) new Object[data.length];
        System.arraycopy(data, 0, clone.data, 0, data.length);
        return clone;
    }

    /** Return an Iterator. */
    @Override
    public Iterator<T> iterator() {
        // hasNext reads size on every call, so items pushed during iteration are visited and no
        // concurrent-modification check is made; remove is not supported, so neither is the
        // inherited remove(Object).
        return new Iterator<T>() {
            private int i = 0;

            public boolean hasNext() {
                return i < size;
            }

            public T next() {
                try {
                    // An index past the backing array's length is reported as
                    // NoSuchElementException, as the Iterator contract expects.
                    return data[i++];
                } catch (IndexOutOfBoundsException e) {
                    throw new NoSuchElementException();
                }
            }

            public void remove() {
                throw new UnsupportedOperationException();
            }
        };
    }
}
