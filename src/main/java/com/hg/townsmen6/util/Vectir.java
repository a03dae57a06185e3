/*
 * Growable int list in which only the first size slots of data count; adding to a full array
 * copies it into one twice as long plus one, so capacity 0 grows to 1.
 */
package com.hg.townsmen6.util;

/**
 * A Vector of ints.
 */
public class Vectir {

	private int[] data;
	private int size;

	public Vectir(final int capacity) {
		data = new int[capacity];
	}

	public int size() {
		return size;
	}

	public int elementAt(final int i) {
		return data[i];
	}

	public void setElementAt(final int value, final int i) {
		data[i] = value;
	}

	public int indexOf(final int value) {
		for (int i = 0; i < size; i++) if (data[i] == value) return i;
		return -1;
	}

	public void addElement(final int value) {
		if (size == data.length) {
			int[] d = data;
			System.arraycopy(d, 0, data = new int[d.length * 2 + 1], 0, size);
		}
		data[size++] = value;
	}

	public void removeElementAt(final int i) {
		System.arraycopy(data, i + 1, data, i, size - i - 1);
		size--;
	}

	public void removeAllElements() {
		// Only size is reset; old values stay in data until they are overwritten.
		size = 0;
	}
}
