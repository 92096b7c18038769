package util.tostring;

/**
 * Base class for objects whose fields are written out through a StructuredWriter;
 * toString() renders them as text.
 */

public abstract class StructuredObject {

  /**
   * Appends to the caller's builder and never clears it.
   */
  public final void appendTo(StringBuilder builder) {
    StructuredWriter.ToStringWriter stw = new StructuredWriter.ToStringWriter(builder);
    stw.appendObject(this);
  }

  @Override
  public final String toString() {
    StringBuilder builder = new StringBuilder();
    appendTo(builder);
    return builder.toString();
  }

  /**
   * Null, the default, leaves out the type name, giving (x=1).
   */
  protected String typeName() {
    return null;
  }

  protected abstract void writeFields(StructuredWriter out);

}
