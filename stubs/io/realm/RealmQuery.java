/*
 * Stand-in for Realm's query: filters the rows it was given by the model's fields, read by name.
 */
package io.realm;

import java.lang.reflect.Field;

public class RealmQuery<E> {
  private final RealmResults<E> rows;

  RealmQuery(RealmResults<E> rows) {
    this.rows = rows;
  }

  /** Keeps the rows whose field equals the value. */
  public RealmQuery<E> equalTo(String field, Object value) {
    RealmResults<E> kept = new RealmResults<>();
    for (E row : rows) {
      if (value.equals(read(row, field))) kept.add(row);
    }
    return new RealmQuery<>(kept);
  }

  public RealmResults<E> findAll() {
    return rows;
  }

  public E findFirst() {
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
