/*
 * Stand-in for the Realm database: keeps objects in memory, per class, in the order they were
 * added, and answers the queries the app makes through where.
 */
package io.realm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Realm {
  private final Map<Class<?>, List<Object>> tables = new HashMap<>();

  public synchronized <E extends RealmObject> E copyToRealm(E object) {
    List<Object> rows = tables.get(object.getClass());
    if (rows == null) tables.put(object.getClass(), rows = new ArrayList<>());
    rows.add(object);
    return object;
  }

  /** Starts a query over every stored object of the class. */
  public synchronized <E extends RealmObject> RealmQuery<E> where(Class<E> cls) {
    RealmResults<E> all = new RealmResults<>();
    List<Object> rows = tables.get(cls);
    if (rows != null) for (Object o : rows) all.add(cls.cast(o));
    return new RealmQuery<>(all);
  }
}
