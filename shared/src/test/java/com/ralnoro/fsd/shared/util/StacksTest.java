/*
 * Exercises IntStack and ObjectStack: growth past the initial capacity, edits of the top value,
 * clones that share no contents, truncation, iteration and the exceptions on an empty stack.
 */
package com.ralnoro.fsd.shared.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class StacksTest {

    @Test
    void intStack() {
        // Capacity 0 still grows to take forty pushes.
        IntStack stack = new IntStack(0);
        for (int i = 0; i < 40; i++) {
            stack.push(i);
        }
        assertEquals(40, stack.size());
        assertEquals(39, stack.pop());
        stack.setTopValue(100);
        stack.incrementTopValue();
        stack.incrementTopValue();
        stack.decrementTopValue();
        // 100, plus one twice, minus one gives 101.
        assertEquals(101, stack.peek());
        // get counts from the bottom, so index 5 holds the value 5.
        assertEquals(5, stack.get(5));

        IntStack clone = stack.clone();
        clone.push(7);
        clone.setTopValue(8);
        stack.setTopValue(1);
        assertEquals(39, stack.size());
        assertEquals(8, clone.peek());
        // Index 38 is the clone's former top; setting the original's top to 1 did not reach it.
        assertEquals(101, clone.get(38));

        stack.clear();
        assertThrows(IndexOutOfBoundsException.class, stack::pop);
        assertThrows(IndexOutOfBoundsException.class, stack::peek);
        assertThrows(IndexOutOfBoundsException.class, stack::incrementTopValue);
        assertThrows(IndexOutOfBoundsException.class, () -> stack.setTopValue(1));
        assertThrows(IndexOutOfBoundsException.class, () -> stack.get(0));
    }

    @Test
    void objectStack() {
        ObjectStack<String> stack = new ObjectStack<String>(1);
        for (int i = 0; i < 5; i++) {
            stack.push("s" + i);
        }
        assertEquals("s4", stack.pop());
        stack.setTopValue("top");
        assertEquals("top", stack.peek());

        ObjectStack<String> clone = stack.clone();
        clone.push("extra");
        // setSize truncates from the top, keeping s0 and s1; iteration runs bottom to top.
        stack.setSize(2);
        List<String> items = new ArrayList<String>();
        for (String item : stack) {
            items.add(item);
        }
        assertEquals(List.of("s0", "s1"), items);
        // An ObjectStack compares equal to a List holding the same items in order.
        assertEquals(List.of("s0", "s1", "s2", "top", "extra"), clone);
        // Growing past the current size is refused, and removal by value is not supported.
        assertThrows(IllegalArgumentException.class, () -> stack.setSize(3));
        assertThrows(UnsupportedOperationException.class, () -> stack.remove("s1"));
        assertEquals(List.of("s0", "s1"), stack);

        stack.clear();
        assertThrows(IndexOutOfBoundsException.class, stack::pop);
        assertThrows(IndexOutOfBoundsException.class, stack::peek);
        assertThrows(IndexOutOfBoundsException.class, () -> stack.setTopValue("x"));
    }
}
