/*
 * Points the inherited JSONWriter at an in-memory StringWriter so the finished JSON can be read
 * back as a string.
 */
package com.telmezo.json;

import java.io.StringWriter;

/**
 * A JSONWriter that builds its JSON text in a string.
 */
public class JSONStringer extends JSONWriter
{
  /**
   * Make a fresh JSONStringer. It can be used to build one JSON text.
 */
  public JSONStringer()
  {
    super(new StringWriter());
  }

	/**
	 * Return the JSON text. It will return <code>null</code> unless the
	 * writer has finished the text.
	 * @return The JSON text.
	 */
	public String toString()
	{
    // Any mode other than 'd' yields null, even after some text has been written.
    if (this.mode == 'd') {
      return this.writer.toString();
    }
		return null;
	}
}
