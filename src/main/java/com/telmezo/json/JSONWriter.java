/*
 * Writes JSON text to a Writer step by step: object()/endObject(), array()/endArray(), key() and
 * value(). The mode tracks where the writer stands: 'i' initial, 'o' in an object expecting a key,
 * 'k' after a key, 'a' in an array, 'd' done (the outermost value is closed).
 */
package com.telmezo.json;

import java.io.IOException;
import java.io.Writer;
import java.util.LinkedList;

/**
 * Writes as it goes, keeping a stack of open containers whose top becomes the mode after each
 * close, and a comma flag saying whether the next element or key needs a separator. For example
 * object(), key("a"), value(1), key("b"), array(), value(2), value(3), endArray(), endObject()
 * writes {"a":1,"b":[2,3]}.
 */
public class JSONWriter {

	protected char mode;

	protected Writer writer;

	private boolean comma;

	private LinkedList<Character> stack = new LinkedList<Character>();

	public JSONWriter(Writer w) {
		this.comma = false;
		this.mode = 'i';
		this.writer = w;
	}

	/**
	 * In an array, writes a comma before every element but the first; at the start or after a key,
	 * writes without one, a key's value returning the mode to 'o'; in any other mode, such as 'd',
	 * it throws.
	 */
	private JSONWriter append(String s) {
		if (s == null) {
			throw new IllegalStateException("Null pointer");
		}
		if (this.mode == 'a') {
			try {
				if (this.comma) {
					this.writer.write(',');
				}
				this.writer.write(s);
			} catch (IOException e) {
				throw new IllegalStateException(e.getMessage(), e);
			}
			this.comma = true;
			return this;
		}
		if (this.mode == 'i' || this.mode == 'k') {
			try {
				this.writer.write(s);
			} catch (IOException e) {
				throw new IllegalStateException(e.getMessage(), e);
			}
			if (this.mode == 'k') {
				this.mode = 'o';
			}
			this.comma = true;
			return this;
		}
		throw new IllegalStateException("Value out of sequence.");
	}

	public JSONWriter array() {
		return open('a', "[");
	}

	public JSONWriter endArray() {
		return end('a', ']');
	}

	public JSONWriter object() {
		return open('o', "{");
	}

	public JSONWriter endObject() {
		return end('o', '}');
	}

	private JSONWriter open(char m, String c) {
		// A container inside an object needs a key first; after a key, append sets the mode to 'o'
		// before it is replaced by the new container's mode.
		if (this.mode == 'o') {
			throw new IllegalStateException("Misplaced " + c + ": a key is expected.");
		}
		append(c);
		this.stack.push(m);
		this.mode = m;
		this.comma = false;
		return this;
	}

	private JSONWriter end(char m, char c) {
		if (this.mode != m || this.stack.isEmpty()) {
			throw new IllegalStateException(m == 'o' ? "Misplaced endObject." : "Misplaced endArray.");
		}
		this.stack.pop();
		try {
			this.writer.write(c);
		} catch (IOException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
		// Closing restores the enclosing container's mode, or 'd' for the outermost, and sets
		// comma so a following sibling gets a separator.
		this.mode = this.stack.isEmpty() ? 'd' : this.stack.peek();
		this.comma = true;
		return this;
	}

	public JSONWriter key(String s) {
		if (s == null) {
			throw new IllegalStateException("Null key.");
		}
		if (this.mode != 'o') {
			throw new IllegalStateException("Misplaced key.");
		}
		try {
			if (this.comma) {
				this.writer.write(',');
			}
			this.writer.write(JSONObject.quote(s));
			this.writer.write(':');
		} catch (IOException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
		// The value after a key must not get a comma, whatever the flag was.
		this.comma = false;
		this.mode = 'k';
		return this;
	}

	public JSONWriter value(Object o) {
		return append(JSONObject.valueToString(o));
	}
}
