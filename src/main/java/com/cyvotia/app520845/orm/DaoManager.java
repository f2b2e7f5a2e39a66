/*
 * Final class with no members, holding no state or behavior.
 */
package com.cyvotia.app520845.orm;

public final class DaoManager {

}
