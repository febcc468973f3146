/*
 * Stand-in for Realm's query: filters the rows it was given by the model's fields, read by name.
 */
package io.realm;

import java.lang.reflect.Field;

public class RealmQuery<E> {
  private final u0_2<E> rows;

  RealmQuery(u0_2<E> rows) {
    this.rows = rows;
  }

  /** Keeps the rows whose boolean field is true. */
  public RealmQuery<E> b(String field) {
    return c(field, Boolean.TRUE);
  }

  /** Keeps the rows whose field equals the value. */
  public RealmQuery<E> c(String field, Object value) {
    u0_2<E> kept = new u0_2<>();
    for (E row : rows) {
      if (value.equals(read(row, field))) kept.add(row);
    }
    return new RealmQuery<>(kept);
  }

  public u0_2<E> d() {
    return rows;
  }

  public E e() {
    return rows.isEmpty() ? null : rows.get(0);
  }

  private static Object read(Object row, String field) {
    try {
      Field f = row.getClass().getDeclaredField(field);
      f.setAccessible(true);
      return f.get(row);
    } catch (ReflectiveOperationException e) {
      throw new IllegalArgumentException("no field " + field, e);
    }
  }
}
