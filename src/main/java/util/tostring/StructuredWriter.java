package util.tostring;

/**
 * This provides an interface for writing out fields in a structured object.
 *
 */
public abstract class StructuredWriter {
  /**
   * Enter a structure. The name of the structure's type is provided.  The structure is closed the
   * next matching endObject() method.
   *
   *
   * @param typeName the structure's type name
   * @return for method chaining
   */
  public abstract StructuredWriter startObject(String typeName);

  /**
   * Leave the structure ended by the previous startObject()
   *
   * @return for method chaining
   */
  public abstract StructuredWriter endObject();

  /**
   * Add a field's name to the current structure.
   * @param key the field's name
   *
   * @return for method chaining
   */
  public abstract StructuredWriter appendKey(String key);

  /**
   * Append a value. This implicitly adds the value to the previously added key (field) in the
   * current structure.
   *
   * @param value the text appended as it is
   * @return for method chaining
   */
  public abstract StructuredWriter appendValue(String value);

  /**
   * Add a full structured object
   *
   *
   * @param obj the object whose fields are to be added
   * @return for method chaining
   */
  public StructuredWriter appendObject(StructuredObject obj) {
    // A null object is written as the bare text null, with no type name or parentheses.
    if (obj == null) {
      appendValue("null");
    } else {
      startObject(obj.typeName());
      // writeFields gets this writer, so nested objects are written inside the open structure
      // before endObject closes it.
      obj.writeFields(this);
      endObject();
    }
    return this;
  }

  /**
   * Add a value to the current structure, the provided string will be encoded.
   *
   * @param value the string to encode and append
   * @return for method chaining
   */
  public StructuredWriter appendString(String value) {
    // null is written unencoded as the bare text null, the same as in appendObject.
    if (value == null) {
      appendValue("null");
    } else {
      appendValue(com.dropbox.core.util.StringUtil.jq(value));
    }
    return this;
  }

  /**
   * Appends the form Type(key=value, key=value) to the given builder and never clears it; type
   * Point with x=1 and y=2 gives Point(x=1, y=2).
   */
  public static final class ToStringWriter extends StructuredWriter {
    private boolean hasEntries = false;
    private StringBuilder builder;

    public ToStringWriter(StringBuilder builder) {
      super();
      this.builder = builder;
    }

    private void appendSeparator() {
      if (hasEntries) {
        builder.append(", ");
      } else {
        hasEntries = true;
      }
    }

    @Override
    public StructuredWriter appendKey(String key) {
      appendSeparator();
      builder.append(key).append('=');
      hasEntries = false; // the next value does not get a seprator
      return this;
    }

    @Override
    public StructuredWriter endObject() {
      builder.append(")");
      // Counts the closed object as an entry, so a following key in the enclosing object gets a
      // comma.
      hasEntries = true;
      return this;
    }

    @Override
    public StructuredWriter startObject(String name) {
      // A null type name yields a bare "(", as with StructuredObject's default typeName.
      if (name != null) {
        builder.append(name);
      }
      builder.append("(");
      // The first key inside the new object gets no leading separator.
      hasEntries = false;
      return this;
    }

    @Override
    public StructuredWriter appendValue(String value) {
      appendSeparator();
      builder.append(value);
      return this;
    }
  }
}
