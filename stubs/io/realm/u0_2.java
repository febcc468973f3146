/*
 * Stand-in for Realm's query results (renamed u0_2 in the app's build): the matching objects in
 * the order they were stored.
 */
package io.realm;

import java.util.ArrayList;

public class u0_2<E> extends ArrayList<E> {
}
